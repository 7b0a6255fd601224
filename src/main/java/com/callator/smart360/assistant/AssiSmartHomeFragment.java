/*
 * Base fragment for smart-home pages that passes room and device update results from the shared
 * observer subject on to its subclass. onCreate registers the observer for both update actions,
 * and onDestroy unregisters it only if that registration ran. A result is passed on only if it
 * reports success and carries a bundle; the room list is stored in SmartHomeDataManager, then
 * onUpdateDevice or onUpdateRoom gets both lists.
 */
package com.callator.smart360.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.entity.SmartHomeDataManager;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.smarthome.SBRoom;
import com.callator.smart360.util.LogMgr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

abstract public class AssiSmartHomeFragment extends Fragment {
	/**
	 * Set once registration is done; onDestroy checks it so the observer is only unregistered
	 * after it was registered.
	 */
	private boolean isRegister = false;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Registering in onCreate and removing in onDestroy ties the listener to the fragment
        // instance, not its view, so subclass callbacks can run while the view is absent.
        regFilter();
    }  
	
	private void regFilter() {
        List<String> actions = new ArrayList<String>();
        actions.add(AssiContacts.AppAction.RET_ASK_UPDATE_ROOM);
        actions.add(AssiContacts.AppAction.RET_ASK_UPDATE_DEVICE);
        ObserverFactory.objectSubject().registerObserver(
                observer, actions);
        isRegister = true;
    }
    
    @Override
    public void onDestroy() {
        if (isRegister) {
            ObserverFactory.objectSubject().unregisterObserver(observer);
        }
        super.onDestroy();
    }
    
    private IEngineObserver observer = new IEngineObserver(
            new WeakReference<Object>(Smart360Application.getInstance())) {

        @Override
        protected void onChanged(Object object) {
            Intent intent = (Intent) object;
            LogMgr.getInstance().i("AssiSmartHomeActivity", "action name = " + intent.getAction());
            if (intent.getAction().equals(AssiContacts.AppAction.RET_ASK_UPDATE_DEVICE)) {
                String result = intent.getStringExtra("KEY_RESULT");
                // Any other result, including a missing extra, goes to the failure log.
                if ("KEY_RESULT_SUCC".equals(result)) {
                    Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
                    if (bundle == null) {
                        return;
                    }
                    ArrayList<SBRoom> roomList = bundle
                            .getParcelableArrayList("KEY_APP_ROOM_LIST");
                    ArrayList<SBDevice> deviceList = bundle
                            .getParcelableArrayList("KEY_APP_DEV_LIST");

                    // The room list is stored before the null check, so a null room list still
                    // replaces the stored rooms. The return below happens only when both lists are
                    // null; if just one is null, the subclass receives that null.
                    SmartHomeDataManager.getInstance().setAddedRoom(roomList);
                    if(null == roomList && null== deviceList){
                        LogMgr.getInstance().i("AssiSmartHomeActivity","The list of room or device is null. ");
                        return;
                    }

                    onUpdateDevice(roomList, deviceList);
                } else {
                    LogMgr.getInstance().i("AssiSmartHomeActivity", "Update device is fail.");
                }
            } else if (AssiContacts.AppAction.RET_ASK_UPDATE_ROOM.equals(intent.getAction())) {
                String result = intent.getStringExtra("KEY_RESULT");
                if ("KEY_RESULT_SUCC".equals(result)) {
                    Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
                    if (bundle == null) {
                        return;
                    }
                    ArrayList<SBRoom> roomList = bundle
                            .getParcelableArrayList("KEY_APP_ROOM_LIST");
                    ArrayList<SBDevice> deviceList = bundle
                            .getParcelableArrayList("KEY_APP_DEV_LIST");

                    SmartHomeDataManager.getInstance().setAddedRoom(roomList);
                    if(null == roomList && null== deviceList){
                        LogMgr.getInstance().i("AssiSmartHomeActivity","The list of room or device is null. ");
                        return;
                    }
                    
                    onUpdateRoom(roomList, deviceList);
                } else {
                    LogMgr.getInstance().i("AssiSmartHomeActivity", "Update room is fail.");
                }
            }
        }

    };

	/**
	 * Called on success with at least one of the two lists non-null; the other may be null.
	 */
	abstract protected void onUpdateDevice(ArrayList<SBRoom> roomList,
			ArrayList<SBDevice> deviceList);

	/**
	 * Same guarantees as onUpdateDevice: at least one list is non-null, and the stored rooms were
	 * updated just before this call.
	 */
	abstract protected void onUpdateRoom(ArrayList<SBRoom> roomList,
			ArrayList<SBDevice> deviceList);
}
