/*
 * Runs a network SDK device search while the screen exists. Devices reporting byInitStatus 1 are
 * collected, on the UI thread, into parallel serial and label lists. A tapped row leads to a
 * password prompt, and InitDevAccount is then called for the "admin" account on a background
 * thread. A device that initialises is taken off the list. The search starts in onCreate and stops
 * in onDestroy.
 */
package com.mm.android.direct.deviceinit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.UIHelper;
import com.mm.util.DeviceCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the uninitialised devices that a LAN search finds. Choosing one asks the password for its
 * admin account and initialises the device with it.
 */
public class SelectDevTypeActivity extends BaseActivity implements CB_fSearchDevicesCB {

    // DEVICE_NET_INFO_EX.byInitStatus of a device that has no account yet
    private static final int NOT_INITIALISED = 1;

    /**
     * The two lists are parallel, so one index names one device, and serials is the key used to
     * drop repeats. Both lists are changed only on the UI thread.
     */
    private final List<String> serials = new ArrayList<String>();
    private final List<String> labels = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    /**
     * 0 means there is no search to stop.
     */
    private long searchHandle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_add_way_layout);

        UIHelper.setupBackTitle(this, getText(R.string.dev_init_title));

        ListView list = (ListView) findViewById(R.id.add_way_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askPassword(serials.get(position));
            }
        });

        // The SDK reports each found device through invoke, with this activity as the callback.
        searchHandle = INetSDK.StartSearchDevices(this);
    }

    @Override
    protected void onDestroy() {
        // Stopping here keeps the search from outliving the screen. Resetting the handle to 0
        // prevents a second stop.
        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
        super.onDestroy();
    }

    /**
     * Search callback (the SDK's thread): an uninitialised device not listed yet is added.
     */
    @Override
    public void invoke(DEVICE_NET_INFO_EX info) {
        if (info.byInitStatus != NOT_INITIALISED) {
            return;
        }
        // The fields are decoded on the SDK thread, but the lists are touched only inside the
        // posted runnable, so the check and the add happen on one thread.
        final String serial = DeviceCodec.decodeUtf8(info.szSerialNo);
        final String label = serial + "  " + DeviceCodec.decodeUtf8(info.szIP);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A search may report the same device many times, and the serial check keeps a
                // single row for it.
                if (!serials.contains(serial)) {
                    serials.add(serial);
                    labels.add(label);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void askPassword(final String serial) {
        final EditText passwordEdit = new EditText(this);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(R.string.dev_init_password)
                .setView(passwordEdit)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = passwordEdit.getText().toString();
                        // An empty password only shows a toast and the dialog closes, so the user
                        // must tap the row again.
                        if (password.length() == 0) {
                            showToast(R.string.dev_msg_password_invalid);
                        } else {
                            initDevice(serial, password);
                        }
                    }
                })
                .show();
    }

    private void initDevice(final String serial, final String password) {
        showProgressDialog(R.string.common_msg_wait, false);
        new Thread() {
            @Override
            public void run() {
                // This call blocks, which is why it runs on its own thread and hands its result
                // back to the UI thread.
                final boolean done = INetSDK.InitDevAccount(serial, "admin", password, 5000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (done) {
                            // The row is looked up by serial rather than by the tapped position,
                            // because devices found during the call may have shifted the rows.
                            int index = serials.indexOf(serial);
                            serials.remove(index);
                            labels.remove(index);
                            adapter.notifyDataSetChanged();
                            showToast(R.string.dev_init_success);
                        } else {
                            showToast(R.string.dev_init_failed);
                        }
                    }
                });
            }
        }.start();
    }
}
