package com.talrivex.magnifier.model.newmodel;

/**
 * A trade reminder: its time ("yyyy-MM-dd HH:mm:ss") and text.
 */
public class TradeMessage {

    private String createDate;
    private String content;

    public String getCreateDate() {
        return createDate;
    }

    public String getContent() {
        return content;
    }
}
