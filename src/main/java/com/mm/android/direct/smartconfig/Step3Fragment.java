/*
 * Final setup step: one button logs into the device named by the deviceId argument and then ends
 * the flow through SmartConfigActivity. The type argument chooses the path. Type 2 treats the
 * device as an alarm box: it updates its alarm devices, sets up alarm-box push and finishes with
 * the device id. Any other type subscribes an NVR to push when devSubscribe is 1, logs out and
 * finishes with the ids of the device's channels. loadArguments must run before either path, and
 * both paths do their network work on a new thread while a progress dialog is shown.
 */
package com.mm.android.direct.smartconfig;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.data.AlarmBoxDevice;
import com.mm.data.AlarmEventManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.NvrDevice;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.utils.ErrorMessages;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.push.PushManager;
import com.mm.buss.login.DeviceLoginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Step3Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both start methods return at once when this is null.
     */
    private DeviceInfo device;
    /**
     * A value of 1 requests push subscription in startLogin; a missing key reads as 0, which skips
     * it.
     */
    private int devSubscribe;
    /**
     * When false, pushAlarmBox only marks alarms disabled and does not subscribe.
     */
    private boolean alarmBoxAlarmEnable;

    private void loadArguments() {
        Bundle args = getArguments();
        if(args != null) {
            int deviceId = args.getInt("deviceId");
            devSubscribe = args.getInt("devSubscribe");
            device = DeviceManager.getInstance().getDevice(deviceId);
            alarmBoxAlarmEnable = args.getBoolean("alarmBoxAlarmEnable");
        }
    }

    private void initPreviewButton(View view) {
        TextView btn = (TextView) view.findViewById(R.id.start_preview);
        btn.setOnClickListener(this);

        Bundle bundle = getArguments();
        // Type 2 switches the label to the alarm-box wording, and the same check in onClick picks
        // the start method.
        if(bundle.getInt("type") == 2) {
            btn.setText(getString(R.string.alarmbox_start_preview));
        }
    }

    /**
     * Needs a live login handle. Returns false on a missing registration id or a refused
     * subscription, and startLogin turns the result into push state 0 or 1. The login entry keyed
     * by the device id is released after the subscribe call, whatever its outcome.
     */
    private boolean pushSubscribe(DeviceInfo deviceInfo, LoginHandle loginResult) {
        String registerId = PushManager.getInstance().getRegisterId(getActivity());
        if (registerId == null) {
            LogHelper.d("push", "获取RegisterID失败", null);
            showToast(R.string.push_subscribe_failed);
            return false;
        }

        String iPushPackageName = MyApplication.getInstance().getPackageName();
        long userData = 500654080L;
        boolean bReturn = PushManager.getInstance().subscribe(loginResult.handle, registerId, iPushPackageName, userData, PushManager.getInstance().getTags(), deviceInfo.getUserName(), deviceInfo.getPassword());

        LoginManager.instance().release(String.valueOf(deviceInfo.getId()));
        if (!bReturn) {
            showToast(R.string.push_push_failed);
            return false;
        }

        return true;
    }

    private boolean pushAlarmBox(boolean alarmBoxAlarmEnable, LoginHandle loginResult)
    {
        String packageName = MyApplication.getInstance().getPackageName();
        // Alarm-box pushes use their own package name with dots replaced, so a package a.b.c
        // subscribes as a_b_c_alarmbox.
        packageName = packageName.replace(".", "_");
        String iPushPackageName =packageName + "_alarmbox";
        // Turning alarms off needs no push server contact; the device is saved as disabled and
        // this counts as success.
        if(!alarmBoxAlarmEnable)
        {
            device.setAlarmEnabled(false);
            DeviceManager.getInstance().updateDevice(device);
            LoginManager.instance().release(String.valueOf(device.getId()));
            return true;
        }

        String registerId = PushManager.getInstance().getRegisterId(getActivity());
        if (registerId == null) {
            LogHelper.d("push", "获取RegisterID失败", null);
            showToast(R.string.push_subscribe_failed);
            LoginManager.instance().release(String.valueOf(device.getId()));
            return false;
        }
        Log.i("push", "start login");
        // A failed login has no handle to subscribe with.
        if(loginResult.handle == 0){
            showMessage(ErrorMessages.getErrorMessage(loginResult.errorCode, getActivity()));
            return false;
        }
        Log.i("push", "start push");
        // Subscribes with the alarm-box tags instead of the general push tags that pushSubscribe
        // uses.
        HashMap<String, ArrayList<Integer>> tagsMap = AlarmBoxManager.getAlarmTags();
        long userData = 500654080L;
        boolean bReturn = PushManager.getInstance().subscribe(loginResult.handle, registerId, iPushPackageName, userData, tagsMap, device.getUserName(),device.getPassword());
        // The saved alarm flag follows the subscribe outcome, so the device record shows whether
        // push is active.
        if (!bReturn) {
            device.setAlarmEnabled(false);
            DeviceManager.getInstance().updateDevice(device);
            showToast(R.string.push_push_failed);
            LoginManager.instance().release(String.valueOf(device.getId()));
            return false;
        }

        device.setAlarmEnabled(true);
        DeviceManager.getInstance().updateDevice(device);
        LoginManager.instance().release(String.valueOf(device.getId()));
        return true;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Alarm-box path: needs a non-null device, which is cast to AlarmBoxDevice.
     */
    private void startAlarmBoxPreview() {
        if (device == null) {
            return;
        }

        showProgress(getString(R.string.common_msg_wait), false);

        // Login and device queries block, so they run off the main thread; the message, progress
        // and finish calls below are made from this thread.
        new Thread() {
            @Override
            public void run() {
                final LoginHandle loginResult = DeviceLoginHelper.getInstance().loginDevice(device);
                // A handle of 0 means login failed: the message is shown and the step stays open,
                // so the button can be pressed again.
                if (loginResult.handle == 0) {
                    showMessage(ErrorMessages.getErrorMessage(loginResult.errorCode, MyApplication.getInstance()));
                    hideProgress();
                    return;
                } else {
                    ArrayList<AlarmBoxDevice> alarmBoxDevices = AlarmBoxManager.getAlarmBoxDevices(getActivity(), loginResult, (AlarmBoxDevice) device);
                    // A null or empty list leaves the stored alarm events unchanged.
                    if(null!=alarmBoxDevices&&alarmBoxDevices.size()>0)
                        AlarmEventManager.getInstance().update(alarmBoxDevices);
                }
                // Both outcomes finish with the device id; a failure has already shown its own
                // toast or message inside pushAlarmBox.
                if(pushAlarmBox(alarmBoxAlarmEnable,loginResult))
                {
                    hideProgress();
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity != null && fragmentActivity instanceof SmartConfigActivity) {
                        ((SmartConfigActivity) fragmentActivity).finishWithDeviceId(device.getId());
                    }
                }
                else
                {
                    hideProgress();
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity != null && fragmentActivity instanceof SmartConfigActivity) {
                        ((SmartConfigActivity) fragmentActivity).finishWithDeviceId(device.getId());
                    }
                }
            }
        }.start();
    }

    /**
     * NVR path: on success the flow finishes with channel ids, and on failure the progress is
     * hidden and the step stays open.
     */
    private void startLogin() {
        if (device == null) {
            return;
        }

        showProgress(R.string.common_msg_connecting, false);

        new Thread() {
            @Override
            public void run() {
                final LoginHandle loginResult = DeviceLoginHelper.getInstance().loginDevice(device);
                if (loginResult.handle == 0) {
                    showMessage(ErrorMessages.getErrorMessage(loginResult.errorCode,MyApplication.getInstance()));
                    hideProgress();
                } else {
                    if (devSubscribe == 1) {
                        NvrDevice nvrDevice = (NvrDevice) device;
                        // The subscription outcome is stored on the device as push state 1 or 0
                        // and saved.
                        if (!pushSubscribe(device, loginResult)) {
                            nvrDevice.setPushState(0);
                        } else {
                            nvrDevice.setPushState(1);
                        }
                        DeviceManager.getInstance().updateDevice(nvrDevice);
                    }

                    // Logs out before reading channels; the ids below come from ChannelManager's
                    // stored list, not from the device.
                    DeviceLoginHelper.getInstance().logoutDevice(device.getId());

                    ArrayList<Integer> cids = new ArrayList<Integer> ();
                    List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(device.getId());
                    // Each channel id goes into the list the activity returns under gIds; a device
                    // with no channels yields an empty list.
                    for(ChannelInfo channel : channels) {
                        cids.add(channel.getId());
                    }

                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity != null && fragmentActivity instanceof SmartConfigActivity) {
                        ((SmartConfigActivity) fragmentActivity).finishWithIds(cids);
                    }

                    // Progress is hidden only after finish was requested, so the dialog stays up
                    // until the result has been set.
                    hideProgress();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_preview:
                // Same type check as initPreviewButton, so the label and the action agree.
                if(getArguments().getInt("type") == 2) {
                    startAlarmBoxPreview();
                } else {
                    startLogin();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartconfig_step3, container, false);
        // Must come before initPreviewButton and any click, since the start methods use the fields
        // it fills.
        loadArguments();
        initPreviewButton(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && fragmentActivity instanceof SmartConfigActivity) {
            ((SmartConfigActivity) fragmentActivity).setStep(3);
            ((SmartConfigActivity) fragmentActivity).setLeftImageEnabled(true);
        }
    }

}
