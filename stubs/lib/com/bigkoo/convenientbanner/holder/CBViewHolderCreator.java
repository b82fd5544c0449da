// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new {@link Holder} for each page the pager instantiates.
 */
public interface CBViewHolderCreator<H> {

    /** Returns a new holder; the banner uses it as a {@link Holder}. */
    H createHolder();
}
