/*
 * Shows the saved devices in two lists: local devices, and cloud devices with ids above 1000000.
 * Both lists use the same DeviceAdapter class and share one selectedDevice, whose row alone shows
 * an action menu for rename, remote config, alarm outputs, disk state and delete. Alarm-output and
 * disk replies come back through the DeviceControlListener and DiskListener callbacks, which are
 * registered in onResume and removed in onPause. Deleting a device removes its rows from the
 * devices, channels and pushs tables of devicechannel.db; when push rows exist, it first logs in
 * and calls registerPush on a worker thread. The bottom button switches the local list into a
 * selection mode whose picks are exported to a QR code screen, and the refresh button pulls the
 * account's device list and stores new entries as cloud devices.
 */
package com.mm.android.direct.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.data.AlarmOutInfo;
import com.mm.data.AlarmOutManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.utils.ErrorMessages;
import com.mm.android.direct.utils.UIHelper;
import com.mm.android.direct.commonSpinner.SelectableItem;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.buss.control.DeviceControlManager;
import com.mm.buss.scan.DeviceScanManager;
import com.mm.buss.disk.DiskManager;
import com.mm.buss.login.DeviceLoginHelper;
import com.mm.buss.push.DevicePushManager;
import com.mm.model.PushInfo;
import com.mm.android.direct.widget.ConfirmDialog;
import com.mm.util.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DeviceManagerFragment extends BaseFragment implements DeviceControlManager.DeviceControlListener, DiskManager.DiskListener
{
    /**
     * Caches the views of one device row. getView stores it as the row's tag, so a recycled row
     * skips the findViewById lookups.
     */
    class DeviceViewHolder
    {
        public ImageView alarmButton;
        public ImageView arrowIcon;
        public TextView descText;
        public ImageView deviceIcon;
        public ImageView diskButton;
        public ImageView remoteButton;
        public ImageView renameButton;
        public ImageView deleteButton;
        public LinearLayout menuArrow;
        public LinearLayout menuLayout;
    }

    /**
     * Handles the delete button of every row and the answer of the shared confirm dialog. It
     * always acts on selectedDevice, the device whose row is showing the menu that holds this
     * button.
     */
    private class DeleteClickListener implements View.OnClickListener, ConfirmDialog.ConfirmListener
    {
        @Override
        public void onCancel()
        {
        }

        @Override
        public void onClick(View view)
        {
            // The dialog is built once, on the first delete tap, with that tap's listener as its
            // confirm target; later taps only show it again. Because onConfirm reads
            // selectedDevice and no per-row state, it does not matter which row's listener built
            // it.
            if (DeviceManagerFragment.this.deleteDialog == null)
            {
                DeviceManagerFragment.this.deleteDialog = new ConfirmDialog(DeviceManagerFragment.this.getContext(), this);
                DeviceManagerFragment.this.deleteDialog.show();
                DeviceManagerFragment.this.deleteDialog.setMessage(R.string.dev_msg_delete);
                DeviceManagerFragment.this.deleteDialog.init();
                DeviceManagerFragment.this.deleteDialog.setIcon(R.drawable.map_softkey_del_h);
                DeviceManagerFragment.this.deleteDialog.hideCancelButton();
                return;
            }
            DeviceManagerFragment.this.deleteDialog.show();
        }

        @Override
        public void onConfirm()
        {
            // Whether this device has any rows in pushs chooses the path. With rows, a device
            // login and registerPush run on a worker thread before the rows are deleted; without
            // them, the rows are deleted at once on the UI thread. The cursor is only counted, and
            // it is closed at the end of this method in both paths.
            Cursor c = DeviceManagerFragment.this.database.rawQuery("select id from pushs where deviceId = ?", new String[]{String.valueOf(DeviceManagerFragment.this.selectedDevice.getId())});
            if (c.getCount() > 0)
            {
                // The dialog is not cancelable, so the screen stays blocked while the worker
                // thread runs; dismissProgress at the end of that thread closes it.
                DeviceManagerFragment.this.progressDialog = ProgressDialog.show(DeviceManagerFragment.this.activity, DeviceManagerFragment.this.getString(R.string.common_msg_wait), DeviceManagerFragment.this.getString(R.string.common_msg_connecting));
                DeviceManagerFragment.this.progressDialog.setCancelable(false);
                // The token is read here on the UI thread and kept in pushToken, so the worker
                // thread can copy it into the PushInfo.
                DeviceManagerFragment.this.pushToken = FirebaseInstanceId.getInstance().d();
                new Thread()
                {
                    public void run()
                    {
                        DevicePushManager pushManager=DevicePushManager.getInstance();
                        // The handle from this login is what registerPush takes. The login runs on
                        // this worker thread, not on the UI thread.
                        long deviceHandle = DeviceLoginHelper.getInstance().loginDevice(DeviceManagerFragment.this.selectedDevice).handle;
                        PushInfo pushInfo = new PushInfo();
                        pushInfo.token = DeviceManagerFragment.this.pushToken;
                        int result = pushManager.registerPush(deviceHandle, pushInfo);
                        if (result == 0) {
                        }
                        // The database deletes and the adapter refresh are posted back to the UI
                        // thread, because the adapters' lists and the list views must only change
                        // there.
                        DeviceManagerFragment.this.activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // The three deletes share one transaction.
                                // setTransactionSuccessful is reached only when no delete throws,
                                // and endTransaction in finally then commits all three; if one
                                // throws, all three tables are left as they were.
                                DeviceManagerFragment.this.database.beginTransaction();
                                try
                                {
                                    DeviceManagerFragment.this.database.delete("devices", "id=?", new String[]{String.valueOf(DeviceManagerFragment.this.selectedDevice.getId())});
                                    DeviceManagerFragment.this.database.delete("channels", "did=?", new String[]{String.valueOf(DeviceManagerFragment.this.selectedDevice.getId())});
                                    DeviceManagerFragment.this.database.delete("pushs", "deviceId=?", new String[]{String.valueOf(DeviceManagerFragment.this.selectedDevice.getId())});
                                    DeviceManagerFragment.this.database.setTransactionSuccessful();
                                }
                                finally
                                {
                                    DeviceManagerFragment.this.database.endTransaction();
                                }
                                // After the rows are gone, the push helper's record is dropped and
                                // loadDevices refills devices and cloudDevices in place, so the
                                // adapter only needs notifyDataSetChanged to redraw.
                                PushHelper.getInstance(DeviceManagerFragment.this.activity).removeDevice(DeviceManagerFragment.this.selectedDevice.getId());
                                DeviceManagerFragment.this.loadDevices();
                                DeviceManagerFragment.this.deviceAdapter.notifyDataSetChanged();
                            }
                        });
                        // Logout and closing the progress dialog run on the worker thread, after
                        // the UI work has been posted.
                        DeviceLoginHelper.getInstance().logoutDevice(DeviceManagerFragment.this.selectedDevice.getId());
                        DeviceManagerFragment.this.dismissProgress();
                    }
                }.start();
            }
            else
            {
                // Without push rows, the logout and the removal of the pre-login entry still
                // happen, but off the UI thread, while the deletes below go ahead at once.
                new Thread()
                {
                    public void run()
                    {
                        DeviceLoginHelper.getInstance().logoutDevice(DeviceManagerFragment.this.selectedDevice.getId());
                        INameSolution.instance().deletePreLoginDevice(String.valueOf(DeviceManagerFragment.this.selectedDevice.getId()));
                    }
                }.start();
                // This is the same transaction pattern as in the push path: the devices, channels
                // and pushs deletes commit together or not at all.
                DeviceManagerFragment.this.database.beginTransaction();
                try
                {
                    DeviceManagerFragment.this.database.delete("devices", "id=?", new String[]{String.valueOf(DeviceManagerFragment.this.selectedDevice.getId())});
                    DeviceManagerFragment.this.database.delete("channels", "did=?", new String[]{String.valueOf(DeviceManagerFragment.this.selectedDevice.getId())});
                    DeviceManagerFragment.this.database.delete("pushs", "deviceId=?", new String[]{String.valueOf(DeviceManagerFragment.this.selectedDevice.getId())});
                    DeviceManagerFragment.this.database.setTransactionSuccessful();
                }
                finally
                {
                    DeviceManagerFragment.this.database.endTransaction();
                }
                PushHelper.getInstance(DeviceManagerFragment.this.activity).removeDevice(DeviceManagerFragment.this.selectedDevice.getId());
                DeviceManagerFragment.this.loadDevices();
                DeviceManagerFragment.this.deviceAdapter.notifyDataSetChanged();
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Opened in onCreateView, and closed and set to null in onDestroy, so a later onCreateView
     * opens it again.
     */
    private SQLiteDatabase database;
    private int port;
    /**
     * Read by readAccount from shared preferences; it is "" when nothing is stored. refreshDevices
     * passes it to getDeviceList.
     */
    private String userName;
    private String password;
    private ConfirmDialog deleteDialog;
    private View loginLayout;
    private TextView accountText;
    private LinearLayout loginButton;
    /**
     * Holds the first_devicemanager flag that decides whether the guide overlay is shown.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private View guideLayout;
    private ImageView guideImage;
    private ImageView titleLeftImage;
    private View bottomView;
    private View accountLayout;
    private ProgressDialog progressDialog;
    private Activity activity;
    private String storagePath;
    /**
     * These lists are created once in onCreateView and are only cleared and refilled by
     * loadDevices. The adapters keep references to these same list objects, so assigning new lists
     * would leave the adapters drawing stale data.
     */
    private List<DeviceInfo> cloudDevices;
    private ListView cloudListView;
    private DeviceAdapter cloudAdapter;
    private List<DeviceInfo> devices;
    private DeviceAdapter deviceAdapter;
    /**
     * Exists only after enterSelectMode has run. The select-all button that uses it is visible
     * only in edit mode, which is entered through enterSelectMode.
     */
    private SelectAdapter selectAdapter;
    private List<SelectableItem> selectableItems;
    private ListView deviceListView;
    private TextView titleCenter;
    private ImageView titleRightImage;
    private ImageView titleRightExImage;
    private String pushToken = null;
    /**
     * The device last tapped in either list, or null before the first tap. Its row is the only one
     * with an open menu, and delete, the disk query and the alarm-mode fallback all act on it.
     */
    private DeviceInfo selectedDevice = null;
    private boolean refreshing = false;
    private boolean dataLoaded = false;
    /**
     * True while the local list shows the selection adapter. The left title button and the bottom
     * button both branch on it, and onResume resets it to false.
     */
    private boolean editMode = false;
    private int selectedPosition = -1;
    /**
     * Created with the fragment, so it runs on the Looper of the thread that builds the fragment.
     * refreshDevices posts its result here from its worker thread. Messages that arrive while the
     * activity is finishing are dropped.
     */
    private Handler messageHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            if (!DeviceManagerFragment.this.activity.isFinishing()) {
                switch (message.what)
                {
                    // arg1 carries getDeviceList's result and picks the toast text: 0 gives
                    // ddns_dev_refresh, 1 gives ddns_empty_dev, 2 gives the login-error text. Any
                    // other value keeps the request-timeout text; for example, arg1 = 7 shows the
                    // timeout toast and does not reload.
                    case 103:
                    int messageId = R.string.common_msg_request_timeout;
                    switch (message.arg1)
                    {
                        case 0:
                            messageId = R.string.ddns_dev_refresh;
                            break;
                        case 1:
                            messageId = R.string.ddns_empty_dev;
                            break;
                        case 2:
                            messageId = R.string.common_msg_pwd_modify_login_error;
                            break;
                    }
                    DeviceManagerFragment.this.showToast(messageId);
                    // Only a result of 0 reloads the lists here.
                    if (message.arg1 == 0)
                    {
                        DeviceManagerFragment.this.loadDevices();
                        DeviceManagerFragment.this.deviceAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Starts the target for a result, then overrides the transition so this switch uses the zoom
     * animations.
     */
    private void startActivityWithAnimation(Intent intent, Class<?> target, int requestCode) {
        intent.setClass(this.activity, target);
        startActivityForResult(intent, requestCode);
        this.activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * Chooses the guide image language. The code only checks that the language code ends with
     * "zh": "zh" gives true and "en" gives false.
     */
    private boolean isChineseLocale(){
        Locale currentLocale = this.getResources().getConfiguration().locale;
        String language = currentLocale.getLanguage();
        if (language.endsWith("zh"))
        {
            return true;
        }

        return false;
    }

    private void enterSelectMode()
    {
        // Reloads devices first, so the selectable items match the current local list. Cloud
        // devices are not offered for selection.
        loadDevices();
        // One item per device, added in the same order as devices, so a selected position can
        // index straight into devices when exporting.
        selectableItems = new ArrayList();
        for (DeviceInfo device : devices) {
            SelectableItem item = new SelectableItem(device.getDeviceName(), device.getId());
            selectableItems.add(item);
        }
        selectAdapter = new SelectAdapter(selectableItems, true, true, getActivity());
        deviceListView.setAdapter(selectAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap toggles one row. The select-all button then follows whether every row
                // is selected, and export is enabled only while at least one row is selected. For
                // example, with three devices and two tapped, the button still shows select-all
                // and export is enabled.
                selectAdapter.toggleSelect(position);
                Boolean selected = Boolean.valueOf(selectAdapter.isAllSelected());
                titleRightExImage.setSelected(selected.booleanValue());
                if (selected.booleanValue()) {
                    titleRightExImage.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
                }
                else {
                    titleRightExImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
                }
                if (selectAdapter.getSelected().size() == 0) {
                    loginButton.setEnabled(false);
                    loginButton.setAnimation(UIHelper.getDisabledAnimation());
                }
                else {
                    loginButton.setEnabled(true);
                    loginButton.clearAnimation();
                }
            }
        });
        // Nothing is selected on entry, so export starts disabled with the disabled animation.
        loginButton.setEnabled(false);
        loginButton.setAnimation(UIHelper.getDisabledAnimation());
        selectAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the normal adapter and tap handling back on the local list. It is called on leaving
     * edit mode, from onResume and from onCreateView.
     */
    private void showDeviceList()
    {
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Tapping a row makes it selectedDevice and redraws both lists, so its menu opens
                // and any other row's menu closes.
                selectedDevice = ((DeviceInfo)deviceAdapter.getItem(position));
                deviceAdapter.notifyDataSetChanged();
                cloudAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * onCreateView calls this only when cloud devices exist, while onResume calls it every time.
     */
    private void showCloudDeviceList()
    {
        cloudListView.setAdapter(cloudAdapter);
        cloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Cloud rows share selectedDevice with the local list, so picking one here also
                // closes the menu in the local list, which redraws too.
                selectedDevice = ((DeviceInfo)cloudAdapter.getItem(position));
                cloudAdapter.notifyDataSetChanged();
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Uses request code 100. onActivityResult reloads the list on RESULT_OK, or switches to live
     * preview when the result code is 101.
     */
    private void openAddDevice()
    {
        Intent intent = new Intent();
        intent.setClass(this.activity, DeviceTypeActivity.class);
        startActivityForResult(intent, 100);
        this.activity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void dismissProgress()
    {
        // The field is set to null after dismissing, so a second call does nothing.
        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
        {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    // Devices with an id above 1000000 are cloud devices and are listed separately
    private void loadDevices()
    {
        List deviceList = DeviceManager.getInstance().getDevices(0);
        // The same list objects the adapters hold are cleared and refilled, never replaced. For
        // example, id 1000005 goes to cloudDevices and id 42 goes to devices; id 1000000 also goes
        // to devices, because the test is strictly greater than.
        devices.clear();
        cloudDevices.clear();
        Iterator iterator = deviceList.iterator();
        while (iterator.hasNext())
        {

            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
            if (deviceInfo.getId() > 1000000)
            {
                this.cloudDevices.add(deviceInfo);
            }
            else {
                devices.add(deviceInfo);
            }
        }
        // Once the view is made, the cloud section and its rows follow every reload
        if (getView() != null) {
            // getView is still null while onCreateView runs, so the call made from there skips
            // this block; this also keeps it from touching cloudAdapter before that adapter is
            // created.
            getView().findViewById(R.id.ll_cloud).setVisibility(this.cloudDevices.size() > 0 ? View.VISIBLE : View.GONE);
            this.cloudAdapter.notifyDataSetChanged();
        }
    }

    private void readAccount() {
        // Missing keys read as "", so the account text is simply empty before any sign-in.
        SharedPreferences accountPreferences = this.activity.getSharedPreferences(AppDefine.SharedDefine.SHSRED_DSS_CONFIG, Context.MODE_PRIVATE);
        this.userName = accountPreferences.getString("ddnsName", "");
        this.password = accountPreferences.getString(AppDefine.SharedDefine.SHSRED_DSS_PSD, "");
        this.accountText.setText(this.userName);
    }

    /**
     * Reads the account, shows a progress dialog that cannot be cancelled, and fetches the device
     * list on a worker thread. The result reaches the UI through messageHandler.
     */
    private void refreshDevices() {
        readAccount();
        this.progressDialog = ProgressDialog.show(this.activity, getString(R.string.common_msg_title), getString(R.string.common_msg_wait));
        this.progressDialog.setCancelable(false);
        new Thread() {
            @Override
            public void run() {
                // This local list hides the field of the same name. It holds only the server's
                // answer; the shown lists change only when the handler's reload runs.
                List devices=new ArrayList();
                int result = DeviceLoginHelper.getInstance().getDeviceList(userName, password, port, devices);
                for (Iterator iterator = devices.iterator(); iterator.hasNext(); ) {
                    DeviceInfo item = (DeviceInfo)iterator.next();
                    // A server device is stored only if neither its name nor its address and port
                    // are already known. A second refresh therefore finds the same devices by name
                    // and adds nothing again.
                    if ((!DeviceManager.getInstance().isDeviceNameExist(item.getDeviceName(), 0)) && (!DeviceManager.getInstance().isDeviceExist(item.getAddress(), String.valueOf(item.getPort()), 0)) ) {
                        // Stored as the sign-in stores them: a cloud id, read-only, in the cloud part
                        item.setId(1000000 + item.getId());
                        DeviceManager.getInstance().addDevice(item, getString(R.string.remote_chn_num), getString(R.string.fun_alarm_out));
                    }
                }
                // The result goes through the handler, so the toast and the reload run on the UI
                // thread.
                Message message = new Message();
                message.what = 103;
                message.arg1=result;
                messageHandler.sendMessage(message);
                progressDialog.dismiss();
            }
        }.start();
    }

    /**
     * Handles the reply to the disk button's queryDiskState, and hides the progress on every path.
     * When the fragment is not visible, it does nothing else. On success with no disks it shows
     * hdd_report_no_disk; with one or more disks it opens DiskStateActivity with the device id and
     * the returned state.
     */
    @Override
    public void onHardDiskState(int errorCode, SDK_HARDDISK_STATE diskState)
    {
        if (!isVisible()) {
            hideProgress();
        } else if (errorCode == 0) {
            if (diskState.dwDiskNum <= 0) {
                hideProgress();
                this.showMessage(this.getString(R.string.hdd_report_no_disk));
            } else {
                Intent intent = new Intent();
                intent.putExtra("deviceId", this.selectedDevice.getId());
                intent.putExtra("disk_info", diskState);
                startActivityWithAnimation(intent, DiskStateActivity.class, AppDefine.IntentCode.QUERY_DISK_REQUEST_CODE);
                this.hideProgress();

            }
        } else {
            this.hideProgress();;
            // NO_PERMISSION gets its own message from ErrorMessages. Every other failure
            // shows the generic message for QUERY_FAILED.
            if (errorCode == ErrorMessages.NO_PERMISSION) {
                showMessage(ErrorMessages.getErrorMessage(errorCode, this.getActivity()));
            } else {
                showMessage(ErrorMessages.getErrorMessage(ErrorMessages.QUERY_FAILED, getActivity()));
            }
        }
    }

    /**
     * Hides the progress first. A non-null empty array shows remote_no_alarm_out. With errorCode 0
     * and a null array, AlarmOutActivity still opens, with a null channel list. Otherwise each
     * control's index and state become an AlarmOutInfo, which is stored through updateChannels
     * before the activity opens.
     */
    @Override
    public void onAlarmOutStateResult(int errorCode, ALARM_CONTROL[] controls)
    {
        hideProgress();
        if (isVisible()) {
            if (errorCode == 0) {
                if (controls != null && controls.length <= 0) {
                    showMessage(getString(R.string.remote_no_alarm_out));
                } else {
                    List<AlarmOutInfo> channels = null;
                    if (controls != null) {
                        List<AlarmOutInfo> channelList = new ArrayList<>();
                        for (int index = 0; index < controls.length; index++) {
                            AlarmOutInfo info = new AlarmOutInfo();
                            info.setIndex(controls[index].index);
                            info.setState(controls[index].state);
                            channelList.add(info);
                        }
                        AlarmOutManager.getInstance().updateChannels(this.selectedDevice.getId(), channelList, getString(R.string.remote_alarm_out));
                        // The list is read back from AlarmOutManager under the device id instead
                        // of passing channelList itself, so the activity receives what
                        // updateChannels stored.
                        channels = AlarmOutManager.getInstance().getChannels(this.selectedDevice.getId());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", this.selectedDevice.getId());
                    intent.putExtra("alarmout_channel", (Serializable) channels);
                    // Tells AlarmOutActivity that the list came from the state query; the mode
                    // reply sends "alarmmode" instead. Both use request code 101.
                    intent.putExtra("alarmstate", "alarmstate");
                    startActivityWithAnimation(intent, AlarmOutActivity.class, 101);
                }
            } else if (errorCode == ErrorMessages.NO_PERMISSION) {
                // For NO_PERMISSION the no-permission text is put in front of the generic message.
                showMessage(getString(R.string.common_msg_no_permission) + "," + ErrorMessages.getErrorMessage(ErrorMessages.QUERY_FAILED, getActivity()));
            } else {
                hideProgress();
                showMessage(ErrorMessages.getErrorMessage(ErrorMessages.QUERY_FAILED, getActivity()));
            }
        }
    }

    /**
     * On DEVICE_UNSUPPORTED the progress is left showing and a state query is sent for
     * selectedDevice. Every other code hides the progress and is handled like the state reply.
     */
    @Override
    public void onAlarmOutModeResult(int errorCode, TRIGGER_MODE_CONTROL[] controls)
    {
        // Trigger modes are not supported by this device, query the alarm out states instead
        if (errorCode == ErrorMessages.DEVICE_UNSUPPORTED) {
            DeviceControlManager.getInstance().queryAlarmOutState(this.selectedDevice);
        } else {
            hideProgress();
            if (isVisible()) {
                if (errorCode == 0) {
                    if (controls != null && controls.length <= 0) {
                        showMessage(getString(R.string.remote_no_alarm_out));
                    } else {
                        List<AlarmOutInfo> channels = null;
                        if (controls != null) {
                            List<AlarmOutInfo> channelList = new ArrayList<>();
                            for (int index = 0; index < controls.length; index++) {
                                AlarmOutInfo info = new AlarmOutInfo();
                                info.setIndex(controls[index].index);
                                // The trigger mode goes into the same state field, so the
                                // alarmstate extra is the only thing that tells the two kinds of
                                // list apart.
                                info.setState(controls[index].mode);
                                channelList.add(info);
                            }
                            AlarmOutManager.getInstance().updateChannels(this.selectedDevice.getId(), channelList, getString(R.string.remote_alarm_out));
                            channels = AlarmOutManager.getInstance().getChannels(this.selectedDevice.getId());
                        }
                        Intent intent = new Intent();
                        intent.putExtra("deviceId", this.selectedDevice.getId());
                        intent.putExtra("alarmout_channel", (Serializable) channels);
                        intent.putExtra("alarmstate", "alarmmode");
                        startActivityWithAnimation(intent, AlarmOutActivity.class, 101);
                    }
                } else if (errorCode == ErrorMessages.NO_PERMISSION) {
                    showMessage(getString(R.string.common_msg_no_permission) + ","
                            + ErrorMessages.getErrorMessage(ErrorMessages.QUERY_FAILED, getActivity()));
                } else {
                    hideProgress();
                    showMessage(ErrorMessages.getErrorMessage(ErrorMessages.QUERY_FAILED, getActivity()));
                }
            }
        }
    }

    /**
     * Left empty: this screen only queries alarm outputs, so set replies and general messages need
     * no handling here.
     */
    @Override
    public void onMessage(Message message)
    {
    }

    @Override
    public void onAlarmOutStateSet(int errorCode, ALARM_CONTROL[] controls)
    {
    }

    @Override
    public void onAlarmOutModeSet(int errorCode, TRIGGER_MODE_CONTROL[] controls)
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment preview;
        Bundle bundle;
        boolean scanResult;
        String importDeviceNum;
        // Returning from adding a device (100) or from
        // account management (102) always reloads the list. It also reports an import count when
        // the result says devices were scanned.
        if (((requestCode == 100) || (requestCode == 102)) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                // Both extras default when missing: no scan flag means no dialog, and the count
                // falls back to 0.
                scanResult = data.getBooleanExtra("DeviceScan", false);
                int deviceNum = data.getIntExtra("DeviceScanNum", 0);
                if (scanResult) {
                    // The scanned count is filled into the dev_import_num text; for example,
                    // DeviceScanNum 3 is formatted into the message as 3.
                    importDeviceNum = String.format(this.getResources().getString(R.string.dev_import_num), new Object[]{deviceNum});
                    AlertDialog adialog = (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.common_msg_title).

                            setCancelable(false).
                            setMessage(importDeviceNum).
                            setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    DialogHelper.styleButtons(adialog, 1);
                }
            }

            // The reload runs whether or not data is null, so any successful add, edit or account
            // change is shown.
            loadDevices();
            deviceAdapter.notifyDataSetChanged();
        } else if ((requestCode == 100) && (resultCode == 101)) {
            // Result 101 from the add flow carries the extras for LivePreviewFragment. The
            // fragment is swapped in only when the host is CCTVMainActivity, while the menu
            // selection goes through its static instance.
            preview = new LivePreviewFragment();
            bundle = data.getExtras();
            preview.setArguments(bundle);
            if (activity instanceof CCTVMainActivity) {
                CCTVMainActivity tmpActivity = (CCTVMainActivity)activity;
                tmpActivity.switchFragment(preview);
            }
            CCTVMainActivity.instance.updateMenuSelection(0, 0);
        } else if ((requestCode == 1001) && (resultCode == Activity.RESULT_OK)) {
            // Request code 1001 with RESULT_OK starts the add-device flow again.
            openAddDevice();
        }


        // The base class sees every result after this fragment's own handling; System.gc then
        // requests a collection.
        super.onActivityResult(requestCode, resultCode, data);
        System.gc();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The activity, the storage path and the guide preferences are set up before
        // super.onCreate runs.
        super.setHasMenu(false);
        this.activity = getActivity();
        UIHelper.prepareActivity(this.activity);
        this.storagePath = UIHelper.getStoragePath((Context) this.activity);
        preferences = getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.device_manager, container, false);
        this.titleLeftImage = ((ImageView)view.findViewById(R.id.title_left_image));
        this.titleLeftImage.setVisibility(View.VISIBLE);
        this.titleLeftImage.setOnClickListener(new View.OnClickListener()
        {
            // In edit mode this button works as cancel: it leaves edit mode, puts back the normal
            // title, buttons and list adapter, and re-enables the bottom button. Outside edit mode
            // it toggles the side menu.
            public void onClick(View v)
            {
                if (DeviceManagerFragment.this.editMode) {
                    DeviceManagerFragment.this.editMode = false;
                    DeviceManagerFragment.this.showDeviceList();
                    DeviceManagerFragment.this.titleCenter.setText(R.string.fun_dev_manage);
                    DeviceManagerFragment.this.titleLeftImage.setBackgroundResource(R.drawable.title_menu_btn);
                    DeviceManagerFragment.this.titleRightExImage.setVisibility(View.GONE);
                    DeviceManagerFragment.this.titleRightImage.setVisibility(View.VISIBLE);
                    DeviceManagerFragment.this.titleRightExImage.setSelected(false);
                    DeviceManagerFragment.this.titleRightExImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
                    DeviceManagerFragment.this.loginButton.setEnabled(true);
                    DeviceManagerFragment.this.loginButton.clearAnimation();
                } else {
                    UIHelper.toggleMenu(DeviceManagerFragment.this);
                }
            }
        });
        this.titleCenter = ((TextView)view.findViewById(R.id.title_center));
        this.titleCenter.setText(R.string.fun_dev_manage);
        this.guideImage = ((ImageView)view.findViewById(R.id.guide_image));
        this.titleRightImage = ((ImageView)view.findViewById(R.id.title_right_image));
        this.titleRightImage.setBackgroundResource(R.drawable.title_add_btn);
        this.titleRightImage.setVisibility(View.VISIBLE);
        this.titleRightImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                DeviceManagerFragment.this.openAddDevice();
            }
        });
        this.titleRightExImage = ((ImageView)view.findViewById(R.id.title_rightex_image));
        this.titleRightExImage.setSelected(false);
        this.titleRightExImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The button's selected state records whether all rows are selected. Tapping flips
                // it, selects or clears every row, and enables export only when rows are now
                // selected.
                if (DeviceManagerFragment.this.titleRightExImage.isSelected()) {
                    DeviceManagerFragment.this.titleRightExImage.setSelected(false);
                    DeviceManagerFragment.this.titleRightExImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
                    DeviceManagerFragment.this.selectAdapter.selectAll(false);
                    DeviceManagerFragment.this.loginButton.setEnabled(false);
                    DeviceManagerFragment.this.loginButton.setAnimation(UIHelper.getDisabledAnimation());
                } else {
                    DeviceManagerFragment.this.titleRightExImage.setSelected(true);
                    DeviceManagerFragment.this.titleRightExImage.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
                    DeviceManagerFragment.this.selectAdapter.selectAll(true);
                    DeviceManagerFragment.this.loginButton.setEnabled(true);
                    DeviceManagerFragment.this.loginButton.clearAnimation();
                }
            }
        });
        this.guideLayout = view.findViewById(R.id.guide_devicemanager);
        // The guide overlay shows until the first tap on it, which stores false under
        // first_devicemanager. commit writes synchronously, so the flag holds on the next visit.
        if (this.preferences.getBoolean("first_devicemanager", true)) {
            this.guideLayout.setVisibility(View.VISIBLE);
            if (isChineseLocale()){
                this.guideImage.setImageResource(R.drawable.help2);
            }
            else {
                this.guideImage.setImageResource(R.drawable.help2_english);
            }

        } else {
            this.guideLayout.setVisibility(View.GONE);
        }
        this.guideLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                preferencesEditor.putBoolean("first_devicemanager", false);
                preferencesEditor.commit();
                guideLayout.setVisibility(View.GONE);
            }
        });
        this.bottomView = view.findViewById(R.id.buttom);
        this.bottomView.setVisibility(View.VISIBLE);
        this.loginLayout = this.bottomView.findViewById(R.id.login_layout);
        this.loginButton = ((LinearLayout)this.loginLayout.findViewById(R.id.login));
        this.loginButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The bottom button has two roles: outside edit mode it enters edit mode; inside
                // it, it exports the selected local devices. An empty selection does nothing, and
                // more than 10 shows dev_ouput_max. For example, 11 selected shows only the toast,
                // while 4 selected exports those 4 devices into a string that QRCodeActivity
                // displays.
                if (DeviceManagerFragment.this.editMode) {
                    ArrayList mSelected = DeviceManagerFragment.this.selectAdapter.getSelected();
                    if (!mSelected.isEmpty()) {
                        if (mSelected.size() > 10) {
                            DeviceManagerFragment.this.showToast(R.string.dev_ouput_max);
                        } else {
                            ArrayList devList = new ArrayList();
                            for (int i=0; i < mSelected.size(); i++) {
                                // Selected entries are positions in selectableItems. They index
                                // devices correctly because enterSelectMode built the items from
                                // devices in the same order.
                                devList.add(DeviceManagerFragment.this.devices.get(((Integer)mSelected.get(i)).intValue()));
                            }
                            String outputCodeStr= DeviceScanManager.getInstance().exportDevices(devList);
                            Intent intent = new Intent(DeviceManagerFragment.this.getActivity(), QRCodeActivity.class);
                            intent.putExtra("encodeResult",outputCodeStr);

                            DeviceManagerFragment.this.startActivity(intent);

                        }
                    }
                } else {
                    DeviceManagerFragment.this.editMode = true;
                    DeviceManagerFragment.this.titleLeftImage.setBackgroundResource(R.drawable.door_palyback_title_cancel);
                    DeviceManagerFragment.this.titleRightExImage.setVisibility(View.VISIBLE);
                    DeviceManagerFragment.this.titleRightImage.setVisibility(View.INVISIBLE);
                    DeviceManagerFragment.this.titleCenter.setText(R.string.dev_device_card_title);
                    DeviceManagerFragment.this.enterSelectMode();
                }
            }
        });
        this.accountLayout = this.bottomView.findViewById(R.id.account_layout);
        ((ImageView)this.accountLayout.findViewById(R.id.account)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent accountIntent = new Intent();
                accountIntent.putExtra("accountManger", true);
                accountIntent.setClass(DeviceManagerFragment.this.activity, InstaonTypeActivity.class);
                startActivityForResult(accountIntent, 102);
            }
        });
        this.accountText = ((TextView)this.accountLayout.findViewById(R.id.account_text));
        this.accountText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.accountText.getPaint().setAntiAlias(true);
        this.accountText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent accountIntent = new Intent();
                accountIntent.putExtra("accountManger", true);
                accountIntent.setClass(DeviceManagerFragment.this.activity, InstaonTypeActivity.class);
                startActivityForResult(accountIntent, 102);
            }
        });
        ((ImageView)this.accountLayout.findViewById(R.id.refrash)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                DeviceManagerFragment.this.refreshDevices();
            }
        });
        // The lists must exist before loadDevices, which clears them, and before the adapters,
        // which wrap them.
        this.devices = new ArrayList();
        this.cloudDevices = new ArrayList();
        // A view made again keeps the handle still open.
        if ((this.database == null) || (!this.database.isOpen())) {
            this.database = this.activity.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
        }
        loadDevices();
        // Both adapters use the same row layout, and each wraps exactly one of the two lists.
        this.deviceAdapter = new DeviceAdapter(this.activity, R.layout.device_list_item, this.devices);
        this.cloudAdapter = new DeviceAdapter(this.activity, R.layout.device_list_item, this.cloudDevices);
        this.deviceListView = ((ListView)view.findViewById(R.id.device_listview));
        this.cloudListView = ((ListView)view.findViewById(R.id.device_cloud_listview));
        // The visibility of the cloud section is decided here from the devices loaded when the view
        // is created, and by loadDevices after each later change.
        if (this.cloudDevices.size() > 0) {
            view.findViewById(R.id.ll_cloud).setVisibility(View.VISIBLE);
            showCloudDeviceList();
        } else {
            view.findViewById(R.id.ll_cloud).setVisibility(View.GONE);
        }
        showDeviceList();
        return view;
    }

    public void onDestroy()
    {
        // Setting the field to null after closing lets the open check in onCreateView reopen the
        // database on a later view.
        if ((this.database != null) && (this.database.isOpen())) {
            this.database.close();
            this.database = null;
        }
        dismissProgress();
        super.onDestroy();
    }

    public void onResume()
    {
        // Listeners are added here and removed in onPause, so disk and alarm replies reach this
        // fragment only while it is resumed.
        DeviceControlManager.getInstance().addListener(this);
        DiskManager.getInstance().addListener(this);
        loadDevices();
        this.deviceAdapter.notifyDataSetChanged();
        this.cloudAdapter.notifyDataSetChanged();
        // Each resume leaves edit mode and puts back the normal title bar, both adapters and an
        // enabled bottom button, whatever state the screen was left in.
        this.editMode = false;
        showDeviceList();
        showCloudDeviceList();
        this.titleCenter.setText(R.string.fun_dev_manage);
        this.titleLeftImage.setBackgroundResource(R.drawable.title_menu_btn);
        this.titleRightExImage.setVisibility(View.GONE);
        this.titleRightImage.setVisibility(View.VISIBLE);
        this.titleRightExImage.setSelected(false);
        this.titleRightExImage.setBackgroundResource(R.drawable.title_btn_selectall_selector);
        this.loginButton.setEnabled(true);
        this.loginButton.clearAnimation();
        readAccount();
        super.onResume();
    }

    public void onPause()
    {
        DeviceControlManager.getInstance().removeListener(this);
        DiskManager.getInstance().removeListener(this);
        super.onPause();
    }

    /**
     * Draws device rows for one list. Tap handling sits on the ListView, while each row's menu
     * buttons get their listeners here on every bind.
     */
    private class DeviceAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private int layoutId;
        private List<DeviceInfo> items;

        public DeviceAdapter(Context context, int layoutId, List<DeviceInfo> items)
        {
            this.inflater = LayoutInflater.from(context);
            this.layoutId = layoutId;
            this.items = items;
        }

        public int getCount()
        {
            return this.items.size();
        }

        public Object getItem(int position)
        {
            return this.items.get(position);
        }

        public long getItemId(int position)
        {
            // The row id is just the position; taps are matched to devices through getItem
            // instead.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            DeviceViewHolder tmpDeviceViewHolder;
            View view;
            if (convertView == null)
            {
                tmpDeviceViewHolder = new DeviceViewHolder();
                view = this.inflater.inflate(this.layoutId, null);
                tmpDeviceViewHolder.menuLayout = ((LinearLayout)view.findViewById(R.id.device_menu));
                tmpDeviceViewHolder.menuArrow = ((LinearLayout)view.findViewById(R.id.device_menu_arrow));
                tmpDeviceViewHolder.renameButton = ((ImageView)view.findViewById(R.id.devicemanager_rename));
                tmpDeviceViewHolder.remoteButton = ((ImageView)view.findViewById(R.id.devicemanager_remote));
                tmpDeviceViewHolder.alarmButton = ((ImageView)view.findViewById(R.id.devicemanager_alarm));
                tmpDeviceViewHolder.diskButton = ((ImageView)view.findViewById(R.id.devicemanager_disk));
                tmpDeviceViewHolder.deleteButton = ((ImageView)view.findViewById(R.id.devicemanager_delete));
                tmpDeviceViewHolder.deviceIcon = ((ImageView)view.findViewById(R.id.device_icon));
                tmpDeviceViewHolder.descText = ((TextView)view.findViewById(R.id.device_item_desc));
                tmpDeviceViewHolder.arrowIcon = ((ImageView)view.findViewById(R.id.device_arrow));
                view.setTag(tmpDeviceViewHolder);
            }
            else {
                tmpDeviceViewHolder = (DeviceViewHolder)convertView.getTag();
                view = convertView;
            }
            DeviceInfo tmpDeviceInfo = this.items.get(position);
            // The icon background shows whether an address is set: a non-empty address gets
            // device_select, while null or "" gets the error image.
            if ((tmpDeviceInfo.getAddress() != null) && (!"".equals(tmpDeviceInfo.getAddress()))){
                tmpDeviceViewHolder.deviceIcon.setBackgroundResource(R.drawable.devicemanager_device_select);
            }
            else{
                tmpDeviceViewHolder.deviceIcon.setBackgroundResource(R.drawable.devicemanager_device_error_select);
            }
            if (position != selectedPosition) {
                tmpDeviceViewHolder.arrowIcon.setVisibility(View.VISIBLE);
                tmpDeviceViewHolder.arrowIcon.setVisibility(View.GONE);
            }
            else {
                tmpDeviceViewHolder.arrowIcon.setVisibility(View.GONE);
                tmpDeviceViewHolder.menuLayout.setVisibility(View.VISIBLE);
            }
            tmpDeviceViewHolder.deviceIcon.setVisibility(View.GONE);
            tmpDeviceViewHolder.descText.setText(tmpDeviceInfo.getDeviceName());
            tmpDeviceViewHolder.descText.setTextColor(Color.WHITE);
            // This check decides the final menu state. The menu is open and the arrow hidden only
            // for the row whose id equals selectedDevice's id. The match is by id, not by object,
            // so it still holds after loadDevices refills the lists.
            if ((selectedDevice == null) || (this.items.get(position).getId() != selectedDevice.getId())) {
                tmpDeviceViewHolder.menuLayout.setVisibility(View.GONE);
                tmpDeviceViewHolder.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                tmpDeviceViewHolder.menuLayout.setVisibility(View.VISIBLE);
                tmpDeviceViewHolder.arrowIcon.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind, because a recycled row may last have shown
            // another position; the final position is what they capture.
            final DeviceViewHolder holderRef = tmpDeviceViewHolder;
            holderRef.menuArrow.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // This only collapses the views. selectedDevice stays set, so the next redraw
                    // of this row opens its menu again.
                    holderRef.menuLayout.setVisibility(View.GONE);
                    holderRef.arrowIcon.setVisibility(View.VISIBLE);
                }
            });
            holderRef.renameButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View pView)
                {
                    Intent intent = new Intent();
                    intent.putExtra("type", "edit");
                    intent.putExtra("id", items.get(position).getId());
                    intent.putExtra("name", items.get(position).getDeviceName());
                    // Uses request code 100, so returning with RESULT_OK reloads the lists and
                    // shows the new name.
                    startActivityWithAnimation(intent, DeviceDetailActivity.class, 100);
                    holderRef.menuLayout.setVisibility(View.GONE);
                }
            });
            holderRef.remoteButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View pView)
                {
                    // Devices that isReadOnly reports get the no-permission toast instead of the
                    // remote config screen.
                    if (DeviceManager.getInstance().isReadOnly(items.get(position))) {
                        showToast(R.string.common_msg_no_permission);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("id", items.get(position).getId());
                        startActivityWithAnimation(intent, TeleConfigListActivity.class, 2);
                        holderRef.menuLayout.setVisibility(View.GONE);
                    }
                }
            });
            holderRef.alarmButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Queries this row's device. hideProgress is called from the alarm-out result
                    // callbacks above; the unsupported-mode fallback there queries selectedDevice,
                    // which is this row, since only its menu is open.
                    DeviceManagerFragment.this.showProgress(R.string.common_msg_wait,false);
                    DeviceControlManager.getInstance().queryAlarmOut(items.get(position));
                }
            });
            holderRef.diskButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    DeviceManagerFragment.this.showProgress(R.string.common_msg_wait,false);
                    // Targets selectedDevice, the device whose menu holds this button.
                    // onHardDiskState puts that device's id into the DiskStateActivity intent.
                    DiskManager.getInstance().queryDiskState(DeviceManagerFragment.this.selectedDevice);
                }
            });
            // Every bind makes a new listener, but they all share the fragment's single
            // deleteDialog.
            holderRef.deleteButton.setOnClickListener(new DeleteClickListener());


            return view;
        }
    }
}
