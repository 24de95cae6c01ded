/*
 * Runs payments through DDPay on a bare Activity. One test opens the pay sheet with no keys and
 * checks the failure toast for each item. The other stores a fresh RSA key pair in the ddpay
 * shared preferences, starts a payment, waits for the cancel toast, and then verifies the
 * signature in the order string that PayTask received. clearKeys resets AliPayUtil's four static
 * key fields before and after each test, so keys read in one test do not carry over to the next.
 */
package com.alsavo.pay.ali;

import static com.alsavo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.alsavo.baseui.utils.DDPay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

/** Alipay through DDPay: AliPayUtil's no-key failure, and a signed order that the stand-in PayTask cancels. */
@RunWith(RobolectricTestRunner.class)
public class AliPayUtilTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        clearKeys();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        clearKeys();
    }

    /** AliPayUtil keeps the keys it has read in statics. */
    private static void clearKeys() throws Exception {
        for (String name : new String[]{"PID", "PRIVATE_RSA", "PUBLIC_RSA", "NOTIFY_URL"}) {
            Field f = AliPayUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            // The fields are static, so they are set with a null receiver, and each must be
            // declared on AliPayUtil itself or getDeclaredField throws.
            f.set(null, "");
        }
    }

    @Test
    public void paySheetWithoutKeysReportsFailure() {
        DDPay.get().showPaySheet(activity, "商品", "说明", 12.5, "N1");
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 leads to the unsupported-method toast, and item 0 leads to the
        // missing-configuration toast because clearKeys left no keys.
        shadowOf(sheet).clickOnItem(1); // 微信
        assertEquals("支付失败：暂不支持该支付方式", ShadowToast.getTextOfLatestToast());

        DDPay.get().showPaySheet(activity, "商品", "说明", 12.5, "N1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 支付宝
        assertEquals("支付失败：没有支付宝支付相关配置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startPaySignsOrderAndHandlerGetsCancel() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // Fresh keys are made on every run, so the verification below can pass only if the order
        // was signed with the private key stored here.
        gen.initialize(1024);
        KeyPair keys = gen.generateKeyPair();
        Base64.Encoder b64 = Base64.getEncoder();
        JSONObject ali = new JSONObject().put("ddpay_ali_pid", "2088000000000000")
                .put("ddpay_ali_private_rsa", b64.encodeToString(keys.getPrivate().getEncoded()))
                .put("ddpay_ali_public_rsa", b64.encodeToString(keys.getPublic().getEncoded()))
                .put("ddpay_ali_notify_url", "http://127.0.0.1/notify");
        // commit writes synchronously, so the keys are stored before startPay runs.
        activity.getSharedPreferences("ddpay", Context.MODE_PRIVATE).edit()
                .putString("ddpay", new JSONObject().put("ddpay_ali", ali).toString()).commit();

        DDPay.get().startPay(activity, "商品", "说明", 12.5, "N1", DDPay.PAY_TYPE_ALI);
        // PayTask answers with a cancel because setPaid(true) is never called, and the test
        // expects DDPay to show that as the cancel toast.
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        String order = PayTask.getLastOrderInfo();
        int at = order.indexOf("&sign=\"");
        String content = order.substring(0, at);
        // The sign value starts 7 characters after the match, the length of &sign=", and ends at
        // the next quote. For example, &sign="ab%2B" gives ab%2B, which URL-decodes to ab+ before
        // Base64 decoding.
        String sign = URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), "UTF-8");
        assertTrue(content.contains("out_trade_no=\"N1\"") && content.contains("total_fee=\"12.5\""));
        assertTrue(order.endsWith("&sign_type=\"RSA\""));
        // The signature is checked with SHA1WithRSA over exactly the UTF-8 bytes of the text
        // before &sign.
        Signature verify = Signature.getInstance("SHA1WithRSA");
        verify.initVerify(keys.getPublic());
        verify.update(content.getBytes("UTF-8"));
        assertTrue(verify.verify(Base64.getDecoder().decode(sign)));
    }
}
