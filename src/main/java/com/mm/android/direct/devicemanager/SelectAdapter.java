package com.mm.android.direct.devicemanager;

import android.content.Context;

import com.mm.android.direct.commonSpinner.CheckableListAdapter;
import com.mm.android.direct.commonSpinner.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The device list in select mode: rows the user checks and unchecks.
 */
public class SelectAdapter extends CheckableListAdapter
{
    /**
     * Rows here are always checkable; the caller states it with the second flag.
     */
    public SelectAdapter(List<SelectableItem> items, boolean multiChoice, boolean checkable, Context context)
    {
        super(items, multiChoice, context);
    }

    public void toggleSelect(int position)
    {
        SelectableItem item = items.get(position);
        item.setChecked(!item.isChecked());
        notifyDataSetChanged();
    }

    public void selectAll(boolean selected)
    {
        for (SelectableItem item : items)
        {
            item.setChecked(selected);
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected()
    {
        for (SelectableItem item : items)
        {
            if (!item.isChecked())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The positions of the checked rows, in order.
     */
    public ArrayList<Integer> getSelected()
    {
        ArrayList<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).isChecked())
            {
                selected.add(i);
            }
        }
        return selected;
    }
}
