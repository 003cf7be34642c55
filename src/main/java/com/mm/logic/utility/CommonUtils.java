/*
 * Two independent static helpers. One hashes a string to a lowercase hex MD5 digest. The other
 * resizes an AlertDialog, colours its two buttons and optionally centres them.
 */
package com.mm.logic.utility;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
    /**
     * 将字符串转成MD5值
     * @param password 密码值
     * @return 返回转化后的加密值
     */

    public static String MD5Password(String password) {
        // Returns "" if the MD5 algorithm is unavailable. password must be non-null, and it is
        // encoded with the platform default charset, so non-ASCII input can hash differently on
        // different devices.
        String md5Password = "";
        try {
            //得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance("md5");
            byte[] result = digest.digest(password.getBytes());
            //把每一个byte 做一个与运算 0xff;

            StringBuffer buffer = new StringBuffer();
            for (byte b : result) {
                // Masking maps the signed byte to 0–255, and padding keeps two digits per byte.
                // Byte -1 gives 255 and "ff", byte 10 gives "a" and then "0a", so a successful
                // result is 32 characters.
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                if (str.length() == 1) {
                    buffer.append("0");
                }
                buffer.append(str);
            }

            //标准的md5加密后的结果
            md5Password = buffer.toString();


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Password;
    }

    /**
     * Call after show(), since getButton returns null until the dialog is created. Both buttons
     * are used without a null check, so the dialog needs both a negative and a positive button.
     */
    public static void setAlertButtonCenter(AlertDialog alertDialog, int buttons) {
        // The window size is fixed in pixels, not scaled by screen density.
        alertDialog.getWindow().setLayout(1040, 1200);

        Button mNegativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button mPositiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        mNegativeButton.setBackgroundColor(Color.parseColor("#124B69"));
        mPositiveButton.setBackgroundColor(Color.parseColor("#124B69"));


        // The cast assumes the buttons sit in a LinearLayout. Equal weight 1 splits the row evenly
        // between them, with a 10-pixel margin on each outer side.
        LinearLayout.LayoutParams mNegativeButtonLL = (LinearLayout.LayoutParams) mNegativeButton.getLayoutParams();
        mNegativeButtonLL.setMargins(10, 0, 0, 0);
        mNegativeButtonLL.weight = 1;


        LinearLayout.LayoutParams mPositiveButtonLL = (LinearLayout.LayoutParams) mPositiveButton.getLayoutParams();
        mPositiveButtonLL.setMargins(0, 0, 10, 0);
        mPositiveButtonLL.weight = 1;


        // 0 centres only the negative button, 1 only the positive one and 2 both. Any other value
        // leaves gravity unchanged and skips setLayoutParams.
        switch (buttons) {
            case 0: {
                mNegativeButtonLL.gravity = Gravity.CENTER;
                mNegativeButton.setLayoutParams(mNegativeButtonLL);
                break;
            }
            case 1: {
                mPositiveButtonLL.gravity = Gravity.CENTER;
                mPositiveButton.setLayoutParams(mPositiveButtonLL);
                break;
            }
            case 2: {
                mNegativeButtonLL.gravity = Gravity.CENTER;
                mNegativeButton.setLayoutParams(mNegativeButtonLL);

                mPositiveButtonLL.gravity = Gravity.CENTER;
                mPositiveButton.setLayoutParams(mPositiveButtonLL);
                break;
            }
        }
    }


}
