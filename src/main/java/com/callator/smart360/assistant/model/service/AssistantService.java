/*
 * Receives start intents and sends each one to one of four controllers, which turn it into a call
 * on the static SmartBoxEngine API. onStartCommand reads the "tag" string extra to pick a
 * controller, then the matching doAction method reads the int "action" extra and calls one
 * controller method. That method pulls its own extras and makes a single engine call. The service
 * builds all four controllers in onCreate and reuses them for every later intent, so whatever
 * state they hold lasts between starts. The smart-home and music controllers pass a long handle
 * into every call; the handle comes from their create action and stays 0 until a create action for
 * that tag succeeds. Results are not handed back to the sender: onStartCommand ignores the value
 * each doAction returns.
 */
package com.callator.smart360.assistant.model.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBRemindInfo;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxConstantDef;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxEngine;
import com.callator.smart360.assistant.model.smartboxengine.media.MusicParamStore;
import com.callator.smart360.assistant.model.smartboxengine.media.SBMusicPlayState;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.smarthome.SBPlugInfo;
import com.callator.smart360.assistant.smarthome.SBProFunction;
import com.callator.smart360.assistant.smarthome.SBSceneInfo;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;

import java.util.ArrayList;

/**
 * Service that dispatches intents to the Smart Box engines.
 */
public class AssistantService extends Service {
    /**
     * Logcat tag for this class, built from the simple class name. It is separate from the TAG
     * constant, which is an intent extra key.
     */
    public final String LOG_TAG = AssistantService.class.getSimpleName();

    /**
     * Set up in onCreate and kept for the life of the service, so flags and handles inside them
     * carry over from one start intent to the next.
     */
    private EngineControl mEngCtrl = null;
    private DeviceMgrEngControl mDevMgrCtrl = null;
    private SmartHomeEngControl mSmartHomeCtrl = null;
    private MusicEngControl mMusicCtrl = null;

    /**
     * Returning null means clients can only start this service, not bind to it, so every request
     * has to arrive as a start intent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The controllers are only constructed here and make no engine calls yet; each engine is
        // created later by its own create action.
        super.onCreate();
        mEngCtrl = new EngineControl();
        mDevMgrCtrl = new DeviceMgrEngControl();
        mSmartHomeCtrl = new SmartHomeEngControl();
        mMusicCtrl = new MusicEngControl();
    }

    @Override
    public void onDestroy() {
        // LOG_TAG is not used here; these lines log under the TAG constant instead.
        LogMgr.getInstance().i(TAG, "start onDestroy Assistant service.");
        // The music and smart-home handles are released first and the box engine is destroyed
        // last. DeviceMgrEngControl keeps no state and has no destroy method, so it is skipped.
        mMusicCtrl.destroy();
        mSmartHomeCtrl.destroy();
        mEngCtrl.destroy();
        LogMgr.getInstance().i(TAG, "end onDestroy Assistant service.");

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null, for example when the system restarts the service; nothing is
        // dispatched in that case.
        if (intent != null) {
            // The tag is matched exactly and is case-sensitive. A missing or unknown tag falls
            // through every branch without any log. Example: tag "music" with action 12292 ends up
            // in playOrPause.
            String tag = intent.getStringExtra(TAG);
            if (ENGINE_BOX_TAG.equals(tag)) {
                // Smart box engine.
                doAction_Engine(intent);
            } else if (ENGINE_DEVICEMGR_TAG.equals(tag)) {
                // Smart box engine of device's management.
                doAction_DeviceMgrEngine(intent);
            } else if (ENGINE_SMARTHOME_TAG.equals(tag)) {
                // Smart box engine of smart home.
                doAction_SmartHoumeEngine(intent);
            } else if (ENGINE_MUSIC_TAG.equals(tag)) {
                // Smart box engine of music.
                doAction_MusicEngine(intent);
            }
        }
        // START_NOT_STICKY tells the system not to recreate the service after its process is
        // killed. The engines and controller state are lost then, and a new create intent is
        // needed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Do action of Smart Box engine.
     * @param intent Intent contain action.
     * @return Always ENGINE_STATUS_ERROR.
     */
    private int doAction_Engine(Intent intent) {
        // ret is never reassigned, so the value returned is ENGINE_STATUS_ERROR, which is 0.
        int ret = ENGINE_STATUS_ERROR;
        // An intent without the action extra gives -1, which reaches the default branch and is
        // logged as an error.
        int action = intent.getIntExtra(ACTION, -1);
        LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_() + "action = " + action);

