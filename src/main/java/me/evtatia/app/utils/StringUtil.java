/*
 * String helpers that treat null and empty alike and compare strings in a null-safe way.
 */
package me.evtatia.app.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

	/**
	 * Uri的编码方式utf-8
	 */
	public static String getEncodingUtf_8(String text){
		String encodingText;
		try {
			// checkEmpty turns null into "", so encode never gets null; "a b&c" becomes "a+b%26c".
			encodingText = URLEncoder.encode(checkEmpty(text), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodingText = "";
		}
		return encodingText;
	}

	/**
	 * 判空
	 */

	public static String checkEmpty(String value){
		return isEmpty(value) ? "" : value;
	}

	/**
	 * 判断字符串是否空
	 */
	public static boolean isEmpty(String value){
		return TextUtils.isEmpty(value);
	}


	/**
	 * 比较两个字符串是否相等
	 */
	public static boolean compareString(String str1, String str2){
		boolean state = false;
		// Two nulls count as equal, exactly one null as unequal, otherwise contents are compared.
		if(str1 == null && str2 == null){
			state = true;
		} else if(str1 == null && str2 != null){
			state = false;
		}else if(str1 != null && str2 == null){
			state = false;
		} else{
			state = str1.toString().equals(str2.toString());
		}
		return state;
	}


	public static boolean checkPhone(String phone){
		// Null or empty fails; there is no length check, so "12345" passes and "+12345" fails.
		return !TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone);
	}

}
