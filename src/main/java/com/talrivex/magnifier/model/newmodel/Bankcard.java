package com.talrivex.magnifier.model.newmodel;

/**
 * The bank card that withdrawals are paid to: the bank's logo url, its name and the card number.
 */
public class Bankcard {

    private String bankcardPic;
    private String bankName;
    private String bankCardNum;

    public String getBankcardPic() {
        return bankcardPic;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }
}
