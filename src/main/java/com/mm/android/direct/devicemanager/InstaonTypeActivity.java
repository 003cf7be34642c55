/*
 * Signs in to a cloud account and imports that account's devices into the local device store. The
 * login button starts a worker thread that fetches the device list, adds new devices to
 * DeviceManager, and posts the return code to the handler as message 100. The handler saves the
 * account name, password and logged-in flag to the "dss_config" preferences, then either finishes
 * with RESULT_OK or shows an error toast. The title button and a "back" broadcast both go through
 * cancelLogin, which interrupts the worker, releases the dialog and receiver, and finishes.
 */
package com.mm.android.direct.devicemanager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.utils.ActivityUtils;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.buss.login.DeviceLoginHelper;

import java.util.ArrayList;
import java.util.List;

public class InstaonTypeActivity extends BaseActivity {

    private EditText userNameEdit, passwordEdit;
    private TextView loginButton;
    private TextView registerText, forgotPwdText;

    private ProgressDialog progressDialog;
    
    /**
     * Holds the current worker; login waits for the previous worker through joinLoginThread before
     * replacing it.
     */
    private Thread loginThread;
    
    /**
     * Shared with the worker thread; it is cleared at the start of each run and filled by
     * getDeviceList.
     */
    private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    private BackReceiver backReceiver;
    
