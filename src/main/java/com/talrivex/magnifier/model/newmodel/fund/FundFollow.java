package com.talrivex.magnifier.model.newmodel.fund;

/**
 * One movement of a fund (the score flow): when (ms), what, and the amount, negative when paid
 * out. The server may leave the date or the amount out.
 */
public class FundFollow {

    private Long createDate;
    private String remark;
    private Double amount;

    public boolean isCreateDateNull() {
        return createDate == null;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isAmountNull() {
        return amount == null;
    }

    public Double getAmount() {
        return amount;
    }
}
