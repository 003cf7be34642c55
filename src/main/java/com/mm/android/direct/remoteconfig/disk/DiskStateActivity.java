/*
 * Shows a device's disks as one text row each, built from a disk-state structure passed in the
 * intent. A missing structure leaves the list empty.
 */
package com.mm.android.direct.remoteconfig.disk;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the disks of "disk_info": number, total and free space, state.
 */
public class DiskStateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devmgr_list_screen);
        UIHelper.setupBackTitle(this, getText(R.string.devmgr_disk_title));
        // The cast assumes the extra, when present, holds that structure.
        SDK_HARDDISK_STATE diskState = (SDK_HARDDISK_STATE) getIntent().getSerializableExtra("disk_info");
        List<String> rows = new ArrayList<String>();
        if (diskState != null) {
            for (NET_DEV_DISKSTATE disk : diskState.stDisks) {
                // Each row fills the devmgr_disk_row format with the disk number, volume, free
                // space and state text, in that order.
                rows.add(getString(R.string.devmgr_disk_row, disk.bDiskNum, disk.dwVolume, disk.dwFreeSpace, getStateText(disk.dwStatus)));
            }
        }
        ((ListView) findViewById(R.id.devmgr_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Maps a disk status to its label: 0 is sleeping, 1 is active, and any other value, such as 2
     * or -1, is faulty.
     */
    private String getStateText(int status) {
        switch (status) {
            case 0:
                return getString(R.string.devmgr_disk_sleeping);
            case 1:
                return getString(R.string.devmgr_disk_active);
            default:
                return getString(R.string.devmgr_disk_faulty);
        }
    }
}
