/*
 * Checks encoder selection and H.264 parameter-set extraction with no hardware present.
 * Robolectric offers no H.264 encoder, so createCodec returns the x264 encoder and the capability
 * probe falls back to default colour formats. The second test gives findAvcNalSpsAndPps buffers
 * longer than the valid length, showing that only the first length bytes are searched.
 */
package com.brivatia.sunlogin.codec;

import android.media.MediaCodecInfo.CodecCapabilities;

import com.brivatia.sunlogin.Harness;
import com.brivatia.sunlogin.util.AvcUtil;
import com.brivatia.sunlogin.util.CodecCapabilityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The hardware encoder and the soft-encoding choice are covered through a desktop session in SettingsTakeEffectTest. */
@RunWith(RobolectricTestRunner.class)
public class CodecFactoryTest {

    @Test
    public void fallsBackToX264WithoutAHardwareEncoder() throws Exception {
        // No H.264 encoder: x264 takes over.
        CodecUtil fallback = CodecFactory.createCodec(640, 360, 15);
        assertTrue(fallback instanceof X264EncoderUtil);
        // A freshly created x264 encoder has an empty top frame.
        assertEquals(0, fallback.getTopFrame().length);
        // and the probe reports no colour format of its own
        Harness.setStatic(CodecCapabilityUtils.class, "instance", null);
        CodecCapabilityUtils probe = CodecCapabilityUtils.getInstance();
        assertFalse(probe.isSupportYuv420sp());
        assertEquals(CodecCapabilities.COLOR_FormatYUV420SemiPlanar, probe.getColorFormatForYuv420sp());
        assertEquals(CodecCapabilities.COLOR_FormatYUV420Planar, probe.getColorFormatForYuv420());
    }

    @Test
    public void spsAndPpsComeOnlyFromTheFrameInAReusedBuffer() {
        // SPS, PPS, then bytes of an earlier, longer frame
        byte[] buffer = {0, 0, 0, 1, 0x67, 1, 2, 0, 0, 0, 1, 0x68, 3, 7, 7, 7};
        // With 13 valid bytes, the SPS covers indexes 0 to 6 and the PPS starts at 7 and ends at
        // 12, so the trailing 7s at 13 to 15 are left out.
        byte[][] units = AvcUtil.findAvcNalSpsAndPps(buffer, 13);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 1, 2}, units[0]);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x68, 3}, units[1]);
        // an SPS alone, then an earlier frame's PPS
        buffer = new byte[]{0, 0, 0, 1, 0x67, 1, 2, 3, 4, 5, 6, 7, 0, 0, 0, 1, 0x68, 3};
        // With 12 valid bytes, the search stops where the second start code begins at index 12.
        // The whole valid range is therefore the SPS, and the PPS slot is null.
        units = AvcUtil.findAvcNalSpsAndPps(buffer, 12);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 1, 2, 3, 4, 5, 6, 7}, units[0]);
        assertNull(units[1]);
    }
}
