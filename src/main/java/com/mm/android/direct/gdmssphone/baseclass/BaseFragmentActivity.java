package com.mm.android.direct.gdmssphone.baseclass;

/**
 * The base of screens that host fragments; the same helpers as BaseActivity.
 */
public class BaseFragmentActivity extends BaseActivity
{
}
