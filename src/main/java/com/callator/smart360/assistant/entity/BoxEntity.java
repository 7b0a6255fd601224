/*
 * Holds, as one shared instance, the default box's serial, name and online flag, the current box
 * list, and a candidate box waiting to become the default. notifyBoxList applies an update or
 * delete event to the list. When a delete removes the default box, the default is either cleared
 * (if the list is now empty) or AssiUtils is asked to choose a new one from the survivors. Callers
 * store the candidate with setmTempSelBox and register the observer with regSetDefaultBoxObserver;
 * when the set-default result arrives, the observer adopts the candidate and publishes a switch
 * result. Only instance creation is synchronized; the fields themselves are not.
 */
package com.callator.smart360.assistant.entity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 *         1,提供盒子的相关属性。
 *         <p>
 *         2,切换默认盒子失败后的处理
 *         <p>
 *         辅助类说明:这个类的主要作用是处理和改变盒子的默认属性。
 */
public class BoxEntity {

	/**
	 * Declared volatile so the double-checked locking in getInstance never hands out a partly
	 * built instance.
	 */
	private static volatile BoxEntity instance = null;
	private final String TAG = BoxEntity.class.getSimpleName();
	/**默认米奇的编号*/
	private String selBoxSN = "";
	/**切换默认盒子时的的临时米奇*/
	private SBBoxInfo mTempSelBox = null;
	/**默认米奇的名称*/
	private String selBoxName = "";
	/**默认米奇的是否在线*/
	private boolean selBoxIsOnline = false;
	/**米奇列表*/
	private List<SBBoxInfo> boxInfos = null;

	private BoxEntity() {
	}

