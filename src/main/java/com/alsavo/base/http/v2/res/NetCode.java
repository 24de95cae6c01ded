/*
 * Holds a code and a message; when built from a DDException it takes that exception's code, which
 * is -1 when none was given.
 */
package com.alsavo.base.http.v2.res;

import com.alsavo.base.exception.DDException;

/**
 * 请求错误：服务端的业务码与说明，或本地错误（-1 网络/无数据，-4 返回的数据有错）。
 */
public class NetCode {

    public int code;
    public String msg;

    public NetCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public NetCode(DDException e) {
        this(e.getCode(), e.getMessage());
    }
}
