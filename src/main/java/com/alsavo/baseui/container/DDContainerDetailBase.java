package com.alsavo.baseui.container;

import android.os.Bundle;
import android.view.View;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.log.DDLog;
import com.alsavo.baseui.base.DDBaseModuleFragment;
import com.alsavo.baseui.rest.DDContentsRest;
import com.alsavo.baseui.widget.DDCoverLayer;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.commons.v2.bean.DDParams;

import org.json.JSONObject;

/**
 * Base of a content detail page. The arguments "detail" (the component, {@link DDComponentBean})
 * and "params" (its query, {@link DDParams}) are read in onCreate; {@link #loadComponentData()}
 * fetches the component into contentBean and then calls {@link #adapterData(boolean)}. The title
 * bar is dressed (initActionBar) before getContentView, as in the base fragment.
 */
public abstract class DDContainerDetailBase extends DDBaseModuleFragment {

    protected DDComponentBean componentBean;
    protected DDContentBean contentBean;
    protected DDParams params;
    protected DDCoverLayer mCoverLayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so module and isByModuleProtocolOpen are already set.
        Bundle args = getArguments();
        if (args != null) {
            componentBean = (DDComponentBean) args.getSerializable("detail");
            params = (DDParams) args.getSerializable("params");
        }
    }

    /** The layer over the content: a spinner while loading, the failure text (tap: load again). */
    protected void setCoverLayer(DDCoverLayer coverLayer) {
        mCoverLayer = coverLayer;
        if (coverLayer != null) {
            // Every retry tap runs a full load again.
            coverLayer.setOnRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadComponentData();
                }
            });
        }
    }

    /** True: a cached component may be shown first, through adapterData(true). */
    protected boolean isLoaderCache() {
        return true;
    }

    /**
     * Loads the component of componentBean.config with params into contentBean, then calls
     * adapterData(false); contentBean stays null when the load fails.
     */
    protected void loadComponentData() {
        // Missing input still calls adapterData(false), so the cover layer shows the failure text
        // instead of loading forever. contentBean is left as it was.
        if (componentBean == null || componentBean.config == null || params == null) {
            DDLog.e("detail component config or params is null");
            adapterData(false);
            return;
        }
        // The component id is sent as text. isLoaderCache tells the request whether to serve
        // cached data.
        DDContentsRest.getComponents(String.valueOf(componentBean.config.id), params.getParams(), isLoaderCache(),
                new ObjectRCB<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Callbacks can come after the screen is left. The result is then dropped
                        // without touching views.
                        if (!activityIsNULL()) {
                            contentBean = new DDComponentBean(json, componentBean.config).getItem();
                            adapterData(false);
                        }
                    }

                    @Override
                    public void onCache(JSONObject json) {
                        // isLoaderCache is asked again here, so a subclass returning false never
                        // shows cached data, even when it arrives.
                        if (!activityIsNULL() && isLoaderCache()) {
                            // Cached content can be followed by onSuccess, which replaces
                            // contentBean and calls adapterData(false).
                            contentBean = new DDComponentBean(json, componentBean.config).getItem();
                            adapterData(true);
                        }
                    }

                    @Override
                    public void onError(NetCode code) {
                        // The error is logged even when the screen is gone.
                        DDLog.e("load component error: " + code.msg);
                        if (!activityIsNULL()) {
                            // A failure after cached content clears it too, so the failure text
                            // replaces the cached view.
                            contentBean = null;
                            adapterData(false);
                        }
                    }
                });
    }

    /**
     * Shows contentBean; islocal is true for cached data. By default it only settles the cover
     * layer: hidden with content, the failure text without.
     */
    protected void adapterData(boolean islocal) {
        // Without a cover layer the default does nothing.
        if (mCoverLayer != null) {
            if (contentBean != null) {
                mCoverLayer.hideAll();
            } else {
                mCoverLayer.showFailure();
            }
        }
    }
}
