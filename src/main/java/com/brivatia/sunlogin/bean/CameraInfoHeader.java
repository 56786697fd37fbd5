/*
 * Builds fixed-layout byte buffers that describe cameras. CameraParam packs ten ints into 40
 * bytes, and CameraListSize packs a width and height into 8 bytes. CameraListInfo writes a 12-byte
 * header of three ints, then copies each CameraListSize buffer in list order. Each class fills its
 * buffer once in its constructor through ByteUtils.intToBytes, at offsets four bytes apart. The
 * fields have no setters, and getData hands out the stored array itself, so writes to that array
 * change the bytes the object reports.
 */
package com.brivatia.sunlogin.bean;

import com.brivatia.sunlogin.util.ByteUtils;

import java.util.List;

public class CameraInfoHeader {

    /**
     * Ten int slots of four bytes each: eight values plus two reserved words.
     */
    private static final int CAMERA_PARAM_SIZE = 40;
    /**
     * Three ints: camera count and two resolution values.
     */
    private static final int CAMERALIST_HEADER_SIZE = 12;
    /**
     * Two ints per list entry: width and height.
     */
    private static final int CAMERALIST_SIZE_SIZE = 8;

    public static class CameraListInfo{

        private int cameracount;
        private int resolution0;
        private int resolution1;
        private List<CameraListSize> list_data;
        private byte[] data;

        public CameraListInfo(int cameracount,int resolution0,int resolution1,List<CameraListSize> list_data) {
            // Sizing needs a non-null list; three entries give 12 + 3*8 = 36 bytes, and an empty
            // list gives only the 12-byte header.
            this.data = new byte[CAMERALIST_HEADER_SIZE + list_data.size()*CAMERALIST_SIZE_SIZE];
            this.cameracount = cameracount;
            this.resolution0 = resolution0;
            this.resolution1 = resolution1;
            this.list_data = list_data;
            fillData();
        }

        private void fillData(){
            ByteUtils.intToBytes(cameracount, this.data, 0);
            ByteUtils.intToBytes(resolution0, this.data, 4);
            ByteUtils.intToBytes(resolution1, this.data, 8);
            int startIndex = CAMERALIST_HEADER_SIZE;
            for(CameraListSize bean : this.list_data){
                // Entries are copied back to back after the header; with 8-byte entries they start
                // at offsets 12, 20, 28 and so on.
                System.arraycopy(bean.getData(), 0, this.data, startIndex, bean.getDataLength());
                startIndex += bean.getDataLength();
            }
        }

        public byte[] getData() {
            return data;
        }

        public int getDataLength(){
            return this.data.length;
        }
    }

    public static class CameraParam{
        private byte[] data;

        private int cameraid;
        private int width;
        private int height;
        private int fps;
        private int orientation;

        private int brightness;
        private int gray;
        private int contrast;
        private int reserved1;
        private int reserved2;


        public CameraParam(int cameraid,int width,int height,int fps,int orientation,int brightness,int gray,int contrast){
            this.data = new byte[CAMERA_PARAM_SIZE];

            this.cameraid = cameraid;
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.orientation = orientation;
            this.brightness = brightness;
            this.gray = gray;
            this.contrast = contrast;
            // Both reserved words are always written as zero at offsets 32 and 36.
            this.reserved1 = 0;
            this.reserved2 = 0;

            fillData();
        }

        private void fillData(){
            ByteUtils.intToBytes(cameraid,this.data,0);
            ByteUtils.intToBytes(width,this.data,4);
            ByteUtils.intToBytes(height,this.data,8);
            ByteUtils.intToBytes(fps,this.data,12);
            ByteUtils.intToBytes(orientation,this.data,16);

            ByteUtils.intToBytes(brightness,this.data,20);
            ByteUtils.intToBytes(gray,this.data,24);
            ByteUtils.intToBytes(contrast,this.data,28);
            ByteUtils.intToBytes(reserved1,this.data,32);
            ByteUtils.intToBytes(reserved2,this.data,36);
        }

        public byte[] getData() {
            return data;
        }

        public int getDataLength(){
            return this.data.length;
        }

        @Override
        public String toString() {
            // Brightness, gray, contrast and the reserved words are left out of this text.
            return "CameraParam{" +
                    "cameraid=" + cameraid +
                    ", width=" + width +
                    ", height=" + height +
                    ", fps=" + fps +
                    ", orientation=" + orientation +
                    '}';
        }
    }

    public static class CameraListSize{
        private byte[] data;

        private int width;
        private int height;

        public CameraListSize(int width,int height){
            // The buffer is sized before fillData runs, because intToBytes writes into it at
            // offsets 0 and 4.
            this.data = new byte[CAMERALIST_SIZE_SIZE];

            this.width = width;
            this.height = height;
            fillData();
        }

        private void fillData(){
            ByteUtils.intToBytes(width,this.data,0);
            ByteUtils.intToBytes(height,this.data,4);
        }

        public byte[] getData(){
            return data;
        }

        public int getDataLength(){
            return this.data.length;
        }
    }
}
