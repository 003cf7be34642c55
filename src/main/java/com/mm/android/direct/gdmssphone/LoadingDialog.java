/*
 * Keeps one non-cancelable ProgressDialog and a table from index to string resource. show swaps in
 * that index's text, records it as shown and, for a timeout of 0 or more, posts a delayed dismiss
 * on the main looper. dismiss closes the dialog only when its index is the one recorded.
 */
package com.mm.android.direct.gdmssphone;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

/**
 * A progress dialog with one text per index. show(index, timeout) shows that index's text and,
 * for a timeout of 0 or more milliseconds, hides it again after that time.
 */
public class LoadingDialog
{
    private final ProgressDialog dialog;

    private final SparseIntArray texts = new SparseIntArray();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int shownIndex = -1;

    public LoadingDialog(Context context)
    {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public void setText(int index, int resId)
    {
        texts.put(index, resId);
    }

    public void show(final int index, int timeout)
    {
        // Drops the timer of any earlier show. Example: after show(1, 5000), a second show(1,
        // 5000) three seconds later would otherwise be closed by the first timer at 5 s instead of
        // 8 s.
        handler.removeCallbacksAndMessages(null);
        // A result of 0 means no text is registered, and the previous message stays.
        int resId = texts.get(index, 0);
        if (resId != 0)
        {
            dialog.setMessage(dialog.getContext().getString(resId));
        }
        shownIndex = index;
        dialog.show();
        // A negative timeout arms no timer, and the dialog stays until dismiss is called.
        if (timeout >= 0)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    dismiss(index);
                }
            }, timeout);
        }
    }

    public void dismiss(int index)
    {
        if (shownIndex == index && dialog.isShowing())
        {
            dialog.dismiss();
        }
        // Reset on every call, whether or not the index matched and the dialog closed.
        shownIndex = -1;
    }
}
