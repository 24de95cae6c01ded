/*
 * Lets the user pick a province, a city and a district in three chained single-choice dialogs,
 * reading the region tree from a raw JSON resource on each call. selectLocation parses the tree,
 * and each choose callback opens the next level's dialog for the item tapped; the last callback
 * hands the three names to the listener. The words of the current text are reused at every level
 * to preselect the first matching name. Cancelling any dialog ends the chain without calling the
 * listener.
 */
package com.alsavo.baseui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alsavo.base.utils.DDStreamUtil;
import com.alsavo.ebusiness.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * 省市区选择：依次弹出省份、城市、区县列表，数据来自 res/raw/dd_regions.json
 * （[{"name":省, "cities":[{"name":市, "districts":[区, ...]}]}]）。
 */
public class DDAddressUtils {

    /**
     * Receives the picked names; district is the plain string taken from the districts array.
     */
    public interface SelectorListener {
        void onSelect(String province, String city, String district);
    }

    /**
     * One step of the chain: receives the index tapped in one dialog.
     */
    private interface OnChoose {
        void onChoose(int which);
    }

    /**
     * @param current 当前地区文本（如 "广东省 广州市 天河区"），其中的名称在列表中预先选中
     */
    public static void selectLocation(final Context context, String current, final SelectorListener listener) {
        final JSONArray provinces;
        // If the resource is not valid JSON, the method logs and returns, so no dialog appears and
        // the listener is never called.
        try {
            provinces = new JSONArray(DDStreamUtil.readStream(
                    context.getResources().openRawResource(R.raw.dd_regions)));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // current is split on single spaces, so three space-separated names give a three-word
        // list; null gives an empty list, and nothing is preselected.
        final List<String> selected = Arrays.asList(current == null ? new String[0] : current.split(" "));
        choose(context, "选择省份", names(provinces), selected, new OnChoose() {

            @Override
            public void onChoose(int p) {
                // p, c and d index the same arrays the dialogs listed, because names keeps the
                // array order.
                final JSONObject province = provinces.optJSONObject(p);
                final JSONArray cities = province.optJSONArray("cities");
                choose(context, "选择城市", names(cities), selected, new OnChoose() {

                    @Override
                    public void onChoose(int c) {
                        final JSONObject city = cities.optJSONObject(c);
                        final JSONArray districts = city.optJSONArray("districts");
                        choose(context, "选择区县", names(districts), selected, new OnChoose() {

                            @Override
                            public void onChoose(int d) {
                                // Province and city give their "name" fields; district entries are
                                // plain strings, so the d-th string is taken as it is.
                                listener.onSelect(province.optString("name"), city.optString("name"),
                                        districts.optString(d));
                            }
                        });
                    }
                });
            }
        });
    }

    /** 列表项为带 name 的对象或名称本身 */
    private static String[] names(JSONArray items) {
        String[] names = new String[items.length()];
        for (int i = 0; i < names.length; i++) {
            // An item that is an object gives its "name"; any other item is read as a string.
            JSONObject item = items.optJSONObject(i);
            names[i] = item != null ? item.optString("name") : items.optString(i);
        }
        return names;
    }

    /** 单选列表，点选一项即关闭并进入下一级；取消则不再回调 */
    private static void choose(Context context, String title, String[] names, List<String> selected,
            final OnChoose onChoose) {
        // checked stays -1 when no name matches, which leaves nothing checked. The loop stops at
        // the first match, so for names [A, B] with B among the selected words, checked is 1.
        int checked = -1;
        for (int i = 0; i < names.length && checked < 0; i++) {
            if (selected.contains(names[i])) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the next level opens, so only one dialog
                        // is on screen at a time.
                        dialog.dismiss();
                        onChoose.onChoose(which);
                    }
                })
                .show();
    }
}
