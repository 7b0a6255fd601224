/*
 * Lists the members of a chat group with avatar, identity text, admin badge and phone number, and
 * opens the member edit screen for the tapped row. While binding, the row whose phone matches the
 * signed-in user is marked as self, and if that user is an admin a static flag on
 * ChatMemberListActivity is set to allow deleting others. The context must be a
 * ChatMemberListActivity, because the click handler casts it to start the edit screen for a
 * result.
 */
package com.callator.smart360.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.struct.MemberStruct;
import com.callator.smart360.view.ChatMemberEditActivity;
import com.callator.smart360.view.ChatMemberListActivity;
import com.callator.smart360.view.customview.CircleImageView;
import com.briroto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
	private static final String TAG = "[MemberAdapter]";
	/**
	 * Held by reference, not copied, so the caller's list changes are seen on the next redraw.
	 */
	private List<MemberStruct> mItems;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	class ChildViewHolder {
		RelativeLayout mItemLayout;
		CircleImageView mPhoto;
		TextView mIdentifyType;
		RelativeLayout mAdminLayout;
		TextView mMobile;
	}

	public MemberAdapter(Context mContext, List<MemberStruct> items) {
		this.mContext = mContext;
		this.mItems = items;
		this.mInflater = LayoutInflater.from(mContext);
		// The default avatar covers loading, empty URLs and failures; resetViewBeforeLoading
		// clears a recycled row's old photo before the new one loads.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_img_default)
				.showImageForEmptyUri(R.drawable.user_img_default).showImageOnFail(R.drawable.user_img_default)
				.cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisc(true)
				.build();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ChildViewHolder holder;
		if (view == null) {
			holder = new ChildViewHolder();
			view = mInflater.inflate(R.layout.member_item_layout, null);
			view.setTag(holder);
			holder.mItemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
			holder.mPhoto = (CircleImageView) view.findViewById(R.id.photo);
			holder.mIdentifyType = (TextView) view.findViewById(R.id.identify_type);
			holder.mAdminLayout = (RelativeLayout) view.findViewById(R.id.admin_layout);
			holder.mMobile = (TextView) view.findViewById(R.id.mobile);
		} else {
			holder = (ChildViewHolder) view.getTag();
		}

		final MemberStruct mItemStruct = mItems.get(position);

		Log.i(TAG, "getView() : photoUrl = " + mItemStruct.photoUrl + ", identifyType = " + mItemStruct.identifyType
				+ ", mobile = " + mItemStruct.mobile + ", isAdmin = " + mItemStruct.isAdmin);

		imageLoader.displayImage(mItemStruct.photoUrl, holder.mPhoto, options);
		holder.mIdentifyType.setText(mItemStruct.identifyType);
		if (mItemStruct.isAdmin) {
			holder.mAdminLayout.setVisibility(View.VISIBLE);
		} else {
			holder.mAdminLayout.setVisibility(View.GONE);
		}

		holder.mMobile.setText(mItemStruct.mobile);
		boolean isSelf = false;
		// The phone match ignores case; mobile must be non-null for this call.
		if (mItemStruct.mobile.equalsIgnoreCase(UserEntity.getInstance().getUserPhone())) {
			isSelf = true;
		}
		if (isSelf && mItemStruct.isAdmin) {
			// This adapter only ever sets the flag to true, as soon as the user's own admin row is
			// bound.
			ChatMemberListActivity.mCanDeleteOthers = true;
		}

		// The listener needs a final copy because isSelf is reassigned above.
		final boolean rowIsSelf = isSelf;
		holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The edit screen gets a snapshot of this row's fields plus the group serial from
				// ChatMemberListActivity.mBoxSn, and is started with request code 501 so
				// ChatMemberListActivity can match the result.
				Intent intent = new Intent(mContext, ChatMemberEditActivity.class);
				intent.putExtra("isSelf", rowIsSelf);
				intent.putExtra("sn", ChatMemberListActivity.mBoxSn);
				intent.putExtra("position", position);
				intent.putExtra("photoUrl", mItemStruct.photoUrl);
				intent.putExtra("identifyType", mItemStruct.identifyType);
				intent.putExtra("mobile", mItemStruct.mobile);
				intent.putExtra("isAdmin", mItemStruct.isAdmin);
				intent.putExtra("comment", mItemStruct.comment);

				((ChatMemberListActivity) mContext).startActivityForResult(intent, 501);
			}
		});
		// Returns the reused or newly inflated row.
		return view;
	}
}
