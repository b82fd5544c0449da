package com.talrivex.magnifier.request;

import com.android.volley.VolleyError;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * A request that came back with no answer to read, or with the server's message when it has one.
 */
public class EmptyDataError extends VolleyError {

    public EmptyDataError(Response response) {
        super(response == null ? "没有返回数据" : response.getMsg());
    }
}
