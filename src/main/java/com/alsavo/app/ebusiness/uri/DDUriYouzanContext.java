/*
 * Resolves a product alias from the routing parameters into a product detail view. When
 * "__is_fragment" is "1", it builds and returns a configured detail Fragment. When that key is
 * absent, it starts a detail screen through DDController. The detail template comes from the
 * "youzan_product" model config in both paths, and the detail container config supplies the
 * component bean.
 */
package com.alsavo.app.ebusiness.uri;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alsavo.app.ebusiness.constants.DDConstants;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDParams;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.commons.v2.config.DDModelConfig;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.callback.DDUriCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 有赞商品Uri跳转
 */
public class DDUriYouzanContext implements DDUriContext {

    private static final String DEFAULE_DETAIL_TPL = "tpl_product_1";

    @Override
    public Object openUri(Context context, Uri uri, DDUriCallback callback, Object opt) {
        // URI-based opening is not handled here and always reports false, so routing has to go
        // through module.
        return false;
    }

    /**
     * Returns the built Fragment only in the fragment path; every other outcome returns true,
     * including a missing or empty alias. parameters must be non-null because containsKey is
     * called on it first.
     */
    public Object module(
            Context context,
            Map<String, Object> parameters,
            DDUriCallback callback,
            Object opt
    ) {
        if (parameters.containsKey(DDConstants.ALIAS) && parameters.get(DDConstants.ALIAS) != null) {
            String alias = parameters.get(DDConstants.ALIAS).toString();
            if (!TextUtils.isEmpty(alias)) {
                // 带fragment模式
                if (parameters.containsKey("__is_fragment")) {
                    // The "__is_fragment" value must be a String for this cast to succeed.
                    String isFragment = (String) parameters.get("__is_fragment");
                    // Only the exact value "1" selects the fragment path; any other value, such as
                    // "0", falls through to return true without opening anything.
                    if (!TextUtils.isEmpty(isFragment) && TextUtils.equals(isFragment, "1")) {
                        // 跳商品页面
                        DDModelConfig modelConfig = DDConfig.getModelConfig("youzan_product");
                        // If no "youzan_product" model config exists, this empty template is
                        // passed on unchanged to the fragment lookup.
                        String detailTpl = "";
                        if (modelConfig != null) {
                            detailTpl = modelConfig.component_ui;
                        }
                        // 根据detailTpl找到对应的Fragment
                        Fragment ebusinessFragment = DDController.getEbusinessFragment(detailTpl);
                        // The looked-up fragment must already carry an arguments Bundle, because
                        // every put below writes into it.
                        Bundle arguments = ebusinessFragment.getArguments();
                        arguments.putSerializable("isNotHaveBackIcon", true);
                        // opt is forwarded only when it is a DDModule; any other object is
                        // ignored.
                        if (opt != null && opt instanceof DDModule) {
                            arguments.putSerializable("module", (DDModule) opt);
                        }
                        DDComponentConfig config = DDConfig.getDetailContainerComponentConfig();
                        DDComponentBean mDDComponentBean = new DDComponentBean(config);
                        DDParams loadParams = new DDParams();
                        Map<String, String> paramsMap = new HashMap<>();
                        // Loading is keyed by the bean's item id when the container config
                        // supplies one; otherwise the alias and the "youzan_product" slug identify
                        // the product.
                        if (mDDComponentBean.item != null) {
                            paramsMap.put("id", mDDComponentBean.item.getId());
                        } else {
                            paramsMap.put(DDConstants.ALIAS, alias);
                            paramsMap.put(DDConstants.MODEL_SLUG, "youzan_product");
                        }
                        loadParams.setParams(paramsMap);
                        // "detail" and "params" go into the same Bundle that received
                        // "isNotHaveBackIcon" above.
                        ebusinessFragment.getArguments().putSerializable("detail", mDDComponentBean);
                        ebusinessFragment.getArguments().putSerializable("params", loadParams);
                        return ebusinessFragment;
                    }
                } else {
                    // 跳商品页面
                    DDComponentConfig config = DDConfig.getDetailContainerComponentConfig();
                    DDComponentBean mDDComponentBean = new DDComponentBean(config);
                    Intent intent = new Intent();
                    intent.putExtra(DDConstants.ALIAS, alias);
                    DDModelConfig modelConfig = DDConfig.getModelConfig("youzan_product");
                    String detailTpl = "";
                    if (modelConfig != null) {
                        detailTpl = modelConfig.component_ui;
                    }
                    intent.putExtra(DDConstants.MODEL_SLUG, "youzan_product");
                    DDController.goToCommodityDetail(context, intent, mDDComponentBean, detailTpl);
                }
            }
        }
        return true;
    }

}
