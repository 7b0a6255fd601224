/*
 * Feeds a ListView with one row per label and shows a check mark on each row whose matching entry
 * in an eight-slot int array is 1. The activity hands in the array at construction and again
 * through changeData after each click. The adapter keeps its own copy and redraws from it.
 */
package com.callator.smart360.assistant.smarthome;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.briroto.R;

import java.util.ArrayList;
import java.util.List;

public class WeekSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> items;
	private BaseActivity context;
	private int[] weekRepeat;

	public WeekSelectAdapter(BaseActivity context, List<String> items, int[] weekRepeat) {
		this.context = context;
		this.inflater = context.getLayoutInflater();
		setItems(items);
		setItemSelectedList(weekRepeat);
	}

	public void changeData(int[] weekRepeat) {
		setItemSelectedList(weekRepeat);
		notifyDataSetChanged();
	}

	public void setItems(List<String> items) {
		if (items == null)
			this.items = new ArrayList<>();
		else
			this.items = new ArrayList<>(items);
	}

	public void setItemSelectedList(int[] weekRepeat) {
		// A null or non-eight-length array becomes all zeros, so no row is checked. Otherwise the
		// eight values are copied, so later edits to the caller's array show only after
		// changeData.
		if (weekRepeat == null || weekRepeat.length != 8) {
			this.weekRepeat = new int[8];
		} else {
			this.weekRepeat = new int[8];
			System.arraycopy(weekRepeat, 0, this.weekRepeat, 0, weekRepeat.length);
		}
	}

	@Override
	public int getCount() {
		// getView reads weekRepeat[position], so the label list must hold at most eight entries.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders; the activity works from click positions
		// instead of item objects.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.week_select_item, null);
			vh = new ViewHolder();
			convertView.setTag(vh);
			vh.nameTv = (TextView) convertView.findViewById(R.id.week_select_item_name_tv);
			vh.selectedIv = (ImageView) convertView.findViewById(R.id.week_select_item_seleted_iv);
			vh.divierView = convertView.findViewById(R.id.week_select_item_divier);
			vh.lastDivierView = convertView.findViewById(R.id.week_select_item_last_divier);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Recycled rows keep their old text and mark, so every call resets both and then sets them
		// for this position.
		vh.nameTv.setText("");
		vh.selectedIv.setVisibility(View.GONE);

		int status = weekRepeat[position]; // 0:未选中,1:选中
		String name = items.get(position);
		vh.nameTv.setText(name);
		if (status == 1) {
			vh.selectedIv.setVisibility(View.VISIBLE);
		} else {
			vh.selectedIv.setVisibility(View.GONE);
		}

		// Only the final row swaps its regular divider for the last-row divider.
		if (position == items.size() - 1) {
			vh.divierView.setVisibility(View.GONE);
			vh.lastDivierView.setVisibility(View.VISIBLE);
		} else {
			vh.divierView.setVisibility(View.VISIBLE);
			vh.lastDivierView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;
		ImageView selectedIv;
		View divierView;
		View lastDivierView;
	}

}
