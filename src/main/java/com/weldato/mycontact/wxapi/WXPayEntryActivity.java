/*
 * Takes WeChat's answer from the launching intent or from a new one. For a payment, it
 * rebroadcasts the result action with the order number that WeChat handed back in extData, so
 * PayActivity can carry on. Every answer, paid or not, ends with finish, and nothing is shown.
 */
package com.weldato.mycontact.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weldato.mycontact.exported.PayActivity;

/**
 * 微信支付结果回调：以广播转交给PayActivity。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent just handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The cast to PayResp is made only for pay answers.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // extData为PayActivity发起支付时的订单号
            Intent intent = new Intent(PayActivity.ACTION_WECHAT_PAY_RESULT);
            intent.putExtra(PayActivity.EXTRA_QUNYOU_ORDERID, ((PayResp) resp).extData);
            sendBroadcast(intent);
        }
        finish();
    }
}
