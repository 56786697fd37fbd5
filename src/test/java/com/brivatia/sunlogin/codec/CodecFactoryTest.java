package com.brivatia.sunlogin.codec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The hardware encoder and the soft-encoding choice are covered through a desktop session in SettingsTakeEffectTest. */
@RunWith(RobolectricTestRunner.class)
public class CodecFactoryTest {

    @Test
    public void fallsBackToX264WithoutAHardwareEncoder() {
        // No H.264 encoder: x264 takes over.
        CodecUtil fallback = CodecFactory.createCodec(640, 360, 15);
        assertTrue(fallback instanceof X264EncoderUtil);
        assertEquals(0, fallback.getTopFrame().length);
    }
}
