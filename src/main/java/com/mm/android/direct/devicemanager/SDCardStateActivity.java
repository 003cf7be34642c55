/*
 * Shows the used and free space on a device's SD card and lets the user refresh the figures or
 * format the card. The caller passes the device id and initial sizes as extras; readIntentExtras
 * resolves the device from DeviceManager before initViews draws the sizes. Refresh runs an
 * SdCardQueryTask, and format runs an SdCardFormatTask after confirmation. Each shows a progress
 * dialog that its listener callback hides; the callback then updates the sizes or shows a toast.
 */
package com.mm.android.direct.devicemanager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.utils.ErrorMessages;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.widget.ConfirmDialog;
import com.mm.buss.sdcard.SdCardFormatTask;
import com.mm.buss.sdcard.SdCardQueryTask;

import java.util.Locale;

public class SDCardStateActivity extends BaseActivity implements View.OnClickListener,
		SdCardFormatTask.SdCardStatusListener, SdCardQueryTask.SdCardQueryListener {

	private ImageView titleLeftImage;
	private TextView titleCenter;

	private TextView usedText, unusedText;
	private View saveStateButton, formatButton;

	private int deviceId;
	private DeviceInfo deviceInfo;

	/**
	 * Sizes as the caller and the query report them; updateSpaceText divides them by 1024 to print
	 * gigabytes, so they are treated as megabytes.
	 */
	private int usedSpace, unusedSpace;

	private void initViews() {
		initTitleBar();

		saveStateButton = findViewById(R.id.device_sdcard_save_state);
		usedText = (TextView) findViewById(R.id.device_sdcard_used_text);
		unusedText = (TextView) findViewById(R.id.device_sdcard_unuse_text);
		formatButton = findViewById(R.id.device_sdcard_format);

		saveStateButton.setOnClickListener(this);
		formatButton.setOnClickListener(this);
		updateSpaceText();
	}

	private void initTitleBar() {
		titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
		titleLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
		titleLeftImage.setOnClickListener(this);

		titleCenter = (TextView) findViewById(R.id.title_center);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(R.string.dev_sdcard_state);
	}

	private void updateSpaceText() {
		// Locale.US keeps a dot as the decimal separator; for example, 1536 prints as "1.50 GB"
		// and 0 prints as "0.00 GB".
		String usedSpaceText = String.format(Locale.US, "%.2f", usedSpace / 1024f) + " GB";
		String unusedSpaceText = String.format(Locale.US, "%.2f", unusedSpace / 1024f) + " GB";
		usedText.setText(usedSpaceText);
		unusedText.setText(unusedSpaceText);
	}

	private void readIntentExtras() {
		// A missing extra gives -1; the device looked up with this id is the one both tasks
		// operate on.
		deviceId = getIntent().getIntExtra("DeviceId", -1);
		deviceInfo = DeviceManager.getInstance().getDevice(deviceId);
		// Missing size extras show as 0.00 GB until a query succeeds.
		usedSpace = getIntent().getIntExtra("UsedSpace", 0);
		unusedSpace = getIntent().getIntExtra("UnuseSpace", 0);
	}

	private void startSaveState() {
		showProgressDialog(R.string.common_msg_wait, false);
		new SdCardQueryTask(deviceInfo, this).execute();
	}

	private void showFormatDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				// Formatting is skipped without a message when no device was found for the id.
				if (deviceInfo != null) {
					showProgressDialog(R.string.common_msg_wait, false);
					new SdCardFormatTask(deviceInfo, SDCardStateActivity.this).execute();
				}
			}
		});
		confirmDialog.show();
		confirmDialog.setMessage(R.string.dev_sdcard_format_confirm);
		confirmDialog.setTitle(R.string.common_msg_title);
		confirmDialog.showTitle();
		confirmDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onFormatFinished(int resultCode) {
		hideProgressDialog();
		// Any non-zero code is turned into display text by ErrorMessages.
		if (resultCode != 0) {
			showToastText(ErrorMessages.getErrorMessage(resultCode, this));
		} else {
			showToast(R.string.dev_sdcard_format_success);
		}
	}

	@Override
	public void onSpaceInfoReceived(int state, int usedSpace, int unuseSpace) {
		hideProgressDialog();
		// -1: query failed, 0: no SD card
		if (state == -1) {
			showToast(R.string.dev_sdcard_get_faile);
		} else if (state == 0) {
			showToast(R.string.dev_sdcard_nocard);
		} else {
			// Only a successful query replaces the stored sizes; on failure or no card, the last
			// values stay on screen.
			this.usedSpace = usedSpace;
			this.unusedSpace = unuseSpace;
			updateSpaceText();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.device_sdcard_save_state:
			startSaveState();
			break;
		case R.id.device_sdcard_format:
			showFormatDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_sdcard_state);

		// Extras must be read first, because initViews prints the sizes they set.
		readIntentExtras();
		initViews();
	}
}
