/*
 * Shows one device's channel names as a plain list under a title bar whose back button finishes
 * the screen. The device id from the intent drives both the title lookup and the channel lookup.
 */
package com.mm.android.direct.remoteconfig;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.UIHelper;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote configuration of the device "id": its name as the title and its channels by name.
 */
public class TeleConfigListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devmgr_list_screen);
        // A missing extra gives -1, and that -1 is still passed to both lookups below.
        int deviceId = getIntent().getIntExtra("id", -1);
        DeviceInfo device = DeviceManager.getInstance().getDevice(deviceId);
        // An unknown device leaves the title empty instead of failing on null.
        UIHelper.setupBackTitle(this, device != null ? device.getDeviceName() : "");
        List<String> names = new ArrayList<String>();
        for (ChannelInfo channel : ChannelManager.getInstance().getChannels(deviceId)) {
            names.add(channel.getName());
        }
        ((ListView) findViewById(R.id.devmgr_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
