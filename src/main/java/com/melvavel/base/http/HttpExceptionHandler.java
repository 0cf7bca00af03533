/*
 * Turns a failed request into a toast: a ResultException supplies its response code and message to
 * BusinessCodeManager, and any other exception falls back to the fixed code 99999 with no message.
 */
package com.melvavel.base.http;

import com.melvavel.base.utils.ToastUtil;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.utils.BusinessCodeManager;

public class HttpExceptionHandler {

    public static void handle(Exception e) {
        if (e instanceof ResultException) {
            ResultException r = (ResultException) e;
            ToastUtil.showText(BusinessCodeManager.getInstance().getMessage(r.getHttpData().getCode(), r.getMessage()));
        } else {
            ToastUtil.showText(BusinessCodeManager.getInstance().getMessage(99999, null));
        }
    }
}
