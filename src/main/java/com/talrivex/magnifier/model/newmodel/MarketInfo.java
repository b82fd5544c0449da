package com.talrivex.magnifier.model.newmodel;

import unnamed.DateUtils;

/**
 * One trading session of a product, from its start to its end time in milliseconds.
 */
public class MarketInfo {

    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * A session without both times, or ending before it starts.
     */
    public boolean isInvalid() {
        return startTime <= 0 || endTime <= 0 || endTime < startTime;
    }

    /**
     * The start as "HH:mm", or null when it is unset.
     */
    public String getFormattedStartTime() {
        return startTime > 0 ? DateUtils.format(startTime, "HH:mm") : null;
    }

    /**
     * The end as "HH:mm", or null when it is unset.
     */
    public String getFormattedEndTime() {
        return endTime > 0 ? DateUtils.format(endTime, "HH:mm") : null;
    }
}
