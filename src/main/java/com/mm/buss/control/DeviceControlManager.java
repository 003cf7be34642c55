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
    public void queryAlarmOut(DeviceInfo device) {
        start(device, new DeviceCall() {
            private TRIGGER_MODE_CONTROL[] modes;

            @Override
            int call(long loginHandle) {
                modes = INetSDK.QueryTriggerMode(loginHandle, WAIT_TIME);
                return modes == null ? INetSDK.GetLastError() : 0;
            }

            @Override
            void report(DeviceControlListener listener, int errorCode) {
                listener.onAlarmOutModeResult(errorCode, modes);
            }
        });
    }

    /**
     * Queries the on/off states of the alarm outputs (onAlarmOutStateResult).
     */
    public void queryAlarmOutState(DeviceInfo device) {
        start(device, new DeviceCall() {
            private ALARM_CONTROL[] states;

            @Override
            int call(long loginHandle) {
                states = INetSDK.QueryAlarmOutState(loginHandle, WAIT_TIME);
                return states == null ? INetSDK.GetLastError() : 0;
            }

            @Override
            void report(DeviceControlListener listener, int errorCode) {
                listener.onAlarmOutStateResult(errorCode, states);
            }
        });
    }

    /**
     * Switches the given outputs to the given states (onAlarmOutStateSet).
     */
    public void setAlarmOutState(DeviceInfo device, final ALARM_CONTROL[] controls) {
        start(device, new DeviceCall() {
            @Override
            int call(long loginHandle) {
                return INetSDK.SetAlarmOutState(loginHandle, controls, WAIT_TIME) ? 0 : INetSDK.GetLastError();
            }

            @Override
            void report(DeviceControlListener listener, int errorCode) {
                listener.onAlarmOutStateSet(errorCode, controls);
            }
        });
    }

    /**
     * Sets the trigger modes of the given outputs (onAlarmOutModeSet).
     */
    public void setAlarmOutMode(DeviceInfo device, final TRIGGER_MODE_CONTROL[] controls) {
        start(device, new DeviceCall() {
            @Override
            int call(long loginHandle) {
                return INetSDK.SetTriggerMode(loginHandle, controls, WAIT_TIME) ? 0 : INetSDK.GetLastError();
            }

            @Override
            void report(DeviceControlListener listener, int errorCode) {
                listener.onAlarmOutModeSet(errorCode, controls);
            }
        });
    }

    /**
     * One SDK call on a logged-in device, and how its result reaches a listener.
     */
    private abstract static class DeviceCall {
        /** Runs on the worker thread; returns 0 or the SDK's error code. */
        abstract int call(long loginHandle);

        /** Runs on the main thread, once per listener. */
        abstract void report(DeviceControlListener listener, int errorCode);
    }

    /**
     * Logs in to the device and runs the call on a new thread, then reports the error code (the
     * login's when it failed) to the listeners on the main thread.
     */
    private void start(final DeviceInfo device, final DeviceCall deviceCall) {
        new Thread() {
            @Override
            public void run() {
                LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
                int errorCode = loginHandle.errorCode;
                if (loginHandle.handle != 0) {
                    errorCode = deviceCall.call(loginHandle.handle);
                }
                final int result = errorCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DeviceControlListener listener : listeners) {
                            deviceCall.report(listener, result);
                        }
                    }
                });
            }
        }.start();
    }
}
