/*
 * Checks, under Robolectric, that the account password saved through Config reaches shared
 * preferences encrypted and comes back in plain through a fresh Config. It also checks that
 * resetting the access password moves a plain saved value into the encrypted custom slot and
 * clears the plain one.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

import com.brivatia.sunlogin.jni.DESUtils;
import com.brivatia.sunlogin.system.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class PasswordStoreTest {

    /** Passwords are kept DES-encrypted and read back in plain: the account password by Config, the access password by AccessPasswordUtil through DESUtils. */
    @Test
    public void passwordsAreStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        Config config = new Config(context);
        config.SetAccountInfo(Config.ACCOUNTFIELD.NAME, "alice");
        config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, "pässword-1");
        config.save();
        // Reads the raw preference straight from the file Config writes, without going through
        // Config, so the two asserts below see what is stored: not empty and not the plain text.
        String stored = context.getSharedPreferences(Config.CONST_ORAY_CFG, 0).getString("__ORAY_ACCOUNT_PSWD__", "");
        assertNotEquals("", stored);
        assertNotEquals("pässword-1", stored);
        // A new Config instance has to load the value from preferences, so this exercises the
        // decrypt path and not the object that saved it.
        assertEquals("pässword-1", new Config(context).GetAccountInfo(Config.ACCOUNTFIELD.PSWD));

        // a start moves a plain saved access password to the encrypted store
        SPUtils.putString(AccessPasswordUtil.ACCESS_PASSWORD, "8642", context);
        AccessPasswordUtil.resetPassword(context);
        String access = AccessPasswordUtil.getCustomPassword(context);
        assertNotEquals("8642", access);
        assertEquals("8642", DESUtils.getInstance().decryptDES(access));
        // After the reset the plain slot reads as empty.
        assertEquals("", AccessPasswordUtil.getPassword(context));
        // Text that does not decrypt yields an empty string rather than an exception.
        assertEquals("", DESUtils.getInstance().decryptDES("bm90IGEgREVTIHRleHQ="));
    }
}
