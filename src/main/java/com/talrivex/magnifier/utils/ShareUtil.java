package com.talrivex.magnifier.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text, with an optional title and link, through the apps that the system offers.
 */
public class ShareUtil {

    private static final ShareUtil INSTANCE = new ShareUtil();

    private String title;
    private String text;
    private String url;

    public static ShareUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Title and url may be null.
     */
    public ShareUtil setContent(String title, String text, String url) {
        this.title = title;
        this.text = text;
        this.url = url;
        return this;
    }

    public void share(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url == null ? text : text + url);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
