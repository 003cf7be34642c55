package com.mm.android.direct.gdmssphone.baseclass;

/**
 * What the main screen offers the fragments it shows: its side menu.
 */
public interface MainMenuHost
{
    void toggleMenu(boolean open);

    boolean isMenuOpen();
}
