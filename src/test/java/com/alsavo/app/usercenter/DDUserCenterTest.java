/*
 * Checks the user centre both inside DDModuleActivity and as the separate DDUserCenterActivity. It
 * covers the signed-out texts and the spacing of one row, sign-in from the avatar updating the
 * shown name and member id, the order-list row starting MyOrderFragment, and the separate screen's
 * back button finishing it. Views are located by their shown text through ShopTestSupport's
 * shownTexts and findText.
 */
package com.alsavo.app.usercenter;

import static com.alsavo.ShopTestSupport.findText;
import static com.alsavo.ShopTestSupport.shownTexts;
import static com.alsavo.ShopTestSupport.signIn;
import static com.alsavo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.app.ebusiness.ui.fragment.MyOrderFragment;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.baseui.activity.DDModuleActivity;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.commons.control.DDController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Job 1 and 2: the launcher's user centre, sign-in from the avatar, the table rows, the stand-alone screen. */
@RunWith(RobolectricTestRunner.class)
public class DDUserCenterTest {

    @Rule
    public final ShopServerRule server = new ShopServerRule();

    @Test
    public void startShowsUserCentreSignedOutAndAvatarTapSignsIn() throws Exception {
        ActivityController<DDModuleActivity> home = Robolectric.buildActivity(DDModuleActivity.class).setup();
        View root = home.get().getWindow().getDecorView();
        List<String> texts = shownTexts(root);
        // The full list is passed as the message, so a failure prints every text that was on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "点击登录", "我的订单", "购物车", "订单列表", "技术支持")));
        assertFalse("the left button shows only when opened by protocol", texts.contains("返回"));
        TextView brief = findText(root, "查看全部订单");
        // The arrow is the brief's sibling, found by id under the brief's parent, and the gap is
        // measured after layout from the brief's right edge to the arrow's left edge.
        View arrow = ((View) brief.getParent()).findViewById(2016111415);
        assertEquals("the brief keeps its gap of 14 dp left of its arrow", DDScreenUtils.dpToPx(14), arrow.getLeft() - brief.getRight());

        root.findViewById(20161122).performClick();
        // After the avatar tap, signIn(home) carries out the sign-in; the screen must then show
        // the member's name and DDMemberManager must hold the member id.
        signIn(home);
        waitFor(() -> shownTexts(root).contains("小明"));
        assertEquals("1001", DDMemberManager.getMemberId());
    }

    @Test
    public void tableRowOpensTheOrderList() throws Exception {
        // Signing in before the activity is built means the row is tapped while signed in.
        signIn();
        Activity activity = Robolectric.buildActivity(DDModuleActivity.class).setup().get();

        ((View) findText(activity.getWindow().getDecorView(), "订单列表").getParent()).performClick();

        // The row starts DDFragmentActivity and names MyOrderFragment in EXTRA_FRAGMENT, rather
        // than naming an activity of its own.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrderFragment.class.getName(), next.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
    }

    @Test
    public void userCentreScreenShowsItsLeftButton() {
        Activity home = Robolectric.buildActivity(DDModuleActivity.class).setup().get();
        DDController.goToUserCenter(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        // goToUserCenter starts a dedicated activity, identified by the class name of the intent's
        // component.
        assertEquals(DDUserCenterActivity.class.getName(), next.getComponent().getClassName());

        // Building the screen from the captured intent gives it whatever extras goToUserCenter
        // set.
        Activity screen = Robolectric.buildActivity(DDUserCenterActivity.class, next).setup().get();
        assertNotNull(findText(screen.getWindow().getDecorView(), "我的订单"));
        ((View) findText(screen.getWindow().getDecorView(), "返回").getParent()).performClick();
        // isFinishing shows that the back button called finish on the screen.
        assertTrue("the left button goes back", screen.isFinishing());
    }
}
