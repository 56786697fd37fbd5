/*
 * Holds video encoder settings, built through Builder, plus static helpers that turn a quality
 * level or a CRF value into bitrates and key-frame intervals. Builder starts at 2,000,000 bps, CBR
 * mode, 25 fps, 720x1280, interval 1 and quality 2. build copies every field into a new
 * CodecParameter, whose setters can still change them afterwards. The width and height getters
 * round down to even numbers; the stored fields keep the raw values.
 */
package com.brivatia.sunlogin.bean;

import com.brivatia.sunlogin.util.LogUtil;

public class CodecParameter {

    /**
     * Mode codes 0, 1 and 2 also serve as quality levels in getBitrateWithQuality and
     * getIntervalWithQuality.
     */
    public static final int BITRATE_MODE_CQ = 0;
    public static final int BITRATE_MODE_VBR = 1;
    public static final int BITRATE_MODE_CBR = 2;

    public static final int DEFAULT_FRAME_RATE = 25;

    private static final int DEFAULT_CRF_VALUE_MAX = 43;
    private static final int DEFAULT_CRF_VALUE_MIN = 20;
    private static final int DEFAULT_CRF_CONSTANT = 28;

    public static final int BETTER_LOW_BITRATE = 900000;
    public static final int BETTER_HIGH_BITRATE = 10 * 1000 * 1000;
    public static final int DEFAULT_LOW_BITRATE = 600000;
    public static final int DEFAULT_MIDDLE_BITRATE = 2000000;
    public static final int DEFAULT_HIGH_BITRATE = 4 * 1000 * 1000;

    private static final int DEFAULT_IFRAME_INTERVAL = 1;
    private static final int MIDDLE_IFRAME_INTERVAL = 1;
    private static final int HIGH_IFRAME_INTERVAL = 3;


    //默认码率最小值
    private static final int MIN_LOW_BITRATE = 100000;//0.1M
    private static final int MIN_MIDDLE_BITRATE = 200000;//0.2M
    private static final int MIN_HIGH_BITRATE = 500000;//0.5M

    //码率递增步长
    private static final int STEP_LOW_BITRATE = 75000;//0.075M
    private static final int STEP_MIDDLE_BITRATE = 150000;//0.15M
    private static final int STEP_HIGH_BITRATE = 240000;//0.24M

    private int bitrate;
    private int bitrateMode;
    private int frameRate;
    private int recordWidth;
    private int recordHeight;
    private int iFrameInterval;
    private int quality;

    /**
     * Instances are created through the Builder-taking constructor.
     */
    private CodecParameter() {
    }

