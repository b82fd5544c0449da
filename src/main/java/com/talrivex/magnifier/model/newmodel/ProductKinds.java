package com.talrivex.magnifier.model.newmodel;

/**
 * A kind of product (energy, indices, metals...): the watchlist shows one page per kind.
 */
public class ProductKinds {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
