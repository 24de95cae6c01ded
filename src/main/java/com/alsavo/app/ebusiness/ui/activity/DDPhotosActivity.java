/*
 * Activity with no layout of its own. It turns its intent action into a camera or gallery request,
 * writes the returned image to a new file in the app cache, passes the path to DDEBPhotosManager
 * and then finishes. An unknown action, no app to handle the request, a cancel or a failed write
 * each end the activity without giving the manager a path.
 */
package com.alsavo.app.ebusiness.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.alsavo.app.ebusiness.constants.DDConstants;
import com.alsavo.app.ebusiness.manager.DDEBPhotosManager;
import com.alsavo.base.utils.DDStreamUtil;
import com.alsavo.baseui.dialog.DDToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 拍照（ACTION_TACK）或从相册选择（ACTION_SELECT_PHOTOS）一张图片，存为本地文件后通过
 * DDEBPhotosManager 回传文件路径，然后关闭。取消时不回传。
 */
public class DDPhotosActivity extends Activity {

    private static final int REQUEST_TACK = 1;
    private static final int REQUEST_SELECT_PHOTOS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the first request is still pending, so launching again would open a second
        // camera or picker.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        int request;
        if (DDConstants.ACTION_TACK.equals(getIntent().getAction())) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            request = REQUEST_TACK;
        } else if (DDConstants.ACTION_SELECT_PHOTOS.equals(getIntent().getAction())) {
            // Any image MIME type is accepted; the chosen content URI comes back in
            // data.getData().
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            request = REQUEST_SELECT_PHOTOS;
        } else {
            finish();
            return;
        }
        try {
            startActivityForResult(intent, request);
        } catch (ActivityNotFoundException e) {
            // This is thrown when no app handles the intent; the user is told, and the activity
            // ends instead of staying blank.
            DDToast.showToast(this, "无法打开相机或相册");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // A millisecond timestamp in the name gives each result its own file,
            // photo_<millis>.jpg.
            File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    if (requestCode == REQUEST_TACK) {
                        // 未指定输出文件时相机在 extras 的 "data" 里返回照片
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        // The camera thumbnail is re-encoded as JPEG at quality 90 of 100, while
                        // gallery images below are copied byte for byte without re-encoding.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } else {
                        DDStreamUtil.copy(getContentResolver().openInputStream(data.getData()), out);
                    }
                } finally {
                    // The stream is closed before the path is passed on, so the receiver gets a
                    // fully written file.
                    out.close();
                }
                DDEBPhotosManager.getInstance().onResult(file.getAbsolutePath());
            } catch (Exception e) {
                // Any failure, including an unreadable URI, shows a toast and sends no path.
                DDToast.showToast(this, "读取图片失败");
            }
        }
        // Reached for every result, including a cancel, so the activity never stays open after the
        // picker returns.
        finish();
    }
}
