/*
 * Shows a paged list of comments for one item whose id arrives as the data_id intent extra.
 * onLoadData picks the page number, then calls either the standard comments endpoint or the Youzan
 * one, depending on the EBContext app type. Each success handler clears the list on refresh,
 * appends the rows, enables pull-to-load when at least 18 rows came back, and advances the shared
 * page counter. ItemView fills each row, again branching on app type. If the app is neither type,
 * no request is made and nothing loads.
 */
package com.alsavo.app.ebusiness.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.alsavo.app.ebusiness.base.DDListBaseActivity;
import com.alsavo.app.ebusiness.context.EBContext;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.image.DDImageConfig;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.listview.ViewHolderDelegate;
import com.alsavo.baseui.rest.DDContentsRest;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDImageView;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.v2.bean.DDCommentBean;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;

public class DDCommodityEvaluationActivity extends DDListBaseActivity {

    private DataAdapter mDataAdapter;
    private String id;
    /**
     * Next page to request. It is set to 2 after a refresh and incremented after each further
     * load, so it points one past the last page fetched.
     */
    private int page = 1;
    /**
     * Rows requested per page, sent to both endpoints.
     */
    private int size = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list_view_layout.getListView().setDivider(
                new ColorDrawable(getResources().getColor(R.color.eb_color_evaluation_divider)));
        list_view_layout.getListView().setDividerHeight(1);
        mDataAdapter = new DataAdapter(new ViewHolderDelegate() {

            @Override
            public ItemView getItemView() {
                return new ItemView();
            }
        });
        setAdapter(mDataAdapter);
        id = getIntent().getStringExtra("data_id");
        // With no id there is nothing to query, so the activity closes before any request.
        if (TextUtils.isEmpty(id)) {
            finish();
        } else {
            // Puts the list into its first-load state, then triggers the base class's initial
            // load.
            list_view_layout.firstLoad();
            firstLoad();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(getString(R.string.eb_commodity_title_evaluation));
    }

