/*
 * Connects a Cordova web layer to native features: social sharing and WeChat login through the
 * social SDK, saving a contact card, taking or picking a photo and uploading it, and a few actions
 * that only reply "ok". pluginInitialize reads app keys from the activity's meta-data. It either
 * registers the share platforms or records an error message, and while that message is set execute
 * rejects every call. execute dispatches on the action name, and share and login answer the page
 * later from SDK listeners. Photo selection runs in stages that share the _photoCallback field:
 * execute shows an action sheet, onOtherButtonClick starts the camera or gallery, onActivityResult
 * saves a JPEG and upload sends it, answering with the resulting URL or an error.
 */
package com.zalretix.cordova;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.baoyz.actionsheet.ActionSheet;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.weldato.mycontact.MainActivity;
import com.weldato.mycontact.util.ContactUtil;
import com.weldato.mycontact.util.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ================================================
 * <p/>
 * 应用交互插件
 * <p/>
 * Cordova plugin for the web layer's share, WeChat login, contact saving, photo selection with
 * upload and a few actions that only answer "ok". It is also the listener for the photo
 * picker's action sheet.
 * <p/>
 * ================================================
 */
public class SnsPlugin extends CordovaPlugin implements ActionSheet.ActionSheetListener {
    /**
     * Log tag for every message this class writes, including messages from the SDK listeners.
     */
    public static final String TAG = "sns-plugin";
    /**
     * 分享Action
     */
    UMSocialService shareHandler;
    /**
     * 登录授权action
     */
    UMSocialService oauthHandler;
    /**
     * Set by pluginInitialize when a required key is missing or still holds its placeholder text;
     * while it is non-null, execute answers every action with this message and runs nothing.
     */
    private String error;
    /**
     * 当前用户token
     */
    public static String token = "";
    /**
     * 推送通道id
     */
    public static String pushChannelId = "";

    ///ActionSheet start
    public static final int ACTION_CAMERA = 129;
    /**
     * Request codes passed to startActivityForResult; onActivityResult acts only on these two and
     * ignores any other code.
     */
    public static final int ACTION_PHOTO = 130;
    ///ActionSheet end

    ///上传图片回调
    CallbackContext _photoCallback;

