package com.talrivex.magnifier.volley;

import com.android.volley.ParseError;

/**
 * An answer whose body is not the JSON that the request expects.
 */
public class JsonParseError extends ParseError {

    public JsonParseError(Throwable cause) {
        super(cause);
    }

    private String originJson;

    public JsonParseError(Throwable cause, String originJson) {
        super(cause);
        this.originJson = originJson;
    }

    /**
     * The body that could not be read, or null when it was not kept.
     */
    public String getOriginJson() {
        return originJson;
    }
}
