package com.talrivex.magnifier.model.gson;

/**
 * A message or article: id, title, text and time of its last change (milliseconds).
 */
public class MessageInfoModel {

    private String id;
    private String title;
    private String content;
    private long updateDate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getUpdateDate() {
        return updateDate;
    }
}
