/*
 * Runs a WeChat payment for an order described by extras on the launching intent, and hands the
 * outcome back through setResult. The order values go to the payments server's /app/prepay
 * endpoint, and the signed parameters that come back are passed to WeChat as a PayReq. Before the
 * request is sent, a dynamic receiver for ACTION_WECHAT_PAY_RESULT is registered and
 * pendingOrderId is set. A broadcast carrying that same order id then triggers a /app/query call,
 * whose reply decides between RESULT_OK, RESULT_CANCELED and RESULT_ERROR. The fields receiver and
 * pendingOrderId are shared between the prepay callbacks, the receiver and the lifecycle methods.
 */
package com.weldato.mycontact.exported;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weldato.mycontact.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PayActivity extends Activity {
    /**
     * Only intents with this action reach the receiver, and nothing in this class sends it. Its
     * EXTRA_QUNYOU_ORDERID must equal pendingOrderId or the broadcast is ignored.
     */
    public static final String ACTION_WECHAT_PAY_RESULT = "com.weldato.mycontact.ACTION_WECHAT_PAY_RESULT";
    public static final String QunYouPayApi = "http://payments.example";
    public static final String TAG = "QunYouPay";

    public static final String EXTRA_HASH = "EXTRA_HASH";                   // 微信支付必选, 订单hash值 string
    /**
     * Fee and timestamp are read with getIntExtra, so an extra put as a long or a string still
     * passes the presence check but is sent as 0.
     */
    public static final String EXTRA_FEE = "EXTRA_FEE";                     // 微信支付必选, 支付金额 int
    public static final String EXTRA_TIMESTAMP = "EXTRA_TIMESTAMP";         // 微信支付必选, 时间戳 int
    public static final String EXTRA_CALLBACK = "EXTRA_CALLBACK";           // 微信支付必选, 异步通知URL string
    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";               // 微信支付必选，来源标记 string
    public static final String EXTRA_SIGN = "EXTRA_SIGN";                   // 微信支付必选, 签名 string

    // 通过群友服务端返回值, 二次分发的信息交换
    public static final String EXTRA_QUNYOU_ORDERID = "EXTRA_QUNYOU_ORDERID";  // 群友通讯录服务端微信支付订单hash值 string
    /**
     * ERRCODE and ERRMSG go with RESULT_ERROR. QUNYOU_ORDERID, TOTAL_FEE and TRANSACTION_ID go
     * with RESULT_OK.
     */
    public static final String EXTRA_ERRCODE = "EXTRA_ERRCODE";
    public static final String EXTRA_ERRMSG = "EXTRA_ERRMSG";
    public static final String EXTRA_TOTAL_FEE = "EXTRA_TOTAL_FEE";
    public static final String EXTRA_TRANSACTION_ID = "EXTRA_TRANSACTION_ID";    // 微信交易流水号 string

    /**
     * RESULT_PARAMS_ERROR comes back with no data intent. RESULT_ERROR always carries
     * EXTRA_ERRCODE and EXTRA_ERRMSG.
     */
    public static final int RESULT_PARAMS_ERROR = 4097;
    public static final int RESULT_ERROR = 4098;


    /**
     * A new instance is created and registered on every startPrepay call.
     */
    private IWXAPI wxApi;
    /**
     * Non-null only while registered. unregisterWechatPayReceiver sets it back to null, so its
     * repeated calls from the error, finish and destroy paths skip unregisterReceiver.
     */
    private BroadcastReceiver receiver;
    /**
     * Stays null until a prepay reply is parsed, and until then every broadcast is ignored.
     */
    private String pendingOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both a first launch and onNewIntent go through startPrepay, so each one starts a full
        // payment flow.
        startPrepay(intent);
    }

    private void startPrepay(Intent intent) {
        setContentView(R.layout.activity_pay);

        // 注册微信APPAPI
        String Wechat_APP_ID = "YOUR_WECHAT_APP_ID";
        wxApi = WXAPIFactory.createWXAPI(this, Wechat_APP_ID, true);
        wxApi.registerApp(Wechat_APP_ID);

        // 检测参数
        if (intent.hasExtra(EXTRA_HASH) == false
            || intent.hasExtra(EXTRA_FEE) == false
            || intent.hasExtra(EXTRA_TIMESTAMP) == false
            || intent.hasExtra(EXTRA_CALLBACK) == false
            || intent.hasExtra(EXTRA_SOURCE) == false
            || intent.hasExtra(EXTRA_SIGN) == false) {

            // Only presence is checked, so an extra put with a null value passes here and goes out
            // empty.
            setResult(RESULT_PARAMS_ERROR);
            finish();
            return;
        }

        // The dialog cannot be cancelled and is closed only in onFinished, which runs after
        // success, error or cancel.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("初始化支付中");
        dialog.setCancelable(false);
        dialog.show();
        // All six values are sent as query parameters, with the ints turned into decimal text; for
        // example a fee of 100 is sent as "100".
        RequestParams params = new RequestParams(QunYouPayApi + "/app/prepay");
        params.addQueryStringParameter("hash", intent.getStringExtra(EXTRA_HASH));
        params.addQueryStringParameter("fee", String.valueOf(intent.getIntExtra(EXTRA_FEE, 0)));
        params.addQueryStringParameter("timestamp", String.valueOf(intent.getIntExtra(EXTRA_TIMESTAMP, 0)));
        params.addQueryStringParameter("callback", intent.getStringExtra(EXTRA_CALLBACK));
        params.addQueryStringParameter("source", intent.getStringExtra(EXTRA_SOURCE));
        params.addQueryStringParameter("sign", intent.getStringExtra(EXTRA_SIGN));
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // Only a positive errcode stops here. An errcode of 0 or below, or no errcode
                    // at all, goes on to payment.
                    if (data.has("errcode")) {
                        if (data.getInt("errcode") > 0) {

                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_ERRCODE, data.getInt("errcode"));
                            intent.putExtra(EXTRA_ERRMSG, data.getString("errmsg"));
                            setResult(RESULT_ERROR, intent);
                            finish();
                            return;
                        }
                    }

                    // 准备支付
                    registerWechatPayReceiver();

                    Log.d(TAG, "注册微信支付回调广播");

                    // 获取prepayId
                    String appid = data.getString("appid");
                    // If any of these keys is missing, a JSONException is thrown and handled by
                    // onError, which also unregisters the receiver that was just registered.
                    String partnerid = data.getString("partnerid");
                    String prepayid = data.getString("prepayid");
                    String packagevalue = data.getString("package");
                    String noncestr = data.getString("noncestr");
                    String timestamp = data.getString("timestamp");
                    String sign = data.getString("sign");
                    String orderid = data.getString("orderid");
                    // Set before sendReq so that the receiver can match the result broadcast for
                    // this order. It also travels to WeChat as extData.
                    pendingOrderId = orderid;

                    Log.d(TAG, "获取prepayId -- END => " + prepayid);

                    // Every field is copied unchanged from the server reply; nothing is computed
                    // or signed on the device.
                    PayReq req = new PayReq();
                    req.appId = appid;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.packageValue = packagevalue;
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    req.sign = sign;
                    req.extData = orderid;

                    // The activity stays open after this call. It finishes only from the query
                    // callbacks, the back key or an error path.
                    wxApi.sendReq(req);

                } catch (JSONException e) {
                    // A parse failure is reported like a network failure, with errcode 1 and the
                    // init-failed message.
                    this.onError(e, true);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e(TAG, "获取prepayId", throwable);

                // This can run before any receiver exists, and the null check makes that case a
                // no-op.
                unregisterWechatPayReceiver();

                Intent intent = new Intent();
                // The code is always 1, whatever the cause, so callers cannot tell the failures
                // apart by code.
                intent.putExtra(EXTRA_ERRCODE, 1);
                intent.putExtra(EXTRA_ERRMSG, "初始化支付失败");
                setResult(RESULT_ERROR, intent);
                finish();
            }

            @Override
            public void onCancelled(CancelledException e) {
                unregisterWechatPayReceiver();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onFinished() {
                // Runs on every outcome, so the init dialog never stays on screen.
                dialog.dismiss();
            }
        });
    }

    /**
     * Every call builds a new receiver and overwrites the field.
     */
    void registerWechatPayReceiver() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String qunyou_orderid = intent.getStringExtra(EXTRA_QUNYOU_ORDERID);
                // A broadcast with no order id, or with an id for a different order, returns
                // without querying.
                if (qunyou_orderid == null || !qunyou_orderid.equals(pendingOrderId)) {
                    return;
                }
                final ProgressDialog progress = new ProgressDialog(PayActivity.this);
                progress.setCancelable(false);
                progress.setMessage("查询订单状态");
                progress.show();

                // The server is asked for the order by its own id, sent under the "hash"
                // parameter.
                RequestParams params = new RequestParams(QunYouPayApi + "/app/query");
                params.addQueryStringParameter("hash", qunyou_orderid);
                x.http().get(params, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        Log.d(TAG, "查询订单:" + data.toString());
                        try {
                            // A state of 0 means the payment is reported as cancelled. Any other
                            // state is treated as paid, and then total_fee and transaction_id must
                            // be present.
                            int state = data.getInt("state");
                            if (state == 0) {
                                PayActivity.this.setResult(RESULT_CANCELED);
                                finish();
                            } else {
                                int totalFee = data.getInt("total_fee");
                                String transactionId = data.getString("transaction_id");
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_QUNYOU_ORDERID, qunyou_orderid);
                                intent.putExtra(EXTRA_TOTAL_FEE, totalFee);
                                intent.putExtra(EXTRA_TRANSACTION_ID, transactionId);
                                PayActivity.this.setResult(RESULT_OK, intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            // If total_fee or transaction_id is missing, the JSONException leads
                            // to the query-failed RESULT_ERROR.
                            this.onError(e, true);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Log.e(TAG, "查询订单", throwable);
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_ERRCODE, 1);
                        intent.putExtra(EXTRA_ERRMSG, "查询订单失败，有疑问请联系群友通讯录客服");
                        PayActivity.this.setResult(RESULT_ERROR, intent);
                        finish();
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        PayActivity.this.setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onFinished() {
                        // The receiver stays registered until the query ends, and is removed here
                        // whatever the result.
                        progress.dismiss();
                        unregisterWechatPayReceiver();
                    }
                });
            }
        };

        // Registered on the activity context, so it must be removed before the activity is
        // destroyed.
        registerReceiver(receiver, new IntentFilter(ACTION_WECHAT_PAY_RESULT));
    }

    private void unregisterWechatPayReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            Log.d(TAG, "移除微信支付回调广播");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity when
        // the user leaves before a result arrives.
        unregisterWechatPayReceiver();
        super.onDestroy(); 
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent restarts the whole flow with the new extras, replacing wxApi and building a
        // new receiver.
        startPrepay(intent);
    }

    @Override
    public void onBackPressed() {
        // Only the default is kept, which finishes the activity; with no setResult call, the
        // caller gets the default RESULT_CANCELED.
        super.onBackPressed();
    }
}
