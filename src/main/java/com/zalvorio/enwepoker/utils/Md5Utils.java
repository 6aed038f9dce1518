/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters, or an empty string if the algorithm or charset lookup fails.
 */
package com.zalvorio.enwepoker.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	private static  String serverUrl = "http:\\wwww.devhost.example";

	public static String md5(String str) {
		String pwd = "";
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5"); //如果想使用SHA-1 或SHA-256，则传入SHA-1,SHA-256
			md5.update(str.getBytes("utf-8"));
			byte[] bytes = md5.digest(); //md5.digest() 该函数返回值为存放哈希值结果的byte数组
			StringBuffer stringBuffer = new StringBuffer("");
			for (int i = 0; i < bytes.length; i++)
			{
				int temp;
				// Bytes are signed in Java, so adding 256 maps -128..-1 to 128..255; e.g.
				// (byte)0xAB is -85, becomes 171 and prints "ab".
				temp = bytes[i];
				if (temp < 0)
				{
					temp += 256;
				}
				// Values under 16 print as one hex digit, so a zero is prefixed to keep two chars
				// per byte, e.g. 10 gives "0a".
				if (temp < 16)
				{
					stringBuffer.append("0");
				}
				stringBuffer.append(Integer.toHexString(temp));
			}
			pwd = stringBuffer.toString(); //32位的加密
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return pwd;
	}

}
