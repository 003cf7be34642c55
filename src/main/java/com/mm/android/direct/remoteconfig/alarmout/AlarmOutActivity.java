/*
 * Lets the user switch a device's alarm outputs, one tap per output. The output list comes in the
 * intent. A tap sends a one-element request through DeviceControlManager. Its result reaches this
 * screen as a listener, updates the tapped entry and redraws the rows. The same state field holds
 * an on/off value, or a trigger mode in mode view.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.ErrorMessages;
import com.mm.android.direct.utils.UIHelper;
import com.mm.buss.control.DeviceControlManager;
import com.mm.data.AlarmOutInfo;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the alarm outputs of "alarmout_channel" with their states, or their trigger modes when
 * "alarmstate" is "alarmmode". A tap switches that output on the device.
 */
public class AlarmOutActivity extends BaseActivity implements DeviceControlManager.DeviceControlListener {

    private DeviceInfo device;
    private List<AlarmOutInfo> channels;
    private boolean modes;
    private ArrayAdapter<String> adapter;
    /**
     * Backs the adapter; showRows refills this same list in place so the adapter sees each change.
     */
    private List<String> rows = new ArrayList<String>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devmgr_list_screen);
        device = DeviceManager.getInstance().getDevice(getIntent().getIntExtra("deviceId", -1));
        // The cast is unchecked; a missing extra becomes an empty list, so later code never meets
        // a null list.
        channels = (List<AlarmOutInfo>) getIntent().getSerializableExtra("alarmout_channel");
        if (channels == null) {
            channels = new ArrayList<AlarmOutInfo>();
        }
        // Only the exact value "alarmmode" selects mode view; a missing or different value means
        // on/off view.
        modes = "alarmmode".equals(getIntent().getStringExtra("alarmstate"));
        UIHelper.setupBackTitle(this, getText(R.string.remote_alarm_out));
        ListView listView = (ListView) findViewById(R.id.devmgr_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are built from channels in the same order, so the list position indexes
                // channels directly.
                switchOutput(channels.get(position));
            }
        });
        showRows();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen listens only while resumed, so results arriving while paused do not reach it.
        DeviceControlManager.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        DeviceControlManager.getInstance().removeListener(this);
        super.onPause();
    }

    private void switchOutput(AlarmOutInfo info) {
        showProgressDialog(R.string.common_msg_wait, false);
        if (modes) {
            // In mode view the next trigger mode is sent: state 0 becomes 1, 1 becomes 2, and 2
            // wraps to 0.
            TRIGGER_MODE_CONTROL control = new TRIGGER_MODE_CONTROL();
            control.index = info.getIndex();
            // closed -> manual -> auto -> closed
            control.mode = (info.getState() + 1) % 3;
            DeviceControlManager.getInstance().setAlarmOutMode(device, new TRIGGER_MODE_CONTROL[]{control});
        } else {
            ALARM_CONTROL control = new ALARM_CONTROL();
            control.index = info.getIndex();
            // Any nonzero state switches to 0, and 0 switches to 1.
            control.state = info.getState() == 0 ? 1 : 0;
            DeviceControlManager.getInstance().setAlarmOutState(device, new ALARM_CONTROL[]{control});
        }
    }

    private void showRows() {
        rows.clear();
        for (AlarmOutInfo info : channels) {
            int state = info.getState();
            // State 0 reads off. State 2 reads auto only in mode view, so in on/off view a 2 reads
            // on like any other nonzero value.
            int label = state == 0 ? R.string.devmgr_alarm_out_off : (state == 2 && modes ? R.string.devmgr_alarm_out_auto : R.string.devmgr_alarm_out_on);
            rows.add(info.getName() + "  " + getString(label));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * On an error the toast shows the SDK message and no state changes; on success every channel
     * with the reported index takes the new value.
     */
    private void showSetResult(int errorCode, int index, int state) {
        hideProgressDialog();
        if (errorCode != 0) {
            showToastText(ErrorMessages.getErrorMessage(errorCode, this));
            return;
        }
        for (AlarmOutInfo info : channels) {
            if (info.getIndex() == index) {
                info.setState(state);
            }
        }
        showRows();
        showToast(R.string.devmgr_alarm_out_set_ok);
    }

    @Override
    public void onAlarmOutStateSet(int errorCode, ALARM_CONTROL[] controls) {
        // Only the first control is read, which matches the one-element arrays that switchOutput
        // sends.
        showSetResult(errorCode, controls[0].index, controls[0].state);
    }

    @Override
    public void onAlarmOutModeSet(int errorCode, TRIGGER_MODE_CONTROL[] controls) {
        showSetResult(errorCode, controls[0].index, controls[0].mode);
    }

    /**
     * Query results are ignored; states come only from the intent and from set results.
     */
    @Override
    public void onAlarmOutStateResult(int errorCode, ALARM_CONTROL[] controls) {
    }

    @Override
    public void onAlarmOutModeResult(int errorCode, TRIGGER_MODE_CONTROL[] controls) {
    }
}
