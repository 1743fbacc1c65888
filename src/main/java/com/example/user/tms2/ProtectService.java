/*
 * onStartCommand does nothing beyond returning START_STICKY. onBind returns null, so the service
 * can be started but never bound.
 */
package com.example.user.tms2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 登录时启动的常驻服务，系统回收后重新启动
 */
public class ProtectService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
