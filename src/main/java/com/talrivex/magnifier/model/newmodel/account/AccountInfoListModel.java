package com.talrivex.magnifier.model.newmodel.account;

import java.util.List;

/**
 * One row of the account tab's list, as the user home page answers it: an account (cash or
 * score) with its balance and the web page of its details, or the row that offers opening a
 * real account.
 */
public class AccountInfoListModel {

    public static final String CODE_CASH = "cash";
    public static final String CODE_SCORE = "score";
    public static final String CODE_ACC_OPEN = "accOpen";

    private String serviceCode;
    private String servicePicUrl;
    private String serviceTitle;
    private double amt;
    private String url;

    public String getServiceCode() {
        return serviceCode;
    }

    public String getServicePicUrl() {
        return servicePicUrl;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public double getAmt() {
        return amt;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCashAcc() {
        return CODE_CASH.equals(serviceCode);
    }

    public boolean isScoreAcc() {
        return CODE_SCORE.equals(serviceCode);
    }

    public boolean isAccOpenAcc() {
        return CODE_ACC_OPEN.equals(serviceCode);
    }

    /**
     * Appends the open-account row when the list holds no cash account.
     */
    public static void addAccOpenItemNoCash(List<AccountInfoListModel> models) {
        for (AccountInfoListModel model : models) {
            if (model.isCashAcc()) {
                return;
            }
        }
        AccountInfoListModel accOpen = new AccountInfoListModel();
        accOpen.serviceCode = CODE_ACC_OPEN;
        models.add(accOpen);
    }

    @Override
    public String toString() {
        return "AccountInfoListModel{serviceCode=" + serviceCode + ", serviceTitle=" + serviceTitle
                + ", amt=" + amt + ", url=" + url + "}";
    }
}
