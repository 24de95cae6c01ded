package com.alsavo.baseui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DDAlertTest {

    @Test
    public void okRunsTheListenerAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Dialog[] got = new Dialog[1];
        Dialog dialog = DDAlert.showAlertDialog(activity, "删除", "确定删除？", "取消", "确定", null,
                new DDAlert.OnAlertDialogOkListener() {
                    @Override
                    public void onOK(Dialog d) {
                        got[0] = d;
                    }
                });
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, got[0]);
        assertFalse(dialog.isShowing());
    }
}
