/*
 * Hosts a three-step setup flow: onCreate puts Step1Fragment in the fragment_comment container,
 * and each step fragment later calls setStep to redraw the progress header and, at the end,
 * finishWithIds or finishWithDeviceId to return a result. Both finish methods reply with result
 * code 101, and a 101 result from a child activity is passed straight back as a channel-id list.
 * The cancel image and the back key share one exit path. That path returns deviceId with RESULT_OK
 * when setDeviceId has stored one, or RESULT_CANCELED otherwise. Key presses go first to the
 * current step fragment if it implements KeyDownListener.
 */
package com.mm.android.direct.smartconfig;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.utils.ActivityUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.pmobplus.R;

import java.util.ArrayList;

public class SmartConfigActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView titleLeftImage;

    private LinearLayout step1Img;
    private LinearLayout step2Img;
    private LinearLayout step3Img;

    private TextView step1Text;
    private TextView step2Text;
    private TextView step3Text;

    //如果不为-1，返回时通过结果带回该设备ID
    private int deviceId = -1;

    /**
     * Must run after setContentView, because every lookup reads the smartconfig_steps layout;
     * setStep depends on the six step views found here.
     */
    private void initViews() {
        initTitleBar();

        step1Img = (LinearLayout) findViewById(R.id.step1_img);
        step2Img = (LinearLayout) findViewById(R.id.step2_img);
        step3Img = (LinearLayout) findViewById(R.id.step3_img);
        step1Text = (TextView) findViewById(R.id.step1_tx);
        step2Text = (TextView) findViewById(R.id.step2_tx);
        step3Text = (TextView) findViewById(R.id.step3_tx);
    }

    /**
     * The left title image acts as the cancel button, and its clicks arrive in onClick.
     */
    private void initTitleBar() {
        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.door_palyback_title_cancel);
        titleLeftImage.setOnClickListener(this);

        TextView titleCenter = (TextView) findViewById(R.id.title_center);
        titleCenter.setText(getString(R.string.smartconfig_title));
    }

    /**
     * Steps before the current one show their done image, the current one its highlighted image,
     * and later ones the normal image. Text of reached steps takes the first color and later steps
     * the second. For step 2, step 1 is done, step 2 is highlighted and step 3 is normal. Any
     * value other than 1, 2 or 3 leaves the header unchanged.
     */
    public void setStep(int step) {
        switch (step) {
            case 1:
                step1Img.setBackgroundResource(R.drawable.samrtconfig_body_firststep_h);
                step2Img.setBackgroundResource(R.drawable.samrtconfig_body_twostep_n);
                step3Img.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);

                step1Text.setTextColor(Color.parseColor("#00b2ff"));
                step2Text.setTextColor(Color.parseColor("#CECDCD"));
                step3Text.setTextColor(Color.parseColor("#CECDCD"));
                break;
            case 2:
                step1Img.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
                step2Img.setBackgroundResource(R.drawable.samrtconfig_body_twostep_h);
                step3Img.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);

                step1Text.setTextColor(Color.parseColor("#00b2ff"));
                step2Text.setTextColor(Color.parseColor("#00b2ff"));
                step3Text.setTextColor(Color.parseColor("#CECDCD"));
                break;
            case 3:
                step1Img.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
                step2Img.setBackgroundResource(R.drawable.samrtconfig_body_twostep_ok_h);
                step3Img.setBackgroundResource(R.drawable.samrtconfig_body_threestep_h);
                step1Text.setTextColor(Color.parseColor("#00b2ff"));
                step2Text.setTextColor(Color.parseColor("#00b2ff"));
                step3Text.setTextColor(Color.parseColor("#00b2ff"));
                break;
        }
    }

    /**
     * Uses the same gIds key and code 101 that onActivityResult accepts from a child, so a list
     * can be passed back through more than one level.
     */
    public void finishWithIds(ArrayList<Integer> ids) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("gIds", ids);
        data.putExtras(bundle);
        setResult(101, data);
        finish();
    }

    /**
     * The null check covers calls made before initTitleBar has run.
     */
    public void setLeftImageEnabled(boolean isEnabled) {
        if (titleLeftImage != null) {
            ActivityUtils.setViewEnabled(titleLeftImage, isEnabled);
        }
    }

    /**
     * Once this holds anything other than -1, the cancel button and back key return it with
     * RESULT_OK instead of cancelling.
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Shares result code 101 with finishWithIds but puts a single int under deviceId, so a caller
     * reading code 101 may find either key.
     */
    public void finishWithDeviceId(int deviceId) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("deviceId", deviceId);
        data.putExtras(bundle);
        setResult(101, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 101) {
            finishWithIds(data.getIntegerArrayListExtra("gIds"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                // Mirrors the back-key branch of onKeyDown, so both exits return the same result.
                if(deviceId != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", deviceId);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                // Called after finish so the closing activity plays the back slide animation
                // instead of the default one.
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smartconfig_steps);

        initViews();

        // The intent extras become the first step's arguments. Step1 adds to that same bundle and
        // hands it on, so every step sees them. A recreated activity keeps its restored step.
        if (savedInstanceState == null) {
            Step1Fragment fragment = new Step1Fragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_comment, fragment).commit();
        }
    }

    /**
     * Lets the current step fragment see key presses first; returning false marks the key as
     * handled and skips the activity's own handling.
     */
    public interface KeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
        // With no listening fragment the key counts as unhandled, so back still closes the flow.
        boolean bKeyDown = true;
        if (currentFragment != null && (currentFragment instanceof KeyDownListener)) {
            bKeyDown = ((KeyDownListener) currentFragment).onKeyDown(keyCode, event);
        }

        if (!bKeyDown) {
            return true;
        } else {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if(deviceId != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", deviceId);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }

            // Reached for every key the fragment did not consume, including back after finish has
            // already been called.
            return super.onKeyDown(keyCode, event);
        }
    }
}
