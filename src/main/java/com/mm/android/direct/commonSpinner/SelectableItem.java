package com.mm.android.direct.commonSpinner;

/**
 * An item of a check list: its text, its index (position or id, as the list's owner uses it) and
 * whether it is checked.
 */
public class SelectableItem
{
    public String label;

    public int index;

    private boolean checked;

    public SelectableItem(String label, int index)
    {
        this.label = label;
        this.index = index;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
}
