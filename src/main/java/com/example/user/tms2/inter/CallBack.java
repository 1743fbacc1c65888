/*
 * Request lifecycle listener: start, then success or failure, then end.
 */
package com.example.user.tms2.inter;

public interface CallBack<T> {
    void onFailed(Exception e);
    void onSuccess(T data);

    void onStart();
    void onEnd();
}