    private void initViews() {
        View titleView = findViewById(R.id.title);
        View leftImageBtn = titleView.findViewById(R.id.title_left_image);
        leftImageBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImageBtn.setVisibility(View.VISIBLE);
        leftImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is RESULT_OK even when no login took place.
                setResult(RESULT_OK, null);
                cancelLogin();
                finish();
            }
        });
        TextView titleTextView = (TextView) titleView.findViewById(R.id.title_center);
        titleTextView.setText(R.string.ddns_dev_ddns);

        userNameEdit = (EditText) findViewById(R.id.user_name);
        passwordEdit = (EditText) findViewById(R.id.password);

        registerText = (TextView) findViewById(R.id.register);
        registerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openUrl("http://cloud-portal.example/users/register_link");
            }
        });

        forgotPwdText = (TextView) findViewById(R.id.forgot_pwd);
        forgotPwdText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openUrl("http://cloud-portal.example/users/register_forget");
            }
        });

        loginButton = (TextView) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userName = userNameEdit.getText().toString().trim();
                // An empty or all-space user name is rejected in place; the password is trimmed
                // but may be empty.
                if (userName.length() == 0) {
                    userNameEdit.setError(getString(R.string.cloud_disk_account_null));
                    userNameEdit.requestFocus();
                } else {
                    String password = passwordEdit.getText().toString().trim();
                    login(userName, password);
                }
            }
        });
    }

    /**
     * If no app can open the link, startActivity throws and a generic error toast is shown
     * instead.
     */
    private void openUrl(String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.common_msg_unknow_error), 2000).show();
        }
    }

    private void login(final String username, final String password) {
        // Not cancelable, so the user cannot dismiss it while the worker runs; either the worker
        // or cancelLogin closes it.
        progressDialog = ProgressDialog.show(this, getString(R.string.common_msg_title),
                getString(R.string.common_msg_wait));
        progressDialog.setCancelable(false);
        
        // Blocks the UI thread until any earlier login run has finished.
        joinLoginThread();
        // The worker keeps its own reference, since cancelLogin may clear the field meanwhile.
        final ProgressDialog dialog = progressDialog;
        
        loginThread = new Thread() {
            @Override
            public void run() {
                devices.clear();
                int getDeviceListRet = DeviceLoginHelper.getInstance().getDeviceList(username,
                        password, 0, devices);
                // add every returned device that is not stored yet, with an offset id
                for (DeviceInfo dev : devices) {
                    if (!DeviceManager.getInstance().isDeviceNameExist(dev.getDeviceName(), 0)) {
                        if (!DeviceManager.getInstance().isDeviceExist(dev.getAddress(), String.valueOf(dev.getPort()), 0)) {
                            // For example, a returned id of 7 is stored as 1000007.
                            dev.setId(1000000 + dev.getId());
                            DeviceManager.getInstance().addDevice(dev, getString(R.string.remote_chn_num),
                                    getString(R.string.fun_alarm_out));
                        }
                    }
                }
                // The return code reaches the UI thread through the handler, which alone touches
                // views and preferences.
                Message msg = new Message();
                msg.what = 100;
                msg.arg1 = getDeviceListRet;
                handler.sendMessage(msg);
                dialog.dismiss();
            }
        };
        loginThread.start();
    }
    
    /**
     * If the wait is interrupted, the field keeps the old thread and the new worker replaces it
     * afterwards.
     */
    private void joinLoginThread(){
        if (loginThread != null) {
            try {
                loginThread.join();
                loginThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Interrupting only signals the worker. If the worker still finishes, its message is dropped
     * because the handler ignores messages once the activity is finishing.
     */
    private void cancelLogin() {
        if (loginThread != null && loginThread.isAlive()) {
            loginThread.interrupt();
            loginThread = null;
        }
        releaseResources();
        finish();
    }
    
    private void releaseResources(){
        dismissProgressDialog();
        unregisterBackReceiver();
    }
    
    private void dismissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    private void registerBackReceiver(){
        IntentFilter backFilter = new IntentFilter();
        backFilter.addAction("back");
        backReceiver = new BackReceiver();
        registerReceiver(backReceiver, backFilter);
    }
    
    private void unregisterBackReceiver(){
        // The null check lets both cancelLogin and onDestroy call this without unregistering the
        // receiver twice.
        if (backReceiver != null) {
            unregisterReceiver(backReceiver);
            backReceiver = null;
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Drops results that arrive after cancelLogin or the back button has already finished
            // the screen.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
            case 100:
                SharedPreferences prefs = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // This default toast text covers every code without its own case, including -1.
                int resId = R.string.common_msg_request_timeout;
                // The account signed in with (0 or 1) is kept for DeviceTypeActivity and the
                // device manager's refresh.
                if (msg.arg1 == 0 || msg.arg1 == 1) {
                    editor.putString("ddnsName", userNameEdit.getText().toString().trim());
                    editor.putString(AppDefine.SharedDefine.SHSRED_DSS_PSD, passwordEdit.getText().toString().trim());
                }

                if (msg.arg1 != 0) {
                    // Code 1 marks the account logged in and picks the empty-device text. Code 2
                    // clears the flag and picks the password-error text. Code -1 clears the flag
                    // and keeps the timeout text. Any other non-zero code leaves the flag
                    // untouched.
                    switch (msg.arg1) {
                    case 1: {
                        editor.putBoolean("ddnsLogined", true);
                        resId = R.string.ddns_empty_dev;
                    }
                        break;
                    case 2:
                        resId = R.string.common_msg_pwd_modify_login_error;
                        editor.putBoolean("ddnsLogined", false);
                        break;
                    case -1:
                        editor.putBoolean("ddnsLogined", false);
                    default:
                        break;
                    }
                    editor.commit();
                    showToast(resId);
                } else {
                    // Success records the login and closes at once without a toast.
                    editor.putBoolean("ddnsLogined", true);
                    editor.commit();
                    setResult(RESULT_OK);
                    finish();
                    return;
                }

                // Code 1 is the only one that shows a toast and also closes with RESULT_OK.
                if (resId == R.string.ddns_empty_dev) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyActivityStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instaon_layout);
        
        initViews();
        
        // While this screen exists, any broadcast with the action "back" cancels the login and
        // closes it.
        registerBackReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterBackReceiver();
        super.onDestroy();
    }
    
    private class BackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("back")) {
                cancelLogin();
            }
        }
    }

}
