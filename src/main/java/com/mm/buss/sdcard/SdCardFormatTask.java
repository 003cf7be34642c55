/*
 * Formats a device's SD card in an AsyncTask. doInBackground logs in and calls the SDK format, and
 * onPostExecute, on the main thread, hands the code to the listener.
 */
package com.mm.buss.sdcard;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.DeviceLoginHelper;
import com.mm.data.DeviceInfo;

/**
 * Formats a device's SD card off the main thread and reports 0, or the SDK's error code, to the
 * listener.
 */
public class SdCardFormatTask extends AsyncTask<String, Integer, Integer> {

    public interface SdCardStatusListener {
        void onFormatFinished(int resultCode);
    }

    private final DeviceInfo device;
    private final SdCardStatusListener listener;

    /**
     * The listener may be null; then the result is dropped.
     */
    public SdCardFormatTask(DeviceInfo device, SdCardStatusListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
        // A handle of 0 is a failed login, whose error code becomes the result.
        if (loginHandle.handle == 0) {
            return loginHandle.errorCode;
        }
        // This call is allowed 10000 ms, twice the 5000 ms the queries here use.
        if (!INetSDK.FormatSDCard(loginHandle.handle, 10000)) {
            return INetSDK.GetLastError();
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onFormatFinished(result);
        }
    }
}
