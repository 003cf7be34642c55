/*
 * Encodes the string passed as the "encodeResult" extra into a QR bitmap and shows it in an image
 * view. onCreate reads the extra, binds the title bar and image, then calls generateQrCode; the
 * back button only finishes the screen.
 */
package com.mm.android.direct.devicemanager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;

/**
 * Shows the text passed in the intent as a QR code.
 */
public class QRCodeActivity extends BaseActivity {
    
    private String encodeResult;
    private ImageView qrcodeImage;
    
    private ImageView titleLeftImage;
    private TextView titleCenter;
    
    private void generateQrCode(){
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // generateQrCode is called from onCreate on the main thread, so runOnUiThread runs the
        // block at once and encoding happens synchronously. The progress dialog is shown and
        // hidden in the same pass.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 400 is the size passed to the encoder. On a WriterException the image is not
                    // made visible and an error toast is shown instead.
                    Bitmap encodeResultBitmap = EncoderManager.encodeToQR(encodeResult, 400);
                    qrcodeImage.setVisibility(View.VISIBLE);
                    qrcodeImage.setImageBitmap(encodeResultBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                    showToast(R.string.common_msg_unknow_error);
                }
                hideProgressDialog();
            }
        });
    }
    
    private void initViews(){
        titleCenter = (TextView) findViewById(R.id.title_center);
        titleCenter.setText(R.string.dev_qrcode_title);
        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_back_btn_s);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_image);
    }
    
    private void readIntentExtras(){
        encodeResult = getIntent().getStringExtra("encodeResult");
        // Touches outside the window do not close this screen.
        setFinishOnTouchOutside(false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_qrcode_layout);
        
        readIntentExtras();
        initViews();
        
        generateQrCode();
    }

}
