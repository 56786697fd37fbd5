/*
 * Defines the encoder contract: init, encodeData to feed a raw frame, getTopFrame to poll encoded
 * output, release.
 */
package com.brivatia.sunlogin.codec;

public abstract class CodecUtil {

    public abstract void init(int width, int height, int frameRate) throws Exception;

    public abstract void release();

    public abstract void encodeData(byte[] data);

    public abstract byte[] getTopFrame();

    public abstract void setTimeStamp(long timeStamp);

    public abstract boolean supportI420();
}
