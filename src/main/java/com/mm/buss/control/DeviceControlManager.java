package com.mm.buss.control;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.DeviceLoginHelper;
import com.mm.data.DeviceInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queries and switches a device's alarm outputs (their states, or their trigger modes) on a worker
 * thread. The results reach the listeners on the main thread.
 */
public class DeviceControlManager {

    public interface DeviceControlListener {
        void onAlarmOutStateResult(int errorCode, ALARM_CONTROL[] controls);

        void onAlarmOutModeResult(int errorCode, TRIGGER_MODE_CONTROL[] controls);

        void onAlarmOutStateSet(int errorCode, ALARM_CONTROL[] controls);

        void onAlarmOutModeSet(int errorCode, TRIGGER_MODE_CONTROL[] controls);
    }

    private static final int WAIT_TIME = 5000;

    private static DeviceControlManager instance;

    private final List<DeviceControlListener> listeners = new CopyOnWriteArrayList<DeviceControlListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DeviceControlManager getInstance() {
        if (instance == null) {
            instance = new DeviceControlManager();
        }
        return instance;
    }

    public void addListener(DeviceControlListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceControlListener listener) {
        listeners.remove(listener);
    }

    /**
     * Queries the trigger modes of the alarm outputs (onAlarmOutModeResult).
     */
    public void queryAlarmOut(final DeviceInfo device) {
        new Thread() {
            @Override
            public void run() {
                TRIGGER_MODE_CONTROL[] controls = null;
                LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
                int errorCode = loginHandle.errorCode;
                if (loginHandle.handle != 0) {
                    controls = INetSDK.QueryTriggerMode(loginHandle.handle, WAIT_TIME);
                    errorCode = controls == null ? INetSDK.GetLastError() : 0;
                }
                final int result = errorCode;
                final TRIGGER_MODE_CONTROL[] modes = controls;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DeviceControlListener listener : listeners) {
                            listener.onAlarmOutModeResult(result, modes);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Queries the on/off states of the alarm outputs (onAlarmOutStateResult).
     */
    public void queryAlarmOutState(final DeviceInfo device) {
        new Thread() {
            @Override
            public void run() {
                ALARM_CONTROL[] controls = null;
                LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
                int errorCode = loginHandle.errorCode;
                if (loginHandle.handle != 0) {
                    controls = INetSDK.QueryAlarmOutState(loginHandle.handle, WAIT_TIME);
                    errorCode = controls == null ? INetSDK.GetLastError() : 0;
                }
                final int result = errorCode;
                final ALARM_CONTROL[] states = controls;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DeviceControlListener listener : listeners) {
                            listener.onAlarmOutStateResult(result, states);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Switches the given outputs to the given states (onAlarmOutStateSet).
     */
    public void setAlarmOutState(final DeviceInfo device, final ALARM_CONTROL[] controls) {
        new Thread() {
            @Override
            public void run() {
                LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
                int errorCode = loginHandle.errorCode;
                if (loginHandle.handle != 0) {
                    errorCode = INetSDK.SetAlarmOutState(loginHandle.handle, controls, WAIT_TIME) ? 0 : INetSDK.GetLastError();
                }
                final int result = errorCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DeviceControlListener listener : listeners) {
                            listener.onAlarmOutStateSet(result, controls);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Sets the trigger modes of the given outputs (onAlarmOutModeSet).
     */
    public void setAlarmOutMode(final DeviceInfo device, final TRIGGER_MODE_CONTROL[] controls) {
        new Thread() {
            @Override
            public void run() {
                LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
                int errorCode = loginHandle.errorCode;
                if (loginHandle.handle != 0) {
                    errorCode = INetSDK.SetTriggerMode(loginHandle.handle, controls, WAIT_TIME) ? 0 : INetSDK.GetLastError();
                }
                final int result = errorCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DeviceControlListener listener : listeners) {
                            listener.onAlarmOutModeSet(result, controls);
                        }
                    }
                });
            }
        }.start();
    }
}
