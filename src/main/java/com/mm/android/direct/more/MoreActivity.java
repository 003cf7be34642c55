/*
 * Inflates the same title-screen layout as the local settings screen and sets its menu title. It
 * then fills the layout's text view with the build's version name and shows it.
 */
package com.mm.android.direct.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.BuildConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.UIHelper;

/**
 * The "more" screen of the side menu (a fragment despite its name): title bar and version.
 */
public class MoreActivity extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.base_title_screen, container, false);
        UIHelper.setupMenuTitle(this, view, R.string.fun_more);
        TextView versionView = (TextView) view.findViewById(R.id.base_screen_text);
        // The version comes from BuildConfig.VERSION_NAME and is formatted into the
        // base_more_version string.
        versionView.setText(getString(R.string.base_more_version, BuildConfig.VERSION_NAME));
        // LocalSettingFragment shares this layout and leaves this view untouched; this screen sets
        // it visible explicitly.
        versionView.setVisibility(View.VISIBLE);
        return view;
    }
}
