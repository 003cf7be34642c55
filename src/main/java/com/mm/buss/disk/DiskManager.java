/*
 * Runs a hard-disk state query for a device on a new thread and hands the outcome to every
 * registered listener on the main thread. The single instance holds the listener list, which the
 * caller fills with addListener before calling queryDiskState. The worker logs in through
 * DeviceLoginHelper, asks the SDK for the disk state, and posts one Runnable that calls each
 * listener with the error code and the state object.
 */
package com.mm.buss.disk;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.DeviceLoginHelper;
import com.mm.data.DeviceInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queries a device's hard disks on a worker thread; the result reaches the listeners on the main
 * thread.
 */
public class DiskManager {

    public interface DiskListener {
        void onHardDiskState(int errorCode, SDK_HARDDISK_STATE diskState);
    }

    private static DiskManager instance;

    /**
     * A copy-on-write list lets the posted Runnable iterate a snapshot while other threads add or
     * remove listeners.
     */
    private final List<DiskListener> listeners = new CopyOnWriteArrayList<DiskListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DiskManager getInstance() {
        if (instance == null) {
            instance = new DiskManager();
        }
        return instance;
    }

    public void addListener(DiskListener listener) {
        // A listener already present is not added twice, so it is called once per result.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each call starts its own thread, and every registered listener receives the result, not only
     * the caller.
     */
    public void queryDiskState(final DeviceInfo device) {
        new Thread() {
            @Override
            public void run() {
                // Created before the login, so listeners get a non-null state object even when the
                // login fails.
                final SDK_HARDDISK_STATE diskState = new SDK_HARDDISK_STATE();
                LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
                int errorCode = loginHandle.errorCode;
                // A handle of 0 means the login failed, and the login's own error code is passed
                // on.
                if (loginHandle.handle != 0) {
                    // Waits up to 5000 ms. True gives 0, and false reads the SDK's last error
                    // right after the failing call.
                    errorCode = INetSDK.QueryDevState(loginHandle.handle, INetSDK.SDK_DEVSTATE_DISK, diskState, 5000) ? 0 : INetSDK.GetLastError();
                }
                final int result = errorCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DiskListener listener : listeners) {
                            listener.onHardDiskState(result, diskState);
                        }
                    }
                });
            }
        }.start();
    }
}