	public static BoxEntity getInstance() {
		if (instance == null) {
			synchronized (BoxEntity.class) {
				if (instance == null) {
					instance = new BoxEntity();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置默认盒子的相关属性
	 * 
	 * @param boxSN
	 *            盒子的编号
	 * @param boxName
	 *            盒子的名称
	 * @param boxIsOnline
	 *            盒子是否在线
	 */
	public void setSelBoxInfo(String boxSN, String boxName, boolean boxIsOnline) {

		this.selBoxSN = boxSN;
		this.selBoxName = boxName;
		this.selBoxIsOnline = boxIsOnline;
	}
	/**
	 * 获取临时默认默认盒子
	 */
	public SBBoxInfo getmTempSelBox() {
		return mTempSelBox;
	}

	/**设置临时默认默认盒子*/
	public void setmTempSelBox(SBBoxInfo mTempSelBox) {
		this.mTempSelBox = mTempSelBox;
	}
	/**获取默认米奇编号*/
	public String getSelBoxSN() {
		return selBoxSN;
	}
	/**设置默认米奇编号*/
	public void setSelBoxSN(String selBoxSN) {
		this.selBoxSN = selBoxSN;
	}
	/**获取默认米奇名称*/
	public String getSelBoxName() {
		return selBoxName;
	}
	/**设置默认米奇名称*/
	public void setSelBoxName(String selBoxName) {
		this.selBoxName = selBoxName;
	}
	/**获取默认米奇是否在线*/
	public boolean isSelBoxIsOnline() {
		return selBoxIsOnline;
	}
	/**设置默认米奇是否在线*/
	public void setSelBoxIsOnline(boolean selBoxIsOnline) {
		this.selBoxIsOnline = selBoxIsOnline;
	}
	/**获取米奇列表*/
	public List<SBBoxInfo> getBoxInfos() {
		return boxInfos;
	}
	/**设置米奇列表*/
	public void setBoxInfos(List<SBBoxInfo> boxInfos) {
		this.boxInfos = boxInfos;
	}
	/**
	 * 设置米奇列表
	 * @param boxInfos 米奇列表
	 * @return 列表为null时返回false
	 */
	public boolean setBoxList(List<SBBoxInfo> boxInfos) {

		// A null list is rejected and the previous list is kept; a non-null list is stored by
		// reference, not copied.
		if (boxInfos == null) {
			return false;
		} else {
			this.boxInfos = boxInfos;
			return true;
		}

	}

	/**
	 * 通知盒子列表的变化，主要是保证盒子列表，也就是盒子列表的同步与更新。 这里主要包括两部分： <p>
	 * 1,新增或修改或获取到最新盒子列表。
	 * <p>
	 * 2,盒子的删除操作。
	 * 
	 * @param boxInfo
	 *            盒子相关属性信息。
	 * @param isDelete
	 *            true 删除盒子列表中相关信息。 false 刷新盒子列表信息。
	 */
	public boolean notifyBoxList(SBBoxInfo boxInfo, boolean isDelete) {

		LogMgr.getInstance().i(TAG, "Notify box list.");
		// Returns false without touching anything when there is no event box or the list is unset
		// or empty. A true result only means the event was dispatched, not that an entry matched.
		if (boxInfo == null || boxInfos == null || boxInfos.size() <= 0) {
			return false;
		} else {
			if (isDelete) {
				LogMgr.getInstance().i(TAG,
						"Self is deleted, then remove box info from list.");
				delBoxInfo(boxInfo);

			} else {
				LogMgr.getInstance().i(TAG, "Notify the box information.");
				notifyBoxInfo(boxInfo);
			}
			return true;
		}
	}

	/**
	 * 删除某个米奇的信息，这里首先遍历盒子列表删除相关的米奇。同时判断删除的米奇是否是默认米奇。
	 * @param boxInfo 需要删除的米奇信息。
	 */
	private void delBoxInfo(SBBoxInfo boxInfo) {
		if (boxInfos != null) {

			// Every entry whose serial matches is removed from the original list through the
			// iterator, and the survivors are copied into a fresh list. Example: list [A,B,C] with
			// default B, delete B: the new list is [A,C], defBoxIsDeleted is true, and
			// setDefaultBox([A,C]) is called.
			LogMgr.getInstance().i(TAG, "Delete box info from list. listSize = " + boxInfos.size());
			List<SBBoxInfo> tempList = new ArrayList<SBBoxInfo>();
			boolean defBoxIsDeleted = false;
			Iterator<SBBoxInfo> iterator = boxInfos.iterator();
			while (iterator.hasNext()) {
				SBBoxInfo temp = iterator.next();
				if (temp.mSn.equals(boxInfo.mSn)) {
					defBoxIsDeleted = defBoxIsDelete(temp);
					iterator.remove();
					continue;
				}
				tempList.add(temp);
			}
			boxInfos = new ArrayList<SBBoxInfo>(tempList);
			LogMgr.getInstance().i(TAG, "Default box is delete? >>> " + defBoxIsDeleted);
			// Deleting the last box, for example A from [A], leaves an empty list, so the default
			// is reset to empty values and a broadcast is sent instead of choosing a new default.
			if (boxInfos.size() <= 0) {
				getInstance().clearDefaultBox();
			} else {
				if (defBoxIsDeleted) {
					AssiUtils.getInstance().setDefaultBox(boxInfos);
				}
				LogMgr.getInstance().i(TAG, "Delete box info from list. listSize = " + boxInfos.size());
			}
		}
	}

	/**
	 * 更新米奇列表中的米奇信息。
	 * @param boxInfo 需要更新米奇信息。
	 */
	private void notifyBoxInfo(SBBoxInfo boxInfo) {

		// The refreshed list is adopted only when it is non-empty; a null or empty result leaves
		// the current list in place.
		ArrayList<SBBoxInfo> tempInfos = AssiUtils.getInstance()
				.refreshSBBoxInfoList(boxInfos, boxInfo);
		if (tempInfos != null && tempInfos.size() > 0) {
			setBoxInfos(tempInfos);
		}
	}

	/**
	 * 判断删除的米奇是否是默认米奇。
	 * @param boxInfo 需要删除的米奇信息
	 * @return true :默认米奇被删除了。 false 默认米奇没有被删除。
	 */
	private boolean defBoxIsDelete(SBBoxInfo boxInfo) {

		String defBoxSN = getSelBoxSN();
		// A null or empty default serial counts as no default, so no deleted box can match it.
		if (defBoxSN != null && defBoxSN.length() > 0) {
			if (defBoxSN.equals(boxInfo.mSn)) {
				return true;
			}
		}
		return false;
	}
	/**通知登录是否用米奇*/
	public void notifyWhetherOfBox(){
		
		// The broadcast has no extras and goes out through the application context; receivers must
		// read the state from this instance.
		Intent intent = new Intent();
		intent.setAction(AssiContacts.AppAction.NOTIRY_WHETHER_OF_BOX);
		Smart360Application.getInstance().sendBroadcast(intent);
	}
	/**
	 * 判断默认盒子是否在线，列表中找不到默认盒子时提示不在线
	 * @param context 用于显示提示
	 * @return 默认盒子是否在线
	 */
	public boolean defBoxIsOnline(Context context) {

		// A cached true is returned at once without checking the list. Otherwise the list is
		// searched for an entry with the default serial that is also flagged as the default
		// device; its online flag is returned and cached only when true. The toast appears only
		// when no such entry exists, while a null serial or an empty list returns false silently.
		boolean isOnline = getInstance().isSelBoxIsOnline();
		if (isOnline) {
			return isOnline;
		}
		List<SBBoxInfo> boxArray = getBoxInfos();
		if (boxArray == null || boxArray.size() == 0) {
			return false;
		}
		String selBoxSN = getSelBoxSN();
		if (selBoxSN == null) {
			return false;
		}
		for (SBBoxInfo sbBoxInfo : boxArray) {
			if (sbBoxInfo.mSn.equals(selBoxSN) && sbBoxInfo.mIsDefaultDevice) {
				if (sbBoxInfo.mIsOnline) {
					setSelBoxIsOnline(sbBoxInfo.mIsOnline);
				}
				isOnline = sbBoxInfo.mIsOnline;
				return isOnline;
			}
		}
		if (!isOnline) {
			LogMgr.getInstance().i(TAG, "Default box is off line.");
			ToastUtils.show(context, "您选择的米奇不在线哦!");
		}
		return isOnline;
	}
	
	/**
	 * Unlike defBoxIsOnline, this checks any list against any serial, ignores mIsDefaultDevice,
	 * caches nothing and shows no toast; the first matching serial decides the result.
	 */
	public boolean defBoxIsOnLine(List<SBBoxInfo> boxInfos, String defBoxSN){
		boolean mRet = false;
		
		Log.i(TAG, "defBoxIsOnLine() : defBoxSN = " + defBoxSN);
		
		if(defBoxSN == null){
			return mRet;
		}
		
		Log.i(TAG, "defBoxIsOnLine() : boxInfos = " + boxInfos);
		if(boxInfos != null){
			Log.i(TAG, "defBoxIsOnLine() : boxInfos.size() = " + boxInfos.size());
		}
		
		if(boxInfos == null || boxInfos.size() <= 0){
			return mRet;
		}
		
		
		for (SBBoxInfo sbBoxInfo : boxInfos) {
			Log.i(TAG, "defBoxIsOnLine() : sbBoxInfo.mSn = " + sbBoxInfo.mSn);
			if (sbBoxInfo.mSn.equals(defBoxSN)) {
				Log.i(TAG, "defBoxIsOnLine() : sbBoxInfo.mIsOnline = " + sbBoxInfo.mIsOnline);
				mRet = sbBoxInfo.mIsOnline;
				break;
			}
		}
		return mRet;
		
	}
	
	/** 用户绑定成功 设置默认盒子的服务回调返回 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<Smart360Application>(
			Smart360Application.instance)) {
		@Override
		protected void onChanged(Object data) {
			// Only set-default result intents are handled; any other action is ignored.
			Intent intent = (Intent) data;
			LogMgr.getInstance().i(TAG, "action = " + intent.getAction());
			if (AssiContacts.BoxAction.RET_ASK_SET_DEFAULT_BOX.equals(intent.getAction())) {
				String result = intent.getStringExtra("KEY_RESULT");
				boolean isSucc = false;
				if ("KEY_RESULT_SUCC".equals(result)) {
					LogMgr.getInstance().i(TAG, "set default box is success");
					// 将新绑定成功的设置为默认盒子。如果已经是默认盒子则跳过。
					SBBoxInfo tempBoxInfo = getmTempSelBox();
					// If the result is a success but no candidate was stored, the method returns
					// before switchDefaultBox, so no switch result is published.
					if (tempBoxInfo == null) {
						return;
					}
					// If the candidate is already the default, isSucc stays false and a FAIL
					// switch result is published. The state is updated before the engine call so
					// that getSelBoxSN passes the new serial.
					if (!getSelBoxSN().equals(tempBoxInfo.mSn)) {
						isSucc = true;
						setSelBoxInfo(tempBoxInfo.mSn, tempBoxInfo.mName,
								tempBoxInfo.mIsOnline);
						AssistantServiceUtils
								.CreateModuleEngineByDefaultBox(getSelBoxSN());
						/** 通知登录是否用米奇的 */
						notifyWhetherOfBox();
					}
				}
				/** 切换默认盒子 */
				switchDefaultBox(isSucc);
			}
		}
	};
	/**注册设置默认盒子监听*/
	public void regSetDefaultBoxObserver() {
		// The observer listens only for the set-default result, so it must be registered before
		// that result is delivered.
		List<String> events = new ArrayList<String>();
		events.add(AssiContacts.BoxAction.RET_ASK_SET_DEFAULT_BOX);
		ObserverFactory.objectSubject().registerObserverOnce(observer, events);
	}
	/** 切换默认盒子：成功或失败都通知相关人员 */
	private void switchDefaultBox(boolean isSucc) {
		// The outcome travels as the KEY_RESULT extra, with a SUCC or FAIL value, on the
		// switch-default action.
		Intent intent = new Intent();
		if (isSucc) {
			intent.putExtra("KEY_RESULT",
					"KEY_RESULT_SUCC");
		} else {
			intent.putExtra("KEY_RESULT",
					"KEY_RESULT_FAIL");
		}
		intent.setAction(AssiContacts.BoxAction.RET_ASK_SWITCH_DEFAULT_BOX);
		ObserverFactory.objectSubject().notifyChanged(intent,
				AssiContacts.BoxAction.RET_ASK_SWITCH_DEFAULT_BOX);
	}

	/** 默认盒子置空 */
	public void clearDefaultBox() {
		// Empty strings are used instead of null, so later length checks and equals calls on the
		// serial still work.
		setSelBoxInfo("", "", false);
		/** 通知登录是否用米奇的 */
		notifyWhetherOfBox();
	}

	/**
	 * 是否需要设置新的默认米奇，列表为空时清空默认米奇
	 * @param boxList 当前米奇列表
	 * @return 默认米奇为空或不在列表中时返回true
	 */
	public boolean isNeedSetDefaultBox(List<SBBoxInfo> boxList) {

		// Returns false when the default serial is found in a non-empty list, and true when the
		// default is empty or missing from it. Example: default X with list [A,B] returns true;
		// list [X] returns false. A null or empty list clears the default and returns false.
		String defaultBoxSN = getSelBoxSN();
		if (boxList != null && boxList.size() > 0) {

			if (defaultBoxSN != null && defaultBoxSN.length() > 0) {
				for (SBBoxInfo sbBoxInfo : boxList) {
					if (defaultBoxSN.equals(sbBoxInfo.mSn)) {
						return false;
					}
				}
				return true;
			}
			return true;
		} else {
			clearDefaultBox();
		}
		return false;
	}
	/**自身盒子被解绑*/
	public void selfIsUnbind(String delBoxSN) {
		// Only publishes the unbind event with the serial under KEY_BOX_INFO_SN; the box list and
		// the default are left unchanged.
		Intent intent = new Intent();
		intent.setAction(AssiContacts.BoxAction.RET_ASK_SELF_UNBUNDED);
		intent.putExtra("KEY_BOX_INFO_SN", delBoxSN);
		ObserverFactory.objectSubject().notifyChanged(intent,
				AssiContacts.BoxAction.RET_ASK_SELF_UNBUNDED);
	}

}
