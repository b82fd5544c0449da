package com.talrivex.magnifier.request;

import com.android.volley.VolleyError;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * A request the server answered with a refusal: its code and message, and the whole answer.
 */
public class ResponseError extends VolleyError {

    private final Response<?> response;

    public ResponseError(Response<?> response) {
        super(response.getMsg());
        this.response = response;
    }

    public Integer getCode() {
        return response.getCode();
    }

    public Response<?> getResponse() {
        return response;
    }
}
