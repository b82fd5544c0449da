package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 * An answer whose data is a list; it has data when the list holds at least one item.
 */
public class ListResponse<T> extends Response<List<T>> {

    @Override
    public boolean hasData() {
        return getData() != null && !getData().isEmpty();
    }
}
