/*
 * Inflates the shared title-screen layout and sets its menu title through UIHelper; it does
 * nothing else.
 */
package com.mm.android.direct.localsetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.UIHelper;

/**
 * The local settings screen of the side menu: its title bar.
 */
public class LocalSettingFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.base_title_screen, container, false);
        UIHelper.setupMenuTitle(this, view, R.string.fun_local_setting);
        return view;
    }
}