    @Override
    public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
        // The adapter is read back from the list view; both callbacks append to this instance.
        final DataAdapter adapter = (DataAdapter) listView.getListView().getMyAdapter();
        int p = page;
        // A refresh always asks for page 1; otherwise the stored page is used. Example: after a
        // refresh page is 2, so a load-more requests page 2 and then leaves page at 3.
        if (isRefresh) {
            p = 1;
        }
        // 向服务器请求评论的数据
        if (EBContext.isEC()) {
            getCommentsByNative(listView, isRefresh, adapter, p);
        } else if (EBContext.isYouZan()) {
            getCommentsByYouzan(listView, isRefresh, adapter, p);
        }
    }

    /**
     * 电商版本的评论信息，请求评论数据
     */
    private void getCommentsByNative(final ListViewLayout listView, final boolean isRefresh, final DataAdapter adapter, int p) {
        DDContentsRest.getComments(id, p, size, new ArrayRCB<DDCommentBean>() {
            @Override
            public void onSuccess(ArrayList<DDCommentBean> t) {
                // Results that arrive after the activity is gone are dropped.
                if (!activityIsNULL()) {
                    if (isRefresh) {
                        adapter.clearData();
                    }
                    adapter.appendData(t);
                    listView.showData(true);
                    // The threshold is 18 while size is 20, so a page of 18 or 19 rows still
                    // enables loading more, and 17 or fewer disables it.
                    listView.getListView().setPullLoadEnable(t.size() >= 18);
                    if (isRefresh) {
                        page = 2;
                    } else {
                        page++;
                    }
                }
            }

            @Override
            public void onError(NetCode netCode) {
                // On failure a toast shows the server message, and page is left unchanged, so a
                // retry asks for the same page.
                if (!activityIsNULL()) {
                    DDToast.showToast(mContext, netCode.msg);
                    listView.showFailure();
                }
            }
        });
    }

    /**
     * 有赞版本评论信息，请求评论数据
     */
    private void getCommentsByYouzan(final ListViewLayout listView, final boolean isRefresh, final DataAdapter adapter, int p) {

        // Uses the ebusiness rest class of the same name, not the imported baseui one; it returns
        // a single object that holds the comments list.
        com.alsavo.app.ebusiness.rest.DDContentsRest.getCommentsByYouzan(id, p, size,
                new ObjectRCB<com.alsavo.app.ebusiness.bean.youzan.DDCommentBean>() {

            @Override
            public void onSuccess(com.alsavo.app.ebusiness.bean.youzan.DDCommentBean ddCommentBean) {
                if (!activityIsNULL()) {
                    if (isRefresh) {
                        adapter.clearData();
                    }
                    adapter.appendData(ddCommentBean.comments);
                    listView.showData(true);
                    listView.getListView().setPullLoadEnable(ddCommentBean.comments.size() >= 18);
                    if (isRefresh) {
                        page = 2;
                    } else {
                        page++;
                    }
                }
            }

            @Override
            public void onError(NetCode code) {
                if (!activityIsNULL()) {
                    DDToast.showToast(mContext, code.msg);
                    listView.showFailure();
                }
            }
        });
    }

    /**
     * Row view: inflates the evaluation item layout and binds the four views by field name through
     * Injection.
     */
    class ItemView extends ViewHolder {
        @InjectByName
        DDImageView iv_image;
        @InjectByName
        TextView tv_name;
        @InjectByName
        TextView tv_text;
        @InjectByName
        TextView tv_sku;

        public ItemView() {
            holder = DDUIApplication.getView(mContext, R.layout.dd_eb_item_commodity_evluation);
            Injection.init(this, holder);
        }

        @Override
        public void setData(int position, Object data) {
            // Each row is treated as the baseui comment bean; the Youzan path then checks for the
            // Youzan subtype.
            DDCommentBean comment = (DDCommentBean) data;
            if (EBContext.isEC()) {
                setDataByNative(comment);
            } else if (EBContext.isYouZan()) {
                setDataByYouzan(comment);
            }
        }

        /**
         * 设置电商版本的评论信息
         */
        private void setDataByNative(DDCommentBean comment) {
            String avatarUrl;
            // With no replyer, an empty avatar url is loaded and the name is set to empty text.
            if (comment.replyer == null) {
                avatarUrl = "";
            } else {
                avatarUrl = comment.replyer.getAvatar();
            }
            DDImageLoader.loadImage(mContext, avatarUrl, iv_image);
            tv_name.setText(comment.replyer == null ? "" : comment.replyer.getNick_name());
            tv_text.setText(comment.comment);
        }

        /**
         * 设置有赞版本的评论信息
         */
        private void setDataByYouzan(DDCommentBean comment) {
            // Rows that are not Youzan beans are left unfilled.
            if (comment instanceof com.alsavo.app.ebusiness.bean.youzan.DDCommentBean) {
                com.alsavo.app.ebusiness.bean.youzan.DDCommentBean youzanComment = (com.alsavo.app.ebusiness.bean.youzan.DDCommentBean) comment;
                DDImage avatarImage = youzanComment.fansPicture;
                // The comment avatar drawable is given for both image config slots, and the avatar
                // is loaded with a circle transform.
                DDImageConfig config = new DDImageConfig(R.drawable.dd_comment_avatar, R.drawable.dd_comment_avatar);
                Transformation<Bitmap> transform = DDImageLoader.getCircleTransform(mContext);
                // Asks for an image url sized for 22dp converted to pixels; a missing picture
                // passes an empty url.
                DDImageLoader.loadImage(mContext, avatarImage == null ? "" : avatarImage.getImageUrl(DDScreenUtils.dpToPx(22)), iv_image, config, transform);
                tv_name.setText(youzanComment.fansNickname);
                tv_text.setText(youzanComment.comment);
                // The SKU line is hidden when properties_name is empty and shown otherwise; the
                // standard path never touches tv_sku.
                tv_sku.setVisibility(TextUtils.isEmpty(youzanComment.properties_name) ? View.GONE : View.VISIBLE);
                tv_sku.setText(youzanComment.properties_name);
            }
        }
    }
}
