/*
 * Runs NoHttpRequestUtils and RequestServiceUtils against a MockWebServer that setUp makes the
 * base API address. Each test queues canned replies, calls the request code, and unwraps the
 * Flowable with Harness.value or Harness.error. It then checks what the server recorded. The tests
 * cover JSON and XML replies parsed into beans, query and body encoding, headers, mapping of
 * failures to RxThrowable, and following a redirect. Replies are served in the order they were
 * queued, so a test that makes two requests queues two responses.
 */
package com.brivatia.sunlogin.nohttp;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.RequestBean;
import com.brivatia.sunlogin.bean.ServiceUsed;
import com.brivatia.sunlogin.bean.WebSocketInfo;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.entity.PostType;
import com.brivatia.sunlogin.throwable.RxThrowable;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.yolanda.nohttp.RequestMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.brivatia.sunlogin.Harness.error;
import static com.brivatia.sunlogin.Harness.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** NoHttp replacement through NoHttpRequestUtils, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class NoHttpRequestUtilsTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // setSlapi must be called before any request, because the Api paths are resolved against
        // it.
        SunloginApplication.setSlapi("http://" + server.getHostName() + ":" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void jsonReplyToBean() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"code\":\"c1\",\"wsAddr\":\"ws://h/q\"}"));
        RequestBean<WebSocketInfo> bean = new RequestBean<>();
        // Api.SCAN_LOGIN resolves to /api/qrlogin/code, as the recorded request line shows. The
        // bean asks for a JSON POST with a custom header and Gson parsing into WebSocketInfo.
        bean.setUrl(Api.SCAN_LOGIN).setRequestMethod(RequestMethod.POST).setPostType(PostType.JSON)
                .setRequestBody("{\"a\":1}").header("X-Test", "t").setCls(WebSocketInfo.class).setParseGson(true);
        WebSocketInfo info = value(NoHttpRequestUtils.NoHttpRequest(bean));
        assertEquals("c1", info.getCode());
        assertEquals("ws://h/q", info.getWsAddr());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /api/qrlogin/code", request.getMethod() + " " + request.getPath());
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        // startsWith allows a charset to follow the media type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("t", request.getHeader("X-Test"));
        assertTrue(request.getHeader("User-Agent").startsWith("SunloginClient/"));
    }

    @Test
    public void xmlReplyToBean() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody(
                "<response><code>7</code><message>ok</message><data name=\"amount\">5</data>"
                        + "<data name=\"servicename\">Pro</data></response>"));
        Map<String, String> params = new HashMap<>();
        params.put("account", "a b");
        RequestBean<ServiceUsed> bean = new RequestBean<>();
        // No method is set, so the request goes out as GET with params in the query string. The
        // space in "a b" is encoded as %20. From the XML, the code element and the data elements
        // selected by their name attribute fill the bean.
        bean.setUrl(Api.RENEW_INFO).setParams(params).setCls(ServiceUsed.class);
        ServiceUsed used = value(NoHttpRequestUtils.NoHttpRequest(bean));
        assertEquals(7, used.getCode());
        assertEquals(5, used.getAmount());
        assertEquals("Pro", used.getServiceName());
        // getRequestLine ends with the protocol, and stripping it leaves the method and the path.
        assertEquals("GET /api/service/renew?account=a%20b", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));
    }

    @Test
    public void failuresBecomeRxThrowable() throws Exception {
        // A 403 reply becomes an RxThrowable carrying the status as its code and the body as its
        // message.
        server.enqueue(new MockResponse().setResponseCode(403).setBody("denied"));
        RxThrowable e = error(RequestServiceUtils.validationPhone("a"));
        assertEquals(403, e.getErrorCode());
        assertEquals("denied", e.getErrorMsg());

        // No reply at all: code 1000, the cause kept.
        server.shutdown();
        // With the server shut down the connection fails, and the IOException is kept as the cause
        // under code 1000.
        e = error(RequestServiceUtils.validationPhone("a"));
        assertEquals(1000, e.getErrorCode());
        assertTrue(e.getCause() instanceof java.io.IOException);
    }

    @Test
    public void redirectRepeatsTheRequest() throws Exception {
        // The first reply redirects. The client repeats the POST with the same form body to
        // /moved, and the second reply's body is returned unchanged.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/moved"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        String reply = value(RequestServiceUtils.sendFeedBack("acc", "text", null));
        assertEquals("{\"code\":0}", reply);
        // Discards the original request so that the next take returns the redirected one.
        server.takeRequest();
        RecordedRequest moved = server.takeRequest();
        assertEquals("POST /moved", moved.getMethod() + " " + moved.getPath());
        String form = moved.getBody().readUtf8();
        assertTrue(form, form.contains("account=acc") && form.contains("content=text"));
    }
}
