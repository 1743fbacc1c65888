package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush Android SDK (a push service, not rebuilt here): the two calls the app makes
 * let it run. No registration id is handed out and aliases are not kept.
 */
public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }
}
