package com.mm.android.direct.devicemanager;

import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.pmobplus.R;

/**
 * The ways to add a wired device: P2P (0), IP/domain (3), quick DDNS (1) and vendor DDNS (2), the
 * last hidden when OEMConfig says so, as in DeviceTypeActivity.
 */
public class WiredTypeActivity extends WifiTypeActivity {

    @Override
    protected int getTitleRes() {
        return R.string.dev_add_wired_device;
    }

    @Override
    protected void addEntries() {
        addEntry(R.string.p_to_p, 0);
        addEntry(R.string.ip_domian, 3);
        addEntry(R.string.quick_ddns, 1);
        if (!OEMConfig.instance().getHideVendorDdns().equals("true")) {
            addEntry(R.string.dahua_ddns, 2);
        }
    }
}
