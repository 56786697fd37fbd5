package com.brivatia.sunlogin.codec;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CodecFactoryTest {

    @Test
    public void usesHardwareEncoderAndFallsBackToX264WithoutOne() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        CodecUtil hardware = CodecFactory.createCodec(640, 360, 15);
        assertTrue(hardware instanceof AvcEncoderUtil);
        assertFalse(hardware.supportI420());
        hardware.release();

        // No H.264 encoder: x264 takes over, even though its native library is missing here.
        ShadowMediaCodecList.reset();
        CodecUtil fallback = CodecFactory.createCodec(640, 360, 15);
        assertTrue(fallback instanceof X264EncoderUtil);
        assertEquals(0, fallback.getTopFrame().length);
    }
}
