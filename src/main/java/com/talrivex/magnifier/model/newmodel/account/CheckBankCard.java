package com.talrivex.magnifier.model.newmodel.account;

/**
 * The bank card bound to the account, as the card check answers it.
 */
public class CheckBankCard {

    private String bankName;
    private String bankNum;

    public String getBankName() {
        return bankName;
    }

    public String getBankNum() {
        return bankNum;
    }
}
