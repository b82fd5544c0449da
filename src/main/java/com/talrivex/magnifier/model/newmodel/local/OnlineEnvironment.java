package com.talrivex.magnifier.model.newmodel.local;

/**
 * The areas of the online servers, one Environment per area type. Every area here is served by
 * the host of the api_host setting.
 */
public class OnlineEnvironment {

    private static final OnlineEnvironment ONLINE = new OnlineEnvironment();

    public static OnlineEnvironment getOnlineEnvironment() {
        return ONLINE;
    }

    public Environment getEnvironment(int type) {
        return new Environment(type);
    }
}
