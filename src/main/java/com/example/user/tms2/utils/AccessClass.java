/*
 * Reads and writes string settings kept in three SharedPreferences files: "user" for most keys,
 * "task" for a group of load fields, and "scan" for one flag. Each setter writes one key and
 * commits synchronously. Each getter reads the same key and substitutes a default when the key is
 * absent: "" for the account and password, and "0" for every other getter. The class also holds at
 * most one partial wake lock, taken by acquireWakeLock and dropped by releaseWakeLock, which keeps
 * the CPU running while it is held.
 */
package com.example.user.tms2.utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.os.PowerManager;

/**
 * Each call looks up preferences by name again; Android returns the same cached object for a given
 * name within a process, so the repeated lookups are cheap.
 */
public class AccessClass {

   /**
    * Source of the preferences and of the power service; it must be non-null, since every method
    * dereferences it.
    */
   Context context;

    /**
     * Non-null only while this instance holds an acquired lock; releaseWakeLock resets it.
     */
    private PowerManager.WakeLock mWakeLock = null;

    public AccessClass(Context context) {
        this.context = context;
    }

    /**
     * user
     */
    public void saveUserAccount(String account) {
        // commit() writes to disk on the calling thread, and its boolean result is dropped.
        // Passing null to putString removes the key, so a later read falls back to the default.
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("Account", account).commit();
    }

    public String getUserAccount() {
        // A missing key gives "", unlike most getters here, which fall back to "0".
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("Account", null);
        if (lg != null) {
            return lg;
        } else {
            return "";
        }
    }

    /**
     * Uses the same "user" file as the account and stores its argument under the key pass.
     */
    public void savePass(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("pass", account).commit();
    }

    public String getPass() {
        // Also returns "" when nothing has been saved.
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("pass", null);
        if (lg != null) {
            return lg;
        } else {
            return "";
        }
    }

    /**
     * The key is spelled rember, and a reader must use that exact, case-sensitive spelling.
     */
    public void saveUserRember(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("rember", account).commit();
    }

