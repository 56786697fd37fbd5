/*
 * Stores encoder-related settings through SPUtils: the wanted size and rotation, flags recording
 * that they were set by hand, a forced-uinput flag, a software-encoding flag, and a bitrate and
 * frame rate for each of the quality levels 0, 1 and 2. When no level is passed, the stored
 * quality picks which level's pair getCodecParameter and putCodecParameter use. initCodecParameter
 * seeds all three pairs once.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.graphics.Point;

import com.brivatia.sunlogin.bean.CodecParamBean;

public class CodecParamUtil {
	private static String P_WIDTH = "p_width";                //用户希望的分辨率宽
	private static String P_HEIGHT = "p_height";              //用户希望的分辨率高
	private static String P_DEGREE = "p_degree";              //手机旋转角度
	private static String P_FORCESIZE = "p_forcesize";
	private static String P_FORCEDEGREE = "p_forcedegree";    //是否手动设置过旋转角度
	private static String P_FORCE_UINPUT = "p_force_uinput";  //强制使用uinput注入
	private static String INIT_CODEC_PARAM = "is_init_codec_param"; //是否初始化过编码参数
	private static String PARAM_QUALITY = "param_quality";
	/**
	 * The quality is formatted in after the literal 1, so quality 2 gives the keys
	 * codec_param_bitrate12 and codec_param_frame12.
	 */
	private static String PARAM_BITRATE = "codec_param_bitrate1%d";//分别取用户选择(0,1,2)三种画质对应的码率和帧率
	private static String PARAM_FRAME_RATE = "codec_param_frame1%d";
	private static String PARAM_SOFT_ENCODE = "codec_param_soft_encode";

	public static String getString(String keyFormat, int quality) {
		return String.format(keyFormat, quality);
	}

	public static void putParamSize(Context applicationContext, int width, int height) {
		SPUtils.putInt(P_WIDTH,width,applicationContext);
		SPUtils.putInt(P_HEIGHT,height,applicationContext);
	}

	/**
	 * Returns (0, 0) when no size is stored, and the overload below lets the caller choose that
	 * default.
	 */
	public static Point getParamSize(Context applicationContext){
		int width = SPUtils.getInt(P_WIDTH,0,applicationContext);
		int height = SPUtils.getInt(P_HEIGHT,0,applicationContext);
		return new Point(width, height);
	}

	public static Point getParamSize(Context applicationContext, Point defaultSize){
		int width = SPUtils.getInt(P_WIDTH,defaultSize.x,applicationContext);
		int height = SPUtils.getInt(P_HEIGHT,defaultSize.y,applicationContext);
		return new Point(width, height);
	}

	public static void putParamDegree(Context applicationContext, int degree) {
		SPUtils.putInt(P_DEGREE,degree,applicationContext);
	}

	public static int getParamDegree(Context applicationContext) {
		return SPUtils.getInt(P_DEGREE,0,applicationContext);
	}

	public static boolean isForceSize(Context applicationContext) {
		return SPUtils.getBoolean(P_FORCESIZE,false,applicationContext);
	}

	public static void putForceSize(Context applicationContext, boolean forceSize) {
		SPUtils.putBoolean(P_FORCESIZE,forceSize,applicationContext);
	}

	public static void putForceDegree(Context applicationContext, boolean hasForce) {
		SPUtils.putBoolean(P_FORCEDEGREE,hasForce,applicationContext);
	}

	public static boolean isForceDegree(Context applicationContext) {
		return SPUtils.getBoolean(P_FORCEDEGREE,false,applicationContext);
	}

	public static void putForceUinput(Context applicationContext, boolean forceUinput) {
		SPUtils.putBoolean(P_FORCE_UINPUT,forceUinput,applicationContext);
	}

	public static boolean isForceUinput(Context applicationContext) {
		return SPUtils.getBoolean(P_FORCE_UINPUT,false,applicationContext);
	}

	public static void putIsInitialized(Context context, boolean isInitialized){
		SPUtils.putBoolean(INIT_CODEC_PARAM,isInitialized,context);
	}

	public static boolean isInitialized(Context context){
		return SPUtils.getBoolean(INIT_CODEC_PARAM,false,context);
	}

	public static void putQuality(Context applicationContext, int quality) {
		SPUtils.putInt(PARAM_QUALITY,quality,applicationContext);
	}

	/**
	 * Defaults to level 1 when nothing is stored, which matches what initCodecParameter writes.
	 */
	public static int getQuality(Context applicationContext){
		return SPUtils.getInt(PARAM_QUALITY,1,applicationContext);
	}

	public static CodecParamBean getCodecParameter(Context context) {
		int quality = getQuality(context);
		return getCodecParameter(context,quality);
	}

	/**
	 * Unset keys read as 0, so a zero bitrate and frame rate mean that level was never written,
	 * for example before initCodecParameter has run.
	 */
	public static CodecParamBean getCodecParameter(Context context, int quality) {
		int bitrate = SPUtils.getInt(getString(PARAM_BITRATE, quality),0, context);
		int frameRate = SPUtils.getInt(getString(PARAM_FRAME_RATE, quality),0,context);
		return new CodecParamBean(bitrate,frameRate, quality);
	}

	public static void putCodecParameter(Context context, CodecParamBean codecParam) {
		int quality = getQuality(context);
		putCodecParameter(context,codecParam,quality);
	}

	/**
	 * Writes only bitrate and frame rate, and takes the keys from the quality argument rather than
	 * from anything in the bean.
	 */
	public static void putCodecParameter(Context context, CodecParamBean codecParam, int quality) {
		SPUtils.putInt(getString(PARAM_BITRATE, quality),codecParam.getBitrate(), context);
		SPUtils.putInt(getString(PARAM_FRAME_RATE, quality),codecParam.getFrameRate(),context);
	}

	public static void putSoftEncode(Context context, boolean softEncode) {
		SPUtils.putBoolean(PARAM_SOFT_ENCODE,softEncode,context);
	}

	/**
	 * Reads through ContextHolder's context instead of taking one as a parameter, unlike the other
	 * accessors.
	 */
	public static boolean isSoftEncode() {
		return SPUtils.getBoolean(PARAM_SOFT_ENCODE,false,ContextHolder.getContext());
	}

	/**
	 * 初始化编码参数
	 * @param context
	 */
	public static void initCodecParameter(Context context) {
		// Runs only while the init flag is unset and sets the flag first, so later calls leave
		// changed values alone. Each of levels 0, 1 and 2 gets 25 frames per second, with bitrates
		// of 600000, 2000000 and 4000000.
		if(!isInitialized(context)){
			putIsInitialized(context,true);
			putQuality(context,1);
			putCodecParameter(context,new CodecParamBean(600000,
					25,0),0);
			putCodecParameter(context,new CodecParamBean(2000000,
					25,1),1);
			putCodecParameter(context,new CodecParamBean(4000000,
					25,2),2);
		}
	}
}
