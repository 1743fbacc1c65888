/*
 * Callbacks for removing a photo by its path or adding one.
 */
package com.example.user.tms2.adapter;

public interface PhotoClickListener {
    void onClickRemove(String path);

    void onClickAdd();
}
