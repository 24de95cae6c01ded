/*
 * Splits the payment result text into its three key={value} fields with one pattern. Unknown keys
 * are skipped and absent ones stay null.
 */
package com.alsavo.pay.ali;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回的结果：resultStatus={..};result={..};memo={..}
 */
public class PayResult {

    /**
     * A value ends at the first "}" followed by ";key={" or the end of the text, so
     * "result={a}b};memo={m}" gives result "a}b" and memo "m". DOTALL lets values span lines.
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        Matcher m = FIELD.matcher(rawResult);
        while (m.find()) {
            String key = m.group(1);
            if ("resultStatus".equals(key)) {
                resultStatus = m.group(2);
            } else if ("result".equals(key)) {
                result = m.group(2);
            } else if ("memo".equals(key)) {
                memo = m.group(2);
            }
        }
    }

    /** 9000 成功，8000 处理中，6001 用户取消，其它为失败 */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
