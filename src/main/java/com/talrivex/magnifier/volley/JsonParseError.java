package com.talrivex.magnifier.volley;

import com.android.volley.ParseError;

/**
 * An answer whose body is not the JSON that the request expects.
 */
public class JsonParseError extends ParseError {

    public JsonParseError(Throwable cause) {
        super(cause);
    }
}
