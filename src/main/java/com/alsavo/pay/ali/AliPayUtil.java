package com.alsavo.pay.ali;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds, signs and launches an Alipay order, using credentials read from the "ddpay" shared
 * preference entry.
 */
public class AliPayUtil {

	/** Partner id, also used as seller id. */
	private static String PID = "";
	
	// Merchant private key
	private static String PRIVATE_RSA = "";
	// Alipay public key
	private static String PUBLIC_RSA = "";
	
	private static String NOTIFY_URL="";

	/**
	 * Calls the Alipay gateway to pay for a product.
	 * 
	 * @param context
	 * @param pName
	 *            product name
	 * @param pBrief
	 *            payment description
	 * @param pPrice
	 *            product price
	 * @param outTradNo
	 *            order number
	 * @param handler
	 * @throws Exception
	 */
	public static void doPay(final Context context, String pName, String pBrief,
			double pPrice, String outTradNo, final Handler handler) throws Exception {

		// Loads credentials before the check below. That check needs only the partner id and both
		// keys; the notify url may stay empty.
		initDDPayAction(context);
		
		if (TextUtils.isEmpty(PID) || TextUtils.isEmpty(PRIVATE_RSA)
				|| TextUtils.isEmpty(PUBLIC_RSA)) {
			// The handler gets what -1 with an empty string before the exception is thrown.
			setResult2Handler(handler, -1, "");
			throw new Exception("\u6ca1\u6709\u652f\u4ed8\u5b9d\u652f\u4ed8\u76f8\u5173\u914d\u7f6e");
		}

		String orderInfo = getOrderInfo(pName, pBrief, pPrice, PID, outTradNo,NOTIFY_URL);

		// The signature covers orderInfo exactly as built, so nothing may be added to it or
		// reordered before the sign and sign_type fields. Backslashes are stripped from the stored
		// key first.
		String signed = sign(orderInfo, PRIVATE_RSA.replace("\\", ""));

		String sign = "";
		try {
			sign = URLEncoder.encode(signed, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			throw new RuntimeException("\u652f\u4ed8\u53d1\u751f\u5f02\u5e38");
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// context must be an Activity, or the cast fails on the worker thread. pay waits
				// for the payment outcome, which is why it runs on its own thread.
				PayTask alipay = new PayTask((Activity) context);
				String result = alipay.pay(payInfo, false);
				PayResult payResult = new PayResult(result);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Final outcome, sent from the worker thread: what 1 carrying the result status.
				setResult2Handler(handler, 1, resultStatus);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

		// Sent right after the thread starts, so the handler gets what -1 with null before the
		// what 1 result.
		setResult2Handler(handler, -1, null);
	}

	private static void setResult2Handler(Handler handler, int what,
			String msgStr) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = msgStr;
			handler.sendMessage(msg);
		}
	}

	/**
	 * create the order info.
	 * 
	 */
	private static String getOrderInfo(String subject, String body,
			double price, String pid, String outTradNo,String notifyUrl) {
		// Partner id
		String orderInfo = "partner=" + "\"" + pid + "\"";
		// Seller id
		orderInfo += "&seller_id=" + "\"" + pid + "\"";

		// Merchant order number
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo(outTradNo) + "\"";
		// Product name
		orderInfo += "&subject=" + "\"" + (subject) + "\"";
		// Product details
		orderInfo += "&body=" + "\"" + (body) + "\"";
		// Amount
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// Server-side asynchronous notification url
		orderInfo += "&notify_url=" + "\"" + (TextUtils.isEmpty(notifyUrl)?"test":URLEncoder.encode(notifyUrl)) + "\"";

		// Fixed service name
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// Fixed payment type
		orderInfo += "&payment_type=\"1\"";
		// Fixed parameter encoding
		orderInfo += "&_input_charset=\"utf-8\"";

		// Timeout for unpaid orders
		orderInfo += "&it_b_pay=\"30m\"";

		// Page shown after Alipay has handled the request
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Values are placed between quotes as given. total_fee uses Double's text form, so 10
		// becomes "10.0" and 12.5 stays "12.5". An empty notify url is sent as "test".
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order.
	 * 
	 */
	private static String getOutTradeNo(String outTradNo) {
		// An empty order number becomes ten time digits, month through second, followed by
		// Random.nextInt, cut to 15 characters. At most five characters of the random part remain,
		// and these may start with a minus sign.
		if (TextUtils.isEmpty(outTradNo)) {
			SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
					Locale.getDefault());
			Date date = new Date();
			String key = format.format(date);

			Random r = new Random();
			key = key + r.nextInt();
			key = key.substring(0, Math.min(15, key.length()));
			outTradNo = key;
		}
		return outTradNo;
	}

	/**
	 * sign the order info.
	 * 
	 * @param content
	 *            order info to sign
	 */
	private static String sign(String content, String rsa) {
		return SignUtils.sign(content, rsa);
	}

	/**
	 * get the sign type we use.
	 * 
	 */
	private static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	private static void initDDPayAction(final Context context) {
		// Runs while any of the four values is empty, so an empty notify url alone makes every
		// payment reread preferences.
		if (TextUtils.isEmpty(PID) || TextUtils.isEmpty(PRIVATE_RSA)
				|| TextUtils.isEmpty(PUBLIC_RSA)|| TextUtils.isEmpty(NOTIFY_URL)) {
			SharedPreferenceService prefsInstance = SharedPreferenceService
					.getInstance(context);
			String ddPayJson = prefsInstance.get("ddpay", null);

			if (!TextUtils.isEmpty(ddPayJson)) {
				try {
					// A missing "ddpay_ali" object throws before any assignment and leaves all
					// four values unchanged. Otherwise all four are replaced, with "" for absent
					// keys.
					JSONObject payObj = new JSONObject(ddPayJson)
							.getJSONObject("ddpay_ali");
					PID = parseJsonBykey(payObj, "ddpay_ali_pid");
					PRIVATE_RSA = parseJsonBykey(payObj, "ddpay_ali_private_rsa");
					PUBLIC_RSA = parseJsonBykey(payObj, "ddpay_ali_public_rsa");
					NOTIFY_URL = parseJsonBykey(payObj, "ddpay_ali_notify_url");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns "" for a null object, a missing key or a failed read, and never returns null.
	 */
	public static String parseJsonBykey(JSONObject obj,String key){
		String value = "";
		try{
			if (obj != null && obj.has(key)) {
				value = obj.getString(key);
			}
		}catch (JSONException e){
			// fall back to the empty value
		}

		return value;
	}
}
