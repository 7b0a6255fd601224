/*
 * Shows the device types that can be added to a room and sends the user down one of three add
 * flows, chosen from the room's controller type. On start it reads the room and controller ids
 * from the intent and works out the mode (rf, proInfrared or redstar) in AddDeviceType. It
 * registers the engine observer and then requests a device list. The observer's reply fills both
 * mDeviceListData and the adapter, and item clicks index into that list by position. In rf and
 * proInfrared modes a click adds the device directly and, on success, opens
 * MatchRemoteCodeActivity; in redstar mode a click fetches brands and opens
 * ChooseInfraredBrandActivity.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.entity.SmartHomeDataManager;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseInfraredDevActivity extends AssiBaseActivity {
    
    private final String TAG = ChooseInfraredDevActivity.class.getSimpleName();
    
    private Context mContext;
    /**
     * Room id taken from the intent; if checkParamIsValid rejects it, the screen finishes before
     * any view or observer is set up.
     */
    private String mSelRoomId;
    /**
     * Controller id passed in by the caller; getControllerType ignores the room's stored type
     * unless its controller id matches this one.
     */
    private String mRoomControllerId;
    private ListView infraredDevList = null;
    private InfraredDevAdapter devAdapter = null;
    /**
     * Set only when a device-list reply carries at least one usable entry; click handlers call
     * get(position) on it, so its order must match the adapter's, which is copied from this same
     * list.
     */
    private ArrayList<SBDeviceInfo> mDeviceListData = null;
    /**
     * Lets onDestroy unregister only after regFilter has run; when the screen finishes early for a
     * missing intent or room id, regFilter never runs.
     */
    private boolean isRegister = false;
    
    /**
     * Raw DEV_TYPE extra; a value of "pro" (any case) forces rf mode, whatever the controller is.
     */
    private String mAddDeviceType;
    /**
     * Stays -1 until a redstar item is clicked; the brand reply carries only brand names, so
     * showBrand uses this saved position to find which device type they belong to.
     */
    private int mSelectPosition = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assi_activity_choose_infrared_dev);
        // Must come after setContentView, because getDataFromParent goes on to initView, which
        // calls findViewById.
        getDataFromParent();
    }
    
    private void getDataFromParent() {
        Intent intent = getIntent();
        if (intent == null) {
            LogMgr.getInstance().i(TAG, "The intent is null.");
            this.finish();
        } else {            
            mSelRoomId = intent.getStringExtra("roomID");
            if (!AssiUtils.getInstance().checkParamIsValid(mSelRoomId)) {
                LogMgr.getInstance().e(TAG, "mSelRoomId = " + mSelRoomId);
                this.finish();
                return;
            }
            
            mRoomControllerId = intent.getStringExtra("ROOM_CONTROLLER_ID");
            mAddDeviceType = intent.getStringExtra("DEV_TYPE");
            initView();
        }
    }
    
    private void initView() {
        mContext = ChooseInfraredDevActivity.this;
        
        // The rf mode gets one title and every other mode shares a second title.
        String addDeviceType =AddDeviceType();
        
        if("rf".equalsIgnoreCase(addDeviceType)){
        	this.initTitle("\u8fd4\u56de", "\u9009\u62e9\u5c04\u9891\u8bbe\u5907\u7c7b\u578b");
        }else{
        	this.initTitle("\u8fd4\u56de", "\u9009\u62e9\u4f20\u7edf\u8bbe\u5907\u7c7b\u578b");
        }
        
        infraredDevList  = (ListView) this.findViewById(R.id.choose_infrared_dev_liv);
        // The adapter starts empty, since setDevList turns null into an empty list, so getCount is
        // 0 until the list reply arrives.
        devAdapter = new InfraredDevAdapter(mContext, null);
        infraredDevList.setAdapter(devAdapter);
        infraredDevList.setOnItemClickListener(new MyItemClickListener());
        // The observer is registered before initData sends the request, so the
        // RET_ASK_GET_DEVICE_LIST reply has a listener when it comes back.
        regFilter();
        initData();
    }
    
    private void initData() {
    	
    	getSupportDeviceList();
    }
    
    /**
     * The rf and proInfrared modes request a list filtered by that type, while redstar requests
     * the full list, which onChanged then filters. Any other mode, including null when the
     * controller ids differ, sends no request, and the list stays empty.
     */
    private void getSupportDeviceList(){
    	String addDeviceType = AddDeviceType();
    	if("rf".equals(addDeviceType)){
			AssistantServiceUtils.AppEngineGetDeviceListByType("rf");
		}else if("proInfrared".equalsIgnoreCase(addDeviceType)){
			AssistantServiceUtils.AppEngineGetDeviceListByType("proInfrared");
		}else if("redstar".equalsIgnoreCase(addDeviceType)){
			AssistantServiceUtils.AppEngineGetDeviceList();
		}
    }
    
    /**
     * Recomputed on every call from the current controller data. A DEV_TYPE extra of "pro" gives
     * "rf". Otherwise the controller type is used, with "pro" mapped to "proInfrared" and
     * "redstar" in any case normalised to lowercase; other values pass through unchanged. Example:
     * extra null and a matching controller of type "PRO" gives "proInfrared".
     */
    private String AddDeviceType() {
    	String addDeviceType = null;
    	if("pro".equalsIgnoreCase(mAddDeviceType)){
            addDeviceType = "rf";
        }else{
        	addDeviceType = getControllerType();
        	if("pro".equalsIgnoreCase(addDeviceType)){
        		addDeviceType = "proInfrared";
        	}else if("redstar".equalsIgnoreCase(addDeviceType)){
        		addDeviceType = "redstar";
        	}
        }
    	
    	return addDeviceType;
    }
    
    /**
     * Returns null when the room's map has no DEV_TYPE key or when its CONTROLLER_ID differs from
     * mRoomControllerId; otherwise it returns the stored type as-is.
     */
    private String getControllerType() {
        Map<String, String> map = 
                SmartHomeDataManager.getInstance().getControllerTypeAndIdByRoomId(mSelRoomId);
        
        String type = null;
        if (!map.containsKey("DEV_TYPE")) {
            type = null;
        } else {
            type = map.get("DEV_TYPE");
            String controllerId = map.get("CONTROLLER_ID");
            LogMgr.getInstance().i(TAG,
                    "getControllerType :: type = " + type + " controllerId = " + controllerId);

            if (!controllerId.equals(mRoomControllerId)) {
                type = null;
            }
        }
        
        return type;
    }
    
    @Override
    public void onClick(View v) {
        // Only the title's left button is handled, and it simply closes the screen.
        switch (v.getId()) {
            case R.id.title_left_btn:
                this.finish();
                break;
            default:
                break;
            }
    }
    
    class MyItemClickListener implements AdapterView.OnItemClickListener {
        
        public MyItemClickListener() {
            super();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // The mode is worked out again on each click rather than cached, so the branch follows
            // the controller data as it stands at click time.
            String addDeviceType = AddDeviceType();
           
            if("rf".equalsIgnoreCase(addDeviceType)){//添加射频设备
            	addRFDevice(position);
            }else if("proInfrared".equalsIgnoreCase(addDeviceType)){//添加专家模式下的红外设备
            	addProInfraredDevice(position);
            }else{//添加摇摇乐下的红外设备
            	
            	// Redstar path: brands are requested by the entry's mDevType, and only when it is
            	// non-empty.
            	String devType = mDeviceListData.get(position).mDevType;
            	
    			if (devType != null && devType.length() > 0) {
    			
    				mSelectPosition = position;//记录用户选择的条目position
    				// This dialog cannot be cancelled; it is dismissed only when the
    				// RET_ASK_GET_INFRARED_DEV_BRAND reply reaches the observer.
    				showCannotCancelProgressDialog("\u6b63\u5728\u83b7\u53d6\u54c1\u724c...");
    				AssistantServiceUtils.AppEngineGetInfraredDevBrand(devType);
    			} else {
    				LogMgr.getInstance().i(TAG, "The device type is null.");
    			}
    		
            }
        }
    }
    
    /**
     * Collects the entries whose mDevName equals devName. It returns null rather than an empty
     * list when the name is empty, when mDeviceListData is empty, or when nothing matches.
     */
    private ArrayList<SBDeviceInfo> getBrandByDevName(String devName) {
        ArrayList<SBDeviceInfo> mSameNameBrand = null;
        if (devName != null && devName.length() > 0) {
            if (mDeviceListData != null && mDeviceListData.size() > 0) {
                mSameNameBrand = new ArrayList<SBDeviceInfo>();
                for (SBDeviceInfo sbDeviceInfo : mDeviceListData) {
                    String name = sbDeviceInfo.mDevName;
                    if (name.equals(devName)) {
                        mSameNameBrand.add(sbDeviceInfo);
                    }
                }
                
                if (mSameNameBrand.size() == 0) {
                    mSameNameBrand = null;
                }
            }
        }
        
        return mSameNameBrand;
    }
    
    /**
     * 添加RF设备
     */
    
    private void addRFDevice(int position){
    	SBDeviceInfo devInfo = mDeviceListData.get(position);
    	if (devInfo != null) {
            showCannotCancelProgressDialog("\u6b63\u5728\u6dfb\u52a0\u8bbe\u5907,\u8bf7\u7a0d\u7b49...");
                    
            // The device type is passed for all three string arguments. A false result means no
            // reply will arrive, so the dialog is dismissed here; on true, the
            // RET_ASK_ADD_RF_DEVICE reply dismisses it.
            boolean result = AssistantServiceUtils.AppEngineAddRFDevice(
                    mSelRoomId, mRoomControllerId, devInfo.mDevType, devInfo.mDevType, devInfo.mDevType);
            if (!result) {
                dismissProgressDialog();
            }
        }
    }
    
    /**
     *添加专家下的红外设备 
     */
     private void addProInfraredDevice(int position){
    	 SBDeviceInfo devInfo = mDeviceListData.get(position);
    	 if (devInfo != null) {
             List<String> events = new ArrayList<String>();
             events.add(AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV);
             // RET_ASK_ADD_INFRARED_DEV is not in regFilter's list, so the observer hears it only
             // through this one-time registration. It is made before the request goes out, so the
             // reply cannot come back first.
             ObserverFactory.objectSubject().registerObserverOnce(observer, events);
             showCannotCancelProgressDialog("\u6b63\u5728\u6dfb\u52a0\u8bbe\u5907,\u8bf7\u7a0d\u7b49...");
             
             // Arguments are the room, the brand, the device name twice, then the type; as in the
             // rf path, a false result dismisses the dialog at once.
             boolean result = AssistantServiceUtils.AppEngineAddInfraredDevice(
                     mSelRoomId, devInfo.mBrandName, devInfo.mDevName, devInfo.mDevName, devInfo.mDevType);
             if (!result) {
                 dismissProgressDialog();
             }
         }
     }
    
    /**
     * 返回结果时用来处理品牌
     * @param brands
     */
    private void showBrand(ArrayList<String> brands){
    	// getInfraredDevByBrandName always returns a list, never null, so the brand screen opens
    	// on every call here.
    	ArrayList<SBDeviceInfo> deviceInfos = getInfraredDevByBrandName(brands, mSelectPosition);
    	if(deviceInfos != null){
    		
    		
    		Intent intent = new Intent(mContext, ChooseInfraredBrandActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putParcelableArrayList("KEY_APP_DEV_INFO_LIST", deviceInfos);
    		bundle.putString("roomID", mSelRoomId);
    		bundle.putString("ROOM_CONTROLLER_ID", mRoomControllerId);
    		// The receiving activity reads the device list and ids from the nested bundle stored
    		// under KEY_BUNDLE, not from top-level extras.
    		intent.putExtra("KEY_BUNDLE", bundle);
    			
    		mContext.startActivity(intent);
    	}
    }
    
    private void controllerStudy(SBDevice device) {

        // Reuses this activity's own intent, so all its extras (roomID, ROOM_CONTROLLER_ID,
        // DEV_TYPE, code) are carried on to MatchRemoteCodeActivity along with the new bundle.
        Intent intent = getIntent();
        String CODE=intent.getStringExtra("code");
		if(!TextUtils.isEmpty(CODE)){
			intent.putExtra("code", CODE);
		}
		intent.setClass(mContext, MatchRemoteCodeActivity.class);
		System.out.println("ChooseInfrafeDevActivity:"+CODE);
		
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_APP_DEV", device);
        intent.putExtra("KEY_BUNDLE", bundle);
        startActivity(intent);
        // Finishing means Back from the code-matching screen does not return here.
        finish();
    }
    
    /**
     * Builds one entry per brand for the clicked device. Example: the item at pos is named "TV"
     * and the brands are [A, B], giving two entries with brand A and B, each with name "TV" and
     * type "TV"; the type comes from the name, not from the item's mDevType.
     */
    private ArrayList<SBDeviceInfo> getInfraredDevByBrandName(ArrayList<String> brandNameList, int pos) {
        String devName = mDeviceListData.get(pos).mDevName;
        ArrayList<SBDeviceInfo> deviceInfos = new ArrayList<SBDeviceInfo>();
        for (String brandName : brandNameList) {
            SBDeviceInfo deviceInfo = new SBDeviceInfo();
            deviceInfo.mBrandName = brandName;
            deviceInfo.mDevName = devName;
            deviceInfo.mDevType = devName;
            deviceInfos.add(deviceInfo);
        }
        
        return deviceInfos;
    }
    
    /**
     * This registration persists until onDestroy. It covers the list, rf-add, add-success and
     * brand replies; the infrared-add reply is registered separately in addProInfraredDevice.
     */
    private void regFilter() {
        List<String> events = new ArrayList<String>();
        events.add(AssiContacts.AppAction.RET_ASK_GET_DEVICE_LIST);
        events.add(AssiContacts.AppAction.RET_ASK_ADD_RF_DEVICE);
        events.add(AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC);
        events.add(AssiContacts.AppAction.RET_ASK_GET_INFRARED_DEV_BRAND);
        ObserverFactory.objectSubject().registerObserver(observer, events);
        isRegister = true;
    }
    
    @Override
    protected void onDestroy() {
        if (isRegister) {
            ObserverFactory.objectSubject().unregisterObserver(observer);
        }
        super.onDestroy();
    }
    
    private void close(){
		// Called when the list reply leaves nothing to show; the toast is followed by closing the
		// screen.
		ToastUtils.show(mContext,  "\u65e0\u652f\u6301\u7684\u7ea2\u5916\u8bbe\u5907\u53ef\u6dfb\u52a0");
		finish();
	}
    
    /**
     * Holds the activity only through a WeakReference. Each event is an Intent whose action
     * selects a branch and whose extras carry KEY_RESULT and, on success, KEY_BUNDLE.
     */
    private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {
        
        @Override
        protected void onChanged(Object data) {
            Intent intent = (Intent)data;
            LogMgr.getInstance().i(TAG, "action = " + intent.getAction());
            if (AssiContacts.AppAction.RET_ASK_GET_DEVICE_LIST.equals(intent.getAction())) {
                String result = intent.getStringExtra("KEY_RESULT");
                if (result.equals("KEY_RESULT_SUCC")) {
                    Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
                    ArrayList<SBDeviceInfo> devs = bundle.getParcelableArrayList("KEY_APP_DEV_INFO_LIST");
                    if (devs != null) {
                        
                        String addDeviceType = AddDeviceType();
                        ArrayList<SBDeviceInfo> temp = devs;
                        
                        // Only the redstar full list is filtered; the rf and proInfrared lists are
                        // shown exactly as returned.
                        if("redstar".equalsIgnoreCase(addDeviceType)){ //过滤出摇摇乐下的有效设备类型
                        	temp = delSameNameAndWifi(devs);
                        }
                        
                        // When no entries are left, whether none arrived or all were filtered out,
                        // the screen closes.
                        if(temp == null || temp.size() == 0){//没有可用设备需要关闭此界面			
                			close();
                		}else{ //显示出所有可添加的设备
                			// Keeps a private copy for position lookups; the adapter makes its own
                			// copy in setDevList.
                			mDeviceListData = new ArrayList<SBDeviceInfo>(temp);
                			// 将所有的遥控类型显示出来
                			devAdapter.setData(mDeviceListData);
                		}
                        
                    }
                } else {
                    // On failure the list stays empty and the screen stays open.
                    ToastUtils.show(mContext, "\u83b7\u53d6\u6240\u6709\u8bbe\u5907\u7c7b\u578b\u5217\u8868\u5931\u8d25");
                }
            } else if (AssiContacts.AppAction.RET_ASK_GET_INFRARED_DEV_BRAND.equals(intent.getAction())) {
                // Dismissed before checking the result, because the click handler showed the
                // dialog whatever the outcome.
                dismissProgressDialog();
                String result = intent.getStringExtra("KEY_RESULT");
                if (!result.equals("KEY_RESULT_SUCC")) {//获取设备品牌失败
                    ToastUtils.show(mContext, "\u83b7\u53d6\u8be5\u8bbe\u5907\u4e0b\u7684\u54c1\u724c\u5931\u8d25");
                } else {
                    Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
                    if(bundle != null){
                    	ArrayList<String> brands = bundle.getStringArrayList("KEY_APP_BRAND_LIST");
                        //通过品牌来显示
                        if (brands != null && brands.size() > 0) {
                        	showBrand(brands);
                        }else{
                        	ToastUtils.show(mContext, "\u8be5\u7c7b\u578b\u7684\u8bbe\u5907\u65e0\u53ef\u652f\u6301\u7684\u54c1\u724c.");
                        }
                    }
                   
                }
            }else if(AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV.equals(intent.getAction()) || //添加专家下的红外设备或射频设备时的处理
            		AssiContacts.AppAction.RET_ASK_ADD_RF_DEVICE.equals(intent.getAction())){
            	dismissProgressDialog();
            	String result = intent.getStringExtra("KEY_RESULT");
                // Putting the constant first means a missing KEY_RESULT is treated as failure
                // instead of throwing.
                if (!"KEY_RESULT_SUCC".equals(result)) {//添加设备失败
                    ToastUtils.show(mContext, "\u6dfb\u52a0\u8bbe\u5907\u5931\u8d25");
                } else {
                	Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
         			SBDevice device = (SBDevice) bundle.getParcelable("KEY_APP_DEV");
                	// On success, hands the returned device to controllerStudy, which opens the
                	// code-matching screen and closes this one.
                	controllerStudy(device);
         			
                }
            }
            else if (AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC.equals(intent.getAction())) {
                LogMgr.getInstance().i(TAG, "Add infrared device success.");
                ChooseInfraredDevActivity.this.finish();
            }
        }
    };
    
    /**
     * Works on its own copy of the list, so later changes to mDeviceListData do not show until
     * setData is called.
     */
    class InfraredDevAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<SBDeviceInfo> mDeviceInfos; 

        public InfraredDevAdapter(Context context, ArrayList<SBDeviceInfo> devs) {
            super();
            mContext = context;
            setDevList(devs);
        }
        
        /**
         * A null argument becomes an empty list, so getCount returns 0 instead of throwing.
         */
        private void setDevList(ArrayList<SBDeviceInfo> devs) {
            if (devs == null) {
                mDeviceInfos = new ArrayList<SBDeviceInfo>();
            } else {
                mDeviceInfos = new ArrayList<SBDeviceInfo>(devs);
            }
        }
        
        public void setData(ArrayList<SBDeviceInfo> devs) {
            setDevList(devs);
            this.notifyDataSetChanged();
        }
        
        class ViewHolder {
            int position;
            TextView name;
            ImageView rightNext;
            View belowDividerView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder vh = null;
            
            // Recycled rows reuse the ViewHolder stored in the tag, so only new rows inflate and
            // look up their child views.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.list_item_choose_infrared_dev_activity, null);
                vh.name = (TextView)convertView.findViewById(R.id.item_title);
                vh.rightNext = (ImageView)convertView.findViewById(R.id.item_right_next);
                vh.rightNext.setVisibility(View.VISIBLE);
                vh.belowDividerView = convertView.findViewById(R.id.item_divider);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();
            }
            
            vh.position = position;
            // Only the device name is shown; the arrow was made visible when the row was created.
            vh.name.setText(mDeviceInfos.get(position).mDevName);
            
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vh.belowDividerView.getLayoutParams();
            // The last row's divider spans the full width, while the others are inset by 15 times
            // the screen density. Example: density 2.0 gives a 30 px left margin. This cast
            // requires the context to be a BaseActivity.
            if (position == mDeviceInfos.size() - 1) {
                param.leftMargin = 0;
            } else {
                param.leftMargin = (int) (((BaseActivity)mContext).getScreenDensity() * 15);
            }
            
            return convertView;
        }

        @Override
        public int getCount() {
            return mDeviceInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeviceInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
    }
    
    /**
     * Keeps the first entry for each mDevName whose mType equals "infrared" in any case. Only kept
     * entries are checked for duplicates, so a rejected non-infrared entry does not block a later
     * infrared one. Example: TV/wifi, TV/infrared, TV/infrared keeps only the second.
     */
    private ArrayList<SBDeviceInfo> delSameNameAndWifi(ArrayList<SBDeviceInfo> devs) { //过滤掉同名的及非红外的
    	ArrayList<SBDeviceInfo> temp = new ArrayList<SBDeviceInfo>();
    	if(devs != null){
    		for(SBDeviceInfo deviceInfo : devs){
    			LogMgr.getInstance().i(TAG, "deviceName = " + deviceInfo.mDevName + " >>>> deviceType = " + deviceInfo.mDevType + " >>>> type = " + deviceInfo.mType);
    			if(!isContain(temp, deviceInfo.mDevName)){
    				if(deviceInfo.mType.equalsIgnoreCase("infrared")){
    					temp.add(deviceInfo);
    				}
    				
    			}
    		}
    	}
    	return temp;
    }
    
    /**
     * A linear scan by exact mDevName match, so the filter above takes quadratic time in the list
     * size.
     */
    private boolean isContain(ArrayList<SBDeviceInfo> temp, String tempName) {
    	boolean isContain = false;
    	if(temp != null && temp.size() > 0){
    		for(SBDeviceInfo sbDeviceInfo : temp){
    			String deviceName = sbDeviceInfo.mDevName;
    			if(deviceName.equals(tempName)){
    				isContain = true;
    				break;
    			}
    		}
    	}
    	return isContain;
    }
}
