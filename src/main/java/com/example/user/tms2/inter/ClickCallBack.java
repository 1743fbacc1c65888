/*
 * Single-method listener that receives one value of type Y.
 */
package com.example.user.tms2.inter;

public interface ClickCallBack<Y> {
    public void onClick(Y v);
}
