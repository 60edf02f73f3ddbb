/*
 * Robolectric tests of PayActivity, started by another app with a hash, fee, timestamp, callback,
 * source and sign. The pay helper drives one request through: it waits until PayActivity either
 * finishes or starts WeChat. In the second case it may mark the stub server's first order paid,
 * replays the started intent into WXPayEntryActivity, checks that its broadcast carries the order
 * number, and waits for PayActivity to finish. The tests then read the result code and extras
 * PayActivity set.
 */
package com.weldato.mycontact;

import static com.weldato.mycontact.exported.PayActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.weldato.mycontact.exported.PayActivity;
import com.weldato.mycontact.stubs.PayApiServer;
import com.weldato.mycontact.util.WxPayUtil;
import com.weldato.mycontact.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent payIntent(String sign) {
        return new Intent(app, PayActivity.class).putExtra(EXTRA_HASH, "H1").putExtra(EXTRA_FEE, 100)
                .putExtra(EXTRA_TIMESTAMP, 1700000000).putExtra(EXTRA_CALLBACK, "http://site.example/notify")
                .putExtra(EXTRA_SOURCE, "app").putExtra(EXTRA_SIGN, sign);
    }

    /** Another app starts PayActivity; WeChat's answer goes back through WXPayEntryActivity; gives PayActivity's shadow once it finished. */
    private ShadowActivity pay(Intent intent, PayApiServer server, boolean paid) throws Exception {
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Error paths finish without starting anything; the good path starts WeChat first.
        MainLooper.idleUntil(() -> activity.isFinishing() || shadow.peekNextStartedActivity() != null);
        // This takes the started intent off the queue; null means PayActivity ended on its own.
        Intent wechat = shadow.getNextStartedActivity();
        if (wechat != null) {
            assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
            // The first order the stub recorded is the one this request created.
            String orderId = server.orders.get(0);
            if (paid) {
                server.markPaid(orderId);
            }
            // The intent PayActivity started is handed to WXPayEntryActivity as WeChat's answer.
            ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
            assertTrue(entry.get().isFinishing());
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            // The last broadcast is the one WXPayEntryActivity just sent.
            Intent result = broadcasts.get(broadcasts.size() - 1);
            assertEquals(ACTION_WECHAT_PAY_RESULT, result.getAction());
            assertEquals(orderId, result.getStringExtra(EXTRA_QUNYOU_ORDERID));
            MainLooper.idleUntil(activity::isFinishing);
        }
        return shadow;
    }

    @Test
    public void wechatPayReturnsTheOrdersState() throws Exception {
        // The matching sign for the extras that payIntent sets.
        String sign = WxPayUtil.qunyouSign("H1", 100, 1700000000);
        try (PayApiServer server = new PayApiServer()) {
            // With the order left unpaid, the answer is RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, pay(payIntent(sign), server, false).getResultCode());
        }
        try (PayApiServer server = new PayApiServer()) {
            ShadowActivity paid = pay(payIntent(sign), server, true);
            assertEquals(Activity.RESULT_OK, paid.getResultCode());
            assertEquals(server.orders.get(0), paid.getResultIntent().getStringExtra(EXTRA_QUNYOU_ORDERID));
            assertEquals(100, paid.getResultIntent().getIntExtra(EXTRA_TOTAL_FEE, 0));
            // The stub's transaction id is T followed by the order number.
            assertEquals("T" + server.orders.get(0), paid.getResultIntent().getStringExtra(EXTRA_TRANSACTION_ID));
        }
    }

    @Test
    public void badRequestsAnswerTheirErrors() throws Exception {
        Intent unsigned = payIntent(null);
        // putExtra with null still leaves the key present, so it is removed to test a missing
        // sign.
        unsigned.removeExtra(EXTRA_SIGN);
        assertEquals(RESULT_PARAMS_ERROR, pay(unsigned, null, false).getResultCode());

        try (PayApiServer server = new PayApiServer()) {
            // With a server running, a wrong sign comes back as error code 1.
            ShadowActivity wrongSign = pay(payIntent("0123"), server, false);
            assertEquals(RESULT_ERROR, wrongSign.getResultCode());
            assertEquals(1, wrongSign.getResultIntent().getIntExtra(EXTRA_ERRCODE, 0));
            assertEquals("签名错误", wrongSign.getResultIntent().getStringExtra(EXTRA_ERRMSG));
        }

        // With no server, the same wrong sign fails earlier, when the payment is being started.
        ShadowActivity unreachable = pay(payIntent("0123"), null, false);
        assertEquals(RESULT_ERROR, unreachable.getResultCode());
        assertEquals("初始化支付失败", unreachable.getResultIntent().getStringExtra(EXTRA_ERRMSG));
    }

    @Test
    public void qunyouSignIsTheMd5OfTheSignedText() {
        // MD5 of "0=100&1=1700000000&2=H1YOUR_SIGN_KEY"
        assertEquals("eb84a32e98861c6055cf3da43649d29a", WxPayUtil.qunyouSign("H1", 100, 1700000000));
    }
}
