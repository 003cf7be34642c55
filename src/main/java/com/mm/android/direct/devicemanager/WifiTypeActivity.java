/*
 * Shows a list of named ways to add a device, each paired with the device-type number it passes to
 * DeviceDetailActivity. Subclasses change the title and the entries by overriding getTitleRes and
 * addEntries, which onCreate calls before the list adapter is built. A finished add is passed back
 * to the caller together with its extras.
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to add a wireless device: smart config (5) and P2P (0). Each entry opens
 * DeviceDetailActivity; RESULT_OK and 101 (with its data) are passed back to DeviceTypeActivity.
 */
public class WifiTypeActivity extends BaseActivity {

    /**
     * names and deviceTypes are parallel, and a row's position indexes both. Filling them through
     * addEntry keeps them aligned.
     */
    protected final List<String> names = new ArrayList<String>();
    protected final List<Integer> deviceTypes = new ArrayList<Integer>();

    protected int getTitleRes() {
        return R.string.dev_add_wifi_device;
    }

    protected void addEntries() {
        addEntry(R.string.dev_type_smart_cinfig, 5);
        addEntry(R.string.p_to_p, 0);
    }

    protected void addEntry(int nameRes, int deviceType) {
        names.add(getString(nameRes));
        deviceTypes.add(deviceType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_add_way_layout);

        UIHelper.setupBackTitle(this, getText(getTitleRes()));

        // The entries are added before the adapter is built over names, so they show without a
        // notify.
        addEntries();
        ListView list = (ListView) findViewById(R.id.add_way_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WifiTypeActivity.this, DeviceDetailActivity.class);
                intent.putExtra("type", "add");
                intent.putExtra("deviceType", deviceTypes.get(position));
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the detail screen, leaves this list open so
        // another way can be picked. The extras are copied into a new intent, so the caller still
        // gets an empty intent when there is no data.
        if (resultCode == RESULT_OK || resultCode == 101) {
            Intent intent = new Intent();
            if (data != null && data.getExtras() != null) {
                intent.putExtras(data.getExtras());
            }
            setResult(resultCode, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
