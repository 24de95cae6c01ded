/*
 * Turns ebusiness URI actions into screen navigation. Most action methods take a parameter map,
 * read member_id from it and pass it to a DDController navigation helper. sale needs no
 * parameters, homepage needs a url, and category does nothing. product_all loads a raw JSON config
 * through readLocalConfig and hands the resulting DDModule to openModule, which starts
 * DDModuleActivity. No state is kept between calls, and the callback argument is never used by
 * these methods.
 */
package com.alsavo.app.ebusiness.context;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.alsavo.base.log.DDLog;
import com.alsavo.base.log.MLog;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.base.utils.DDSafeUtil;
import com.alsavo.base.utils.DDStreamUtil;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.control.DDController;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.callback.DDUriCallback;

import java.io.InputStream;
import java.util.Map;

public class DDEbusinessContext implements DDUriContext {
	private static final String TAG = DDEbusinessContext.class.getSimpleName();

	@Override
	public Object openUri(Context context, Uri uri, DDUriCallback cb, Object object) {
		return null;
	}

	// 购物车-我要结算
	public void topay(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		// A null map ends the action silently; nothing navigates and no callback is invoked.
		if (param == null)
			return;
		// String.valueOf turns a missing member_id into the text "null" rather than null, so the
		// controller always receives a non-null string.
		String memberId = String.valueOf(param.get("member_id"));
		DDController.goToEbusinessToPay(context, null, memberId);
	}

	// 购物车-继续购物
	public void totuan(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		if (param == null)
			return;
		String memberId = String.valueOf(param.get("member_id"));
		DDController.goToEbusinessToTuan(context, null, memberId);
	}

	// 版块，商家送
	public void tosend(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		if (param == null)
			return;
		String memberId = String.valueOf(param.get("member_id"));
		DDController.goToEbusinessToSend(context, null, memberId);
	}

	// 版块
	public void send(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		if (param == null)
			return;
		String memberId = String.valueOf(param.get("member_id"));
		DDController.goToEbusinessSend(context, null, memberId);
	}

	// 签到
	public void sign(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		if (param == null)
			return;
		String memberId = String.valueOf(param.get("member_id"));
		DDController.goToEbusinessSign(context, null, memberId);
	}

	// 订单
	public void order(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		if (param == null)
			return;
		String memberId = String.valueOf(param.get("member_id"));
		DDController.goToEbusinessOrder(context, null, memberId);
	}

	// 优惠信息
	public void promocode(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		if (param == null)
			return;
		String memberId = String.valueOf(param.get("member_id"));
		DDController.goToEbusinessPromocodes(context, null, memberId);
	}

	// 优惠券
	public void coupons(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		if (param == null)
			return;
		String memberId = String.valueOf(param.get("member_id"));
		DDController.goToEbusinessCoupons(context, null, memberId);
	}

	// 礼品券
	public void gift(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		if (param == null)
			return;
		String memberId = String.valueOf(param.get("member_id"));
		DDController.goToEbusinessGift(context, null, memberId);
	}

	// 礼品
	public void presents(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		if (param == null)
			return;
		String memberId = String.valueOf(param.get("member_id"));
		DDController.goToEbusinessPresents(context, null, memberId);
	}

	// 跳转到限时热卖界面
	public void sale(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {

		// param is not read, so a null map is accepted here.
		DDController.goToSale(context);
	}

	// 在商城浏览器中打开链接
	public void homepage(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		String url = (String) param.get("url");
		// An empty or missing url opens nothing.
		if (!TextUtils.isEmpty(url)) {
			DDController.goToEbusinessBrowser(context, url);
		}
	}

	// 全部商品的Uri...
	public void product_all(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		// If the raw resource allproductconfig is missing or unreadable, readLocalConfig returns
		// null and nothing opens.
		DDModule module = readLocalConfig(context, "allproductconfig");
		if (module == null)
			return;
		// openModule attaches the module only when module.id is non-empty.
		openModule(context, module.id, module);
	}

	// 分类页的Uri...
	public void category(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
	}

	// 购物车的Uri...
	public void shopping_cart(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
		// An empty intent is passed, and the controller is asked to open the module keyed cart.
		Intent intent = new Intent();
		DDController.goToEbusinessModule(context, intent, "cart");
	}

	/**
	 * Starts DDModuleActivity by class name. The module is attached as the "module" extra only
	 * when module_id is non-empty, so an empty id starts the activity with no module extra. Being
	 * static, it can be called without an instance.
	 */
	public static void openModule(Context c, String module_id, DDModule module) {
		Intent it = new Intent();
		if (!TextUtils.isEmpty(module_id)) {
			it.putExtra("module", module);
		}
		it.setClassName(c, "com.alsavo.baseui.activity.DDModuleActivity");
		c.startActivity(it);
	}

	/**
	 * 读取本地json文件
	 */
	public DDModule readLocalConfig(Context context, String cfgName) {
		String result = null;
		DDModule module = null;
		try {
			// getIdentifier returns 0 when no raw resource named cfgName exists in the app's
			// package; that case is logged, and null is returned.
			int id = context.getResources().getIdentifier(cfgName, "raw",
					context.getPackageName());
			if (id == 0) {
				DDLog.e("配置文件解析异常");
			} else {
				InputStream ins = context.getResources().openRawResource(id);
				String jsonString = DDStreamUtil.readStream(ins);
				// The file text is passed through DDSafeUtil.dd, and only that output is parsed as
				// JSON into a DDModule. getBytes and new String both use the platform default
				// charset.
				result = new String(
						DDSafeUtil.dd(context, jsonString.getBytes()));
				module = DDJsonUtils.parseBean(result, DDModule.class);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			MLog.logE("配置文件解析异常" + cfgName);
		}
		return module;
	}
}
