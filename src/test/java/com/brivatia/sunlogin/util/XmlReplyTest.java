package com.brivatia.sunlogin.util;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.entity.CustomXml2Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Flowable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: String2Map (RegisterUI) and CustomXml2Map (AdviceFeedBackUI) on the stand-in server's XML replies. */
@RunWith(RobolectricTestRunner.class)
public class XmlReplyTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start(0);
        SunloginApplication.setSlapi(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The reply body; NoHttp delivers it on the main thread. */
    private static String await(Flowable<String> reply) throws InterruptedException {
        AtomicReference<Object> out = new AtomicReference<>();
        reply.subscribe(out::set, out::set);
        for (long end = System.currentTimeMillis() + 10000; out.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!(out.get() instanceof String)) {
            fail("no reply: " + out.get());
        }
        return (String) out.get();
    }

    @Test
    public void registerCheckReplyToMap() throws Exception {
        String free = await(RequestServiceUtils.validationPhone("alice-01"));
        assertEquals("0", String2Map.Xml2Map(free).get("error_code"));
        String bad = await(RequestServiceUtils.validationPhone("1"));
        assertEquals(String.valueOf(ApiServer.ERR_ACCOUNT_INVALID), String2Map.Xml2Map(bad).get("error_code"));
        assertTrue(String2Map.Xml2Map("502 Bad Gateway").isEmpty());
    }

    @Test
    public void feedbackReplyToMap() throws Exception {
        Map<String, String> ok = CustomXml2Map.parseImageXml(await(RequestServiceUtils.sendFeedBack("alice", "screen freezes", "")), null);
        assertEquals("0", ok.get("code"));
        assertEquals("received", ok.get("message"));
        Map<String, String> empty = CustomXml2Map.parseImageXml(await(RequestServiceUtils.sendFeedBack("alice", "", "")), null);
        assertEquals("1", empty.get("code"));
        assertEquals("content is empty", empty.get("message"));
        try {
            CustomXml2Map.parseImageXml("502 Bad Gateway", null);
            fail("non-XML body accepted");
        } catch (IllegalArgumentException expected) {
            // AdviceFeedBackUI turns this into its feed_back_fail toast
        }
    }
}