    public CodecParameter(Builder builder) {
        this.bitrate = builder.bitrate;
        this.bitrateMode = builder.bitrateMode;
        this.frameRate = builder.frameRate;
        this.iFrameInterval = builder.iFrameInterval;
        this.recordWidth = builder.recordWidth;
        this.recordHeight = builder.recordHeight;
        this.quality = builder.quality;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitrateMode() {
        return bitrateMode;
    }

    public void setBitrateMode(int bitrateMode) {
        this.bitrateMode = bitrateMode;
    }

    public int getRecordWidth() {
        // Integer division drops the low bit of a positive value, so 721 reads as 720 while 720
        // stays 720.
        return recordWidth / 2 * 2;
    }

    public void setRecordWidth(int recordWidth) {
        this.recordWidth = recordWidth;
    }

    public int getRecordHeight() {
        return recordHeight / 2 * 2;
    }

    public void setRecordHeight(int recordHeight) {
        this.recordHeight = recordHeight;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getFrameInterval() {
        return iFrameInterval;
    }

    public void setFrameInterval(int frameInterval) {
        this.iFrameInterval = frameInterval;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    //根据画质等级计算码率，返回值按分辨率计算
    public static int getBitrateWithQuality(int quality, int recordWidth, int recordHeight) {
        // The low bitrate is the starting value and is kept when quality is not 0, 1 or 2.
        int resBitrate = DEFAULT_LOW_BITRATE;
        if (quality == BITRATE_MODE_VBR) {
            resBitrate = DEFAULT_MIDDLE_BITRATE;
        } else if (quality == BITRATE_MODE_CBR) {
            // For 720x1280 the argument is 720*1280*4 = 3,686,400, which getCalcQualityBitrate
            // turns into 4,000,000.
            resBitrate = getCalcQualityBitrate(recordWidth * recordHeight * 4);
        } else if (quality == BITRATE_MODE_CQ) {
            resBitrate = getCalcLowBitrate(recordWidth * recordHeight * 4);
        }
        // The returned value is width * 3.5 * height, truncated to int (720x1280 gives 3,225,600);
        // resBitrate from the branches above appears only in the log line.
        double value = recordWidth * 3.5 * recordHeight;
        LogUtil.i("SunloginClient", "bitrate>>>>" + resBitrate + " current " + value);
        return (int) value;
    }

    private static int getCalcQualityBitrate(int result) {
        // Whole multiples of 1,048,576 become millions: 3,686,400 / 1,048,576 = 3.51, floored to
        // 3, gives 3,000,000.
        int resBitrate = (int) Math.floor(result * 1.0 / (1024 * 1024)) * 1000000;
        // Clamps to the range 4,000,000 to 10,000,000; 3,000,000 rises to 4,000,000, and
        // 1920x1080*4 = 8,294,400 gives 7,000,000, which is kept.
        if (resBitrate <= BETTER_HIGH_BITRATE) {
            resBitrate = Math.max(resBitrate, DEFAULT_HIGH_BITRATE);
        } else {
            resBitrate = BETTER_HIGH_BITRATE;
        }
        return resBitrate;
    }

    private static int getCalcLowBitrate(int result) {
        // Above 2,000,000, for example 720*1280*4 = 3,686,400, the result is 900,000; smaller
        // inputs get 600,000.
        return result > 2000000 ? BETTER_LOW_BITRATE : DEFAULT_LOW_BITRATE;
    }

    public static int getCurrentStep(int mCRFValue) {
        // Counts steps down from CRF 43, so CRF 28 gives 15 and CRF 20 gives 23; a CRF above 43
        // gives a negative step.
        return (DEFAULT_CRF_VALUE_MAX - mCRFValue);
    }

    /**
     * The result is step count times the mode's increment plus the mode's floor; step 15 gives
     * 15*240,000 + 500,000 = 4,100,000 in CBR and 15*150,000 + 200,000 = 2,450,000 in VBR. Any
     * mode other than CBR or VBR uses the low values.
     */
    public static int getDynamicBitrate(int current, int bitrateMode) {
        int resultBitrate;
        int minBitrate;
        if (bitrateMode == BITRATE_MODE_CBR) {
            resultBitrate = current * STEP_HIGH_BITRATE;
            minBitrate = MIN_HIGH_BITRATE;
        } else if (bitrateMode == BITRATE_MODE_VBR) {
            resultBitrate = current * STEP_MIDDLE_BITRATE;
            minBitrate = MIN_MIDDLE_BITRATE;
        } else {
            resultBitrate = current * STEP_LOW_BITRATE;
            minBitrate = MIN_LOW_BITRATE;
        }
        return resultBitrate + minBitrate;
    }

    public static int getIntervalWithQuality(int bitrateMode) {
        // Only CBR changes the interval, to 3; every other mode gets 1.
        int defaultInterval = DEFAULT_IFRAME_INTERVAL;
        if (bitrateMode == BITRATE_MODE_VBR) {
            defaultInterval = MIDDLE_IFRAME_INTERVAL;

        } else if (bitrateMode == BITRATE_MODE_CBR) {
            defaultInterval = HIGH_IFRAME_INTERVAL;
        }
        return defaultInterval;
    }

    @Override
    public String toString() {
        return "CodecParameter{" +
                "bitrate=" + bitrate +
                ", bitrateMode=" + bitrateMode +
                ", frameRate=" + frameRate +
                ", recordWidth=" + recordWidth +
                ", recordHeight=" + recordHeight +
                ", iFrameInterval=" + iFrameInterval +
                ", quality=" + quality +
                '}';
    }

    public static class Builder {
        /**
         * These defaults apply to any field whose setter is not called before build.
         */
        private int bitrate = DEFAULT_MIDDLE_BITRATE;
        private int bitrateMode = BITRATE_MODE_CBR;
        private int frameRate = DEFAULT_FRAME_RATE;
        private int recordWidth = 720;
        private int recordHeight = 1280;
        private int iFrameInterval = DEFAULT_IFRAME_INTERVAL;

        /**
         * 2 equals the BITRATE_MODE_CBR code.
         */
        private int quality = 2;

        /**
         * Sets bitrate and mode together; the mode is stored without checking that it is one of
         * the three codes.
         */
        public Builder setBitrate(int defaultBitrate, int mode) {
            this.bitrate = defaultBitrate;
            this.bitrateMode = mode;
            return this;
        }

        public Builder setFrameRate(int fps) {
            this.frameRate = fps;
            return this;
        }

        public Builder setFrameInterval(int interval) {
            this.iFrameInterval = interval;
            return this;
        }

        public Builder setRecordSize(int width, int height) {
            this.recordWidth = width;
            this.recordHeight = height;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public CodecParameter build() {
            return new CodecParameter(this);
        }
    }

}
