package com.talrivex.magnifier.model.newmodel.account;

/**
 * A broker that the user may open a real-money account with.
 */
public class Broker {

    public String id;
    public String name;
    public String intro;
    public String header;
    public String nameEn;
}
