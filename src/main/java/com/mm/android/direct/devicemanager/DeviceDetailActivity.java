/*
 * Provides the screen for adding or editing one stored device: its name, an address or serial
 * number, port, user name, password and the preview and playback stream types. onCreate reads the
 * intent extras, builds the views and, in edit mode, loads the stored record into the form. The
 * save icon validates the form and then inserts or updates the record through DeviceManager. The
 * preview button and the VTO check button run verifyAndConnect on a worker thread, which saves a
 * new device if needed, logs in, refreshes channel names and records which channels are VTO
 * devices. deviceId (-1 while unsaved), connecting, containsVto, channelVtoFlags and the saved*
 * fields are shared by these paths, and deviceType (0 to 5) chooses which address field is read
 * and shown.
 */
package com.mm.android.direct.devicemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.data.AlarmOutManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.StreamManager;
import com.mm.android.direct.commonSpinner.SelectableItem;
import com.mm.android.direct.utils.ActivityUtils;
import com.mm.android.direct.utils.ErrorMessages;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.android.direct.widget.ConfirmDialog;
import com.mm.android.direct.widget.wheel.ListDialog;
import com.mm.buss.channel.ChannelNameQuery;
import com.mm.buss.login.DeviceLoginHelper;
import com.mm.buss.query.ChannelTypeQuery;
import com.mm.buss.sdcard.SdCardQueryTask;
import com.mm.model.ChannelTypeInfo;
import com.mm.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class DeviceDetailActivity extends BaseActivity implements OnClickListener, SdCardQueryTask.SdCardQueryListener {
    /**
     * Holds "add" or "edit" from the "type" extra. verifyAndConnect switches it to "edit" after a
     * successful login, so a later tap on the save icon updates the row that was just inserted
     * instead of inserting a second one.
     */
    private String actionType;
    /**
     * Built in onCreate with two labels, main stream then extra stream. previewType and
     * playbackType are indexes into this array, so they must be 0 or 1 whenever they are
     * displayed.
     */
    private String[] streamTypes;
    private TextView registerModeText;
    private TextView titleText;
    private TextView livePreviewText;
    private View livePreviewRow;
    private TextView playbackText;
    private View checkVtoRow;
    private ImageView checkVtoButton;
    private TextView checkVtoResultText;
    /**
     * Built the first time the preview chooser opens and reused after that. Its checked item
     * reflects previewType at that moment only.
     */
    private ArrayList<SelectableItem> previewItems;
    private ListDialog previewPicker;
    private ArrayList<SelectableItem> playbackItems;
    private ListDialog playbackPicker;
    private View registerModeRow;
    private View portRow;
    private View addressRow;
    private View snRow;
    private View playbackRow;
    private View previewButtonRow;
    private View nextButton;
    private View sdcardStateRow;
    private EditText nameEdit;
    private EditText addressEdit;
    private EditText snEdit;
    private EditText portEdit;
    private EditText userNameEdit;
    private EditText passwordEdit;
    /**
     * Holds the stored values that validateInput compares against, so that an unchanged name, or
     * an unchanged address and port, is not reported as a duplicate of the device's own row.
     */
    private String savedName;
    private String savedAddress;
    private String savedPort;
    private String savedUserName;
    private String savedPassword;
    private ImageView passwordEyeIcon;
    private ImageView titleRightIcon;
    private ImageView titleLeftIcon;
    private ProgressDialog progressDialog;
    private Spinner previewSpinner;
    private Spinner playbackSpinner;
    /**
     * Index into streamTypes, stored in DeviceInfo as is.
     */
    private int previewType = 1;
    /**
     * Zero-based index into streamTypes; the stored value is one higher. For example, choosing the
     * extra stream sets index 1 and stores 2, and loadDevice subtracts 1 again.
     */
    private int playbackType = 1;
    /**
     * -1 means that no stored row belongs to this screen yet. saveNewDevice sets it to the new row
     * id, and a failed login on a freshly inserted row resets it to -1.
     */
    private int deviceId = -1;
    /**
     * Set by the first back press on a filled, unsaved form, so the second press leaves the
     * screen.
     */
    private boolean exitWarningShown = false;
    /**
     * Blocks a second worker thread while the progress dialog is up. Only dismissProgress clears
     * it.
     */
    private boolean connecting = false;
    private boolean initialized = false;
    /**
     * Selects which fields are used: 0, 4 and 5 use the serial number field; 1, 2 and 3 use the
     * address field, and 3 also shows the port. readIntentExtras defaults it to 3.
     */
    private int deviceType = 0;
    private int channelNumber = 0;
    /**
     * 1 when any channel is a VTO device, otherwise 0. fillForm and the VTO check result show it,
     * and it is written to DeviceManager on save.
     */
    private int containsVto = 0;

    /**
     * One entry per channel, 1 for a VTO channel and 0 otherwise. syncChannelStates appends to it,
     * and the add path of the save icon uses its size as the channel count.
     */
    private ArrayList<Integer> channelVtoFlags = new ArrayList();

    // marks which channels are video intercom (VTO) devices and stores the result
    private int syncChannelStates(int channelCount, DeviceInfo deviceInfo)
    {
        // Runs only when the OEM config value enableVTO is the string "true". Otherwise no state
        // is touched and channelCount is returned as is.
        if (OEMConfig.instance().getEnableVTO().equals("true")){
            // Adds one 0 slot per channel first, because the loop below uses set(channel, ...),
            // which replaces an existing slot and does not grow the list.
            for(int j = 0; j < channelCount; j++)
            {
                channelVtoFlags.add(0);
            }

            List<ChannelTypeInfo> list = new ArrayList();
            // A return value of 0 is taken as success, and list is then filled with one type entry
            // per reported channel.
            int nRet = ChannelTypeQuery.getInstance().getChannelTypes(deviceInfo, list);

            // Limits the loop to entries that are both counted and reported. For example, with
            // channelCount 4 and 6 reported entries, only the first 4 entries are examined.
            int minLen = Math.min(channelCount, list.size());
            if(nRet == 0)
            {
                String type;
                for(int i = 0; i < minLen; i++)
                {
                    type = list.get(i).getDeviceType();
                    // A channel counts as VTO when its type contains "VTO" or is exactly one of
                    // the two other literal strings listed here.
                    if(type.contains("VTO") || type.equals("IH-C6220") || type.equals("outdoor station")){
                        // The flag goes to the slot named by the entry's own channel number, not
                        // to slot i, so entries may arrive in any order.
                        channelVtoFlags.set(list.get(i).getChannel(), 1);
                    }else{
                        channelVtoFlags.set(list.get(i).getChannel(), 0);
                    }
                }

                // Sets containsVto to 1 on the first flagged slot and stops. Nothing in this loop
                // sets it back to 0, so an earlier 1 is kept.
                Iterator<Integer> iterator = channelVtoFlags.iterator();
                while (iterator.hasNext()) {
                    int p = iterator.next();
                    if(p == 1){
                        containsVto = 1;
                        break;
                    }
                }

                // The result is persisted only when the device already has a row. One flag is
                // written for each of the first channelCount slots, in channel order.
                if (deviceId != -1){
                    DeviceManager.getInstance().setContainsVto(containsVto, deviceId);
                    for(int i = 0; i < channelCount; i++) {
                        ChannelManager.getInstance().setChannelId(channelVtoFlags.get(i), deviceId, i);
                    }
                }

                // Both branches return channelCount unchanged, and verifyAndConnect ignores the
                // return value.
                return channelCount;
            }else{
                // When the type query fails, the device is stored as having no VTO, and the
                // current channelVtoFlags values are written for every channel.
                containsVto = 0;
                DeviceManager.getInstance().setContainsVto(containsVto, deviceId);
                for(int i = 0; i < channelCount; i++) {
                    ChannelManager.getInstance().setChannelId(channelVtoFlags.get(i), deviceId, i);
                }
            }
        }


        return channelCount;
    }

    private void exitPage() {
        boolean hasFilled = false;

        // only warn once when a new, unsaved device has been filled in
        if (this.deviceId == -1) {
            // The warning needs name, address, port and user name all to be non-empty. The
            // password is not checked.
            hasFilled = (this.nameEdit.getText().toString().length() > 0);
            hasFilled = (hasFilled) && (getAddressText(this.deviceType).length() > 0);
            hasFilled = (hasFilled) && (this.portEdit.getText().toString().length() > 0);
            hasFilled = (hasFilled) && (this.userNameEdit.getText().toString().length() > 0);
            // The first back press on such a form shows a toast and stays on the screen. The next
            // press falls through and leaves.
            if ((hasFilled) && (!this.exitWarningShown)) {
                this.exitWarningShown = true;
                showToast(R.string.dev_msg_no_save);
                return;
            }
        }

        // Reached for existing devices, for partly filled new forms, or on the second back press.
        // Leaving this way never saves anything.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * Inserts the device with id 0. The real id comes from getLastId afterwards, and the device
     * gets 20 alarm outputs.
     */
    private void saveNewDevice(int channelcount) {
        try {
            // Each inserted device gets a fresh random UUID string as its uid.
            UUID uuid = UUID.randomUUID();
            DeviceInfo dev = new DeviceInfo();
            dev.setId(0);
            dev.setDeviceName(this.nameEdit.getText().toString().trim());
            // The address is upper-cased again here. getAddressText already does this for every
            // type except 3, so this step also upper-cases an IP or domain typed for type 3.
            dev.setAddress(getAddressText(this.deviceType).toUpperCase(Locale.US));
            dev.setPort(this.portEdit.getText().toString().trim());
            dev.setUserName(this.userNameEdit.getText().toString().trim());
            dev.setPassword(this.passwordEdit.getText().toString().trim());
            dev.setChannelCount(channelcount);
            dev.setUid(uuid.toString().trim());
            dev.setPreviewType(this.previewType);
            // Stored one higher than the chooser index; see the playbackType field.
            dev.setPlaybackType(this.playbackType + 1);
            dev.setDeviceType(this.deviceType);

            DeviceManager.getInstance().addDevice(dev);

            // Reads the id of the row that addDevice just inserted into "devices". This assumes no
            // other insert happens in between.
            int deviceid = StreamManager.getInstance().getLastId("devices");

            if (deviceid != -1) {
                // The new row id replaces -1, so later saves and logins on this screen act on this
                // row and do not insert it again. When getLastId returns -1, no channels or
                // alarm outputs are created and deviceId stays -1.
                this.deviceId = deviceid;
                // Creates channelcount channel rows for the new device, named from the remote
                // channel string resource.
                ChannelManager.getInstance().addChannels(this.deviceId, channelcount, getString(R.string.remote_chn_num) );
                AlarmOutManager.getInstance().addAlarmOutputs(this.deviceId, 20, getString(R.string.fun_alarm_out));
            }

            // The saved* fields are refreshed even when no id came back, so a later validateInput
            // treats these values as the device's own and does not report them as duplicates.
            this.savedName = dev.getDeviceName();
            this.savedAddress = dev.getAddress();
            this.savedPort = dev.getPort();
            this.savedUserName = dev.getUserName();
            this.savedPassword = dev.getPassword();
        } catch (Exception e) {
            e.printStackTrace();
            // If any step of the insert throws, a confirm-only dialog is shown on the UI thread
            // (the login worker calls this too) that closes the screen with RESULT_CANCELED.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ConfirmDialog dialog = new ConfirmDialog(DeviceDetailActivity.this, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setResult(RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    dialog.setMessage(R.string.dev_insert_database_error);
                    dialog.setTitle(R.string.common_msg_title);
                    dialog.hideCancelButton();
                    dialog.setCanceledOnTouchOutside(false);
                }
            });
        }
    }

    private void verifyAndConnect(final boolean goBack) {
        // A second tap while a login is running is ignored, because connecting stays true until
        // dismissProgress runs.
        if (!this.connecting) {
            // The dialog cannot be cancelled, so the user waits until the worker thread dismisses
            // it.
            this.progressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait),
                    getString(R.string.common_msg_connecting));
            this.progressDialog.setCancelable(false);
            this.connecting = true;

            // Database and login calls run off the UI thread. Dialogs and text changes go back to
            // the UI thread through runOnUiThread.
            new Thread() {
                public void run() {
                    // The device's current session is logged out first, so the login below is made
                    // with the values on the form.
                    DeviceLoginHelper.getInstance().logoutDevice(DeviceDetailActivity.this.deviceId);
                    // Records whether this run inserted the row, so that only a row created here
                    // is removed after a failed login.
                    boolean added = false;
                    DeviceInfo dev;
                    if (DeviceDetailActivity.this.deviceId == -1) {
                        // A new device is saved with one channel first so that a row exists to log
                        // into. If the login then fails, the row is removed and deviceId goes back
                        // to -1. If the save fails, deviceId stays -1 and nothing is logged into.
                        DeviceDetailActivity.this.saveNewDevice(1);
                        if (DeviceDetailActivity.this.deviceId == -1) {
                            DeviceDetailActivity.this.dismissProgress();
                            return;
                        }
                        dev = DeviceManager.getInstance().getDevice(DeviceDetailActivity.this.deviceId);
                        added = true;
                    } else {
                        // For an existing device the form values are applied only to the in-memory
                        // DeviceInfo used for the login. This path does not call updateDevice; the
                        // save icon does that.
                        dev = DeviceManager.getInstance().getDevice(DeviceDetailActivity.this.deviceId);

                        dev.setDeviceName(DeviceDetailActivity.this.nameEdit.getText().toString().trim());
                        dev.setAddress(DeviceDetailActivity.this.getAddressText(DeviceDetailActivity.this.deviceType)
                                .toUpperCase(Locale.US));
                        dev.setPort(DeviceDetailActivity.this.portEdit.getText().toString().trim());
                        dev.setUserName(DeviceDetailActivity.this.userNameEdit.getText().toString().trim());
                        dev.setPassword(DeviceDetailActivity.this.passwordEdit.getText().toString().trim());
                        dev.setPreviewType(DeviceDetailActivity.this.previewType);
                        dev.setPlaybackType(DeviceDetailActivity.this.playbackType + 1);
                        dev.setDeviceType(DeviceDetailActivity.this.deviceType);
                    }

                    // Drops any entry in the application's login cache keyed by this address
                    // before the login attempt.
                    MyApplication.getInstance().getLoginCache().remove(dev.getAddress());
                    final LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(dev);
                    // A handle value of 0 means the login failed, and errorCode says why.
                    if (handle.handle == 0L) {
                        if (added) {
                            DeviceManager.getInstance().removeDevice(DeviceDetailActivity.this.deviceId);
                            DeviceDetailActivity.this.deviceId = -1;
                        }
                        DeviceDetailActivity.this.dismissProgress();

                        DeviceDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (handle.errorCode) {
                                    case ErrorMessages.LOGIN_REFUSED:
                                    case ErrorMessages.PASSWORD_ERROR:
                                    case ErrorMessages.USER_NOT_EXIST: {
                                        // When 1 to 5 attempts remain, the message shows that
                                        // count; the number is passed twice to fill the format
                                        // string. For example, byLeftLogTimes 3 fills both
                                        // placeholders with 3. Any other count gets the generic
                                        // message for the error code below.
                                        if (handle.byLeftLogTimes > 0 && handle.byLeftLogTimes <= 5) {
                                            String str = String.format(
                                                    DeviceDetailActivity.this.getResources().getString(
                                                            R.string.device_add_login_error_count),
                                                    new Object[]{Integer.valueOf(handle.byLeftLogTimes),
                                                            Integer.valueOf(handle.byLeftLogTimes)});
                                            final ConfirmDialog dialog = new ConfirmDialog(DeviceDetailActivity.this,
                                                    new ConfirmDialog.ConfirmListener() {
                                                        @Override
                                                        public void onConfirm() {
                                                        }

                                                        @Override
                                                        public void onCancel() {

                                                        }
                                                    });

                                            dialog.show();
                                            dialog.setMessage(str);
                                            dialog.setPositiveButtonText(
                                                    DeviceDetailActivity.this.getString(R.string.device_add_kown_tag));
                                            dialog.setCancelable(false);
                                            dialog.hideCancelButton();
                                            dialog.setCanceledOnTouchOutside(false);
                                            break;
                                        }
                                        final ConfirmDialog dialog = new ConfirmDialog(DeviceDetailActivity.this,
                                                new ConfirmDialog.ConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {

                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });

                                        dialog.show();
                                        dialog.setMessage(
                                                ErrorMessages.getErrorMessage(handle.errorCode, DeviceDetailActivity.this));

                                        dialog.setCancelable(false);
                                        dialog.hideCancelButton();
                                        dialog.setPositiveButtonText(
                                                DeviceDetailActivity.this.getString(R.string.device_add_kown_tag));
                                        dialog.setCanceledOnTouchOutside(false);
                                        break;
                                    }
                                    // A locked account gets a fixed message and a confirm-only
                                    // dialog.
                                    case ErrorMessages.ACCOUNT_LOCKED: {
                                        final ConfirmDialog dialog = new ConfirmDialog(DeviceDetailActivity.this,
                                                new ConfirmDialog.ConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {

                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });

                                        dialog.show();

                                        dialog.setMessage(R.string.device_add_lock_tag);
                                        dialog.setCancelable(false);
                                        dialog.hideCancelButton();
                                        dialog.setPositiveButtonText(
                                                DeviceDetailActivity.this.getString(R.string.common_confirm));
                                        dialog.setCanceledOnTouchOutside(false);
                                        break;
                                    }
                                    // Any other error code is shown as a toast with the matching
                                    // message text.
                                    default:
                                        DeviceDetailActivity.this.showToastText(ErrorMessages.getErrorMessage(handle.errorCode,
                                                DeviceDetailActivity.this));
                                }
                            }
                        });
                    } else {
                        // Channel names are queried with -1 as given. The stored channel names are
                        // replaced only when the query returns 0, and the array takes its length
                        // from the returned list.
                        List<String> list = new ArrayList();
                        int result = ChannelNameQuery.getInstance().getChannelNames(handle, -1, list);
                        if (result == 0)
                            ChannelManager.getInstance().resetChannels(DeviceDetailActivity.this.deviceId,
                                    list.toArray(new String[list.size()]));

                        // After a successful login the row exists, so the save icon now takes the
                        // update path.
                        DeviceDetailActivity.this.actionType = "edit";
                        // The channel count reported by the login replaces the stored one in
                        // memory. The edit path of the save icon writes it back with
                        // setChannelCount.
                        DeviceDetailActivity.this.channelNumber = handle.channelNumber;

                        // The device is read again after resetChannels so that hasVto reflects the
                        // stored row.
                        dev = DeviceManager.getInstance().getDevice(DeviceDetailActivity.this.deviceId);

                        // A single-channel device already flagged as VTO skips the type query.
                        // Every other case re-runs syncChannelStates with the reported count.
                        if(dev.hasVto() && DeviceDetailActivity.this.channelNumber == 1)
                        {
                            containsVto = 1;
                        }
                        else
                        {
                            syncChannelStates(DeviceDetailActivity.this.channelNumber, dev);
                        }

                        // For the preview button, the ids of all channels of the device are
                        // returned as "gIds" with result code 101, and the activity finishes from
                        // the worker thread.
                        if (goBack) {
                            ArrayList<Integer> array = new ArrayList();
                            List<ChannelInfo> channels= ChannelManager.getInstance().getChannels(DeviceDetailActivity.this.deviceId);
                            for(ChannelInfo channel:channels){
                                array.add(channel.getId());
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putIntegerArrayList("gIds", array);
                            intent.putExtras(bundle);
                            DeviceDetailActivity.this.setResult(101, intent);
                            DeviceDetailActivity.this.finish();
                        } else {
                            // For the VTO check, the screen stays open and the result text shows
                            // whether a VTO channel was found.
                            DeviceDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(containsVto == 1){
                                        DeviceDetailActivity.this.checkVtoResultText.setText(DeviceDetailActivity.this.getResources().getString(R.string.contain_VTO));
                                    }else{
                                        DeviceDetailActivity.this.checkVtoResultText.setText(DeviceDetailActivity.this.getResources().getString(R.string.not_contain_VTO));
                                    }
                                }
                            });
                        }

                        // Dismissing here also clears connecting, so the buttons work again.
                        DeviceDetailActivity.this.dismissProgress();
                    }
                }
            }.start();
        }
    }

    private void readIntentExtras() {
        // onCreate compares this with "add" and "edit", so the caller must supply the "type"
        // extra.
        this.actionType = getIntent().getStringExtra("type");
        // Without a "deviceType" extra the screen uses type 3, which shows the address and port
        // rows.
        this.deviceType = getIntent().getIntExtra("deviceType", 3);
    }

    private void applyDeviceType(int devType) {
        // Also updates deviceType, because onActivityResult calls this with 0 after a scan.
        this.deviceType = devType;
        String title = null;
        switch (this.deviceType) {
            // Types 1 and 2 use the address row without a port row. Type 3 shows both. Types 0 and
            // 4 show only the serial number row. Type 5 also hides the mode row, the save icon,
            // the preview button and the VTO row and shows the next button. Any other value leaves
            // title null.
            case 1:
                this.portRow.setVisibility(View.GONE);
                this.addressRow.setVisibility(View.VISIBLE);
                this.snRow.setVisibility(View.GONE);
                title = getString(R.string.quick_ddns);
                break;
            case 2:
                this.portRow.setVisibility(View.GONE);
                this.addressRow.setVisibility(View.VISIBLE);
                this.snRow.setVisibility(View.GONE);
                title = getString(R.string.dahua_ddns);
                break;
            case 3:
                this.portRow.setVisibility(View.VISIBLE);
                this.addressRow.setVisibility(View.VISIBLE);
                this.snRow.setVisibility(View.GONE);
                title = getString(R.string.ip_domian);
                break;
            case 0:
            case 4:
                this.portRow.setVisibility(View.GONE);
                this.addressRow.setVisibility(View.GONE);
                this.snRow.setVisibility(View.VISIBLE);
                title = getString(R.string.p_to_p);
                // The "flag" extra replaces the peer-to-peer title with the add-device title.
                // getTitleForType applies the same rule.
                if (getIntent().getBooleanExtra("flag", false)) {
                    title = getString(R.string.dev_add_device);
                }
                break;
            case 5:
                this.registerModeRow.setVisibility(View.GONE);
                this.portRow.setVisibility(View.GONE);
                this.addressRow.setVisibility(View.GONE);
                this.snRow.setVisibility(View.VISIBLE);
                this.titleRightIcon.setVisibility(View.INVISIBLE);
                this.previewButtonRow.setVisibility(View.GONE);
                this.nextButton.setVisibility(View.VISIBLE);
                this.checkVtoRow.setVisibility(View.GONE);
                title = getString(R.string.dev_type_smart_cinfig);
        }

        registerModeText.setText(title);
    }

    private void setupAddressHint() {
        // Only types 1 and 2 get a domain suffix hint. Every other type sets a null hint.
        String hint = null;
        switch (this.deviceType) {
            case 1:
                hint = ".quickddns.com";
                break;
            case 2:
                hint = ".dahuaddns.com";
        }

        final String suffix = hint;
        this.addressEdit.setHint(hint);
        // A field that holds nothing but one of the two suffixes is cleared, so the hint shows
        // instead.
        hint = this.addressEdit.getText().toString().trim();
        if ((".dahuaddns.com".equals(hint)) || (".quickddns.com".equals(hint))) {
            this.addressEdit.setText("");
        }
        // When an empty address field gains focus, it is filled with the type's suffix and the
        // cursor goes to position 0, so the host part is typed in front of the suffix. For types
        // without a suffix, the field is set to null text.
        this.addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ((DeviceDetailActivity.this.addressEdit.getText().toString().length() == 0) && (hasFocus)) {
                    DeviceDetailActivity.this.addressEdit.setText(suffix);
                    DeviceDetailActivity.this.addressEdit.setSelection(0);
                }
            }
        });
    }

    /**
     * Expects a stored device with this id; the values read here become the saved* baseline for
     * validateInput.
     */
    private void loadDevice(int deviceId) {
        DeviceInfo dev = DeviceManager.getInstance().getDevice(deviceId);
        this.savedAddress = dev.getAddress();
        this.savedPort = dev.getPort();
        this.savedUserName = dev.getUserName();
        this.savedPassword = dev.getPassword();
        this.savedName = dev.getDeviceName();
        this.previewType = dev.getPreviewType();
        // Converts the stored one-based playback type back to a chooser index. For example, a
        // stored 2 becomes index 1.
        this.playbackType = (dev.getPlaybackType() - 1);
        this.deviceType = dev.getDeviceType();
        if(dev.hasVto() == true){
            this.containsVto = 1;
        }else{
            this.containsVto = 0;
        }
        // Kept so that the edit path of the save icon writes the same count back when no login has
        // run.
        this.channelNumber = dev.getChannelCount();
        // The form is filled after all fields are set, because fillForm reads savedAddress,
        // deviceType and containsVto.
        fillForm();
    }

    private void fillAddressField(int deviceType) {
        // The serial types 0, 4 and 5 put the stored address into the serial number field. Types 1
        // to 3 use the address field. Any other value fills neither.
        switch (deviceType) {
            case 0:
            case 4:
                this.snEdit.setText(this.savedAddress);
                break;
            case 1:
                this.addressEdit.setText(this.savedAddress);
                break;
            case 2:
                this.addressEdit.setText(this.savedAddress);
                break;
            case 3:
                this.addressEdit.setText(this.savedAddress);
                break;
            case 5:
                this.snEdit.setText(this.savedAddress);
        }
    }

    private String getAddressText(int deviceType) {
        String text = null;
        // Returns the trimmed text of the field that deviceType uses, upper-cased with Locale.US
        // except for type 3. For a value outside 0 to 5 it returns null.
        switch (deviceType) {
            case 0:
            case 4:
                text = this.snEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 1:
                text = this.addressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 2:
                text = this.addressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 3:
                text = this.addressEdit.getText().toString().trim();
                break;
            case 5:
                text = this.snEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;

        }

        return text;
    }

    private void refreshFieldErrors() {
        // Re-applies each field's current error text. onConfigurationChanged calls this so the
        // errors show again in the new configuration; the serial number field is not included.
        this.nameEdit.setError(this.nameEdit.getError());
        this.addressEdit.setError(this.addressEdit.getError());
        this.portEdit.setError(this.portEdit.getError());
        this.userNameEdit.setError(this.userNameEdit.getError());
        this.passwordEdit.setError(this.passwordEdit.getError());
    }

    private void initViews() {
        // Runs first because it sets titleRightIcon, previewButtonRow and nextButton, which
        // applyDeviceType changes later in onCreate.
        initTitleBar();
        this.registerModeRow = findViewById(R.id.register_mode_row);

        this.portRow = findViewById(R.id.port_row);

        this.snRow = findViewById(R.id.sn_row);

        this.addressRow = findViewById(R.id.address_row);

        this.nameEdit = ((EditText) findViewById(R.id.device_edit_name));
        this.addressEdit = ((EditText) findViewById(R.id.device_edit_address));
        this.snEdit = ((EditText) findViewById(R.id.device_edit_sn));
        this.portEdit = ((EditText) findViewById(R.id.device_edit_port));
        this.userNameEdit = ((EditText) findViewById(R.id.device_edit_user_name));
        this.passwordEdit = ((EditText) findViewById(R.id.device_edit_password));

        this.previewSpinner = ((Spinner) findViewById(R.id.spinner_preview));
        this.playbackSpinner = ((Spinner) findViewById(R.id.spinner_play_back));

        this.playbackRow = findViewById(R.id.playback_row);

        this.checkVtoRow = findViewById(R.id.check_vto_fun);
        this.checkVtoResultText = ((TextView) findViewById(R.id.show_checkvto_result));

        this.sdcardStateRow = findViewById(R.id.sdcard_state);
        this.sdcardStateRow.setOnClickListener(this);

        // toggle password visibility
        passwordEyeIcon = (ImageView) findViewById(R.id.iv_pwd_eye);
        passwordEyeIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The icon state is read by comparing drawable constant states. A match with the
                // closed icon means the password is hidden now and is about to be shown.
                if(passwordEyeIcon.getDrawable().getCurrent().getConstantState()
                        .equals(getResources().getDrawable(R.drawable.common_body_password_close_n).getConstantState())){ //closed

                    passwordEyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.common_body_password_open_n));
                    // Plain text class without the password variation shows the characters.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    passwordEyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.common_body_password_close_n));
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type switch.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());                 //select to end
            }
        });

        this.sdcardStateRow.setVisibility(View.GONE);
        final View lastRow = findViewById(R.id.playback_row);
        // With VTO disabled the check row is hidden, and the playback row gets the last-item
        // background so the table still ends with the right shape.
        if(!OEMConfig.instance().getEnableVTO().equals("true")){
            this.checkVtoRow.setVisibility(View.GONE);
            lastRow.setBackgroundResource(R.drawable.table_last_item);
        }

        this.playbackRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceDetailActivity.this.showPlaybackChooser();
            }
        });

        this.registerModeText = ((TextView) findViewById(R.id.register_mode_text));
        this.livePreviewRow = findViewById(R.id.live_preview_row);
        this.livePreviewRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceDetailActivity.this.showPreviewChooser();
            }
        });

        // check the video intercom device, by clicking the button
        this.checkVtoButton = ((ImageView) findViewById(R.id.check_vto_btn));
        this.checkVtoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VTO check logs in without leaving the screen, and only after the form passes
                // validation.
                if(validateInput()){
                    verifyAndConnect( false );
                }
            }
        });
    }

    private void initFocusListeners() {
        // Each field puts its cursor after the trimmed text when the screen starts and when it
        // gains focus.
        this.nameEdit.setSelection(this.nameEdit.getText().toString().trim().length());
        this.addressEdit.setSelection(this.addressEdit.getText().toString().trim().length());
        this.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    DeviceDetailActivity.this.nameEdit.setSelection(DeviceDetailActivity.this.nameEdit.getText()
                            .toString().trim().length());
            }
        });
        // The listener of setupAddressHint still fills in the domain suffix, after the cursor moves.
        final View.OnFocusChangeListener hintListener = this.addressEdit.getOnFocusChangeListener();
        // Must be installed after setupAddressHint, since it wraps the listener that method set
        // and calls it after moving the cursor.
        this.addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    DeviceDetailActivity.this.addressEdit.setSelection(DeviceDetailActivity.this.addressEdit.getText()
                            .toString().trim().length());
                hintListener.onFocusChange(v, hasFocus);
            }
        });
        this.snEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DeviceDetailActivity.this.snEdit.setSelection(DeviceDetailActivity.this.snEdit.getText()
                            .toString().trim().length());
                }
            }
        });
        this.portEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    DeviceDetailActivity.this.portEdit.setSelection(DeviceDetailActivity.this.portEdit.getText()
                            .toString().trim().length());
            }
        });
        this.userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    DeviceDetailActivity.this.userNameEdit.setSelection(DeviceDetailActivity.this.userNameEdit.getText()
                            .toString().trim().length());
            }
        });
        this.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    DeviceDetailActivity.this.passwordEdit.setSelection(DeviceDetailActivity.this.passwordEdit.getText()
                            .toString().trim().length());
            }
        });
    }

    private void initTitleBar() {
        this.titleLeftIcon = ((ImageView) findViewById(R.id.title_left_image));
        // The back icon goes through exitPage, the same as the back key.
        this.titleLeftIcon.setBackgroundResource(R.drawable.title_manage_back_btn);
        this.titleLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceDetailActivity.this.exitPage();
            }
        });
        this.titleText = ((TextView) findViewById(R.id.title_center));
        // A "name" extra wins as the screen title. Without it the title follows deviceType, which
        // readIntentExtras has already set.
        String deviceName = getIntent().getStringExtra("name");
        if (deviceName == null) {
            this.titleText.setText(getTitleForType());
        } else {
            this.titleText.setText(deviceName);
        }

        this.titleRightIcon = ((ImageView) findViewById(R.id.title_right_image));
        this.titleRightIcon.setBackgroundResource(R.drawable.title_save_btn);
        this.titleRightIcon.setVisibility(View.VISIBLE);

        this.previewButtonRow = findViewById(R.id.preview_btn);
        // The preview button validates, then logs in and returns the channel ids to the caller on
        // success.
        this.previewButtonRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceDetailActivity.this.validateInput()) {
                    DeviceDetailActivity.this.verifyAndConnect( true );
                }
            }
        });

        this.nextButton = findViewById(R.id.next_btn);
        // The next button, shown only for type 5, is handled in onClick.
        this.nextButton.setOnClickListener(this);
    }

    private String getTitleForType() {
        String title = null;
        // Gives the same titles as applyDeviceType, including the "flag" rule for types 0 and 4.
        // Other values return null.
        switch (this.deviceType) {
            case 0:
            case 4:
                title = getString(R.string.p_to_p);
                if (getIntent().getBooleanExtra("flag", false)) {
                    title = getString(R.string.dev_add_device);
                }
                break;
            case 1:
                title = getString(R.string.quick_ddns);
                break;
            case 2:
                title = getString(R.string.dahua_ddns);
                break;
            case 3:
                title = getString(R.string.ip_domian);
                break;
            case 5:
                title = getString(R.string.dev_type_smart_cinfig);
                break;
        }
        return title;
    }

    private void dismissProgress() {
        // connecting is cleared only when a dialog is showing. Both the worker thread and
        // onDestroy call this.
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
            this.connecting = false;
        }
    }

    private void fillForm() {
        // Old error marks are cleared before the stored values are filled in.
        this.nameEdit.setError(null);
        this.addressEdit.setError(null);
        this.portEdit.setError(null);
        this.userNameEdit.setError(null);
        this.passwordEdit.setError(null);

        fillAddressField(this.deviceType);
        this.nameEdit.setText(this.savedName);
        this.portEdit.setText(this.savedPort);
        this.userNameEdit.setText(this.savedUserName);
        this.passwordEdit.setText(this.savedPassword);

        // The VTO result text shows the stored flag before any new check has run.
        if(this.containsVto == 1){
            checkVtoResultText.setText(getResources().getString(R.string.contain_VTO));
        }else{
            checkVtoResultText.setText(getResources().getString(R.string.not_contain_VTO));
        }
    }

    private boolean validateInput() {
        // The checks run in a fixed order: name, port, address, duplicate address, user name, then
        // password. The first failure sets an error on its field, focuses it and returns false, so
        // only one error is shown at a time.
        boolean flag = false;

        // check device name
        if (this.nameEdit.getText().toString().trim().length() == 0) {
            this.nameEdit.setError(getString(R.string.dev_msg_name_null));
            this.nameEdit.requestFocus();
        } else if (!ActivityUtils.isValidName(this.nameEdit.getText().toString().trim())) {
            this.nameEdit.setError(getString(R.string.common_name_invalid));
            this.nameEdit.requestFocus();
        } else if (this.nameEdit.getText().toString().trim().length() > 80) {
            this.nameEdit.setError(getString(R.string.remote_chn_chn_name_too_long));
            this.nameEdit.requestFocus();
        }
        // check if the device exists
        else if ((!this.nameEdit.getText().toString().trim().equals(this.savedName))
                && (DeviceManager.getInstance().isDeviceNameExist(this.nameEdit.getText().toString().trim(), 0))) {
            this.nameEdit.setError(getString(R.string.dev_msg_dev_exsit));
            this.nameEdit.requestFocus();
        }
        // check port
        else if (this.portEdit.getText().toString().length() == 0) {
            this.portEdit.setError(getString(R.string.dev_msg_port_null));
            this.portEdit.requestFocus();
        } else {

            try {
                int r = Integer.parseInt(this.portEdit.getText().toString());
                // Accepts ports 1 to 65535. For example, "0" and "70000" are rejected here, and
                // "8o" is rejected in the catch below after parseInt throws.
                if ((r > 65535) || (r <= 0)) {
                    this.portEdit.setError(getString(R.string.dev_msg_port_invalid));
                    this.portEdit.requestFocus();
                    return flag;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.portEdit.setError(getString(R.string.dev_msg_port_invalid));
                this.portEdit.requestFocus();
                return flag;
            }

            // check address
            if (getAddressText(this.deviceType).length() == 0) {
                switch (this.deviceType) {
                    case 0:
                    case 4:
                        this.snEdit.setError(getString(R.string.dev_msg_sn_null));
                        this.snEdit.requestFocus();
                        break;
                    case 1:
                        this.addressEdit.setError(getString(R.string.dev_msg_ip_null));
                        this.addressEdit.requestFocus();
                        break;
                    case 2:
                        this.addressEdit.setError(getString(R.string.dev_msg_ip_null));
                        this.addressEdit.requestFocus();
                        break;
                    case 3:
                        this.addressEdit.setError(getString(R.string.dev_msg_ip_null));
                        this.addressEdit.requestFocus();
                        break;
                    case 5:
                        this.snEdit.setError(getString(R.string.dev_msg_sn_null));
                        this.snEdit.requestFocus();
                        break;
                }

            }
            // check if the device exists
            else if ((getAddressText(this.deviceType).equalsIgnoreCase(this.savedAddress))
                    && (this.portEdit.getText().toString().trim().equals(this.savedPort))
                    || (!DeviceManager.getInstance().isDeviceExist(getAddressText(this.deviceType).toUpperCase(Locale.US), this.portEdit
                    .getText().toString().trim(), 0))) {
                // check user name
                if (this.userNameEdit.getText().toString().trim().length() == 0) {
                    this.userNameEdit.setError(getString(R.string.dev_msg_username_null));
                    this.userNameEdit.requestFocus();
                } else if (!ActivityUtils.isValidName(this.userNameEdit.getText().toString().trim())) {
                    this.userNameEdit.setError(getString(R.string.dev_msg_username_invalid));
                    this.userNameEdit.requestFocus();
                }
                // check password
                else if (!isPasswordValid()) {
                    this.passwordEdit.setError(getString(R.string.dev_msg_password_invalid));
                    this.passwordEdit.requestFocus();
                } else {
                    flag = true;
                }

            } else {
                // The duplicate address error goes on the serial number field for types 0, 4 and 5
                // and on the address field for types 1 to 3.
                switch (this.deviceType) {
                    case 0:
                    case 4:
                        this.snEdit.setError(getString(R.string.dev_msg_dev_exsit));
                        this.snEdit.requestFocus();
                        break;
                    case 1:
                        this.addressEdit.setError(getString(R.string.dev_msg_dev_exsit));
                        this.addressEdit.requestFocus();
                        break;
                    case 2:
                        this.addressEdit.setError(getString(R.string.dev_msg_dev_exsit));
                        this.addressEdit.requestFocus();
                        break;
                    case 3:
                        this.addressEdit.setError(getString(R.string.dev_msg_dev_exsit));
                        this.addressEdit.requestFocus();
                        break;
                    case 5:
                        this.snEdit.setError(getString(R.string.dev_msg_dev_exsit));
                        this.snEdit.requestFocus();
                        break;
                }
            }
        }

        return flag;
    }

    private boolean isWifiConnected() {
        boolean flag = false;
        // A toast is shown when Wi-Fi is not connected.
        if (NetworkUtils.isWifiConnected(this)) {
            flag = true;
        } else {
            showToast(R.string.smartconfig_msg_no_wifi);
        }
        return flag;
    }

    private boolean isPasswordValid() {
        boolean valid = false;
        try {
            // Allows at most 32 bytes once encoded as UTF-8, and an empty password passes. For
            // example, 32 ASCII characters pass, but 11 characters of 3 bytes each make 33 bytes
            // and fail.
            if (this.passwordEdit.getText().toString().trim().getBytes("utf-8").length <= 32) {
                valid = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return valid;
    }

    private void showPreviewChooser() {
        // The item list and the dialog are built once and reused, so the checked item reflects
        // previewType only at first opening.
        if (this.previewItems == null) {
            this.previewItems = new ArrayList();
            for (int i = 0; i < this.streamTypes.length; i++) {
                SelectableItem item = new SelectableItem(this.streamTypes[i], i);
                if (i == this.previewType) {
                    item.setChecked(true);
                }
                this.previewItems.add(item);
            }
        }

        if (this.previewPicker == null) {
            this.previewPicker = new ListDialog.ListDialogBuilder(this)
                    .setTitle(getResources().getString(R.string.fun_preview)).setItems(this.previewItems)
                    .setListener(new ListDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(SelectableItem item) {
                            // A selection changes only previewType and the label. The spinner
                            // keeps its old position.
                            DeviceDetailActivity.this.previewType = item.index;
                            DeviceDetailActivity.this.livePreviewText.setText(item.label);
                        }
                    }).create();
        }
        this.previewPicker.show();
    }

    private void showPlaybackChooser() {
        // Built once like the preview list. The checked item follows playbackType, the zero-based
        // index.
        if (this.playbackItems == null) {
            this.playbackItems = new ArrayList();
            for (int i = 0; i < this.streamTypes.length; i++) {
                SelectableItem item = new SelectableItem(this.streamTypes[i], i);
                if (i == this.playbackType) {
                    item.setChecked(true);
                }
                this.playbackItems.add(item);
            }
        }
        if (this.playbackPicker == null) {
            this.playbackPicker = new ListDialog.ListDialogBuilder(this)
                    .setTitle(getResources().getString(R.string.fun_playback)).setItems(this.playbackItems)
                    .setListener(new ListDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(SelectableItem item) {
                            // Stores the zero-based index; the +1 is added where the device is
                            // saved.
                            DeviceDetailActivity.this.playbackType = item.index;
                            DeviceDetailActivity.this.playbackText.setText(item.label);
                        }
                    }).create();
        }
        this.playbackPicker.show();
    }

    @Override
    public void onSpaceInfoReceived(int result, int usedSize, int freeSize) {
        hideProgressDialog();
        // -1 means the query failed and 0 means no card. Any other result opens the SD card screen
        // with the device id and the used and free sizes.
        if (result == -1) {
            showToast(R.string.dev_sdcard_get_faile);
        } else if (result == 0) {
            showToast(R.string.dev_sdcard_nocard);
        } else {
            Intent intent = new Intent();
            intent.putExtra("DeviceId", this.deviceId);
            intent.putExtra("UsedSpace", usedSize);
            intent.putExtra("UnuseSpace", freeSize);
            intent.setClass(this, SDCardStateActivity.class);
            startActivity(intent);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 101 result from request 127 or from smart configuration is passed on to this screen's
        // caller with the same extras, and this screen finishes.
        if ((requestCode == 127) && (resultCode == 101)) {
            Intent i = new Intent();
            i.putExtras(data.getExtras());
            setResult(101, i);
            finish();
        } else if ((requestCode == AppDefine.IntentCode.SMARTCONFIG_REQUEST_CODE) && (resultCode == 101)) {
            Intent i = new Intent();
            i.putExtras(data.getExtras());
            setResult(101, i);
            finish();
        } else if ((requestCode == AppDefine.IntentCode.SMARTCONFIG_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            // A smart configuration run that returns RESULT_OK takes over its device id when the
            // "deviceId" key is present.
            if (data.getExtras().containsKey("deviceId")) {
                this.deviceId = data.getIntExtra("deviceId", -1);
            }
        } else if(resultCode == RESULT_OK){
            // Any other RESULT_OK, such as the scanner started by onTDCodeClick, switches the
            // screen to type 0 and puts the returned "result" string into the serial number field.
            String result = data.getExtras().getString("result");
            applyDeviceType(0);
            // The old error is cleared only for a non-empty result. An empty result is still
            // written into the field.
            if(!TextUtils.isEmpty(result)){
                snEdit.setError(null);
            }
            snEdit.setText(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // Smart configuration needs a valid form and a Wi-Fi connection. isWifiConnected
                // shows its own toast when there is none.
                if ((validateInput()) && (isWifiConnected())) {
                    // From API level O_MR1 on, the fine location permission is requested first,
                    // and the screen is started only when it is granted. Older versions start it
                    // right away with the same bundle.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        HiPermission.create(this)
                                .checkSinglePermission("android.permission.ACCESS_FINE_LOCATION", new PermissionCallback() {
                                    @Override
                                    public void onDeny(String permissionName, int result) {

                                    }

                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onGuarantee(String permissionName, int result) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("devName", DeviceDetailActivity.this.nameEdit.getText().toString().trim());
                                        bundle.putString("devSN", DeviceDetailActivity.this.getAddressText(DeviceDetailActivity.this.deviceType));
                                        bundle.putString("devUsername", DeviceDetailActivity.this.userNameEdit.getText().toString().trim());
                                        bundle.putString("devPassword", DeviceDetailActivity.this.passwordEdit.getText().toString().trim());
                                        bundle.putInt("devPreviewType", DeviceDetailActivity.this.previewType);
                                        // Sent one higher, matching the stored playback type.
                                        bundle.putInt("devPlaybackType", DeviceDetailActivity.this.playbackType + 1);
                                        intent.putExtras(bundle);
                                        intent.setClass(DeviceDetailActivity.this, SmartConfigActivity.class);
                                        DeviceDetailActivity.this.startActivityForResult(intent, AppDefine.IntentCode.SMARTCONFIG_REQUEST_CODE);
                                        DeviceDetailActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                                    }
                                });
                    }else{
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("devName", this.nameEdit.getText().toString().trim());
                        bundle.putString("devSN", this.getAddressText(this.deviceType));
                        bundle.putString("devUsername", this.userNameEdit.getText().toString().trim());
                        bundle.putString("devPassword", this.passwordEdit.getText().toString().trim());
                        bundle.putInt("devPreviewType", this.previewType);
                        bundle.putInt("devPlaybackType", this.playbackType + 1);
                        intent.putExtras(bundle);
                        intent.setClass(this, SmartConfigActivity.class);
                        this.startActivityForResult(intent, AppDefine.IntentCode.SMARTCONFIG_REQUEST_CODE);
                        this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                    }
                }
                break;
            case R.id.sdcard_state:
                // The progress dialog stays up until onSpaceInfoReceived hides it.
                showProgressDialog(R.string.common_msg_wait, false);
                DeviceInfo dev = DeviceManager.getInstance().getDevice(this.deviceId);
                // The query runs as an AsyncTask for the device with the current id. Its result
                // arrives in onSpaceInfoReceived.
                new SdCardQueryTask(dev, this).execute(new String[0]);
                break;
            default:
                break;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Field errors are re-applied before the framework handles the new configuration.
        refreshFieldErrors();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_edit);
        getWindow().setSoftInputMode(18);
        // Must come before initViews, because initTitleBar builds its title from deviceType.
        readIntentExtras();
        initViews();
        // Must come before initFocusListeners, which wraps the address focus listener installed
        // here.
        setupAddressHint();

        if (this.actionType.equals("add")) {
            // A prefilled add screen takes the device name, port and address from extras; the
            // "name" extra fills the address field here and is also used as the title by
            // initTitleBar.
            this.savedName = getIntent().getStringExtra("deviceName");
            this.savedPort = getIntent().getStringExtra("port");
            this.savedAddress = getIntent().getStringExtra("name");
            if (this.savedName != null) {
                this.nameEdit.setText(this.savedName);
                this.addressEdit.setText(this.savedAddress);
                this.portEdit.setText(this.savedPort);
                // The saved* fields are cleared after copying, so validateInput runs its duplicate
                // checks on these values as for any new device.
                this.savedName = null;
                this.savedPort = null;
                this.savedAddress = null;
            }
        } else if (this.actionType.equals("edit")) {
            // In edit mode the stored row replaces deviceType, types, names and the VTO flag
            // before the rows are laid out.
            this.deviceId = getIntent().getIntExtra("id", -1);
            loadDevice(this.deviceId);
        }

        //save setting
        this.titleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceDetailActivity.this.actionType.equals("add")) {
                    // An "index" extra from the caller is sent back with RESULT_OK, so the caller
                    // knows which entry was added.
                    int index = DeviceDetailActivity.this.getIntent().getIntExtra("index", -1);
                    if (DeviceDetailActivity.this.validateInput()) {

                        // If the VTO check never ran, channelVtoFlags is empty and the device is saved
                        // with one channel. Otherwise it is saved with one channel per collected
                        // entry.
                        DeviceDetailActivity.this.channelNumber = (channelVtoFlags.isEmpty() ? 1 : channelVtoFlags.size());
                        DeviceDetailActivity.this.saveNewDevice(DeviceDetailActivity.this.channelNumber);
                        // A failed save stays on the screen (with its error dialog when it threw).
                        if (DeviceDetailActivity.this.deviceId == -1) {
                            return;
                        }
                        // store the channel count and whether the device contains VTO
                        DeviceManager.getInstance().setChannelCount(
                                DeviceDetailActivity.this.channelNumber, DeviceDetailActivity.this.deviceId);
                        // The VTO flag and one flag per collected channel are stored only when VTO
                        // is enabled in the OEM config.
                        if ((DeviceDetailActivity.this.deviceId != -1) && (OEMConfig.instance().getEnableVTO().equals("true"))) {
                            DeviceManager.getInstance().setContainsVto(containsVto, deviceId);
                            for(int i = 0; i < channelVtoFlags.size(); i++) {
                                ChannelManager.getInstance().setChannelId(channelVtoFlags.get(i), deviceId, i);
                            }
                        }

                        if (index != -1) {
                            Intent intent = new Intent();
                            intent.putExtra("index", index);
                            DeviceDetailActivity.this.setResult(RESULT_OK, intent);
                        } else {
                            DeviceDetailActivity.this.setResult(RESULT_OK);
                        }

                        DeviceDetailActivity.this.finish();
                    }

                }
                else if (DeviceDetailActivity.this.validateInput()) {
                    // The edit path writes every form value, and the in-memory channel count, back
                    // to the stored row.
                    DeviceInfo dev = DeviceManager.getInstance().getDevice(
                            DeviceDetailActivity.this.deviceId);
                    dev.setAddress(DeviceDetailActivity.this.getAddressText(DeviceDetailActivity.this.deviceType));
                    dev.setPort(DeviceDetailActivity.this.portEdit.getText().toString().trim());
                    dev.setUserName(DeviceDetailActivity.this.userNameEdit.getText().toString().trim());
                    dev.setPassword(DeviceDetailActivity.this.passwordEdit.getText().toString().trim());
                    dev.setDeviceName(DeviceDetailActivity.this.nameEdit.getText().toString().trim());
                    dev.setChannelCount(DeviceDetailActivity.this.channelNumber);
                    dev.setPreviewType(DeviceDetailActivity.this.previewType);
                    dev.setPlaybackType(DeviceDetailActivity.this.playbackType + 1);
                    dev.setDeviceType(DeviceDetailActivity.this.deviceType);
                    DeviceManager.getInstance().updateDevice(dev);

                    //change the data of Pre-logined module
                    INameSolution.instance().updatePreLoginDevice(DeviceLoginHelper.getInstance().buildDeviceLoginInfo(dev));

                    // The device is logged out after the update so that its next login uses the
                    // new values.
                    DeviceLoginHelper.getInstance().logoutDevice(DeviceDetailActivity.this.deviceId);
                    DeviceDetailActivity.this.setResult(RESULT_OK);
                    DeviceDetailActivity.this.finish();
                }
            }
        });

        // Runs after loadDevice so that the stored type chooses the visible rows and the mode
        // title.
        applyDeviceType(this.deviceType);
        this.livePreviewText = ((TextView) findViewById(R.id.live_preview_text));
        this.playbackText = ((TextView) findViewById(R.id.play_back_text));

        TextView textPreview = (TextView) findViewById(R.id.text_preview);
        textPreview.setText(textPreview.getText() + ":");

        TextView textPlayback = (TextView) findViewById(R.id.text_playback);
        textPlayback.setText(textPlayback.getText() + ":");

        this.streamTypes = new String[]{getString(R.string.dev_stream_main), getString(R.string.dev_stream_extra)};

        // One adapter is shared by both spinners. Their positions are set from the current indexes
        // but are not read back anywhere in this class.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.streamTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.previewSpinner.setAdapter(adapter);
        this.previewSpinner.setSelection(this.previewType);
        this.livePreviewText.setText(this.streamTypes[this.previewType]);

        this.playbackSpinner.setAdapter(adapter);
        this.playbackSpinner.setSelection(this.playbackType);
        this.playbackText.setText(this.streamTypes[this.playbackType]);

        initFocusListeners();
    }

    @Override
    protected void onDestroy() {
        // Closes a login progress dialog still showing when the activity is destroyed.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back goes through exitPage, and true is not returned for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void onTDCodeClick(View view){
        // The scanner starts only after the camera permission is granted. Its result comes back
        // with CAPTUER_REQUEST_CODE.
        HiPermission.create(this).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
            @Override
            public void onDeny(String permissionName, int result) {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onGuarantee(String permissionName, int result) {
                // Runs only when the camera permission is granted. The scanned text comes back
                // through the RESULT_OK branch of onActivityResult.
                Intent intent = new Intent(DeviceDetailActivity.this, CaptureActivity.class);
                DeviceDetailActivity.this.startActivityForResult(intent, AppDefine.IntentCode.CAPTUER_REQUEST_CODE);
            }
        });
    }
}
