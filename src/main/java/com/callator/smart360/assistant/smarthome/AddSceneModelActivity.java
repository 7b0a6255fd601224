/*
 * Runs a three-step wizard for building a scene: pick a mode, set start conditions, then add
 * tasks, all shown in one fragment container. Step changes arrive as intents, either through the
 * observer registered with ObserverFactory or through mReceiver, and both send them to the same
 * replace methods. For the condition and task steps, those methods first copy the scene carried in
 * the intent into mSelSBSence. replaceFragment swaps the fragment, updates the step indicator and
 * records mCurrStepIndex. The back key and the title's right button read mCurrStepIndex to move
 * backward or forward. Each fragment is created once, reused, and given the current scene as its
 * arguments.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiContacts.AppAction;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** 添加情景模式 */
public class AddSceneModelActivity extends FragmentActivity implements View.OnClickListener{
	private final String TAG = AddSceneModelActivity.class.getSimpleName();
	private LinearLayout titleLeftBtn;
	private TextView titleLeftTv;
	private TextView titleTv;
	private Context mContext;
	private TextView mTitleRightTxv;

	/** 模式、条件、任务布局相关 */
	private ImageView mStepImg = null;
	private TextView mStepTxv = null;
	private List<ImageView> mStepImgList = null;
	private List<TextView> mStepTxvList = null;
	/**
	 * Step values double as indices into mStepImgList, mStepTxvList and fragTags, so their order
	 * must match the step1..step3 views added in initView.
	 */
	private final int STEP_ONE = 0, STEP_TWO = 1, STEP_THREE = 2;
	/**
	 * -1 means no step has been shown yet, so the first replaceFragment call from initView always
	 * passes the type != mCurrStepIndex check.
	 */
	private int mCurrStepIndex = -1;
	/**
	 * Fragment tag for each step, looked up by step value when the container is replaced.
	 */
	private String[] fragTags = { "listfrag", "conditionfrag", "taskfrag" };

	/**
	 * The three step fragments are created lazily in newFragInstance and kept for reuse; nextStep
	 * and taskFinish forward the title-button taps to them.
	 */
	private SceneListFrag listFrag = null;
	private SceneStartConditionFrag startConditionFrag = null;
	private SceneExecuteTaskFrag taskFrag = null;

	/**
	 * Scene being edited; initView starts it as an empty SBSceneInfo, and replaceFragment does
	 * nothing while it is null.
	 */
	private SBSceneInfo mSelSBSence = null;
	
