package com.alsavo.baseui.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsavo.base.utils.DDUtil;

/**
 * Shares a page through Android's share chooser (ACTION_SEND) as text: the title as subject, the
 * content and the link as text. The picture and the extra are not sent: a text share has no place
 * for them.
 */
public class DDShareGridMenuView {

    public static void showMenu(Context context, String title, String content, String url, String picUrl) {
        showMenu(context, title, content, url, picUrl, "");
    }

    public static void showMenu(Context context, String title, String content, String url, String picUrl, String extra) {
        // Text rules: content "A" with url "u" gives "A\nu". Empty content, or content equal to
        // url, gives just url. No url gives just content.
        String text = url;
        if (!TextUtils.isEmpty(content) && !TextUtils.equals(content, url)) {
            text = TextUtils.isEmpty(url) ? content : content + "\n" + url;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, "分享到");
        DDUtil.startActivity(context, chooser);
    }
}
