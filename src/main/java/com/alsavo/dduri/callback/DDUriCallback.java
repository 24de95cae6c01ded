package com.alsavo.dduri.callback;

import com.alsavo.base.exception.DDException;

/** The answer of a URI's target. */
public interface DDUriCallback {

    /**
     * DDUriController calls only error, and only for an unknown host. Every other call comes from
     * the targets.
     */
    void success(Object o);

    void error(DDException e);
}
