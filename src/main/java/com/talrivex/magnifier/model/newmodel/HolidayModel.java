package com.talrivex.magnifier.model.newmodel;

/**
 * Whether the market is on holiday now, which is when the holiday game offers its product.
 */
public class HolidayModel {

    private boolean holiday;

    public boolean isHoliday() {
        return holiday;
    }
}
