package com.alsavo.baseui.helper.v2;

import android.app.Activity;
import android.content.Context;

import com.alsavo.commons.control.DDController;
import com.alsavo.dduri.DDUriController;

/**
 * Serves a content page's rich text in a bridge browser (YouzanBridgeBrowser.setMixTextHelper): it
 * opens the content's images, video, comments and texts. Screens this program does not have are
 * asked for as alsavo:// URIs.
 */
public class DDMixTextHelper {

    private final Context mContext;
    private final String mContentId;

    public DDMixTextHelper(Context context, String contentId) {
        mContext = context;
        mContentId = contentId;
    }

    /** Shows one image in the image pager. */
    public void openImageUrl(Context context, String imageUrl) {
        // The image pager needs an Activity. Other contexts go through the photo viewer URI.
        if (context instanceof Activity) {
            DDController.goToImagePager((Activity) context, 0, new String[]{imageUrl});
        } else {
            DDUriController.openUri(context, "alsavo://photos/viewer", new String[]{imageUrl});
        }
    }

    public void gotoContent() {
        // The id is put into the query unencoded, so it must not contain '&', '=' or '#'.
        DDUriController.openUri(mContext, "alsavo://content?id=" + mContentId);
    }

    public void gotoRichText(String fieldId) {
        DDUriController.openUri(mContext, "alsavo://richtext?id=" + mContentId + "&field_id=" + fieldId);
    }

    public void gotoCommentsList() {
        DDUriController.openUri(mContext, "alsavo://comments?id=" + mContentId);
    }

    public void openVideoUrl(String contentId) {
        // Uses the given contentId, not mContentId.
        DDUriController.openUri(mContext, "alsavo://video?id=" + contentId);
    }

    public void openImageUrls(String contentId) {
        // Uses the given contentId, not mContentId.
        DDUriController.openUri(mContext, "alsavo://photos?id=" + contentId);
    }
}
