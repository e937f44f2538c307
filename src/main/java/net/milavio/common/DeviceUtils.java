/*
 * Maps an integer selector to one of the static android.os.Build strings so callers can ask for a
 * device property by code. MobizHttpRequest.IsConnection uses the MODEL code this way.
 */
package net.milavio.common;

import android.os.Build;

public class DeviceUtils {
	
	/**
	 * The selector codes run from 1001 to 1014. Each one is a case label in getDeviceInfo, so the
	 * values must stay distinct or the switch will not compile.
	 */
	public static final int BOARD = 1001; //The name of the underlying board, like "goldfish".
	public static final int BRAND = 1002; //The consumer-visible brand with which the product/hardware is associated, if any.
	public static final int CPU_ABI = 1003; //The name of the instruction set (CPU type + ABI convention) of native code.
	public static final int DEVICE = 1004; //The name of the industrial design.
	public static final int DISPLAY = 1005; //A build ID string meant for displaying to the user
	public static final int FINGERPRINT = 1006; //A string that uniquely identifies this build.
	public static final int HOST = 1007;
	public static final int ID = 1008; //Either a changelist number, or a label like "M4-rc20".
	public static final int MANUFACTURER =1009;
	public static final int MODEL = 1010; //The end-user-visible name for the end product.
	public static final int PRODUCT = 1011; //The name of the overall product.
	public static final int TAGS = 1012; //Comma-separated tags describing the build, like "unsigned,debug".
	public static final int TYPE = 1013; //The type of build, like "user" or "eng".
	public static final int USER = 1014; //The user (or the name of the computer) that built this build.
	
	/**
	 * Returns the Build field chosen by pType. For example, 1010 returns Build.MODEL. Any code
	 * outside the constants, such as 999, falls through the switch and returns the initial empty
	 * string.
	 */
	public static String getDeviceInfo(int pType){
		String resInfo = "";
		switch(pType){ 
		case BOARD :
			resInfo = Build.BOARD;
			break;
		case BRAND :
			resInfo = Build.BRAND;
			break;
		case CPU_ABI :
			resInfo = Build.CPU_ABI;
			break;
		case DEVICE :
			resInfo = Build.DEVICE;
			break;
		case DISPLAY :
			resInfo = Build.DISPLAY;
			break;
		case FINGERPRINT :
			resInfo = Build.FINGERPRINT;
			break;
		case HOST :
			resInfo = Build.HOST;
			break;
		case ID :
			resInfo = Build.ID;
			break;
		case MANUFACTURER :
			resInfo = Build.MANUFACTURER;
			break;
		case MODEL :
			resInfo = Build.MODEL;
			break;
		case PRODUCT :
			resInfo = Build.PRODUCT;
			break;
		case TAGS :
			resInfo = Build.TAGS;
			break;
		case TYPE :
			resInfo = Build.TYPE;
			break;
		case USER :
			resInfo = Build.USER;
			break;
		}
		return resInfo;
	}

}
