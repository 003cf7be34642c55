package com.mm.android.direct.widget.residemenu;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The side menu: attached to an activity, it takes the activity's content into itself, with the
 * menu view beneath it. Opening slides (and scales) the content aside to uncover the menu; a touch
 * on the uncovered content closes it again.
 */
public class ResideMenu extends FrameLayout
{
    public interface OnMenuListener
    {
        void openMenu();

        void closeMenu();
    }

    /**
     * Share of the width the content moves aside.
     */
    private static final float SLIDE_SHARE = 0.65f;

    private static final int ANIMATION_DURATION = 250;

    private final View menuView;

    private View contentView;

    private OnMenuListener menuListener;

    private boolean opened;

    private boolean use3D;

    private boolean shadowVisible = true;

    private float scaleValue = 1.0f;

    public ResideMenu(Context context, View menuView)
    {
        super(context);
        this.menuView = menuView;
        menuView.setVisibility(View.INVISIBLE);
        addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the activity's content into this menu, which takes its place in the window.
     */
    public void attachToActivity(Activity activity)
    {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        contentView = decorView.getChildAt(0);
        decorView.removeViewAt(0);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decorView.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBackground(int resId)
    {
        setBackgroundResource(resId);
    }

    public void setMenuListener(OnMenuListener listener)
    {
        menuListener = listener;
    }

    public void setScaleValue(float scaleValue)
    {
        this.scaleValue = scaleValue;
    }

    public void setShadowVisible(boolean visible)
    {
        shadowVisible = visible;
    }

    public void setUse3D(boolean use3D)
    {
        this.use3D = use3D;
    }

    public boolean isOpened()
    {
        return opened;
    }

    public void openMenu()
    {
        if (contentView == null)
        {
            return;
        }
        opened = true;
        menuView.setVisibility(View.VISIBLE);
        contentView.setElevation(shadowVisible ? 16 * getResources().getDisplayMetrics().density : 0);
        contentView.animate().translationX(getWidth() * SLIDE_SHARE).scaleX(scaleValue).scaleY(scaleValue)
                .rotationY(use3D ? -10 : 0).setDuration(ANIMATION_DURATION).withEndAction(null);
        if (menuListener != null)
        {
            menuListener.openMenu();
        }
    }

    public void closeMenu()
    {
        if (contentView == null)
        {
            return;
        }
        opened = false;
        contentView.animate().translationX(0).scaleX(1).scaleY(1).rotationY(0).setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!opened)
                        {
                            menuView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        if (menuListener != null)
        {
            menuListener.closeMenu();
        }
    }

    /**
     * While open, a touch on the content closes the menu instead of reaching the content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (opened && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getX() >= contentView.getLeft() + contentView.getTranslationX())
        {
            closeMenu();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
