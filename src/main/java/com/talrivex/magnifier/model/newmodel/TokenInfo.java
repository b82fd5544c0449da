/*
 * Holds a single token string, with a getter and no setter.
 */
package com.talrivex.magnifier.model.newmodel;

public class TokenInfo {

    private String token;

    public String getToken() {
        return token;
    }
}
