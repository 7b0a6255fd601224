/*
 * Hosts a music search screen with two pages in one container, a search page and a result page.
 * replaceFragment switches between them by hiding both known pages and showing the one asked for.
 * A search typed into the title bar box goes to AssistantServiceUtils, and the replies come back
 * through the observer. The observer is registered from onCreate to onDestroy for history, album
 * and page-switch events, and again through registerObserverOnce on each song search. It hands
 * history lists to the search page and song or album results to the result page.
 */
package com.callator.smart360.assistant.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.music.search.BaseFragment;
import com.callator.smart360.assistant.music.search.MusicResultFrag;
import com.callator.smart360.assistant.music.search.MusicSearchFrag;
import com.callator.smart360.assistant.music.search.SearchKeyword;
import com.callator.smart360.assistant.view.NormalDialog;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyMusicSearchActivity extends FragmentActivity implements View.OnClickListener , DialogInterface.OnCancelListener{
	private final String TAG = "MyMusicSearchActivity";
	private MusicStateBar mStateBar;
	private Context mContext;
	private EditText mSearchContentEdit;
	/**
	 * The starting value -1 matches neither page, so the first replaceFragment call always goes
	 * ahead.
	 */
	private int currFrag = -1;
	/**
	 * These values are also indexes into fragTags.
	 */
	private final int SEARCH_FRAG = 0, RESULT_FRAG = 1;
	private String[] fragTags = { "searchFrag", "resultFrag" };
	private InputMethodManager inputMethodManager;
	private MusicSearchFrag mSearchFrag = null;//搜索页面
	private MusicResultFrag mResultFrag = null;//搜索结果页面
	/**
	 * Holds the song-search reply event, which searchSongList registers anew on each search.
	 */
	private List<String> extEvent = null;
	/**
	 * Saved by searchSongList and passed with the next song result to the result page. Title-bar
	 * searches set it to true, and album results always pass false.
	 */
	private boolean isNeedClearSongList = true;
	private NormalDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_my_music_search);
		// Pages restored after a rotation are the ones shown, so the fields point at them.
		mSearchFrag = (MusicSearchFrag) getSupportFragmentManager().findFragmentByTag(fragTags[SEARCH_FRAG]);
		mResultFrag = (MusicResultFrag) getSupportFragmentManager().findFragmentByTag(fragTags[RESULT_FRAG]);
		// regObserver runs before getSearchRecord so the observer is registered when the history
		// request is sent. mContext is only used later, for the loading dialog and toasts.
		initView();
		mContext = this;
		regObserver();
		getSearchRecord();
		replaceFragment(SEARCH_FRAG, false, true);
		
	}
	
	private void initView(){
		mSearchContentEdit = (EditText)findViewById(R.id.music_title_content_txv);
		mSearchContentEdit.setOnClickListener(this);
		findViewById(R.id.music_title_clear_img).setOnClickListener(this);
		findViewById(R.id.title_right_tv_btn).setOnClickListener(this);
		findViewById(R.id.title_left_iv).setOnClickListener(this);
		mStateBar = (MusicStateBar)findViewById(R.id.my_music_music_state_bar);
	}
	
	/**
	 * 获取搜索记录
	 */
	public void getSearchRecord(){
		// result only says whether the request was sent. The keyword list is handled in the
		// observer under RET_ASK_GET_SEARCH_HISTORY.
		boolean result = AssistantServiceUtils.getSearchHistory();
		LogMgr.getInstance().i(TAG, "MyMusicSearchActivity :: getSearchRecord >>> The result of get search history is " + result);
	}

	/**
	 * 通知搜索文字改变
	 * @param searchWord 搜索内容
	 */
	public void notifySearchContent(String searchWord){
		if(searchWord != null){
			mSearchContentEdit.setText(searchWord);
		}
	}
	
	/**
	 * 高级搜索
	 * @param searchCntent 高级搜索关键词
	 * @param searchType 搜索类型
	 */
	public boolean searchSongList(String searchCntent,boolean isClearList,boolean isAdvancedSearch,String... searchType){
		// Registers for the song-search reply before the request is sent. isNeedClearSongList is
		// kept for the reply handler.
		ObserverFactory.objectSubject().registerObserverOnce(observer, extEvent);
		isNeedClearSongList = isClearList;
		boolean result = false;
		if(!isAdvancedSearch){
			result = AssistantServiceUtils.MusicSearchSong(searchCntent, "" , "", "");
		}else{
			SearchKeyword keyword = SearchKeyword.getInstance();
			// Advanced search reads SearchKeyword's fields and parses searchType[0] as an integer.
			// Callers must pass at least one numeric string, or this throws.
			result = AssistantServiceUtils.MusicSearchSong(searchCntent,keyword.mSongName ,keyword.mArtist, keyword.mAlbum, Integer.parseInt(searchType[0]),25);
		}
		return result;
	}
	
	/***
	 * 通知list列表恢复到普通状态
	 */
	public void setNormalStatus(){
		if(mResultFrag != null){
			mResultFrag.setNormalStatus();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.music_title_content_txv){//搜索框
			replaceFragment(SEARCH_FRAG, false, true);
		}else if(id == R.id.music_title_clear_img){//清楚搜索内容
			mSearchContentEdit.setText("");
		}else if(id == R.id.title_right_tv_btn){//搜索
			// Whitespace-only input is ignored, but the text is sent untrimmed.
			if(!mSearchContentEdit.getText().toString().trim().isEmpty()){
				hiddenInputMethod();
				String mMusicSeachKeyword =	mSearchContentEdit.getText().toString();
				LogMgr.getInstance().i(TAG, "The search keyword is " + mMusicSeachKeyword);
				boolean result = searchSongList(mMusicSeachKeyword, true, false);
				// Only when the request was accepted does it save the keyword, refresh the
				// history, reset the result list and show the result page.
				if(result){
					SearchKeyword.getInstance().mKeyword = mMusicSeachKeyword;
					getSearchRecord();
					setNormalStatus();
					replaceFragment(RESULT_FRAG, false, true);
				}
			}
		}else if(id == R.id.title_left_iv){
			this.finish();
		}
	}
	
	/**
	 * 注册观察者
	 */
	private void regObserver(){
		// event holds actions that stay registered until onDestroy, and extEvent holds the reply
		// registered on each search.
		List<String> event = new ArrayList<String>();
		extEvent = new ArrayList<String>();
		event.add("music_repalce_frag_to_result");
		event.add("music_repalce_frag_to_search");
		event.add(AssiContacts.MediaAction.RET_ASK_GET_SEARCH_HISTORY);
		event.add(AssiContacts.MediaAction.RET_ASK_CLEAR_SEARCH_HISTORY);
		extEvent.add(AssiContacts.MediaAction.RET_ASK_SEARCH_SONG);
		event.add(AssiContacts.MediaAction.RET_ASK_SEARCH_ALBUM);
		ObserverFactory.objectSubject().registerObserver(observer, event);
	}
	
	public void replaceFragment(int fragType, boolean isAnim, boolean isEnforceReplace){
		// Showing the page that is already current does nothing. With isEnforceReplace false, no
		// switch happens while the search page is current. Every call in this class passes true.
		if ((fragType != currFrag && this.isReplace(fragType, isEnforceReplace))) {
			try {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction trans = fm.beginTransaction();
				Fragment fromFragment = fm.findFragmentByTag(fragTags[fragType]);
				if (fromFragment == null) {
					// newFragInstance reuses the field if it is already set, so the fields and the
					// added fragments stay the same objects.
					fromFragment = newFragInstance(fragType);
					trans.add(R.id.music_search_frag, fromFragment, fragTags[fragType]);
				}
				// Hides both pages before show, so the target ends up visible even though
				// hideFragment also hid it.
				hideFragment(trans);
				trans.show(fromFragment);
				currFrag = fragType;
				trans.commit();
				// Runs the transaction now, so the page is attached and shown before this method
				// returns.
				fm.executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("MyMusicSearchActivity", "replaceFrag error--robotmain");
			}
		}
	}
	
	/**
	 * Works only through the two fields. A page added under a tag but not held in a field would
	 * stay visible.
	 */
	private void hideFragment(FragmentTransaction trans) {
		if (mSearchFrag != null) {
			trans.hide(mSearchFrag);
		}
		if(mResultFrag != null){
			trans.hide(mResultFrag);
		}
	}

	public boolean isReplace(int fragType, boolean isEnforceReplace) {
		if (isEnforceReplace) {
			return true;
		}
		if (currFrag == SEARCH_FRAG) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Both pages get an empty Bundle. An unknown fragType returns null.
	 */
	public Fragment newFragInstance(int fragType) {
		Bundle arg = new Bundle();
		BaseFragment fragment = null;
		switch (fragType) {
		case SEARCH_FRAG:
			if (mSearchFrag == null) {
				mSearchFrag = new MusicSearchFrag();
				mSearchFrag.setArguments(arg);
			}
			fragment = mSearchFrag;
			break;
		case RESULT_FRAG:
			if (mResultFrag == null) {
				mResultFrag = new MusicResultFrag();
				mResultFrag.setArguments(arg);
			}
			fragment = mResultFrag;
			break;
		default:
		}
		return fragment;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with regObserver in onCreate.
		ObserverFactory.objectSubject().unregisterObserver(observer);
	}
	
	public void hiddenInputMethod(){
		if(null == inputMethodManager){
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		try{
			// With no focused view, getCurrentFocus returns null, and the exception is swallowed,
			// so nothing happens.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}catch(Exception e){
		}
	}
	
	
	/**
	 * Gets an Object[] with the action string at 0, a Long result code at 1 and the payload at 2.
	 * The casts at 1 and 2 depend on that layout.
	 */
	public IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {

		@SuppressWarnings("unchecked")
		@Override protected void onChanged(Object data) {
			Object[] objArray = (Object[])data;
			String action = (String)objArray[0];
			if(action.equalsIgnoreCase("music_repalce_frag_to_result")){
				replaceFragment(RESULT_FRAG, false, true);
			}else if(action.equalsIgnoreCase("music_repalce_frag_to_search")){
				replaceFragment(SEARCH_FRAG, false, true);
			}else if(action.equalsIgnoreCase(AssiContacts.MediaAction.RET_ASK_GET_SEARCH_HISTORY)){
				long resultCode = (long)objArray[1];
				if(!isSuccess(resultCode)){
					LogMgr.getInstance().e(TAG, "MyMusicSearchActivity :: observer >> Failed to get search history.");
					return;
				}else{
					ArrayList<String> keywordList = (ArrayList<String>) objArray[2];
					// mSearchFrag is set by the replaceFragment call in onCreate, which runs
					// before the history request's reply is handled here.
					mSearchFrag.notifySearchRecord(keywordList);
				}
			}else if(action.equalsIgnoreCase(AssiContacts.MediaAction.RET_ASK_CLEAR_SEARCH_HISTORY)){
				long resultCode = (long)objArray[1];
				if(!isSuccess(resultCode)){
					LogMgr.getInstance().e(TAG, "MyMusicSearchActivity :: observer >> Failed to clear search history.");
					return;
				}else{
					mSearchFrag.clearSearchRecord();
				}
			}else if(action.equalsIgnoreCase(AssiContacts.MediaAction.RET_ASK_SEARCH_SONG)){
				// The dialog is dismissed before the result code is checked, so a failed search
				// also closes it.
				dismissDialog();
				long resultCode = (long)objArray[1];
				if(!isSuccess(resultCode)){
					LogMgr.getInstance().e(TAG, "MyMusicSearchActivity :: observer >> Failed to search song information.");
					return;
				}else{
					//解析返回的结果，并显示到页面上
					Intent intent = (Intent) objArray[2];
					// The result is handed over before the page switch. The first argument is 0
					// for song results and 1 for album results.
					mResultFrag.dealSearchResult(0,isNeedClearSongList,intent);
					replaceFragment(RESULT_FRAG, false, true);
				}
			}else if(action.equalsIgnoreCase(AssiContacts.MediaAction.RET_ASK_SEARCH_ALBUM)){
				dismissDialog();
				long resultCode = (long)objArray[1];
				if(!isSuccess(resultCode)){
					LogMgr.getInstance().e(TAG, "MyMusicSearchActivity :: observer >> Failed to search album information.");
					return;
				}else{
					Intent intent = (Intent) objArray[2];
					mResultFrag.dealSearchResult(1,false,intent);
				}
			}else if(action.equalsIgnoreCase(AssiContacts.MediaAction.RET_ASK_ADD_MUSIC_TO_LIST)){
				// The toast only tells the user whether adding worked, and nothing else changes.
				long resultCode = (long)objArray[1];
				if(!isSuccess(resultCode)){
					ToastUtils.show(mContext, "添加失败");
				}else{
					ToastUtils.show(mContext, "添加成功");
				}
			}
		}};
		
		/**
		 * Only a code of 0 counts as success.
		 */
		private boolean isSuccess(long resultCode){
			return resultCode == 0;
		}
		
		/**
		 * The dialog is created once and reused. Its cancel listener is this activity.
		 */
		public void showDialog() {
			if (dialog == null) {
				dialog = new NormalDialog(mContext);
				dialog.setTitle("");
				dialog.setOnCancelListener(this);
			}
			dialog.showLoadingDialog();
		}


		public void dismissDialog() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}


		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
}
