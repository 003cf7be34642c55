/*
 * Adapts a list of SelectableItems to the platform's single- or multiple-choice rows. Each row's
 * label and check state are read from its item every time the row is drawn. The list is held by
 * reference, so edits to it show after notifyDataSetChanged.
 */
package com.mm.android.direct.commonSpinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Rows of SelectableItems, each showing its label and its check mark (a box when several may be
 * checked, a radio button when one).
 */
public class CheckableListAdapter extends BaseAdapter
{
    protected final List<SelectableItem> items;

    private final boolean multiChoice;

    private final Context context;

    public CheckableListAdapter(List<SelectableItem> items, boolean multiChoice, Context context)
    {
        this.items = items;
        this.multiChoice = multiChoice;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public SelectableItem getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Subclasses may supply another layout, but it must hold a CheckedTextView with id text1,
     * because getView looks that view up.
     */
    protected int getRowLayout()
    {
        return multiChoice ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(getRowLayout(), parent, false);
        }
        SelectableItem item = items.get(position);
        // Rows are recycled, so the text and check state are set on every call, not only when the
        // row is inflated.
        CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        textView.setText(item.label);
        textView.setChecked(item.isChecked());
        return convertView;
    }
}