    public String getUserRember() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("rember", null);
        if (lg != null) {
            return lg;
        } else {
            // With a default of "0", a missing flag and a stored "0" read the same.
            return "0";
        }
    }

    public void saveUserAutoLogin(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("autologin", account).commit();
    }

    /**
     * The flag is stored as text under autologin, not as a boolean, so callers compare strings.
     */
    public String getUserAutoLogin() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("autologin", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    public void saveUserReLogin(String account) {
        // The key is Relogin, with a lowercase l, while the method names use ReLogin.
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("Relogin", account).commit();
    }

    public String getUserReLogin() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("Relogin", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    public void saveDriverId(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("driverId", account).commit();
    }

    public String getDriverId() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("driverId", null);
        if (lg != null) {
            return lg;
        } else {
            // Returns "0" before any driver id is saved, so a caller cannot tell "unset" from a
            // stored "0".
            return "0";
        }
    }

    public void saveAddrs(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("addrs", account).commit();
    }

    public String getAddrs() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("addrs", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    public void saveLongitude(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("longitude", account).commit();
    }

    /**
     * Coordinates are kept as strings, so their precision is whatever text the caller saved; a
     * missing value reads as "0".
     */
    public String getLongitude() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("longitude", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    public void saveLatitude(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("latitude", account).commit();
    }

    public String getLatitude() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("latitude", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    /**
     * province, city and district each have their own key in the "user" file.
     */
    public void saveprovince(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("province", account).commit();
    }

    public String getprovince() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("province", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    public void savecity(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("city", account).commit();
    }

    public String getcity() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("city", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    public void savedistrict(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("district", account).commit();
    }

    public String getdistrict() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("district", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    /**
     * The setter is savedPeriod and the getter is getPeriod; both use the key period.
     */
    public void savedPeriod(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("period", account).commit();
    }

    public String getPeriod() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("period", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    /**
     * TaskNo lives in the "user" file, not in the "task" file used by the load fields further
     * down.
     */
    public void savedTaskNo(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("TaskNo", account).commit();
    }

    public String getTaskNo() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("TaskNo", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    /**
     * The key is name, not UserName, and the getter reads that same key.
     */
    public void savedUserName(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("name", account).commit();
    }

    public String getUserName() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("name", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    public void saveLocationOpen(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("LocationOpen", account).commit();
    }

    public String getLocationOpen() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("LocationOpen", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    //guid

    public void saveGuid(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("guid", account).commit();
    }

    public String getGuid() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("guid", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    public void savedRegistrationID(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("RegistrationID", account).commit();
    }

    /**
     * The key RegistrationID must keep exactly this capitalisation in both methods.
     */
    public String getRegistrationID() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("RegistrationID", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    public void savedUpdateUrl(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("UpdateUrl", account).commit();
    }

    public String getUpdateUrl() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("UpdateUrl", null);
        if (lg != null) {
            return lg;
        } else {
            // With no saved update URL this returns the text "0", not null or "", so a caller must
            // check for "0" before using it as an address.
            return "0";
        }
    }

    public void saveTaskOpen(String account) {
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("taskopen", account).commit();
    }

    public String getTaskOpen() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("taskopen", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    public void saveUserType(String account) {
        // The key is the literal string saveUserType, which matches the setter's name rather than
        // the getter's.
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("saveUserType", account).commit();
    }

    public String getUserType() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("saveUserType", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }


    //任务信息
    //Storage
    public void saveStorage(String account) {
        // The load fields from here on go to the separate "task" file, so clearing "user" leaves
        // them in place.
        context.getSharedPreferences("task", MODE_PRIVATE).edit().putString("Storage",
                account).commit();
    }

    public String getStorage() {
        String lg = context.getSharedPreferences("task", MODE_PRIVATE).getString("Storage", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    //Carriers
    public void saveCarriers(String account) {
        context.getSharedPreferences("task", MODE_PRIVATE).edit().putString("Carriers",
                account).commit();
    }

    public String getCarriers() {
        String lg = context.getSharedPreferences("task", MODE_PRIVATE).getString("Carriers", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }




    //CarName
    public void saveCarName(String account) {
        context.getSharedPreferences("task", MODE_PRIVATE).edit().putString("CarName",
                account).commit();
    }

    public String getCarName() {
        String lg = context.getSharedPreferences("task", MODE_PRIVATE).getString("CarName", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    //TruckLane
    public void saveTruckLane(String account) {
        context.getSharedPreferences("task", MODE_PRIVATE).edit().putString("TruckLane",
                account).commit();
    }

    public String getTruckLane() {
        String lg = context.getSharedPreferences("task", MODE_PRIVATE).getString("TruckLane", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    //TruckDriverName
    public void saveTruckDriverName(String account) {
        // TruckDriverName is kept in "task", apart from the name key in "user".
        context.getSharedPreferences("task", MODE_PRIVATE).edit().putString("TruckDriverName",
                account).commit();
    }

    public String getTruckDriverName() {
        String lg = context.getSharedPreferences("task", MODE_PRIVATE).getString("TruckDriverName", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    //LoadingID
    public void saveLoadingID(String account) {
        context.getSharedPreferences("task", MODE_PRIVATE).edit().putString("LoadingID", account).commit();
    }

    public String getLoadingID() {
        String lg = context.getSharedPreferences("task", MODE_PRIVATE).getString("LoadingID", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }



    //ScanMore
    public void saveScanMore(String account) {
        // ScanMore is the only key that uses the "scan" file.
        context.getSharedPreferences("scan", MODE_PRIVATE).edit().putString("ScanMore", account).commit();
    }

    public String getScanMore() {
        String lg = context.getSharedPreferences("scan", MODE_PRIVATE).getString("ScanMore", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }

    //photo
    public void saveImageName(String account) {
        // ImageName goes back to the "user" file, even though it follows the task and scan groups.
        context.getSharedPreferences("user", MODE_PRIVATE).edit().putString("ImageName", account).commit();
    }

    public String getImageName() {
        String lg = context.getSharedPreferences("user", MODE_PRIVATE).getString("ImageName", null);
        if (lg != null) {
            return lg;
        } else {
            return "0";
        }
    }


    public void acquireWakeLock() {
        // A second acquire on the same instance does nothing while a lock is held, so calls need
        // not be balanced one-to-one.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running while the screen may switch off; the class's
            // canonical name serves as the lock's tag.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
            if (mWakeLock != null) {
                // acquire() is called without a timeout, so the lock stays held until
                // releaseWakeLock runs.
                mWakeLock.acquire();
            }
        }
    }

    /* 释放设备电源锁 */
    public void releaseWakeLock() {
        // Does nothing when no lock is held, so a second release has no effect.
        if (mWakeLock != null) {
            mWakeLock.release();
            // Clearing the field lets the next acquireWakeLock create a fresh lock.
            mWakeLock = null;
        }
    }



}
