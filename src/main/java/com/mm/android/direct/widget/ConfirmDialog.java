/*
 * A dialog with its own title, icon, message and two buttons, built from base_confirm_dialog in
 * the constructor so every setter can reach its views at once. A button click closes it and passes
 * the choice to an optional listener. init sizes the window afterwards.
 */
package com.mm.android.direct.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.pmobplus.R;

/**
 * A question with a confirm and a cancel button. Either button closes the dialog and then tells
 * the listener. The setters may be called before or after show().
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener
{
    public interface ConfirmListener
    {
        void onConfirm();

        void onCancel();
    }

    private final ConfirmListener listener;

    private final TextView titleView;

    private final ImageView iconView;

    private final TextView messageView;

    private final Button confirmButton;

    private final Button cancelButton;

    public ConfirmDialog(Context context, ConfirmListener listener)
    {
        super(context);
        this.listener = listener;
        // The window's own title is removed, which must happen before setContentView; the layout's
        // title view takes its place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_confirm_dialog);
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        iconView = (ImageView) findViewById(R.id.confirm_dialog_icon);
        messageView = (TextView) findViewById(R.id.confirm_dialog_message);
        confirmButton = (Button) findViewById(R.id.confirm_dialog_confirm);
        cancelButton = (Button) findViewById(R.id.confirm_dialog_cancel);
        // Both buttons share onClick, which tells them apart by identity.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // The dialog closes first, and it closes even when there is no listener.
        dismiss();
        if (listener == null)
        {
            return;
        }
        // Any click other than on the confirm button counts as cancel.
        if (view == confirmButton)
        {
            listener.onConfirm();
        }
        else
        {
            listener.onCancel();
        }
    }

    public void setMessage(int resId)
    {
        messageView.setText(resId);
    }

    public void setMessage(String text)
    {
        messageView.setText(text);
    }

    @Override
    public void setTitle(int resId)
    {
        // The overrides write into the layout's title view instead of the removed window title,
        // and showing it undoes an earlier hideTitle.
        titleView.setText(resId);
        showTitle();
    }

    @Override
    public void setTitle(CharSequence title)
    {
        titleView.setText(title);
        showTitle();
    }

    public void showTitle()
    {
        titleView.setVisibility(View.VISIBLE);
    }

    public void hideTitle()
    {
        titleView.setVisibility(View.GONE);
    }

    public void setIcon(int resId)
    {
        // Setting an icon also makes it visible.
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setPositiveButtonText(String text)
    {
        confirmButton.setText(text);
    }

    /**
     * Leaves only the confirm button.
     */
    public void hideCancelButton()
    {
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Lays the dialog out once its texts are set: most of the screen's width.
     */
    public void init()
    {
        Window window = getWindow();
        if (window != null)
        {
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is 85 percent of the screen width, so a 1080-pixel-wide screen gives 918
            // pixels; with no window nothing changes.
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setAttributes(params);
        }
    }
}
