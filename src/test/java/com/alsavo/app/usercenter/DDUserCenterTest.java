package com.alsavo.app.usercenter;

import static com.alsavo.ShopTestSupport.findText;
import static com.alsavo.ShopTestSupport.shownTexts;
import static com.alsavo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.baseui.activity.DDModuleActivity;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.DDUriController;
import com.alsavo.dduri.callback.DDUriCallback;

import org.junit.After;
import org.junit.Rule;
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

    @Rule
    public final ShopServerRule server = new ShopServerRule();

    @After
    public void tearDown() {
        DDUriController.register("ebusiness", null); // drops the Recorder; the Application registers its own
    }

    @Test
    public void startShowsUserCentreSignedOutAndAvatarTapSignsIn() throws Exception {
        Activity activity = Robolectric.buildActivity(DDModuleActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = shownTexts(root);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "点击登录", "我的订单", "购物车", "订单列表", "阿尔萨沃提供技术支持")));
        assertFalse("the left button shows only when opened by protocol", texts.contains("返回"));

        root.findViewById(20161122).performClick();
        waitFor(() -> shownTexts(root).contains("小明"));
        assertTrue(shownTexts(root).contains("小明"));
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

        ((View) findText(activity.getWindow().getDecorView(), "订单列表").getParent()).performClick();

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
        assertNotNull(findText(screen.getWindow().getDecorView(), "我的订单"));
        ((View) findText(screen.getWindow().getDecorView(), "返回").getParent()).performClick();
        assertTrue("the left button goes back", screen.isFinishing());
    }
}