    /**
     * Runs once when Cordova creates the plugin, and initializes the upload helper before it reads
     * any keys. The checks run in order: social SDK key, WeChat id, WeChat key, QQ id, QQ key.
     * Each failed check writes error, and a later failure replaces an earlier message, so a
     * missing WeChat key can end up reported as a QQ problem. A failed activity lookup is only
     * printed and leaves error null.
     */
    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        ///初始化上传工具类
        HttpUtil.initUpload();
        Activity activity = cordova.getActivity();
        ActivityInfo info = null;
        try {
            // getComponentName names the running activity, so the keys must be declared as
            // meta-data on that activity's manifest entry, where GET_META_DATA makes them
            // available.
            info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            String uAppKey = info.metaData.getString("UMENG_APPKEY");
            // A null value, an empty value or the unedited placeholder text all count as not set,
            // and the later string keys use the same three-part test.
            if (uAppKey == null || uAppKey.isEmpty() || uAppKey.equals("友盟APPKEY")) {
                error = "未设置友盟APPKEY";
            } else {
                String wxAppId = info.metaData.getString("WX_APPID");
                String wxAppKey = info.metaData.getString("WX_APPKEY");
                // QQ_APPID is read as an integer meta-data value and turned into decimal text, so
                // 42 becomes "42". A missing key or the placeholder text reads as 0 and gives "0".
                String qqAppID = String.valueOf(info.metaData.getInt("QQ_APPID"));
                String qqAppKey = info.metaData.getString("QQ_APPKEY");
                Log.d(TAG, "init umeng success");
                if (wxAppId == null || wxAppId.isEmpty() || wxAppId.equals("微信开放平台APPID")) {
                    error = "未设置微信开放平台APPID";
                } else {
                    // A missing WeChat key only records the error and does not stop the QQ checks.
                    // If those checks pass, the platforms are still registered, but execute
                    // refuses every action because error is set.
                    if (wxAppKey == null || wxAppKey.isEmpty() || wxAppKey.equals("微信开放平台APPKEY")) {
                        error = "未设置微信开放平台APPKEY";
                    }

                    if (qqAppID.equals("0") || qqAppID.equals("QQ互联APPID")) {
                        error = "未设置QQ互联APPID";
                    } else if (qqAppKey == null || qqAppKey.isEmpty() || qqAppKey.equals("QQ互联APPKEY")) {
                        error = "未设置QQ互联APPKEY";
                    } else {
                        // Sharing and login use two service instances fetched under different
                        // descriptors. Share content goes only to shareHandler and authorization
                        // only to oauthHandler, and both are created only after the key checks
                        // above pass.
                        shareHandler = UMServiceFactory.getUMSocialService("com.umeng.share");
                        oauthHandler = UMServiceFactory.getUMSocialService("com.umeng.login");
                        /// 设置新浪SSO handler
                        shareHandler.getConfig().setSsoHandler(new SinaSsoHandler());
                        shareHandler.getConfig().setSsoHandler(new TencentWBSsoHandler());
                        // 添加微信平台
                        UMWXHandler wxHandler = new UMWXHandler(activity, wxAppId, wxAppKey);
                        wxHandler.addToSocialSDK();
                        // 添加微信朋友圈
                        UMWXHandler circleHandler = new UMWXHandler(activity, wxAppId, wxAppKey);
                        circleHandler.setToCircle(true);
                        circleHandler.addToSocialSDK();
                        // 添加QQ平台
                        UMQQSsoHandler qqHandler = new UMQQSsoHandler(activity, qqAppID, qqAppKey);
                        qqHandler.addToSocialSDK();
                        // 添加QQ空间平台
                        QZoneSsoHandler zoneHandler = new QZoneSsoHandler(activity, qqAppID, qqAppKey);
                        zoneHandler.addToSocialSDK();
                        // 添加短信平台
                        SmsHandler smsHandler = new SmsHandler();
                        smsHandler.addToSocialSDK();
                        // 添加邮件平台
                        EmailHandler emailHandler = new EmailHandler();
                        emailHandler.addToSocialSDK();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each action is tested with its own if, not else-if, and handled records whether any test
     * matched; returning false tells Cordova the action is unknown. share, wxLogin and selectPhoto
     * answer later from listeners through the captured callbackContext, and the other actions
     * answer before returning.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean handled = false;

        // This check comes before any action, so after a failed setup even an unknown action gets
        // the error and a true result.
        if (error != null) {
            callbackContext.error(error);
            return true;
        }
        ///分享操作
        if (action.equals("share")) {
            handled = true;
            // The arguments are positional: title, content, image and URL. getString throws
            // JSONException when one is missing, and execute passes that exception on to Cordova.
            String title = args.getString(0);
            String content = args.getString(1);
            String image = args.getString(2);
            String url = args.getString(3);
            // One image object is built here and reused by every platform content object below.
            UMImage img = new UMImage(cordova.getActivity(), image);
            shareHandler.setShareContent(content);
            shareHandler.setShareMedia(img);

            WeiXinShareContent wx = new WeiXinShareContent();
            wx.setShareContent(content);
            wx.setTitle(title);
            wx.setTargetUrl(url);
            wx.setShareImage(img);
            shareHandler.setShareMedia(wx);

            CircleShareContent circle = new CircleShareContent();
            circle.setShareContent(content);
            circle.setTitle(title);
            circle.setShareImage(img);
            circle.setTargetUrl(url);
            shareHandler.setShareMedia(circle);

            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setTargetUrl(url);
            qqShareContent.setShareImage(img);
            qqShareContent.setTitle(title);
            qqShareContent.setShareContent(content);
            shareHandler.setShareMedia(qqShareContent);

            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setShareContent(content);
            qzone.setTitle(title);
            qzone.setTargetUrl(url);
            qzone.setShareImage(img);
            shareHandler.setShareMedia(qzone);

            SinaShareContent sina = new SinaShareContent();
            sina.setShareContent(content);
            sina.setTitle(title);
            sina.setShareImage(img);
            sina.setTargetUrl(url);
            shareHandler.setShareMedia(sina);

            TencentWbShareContent tencent = new TencentWbShareContent();
            tencent.setTargetUrl(url);
            tencent.setTitle(title);
            tencent.setShareContent(content);
            tencent.setShareImage(img);
            shareHandler.setShareMedia(tencent);

            SmsShareContent sms = new SmsShareContent();
            sms.setShareImage(img);
            // SMS and mail get no target URL, so the link goes inside the text: content "Hi" with
            // URL "U" becomes "Hi", a newline, then "U".
            sms.setShareContent(content + "\n" + url);
            shareHandler.setShareMedia(sms);

            MailShareContent mail = new MailShareContent();
            mail.setShareImage(img);
            mail.setTitle(title);
            mail.setShareContent(content + "\n" + url);
            shareHandler.setShareMedia(mail);

            SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                    Log.d(TAG, "开始分享");
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int status, SocializeEntity socializeEntity) {
                    // Only status 200 counts as success, and any other code is passed to the page
                    // as a numeric error value.
                    if (status == 200) {
                        Log.d(TAG, "分享成功");
                        callbackContext.success();
                    } else {
                        LOG.d(TAG, "分享失败:" + status);
                        callbackContext.error(status);
                    }
                }
            };
            // openShare shows the platform picker, and the page is answered only when the
            // listener's onComplete runs.
            shareHandler.openShare(cordova.getActivity(), listener);
        }
        // Login runs in two steps: authorization first, then a profile request started inside its
        // onComplete, so the page is answered only after both steps finish.
        if (action.equals("wxLogin")) {
            handled = true;
            ///微信登录
            oauthHandler.doOauthVerify(cordova.getActivity(), SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    Log.d(TAG, "微信授权开始");
                }

                @Override
                public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                    Log.d(TAG, "微信授权回调-STEP1");
                    // The token is held in a final local because the profile listener runs later
                    // and still needs to read it.
                    final String accessToken = bundle.getString("access_token");
                    oauthHandler.getPlatformInfo(cordova.getActivity(), SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                        @Override
                        public void onStart() {
                            Log.d(TAG, "微信授权回调-STEP2");
                        }

                        @Override
                        public void onComplete(int status, Map<String, Object> map) {
                            if (status == 200 && map != null) {
                                JSONObject result = new JSONObject();
                                Set<String> keys = map.keySet();
                                // Every profile entry is copied into the result. A value that
                                // JSONObject rejects is printed and skipped, and the login still
                                // succeeds.
                                for (String key : keys) {
                                    try {
                                        result.put(key, map.get(key));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    // The token is added after the profile entries, so it replaces
                                    // any profile key of the same name.
                                    result.put("access_token", accessToken);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callbackContext.success(result);
                            } else {
                                Log.d(TAG, "微信授权-STEP3: " + status);
                                // A non-200 status or a null map both send the status code as the
                                // error.
                                callbackContext.error(status);
                            }
                        }
                    });
                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA share_media) {
                    Log.d(TAG, "微信授权错误");
                    callbackContext.error(e.getMessage());
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    Log.d(TAG, "授权取消");
                    callbackContext.error("取消授权");
                }
            });
        }
        ///名片保存联系人操作
        if (action.equals("savePhoneCard")) {
            handled = true;
            // Argument 0 is a card object, and its phone field decides duplicates. A card whose
            // phone already matches a stored contact is rejected and not inserted again.
            JSONObject card = args.getJSONObject(0);
            //先查询有无此联系人
            String phone = card.getString("phone");
            if (ContactUtil.isContactExists(cordova.getActivity(), phone)) {
                callbackContext.error("联系人已存在");
            } else {
                ContactUtil.insertContact(cordova.getActivity(), card);
                callbackContext.success("保存成功");
            }
        }
        ///选择图片操作
        if (action.equals("selectPhoto")) {
            // The callback is kept in a field because the reply comes much later, from
            // onActivityResult or the upload listener. A new selectPhoto request replaces it, so
            // only the latest request is answered.
            _photoCallback = callbackContext;
            handled = true;
            // Touching outside the sheet does not dismiss it. Button picks reach this plugin's
            // onOtherButtonClick, where the camera button has index 0 and the album button has
            // index 1.
            ActionSheet.createBuilder(cordova.getActivity(), cordova.getActivity().getFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "相册选取")
                    .setCancelableOnTouchOutside(false)
                    .setListener(this).show();
        }
        // These two actions do no native work and only acknowledge the call.
        if (action.equals("hideNavigationBar") || action.equals("goHome")) {
            callbackContext.success("ok");
            handled = true;
        }

