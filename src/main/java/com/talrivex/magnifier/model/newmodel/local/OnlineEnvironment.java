package com.talrivex.magnifier.model.newmodel.local;

/**
 * The server areas of the live service, by type.
 */
public class OnlineEnvironment {

    private static final OnlineEnvironment INSTANCE = new OnlineEnvironment();

    public static OnlineEnvironment getOnlineEnvironment() {
        return INSTANCE;
    }

    public Environment getEnvironment(int type) {
        return new Environment(type);
    }
}
