/*
 * Shows a list in a dialog and reports the tapped row position to a listener. setAdaper stores the
 * adapter and listener, and the adapter is attached to the ListView only in show(). setAdaper must
 * therefore be called before show for rows to appear.
 */
package com.callator.smart360.assistant.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.callator.smart360.assistant.devicemanager.ListDialogAdapter;
import com.briroto.R;

public class BoxListDialog extends AssiBaseDialog {

	private ListView roomList = null;
	private ListAdapter adapter = null;
	private OnListItemClickListener itemClickListener;

	public OnListItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(OnListItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public BoxListDialog(Context context, int theme) {
		super(context, theme);
	}

	public BoxListDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_dialog_list);
		roomList = (ListView) findViewById(R.id.list_dialog_lv);
		roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The dialog closes first, then the listener, if one is set, gets the position;
				// with a null listener a tap just closes the dialog.
				dismiss();
				if (itemClickListener != null) {
					itemClickListener.onListItemClick(position);
				}
			}
		});
	}

	public void setAdaper(ListDialogAdapter adaper, OnListItemClickListener listener) {
		this.adapter = adaper;
		this.itemClickListener = listener;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}

	public interface OnListItemClickListener {
		public void onListItemClick(int index);
	}

	@Override
	public void show() {
		super.show();
		// On first display super.show() runs onCreate, which creates roomList, so roomList exists
		// before this line runs.
		roomList.setAdapter(adapter);
	}
}