        // token is static, so the value is shared by every plugin instance, and it is stored
        // before SetPush is called.
        if (action.equals("setToken")) {
            //设置当前用户，并将用户与推送内容绑定
            token = args.getString(0);
            //绑定用户token
            MainActivity.SetPush();
            callbackContext.success("ok");
            handled = true;
        }

        return handled;
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Each launch goes through cordova.startActivityForResult, so the result comes back to this
     * plugin's onActivityResult with the matching request code. Index 1 asks for any image type
     * through a content picker, and any other index does nothing.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The camera starts only when external storage is mounted, because onActivityResult later
        // writes the photo file there. When storage is not mounted, the stored callback gets an
        // error at once.
        if (index == 0) {
            //拍照
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cordova.startActivityForResult(this, intent, ACTION_CAMERA);
            } else {
                _photoCallback.error("没有SD卡");
            }
        } else if (index == 1) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            cordova.startActivityForResult(this, intent, ACTION_PHOTO);
        }
    }

    /**
     * The result code is not read, and a null intent is the only case treated as a cancelled pick.
     * Either source produces a Bitmap, which is saved as a JPEG and handed to upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == ACTION_CAMERA || requestCode == ACTION_PHOTO) {
            if (intent == null) {
                _photoCallback.error("取消选择");
                return;
            }
            final Uri data = intent.getData();
            Bitmap bitmap = null;
            if (requestCode == ACTION_CAMERA) {
                // The camera may return a file URI. When the URI is absent or its file cannot be
                // decoded, the small bitmap under "data" in the extras is used instead.
                if (data != null) {
                    bitmap = BitmapFactory.decodeFile(data.getPath());
                }
                if (bitmap == null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        _photoCallback.error("拍照失败");
                        return;
                    }
                    bitmap = (Bitmap) bundle.get("data");
                }
            } else {
                ContentResolver resolver = cordova.getActivity().getContentResolver();
                Uri originalUri = intent.getData();
                try {
                    // Gallery images are loaded through the content resolver from the picked URI,
                    // and a read failure reports its message and stops.
                    bitmap = MediaStore.Images.Media.getBitmap(resolver,
                            originalUri);
                } catch (IOException e) {
                    _photoCallback.error(e.getMessage());
                    e.printStackTrace();
                    return;
                }
            }
            ///保存到文件并上传
            FileOutputStream out = null;
            try {
                // Photos go into one folder at the root of external storage, and mkdir creates
                // only that single level.
                String file = Environment.getExternalStorageDirectory() + "/mycontact_photos";
                File f = new File(file);
                if (!f.exists()) {
                    f.mkdir();
                }
                // The pattern ends in hours, minutes, seconds and milliseconds, so 10:03:07.045
                // gives a name ending in "100307045.jpg".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
                // Names take the form MT, then the timestamp, then .jpg, so two saves get the same
                // name only if they fall in the same millisecond.
                String filename = "MT" + sdf.format(new Date()) + ".jpg";
                f = new File(file, filename);
                out = new FileOutputStream(f);
                assert bitmap != null;
                // The image is written at JPEG quality 70 of 100. The stream is flushed and closed
                // before upload reads the file, and recycle frees the pixel memory only after
                // compress has finished with it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
                out.close();
                bitmap.recycle();
                upload(f.getPath());
            } catch (Exception e) {
                // Any failure while writing the file sends a generic upload error to the stored
                // callback.
                e.printStackTrace();
                _photoCallback.error("上传失败");
            } finally {
                // This closes the stream when an exception skipped the earlier close; closing an
                // already closed FileOutputStream has no effect.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a horizontal progress dialog on a 0 to 100 scale, then starts an upload of the saved
     * file. The progress handler keeps the dialog in step with the upload. The completion handler
     * builds the public URL from HttpUtil.uploadHost and the returned key, then answers
     * _photoCallback.
     */
    private void upload(String fileName) throws FileNotFoundException {
        final ProgressDialog dialog = new ProgressDialog(cordova.getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("上传中");
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setCancelable(true);
        dialog.show();
        ///开始上传
        try {
            HttpUtil.uploadToQiniu(new File(fileName), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                    Log.d(TAG, "upload with: " + jsonData);
                    try {
                        // A failed upload gives no response data.
                        if (jsonData == null) {
                            _photoCallback.error("上传失败");
                            return;
                        }
                        // With host H and key "MT1.jpg", the page receives "H/MT1.jpg".
                        String url = HttpUtil.uploadHost + "/" + jsonData.getString("key");
                        _photoCallback.success(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        _photoCallback.error("上传失败");
                    } finally {
                        // The dialog is dismissed in finally, so it closes whether or not the key
                        // could be read.
                        dialog.dismiss();
                    }
                }
            }, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    // percent is a fraction, so 0.375 becomes 37 after scaling and truncation.
                    dialog.setProgress((int) (100 * percent));
                }
            });
        } catch (Exception e) {
            // A failure to start the upload dismisses the dialog and answers the pending callback with
            // the exception message.
            dialog.dismiss();
            e.printStackTrace();
            _photoCallback.error(e.getMessage());
        }
    }
}
