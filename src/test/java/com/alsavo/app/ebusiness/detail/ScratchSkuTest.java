package com.alsavo.app.ebusiness.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.app.ebusiness.callback.DDSkuUpdateListener;
import com.alsavo.app.ebusiness.ui.activity.DDPhotosActivity;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.rest.DDContentsRest;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.ebusiness.R;
import com.alsavo.server.ShopServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchSkuTest {
    ShopServer server;
    @Before public void setUp() { server = ShopServer.start(); DDConfig.appConfig.api_base = server.baseUrl(); }
    @After public void tearDown() { server.stop(); }

    DDCommodityBean load(String id) throws Exception {
        final Object[] r = new Object[1];
        Map<String, String> q = new HashMap<>(); q.put("id", id);
        DDContentsRest.getComponents("product_detail", q, false, new ObjectRCB<JSONObject>() {
            public void onSuccess(JSONObject o) { r[0] = o; }
            public void onError(NetCode c) { r[0] = c; }
        });
        for (int i = 0; i < 50 && r[0] == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        return DDCommodityBean.parse(new DDComponentBean((JSONObject) r[0], DDConfig.getDetailContainerComponentConfig()).getItem());
    }

    @Test public void scratch() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DDCommodityBean bean = load("102");
        DDCommoditySKUInfoDialog d = new DDCommoditySKUInfoDialog(a);
        final List<Object> got = new ArrayList<>();
        d.setOnActionListener(new DDCommoditySKUInfoDialog.OnActionListener() {
            public boolean onAddCart(DDSkuBean.DDSkuMapsBean s, int n, List<String> m) { got.add(m); return true; }
            public boolean onBuy(DDSkuBean.DDSkuMapsBean s, int n, List<String> m) { got.add(new ArrayList<>(m)); return true; }
        });
        d.setOnDDSkuUpdateListener(new DDSkuUpdateListener() {
            public void onUpdate(DDSkuBean.DDSkuMapsBean s) {}
            public String getSkuPrice(DDSkuBean.DDSkuMapsBean s) { return "69"; }
        });
        d.setData(bean);
        d.show(DDCommoditySKUInfoDialog.TYPE.BUY);
        View root = d.getWindow().getDecorView();
        ViewGroup msgs = root.findViewById(R.id.ll_detail_message);
        System.out.println("children " + msgs.getChildCount());
        root.findViewById(R.id.eb_btn_commodity_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("got " + got + " toast " + ShadowToast.getTextOfLatestToast());
        ((EditText) msgs.getChildAt(0).findViewById(R.id.et_purchase_message_text)).setText("123");
        ((EditText) msgs.getChildAt(3).findViewById(R.id.et_purchase_message_text)).setText("abc");
        root.findViewById(R.id.eb_btn_commodity_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("got " + got + " toast " + ShadowToast.getTextOfLatestToast());
        ((EditText) msgs.getChildAt(3).findViewById(R.id.et_purchase_message_text)).setText("a@b.cn");
        msgs.getChildAt(1).findViewById(R.id.tv_purchase_message_date).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(2024, 4, 6); dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        msgs.getChildAt(2).findViewById(R.id.tv_purchase_message_date).performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(14, 30); tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        msgs.getChildAt(5).findViewById(R.id.ll_message_select_photos).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        System.out.println("started " + started);
        Activity pa = Robolectric.buildActivity(DDPhotosActivity.class, started).setup().get();
        Intent pick = shadowOf(pa).getNextStartedActivityForResult().intent;
        System.out.println("pick " + pick);
        File f = File.createTempFile("img", ".png");
        FileOutputStream o = new FileOutputStream(f); o.write(new byte[]{1,2,3,4}); o.close();
        shadowOf(pa).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        System.out.println("finishing " + pa.isFinishing() + " take " + ((TextView) msgs.getChildAt(5).findViewById(R.id.tv_message_select_photos)).getText());
        root.findViewById(R.id.eb_btn_commodity_confirm).performClick();
        for (int i = 0; i < 50 && got.size() < 3; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("got " + got + " toast " + ShadowToast.getTextOfLatestToast());
    }
}
