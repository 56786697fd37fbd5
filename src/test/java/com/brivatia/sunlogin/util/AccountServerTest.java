/*
 * Exercises phone registration, code login and token sign-in against the local API server that
 * setUp starts. Registration replies are XML read into maps through String2Map, while the code and
 * login endpoints reply with JSON read through JSONUtils. codeSentTo reads back the code the
 * server issued for a number, so a flow can finish without a real SMS. The second test maps the
 * server's error codes to the string resources the screens show, through UIUtils.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.login.ServiceStatus;
import com.brivatia.sunlogin.service.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.subscribers.TestSubscriber;

import static com.brivatia.sunlogin.Harness.codeSentTo;
import static com.brivatia.sunlogin.Harness.serve;
import static com.brivatia.sunlogin.Harness.value;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Accounts and sign-in through RequestServiceUtils and LoginWithTokenUtils against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        // The server from serve is the one the requests reach, and tearDown closes it after each
        // test.
        server = serve(ApiServer.start(0));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void registerByPhoneThenLoginByCodeAndTokenGivesHostKey() {
        String phone = "13800000001";
        // An error_code of "0" means success for both the code request and the registration. The
        // code is read only after the send, so codeSentTo has one to return.
        assertEquals("0", xml(RequestServiceUtils.registerSendSMSCode(context, phone, true)).get("error_code"));
        assertEquals("0", xml(RequestServiceUtils.registerAccount(context, phone, "secret123", codeSentTo(phone), true)).get("error_code"));

        // A fresh code is requested for login, and codeSentTo is called afterwards so it returns
        // that newer code.
        assertEquals(0, JSONUtils.parseJsonInt(value(RequestServiceUtils.sendPhoneVerifyCode(phone, true)), "code"));
        String token = JSONUtils.parseJsonString(value(RequestServiceUtils.loginAccount(loginJson(phone, codeSentTo(phone)))), "access_token");
        assertFalse(token.isEmpty());

        // Reports can arrive asynchronously, so the subscriber is polled. Status 2 counts as an
        // interim report and is skipped.
        TestSubscriber<ServiceStatus> login = LoginWithTokenUtils.loginAccountWithToken(token, context).test();
        // the result is the last report whose status is not 2
        waitFor("sign-in result", () -> login.values().stream().anyMatch(s -> s.getStatus() != 2));
        // Keeps the last report whose status is not 2. The cancel afterwards stops further
        // reports.
        ServiceStatus status = login.values().stream().filter(s -> s.getStatus() != 2).reduce((a, b) -> b).get();
        login.cancel();
        assertEquals(1, status.getStatus());
        assertEquals(0, status.getErrorCode());
        // the engine signed in with the host key the token was turned into, and stored the host's identity
        assertTrue(ConfigUtils.getHostInfo().getFastcode().matches("\\d{9}"));
        assertFalse(ConfigUtils.getHostInfo().getCode().isEmpty());
        assertEquals(phone, ConfigUtils.getAccount());
    }

    @Test
    public void wrongCodesAndNumbersAreRefusedWithTheScreensMessages() {
        String phone = "13800000002";
        xml(RequestServiceUtils.registerSendSMSCode(context, phone, true));
        String code = codeSentTo(phone);
        // Picks a six-digit code that cannot equal the issued one, so the refusal is certain.
        String wrong = code.equals("000000") ? "111111" : "000000";
        int status = Integer.parseInt(xml(RequestServiceUtils.registerAccount(context, phone, "secret123", wrong, true)).get("error_code"));
        assertEquals(R.string.status_code_error, UIUtils.getStatusInfo(status));
        // a second code within the minute: the screens keep the countdown and show why
        int again = JSONUtils.parseJsonInt(value(RequestServiceUtils.sendPhoneVerifyCode(phone, true)), "code");
        assertEquals(R.string.status_code_sent_recently, UIUtils.getSendCodeRes(again));
        // A number containing letters is refused, and its code maps to the invalid-number message.
        int invalid = JSONUtils.parseJsonInt(value(RequestServiceUtils.sendPhoneVerifyCode("12ab", true)), "code");
        assertEquals(R.string.phone_number_invalid, UIUtils.getSendCodeRes(invalid));
    }

    /** The body PhoneAuthLoginUIView sends for a code login. */
    private static String loginJson(String phone, String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "securecode");
        map.put("account", phone);
        map.put("code", code);
        map.put("medium", "sms");
        return JSONUtils.generationJSON(map);
    }

    /**
     * Blocks for the single reply string and flattens the XML into a map keyed by element name.
     */
    private static HashMap<String, String> xml(Flowable<String> flowable) {
        return String2Map.Xml2Map(value(flowable));
    }
}
