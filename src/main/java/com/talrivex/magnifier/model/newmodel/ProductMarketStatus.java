package com.talrivex.magnifier.model.newmodel;

import java.io.Serializable;

/**
 * A product's market state as queryStatusAndTimePeriod sends it. Market status as in
 * {@link Product}: 0 closed, 3 open, 4 rest; holiday is set on a non-trading day. The time is the
 * end of the current session while open, otherwise the next trading time.
 */
public class ProductMarketStatus implements Serializable {

    private int marketStatus;
    private boolean holiday;
    private String time;

    public boolean isOpen() {
        return !holiday && marketStatus == 3;
    }

    public boolean isClose() {
        return !holiday && marketStatus == 0;
    }

    public boolean isRest() {
        return !holiday && marketStatus == 4;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public String getTime() {
        return time;
    }

    /**
     * True when no order can be placed now: a holiday, a closed market or a rest.
     */
    public boolean shouldShowDialog() {
        return isHoliday() || isClose() || isRest();
    }
}
