/*
 * Signs a payment by joining fee, timestamp and text, appending the key, and hashing through
 * CommonUtil.MD5.
 */
package com.weldato.mycontact.util;

/**
 * 微信支付工具类。
 */
public class WxPayUtil {

	public static final String QunYouSignKey = "YOUR_SIGN_KEY";

	/**
	 * 群友支付签名算法。
	 * 
	 * @param strText
	 *            发起支付的字符串。
	 * @param totalFee
	 *            支付费用。
	 * @param timeStamp
	 *            时间戳。
	 * @return MD5签名。
	 */
	public static String qunyouSign(String strText, int totalFee, int timeStamp) {
		// For example, totalFee 100, timeStamp 5 and strText "a" hash "0=100&1=5&2=a" directly
		// followed by the key.
		return CommonUtil.MD5("0=" + totalFee + "&1=" + timeStamp + "&2=" + strText + QunYouSignKey);
	}
}
