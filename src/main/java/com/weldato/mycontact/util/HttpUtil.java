/*
 * Uploads files to Qiniu storage. initUpload must run first, since uploadManager is null until it
 * does. Each uploadToQiniu call then signs a fresh token in uploadToken and puts the file under
 * its own name as the key. Uploaded files are then reachable under uploadHost, a slash and the
 * key.
 */
package com.weldato.mycontact.util;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 网络工具类：七牛上传。
 */
public class HttpUtil {

	/**
	 * 上传文件的访问地址。
	 */
	public static final String uploadHost = "http://uploads.example";

	private static final String QiniuAccessKey = "YOUR_QINIU_ACCESS_KEY";
	private static final String QiniuSecretKey = "YOUR_QINIU_SECRET_KEY";
	private static final String QiniuBucket = "YOUR_QINIU_BUCKET";

	private static UploadManager uploadManager;

	/**
	 * 初始化七牛上传。
	 */
	public static void initUpload() {
		uploadManager = new UploadManager();
	}

	/**
	 * 以文件名为key上传文件到七牛。
	 */
	public static void uploadToQiniu(File file, UpCompletionHandler completionHandler, UpProgressHandler progressHandler)
			throws JSONException, GeneralSecurityException {
		UploadOptions options = new UploadOptions(null, null, false, progressHandler, null);
		// Two files with the same name get the same key.
		uploadManager.put(file, file.getName(), uploadToken(), completionHandler, options);
	}

	/**
	 * 七牛上传凭证：AccessKey:签名:上传策略，一小时有效。
	 */
	private static String uploadToken() throws JSONException, GeneralSecurityException {
		JSONObject policy = new JSONObject();
		policy.put("scope", QiniuBucket);
		// The deadline is in Unix seconds, one hour ahead: at 1700000000000 ms it is 1700003600.
		policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
		String encodedPolicy = UrlSafeBase64.encodeToString(policy.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(QiniuSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// The HMAC covers the base64 text of the policy, not its raw JSON, and the signature is
		// itself url-safe base64.
		String sign = UrlSafeBase64.encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
		return QiniuAccessKey + ":" + sign + ":" + encodedPolicy;
	}
}
