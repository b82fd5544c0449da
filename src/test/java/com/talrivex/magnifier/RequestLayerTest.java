/*
 * Robolectric tests of the request layer. send builds a request with a URL, phone number and
 * password parameters, a Gson result type, a response callback and a LoadingErrorHandler subclass,
 * and records whichever answer arrives in a shared list. The tests check three cases. A
 * server-side error code still reaches the response callback as an unsuccessful Response. An
 * unreachable address reaches the error handler as NoConnectionError with a toast. A body that
 * does not fit the requested type becomes a JsonParseError with a toast.
 */
package com.talrivex.magnifier;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.volley.JsonParseError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * Responses and errors are stored in arrival order, and each test reads the first entry.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    private void send(String url, String password, java.lang.reflect.Type type) {
        new RequestBuilder<Object>()
                .url(url)
                .param("tele", "13800000001")
                .param("password", password)
                .type(type)
                .callback(new HttpCallbacks.ResponseCallback<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        answers.add(response);
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        // Calls the base handler first, so its toast is shown; the tests assert on
                        // that toast text.
                        super.onError(error);
                        answers.add(error);
                    }
                })
                .build()
                .send("test");
    }

    @Test
    public void serverErrorCodeReachesTheCallback() throws Exception {
        send(ApiUrls.buildUrl("/lt-interface/api/user/login"), "wrong-password", new TypeToken<Response<Object>>() {
        }.getType());
        TestSupport.waitUntil(() -> !answers.isEmpty());
        Response<?> response = (Response<?>) answers.get(0);
        // A wrong password still produces a response, not an error. The failure shows only in the
        // success flag, code and message.
        assertFalse(response.isSuccess());
        assertEquals(Integer.valueOf(40003), response.getCode());
        assertEquals("手机号或密码错误", response.getMsg());
    }

    @Test
    public void networkFailureGoesToTheErrorHandler() throws Exception {
        // Nothing usually listens on port 1 of the loopback address, so the connection is refused
        // and Volley reports NoConnectionError.
        send("http://127.0.0.1:1/lt-interface/api/user/login", "123456", new TypeToken<Response<Object>>() {
        }.getType());
        TestSupport.waitUntil(() -> !answers.isEmpty());
        assertTrue(answers.get(0) instanceof NoConnectionError);
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerOfAnotherShapeIsAParseError() throws Exception {
        // A login answer holds an object where a list is expected.
        send(ApiUrls.buildUrl("/lt-interface/api/user/login"), "123456", new TypeToken<ListResponse<Object>>() {
        }.getType());
        TestSupport.waitUntil(() -> !answers.isEmpty());
        // The object-shaped login body cannot be read as a list response, so parsing fails and the
        // error handler receives the parse error.
        assertTrue(answers.get(0) instanceof JsonParseError);
        assertEquals("数据解析失败", ShadowToast.getTextOfLatestToast());
    }
}
