package com.talrivex.magnifier.model.newmodel.local;

import com.talrivex.magnifier.App;

import unnamed.PrefsStore;

/**
 * The server area (type 1 to 6) the app works in, kept across restarts; area 1 until another is
 * saved.
 */
public class Environment {

    private static final String FILE_NAME = "environment";
    private static final String KEY_TYPE = "type";

    private final Integer type;

    public Environment(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public static Environment getEnvironment() {
        String type = store().getString(KEY_TYPE);
        return new Environment(type == null ? 1 : Integer.valueOf(type));
    }

    public static void saveEnvironment(Environment environment) {
        store().putString2(KEY_TYPE, String.valueOf(environment.getType()));
    }

    private static PrefsStore store() {
        return PrefsStore.PrefsStoreFactory.create(App.getContext(), FILE_NAME);
    }
}
