/*
 * Two-outcome result listener: either a parsed value or an exception.
 */
package com.example.user.tms2.inter;

public interface NetCallBack<T> {
    void onFailed(Exception e);
    void onSuccess(T data);
}
