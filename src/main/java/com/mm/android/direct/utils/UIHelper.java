package com.mm.android.direct.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.file.FileHelper;
import com.mm.android.direct.gdmssphone.baseclass.MainMenuHost;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.widget.WidgetConfig;

public class UIHelper
{
    /**
     * The title bar's left button of a menu screen: opens the host's side menu, or closes it.
     */
    public static void toggleMenu(Fragment fragment)
    {
        Activity activity = fragment.getActivity();
        if (activity instanceof MainMenuHost)
        {
            MainMenuHost host = (MainMenuHost) activity;
            host.toggleMenu(!host.isMenuOpen());
        }
    }

    /**
     * The shared title bar (layout common_title_bar) of a side-menu screen: its title, and its
     * left button opening the menu.
     */
    public static void setupMenuTitle(final Fragment fragment, View view, int titleId)
    {
        ((TextView) view.findViewById(R.id.title_center)).setText(titleId);
        ImageView menuButton = (ImageView) view.findViewById(R.id.title_left_image);
        menuButton.setBackgroundResource(R.drawable.title_menu_btn);
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMenu(fragment);
            }
        });
    }

    /**
     * The title bar of a pushed screen: its title, and its left button going back (finishing the screen).
     */
    public static void setupBackTitle(final Activity activity, CharSequence title)
    {
        ((TextView) activity.findViewById(R.id.title_center)).setText(title);
        ImageView backButton = (ImageView) activity.findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_back_btn_s);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.finish();
            }
        });
    }

    /**
     * Records the screen density for the widgets.
     */
    public static void prepareActivity(Activity activity)
    {
        if (activity != null)
        {
            WidgetConfig.density = activity.getResources().getDisplayMetrics().density;
        }
    }

    /**
     * Shows a view dimmed.
     */
    public static Animation getDisabledAnimation()
    {
        AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        return animation;
    }

    public static String getStoragePath(Context context)
    {
        return FileHelper.getRootPath();
    }
}
