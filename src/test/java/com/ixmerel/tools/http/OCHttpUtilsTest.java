/*
 * Sends requests through OCHttpUtils to an unknown path on the local TestServer and to a port
 * nothing listens on, and checks the order and thread of the callbacks. It also checks that
 * OCHttpWithApi.sendWithApi hands a failed request to the caller's onFailure. Replies arrive
 * asynchronously, so each test polls with TestServer.waitFor before it asserts anything.
 */
package com.ixmerel.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCHttpWithApi;
import com.eltevio.dgc.util.http.OCHttpWithApiCallBack;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;

import org.apache.http.conn.HttpHostConnectException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import selnotia.ixoshop.TestServer;

@RunWith(RobolectricTestRunner.class)
public class OCHttpUtilsTest {

    /** Records what the callback got, and whether it ran on the main thread. */
    static class Recorder extends RequestCallBack<String> {
        /**
         * Callback names in the order they ran, compared later as their List.toString form, such
         * as "[start, failure, finish]".
         */
        final List<String> calls = new ArrayList<String>();
        String result;
        WHttpException error;
        /**
         * Starts true and is and-ed in onSuccess and onFailure, so a single delivery off the main
         * looper leaves it false for the rest of the test.
         */
        boolean onMain = true;

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            calls.add("success");
            result = responseInfo.result;
        }

        @Override
        public void onFailure(WHttpException e, String msg) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            calls.add("failure");
            error = e;
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    @Before
    public void setUp() {
        TestServer.pointApp();
    }

    @Test
    public void anErrorStatusOrNoServerEndsInOnFailure() throws Exception {
        final Recorder missing = new Recorder();
        // POST to a path the server does not serve, which must end in a 404 failure.
        new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, TestServer.baseUrl() + "api/no_such_path", new WRequestParams(), missing);
        int closedPort;
        // Binding port 0 lets the system choose a free port. Closing the socket at the end of the
        // try block leaves nothing listening there, so the GET below is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        final Recorder refused = new Recorder();
        new OCHttpUtils().send(WHttpRequest.WHttpMethod.GET, "http://127.0.0.1:" + closedPort + "/api/x", refused);
        // Both requests run at the same time, so the wait lasts until each Recorder has logged
        // "finish".
        TestServer.waitFor("both replies", () -> missing.calls.contains("finish") && refused.calls.contains("finish"));

        assertEquals("[start, failure, finish]", missing.calls.toString());
        // The exception message is the HTTP status line, code and reason together.
        assertEquals("404 Not Found", missing.error.getMessage());
        assertEquals("[start, failure, finish]", refused.calls.toString());
        // HttpAsyn and the screens tell "no connection" by this type
        assertTrue(refused.error.getCause() instanceof HttpHostConnectException);
        // Both failures must have been delivered on the main looper.
        assertTrue(missing.onMain && refused.onMain);
    }

    @Test
    public void aFailedApiRequestReachesTheCallersOnFailure() {
        final List<String> failures = new ArrayList<String>();
        new OCHttpWithApi<Object>().sendWithApi(new OCHttpWithApiCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                failures.add(msg);
            }
        }, TestServer.baseUrl() + "api/no_such_path", false);
        // The wait is the whole check: it ends only once onFailure has added a message.
        TestServer.waitFor("the failure", () -> !failures.isEmpty());
    }
}
