package com.talrivex.magnifier.model.newmodel;

/**
 * A promoter's summary: the commission that may be drawn and the total earned (as text, to keep
 * their precision), whether drawing is allowed (0 = allowed), when the figures were last worked
 * out, the registered users, those of them who traded, the lots they traded, and the level (1 to 5).
 */
public class PromoterDetailModel {

    private Integer promoteLevel;
    private String commissionsCurDraw;
    private String commissionTotal;
    private Integer canDraw;
    private String lastModifyTime;
    private Integer registCount;
    private Integer consumerCount;
    private Integer consumerHandSum;

    public Integer getPromoteLevel() {
        return promoteLevel;
    }

    public String getCommissionsCurDraw() {
        return commissionsCurDraw;
    }

    public String getCommissionTotal() {
        return commissionTotal;
    }

    public Integer getCanDraw() {
        return canDraw;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public Integer getRegistCount() {
        return registCount;
    }

    public Integer getConsumerCount() {
        return consumerCount;
    }

    public Integer getConsumerHandSum() {
        return consumerHandSum;
    }
}
