/*
 * Builds a themed dialog that shows a title and a checkable list of SelectableItem entries. A
 * single tap reports the item to an optional listener, marks it as the only checked entry and
 * closes the dialog. The builder's setters must run before create(), because create() reads the
 * title, items and listener at that moment.
 */
package com.mm.android.direct.widget.wheel;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonSpinner.CheckableListAdapter;
import com.mm.android.direct.commonSpinner.SelectableItem;
import com.mm.android.direct.pmobplus.R;

import java.util.ArrayList;


public class ListDialog extends Dialog {

	public ListDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Holds the settings for one dialog; each setter returns the builder so calls can be chained.
	 */
	public static class ListDialogBuilder {

		private Context context;
		private String title;
		
		private OnItemSelectListener listener;

		public ListDialogBuilder setListener(OnItemSelectListener listener) {
			this.listener = listener;
			return this;
		}

		private ArrayList<SelectableItem> items;

		public ListDialogBuilder(Context context) {
			this.context = context;
		}

		public ListDialogBuilder setItems(ArrayList<SelectableItem> items){
			this.items = items;
			return this;
		}

		public ListDialogBuilder setTitle(String title) {

			this.title = title;
			return this;

		}

		/**
		 * Inflates the list layout, fills the title and list from the builder's fields, and wires
		 * the click handling. The items list must be set first, since the adapter and the click
		 * handler both read it.
		 */
		public ListDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ListDialog dialog = new ListDialog(context, R.style.Theme_dialog);
			View layout = inflater.inflate(R.layout.cmob_list_dialog, null);
			dialog.addContentView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT));
			
			dialog.setContentView(layout);

			((TextView) layout.findViewById(R.id.title)).setText(title);

			ListView lv = (ListView) layout.findViewById(R.id.listItem);
			// The adapter gets the same list the click handler changes, so check-state updates
			// land on the caller's SelectableItem objects.
			CheckableListAdapter adapter = new CheckableListAdapter(items, false, context);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (listener != null) {
						// The listener runs before the check states change, so inside the callback
						// the previous selection is still marked as checked.
						listener.onItemSelected(items.get(position));
						
					}
					// Only the item whose index matches the clicked position stays checked
					for (int i = 0; i < items.size(); i++) {
						// Compares each item's own index field with the list position, so it is
						// correct only while every item's index equals its position in the list.
						if (items.get(i).index == position) {
							items.get(i).setChecked(true);
						} else {
							items.get(i).setChecked(false);
						}
					}
					// Every tap closes the dialog, even if a listener is set.
					dialog.dismiss();
				}
			});

			return dialog;
		}
			

	}

	/**
	 * Callback that receives the tapped item.
	 */
	public interface OnItemSelectListener {
		void onItemSelected(SelectableItem selectedItem);
	}
}