	private boolean isRegister = false;
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.assi_activity_add_scene_model);
		initView();
		regFilter();
	}
	
	/** 注册广播及事件监听 */
	private void regFilter() {
		IntentFilter intentFilter = new IntentFilter();
	    mContext.registerReceiver(mReceiver, intentFilter);
	    
	    List<String> eventList = new ArrayList<String>();
	    eventList.add(AppAction.REPLACE_SCENE_LIST);
	    eventList.add(AppAction.REPLACE_SCENE_CONDITION);
	    eventList.add(AppAction.REPLACE_SCENE_TASK);
	    // The observer listens for the same three actions that mReceiver handles; isRegister lets
	    // onDestroy undo both registrations.
	    ObserverFactory.objectSubject().registerObserver(observer, eventList);
	    isRegister = true;
	}
	
	private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {
		
		@Override
		protected void onChanged(Object data) {
			// The event payload is expected to be an Intent; for the condition and task steps the
			// scene is read before the swap so newFragInstance passes the new scene to the
			// fragment.
			Intent intent = (Intent) data;
			 if(AppAction.REPLACE_SCENE_LIST.equals(intent.getAction())){
				 replaceListFragment();
			        
			    }else if(AppAction.REPLACE_SCENE_CONDITION.equals(intent.getAction())){
			    	getSceneInfoFromBundle(intent);
			        replaceConditionFragment();	        
			    }else if(AppAction.REPLACE_SCENE_TASK.equals(intent.getAction())){
			    	getSceneInfoFromBundle(intent);
			        replaceTaskFragment();
          }
		}
	};
	
	/**
	 * 获取列表携带过来的SBScene对象
	 * @param intent
	 */
	private void getSceneInfoFromBundle(final Intent intent){
		/** 取出bundle数据 */
		final Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
		
		// Without a bundle the previously held mSelSBSence is kept and passed on unchanged.
		if(null!= bundle){
			final SBSceneInfo sceneInfo = bundle.getParcelable("KEY_APP_SCENE_INFO");
			LogMgr.getInstance().i(TAG, "scene name = " + sceneInfo.mSceneName);
			mSelSBSence = sceneInfo;
		}
	}
	
	/**
	 * Same dispatch as the observer above, for intents delivered as broadcasts.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if(AppAction.REPLACE_SCENE_LIST.equals(intent.getAction())){
				replaceListFragment();
			}else if(AppAction.REPLACE_SCENE_CONDITION.equals(intent.getAction())){
				getSceneInfoFromBundle(intent);
				replaceConditionFragment();
			}else if(AppAction.REPLACE_SCENE_TASK.equals(intent.getAction())){
				getSceneInfoFromBundle(intent);
				replaceTaskFragment();
			}
		}
	};
	
	
	/**
	 * @Desc: 替换Listfragment
	 * @return void
	 */
	private void replaceListFragment(){
		/** 设置标题栏*/
		setTitle("选择模式", 
				"", View.GONE);
		/** 替换首页面*/
		replaceFragment(STEP_ONE, true, true);
	}
	
	
	/**
	 * @Desc: 替换条件 fragment
	 * void 
	 */
	private void replaceConditionFragment(){
		/** 设置标题栏*/
		setTitle("条件设置", 
				"下一步", View.VISIBLE);
		/** 替换条件 fragment*/
		replaceFragment(STEP_TWO, true, true);
	}
	
	
	/**
	 * @Desc: 替换TaskFragment
	 * @return void
	 */
	private void replaceTaskFragment(){
		/** 设置标题栏*/
		setTitle("添加项目", 
				"完成", View.VISIBLE);
		/** 替换任务页面*/
		replaceFragment(STEP_THREE, true, true);
	}
	
	/**
	 * 是否替换当前fragment
	 * @param isEnforce 是否强行替换
	 * @return true:替换 ，false:不替换
	 */
	public boolean isReplace(int type, boolean isEnforce) {
		/** 强行替换 */
		if (isEnforce){	return true; } 
		else{
			// With isEnforce false, replacement is allowed only when the current step is not step
			// one, and type plays no part; every caller in this class passes true.
			if (mCurrStepIndex != STEP_ONE) { return true; } 
			else { return false;}
		}
	}
	
	/** 拦截返回键，逐级返回上一步 */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on step three returns to the condition step and back on step two returns to the
		// list, consuming the event so the activity stays open; on step one the key goes to the
		// default handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Only the key-down event moves a step, so a single press is not handled twice; the
			// key-up event goes to the default dispatch.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (mCurrStepIndex) {
				case STEP_THREE:
					replaceConditionFragment();
					return true;
				case STEP_TWO:
					replaceListFragment();
					return true;
				case STEP_ONE:
					break ;
				default:
					break;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	public void onClick(View paramView) {
		int i = paramView.getId();
		// The left title button closes the whole wizard from any step.
		if ( i == R.id.title_left_btn) {
			finish();

		} else if (i == R.id.title_right_tv_btn) {
			// replaceListFragment hides the right button on step one, so only steps two and three
			// react to it.
			if(mCurrStepIndex == STEP_TWO){
				nextStep();
			}else if(mCurrStepIndex == STEP_THREE){
				taskFinish();
			}
		}
	}
	
	/**
	 * @Desc: 执行下一步操作
	 * void 
	 */
	private void nextStep(){
		// Null until the condition step has been shown at least once.
		if(null != startConditionFrag){
			startConditionFrag.nextStep();
		}
	}
	
	/**
	 * @Desc: 执行任务操作
	 * void 
	 */
	private void taskFinish(){
		if(null != taskFrag){
			taskFrag.taskFinish();
		}
	}

	/**
	 * 标题栏内容
	 * @param titleLeftText
	 * @param titleText
	 */
	public void initTitle(final String titleLeftText, final String titleText) {
		// Must run before setTitle, which uses titleTv and mTitleRightTxv without null checks.
		titleLeftBtn = (LinearLayout) findViewById(R.id.title_left_btn);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleLeftTv = (TextView) findViewById(R.id.title_left_tv);
		titleLeftTv.setText(titleLeftText);
		if (null != titleLeftBtn) {
			titleLeftBtn.setOnClickListener(this);
		}
		if (null != titleTv) {
			titleTv.setText(titleText);
		}
		
		/** 右部tv */
		mTitleRightTxv = (TextView) findViewById(R.id.title_right_tv_btn);
		mTitleRightTxv.setOnClickListener(this);
	}

	/**
	 * @Desc: 设置标题栏文字
	 * @param @titleText：
	 * @param @rigthText：
	 * @param @rightVisibility：
	 * @return void
	 */
	private void setTitle(String titleText, String rigthText, int rightVisibility) {
		titleTv.setText(titleText);
		mTitleRightTxv.setVisibility(rightVisibility);
		mTitleRightTxv.setText(rigthText);
	}
	
	
	/**
	 * 布局初始化成功后，初始化相关数据
	 */
	private void initView() {
		// Set before anything else because regFilter, called right after initView in onCreate,
		// registers the receiver through mContext.
		mContext = AddSceneModelActivity.this;
		initTitle("返回", 
				  "模式选择");
		
		/** 将对应的元素添加到集合中 */
		mStepImgList = new ArrayList<ImageView>();
		mStepTxvList = new ArrayList<TextView>();
		mStepImg = (ImageView) findViewById(R.id.add_scene_model_step1_img);
		mStepImgList.add(mStepImg);
		mStepTxv = (TextView) findViewById(R.id.add_scene_model_step1_txv);
		mStepTxvList.add(mStepTxv);
		mStepImg = (ImageView) findViewById(R.id.add_scene_model_step2_img);
		mStepImgList.add(mStepImg);
		mStepTxv = (TextView) findViewById(R.id.add_scene_model_step2_txv);
		mStepTxvList.add(mStepTxv);
		mStepImg = (ImageView) findViewById(R.id.add_scene_model_step3_img);
		mStepImgList.add(mStepImg);
		mStepTxv = (TextView) findViewById(R.id.add_scene_model_step3_txv);
		mStepTxvList.add(mStepTxv);
		// A non-null scene is needed for the first replaceFragment call to pass its guard.
		mSelSBSence = new SBSceneInfo();
		/** 默认显示首页面**/
		replaceFragment(STEP_ONE, false, true);
	}

	/**
	 * @Desc: 替换fragment
	 * @param @type：
	 * @return void
	 */
	public void replaceFragment(int type, boolean isNeedAni, boolean isEnforce) {


		// Asking for the step already shown does nothing, for example REPLACE_SCENE_LIST while the
		// list is displayed.
		if ( type != mCurrStepIndex
			&& isReplace(type, isEnforce) 
			&& mSelSBSence != null) {
			
			Fragment frag = newFragInstance(type);
			FragmentManager fm = null;
			FragmentTransaction ft = null;
			try {
				fm = getSupportFragmentManager();
				ft = fm.beginTransaction();
				// Fade is the default; returning to step one slides in from the left, and moving
				// forward to steps two or three slides in from the right. Going back from step
				// three to step two matches no branch, so that change keeps the fade.
				if (isNeedAni) {
					// 动画
					ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
					switch (type) {
					case STEP_ONE:
						if (mCurrStepIndex == STEP_TWO
								|| mCurrStepIndex == STEP_THREE) {
							ft.setCustomAnimations(
									R.anim.slide_in_left,
									R.anim.slide_out_right);
						}
						break;
					case STEP_TWO:
						if (mCurrStepIndex == STEP_ONE
								|| mCurrStepIndex == -1) {
							ft.setCustomAnimations(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
						break;
					case STEP_THREE:
						if (mCurrStepIndex == STEP_ONE || mCurrStepIndex == STEP_TWO || mCurrStepIndex == -1) {
							ft.setCustomAnimations(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
						break;
					default:
						break;
					}

				}
				// Must come before the replace, because the fragment tag is read from
				// mCurrStepIndex.
				setCurrStep(type); /** 进行数据更新到当前的索引值*/

				ft.replace(R.id.add_scene_frag, frag, fragTags[mCurrStepIndex]);// 取代fragment
				ft.commit();// 提交执行
				// Runs the committed transaction at once, so the new fragment is attached when
				// this method returns.
				fm.executePendingTransactions();// 强行提交执行
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while switching is only logged; the caller is not told.
				LogMgr.getInstance().e(TAG, "replaceFrag error--robotmain");
			}
		}
	}

	/** 创建fragment实例 */
	
	public Fragment newFragInstance(final int type) {
		Fragment frg = null;
		// Every step receives the current scene under KEY_APP_SCENE_INFO; reused fragments get
		// fresh arguments on each visit.
		final Bundle b = new Bundle();
		b.putParcelable("KEY_APP_SCENE_INFO", mSelSBSence);
		switch (type) {
		case STEP_ONE:
			if(null == listFrag){ listFrag = new SceneListFrag(); }
			listFrag.setArguments(b);
			frg = listFrag;
			break;
		case STEP_TWO:
			if(null == startConditionFrag){ startConditionFrag = new SceneStartConditionFrag(); }
			startConditionFrag.setArguments(b);
			frg = startConditionFrag;
			break;
		case STEP_THREE:
			if(null == taskFrag){ taskFrag = new SceneExecuteTaskFrag(); }
			taskFrag.setArguments(b);
			frg = taskFrag;
			break;
		// An unknown type yields null.
		default:
			break;
		}
		return frg;
	}
	
	
	/**
	 * @Desc: 根据当前所处的是第几步骤来改变步骤对应界面的显示情况
	 * @param @stepIndex 当前所处的步骤
	 * @return void
	 */
	private void setCurrStep(int stepIndex){
		/** 改变相对应图片的状态*/
		for(int i=0; i< mStepImgList.size(); i++){
			// Only the indicator at stepIndex is marked selected; for example, stepIndex 1 selects
			// the second image and clears the first and third.
			if( stepIndex == i){
				mStepImgList.get(i).setSelected(true);
			}else{
				mStepImgList.get(i).setSelected(false);
			}
		}
		
		/** 改变相对应文字的颜色*/
		for(int i=0; i< mStepTxvList.size(); i++){
			if( stepIndex == i){
				// The current step's label gets talk_text_red and the others get talk_title.
				mStepTxvList.get(i).setTextColor(getResources().getColor(R.color.talk_text_red));
			}else{
				mStepTxvList.get(i).setTextColor(getResources().getColor(R.color.talk_title));
			}
		}
		// Recorded last, after the indicators are updated.
		mCurrStepIndex = stepIndex;
	}


	@Override
	protected void onDestroy() {
		// Both unregistrations use the same flag, because regFilter sets it only after both
		// registrations.
		if(isRegister){
			mContext.unregisterReceiver(mReceiver);
		}
		if(isRegister){
			ObserverFactory.objectSubject().unregisterObserver(observer);
		} 
		super.onDestroy();
	}
}