        switch (action) {
        // Action 1 creates the box engine and action 2 destroys it. They go through the same
        // EngineControl instance, so the mInit flag stays consistent between them.
        case 1:
            mEngCtrl.create();
            break;

        case 2:
            mEngCtrl.destroy();
            break;

        default:
            LogMgr.getInstance().e(LOG_TAG, "doAction_Engine: unknown action=" + action);
            break;
        }
        return ret;
    }

    /**
     * Do action of Smart Box engine of device's management.
     * @param intent Intent contain action.
     * @return Always ENGINE_STATUS_ERROR.
     */
    private int doAction_DeviceMgrEngine(Intent intent) {
        int ret = ENGINE_STATUS_ERROR;
        // Written in hex, these codes are 0x1001 to 0x1009 and 0x1010 to 0x1012. Decimal values
        // 4106 to 4111 therefore land in the default branch.
        int action = intent.getIntExtra(ACTION, -1);
        switch (action) {
        case 4097: {
            // Bind Smart Box device.
            mDevMgrCtrl.bindBox(intent);
            break;
        }
        case 4098: {
            // Unbind Smart Box device.
            mDevMgrCtrl.unbindBox(intent);
            break;
        }
        case 4099: {
            // Online Smart Box device.
            mDevMgrCtrl.online(intent);
            break;
        }
        case 4100: {
            // Offline Smart Box device.
            mDevMgrCtrl.offline(intent);
            break;
        }
        case 4101: {
            // Set default Smart Box device.
            mDevMgrCtrl.setDefaultBox(intent);
            break;
        }
        case 4102: {
            // Get Smart Box device list.
            mDevMgrCtrl.getBoxList(intent);
            break;
        }
        case 4103: {
            // Get Smart Box device's wifi list.
            mDevMgrCtrl.getBoxWifiList(intent);
            break;
        }
        case 4104: {
            // Set Smart Box device's property.
            mDevMgrCtrl.setBoxProperty(intent);
            break;
        }
        case 4105: {
            // Set Smart Box device's wlan.
            mDevMgrCtrl.setBoxWlan(intent);
            break;
        }
        case 4112: {
            // Get remind list.
            mDevMgrCtrl.getRemindList(intent);
            break;
        }
        case 4113: {
            // Update remind list.
            mDevMgrCtrl.updateRemind(intent);
            break;
        }
        case 4114: {
            // Delete remind list.
            mDevMgrCtrl.deleteRemind(intent);
            break;
        }
        default: {
            LogMgr.getInstance().e(LOG_TAG, "doAction_DeviceMgrEngine: unknown action=" + action);
            break;
        }
        }

        return ret;
    }

    /**
     * Do action of Smart box engine of smart home.
     * @param intent Intent contain action.
     * @return Always ENGINE_STATUS_ERROR.
     */
    public int doAction_SmartHoumeEngine(Intent intent) {
        int ret = ENGINE_STATUS_ERROR;
        int action = intent.getIntExtra(ACTION, -1);
        // In hex, the codes are 0x2001–0x2009, 0x2010–0x2019, 0x2020–0x2029 and 0x2030–0x2034.
        // Values in the gaps, such as 8202, are logged as unknown.
        switch (action) {
        case 8193: {
            // Create smart home engine.
            mSmartHomeCtrl.create(intent);
            break;
        }
        case 8194: {
            // Destroy smart home engine.
            mSmartHomeCtrl.destroy();
            break;
        }
        case 8195: {
            // Query room.
            mSmartHomeCtrl.queryRoom();
            break;
        }
        case 8196: {
            // Add room.
            mSmartHomeCtrl.addRoom(intent);
            break;
        }
        case 8197: {
            // Remove room.
            mSmartHomeCtrl.removeRoom(intent);
            break;
        }
        case 8198: {
            // Rename room.
            mSmartHomeCtrl.renameRoom(intent);
            break;
        }
        case 8199: {
            // Set brand account.
            mSmartHomeCtrl.setBrandAccount(intent);
            break;
        }
        case 8200: {
            // Get registered smart home brand information.
            mSmartHomeCtrl.getRegedBrandInfo(intent);
            break;
        }
        case 8201: {
            // Get not registered device.
            mSmartHomeCtrl.getUnRegDev(intent);
            break;
        }
        case 8208: {
            // Get room list.
            mSmartHomeCtrl.getRoomList(intent);
            break;
        }
        case 8209: {
            // Get registered devices list.
            mSmartHomeCtrl.getDevList(intent);
            break;
        }
        case 8210: {
            // Get registered devices by type.
            mSmartHomeCtrl.getDevListByType(intent);
            break;
        }
        case 8211: {
            // Get the command list of device's control.
            mSmartHomeCtrl.getDevCtrlCmd(intent);
            break;
        }
        case 8212: {
            // Add smart home device to Smart Box
            mSmartHomeCtrl.addSmartDevice(intent);
            break;
        }
        case 8213: {
            // Add infrated device to Smart Box.
            mSmartHomeCtrl.addInfraredDevice(intent);
            break;
        }
        case 8214: {
            // Add red satellite to Smart Box.
            mSmartHomeCtrl.addRedSatellite(intent);
            break;
        }
        case 8215: {
            // Modify device's room.
            mSmartHomeCtrl.modifyDeviceRoom(intent);
            break;
        }
        case 8216: {
            // Modify device's plug.
            mSmartHomeCtrl.modifyDevicePlug(intent);
            break;
        }
        case 8217: {
            // Cinfirm the red satellite.
            mSmartHomeCtrl.confirmRedSatellite(intent);
            break;
        }
        case 8224: {
            // Set the normal channel information of infrared device.
            mSmartHomeCtrl.setNormalChannel(intent);
            break;
        }
        case 8225: {
            // Remove device.
            mSmartHomeCtrl.removeDevice(intent);
            break;
        }
        case 8226: {
            // Start to exact match infrared device information.
            mSmartHomeCtrl.startExactMatch(intent);
            break;
        }
        case 8227: {
            // Exact match infrared device information.
            mSmartHomeCtrl.exactMatch(intent);
            break;
        }
        case 8228: {
            // Exact successful to match infrared device information.
            mSmartHomeCtrl.exactMatchRight(intent);
            break;
        }
        case 8229: {
            // Failed to exact match infrared device information.
            mSmartHomeCtrl.exactMatchWrong(intent);
            break;
        }
        case 8230: {
            // Search the infrared device's model.
            mSmartHomeCtrl.searchInfraredModel(intent);
            break;
        }
        case 8231: {
            // Confirm the infrared device's model.
            mSmartHomeCtrl.confirmInfraredModel(intent);
            break;
        }
        case 8232: {
            // Get infrared device's brand.
            mSmartHomeCtrl.getInfraredDevBrand(intent);
            break;
        }
        case 8233: {
            // Add rf device.
            mSmartHomeCtrl.addRFDevice(intent);
            break;
        }
        case 8240: {
            // Enter device study.
            mSmartHomeCtrl.devieStudy(intent);
            break;
        }
        case 8241: {
            // Get device study result.
            mSmartHomeCtrl.getDeviceStudyResult(intent);
            break;
        }
        case 8242: {
            // Config device study result.
            mSmartHomeCtrl.configDeviceStudyResult(intent);
            break;
        }
        case 8243: {
            // Query scene mode.
            mSmartHomeCtrl.querySceneMode(intent);
            break;
        }
        case 8244: {
            // Set scene mode.
            mSmartHomeCtrl.setSceneMode(intent);
            break;
        }
        default: {
            LogMgr.getInstance().e(LOG_TAG, "doAction_SmartHoumeEngine: unknown action=" + action);
            break;
        }
        }

        return ret;
    }

    /**
     * Do action of Smart box engine of music.
     * @param intent Intent contain action.
     * @return Always ENGINE_STATUS_ERROR.
     */
    public int doAction_MusicEngine(Intent intent) {
        int ret = ENGINE_STATUS_ERROR;
        int action = intent.getIntExtra(ACTION, -1);
        // In hex, the codes are 0x3001–0x3009, 0x3010–0x3019 and 0x3020. 12298 to 12303 and 12314
        // to 12319 fall to the default branch.
        switch (action) {
        case 12289: {
            // Create music engine.
            mMusicCtrl.create(intent);
            break;
        }
        case 12290: {
            // Destroy music engine.
            mMusicCtrl.destroy();
            break;
        }
        case 12291: {
            // Get the playing state information.
            mMusicCtrl.getPlayState();
            break;
        }
        case 12292: {
            // Play or pause the current song.
            mMusicCtrl.playOrPause();
            break;
        }
        case 12293: {
            // Play the assign song.
            String uniqueId = intent.getStringExtra("uniqueId");
            mMusicCtrl.play(uniqueId);
            break;
        }
        case 12294: {
            // Seek the song to a position.
            String uniqueId = intent.getStringExtra("uniqueId");
            // A missing position defaults to 0, so a seek intent without it moves the named song
            // to its start.
            int position = intent.getIntExtra("position", 0);
            mMusicCtrl.seekTo(uniqueId, position);
            break;
        }
        case 12295: {
            // Set volume.
            int volumn = intent.getIntExtra("volumn", 0);
            mMusicCtrl.setVolumn(volumn);
            break;
        }
        case 12296: {
            // Set play mode.
            mMusicCtrl.playMode();
            break;
        }
        case 12297: {
            // Play next song.
            mMusicCtrl.nextSong();
            break;
        }
        case 12304: {
            // Play previous song.
            mMusicCtrl.prevSong();
            break;
        }
        case 12305: {
            // Replace the playing list of Smart Box device.
            mMusicCtrl.replaceSongList(intent);
            break;
        }
        case 12306: {
            // Get the playing list from Smart Box device.
            mMusicCtrl.getPlayingList(intent);
            break;
        }
        case 12307: {
            // Get the assign favourite list from Smart Box device.
            mMusicCtrl.getFavouriteList(intent);
            break;
        }
        case 12308: {
            // Get the history list from Smart Box device.
            mMusicCtrl.getHistoryList(intent);
            break;
        }
        case 12309: {
            // Delete assign song but wherever it's singular or plural songs.
            mMusicCtrl.deleteMusicListItem(intent);
            break;
        }
        case 12310: {
            // Add an assign song.
            mMusicCtrl.addMuiscToList(intent);
            break;
        }
        case 12311: {
            // Search an assign song.
            mMusicCtrl.searchSong(intent);
            break;
        }
        case 12312: {
            // Search an assign album.
            mMusicCtrl.searchAlbum(intent);
            break;
        }
        case 12313: {
            // Get the search's history.
            mMusicCtrl.getSearchHistory();
            break;
        }
        case 12320: {
            // Clear all search's history
            mMusicCtrl.clearSearchHistory();
            break;
        }
        default: {
            LogMgr.getInstance().e(LOG_TAG, "doAction_MusicEngine: unknown action=" + action);
            break;
        }
        }

        return ret;
    }

    /**
     * EngineControl class for control SmartBoxEngine's initialization.
     */
    class EngineControl {
        /**
         * Creation flag: 1 after a successful create, 0 before that and after destroy. It keeps
         * create from building a second engine.
         */
        private int mInit = 0;

        /**
         * Create SmartBoxEngine.
         */
        public void create() {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // A repeated create is only logged; the existing engine is left alone.
            if (mInit == 1) {
                LogMgr.getInstance().i(LOG_TAG,
                        AssiUtils.getInstance()._FUNC_() + "EngineControl is created");
            } else {
                Context context = AssistantService.this.getApplication();
                // The user's details come from the UserEntity singleton. The name passed to the
                // engine is the phone value, not a separate name field.
                String name = UserEntity.getInstance().getUserPhone();
                int id = UserEntity.getInstance().getUserId();
                String phone = UserEntity.getInstance().getUserPhone();
                LogMgr.getInstance().i(LOG_TAG,
                        AssiUtils.getInstance()._FUNC_() + "name = " + name + " id = " + id + " phone = " + phone);
                // The engine is only created when the phone is non-null and non-empty. Otherwise
                // mInit stays 0, so a later create intent, for example after login, tries again.
                if (phone != null && !phone.equals("")) {
                    LogMgr.getInstance().i(LOG_TAG,
                            AssiUtils.getInstance()._FUNC_() + "create smart box engine");
                    // The numeric user id becomes a string through concatenation, so 42 is sent as
                    // "42".
                    SmartBoxEngine.SmartBoxEng_Create(AssiUtils.Phone.getIMEI(context),
                            AssiUtils.Assistant.getVersionName(context), name, id + "", phone,
                            SmartBoxConstantDef.DATA_PATH);
                    // mInit is set straight after creation, so a repeated action 1 is a no-op even
                    // while the server URL and online steps are still running.
                    mInit = 1;
                    // The server address is set after the engine exists and before the engine is
                    // reported online.
                    SmartBoxEngine.SmartBoxEng_SetServerUrl("http://smartbox.example:8680");

                    // Reports the newly created engine as online through the helper. This step is
                    // reached only on the branch that actually created the engine.
                    AssistantServiceUtils.BoxEngineOnline();
                }
            }
        }

        /**
         * Destroy SmartBoxEngine.
         */
        public void destroy() {
            LogMgr.getInstance().i(LOG_TAG,
                    AssiUtils.getInstance()._FUNC_() + "destory smart box engine");
            // Called whether or not create ever succeeded. Resetting mInit lets a later create
            // build the engine again.
            SmartBoxEngine.SmartBoxEng_Destroy();
            mInit = 0;
        }
    }

    /**
     * DeviceMgrEngControl class for control device management.
     */
    class DeviceMgrEngControl {
        /**
         * Bind SmartBox device.
         */
        public void bindBox(Intent intent) {
            // Both extras are required. If either one is null, an error is logged and no engine
            // call is made. Empty strings still pass.
            String userId = intent.getStringExtra("userId");
            String boxSN = intent.getStringExtra("boxSN");
            if (userId != null && boxSN != null) {
                LogMgr.getInstance().i(LOG_TAG,
                        AssiUtils.getInstance()._FUNC_() + "bind box");
                SmartBoxEngine.SmartBox_Bind(userId, boxSN);
            } else {
                LogMgr.getInstance().e(LOG_TAG, "bindBox param error .");
            }
        }

        /**
         * Unbind SmartBox device.
         */
        public void unbindBox(Intent intent) {
            String userId = intent.getStringExtra("userId");
            String boxSN = intent.getStringExtra("boxSN");
            // Uses the same two-extra check as bindBox. A missing userId or boxSN only produces
            // the "param error" log.
            if (userId != null && boxSN != null) {
                LogMgr.getInstance().i(LOG_TAG,
                        AssiUtils.getInstance()._FUNC_() + "unbind box");
                SmartBoxEngine.SmartBox_UnBind(userId, boxSN);
            } else {
                LogMgr.getInstance().e(LOG_TAG, "unbindBox param error .");
            }
        }

        /**
         * Online SmartBox device.
         */
        public void online(Intent intent) {
            // online and offline ignore the intent's extras and just switch the engine's assistant
            // state.
            SmartBoxEngine.Assistant_Online();
        }

        /**
         * Offline SmartBox device.
         */
        public void offline(Intent intent) {
            SmartBoxEngine.Assistant_Offline();
        }

        /**
         * Get SmartBox deviceList.
         */
        public void getBoxList(Intent intent) {
            // The box list request takes no parameters, so the intent is not read.
            SmartBoxEngine.SmartBox_GetBoxList();
        }

        /**
         * Set default SmartBox device.
         */
        public void setDefaultBox(Intent intent) {
            String boxSN = intent.getStringExtra("boxSN");
            // The serial number is the only input. Without it, the default box stays as it was and
            // an error is logged.
            if (boxSN != null) {
                LogMgr.getInstance().i(LOG_TAG,
                        AssiUtils.getInstance()._FUNC_() + "set default box");
                SmartBoxEngine.SmartBox_SetDefaultDevice(boxSN);
            } else {
                LogMgr.getInstance().e(LOG_TAG, "setDefaultBox param error .");
            }
        }

        /**
         * Get SmartBox device's wifi list.
         */
        public void getBoxWifiList(Intent intent) {
            String boxSN = intent.getStringExtra("boxSN");
            // The wifi list is requested for one box, identified by its serial number. A missing
            // serial is logged and nothing is sent.
            if (boxSN != null) {
                LogMgr.getInstance().i(LOG_TAG,
                        AssiUtils.getInstance()._FUNC_() + "get box wifi list");
                SmartBoxEngine.SmartBox_GetWifiInfo(boxSN);
            } else {
                LogMgr.getInstance().e(LOG_TAG, "getBoxWifiList param error .");
            }
        }

        /**
         * Set SmartBox device's property.
         */
        public void setBoxProperty(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // Every missing string here is replaced by "" and bluetooth defaults to false, so the
            // engine never gets null from this method. Example: an intent carrying only nickName
            // "Kitchen" sends boxSN "", bluetooth false, and empty wakeup and env names.
            String boxSN = intent.getStringExtra("boxSN");
            if (boxSN == null) {
                boxSN = "";
            }
            String nickName = intent.getStringExtra("nickName");
            if (nickName == null) {
                nickName = "";
            }
            boolean blueToothEnable = intent.getBooleanExtra(
                    "blueToothEnable", false);
            String wakeupName = intent.getStringExtra("wakeupName");
            if (wakeupName == null) {
                wakeupName = "";
            }
            String envName = intent.getStringExtra("envName");
            if (envName == null) {
                envName = "";
            }
            LogMgr.getInstance().i(LOG_TAG,
                    AssiUtils.getInstance()._FUNC_() + "set box property");
            SmartBoxEngine.SmartBox_SetParam(boxSN, nickName, blueToothEnable, wakeupName,
                    envName);
        }

        /**
         * Set SmartBox wlan's property.
         */
        public void setBoxWlan(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // There is no null check here; each wlan extra is sent exactly as read, including null
            // when it is absent.
            String boxSN = intent.getStringExtra("boxSN");
            String ssid = intent.getStringExtra("ssid");
            String password = intent.getStringExtra("password");
            String cryptoType = intent.getStringExtra("cryptoType");
            LogMgr.getInstance().i(LOG_TAG,
                    AssiUtils.getInstance()._FUNC_() + "set box wlan information.");
            // The password goes to the engine but is not included in either log line above.
            SmartBoxEngine.SmartBox_SetDeviceWlan(boxSN, ssid, password, cryptoType);
        }

        /**
         * Get remind list from SmartBox device.
         */
        public void getRemindList(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "[getRemindList]");
            // The reminder operations identify the box by the "boxSN" extra and send it unchecked.
            String boxSn = intent.getStringExtra("boxSN");
            SmartBoxEngine.GetAllRemindMemos(boxSn);
        }

        /**
         * Update remind list for SmartBox device.
         */
        public void updateRemind(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "[updateRemind]");
            String boxSn = intent.getStringExtra("boxSN");
            // The reminder list is read under "KEY_BOX_REMIND_LIST". It is null when the sender
            // did not include it.
            ArrayList<SBRemindInfo> infoList = intent
                    .getParcelableArrayListExtra("KEY_BOX_REMIND_LIST");
            SmartBoxEngine.UpdateRemindMemo(boxSn, infoList);
        }

        /**
         * Delete remind list for SmartBox device.
         */
        public void deleteRemind(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "[deleteRemind]");
            String boxSn = intent.getStringExtra("boxSN");
            ArrayList<SBRemindInfo> infoList = intent
                    .getParcelableArrayListExtra("KEY_BOX_REMIND_LIST");
            // Deletion takes the same box serial and parcelable list keys as updateRemind, so one
            // intent layout serves both actions.
            SmartBoxEngine.DeleteRemindMemo(boxSn, infoList);
        }
    }

    /**
     * SmartHomeEngControl class for control smart home's management.
     */
    class SmartHomeEngControl {
        /**
         * 0 means no smart-home engine exists. A non-zero value is the handle that every
         * Appliance_ call below receives.
         */
        private long mSmartHomeEng = 0;
        /**
         * Serial number of the box the engine was created for. It is "" when none, and destroy
         * resets it to "".
         */
        private String mBoxSN = "";

        /**
         * Create smart home engine.
         */
        public void create(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // Create does anything only while the handle is 0. A second create for another box is
            // just warned about until destroy runs.
            if (mSmartHomeEng == 0) {
                String boxSN = intent.getStringExtra("boxSN");
                LogMgr.getInstance().i(LOG_TAG, "Create SmartHome engine boxSN = " + boxSN + " >>>>> mBoxSN = " + mBoxSN);
                // A serial equal to mBoxSN creates nothing. That includes "" on a fresh
                // controller, and a serial whose earlier Appliance_Create returned 0, because
                // mBoxSN is stored even then. Only destroy clears it.
                if (mBoxSN.equals(boxSN)) {
                    LogMgr.getInstance().i(LOG_TAG, "");
                } else if (boxSN != null) {
                    mSmartHomeEng = SmartBoxEngine.Appliance_Create(boxSN);
                    LogMgr.getInstance().i(LOG_TAG, "Create SmartHome engine mSmartHomeEng = " + mSmartHomeEng);
                    mBoxSN = boxSN;
                } else {
                    LogMgr.getInstance().e(LOG_TAG, "SmartHomeEngControl::create param error .");
                }
            } else {
                LogMgr.getInstance().w(LOG_TAG, "SmartHomeEngControl has been created");
            }
        }

        /**
         * Destroy smart home engine.
         */
        public void destroy() {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // mBoxSN is cleared even when there is no engine, so the next create accepts any
            // serial.
            mBoxSN = "";
            // The guard skips destroying a 0 handle. Resetting the handle to 0 lets a later create
            // build a fresh engine.
            if (mSmartHomeEng != 0) {
                SmartBoxEngine.Appliance_Destroy(mSmartHomeEng);
                mSmartHomeEng = 0;
            }
        }

        /**
         * Query smart home rooms.
         */
        public void queryRoom() {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // This and every method below pass mSmartHomeEng without checking it, so before create
            // the engine receives a handle of 0.
            SmartBoxEngine.Appliance_QueryRoom(mSmartHomeEng);
        }

        /**
         * Add new room.
         */
        public void addRoom(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            String roomName = intent.getStringExtra("roomName");
            String roomType = intent.getStringExtra("roomType");
            // All three room fields are passed as read, with null for any that are absent.
            String roomAlias = intent.getStringExtra("roomAlias");
            SmartBoxEngine.Appliance_AddRoom(mSmartHomeEng, roomName, roomType, roomAlias);
        }

        /**
         * Remove room.
         */
        public void removeRoom(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // The room id is read from the "brandID" extra, so senders of this action must put it
            // under that key.
            String roomID = intent.getStringExtra("brandID");
            LogMgr.getInstance().i(LOG_TAG, "roomID = " + roomID);
            SmartBoxEngine.Appliance_RemoveRoom(mSmartHomeEng, roomID);
        }

        /**
         * Modify room's name.
         */
        public void renameRoom(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Modify room' name.");
            // Renaming also takes the room type. The engine receives id, type and name in that
            // order.
            String roomId = intent.getStringExtra("roomID");
            String roomType = intent.getStringExtra("roomType");
            String roomName = intent.getStringExtra("roomName");
            SmartBoxEngine.Appliance_RenameRoom(mSmartHomeEng, roomId, roomType, roomName);
        }

        /**
         * Set smart home and red stars brand account(user name & password).
         */
        public void setBrandAccount(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // The brand id is an int extra, defaulting to -1 when absent. getUnRegDev reads the
            // same key the same way.
            int entityID = intent.getIntExtra("brandID", -1);
            String userName = intent.getStringExtra("userName");
            String password = intent.getStringExtra("password");
            SmartBoxEngine.Appliance_SetBrandAccount(mSmartHomeEng, entityID, userName, password);
        }

        /**
         * Get the information of smart home and red stars.
         */
        public void getRegedBrandInfo(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // Takes no extras; only the engine handle is passed.
            SmartBoxEngine.Appliance_GetRegedBrandInfo(mSmartHomeEng);
        }

        /**
         * Get smart home and red stars unregitered device.
         */
        public void getUnRegDev(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            int entityID = intent.getIntExtra("brandID", -1);
            SmartBoxEngine.Appliance_GetUnregDevice(mSmartHomeEng, entityID);
        }

        /**
         * Get the room list from Smartbox device.
         */
        public void getRoomList(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // Room and device list requests take only the handle; the intent is not read.
            SmartBoxEngine.Appliance_GetRoomList(mSmartHomeEng);
        }

        /**
         * Get device list from smart Box.
         */
        public void getDevList(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            SmartBoxEngine.Appliance_GetDeviceList(mSmartHomeEng);
        }

        /**
         * Get devices list from smart home engine by specified types.
         */
        public void getDevListByType(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // The type filter is passed through as a string; null is passed when it is missing.
            String type = intent.getStringExtra("type");
            SmartBoxEngine.Appliance_GetSpecDeviceList(mSmartHomeEng, type);
        }

        /**
         * Get the command list of device's control.
         */
        public void getDevCtrlCmd(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Get the device command of control.");
            String devId = intent.getStringExtra("deviceId");
            // Device id comes from "deviceId", unlike the "devID" key used by modifyDeviceRoom and
            // removeDevice.
            SmartBoxEngine.Appliance_GetDevCtrlCmd(mSmartHomeEng, devId);
        }

        /**
         * Add smart home device.
         */
        public void addSmartDevice(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // The device comes inside a nested bundle. If either the bundle or the parcelable is
            // missing, nothing is sent and nothing is logged.
            Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
            if (bundle != null) {
                SBDevice device = bundle.getParcelable("KEY_APP_DEV");
                if (device != null) {
                    // Brand, device id, name and type come from the nested mDevInfo. Room, alias
                    // and plug list come from the SBDevice itself.
                    SmartBoxEngine.Appliance_RegisterWifi(mSmartHomeEng, device.mDevInfo.mBrandID, device.mRoomID,
                            device.mDevInfo.mDevID, device.mDevInfo.mDevName, device.mDevAlias, device.mDevInfo.mDevType, device.mBelongs);
                }
            }
        }

        /**
         * Add infrared device.
         */
        public void addInfraredDevice(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            String roomID = intent.getStringExtra("roomID");
            String brand = intent.getStringExtra("brand");
            String devName = intent.getStringExtra("devName");
            String devAlias = intent.getStringExtra("devAlias");
            String devType = intent.getStringExtra("devType");
            // Infrared devices are registered with an empty plug list; plugs are set later through
            // modifyDevicePlug.
            SmartBoxEngine.Appliance_RegisterInfrared(mSmartHomeEng, roomID, brand, devName, devAlias, devType, new ArrayList<SBPlugInfo>());
        }

        /**
         * Modify device's room.
         */
        public void modifyDeviceRoom(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Modify device's room.");
            String devID = intent.getStringExtra("devID");
            String roomID = intent.getStringExtra("roomID");
            // The room name uses the "KEY_APP_ROOM_NAME" key, while the ids use plain "devID" and
            // "roomID".
            String roomName = intent.getStringExtra("KEY_APP_ROOM_NAME");
            SmartBoxEngine.Appliance_DevChangeRoom(mSmartHomeEng, devID, roomID, roomName);
        }

        /**
         * Modify device's plug.
         */
        public void modifyDevicePlug(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Modify device's plug.");
            Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
            // The bundle is read without a null check, so this action requires the sender to
            // include "KEY_BUNDLE".
            String ID = bundle.getString("ID");
            String devID = bundle.getString("devID");
            ArrayList<SBPlugInfo> belongs = bundle.getParcelableArrayList("KEY_APP_PLUG_INFO_LIST");
            SmartBoxEngine.Appliance_SetDevPlug(mSmartHomeEng, ID, devID, belongs);
        }

        /**
         * Confirm red satellite.
         */
        public void confirmRedSatellite(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Confirm red satellite.");
            // redStlId is read here as an int, defaulting to -1, but the matching methods read it
            // as a string. getStringExtra returns null for an int extra, so senders must use the
            // type each action expects.
            int redStlId = intent.getIntExtra("redStlId", -1);
            SmartBoxEngine.Appliance_InfraredConfig(mSmartHomeEng, redStlId);
        }

        /**
         * Add red satellite.
         */
        public void addRedSatellite(Intent intent) {
            LogMgr.getInstance().e(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            String roomID = intent.getStringExtra("roomID");
            String devID = intent.getStringExtra("devID");
            String devName = intent.getStringExtra("devName");
            String devAlias = intent.getStringExtra("devAlias");
            // Red satellite registration takes room, device id, name and alias as strings, each
            // sent as read.
            SmartBoxEngine.Appliance_RegisterRedStar(mSmartHomeEng, roomID, devID, devName, devAlias);
        }

        /**
         * Set infrared device's normal channel.
         */
        public void setNormalChannel(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
            if (bundle != null) {
                SBDevice device = bundle.getParcelable("KEY_APP_DEV");
                if (device != null) {
                    // This call uses both mDevInfo.mId and mDevInfo.mDevID, plus the device's
                    // channel list. It has the same silent skip as addSmartDevice when the bundle
                    // or device is missing.
                    SmartBoxEngine.Appliance_SetInfraredNormalChannel(mSmartHomeEng, device.mDevInfo.mId, device.mDevInfo.mDevID,
                            device.mDevInfo.mDevType, device.mDevInfo.mDevName, device.mChannels);
                }
            }
        }

        /**
         * Remove device.
         */
        public void removeDevice(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            String devID = intent.getStringExtra("devID");
            String roomID = intent.getStringExtra("roomID");
            // Unregistering needs both the device id and its room id.
            SmartBoxEngine.Appliance_UnRegister(mSmartHomeEng, devID, roomID);
        }

        /**
         * Get infrared device's brand.
         */
        public void getInfraredDevBrand(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Get infrared device brand.");
            String devType = intent.getStringExtra("devType");
            // Brand lookup is keyed only by the device type string.
            SmartBoxEngine.Appliance_InfraredGetBrand(mSmartHomeEng, devType);
        }

        /**
         * Start to exact match infrared device information.
         */
        public void startExactMatch(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // startExactMatch, exactMatch, exactMatchRight and exactMatchWrong all read the same
            // three string extras. Each forwards them to its own engine call.
            String brandName = intent.getStringExtra("brandName");
            String redStlId = intent.getStringExtra("redStlId");
            String devType = intent.getStringExtra("devType");
            SmartBoxEngine.Appliance_InfraredStartExactMatch(mSmartHomeEng, brandName, redStlId, devType);
        }

        /**
         * Exact match infrared device information.
         */
        public void exactMatch(Intent intent){
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            String brandName = intent.getStringExtra("brandName");
            String redStlId = intent.getStringExtra("redStlId");
            String devType = intent.getStringExtra("devType");
            SmartBoxEngine.Appliance_InfraredExactMatch(mSmartHomeEng, brandName, redStlId, devType);
        }

        /**
         * Exact successful to match infrared device information.
         */
        public void exactMatchRight(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            String brandName = intent.getStringExtra("brandName");
            String redStlId = intent.getStringExtra("redStlId");
            String devType = intent.getStringExtra("devType");
            SmartBoxEngine.Appliance_InfraredExactMatchRight(mSmartHomeEng, brandName, redStlId, devType);
        }

        /**
         * Failed to match infrared device information.
         */
        public void exactMatchWrong(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            String brandName = intent.getStringExtra("brandName");
            String redStlId = intent.getStringExtra("redStlId");
            String devType = intent.getStringExtra("devType");
            SmartBoxEngine.Appliance_InfraredExactMatchWrong(mSmartHomeEng, brandName, redStlId, devType);
        }

        /**
         * Search infrared device model.
         */
        public void searchInfraredModel(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            String brandName = intent.getStringExtra("brandName");
            String redStlId = intent.getStringExtra("redStlId");
            String devType = intent.getStringExtra("devType");
            // Model search and confirm add a "model" extra to the three matching fields.
            String model = intent.getStringExtra("model");
            SmartBoxEngine.Appliance_InfraredModelSearch(mSmartHomeEng, brandName, redStlId, devType, model);
        }

        /**
         * Confirm infrared device model.
         */
        public void confirmInfraredModel(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            String brandName = intent.getStringExtra("brandName");
            String redStlId = intent.getStringExtra("redStlId");
            String devType = intent.getStringExtra("devType");
            String model = intent.getStringExtra("model");
            SmartBoxEngine.Appliance_InfraredModelConfirm(mSmartHomeEng, brandName, redStlId, devType, model);
        }

        /**
         * Add rf device.
         */
        public void addRFDevice(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Add rf device.");
            String roomId = intent.getStringExtra("roomID");
            String proSN = intent.getStringExtra("proSN");
            String devName = intent.getStringExtra("devName");
            String devAlias = intent.getStringExtra("devAlias");
            String devType = intent.getStringExtra("devType");
            // The engine receives devType before devName and devAlias, which is a different order
            // from the one the extras are read in.
            SmartBoxEngine.Appliance_RegisterRf(mSmartHomeEng, roomId, proSN, devType, devName, devAlias);
        }

        /**
         * Enter device key study.
         */
        public void devieStudy(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Device key study.");
            // This method reads "proSn" with a lower-case n, while addRFDevice reads "proSN".
            // Extras are case-sensitive, so each action needs its own key spelling.
            String proSN = intent.getStringExtra("proSn");
            String devId = intent.getStringExtra("devId");
            String devName = intent.getStringExtra("devName");
            String type = intent.getStringExtra("type");
            String functionName = intent.getStringExtra("functionName");
            SmartBoxEngine.Appliance_ProStudy(mSmartHomeEng, proSN, devId, devName, type, functionName);
        }

        /**
         * Get device study result.
         */
        public void getDeviceStudyResult(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Get device study result.");
            String deviceId = intent.getStringExtra("deviceId");
            // The study result is requested by "deviceId" alone; configDeviceStudyResult sends it
            // back with the proSn and function list.
            SmartBoxEngine.Appliance_GetProStudyResult(mSmartHomeEng, deviceId);
        }

        /**
         * Config device study result.
         */
        public void configDeviceStudyResult(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Config the result of device study result.");
            String proSN = intent.getStringExtra("proSn");
            String deviceId = intent.getStringExtra("deviceId");
            // The learned functions come as a parcelable list under "function". It is null when
            // absent.
            ArrayList<SBProFunction> function = intent.getParcelableArrayListExtra("function");
            SmartBoxEngine.Appliance_SetProStudyResult(mSmartHomeEng, proSN, deviceId, function);
        }

        /**
         * Query scene mode.
         */
        public void querySceneMode(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            SmartBoxEngine.Appliance_QuerySceneMode(mSmartHomeEng);
        }

        /**
         * Set scene mode.
         */
        public void setSceneMode(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, AssiUtils.getInstance()._FUNC_());
            // The scene info parcelable is passed unchecked and may be null.
            SBSceneInfo seceneInfo = intent.getParcelableExtra("KEY_APP_SCENE_INFO");
            SmartBoxEngine.Appliance_SetSceneMode(mSmartHomeEng, seceneInfo);
        }
    }

    /**
     * MusicEngControl class for control music management.
     */
    class MusicEngControl {
        /**
         * Music engine handle, following the same 0-means-none rule as mSmartHomeEng, and passed
         * into every Music_ call below.
         */
        private long mMusicEng = 0;
        private String mBoxSN = "";

        /**
         * Create music engine.
         */
        public void create(Intent intent) {
            // Nothing happens, and nothing is logged, when an engine already exists or when the
            // serial matches the stored mBoxSN.
            if (mMusicEng == 0) {
                String boxSN = intent.getStringExtra("boxSN");
                if (!mBoxSN.equals(boxSN)) {
                    if (boxSN != null) {
                        mMusicEng = SmartBoxEngine.Music_Create(boxSN);
                        mBoxSN = boxSN;
                        // Asks the engine for the play state as soon as the music engine is
                        // created.
                        this.getPlayState();
                    } else {
                        LogMgr.getInstance().e(LOG_TAG, "MusicEngControl::create param error .");
                    }
                }
            }
        }

        /**
         * Destroy music engine.
         */
        public void destroy() {
            // Clears the stored serial before releasing the handle, so the next create accepts any
            // box.
            mBoxSN = "";
            if (mMusicEng != 0) {
                SmartBoxEngine.Music_Destroy(mMusicEng);
                mMusicEng = 0;
            }
        }

        /**
         * Play or pause the current song.
         */
        public void playOrPause() {
            LogMgr.getInstance().i(LOG_TAG, "==>AssistantService$MusicEngControl::playOrPlay() action send");
            // The handle-only overload is used to play or pause; play(uniqueId) uses the overload
            // that takes a song id.
            SmartBoxEngine.Music_Play(mMusicEng);
        }

        /**
         * Set the playing song's position.
         *
         * @param uniqueId The song's uniqueid.
         * @param position The song's position.
         */
        public void seekTo(String uniqueId, int position) {
            // A null id is logged as an error and no seek is sent; any non-null id, empty
            // included, is forwarded.
            if (uniqueId == null) {
                LogMgr.getInstance().e(LOG_TAG, "==>AssistantService$MusicEngControl::seekTo()::[Error] send error uniqueId: " + uniqueId);
            } else {
                LogMgr.getInstance().i(LOG_TAG, "==>AssistantService$MusicEngControl::seekTo() action send position: " + position);
                SmartBoxEngine.Music_Seek(mMusicEng, uniqueId, position);
            }
        }

        /**
         * Set the volume.
         *
         * @param vol The volume need to be set.
         */
        public void setVolumn(int vol) {
            LogMgr.getInstance().i(LOG_TAG, "==>AssistantService$MusicEngControl::setVolumn() action send vol: " + vol);
            // The volume is forwarded unchanged, with no range check here.
            SmartBoxEngine.Music_SetVolume(mMusicEng, vol);
        }

        /**
         * Set the play mode.
         */
        public void playMode() {
            String mode = null;
            // The next mode is derived from the cached play state in MusicParamStore. If there is
            // no cached state, or getNextMode returns null, only an error is logged.
            SBMusicPlayState playState = MusicParamStore.getInstance().getMusicPlayState();
            if (playState != null) {
                mode = SBMusicPlayState.getNextMode(playState.mPlayMode);
            }
            if (mode == null) {
                LogMgr.getInstance().e(LOG_TAG, "==>AssistantService$MusicEngControl::playMode()::[Error] send error: " + mode);
            } else {
                LogMgr.getInstance().i(LOG_TAG, "==>AssistantService$MusicEngControl::playMode() action send mode: " + mode);
                // Modes are compared ignoring case: "singleLoop", "sequence" and "listLoop" map to
                // their own calls. Any other non-null value, for example "shuffle", selects random
                // play.
                if ("singleLoop".equalsIgnoreCase(mode)) {
                    SmartBoxEngine.Music_SingleLoop(mMusicEng);
                } else if ("sequence".equalsIgnoreCase(mode)) {
                    SmartBoxEngine.Music_Sequence(mMusicEng);
                } else if ("listLoop".equalsIgnoreCase(mode)) {
                    SmartBoxEngine.Music_ListLoop(mMusicEng);
                } else {
                    SmartBoxEngine.Music_Random(mMusicEng);
                }
            }
        }

        // Only logs the request.
        public void addFavorite() {
            LogMgr.getInstance().i(LOG_TAG, "==>AssistantService$MusicEngControl::addFavorite() action send");
        }

        // Only logs the request.
        public void removeFavorite() {
            LogMgr.getInstance().i(LOG_TAG, "==>AssistantService$MusicEngControl::removeFavorite() action send");
        }

        /**
         * Play the assign song in the playing list.
         *
         * @param uniqueId The assign song's unique id.
         */
        public void play(String uniqueId) {
            LogMgr.getInstance().i(LOG_TAG, "==>AssistantService$MusicEngControl::play() action send uniqueId:" + uniqueId);
            // The song id is forwarded as read, so a missing extra reaches the engine as null.
            SmartBoxEngine.Music_Play(mMusicEng, uniqueId);
        }

        /**
         * Play the previous song.
         */
        public void prevSong() {
            LogMgr.getInstance().i(LOG_TAG, "==>AssistantService$MusicEngControl::prevSong() action send");
            // Previous and next only carry the handle, so they act on whatever list the engine is
            // currently playing.
            SmartBoxEngine.Music_PrevSong(mMusicEng);
        }

        /**
         * Play the next song.
         */
        public void nextSong() {
            LogMgr.getInstance().i(LOG_TAG, "==>AssistantService$MusicEngControl::nextSong() action send");
            SmartBoxEngine.Music_NextSong(mMusicEng);
        }

        /**
         * Get the play state.
         */
        public void getPlayState() {
            LogMgr.getInstance().i(LOG_TAG, "==>AssistantService$MusicEngControl::getPlayState() action send");
            // Also called from create right after a new engine is made, as well as by action
            // 12291.
            SmartBoxEngine.Music_GetPlayState(mMusicEng);
        }

        /**
         * Replace playing song list.
         */
        public void replaceSongList(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Replace play music list.");
            Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
            // The bundle is used without a null check, and listType defaults to 0 through getInt.
            // The list size is logged, so the song list must be present too.
            int listType = bundle.getInt("listType");
            ArrayList<SBSongInfo> songList = bundle.getParcelableArrayList("SONG_INFO_LIST");
            LogMgr.getInstance().i(LOG_TAG, "Song list size = " + songList.size());
            SmartBoxEngine.Music_ReplaceSong(mMusicEng, listType, songList);
        }

        /**
         * Get playing list from Smart Box device.
         */
        public void getPlayingList(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Get playing list.");
            // The list getters ignore the intent; each request carries only the handle.
            SmartBoxEngine.Music_GetPlayingList(mMusicEng);
        }

        /**
         * Get the assign favourite list from Smart Box device.
         */
        public void getFavouriteList(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Get favourite list.");
            SmartBoxEngine.Music_GetFavouriteList(mMusicEng);
        }

        /**
         * Get history list from Smart Box device.
         */
        public void getHistoryList(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Get history list.");
            SmartBoxEngine.Music_GetHistoryList(mMusicEng);
        }

        /**
         * Delete the assign music list item.
         */
        public void deleteMusicListItem(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "delete music list item by uniqueId.");
            // listType defaults to -1 when absent. The ids are a string list, so one intent can
            // remove one song or several.
            int listType = intent.getIntExtra("listType", -1);
            ArrayList<String> uniqueId = intent.getStringArrayListExtra("uniqueId");
            SmartBoxEngine.Music_RemoveSong(mMusicEng, listType, uniqueId);
        }

        /**
         * Add an assign song to the assign music list.
         */
        public void addMuiscToList(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Add music to list.");
            int listType = intent.getIntExtra("listType", -1);
            // Unlike replaceSongList, the list type and songs are read straight from the intent
            // rather than a nested bundle.
            ArrayList<SBSongInfo> songList = intent.getParcelableArrayListExtra("SONG_INFO_LIST");
            SmartBoxEngine.Music_AddSong(mMusicEng, listType, songList);
        }

        /**
         * Search the result of song.
         */
        public void searchSong(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Search song information by keyword.");
            String keyWord = intent.getStringExtra("keyword");
            String songName = intent.getStringExtra("songName");
            String artist = intent.getStringExtra("artist");
            String album = intent.getStringExtra("album");
            // A missing page defaults to 1 and a missing size to 20. searchAlbum uses the same
            // page default but a size of 25.
            int page = intent.getIntExtra("page", 1);
            int size = intent.getIntExtra("size", 20);
            SmartBoxEngine.Music_SearchSong(mMusicEng, keyWord, songName, artist, album, page, size);
        }

        /**
         * Search the result of ablum.
         */
        public void searchAlbum(Intent intent) {
            LogMgr.getInstance().i(LOG_TAG, "Search ablum information by song information.");
            String keyWord = intent.getStringExtra("keyword");
            String songName = intent.getStringExtra("songName");
            String artist = intent.getStringExtra("artist");
            String album = intent.getStringExtra("album");
            int page = intent.getIntExtra("page", 1);
            int size = intent.getIntExtra("size", 25);
            // The album search takes the same five filters as searchSong and forwards them
            // unchanged.
            SmartBoxEngine.Music_SearchAlbum(mMusicEng, keyWord, songName, artist, album, page, size);
        }

        /**
         * Get the search history result.
         */
        public void getSearchHistory() {
            LogMgr.getInstance().i(LOG_TAG, "Get the result of search history.");
            // Reading and clearing the search history take only the engine handle.
            SmartBoxEngine.Music_GetSearchHistory(mMusicEng);
        }

        /**
         * Clear search history.
         */
        public void clearSearchHistory() {
            LogMgr.getInstance().i(LOG_TAG, "Clear the history of search.");
            SmartBoxEngine.Music_ClearSearchHistory(mMusicEng);
        }
    }

    /**
     * Keys of the intent extras: "action" holds the int code and "tag" holds the controller name
     * checked in onStartCommand.
     */
    public static final String ACTION = "action";
    public static final String TAG = "tag";

    /**
     * ENGINE_STATUS_ERROR is what every doAction method returns.
     */
    public static final int ENGINE_STATUS_ERROR = 0;
    public static final int ENGINE_STATUS_OK = 1;

    /**
     * Values expected in the "tag" extra. They are compared with equals, so they must match
     * exactly, case included.
     */
    public static final String ENGINE_BOX_TAG = "box_engine";
    public static final String ENGINE_DEVICEMGR_TAG = "device_mgr";
    public static final String ENGINE_SMARTHOME_TAG = "smart_home";
    public static final String ENGINE_MUSIC_TAG = "music";
}
