/*
 * Gives screens toast and progress-dialog helpers that run their UI work through runOnUiThread.
 * One Toast and one ProgressDialog are created lazily and reused for the activity's lifetime. Both
 * show helpers do nothing once the activity is finishing.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * The screens' base: toasts and one progress dialog, callable from any thread.
 */
public class BaseActivity extends FragmentActivity
{
    /**
     * Reused, so a new message replaces the text of the current toast instead of queuing another
     * one.
     */
    private Toast toast;

    private ProgressDialog progressDialog;

    public void showToast(int resId)
    {
        showToastText(getString(resId));
    }

    public void showToastText(final String text)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked inside the runnable because the activity may start finishing between the
                // call and the moment the runnable runs.
                if (isFinishing())
                {
                    return;
                }
                if (toast == null)
                {
                    // The text passed here is set again just below, which also covers the reuse
                    // case.
                    toast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT);
                }
                toast.setText(text);
                toast.show();
            }
        });
    }

    public void showProgressDialog(int resId, boolean cancelable)
    {
        showProgressDialog(getString(resId), cancelable);
    }

    public void showProgressDialog(final String text, final boolean cancelable)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isFinishing())
                {
                    return;
                }
                // One dialog per activity; each call overwrites its message and cancelable flag.
                if (progressDialog == null)
                {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                }
                progressDialog.setMessage(text);
                progressDialog.setCancelable(cancelable);
                // A touch outside never closes it, even when cancelable is true.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    public void hideProgressDialog()
    {
        // Going through runOnUiThread too means that, from one background thread, a show followed
        // by a hide run in that order.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
