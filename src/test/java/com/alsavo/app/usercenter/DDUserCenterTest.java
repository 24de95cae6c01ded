package com.alsavo.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.baseui.activity.DDModuleActivity;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.DDUriController;
import com.alsavo.dduri.callback.DDUriCallback;
import com.alsavo.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 1 and 2: the launcher's user centre, sign-in from the avatar, the table rows, the stand-alone screen. */
@RunWith(RobolectricTestRunner.class)
public class DDUserCenterTest {

    private ShopServer server;

    @Before
    public void setUp() {
        server = ShopServer.start();
        DDConfig.appConfig.api_base = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        DDUriController.register("ebusiness", null); // drops the Recorder; the Application registers its own
    }

    @Test
    public void startShowsUserCentreSignedOutAndAvatarTapSignsIn() throws Exception {
        Activity activity = Robolectric.buildActivity(DDModuleActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root, new ArrayList<String>());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "点击登录", "我的订单", "购物车", "订单列表", "阿尔萨沃提供技术支持")));
        assertFalse("the left button shows only when opened by protocol", texts.contains("返回"));

        root.findViewById(20161122).performClick();
        for (int i = 0; i < 50 && !texts(root, new ArrayList<String>()).contains("小明"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(texts(root, new ArrayList<String>()).contains("小明"));
        assertEquals("1001", DDMemberManager.getMemberId());
    }

    public static class Recorder implements DDUriContext {
        final List<Map<String, Object>> orders = new ArrayList<>();

        public void order(Context context, Map<String, Object> param, DDUriCallback cb, Object object) {
            orders.add(param);
        }

        @Override
        public Object openUri(Context context, Uri uri, DDUriCallback callback, Object data) {
            return null;
        }
    }

    @Test
    public void tableRowOpensItsRouteWithTheMemberId() {
        DDMemberManager.saveMember(DDJsonUtils.parseBean("{\"id\":\"1001\",\"nick_name\":\"小明\"}", DDMemberBean.class));
        Recorder recorder = new Recorder();
        DDUriController.register("ebusiness", recorder);
        Activity activity = Robolectric.buildActivity(DDModuleActivity.class).setup().get();

        ((View) find(activity.getWindow().getDecorView(), "订单列表").getParent()).performClick();

        assertEquals(1, recorder.orders.size());
        assertEquals("1001", recorder.orders.get(0).get("member_id"));
    }

    @Test
    public void userCentreScreenShowsItsLeftButton() {
        Activity home = Robolectric.buildActivity(DDModuleActivity.class).setup().get();
        DDController.goToUserCenter(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DDUserCenterActivity.class.getName(), next.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(DDUserCenterActivity.class, next).setup().get();
        assertNotNull(find(screen.getWindow().getDecorView(), "返回"));
        assertNotNull(find(screen.getWindow().getDecorView(), "我的订单"));
    }

    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
