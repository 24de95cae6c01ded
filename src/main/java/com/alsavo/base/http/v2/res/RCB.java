/*
 * Works out the class of T once, in the constructor, so subclasses know what to parse the body
 * into, and sends bad data to onError with code -4.
 */
package com.alsavo.base.http.v2.res;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求回调的共同部分：从匿名子类的泛型父类读出 T，并接收响应文本。
 */
public abstract class RCB {

    /** 返回的数据无法解析为所需类型时的错误码 */
    public static final int CODE_BAD_DATA = -4;

    /** T 的原始类；读不出（原始类型或类型变量）时为 String，即把响应文本原样交出 */
    protected final Class<?> type;

    protected RCB(Class<?> rcbClass) {
        Class<?> c = getClass();
        // Climbs from the runtime class to the direct subclass of ObjectRCB or ArrayRCB. For new
        // ObjectRCB<List<User>>() {}, the superclass is ObjectRCB<List<User>>, and the raw type
        // List becomes type.
        while (c.getSuperclass() != rcbClass) {
            c = c.getSuperclass();
        }
        Type t = c.getGenericSuperclass();
        t = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : null;
        if (t instanceof ParameterizedType) {
            t = ((ParameterizedType) t).getRawType();
        }
        type = t instanceof Class ? (Class<?>) t : String.class;
    }

    /** 在主线程上收到成功的响应文本，解析后交给 onSuccess，解析失败交给 onError */
    public abstract void onResponse(String body);

    public abstract void onError(NetCode code);

    protected void onBadData() {
        onError(new NetCode(CODE_BAD_DATA, "返回的数据有错"));
    }
}
