/*
 * Image message field: the user takes or picks a photo in DDPhotosActivity, and the path comes
 * back through onResult. A small preview and a count tip then appear under the buttons. imagePath
 * holds the local file path until prepareValue() uploads it; after that it holds the string form
 * of the uploaded DDImage. Values starting with "http" count as already uploaded, so verify() and
 * prepareValue() skip them. The listener stored by prepareValue() gets onPrepared() when no upload
 * is needed or the upload succeeds, and onPrepareFail() with a message when parsing or the request
 * fails.
 */
package com.alsavo.app.ebusiness.ui.viewholder.verify.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.ebusiness.callback.DDEBPhotosListener;
import com.alsavo.app.ebusiness.callback.DDVerifyVHValuePrepareListener;
import com.alsavo.app.ebusiness.constants.DDConstants;
import com.alsavo.app.ebusiness.manager.DDEBPhotosManager;
import com.alsavo.app.ebusiness.ui.activity.DDPhotosActivity;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.rest.DDUploadRest;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.v2.bean.DDMessageBean;
import com.alsavo.ebusiness.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDMessageImageViewHolder extends DDMessageViewHolder implements View.OnClickListener, DDEBPhotosListener {

    @InjectByName
    private TextView tv_message_take;

    @InjectByName
    private TextView tv_message_select_photos;

    @InjectByName
    private LinearLayout ll_message_take;

    @InjectByName
    private LinearLayout ll_message_select_photos;

    @InjectByName
    private LinearLayout ll_message_image;

    /**
     * Built in code rather than injected, then added to ll_message_image during initView.
     */
    private ImageView iv_message_content;
    private TextView tv_message_tips;

    /**
     * Null before any pick, the local path after onResult, and the uploaded string after a
     * successful upload.
     */
    private String imagePath;
    private static final String PREFIX_HTTP = "http";
    /**
     * These pixel sizes are worked out once, when the class loads.
     */
    private static final int SIZE_IMAGE = DDScreenUtils.dpToPx(60);
    private static final int DIVISION_TIPS = DDScreenUtils.dpToPx(5);

    public DDMessageImageViewHolder(Context context, DDMessageBean messagesBean) {
        super(context, messagesBean);
    }

    @Override
    protected void initFirst() {
    }

    @Override
    protected int setContentView() {
        return R.layout.dd_eb_purchase_message_image;
    }

    @Override
    protected void initView() {
        Injection.init(this, getContentView());
        initTitle();
        // The preview and the tip are added after injection, because both go into the injected
        // ll_message_image.
        initImageView();
        initImageTips();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        ll_message_take.setOnClickListener(this);
        ll_message_select_photos.setOnClickListener(this);
    }

    @Override
    protected void initOther() {

    }

    @Override
    public boolean verify() {
        if (mDDMessageBean != null) {
            if (mDDMessageBean.isRequired()) {

                // An uploaded value needs no local file, so it passes; otherwise the path must be
                // set and the file must still exist.
                if (!isUpload()) {
                    if (TextUtils.isEmpty(imagePath)) {
                        toastVerifyEmpty();
                        return false;
                    }
                    File file = new File(imagePath);
                    if (!file.exists()) {
                        toastVerifyError();
                        return false;
                    }
                }

            }
        }
        return true;

    }

    @Override
    public void prepareValue(DDVerifyVHValuePrepareListener prepareListener) {
        // Overrides the base so that ready is reported only after the upload, not at once.
        mValuePrepareListener = prepareListener;
        didUploadImage();
    }

    private void didUploadImage() {
        // If it was already uploaded, or an optional field has no image, this reports ready
        // without uploading.
        if (isUpload() || TextUtils.isEmpty(imagePath)) {
            onPrepared();
            return;
        }
        // For a required field, the file check in verify() must pass before the upload starts.
        if (verify()) {
            List<String> images = new ArrayList<String>();
            images.add(imagePath);
            // Only this one path is sent, so the first element of the result is taken as its
            // image.
            DDUploadRest.get().uploadImages(images, "ebusiness", new ObjectRCB<JSONArray>() {

                @Override
                public void onSuccess(JSONArray result) {
                    try {
                        // An empty array also throws JSONException here and ends in onPrepareFail.
                        JSONObject imageObj = result.getJSONObject(0);
                        DDImage image = DDJsonUtils.parseBean(imageObj.toString(), DDImage.class);
                        if (image != null) {
                            // The uploaded string replaces the local path. If it starts with http,
                            // a later prepareValue() call reports ready without uploading again.
                            imagePath = image.toString();
                            onPrepared();
                        } else {
                            onPrepareFail("数据出错");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onPrepareFail("数据出错");
                    }
                }

                @Override
                public void onError(NetCode code) {
                    //上报错误
                    DDToast.showToast(getContext(), code.msg);
                    // The error text is shown to the user and also passed to the listener.
                    onPrepareFail(code.msg);
                }
            });
        }

    }

    private boolean isUpload() {
        // Only the prefix is checked, so "https" values count as uploaded too.
        return !TextUtils.isEmpty(imagePath) && imagePath.startsWith(PREFIX_HTTP);
    }

    @Override
    public String getValue() {
        return imagePath;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_message_take) {
            onClickTack();

        } else if (id == R.id.ll_message_select_photos) {
            onClickSelectPhotos();

        }
    }

    private void onClickSelectPhotos() {
        // This holder is set as the manager's listener before the activity opens; a returned path
        // is handled in onResult.
        DDEBPhotosManager.getInstance().setDDEBPhotosListener(this);

        Intent intent = new Intent(getContext(), DDPhotosActivity.class);
        intent.setAction(DDConstants.ACTION_SELECT_PHOTOS);
        getContext().startActivity(intent);
    }

    private void onClickTack() {
        // Same flow as picking a photo, but with the take-photo action.
        DDEBPhotosManager.getInstance().setDDEBPhotosListener(this);

        Intent intent = new Intent(getContext(), DDPhotosActivity.class);
        intent.setAction(DDConstants.ACTION_TACK);
        getContext().startActivity(intent);
    }

    @Override
    public void onResult(String path) {
        // An empty path or a missing file is ignored, so the earlier image and button labels stay.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                imagePath = path;
                iv_message_content.setVisibility(View.VISIBLE);
                tv_message_tips.setVisibility(View.VISIBLE);
                showImage(path, iv_message_content);
                // Once an image exists, both button labels switch to their retry wording.
                tv_message_take.setText("重拍");
                tv_message_select_photos.setText("重新选择照片");
            }
        }
    }

    private void showImage(String imgPath, ImageView imageView) {
        File picture = new File(imgPath);
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inJustDecodeBounds = true;
        bitmapFactoryOptions.inSampleSize = 2;
        // 只读取图片尺寸
        BitmapFactory.decodeFile(picture.getAbsolutePath(), bitmapFactoryOptions);
        // E.g. a file 1200 wide and 900 high gives xRatio ceil(1200/150) = 8 and yRatio 6. The
        // larger value, 8, is used, so the preview decodes at about 150 by 112.
        float imagew = 150;
        float imageh = 150;
        //缩放的比例
        int yRatio = (int) Math.ceil(bitmapFactoryOptions.outHeight / imageh);
        int xRatio = (int) Math.ceil(bitmapFactoryOptions.outWidth / imagew);
        //如果超出指定大小的话就缩小相应的比例
        if (yRatio > 1 || xRatio > 1) {
            if (yRatio > xRatio) {
                bitmapFactoryOptions.inSampleSize = yRatio;
            } else {
                bitmapFactoryOptions.inSampleSize = xRatio;
            }
        }

        bitmapFactoryOptions.inJustDecodeBounds = false;
        Bitmap bmap = BitmapFactory.decodeFile(picture.getAbsolutePath(), bitmapFactoryOptions);
        if (bmap != null) {
            imageView.setImageBitmap(bmap);
        } else {
            // If the sampled decode returns null, a full-size decode with default options is
            // tried.
            imageView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
        }
    }

    private void initImageView() {
        // Built only once, as a 60 dp square, and kept hidden until onResult shows it.
        if (iv_message_content == null) {
            iv_message_content = new ImageView(getContext());
            iv_message_content.setLayoutParams(new ViewGroup.LayoutParams(SIZE_IMAGE, SIZE_IMAGE));
            ll_message_image.addView(iv_message_content);
            iv_message_content.setVisibility(View.GONE);
        }
    }

    private void initImageTips() {
        if (tv_message_tips == null) {
            tv_message_tips = new TextView(getContext());
            tv_message_tips.setTextColor(getContext().getResources().getColor(R.color.eb_tips_message_image_count));
            if (mDDMessageBean != null) {
                // A single-image field shows the count as 一; otherwise the bean's multiple value
                // fills the placeholder.
                if (!mDDMessageBean.isMultiple()) {
                    tv_message_tips.setText(getContext().getString(R.string.eb_tips_message_image_count, "一"));
                } else {
                    tv_message_tips.setText(getContext().getString(R.string.eb_tips_message_image_count, mDDMessageBean.multiple));
                }
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Sits bottom-aligned beside the preview with a 5 dp gap, hidden until an image is
            // picked.
            lp.gravity = Gravity.BOTTOM;
            lp.leftMargin = DIVISION_TIPS;
            ll_message_image.addView(tv_message_tips, lp);
            tv_message_tips.setVisibility(View.GONE);
        }
    }
}
