/*
 * Presents the ways to add a device and sends each choice to the screen that carries it out.
 * initViews reads the saved cloud-account state from the "dss_config" preferences, wires every
 * option to onClick, and shows a one-button tip dialog. Four image tiles act as a single-choice
 * group: tapping one toggles it and clears the other three. The next button then launches the flow
 * for whichever tile is selected and clears that tile. Results from the launched screens come back
 * through onActivityResult, which closes this screen with RESULT_OK or passes result code 101
 * through to the caller.
 */
package com.mm.android.direct.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.deviceinit.SelectDevTypeActivity;
import com.mm.android.direct.utils.ActivityUtils;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.widget.ConfirmDialog;
import com.mm.buss.scan.DeviceScanManager;

import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class DeviceTypeActivity extends BaseActivity implements  View.OnClickListener{

	/**
	 * Selectable tiles; their selected state is the only record of which add mode the user picked,
	 * and the next button reads it later.
	 */
	private ImageView wifiAdd, wiredAdd, initDevice, cloudAdd;
	
	 /**
	  * Both flags are loaded from preferences in initViews. ddnsLogined defaults to true when it
	  * was never stored, so a first run counts as logged in unless the key was written as false.
	  */
	 private boolean  ddnsAutoLogin;
	 private boolean ddnsLogined;
	
	private void initViews() {
	    initTitleBar();
		TextView ddnsNameText = (TextView) findViewById(R.id.device_import_DDNSName);
	    SharedPreferences prefs = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
	    ddnsAutoLogin = prefs.getBoolean("ddnsAutoLogin", false);
	    ddnsLogined = prefs.getBoolean("ddnsLogined", true);
	    
	    String ddnsNameStr = prefs.getString("ddnsName", "");
	    // The account name is shown only when a non-blank name is stored and the account is either
	    // logged in or set to auto-login; a stored name of "  " hides the label.
	    if (ddnsNameStr.trim().length() != 0 && (ddnsLogined || ddnsAutoLogin)){
	        ddnsNameText.setVisibility(View.VISIBLE);
	        ddnsNameText.setText(ddnsNameStr);
	    }else{
	        ddnsNameText.setVisibility(View.GONE);
	    }
		
		findViewById(R.id.device_type_init).setOnClickListener(this);
		findViewById(R.id.device_type_p2p).setOnClickListener(this);
		findViewById(R.id.device_type_quick_ddns).setOnClickListener(this);
		View vendorDdnsView = findViewById(R.id.device_type_dahua_ddns);
		vendorDdnsView.setOnClickListener(this);
		findViewById(R.id.device_type_ip).setOnClickListener(this);
		findViewById(R.id.device_type_smart_config).setOnClickListener(this);
		findViewById(R.id.device_type_import_cloud).setOnClickListener(this);
		// The vendor entry is hidden only when the OEM setting equals the exact string "true"; any
		// other value leaves it visible.
		if(OEMConfig.instance().getHideVendorDdns().equals("true")){
			vendorDdnsView.setVisibility(View.GONE);
		}
		
		findViewById(R.id.ddns_device).setOnClickListener(this);

		wifiAdd = (ImageView) findViewById(R.id.wifi_add);
		wiredAdd = (ImageView) findViewById(R.id.wired_add);
		initDevice = (ImageView) findViewById(R.id.init_device);
		cloudAdd = (ImageView) findViewById(R.id.cloud_add);
		View viewNext = findViewById(R.id.next);
		
		// Every tile starts unselected with its normal image, so the next button does nothing
		// until a tile is picked.
		wifiAdd.setSelected(false);
		wifiAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n));
		
		wiredAdd.setSelected(false);
		wiredAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cable_n));
		
		initDevice.setSelected(false);
		initDevice.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_init));
		
		cloudAdd.setSelected(false);
		cloudAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cloud));
		
		wifiAdd.setOnClickListener(this);
		wiredAdd.setOnClickListener(this);
		initDevice.setOnClickListener(this);
		cloudAdd.setOnClickListener(this);
		viewNext.setOnClickListener(this);
		
		// The tip dialog appears each time the views are built, which means on every onCreate.
		showAddDevicesTips();
	}

	private void initTitleBar() {
		ImageView backIV = (ImageView) findViewById(R.id.title_left_image);
		backIV.setBackgroundResource(R.drawable.title_manage_back_btn);
		backIV.setOnClickListener(this);

		ImageView rightIV = (ImageView) findViewById(R.id.title_right_image);
		rightIV.setVisibility(View.VISIBLE);
		rightIV.setBackgroundResource(R.drawable.devicemanager_scanning_selector);
		rightIV.setOnClickListener(this);
		
		TextView titleCenter = (TextView) findViewById(R.id.title_center);
		titleCenter.setText(R.string.dev_add_device);
	}
	
	/**
	 * The scanner opens only from the onGuarantee callback; the other callbacks do nothing. The
	 * result returns under request code 121 and is handled in onActivityResult.
	 */
	private void startScanCapture(final Intent intent){
		HiPermission.create(this).checkSinglePermission(android.Manifest.permission.CAMERA, new PermissionCallback() {
		      @Override
		      public void onFinish() {}
		      
		      @Override
		      public void onGuarantee(String permission, int position) {
		    	  intent.setClass(DeviceTypeActivity.this, CaptureActivity.class);
		    	  intent.putExtra("type", "deviceScan");
		    	  intent.putExtra("scanModuleType", 0);
		    	  startActivityForResult(intent, DEVICE_SCAN_RESULT);
		      }
		      
		      @Override
		      public void onClose() {}

			@Override
			public void onDeny(String permission, int position) {
			}
		    });
	}
	
	/**
	 * Acts as a toggle when passed the tile's current state (selected becomes unselected and the
	 * reverse) and as a clear when passed true. The other three update methods follow the same
	 * rule.
	 */
	private void updateWifiAdd(boolean isSelect){
		if( isSelect ){
			wifiAdd.setSelected(false);
			wifiAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n));
		}else {
			wifiAdd.setSelected(true);
			wifiAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_h));
		}
	}
	
	private void updateWiredAdd(boolean isSelect){
		if(isSelect ){
			wiredAdd.setSelected(false);
			wiredAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cable_n));
		}else {
			wiredAdd.setSelected(true);
			wiredAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cable_h));
		}
	}
	
	private void updateInitDevice(boolean isSelect){
		if(isSelect ){
			initDevice.setSelected(false);
			initDevice.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_lnitialization_n));
		}else {
			initDevice.setSelected(true);
			initDevice.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_lnitialization_h));
		}
	}
	
	private void updateCloudAdd(boolean isSelect){
		if(isSelect){
			cloudAdd.setSelected(false);
			cloudAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cloud_n));
		}else {
			cloudAdd.setSelected(true);
			cloudAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cloud_h));
		}
	}
	
	/**
	 * No listener is passed, so nothing in this class reacts to the dialog. Touching outside does
	 * not close it, and only the confirm button is shown. Message and button changes are applied
	 * after show().
	 */
	private void showAddDevicesTips() {
		ConfirmDialog requestConfirm = new ConfirmDialog(this, null);
		requestConfirm.show();
		requestConfirm.setMessage(R.string.add_devices_tips);
		requestConfirm.setCanceledOnTouchOutside(false);
		requestConfirm.hideCancelButton();
		requestConfirm.hideTitle();
	}
	
	/**
	 * Opens the manual add form in "add" mode with whatever deviceType extra the caller put on the
	 * intent. The result comes back under request code 0, which onActivityResult handles like any
	 * other non-scan code.
	 */
	private void openDeviceDetail(Intent intent) {
	    intent.putExtra("type", "add");
        intent.setClass(this, DeviceDetailActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	/**
	 * Request code 88 is shared by the wireless and wired flows; 121 is used for the scanner.
	 */
	private static final int REQUEST_WIFI_TYPE = 88;
	private static final int DEVICE_SCAN_RESULT = 121;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK this screen always closes with RESULT_OK. A scan result adds the number of
		// parsed entries: a code that parses to three entries sets DeviceScanNum to 3, and an
		// empty parse adds no extras.
		if(resultCode == RESULT_OK ) {
		Intent it =  new Intent();
			if (requestCode == DEVICE_SCAN_RESULT) {
                // The raw text the scanner returned under "result" is parsed with mode 0.
                List<Integer> scanRes = DeviceScanManager.getInstance().parseScanResult(data.getExtras().getString("result"), 0);
                if (!scanRes.isEmpty()) {
                    it.putExtra("DeviceScan", true);
                    it.putExtra("DeviceScanNum", scanRes.size());
                }
            }else if(requestCode == 1031){
        		showToast(R.string.common_login_success);
        	}
			setResult(resultCode, it);
            finish();
		}else if( resultCode == 101) {
    		Intent intent = new Intent();
    		intent.putExtras(data);        	
    		setResult(101 , intent);
    		finish();
        }

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void exitActivity(){
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitActivity, so the caller sees RESULT_CANCELED and the reverse slide
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A fresh intent is created per click; only the scanner, account and manual-add branches
		// put extras on it.
		final Intent intent = new Intent();
		switch (id) {
		case R.id.title_left_image:
			exitActivity();
			break;
		/*
		 * quick add devices by scanning Qrcode
		 */
		case R.id.title_right_image:
			startScanCapture(intent);
			break;
		case R.id.wifi_device:
            this.startActivityForResult(new Intent(this, WifiTypeActivity.class), REQUEST_WIFI_TYPE);
            break;
		case R.id.wifi_add:
			// Toggles the tapped tile and clears the other three, so at most one tile is ever
			// selected.
			updateWifiAdd(wifiAdd.isSelected());
			updateWiredAdd(true);
			updateCloudAdd(true);
			updateInitDevice(true);
            break;
		case R.id.wired_device:
            this.startActivityForResult(new Intent(this, WiredTypeActivity.class), REQUEST_WIFI_TYPE);
			break;
		case R.id.wired_add:
			updateWiredAdd(wiredAdd.isSelected());
			updateWifiAdd(true);
			updateCloudAdd(true);
			updateInitDevice(true);
			break;
		case R.id.cloud_add:
			updateCloudAdd(cloudAdd.isSelected());
			updateInitDevice(true);
			updateWiredAdd(true);
			updateWifiAdd(true);
			break;
		case R.id.ddns_device:
		case R.id.device_type_import_cloud:
            // Passes accountManger when the saved state says an account is logged in or auto-login
            // is on. Request code 102 has no branch of its own in onActivityResult.
            if (ddnsAutoLogin || ddnsLogined) {
                intent.putExtra("accountManger", true);
            }
            intent.setClass(DeviceTypeActivity.this,
                    InstaonTypeActivity.class);
            startActivityForResult(intent, 102);
			break;
		case R.id.init_device:
			updateInitDevice(initDevice.isSelected());
			updateWifiAdd(true);
			updateCloudAdd(true);
			updateWiredAdd(true);
			break;
		case R.id.next: {
			// Ignores rapid repeat taps, so a double tap cannot open the chosen flow twice.
			if (ActivityUtils.isFastClick()) {
				break;
			}

			// Tiles are checked in a fixed order, but the toggles keep at most one selected, so
			// one branch runs or none does. The launched tile is cleared, so returning here shows
			// no choice.
			if (wifiAdd.isSelected() == true) {
				startActivityForResult(new Intent(DeviceTypeActivity.this, WifiTypeActivity.class), REQUEST_WIFI_TYPE);
				wifiAdd.setSelected(false);
				wifiAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n));
			} else if (wiredAdd.isSelected() == true) {
				startActivityForResult(new Intent(DeviceTypeActivity.this, WiredTypeActivity.class), REQUEST_WIFI_TYPE);
				wiredAdd.setSelected(false);
				wiredAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cable_n));
			} else if (initDevice.isSelected() == true) {
				// The initialisation flow is started without a request code, so its finishing does
				// not close this screen.
				startActivity(new Intent(DeviceTypeActivity.this, SelectDevTypeActivity.class));
				initDevice.setSelected(false);
				initDevice.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_lnitialization_n));
			} else if (cloudAdd.isSelected() == true) {
				// On RESULT_OK from this flow, onActivityResult shows a login-success toast and
				// closes this screen.
				startActivityForResult(new Intent(DeviceTypeActivity.this,InstaonTypeActivity.class), 1031);
				cloudAdd.setSelected(false);
				cloudAdd.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cloud_n));
			}
			break;
		}
		case R.id.device_type_init:
			startActivity(new Intent(this, SelectDevTypeActivity.class));
			break;
		case R.id.device_type_p2p:
			// The manual entries differ only in the deviceType number passed on: 0 here, then 1,
			// 2, 3 and 5 below.
			intent.putExtra("deviceType", 0);
			openDeviceDetail(intent);
			break;
		case R.id.device_type_quick_ddns:
			intent.putExtra("deviceType", 1);
			openDeviceDetail(intent);
			break;
		case R.id.device_type_dahua_ddns:
			intent.putExtra("deviceType", 2);
			openDeviceDetail(intent);
			break;
		case R.id.device_type_ip:
			intent.putExtra("deviceType", 3);
			openDeviceDetail(intent);
			break;
		case R.id.device_type_smart_config:
			intent.putExtra("deviceType", 5);
			openDeviceDetail(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up every view by id.
		setContentView(R.layout.device_type_list_layout);
		initViews();
	}
}
