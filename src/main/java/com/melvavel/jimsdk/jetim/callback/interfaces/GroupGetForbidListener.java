/*
 * Reports group and user estoppel flags with two times, or a failure.
 */
package com.melvavel.jimsdk.jetim.callback.interfaces;

public interface GroupGetForbidListener {
    void onSuccess(boolean groupEstoppel, boolean userEstoppel, long time, long estoppelTime);

    void onFail(int code, String message);
}
