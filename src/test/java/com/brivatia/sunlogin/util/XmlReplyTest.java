/*
 * Starts a local ApiServer before each test and closes it after. Requests go out through
 * RequestServiceUtils, and the XML replies are fed to the parsers. String2Map and CustomXml2Map
 * read codes and messages from good replies. For a body that is not XML, String2Map gives an empty
 * map and CustomXml2Map throws an IllegalArgumentException. LoginResultParse collects key columns
 * at any depth.
 */
package com.brivatia.sunlogin.util;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.entity.CustomXml2Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static com.brivatia.sunlogin.Harness.serve;
import static com.brivatia.sunlogin.Harness.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** String2Map (RegisterUI) and CustomXml2Map (AdviceFeedBackUI) on the stand-in server's XML replies; LoginResultParse's keys. */
@RunWith(RobolectricTestRunner.class)
public class XmlReplyTest {
    private ApiServer server;

    @Before
    public void setUp() {
        // Port 0 asks for any free port, so runs do not clash over a fixed one.
        server = serve(ApiServer.start(0));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void registerCheckReplyToMap() throws Exception {
        String free = value(RequestServiceUtils.validationPhone("alice-01"));
        assertEquals("0", String2Map.Xml2Map(free).get("error_code"));
        String bad = value(RequestServiceUtils.validationPhone("1"));
        // A one-character account is refused with the server's ERR_ACCOUNT_INVALID, compared as
        // text because the map holds strings.
        assertEquals(String.valueOf(ApiServer.ERR_ACCOUNT_INVALID), String2Map.Xml2Map(bad).get("error_code"));
        assertTrue(String2Map.Xml2Map("502 Bad Gateway").isEmpty());
    }

    @Test
    public void loginReplyKeysAndNoneForABodyWithoutAReply() {
        String reply = "<xml><response><column name=\"key\">k-1</column><row><column name=\"key\"> k-2 </column></row></response></xml>";
        // The key outside the row and the one inside it both come back, in document order, with
        // the spaces around k-2 trimmed.
        assertEquals(Arrays.asList("k-1", "k-2"), LoginResultParse.getResult(reply));
        // not the keys of the reply before
        assertNull(LoginResultParse.getResult("502 Bad Gateway"));
    }

    @Test
    public void feedbackReplyToMap() throws Exception {
        Map<String, String> ok = CustomXml2Map.parseImageXml(value(RequestServiceUtils.sendFeedBack("alice", "screen freezes", "")), null);
        assertEquals("0", ok.get("code"));
        assertEquals("received", ok.get("message"));
        // An empty feedback body is answered with code 1 and its message, not with an exception.
        Map<String, String> empty = CustomXml2Map.parseImageXml(value(RequestServiceUtils.sendFeedBack("alice", "", "")), null);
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
