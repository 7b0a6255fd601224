/*
 * Adapter for the music home list: position 0 is a header row that the activity's initHead fills,
 * and positions 1..n are recommendation rows built from a map of resource type to title array.
 * setItems flattens the map into listItems as {type, titles} pairs in ascending key order, so
 * getCount is size + 1 and position p reads listItems[p - 1]. Each row inflates the same layout
 * and toggles its header and item sections by visibility, so a recycled view can serve either
 * kind. Item clicks read the row's type tag and call back into the activity.
 */
package com.callator.smart360.assistant.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.assistant.music.third.MusicResourceQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MyMusicAdapter extends BaseAdapter {
	
	private TreeMap<Integer,String[]> mapItems;
	private String[] topItem;
	private ArrayList<Object> listItems;
	
	private LayoutInflater mInflater;
	private MyMusicActivity context;
	private int bottomHeight;
	private View.OnClickListener listener;
	
	public MyMusicAdapter(MyMusicActivity context, TreeMap<Integer,String[]> items,final String[] topItem) {
		this.context = context;
		setItems(items);
		setTopItem(topItem);
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the new height and notifies even when the value is unchanged.
	 */
	public void changeBottomHeight(int bottomHeight){
		if(this.bottomHeight != bottomHeight){
			this.bottomHeight = bottomHeight;
		}
		MyMusicAdapter.this.notifyDataSetChanged();
	}
	
	/**
	 * Copies the map, so later changes by the caller do not alter rows until the next setItems;
	 * null yields only the header row. For example, {1:[a,b,c], 3:[d]} gives listItems
	 * [{1,[a,b,c]}, {3,[d]}] and getCount 3.
	 */
	public void setItems(TreeMap<Integer,String[]> items){
		if(items!=null){
			mapItems = new TreeMap<Integer,String[]>(items);
		}else{
			mapItems = new TreeMap<Integer,String[]>();
		}
		listItems = new ArrayList<Object>();
		
		Iterator<Map.Entry<Integer,String[]>> it = mapItems.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer,String[]> entry = it.next();
			Object[] objArr = new Object[2];
			objArr[0] = entry.getKey();
			objArr[1] = entry.getValue();
			listItems.add(objArr);
		}
	}
	
	/**
	 * Null becomes an empty array, so topItem is never null.
	 */
	public void setTopItem(String[] topItem){
		if(topItem != null){
			this.topItem = topItem;
		}else{
			this.topItem = new String[0];
		}
	}
	
	public void changeListData(TreeMap<Integer,String[]> items){
		setItems(items);
		MyMusicAdapter.this.notifyDataSetChanged();
	}
	
	public void changeTopData(final String[] topItem){
		setTopItem(topItem);
		MyMusicAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return listItems.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? topItem : listItems.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder{
		LinearLayout topLayout;
		LinearLayout itemLayout;
		
		TextView recommendTv1;
		TextView recommendTv2;
		TextView recommendTv3;

		ImageView itemIv;
		
		View  itemDivierView;
	}
	
	/**
	 * A single instance is shared by all item rows; the tag read here is the Integer type that
	 * getView stores on the item layout.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int type = (Integer) v.getTag();
			context.handleItemClickEvent(type);
		}

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		if(null == v){
			vh = new ViewHolder();
			v = mInflater.inflate(R.layout.assi_my_music_item, null);
			
			vh.topLayout = (LinearLayout) v.findViewById(R.id.my_music_top_layout);
			
			vh.itemLayout = (LinearLayout) v.findViewById(R.id.my_music_list_item_layout);
			vh.recommendTv1= (TextView)v.findViewById(R.id.my_music_list_item_tv1);
			vh.recommendTv2= (TextView)v.findViewById(R.id.my_music_list_item_tv2);
			vh.recommendTv3= (TextView)v.findViewById(R.id.my_music_list_item_tv3);
			
			vh.itemDivierView = v.findViewById(R.id.my_music_list_item_divier_view);
			
			vh.itemIv = (ImageView) v.findViewById(R.id.my_music_list_item_iv);
			
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		
		
		// The header row hides the item section and divider, then delegates filling to the
		// activity.
		if(position == 0){
			vh.topLayout.setVisibility(View.VISIBLE);
			vh.itemLayout.setVisibility(View.GONE);
			vh.itemDivierView.setVisibility(View.GONE);
			
			context.initHead(v,topItem);
		}else{
			vh.itemDivierView.setVisibility(View.VISIBLE);
			if(null == listener){
				listener = new MyOnClickListener();
			}
			Object[] items = (Object[])listItems.get(position - 1);
			vh.itemLayout.setOnClickListener(listener);
			vh.itemLayout.setTag(items[0]);
			
			vh.topLayout.setVisibility(View.GONE);
			vh.itemLayout.setVisibility(View.VISIBLE);
			
			// Texts are cleared first so a recycled view does not keep old titles. The catch stops
			// at the first missing index, so titles [d] show "1. d" with the other two lines
			// empty.
			vh.recommendTv1.setText("");
			vh.recommendTv2.setText("");
			vh.recommendTv3.setText("");
			
			String[] recommendItems = (String[]) items[1];
			try {
				vh.recommendTv1.setText("1. " + recommendItems[0]);
				vh.recommendTv2.setText("2. " + recommendItems[1]);
				vh.recommendTv3.setText("3. " + recommendItems[2]);
			} catch (Exception e) {
			}
			
			// Only the three listed resource types set an image; the switch has no default case.
			switch ((Integer)items[0]) {
			case MusicResourceQuery.MUSIC_RESOURCE_TYPE_GCSBB:
				vh.itemIv.setImageResource(R.drawable.music_gcsbb_img);
				break;
			case MusicResourceQuery.MUSIC_RESOURCE_TYPE_XIMALAYA:
				vh.itemIv.setImageResource(R.drawable.music_xmly_img);
				break;
			case MusicResourceQuery.MUSIC_RESOURCE_TYPE_QINGTING:
				vh.itemIv.setImageResource(R.drawable.music_qingting_img);
				break;
			}
			// position == listItems.size() is the last row, whose divider is hidden; with 2 items
			// that is position 2.
			if(position == listItems.size()){
				vh.itemDivierView.setVisibility(View.GONE);
			}
			else{
				vh.itemDivierView.setVisibility(View.VISIBLE);			
			}	
		}
		return v;
	}

}
