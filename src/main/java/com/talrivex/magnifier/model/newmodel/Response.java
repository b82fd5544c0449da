package com.talrivex.magnifier.model.newmodel;

/**
 * The API's answer: a code (200 is success), a message and the data.
 */
public class Response<T> {

    public static final int SUCCESS = 200;

    private Integer code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code != null && code == SUCCESS;
    }

    public boolean hasData() {
        return data != null;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
