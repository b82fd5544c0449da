package com.talrivex.magnifier.model.newmodel;

/**
 * A user the promoter brought in: nickname, registration time (milliseconds), the lots the user
 * traded and the lots traded by the users he brought in himself.
 */
public class PromoteSubUsersModel {

    private String nickName;
    private long createDate;
    private int consumerHands;
    private int subConsumerHands;

    public String getNickName() {
        return nickName;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getConsumerHands() {
        return consumerHands;
    }

    public int getSubConsumerHands() {
        return subConsumerHands;
    }
}
