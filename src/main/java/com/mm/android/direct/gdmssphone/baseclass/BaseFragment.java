/*
 * Gives fragments a message hook plus toast and progress helpers built on the host activity. Each
 * helper reads getActivity first and does nothing without it. The exception is hideProgress, which
 * still closes an open dialog directly. UI work is posted through the activity's runOnUiThread.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ProgressDialog;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * The fragments' base: message hooks, toasts and one progress dialog. The helpers may be called
 * from any thread; they show nothing once the fragment has left its activity.
 */
public class BaseFragment extends Fragment
{
    private ProgressDialog progressDialog;

    /**
     * Hook for messages meant for this fragment; hands them to onMessage.
     */
    public void handleMessage(Message msg)
    {
        // onMessage is empty here, so a message is ignored unless a subclass overrides it.
        onMessage(msg);
    }

    public void onMessage(Message msg)
    {
    }

    public void setHasMenu(boolean hasMenu)
    {
        // Only forwards to setHasOptionsMenu.
        setHasOptionsMenu(hasMenu);
    }

    public void showToast(int resId)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            showMessage(activity.getString(resId));
        }
    }

    public void showMessage(final String text)
    {
        final FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }
        // A new Toast is made for each call, unlike BaseActivity, which reuses one.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showProgress(int resId, boolean cancelable)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            showProgress(activity.getString(resId), cancelable);
        }
    }

    public void showProgress(final String text, final boolean cancelable)
    {
        final FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The activity may finish after the post, so the check is repeated on the UI
                // thread.
                if (activity.isFinishing())
                {
                    return;
                }
                if (progressDialog == null)
                {
                    // The dialog is bound to the activity that first showed it and is reused on
                    // later calls.
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setMessage(text);
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    public void hideProgress()
    {
        FragmentActivity activity = getActivity();
        // Once detached there is no activity to post to, so an open dialog is dismissed directly
        // on the calling thread.
        if (activity == null)
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            return;
        }
        activity.runOnUiThread(new Runnable()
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
