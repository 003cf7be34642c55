/*
 * First setup step: shows the phone's current Wi-Fi SSID, collects its password, and hands both to
 * Step2Fragment. refreshWifiInfo runs on every resume and fills in the SSID. It clears the
 * password when the network differs from the SSID remembered in the dss_config preferences. The
 * Next button only moves on while Wi-Fi is connected; it writes ssid and ssidPassword into the
 * arguments bundle it received and passes that same bundle on. An input filter keeps the password
 * within 64 UTF-8 bytes, and a toggle switches between masked and plain display.
 */
package com.mm.android.direct.smartconfig;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class Step1Fragment extends BaseFragment implements OnClickListener {
    private TextView ssidText;
    private EditText passwordEdit;

    private ImageView displayPasswordToggle;

    private TextView nextText;

    private void refreshWifiInfo() {

        // On API 27 and above a disabled GPS provider only triggers a hint; reading the SSID
        // continues either way.
        if (Build.VERSION.SDK_INT >= 27) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showMessage(getString(R.string.ssid_hint));
            }
        }

        // Remembers the last SSID shown, so a typed password survives later visits while the
        // network stays the same.
        SharedPreferences sp = getActivity().getSharedPreferences("dss_config", Activity.MODE_PRIVATE);
        String wifiSSID = sp.getString("WIFISSID", "");

        // Without Wi-Fi the field is blanked, but the stored SSID and the typed password are left
        // as they are.
        if(!NetworkUtils.isWifiConnected(getActivity())) {
            ssidText.setText("");
            return;
        }

        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = "";
        if(wifiInfo != null) {
            // The platform may report the SSID in double quotes, so "Home" with quotes becomes
            // Home; a null connection info leaves the empty string, which is then stored.
            ssid = wifiInfo.getSSID().replaceAll("\"", "");
        }
        ssidText.setText(ssid);
        // A different network, including a change to or from the empty SSID, clears the typed
        // password.
        if(!wifiSSID.equals(ssid)) {
            passwordEdit.setText("");
        }

        Editor editor = sp.edit();
        editor.putString("WIFISSID", ssid);
        // commit writes synchronously, so the saved SSID is in place before the next refresh reads
        // it.
        editor.commit();

        ScanResult findSR = null;
        if(wifiInfo != null) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if(scanResults != null) {
                for (ScanResult sr : scanResults) {
                    String ssid2 = sr.SSID.replaceAll("\"", "");
                    if (ssid2.equals(wifiInfo.getSSID().replaceAll("\"", ""))) {
                        findSR = sr;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adding to the back stack lets back return to Step1. commitAllowingStateLoss avoids the
     * exception commit would throw once the activity has saved its state.
     */
    private void navigateTo(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_comment, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows a toast as well as returning false, so callers need no message of their own.
     */
    private boolean isWifiConnected() {
        if(!NetworkUtils.isWifiConnected(getActivity())) {
            showToast(R.string.smartconfig_msg_no_wifi);
            return false;
        }

        return true;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                if(isWifiConnected()) {
                    Step2Fragment fragment = new Step2Fragment();
                    Bundle bundle = getArguments();
                    // The SSID is trimmed but the password is stored exactly as typed, since
                    // spaces can be part of a Wi-Fi password.
                    bundle.putString("ssid", ssidText.getText().toString().trim());
                    bundle.putString("ssidPassword", passwordEdit.getText().toString());
                    fragment.setArguments(bundle);
                    navigateTo(fragment);
                }
                break;
            case R.id.display_password:
                // Changing the transformation method moves the caret, so its position is saved
                // here and restored below.
                int index = passwordEdit.getSelectionStart();
                if (displayPasswordToggle.isSelected()) {
                    displayPasswordToggle.setSelected(false);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    displayPasswordToggle.setSelected(true);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                Selection.setSelection(passwordEdit.getText(), index);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartconfig_step1, container, false);
        ssidText = (TextView) view.findViewById(R.id.ssid);

        nextText = (TextView) view.findViewById(R.id.next);
        nextText.setOnClickListener(this);

        displayPasswordToggle = (ImageView) view.findViewById(R.id.display_password);
        displayPasswordToggle.setOnClickListener(this);
        passwordEdit = (EditText) view.findViewById(R.id.wifi_pwd);
        // Caps the password at 64 UTF-8 bytes: the inserted text plus the existing text outside
        // the replaced selection. For example, 60 bytes typed plus a 5-byte paste gives 65, and
        // the whole paste is dropped, not cut short.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int destStart, int destEnd) {
                CharSequence cs = source;
                try {
                    int l = source.subSequence(start, end).toString().getBytes("utf-8").length
                            + dest.toString().getBytes("utf-8").length
                            - dest.subSequence(destStart, destEnd).toString().getBytes("utf-8").length;
                    if (l > 64) {
                        cs = "";
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Java always provides UTF-8, but if the encoding lookup fails the insertion
                    // is rejected instead of being let through unchecked.
                    cs = "";
                }

                // Returning the source unchanged accepts the edit; an empty string rejects it.
                return cs;
            }
        }});

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a network change made while the fragment was hidden shows up
        // when it returns.
        refreshWifiInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity fragmentActivity = getActivity();
        // Only a SmartConfigActivity host has a step header to update.
        if (fragmentActivity != null && fragmentActivity instanceof SmartConfigActivity) {
            ((SmartConfigActivity) fragmentActivity).setStep(1);
        }
    }
}
