package com.talrivex.magnifier.model.fund;

/**
 * Whether the user may withdraw: useStatus is the identity check (0 none, 1 pending, 2 passed,
 * 3 failed); a user who has traded (isTrade > 0) may withdraw without it.
 */
public class WithDrawCheckResult {

    public int useStatus;

    public int isTrade;
}
