/*
 * Gives two static helpers: an MD5 hex digest that returns an empty string on failure, and styling
 * for the buttons of an AlertDialog that is already shown.
 */
package com.mm.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DialogHelper {

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters, or "" if MD5 is unavailable.
	 */
	public static String md5Hex(String text) {
		MessageDigest msgDigest = null;
		String pwd = "";
		try {
			msgDigest = MessageDigest.getInstance("md5");
			byte[] bytes = msgDigest.digest(text.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			for (byte b : bytes) {
				// Maps a signed byte to 0..255, so -1 becomes 255 and then "ff".
				i = b;
				if (i < 0)
					i += 256;
				String hexTmpStr = Integer.toHexString(i);
				// Pads single hex digits so each byte takes two characters: 10 gives "a", which
				// becomes "0a".
				if (hexTmpStr.length() == 1) {
					buf.append("0");
				}
				buf.append(hexTmpStr);
			}
			pwd = buf.toString();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		return pwd;

	}
	/**
	 * Must run after the dialog is shown, since getButton returns null before the buttons exist.
	 * It sets a fixed 1040x1200 pixel window, colours both buttons and gives them equal weight.
	 * numOfBtn 0 centres the negative button, 1 the positive button and 2 both; other values apply
	 * no layout params.
	 */
	public static void styleButtons(AlertDialog dialog,int numOfBtn){
		dialog.getWindow().setLayout(1040, 1200);
		Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		nbutton.setBackgroundColor(Color.parseColor("#124B69"));
		pbutton.setBackgroundColor(Color.parseColor("#124B69"));
		// The cast needs the buttons' parent to be a LinearLayout, or it throws
		// ClassCastException.
		LayoutParams npar = (LayoutParams) nbutton.getLayoutParams();
		npar.setMargins(10, 0, 0, 0);
		npar.weight=1.0f;
		LayoutParams ppar = (LayoutParams) pbutton.getLayoutParams();
		ppar.setMargins(0, 0, 10, 0);
		ppar.weight=1.0f;
		switch(numOfBtn){
		case 0: npar.gravity=Gravity.CENTER;
				nbutton.setLayoutParams(npar);
				break;
		case 1: ppar.gravity=Gravity.CENTER;
				pbutton.setLayoutParams(ppar);
				break;
		case 2: npar.gravity=Gravity.CENTER;
				nbutton.setLayoutParams(npar);
				ppar.gravity=Gravity.CENTER;
				pbutton.setLayoutParams(ppar);
		}
	}
	
}
