/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or null if hashing fails,
 * including for null input.
 */
package com.norreza.kubeijie.android.util;

import java.security.MessageDigest;

public class Md5Utils {

	/**
	 * MD5加密
	 * @param str 加密的字符串
	 * @return 加密后的字符串
	 */
	public static final String md5(String str) {
		char[] HexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// Uses the platform default charset, so non-ASCII input hashes according to that
			// encoding.
			byte[] btInput = str.getBytes();
			//获取md5加密实现类
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput); // 更新摘要
			byte[] md = mdInst.digest();  // 获取密文
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str1[] = new char[j * 2];
			int k = 0;
			
			for (int i = 0; i < j; i++) { // 一个字节并将结果保存到字符数组和返回
				byte byte0 = md[i]; // 取第 i 个字节
				// Masking after the shift drops the byte's sign extension: 0xAB gives 'a' from the
				// high half and 'b' from the low half.
				str1[k++] = HexDigits[byte0 >>> 4 & 0xf]; // 取高4位进行转换
				str1[k++] = HexDigits[byte0 & 0xf]; // 取低4位进行转换
			}

			return new String(str1);
		} catch (Exception e) {
			return null;
		}
	}
}
