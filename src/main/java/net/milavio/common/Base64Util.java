/*
 * Converts strings to and from Base64 over their UTF-8 bytes, using Android's Base64 with the
 * DEFAULT flag.
 */
package net.milavio.common;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {

	public static String encode(String str) {
		return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
	}
	
	public static String decode(String str) {
		return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName("UTF-8"));
	}
	
	/**
	 * Works like decode, but a null input returns an empty string instead of reaching the decoder.
	 */
	public static String decode2(String str) {
		if(str == null)
			return "";
		else
			return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName("UTF-8"));
	}
}
