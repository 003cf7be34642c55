package com.mm.buss.sdcard;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.DeviceLoginHelper;
import com.mm.data.DeviceInfo;

/**
 * Asks a device for its SD card's space off the main thread and reports it to the listener:
 * state -1 when the device cannot be asked, 0 when it has no card, else 1 with the used and free
 * space in MB.
 */
public class SdCardQueryTask extends AsyncTask<String, Integer, Integer> {

    public interface SdCardQueryListener {
        void onSpaceInfoReceived(int state, int usedSpace, int unusedSpace);
    }

    private final DeviceInfo device;
    private final SdCardQueryListener listener;
    private int usedSpace;
    private int unusedSpace;

    public SdCardQueryTask(DeviceInfo device, SdCardQueryListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        if (device == null) {
            return -1;
        }
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
        if (loginHandle.handle == 0) {
            return -1;
        }
        SDK_HARDDISK_STATE state = new SDK_HARDDISK_STATE();
        if (!INetSDK.QueryDevState(loginHandle.handle, INetSDK.SDK_DEVSTATE_SDCARD, state, 5000)) {
            return -1;
        }
        if (state.dwDiskNum <= 0) {
            return 0;
        }
        unusedSpace = state.stDisks[0].dwFreeSpace;
        usedSpace = state.stDisks[0].dwVolume - state.stDisks[0].dwFreeSpace;
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onSpaceInfoReceived(result, usedSpace, unusedSpace);
        }
    }
}
