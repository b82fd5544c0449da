package com.talrivex.magnifier.model.newmodel.local;

import unnamed.LocalPreferences;

/**
 * A server area (type 1 to 6) that staff may switch the app to; the chosen one is saved.
 */
public class Environment {

    private final Integer type;

    public Environment(int type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    /**
     * The area saved last, area 1 when none was chosen.
     */
    public static Environment getEnvironment() {
        return new Environment(LocalPreferences.getInstance().getEnvironmentType());
    }

    public static void saveEnvironment(Environment environment) {
        LocalPreferences.getInstance().putEnvironmentType(environment.getType());
    }
}
