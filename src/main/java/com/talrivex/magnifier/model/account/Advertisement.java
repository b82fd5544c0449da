package com.talrivex.magnifier.model.account;

import java.util.List;

/**
 * An advertisement (adverType 1 pop-up, 2 banner): its picture, and the page a tap opens when
 * show is true.
 */
public class Advertisement {

    public String id;

    public String title;

    public String bannerUrl;

    public String h5Url;

    private boolean show;

    /**
     * Whether a tap on the advertisement opens its page.
     */
    public boolean isShow() {
        return show;
    }

    /**
     * The ids joined with commas, e.g. "3,5"; it tells one set of advertisements from another.
     */
    public static String getIds(List<Advertisement> advertisements) {
        StringBuilder ids = new StringBuilder();
        for (Advertisement advertisement : advertisements) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(advertisement.id);
        }
        return ids.toString();
    }
}
