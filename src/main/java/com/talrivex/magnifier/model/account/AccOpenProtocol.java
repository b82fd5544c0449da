/*
 * A plain holder that pairs an account-opening protocol's title with its URL.
 */
package com.talrivex.magnifier.model.account;

public class AccOpenProtocol {

    public String title;

    public String url;
}
