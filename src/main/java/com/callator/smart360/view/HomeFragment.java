/*
 * Hosts six tab pages as child fragments, each added on first use under the tag home_tab_ plus its
 * index and afterwards shown or hidden rather than recreated. setCurrentPage is the single switch
 * point: before the view exists it only records the index, which onActivityCreated then applies.
 * While its view exists the fragment is registered with SmackPostMan to show the offline
 * chat-message count, and onH5Mark forwards an H5 order mark to the chat page after switching to
 * it. The most recently constructed instance is kept statically so other screens can reach it.
 */
package com.callator.smart360.view;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.o2o.talker.SmackPostMan;
import com.callator.smart360.view.fragment.DeepBrainFragment;
import com.callator.smart360.view.fragment.HomePageFragment;
import com.callator.smart360.view.fragment.MyFragment;
import com.callator.smart360.view.fragment.PlayFragment;
import com.callator.smart360.view.fragment.RobortFragment;
import com.callator.smart360.view.talk.TalkFragment;

/**
 * The home page of HomeActivity: a tab bar (chat, robot, play list, me, home page, skill store) over the page of the
 * selected tab.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
		SmackPostMan.OfflineMessageCallBack {

	/**
	 * Set by each constructor call; getInstance returns null before the first one.
	 */
	private static HomeFragment instance;

	/**
	 * Index i here is both the tab's button and the page number passed to newPage, so the order
	 * must match newPage's cases.
	 */
	private static final int[] TAB_IDS = { R.id.tabs_sel_a, R.id.tabs_sel_b, R.id.tabs_sel_c, R.id.tabs_sel_d,
			R.id.tabs_sel_e, R.id.tabs_sel_f };
	private static final String TAG_PREFIX = "home_tab_";

	private View mTabs;
	private TextView mNewMessage;
	/**
	 * -1 means no page has been chosen yet; onActivityCreated then shows page 0.
	 */
	private int mCurrentPage = -1;

	public HomeFragment() {
		instance = this;
	}

	public static HomeFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		mTabs = view.findViewById(R.id.tabs);
		mNewMessage = (TextView) view.findViewById(R.id.tab_a_newmessage_tv);
		for (int id : TAB_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A page requested before the view existed is applied here; otherwise the chat tab, index
		// 0, is shown.
		setCurrentPage(mCurrentPage < 0 ? 0 : mCurrentPage);
		SmackPostMan.getInstance().setHomeFragmentCallBack(this);
		// Shows the current count immediately instead of waiting for the next change.
		onTalkOfflineMsgChange(SmackPostMan.getInstance().getTalkOfflineMsgNum());
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the views are torn down, so no later count update targets the removed
		// badge.
		SmackPostMan.getInstance().clearHomeFragmentCallBack();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				setCurrentPage(i);
			}
		}
	}

	/**
	 * Any index outside 0 to 4, including 5, falls to the default page.
	 */
	private Fragment newPage(int page) {
		switch (page) {
		case 0:
			return new TalkFragment();
		case 1:
			return new RobortFragment();
		case 2:
			return new PlayFragment();
		case 3:
			return new MyFragment();
		case 4:
			return new HomePageFragment();
		default:
			return new DeepBrainFragment();
		}
	}

	public void setCurrentPage(int page) {
		// Before onCreateView there is no container to add into, so the index is stored for
		// onActivityCreated.
		if (getView() == null) {
			mCurrentPage = page;
			return;
		}
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Looking pages up by tag reuses pages the FragmentManager restored instead of adding
			// them a second time.
			Fragment f = fm.findFragmentByTag(TAG_PREFIX + i);
			if (i == page) {
				if (f == null) {
					ft.add(R.id.content, newPage(i), TAG_PREFIX + i);
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
			// The selected state marks the active tab button, e.g. for page 2 only the third
			// button is selected.
			getView().findViewById(TAB_IDS[i]).setSelected(i == page);
		}
		// Allowing state loss lets a tab switch commit even after onSaveInstanceState, at the cost
		// of that switch not being restored.
		ft.commitAllowingStateLoss();
		mCurrentPage = page;
	}

	/** An H5 page's "order now" (Html5Activity): the chat page sends the order mark to the service. */
	public void onH5Mark(String h5Mark) {
		setCurrentPage(0);
		// Runs the pending add or show now, so a chat page created by this switch can be found by
		// tag.
		getChildFragmentManager().executePendingTransactions();
		Fragment talk = getChildFragmentManager().findFragmentByTag(TAG_PREFIX + 0);
		// A null mark is dropped after the switch to the chat tab has already happened.
		if (talk instanceof TalkFragment && h5Mark != null) {
			((TalkFragment) talk).handleMessage(Message.obtain(null, TalkFragment.MESSAGE_ON_H5_MARK, h5Mark));
		}
	}

	public void hiddenView() {
		// Requires onCreateView to have run, since mTabs is assigned there.
		mTabs.setVisibility(View.GONE);
	}

	public void showView() {
		mTabs.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTalkOfflineMsgChange(final int talkOfflineMsgNum) {
		// Counts reported before onCreateView are ignored; onActivityCreated reads the current
		// count anyway.
		if (mNewMessage == null) {
			return;
		}
		// Posting to the view runs the update on the UI thread whichever thread reports the count.
		mNewMessage.post(new Runnable() {
			@Override
			public void run() {
				mNewMessage.setText(String.valueOf(talkOfflineMsgNum));
				// A zero count hides the badge, e.g. 3 shows "3" while 0 hides it.
				mNewMessage.setVisibility(talkOfflineMsgNum > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
