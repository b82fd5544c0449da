/*
 * Routes request life-cycle events to hooks that subclasses override. addRequest reports the start
 * and hands the request to PageTracker under this screen's tag. The listener's onResponse and
 * onError forward to onRequestSuccess and onRequestFailure.
 */
package com.talrivex.magnifier.base;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import unnamed.PageTracker;
import unnamed.RequestListener;

/**
 * A screen that sends its own requests and hears their outcome through the hooks below.
 */
public class BaseRequestActivity extends BaseActivity implements RequestListener<Object> {

    public void addRequest(Request<?> request) {
        // The start hook runs before the request is handed to PageTracker.
        onRequestStart(request);
        PageTracker.add(request, getRequestTag());
    }

    @Override
    public void onRequestStart(Request request) {
    }

    @Override
    public void onResponse(Object response) {
        onRequestSuccess(response);
    }

    public void onRequestSuccess(Object response) {
    }

    @Override
    public void onError(VolleyError error) {
        onRequestFailure(error);
    }

    public void onRequestFailure(VolleyError error) {
    }
}
