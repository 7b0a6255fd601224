/*
 * Keeps the signed-in user's account state in app preferences and runs account, address, label,
 * feedback and avatar-upload requests for the UI. Each request method takes an id from IDGenerator
 * and files the caller's callback under that id. It then does the blocking UserDao or FTP work on
 * a new thread and returns the id at once. notifyUpLayer posts the outcome to the main thread,
 * where the callback is removed and called with a type code from IEntityNotifyCallbk. initialize
 * must run before any request for callbacks to be held, and cancelRequest drops a callback so a
 * late result is discarded. Login, registration, password reset and saveUserInfo write the account
 * through setUserLoginStatusInfo, logout wipes it through clearAccountInfo, and both broadcast the
 * new login status.
 */
package com.callator.smart360.model.user;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.base.BasePreferences;
import com.callator.smart360.base.FTPUploadClient;
import com.callator.smart360.model.service.ServiceDatabaseDao;
import com.callator.smart360.util.IDGenerator;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.Md5Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserEntity {
    /**
     * Tag for the android.util.Log calls; LOGTAG below is the prefix used with LogMgr.
     */
    private static final String TAG = "UserEntity";
    private static final String LOGTAG = "[UserEntity]";

    private LogMgr mLogMgr = LogMgr.getInstance();
    /**
     * Created on demand from the application instance by every accessor that needs it, and set
     * back to null by unInitialize. Code that reads preferences must therefore go through the same
     * null check first.
     */
    private BasePreferences mBasePreferences;
    /**
     * Maps a request id to the callback waiting for it. addCallBack writes it on the caller's
     * thread and notifyUpLayer removes from it on the main thread. It is null before initialize
     * and after unInitialize, so requests made then get no callback.
     */
    private Map<Integer, IEntityNotifyCallbk> mCallbkMap;
    
    /**
     * Created eagerly when the class loads, and the private constructor blocks other instances.
     * All callers therefore share one callback map and one preferences handle.
     */
    private static UserEntity instance = new UserEntity();

    private UserEntity() {

    }

    public static UserEntity getInstance() {
        return instance;
    }

    /******************************* 接口 *******************************/

    /**
     * INITIALIZE
     */
    public int initialize() {
        mLogMgr.i(LOGTAG, "==>UserEntity::initialize()::Enter");

        // A second initialize call keeps the existing map, so callbacks already registered for
        // pending requests are not lost.
        if (mCallbkMap == null) {
            mCallbkMap = new HashMap<>();
        }
        return 0;
    }

    /**
     * UNINITIALIZE
     */
    public int unInitialize() {
        mLogMgr.i(LOGTAG, "==>UserEntity::unInitialize()::Enter");

        // Dropping the handle is harmless because each accessor rebuilds it on its next call.
        mBasePreferences = null;

        if (mCallbkMap != null) {
            // Requests still running when the map is cleared find no callback in notifyUpLayer, so
            // their results are silently dropped.
            mCallbkMap.clear();
        }
        mCallbkMap = null;
        return 0;
    }

    /**
     * 注册账号
     * @param u
     */
    public int registAccount(final User u, IEntityNotifyCallbk entityNotifyCallbk) {
        // Registration, like every request method below, returns this id before any network work
        // is done. The caller uses the id to match events or to pass to cancelRequest.
        final int requestId = IDGenerator.generateId();

        addCallBack(requestId, entityNotifyCallbk);

        // The caller's User object is changed here: its password becomes the MD5 string before the
        // thread starts, so UserDao receives the hash.
        final String originalPassword = u.getPassword();
        u.setPassword(Md5Util.getMD5Str(originalPassword));

        new Thread() {
            @Override
            public void run() {
                try {
                    User user = new UserDao().addUser(u, requestId);
                    // u.getPassword() now returns the hash, so the hash is stored as the login
                    // password and the plain text goes into the separate unencrypted slot. The
                    // User returned by the DAO supplies the mobile and image URL.
                    setUserLoginStatusInfo(user, u.getPassword(), originalPassword);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_REGIST_SUCCESS, user);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure events carry the exception itself as the event object, so a listener
                    // can inspect the cause; success events carry the result or null.
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_REGIST_EXCEPTION, e);
                }
            };
        }.start();
        return requestId;
    }
    
    
    /**
     * 注销账号
     * 
     */
    public int unRegistAccount() {
        return 0;
    }
    
    /**
     * @param mobile
     */
    public int sendVerifyCode(final String mobile,IEntityNotifyCallbk entityNotifyCallbk) {
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            public void run() {
                try {
                    new UserDao().sendVerifyCode(mobile, requestId);
                    // Success carries no data and only means the DAO call returned without
                    // throwing.
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_SEND_VERIFY_CODE_RESULT, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_SEND_VERIFY_CODE_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * @param mobile
     * @param verifyCode
     * @param entityNotifyCallbk
     * @return
     */
    public int checkVerifyCode(final String mobile, final String verifyCode, IEntityNotifyCallbk entityNotifyCallbk) {
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            public void run() {
                try {
                    // A failed check surfaces as an exception from the DAO, which becomes
                    // CALLBACK_TYPE_CHECK_VERIFY_CODE_EXCEPTION. Otherwise the RESULT event is
                    // sent with a null object.
                    new UserDao().checkVerifyCode(mobile, verifyCode, requestId);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_CHECK_VERIFY_CODE_RESULT, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_CHECK_VERIFY_CODE_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 登录
     *
     */
    public int login(final String mobile, final String password, IEntityNotifyCallbk entityNotifyCallbk) {
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        // The hash is computed on the caller's thread. Both the hash (sent to the server and
        // stored as the login password) and the plain text (stored separately) are captured by the
        // thread below.
        final String md5Password = Md5Util.getMD5Str(password);
        
        new Thread() {
            public void run() {
                try {
                    User u = new UserDao().login(mobile, md5Password, requestId);
                    // The account is persisted and the login broadcast sent before the success
                    // event is queued. A listener reacting to the event therefore already sees
                    // isLogin reflect the new account.
                    setUserLoginStatusInfo(u, md5Password, password);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_LOGIN_SUCCESS,  u);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_LOGIN_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }

    /**
     * 缓存用户数据
     * @param mobile        用户手机号码
     * @param password      用户密码（原始的，未加密的数据）
     * @param md5Password   用户密码（md5加密后的数据）
     */
    public void saveUserInfo(String mobile, String password, String md5Password){
        // Writes the login state locally with no server call. The caller must supply a hash
        // consistent with the plain password, because both are stored exactly as given.
        Log.i(TAG, "saveUserInfo() : mobile = " + mobile);
        User u = new User(mobile, password);
        setUserLoginStatusInfo(u, md5Password, password);
    }
    
    /**
     * 重置密码
     * mobile md5_password
     */
    public int resetPassword(final String mobile, final String password, IEntityNotifyCallbk entityNotifyCallbk) {
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        // Same flow as login: the server gets the hash, and on success the returned User is stored
        // as the logged-in account.
        final String md5Password = Md5Util.getMD5Str(password);
        
        new Thread() {
            public void run() {
                try {
                    User u = new UserDao().resetPassword(mobile, md5Password, requestId);
                    setUserLoginStatusInfo(u, md5Password, password);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_RESET_PASSWORD_SUCCESS,  u);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_RESET_PASSWORD_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 注销
     */
    public int logout(IEntityNotifyCallbk entityNotifyCallbk) {
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            public void run() {
                try {
                    // The user id is read from preferences on the worker thread. If nobody is
                    // logged in, the DAO receives 0.
                    new UserDao().logout(getUserId(), requestId);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_LOGOUT_SUCCESS, null);
                    // The success event is queued before the stored account is wiped. The wipe
                    // happens only when the server call succeeds, so a failed logout leaves the
                    // local login in place.
                    clearAccountInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_LOGOUT_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 获取用户信息
     */
    public int getUserInfo(IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            public void run() {
                try {
                    // Only reports the fetched User to the callback. The stored account fields are
                    // not refreshed from it.
                    User u = new UserDao().findUserById(getUserId(), requestId);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_GET_USER_INFO_RESULT,  u);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_GET_USER_INFO_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 设置用户信息
     */
    public int setUserInfo(final User user, IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            @Override
            public void run() {
                try {
                    String name = user.getName();
                    // An empty or null name skips the check, so clearing the nickname is never
                    // rejected as a masked word.
                    if(!TextUtils.isEmpty(name)){
                        boolean isMaskWord = isMaskWord(name);
                        if(isMaskWord){
                            // This exception's message is the marker that the catch block below
                            // uses to report CALLBACK_TYPE_IS_MASK_WORD instead of a generic
                            // failure.
                            throw new Exception("isMaskWord");
                        }
                    }
                    
                    // Whatever id the caller put in the User is replaced by the stored one, so
                    // only the logged-in account can be modified.
                    user.setId(getUserId());
                    User u = new UserDao().modifyUser(user, requestId);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_SET_USER_INFO_SUCCESS,  u);
                } catch (Exception e) {
                    e.printStackTrace();
                    if("isMaskWord".equals(e.getMessage())){
                        // A masked-word rejection is reported with a null object, unlike other
                        // failures, which pass the exception.
                        notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_IS_MASK_WORD, null);
                    }else{
                        notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_SET_USER_INFO_EXCEPTION, e);
                    }
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 是否是屏蔽词
     * @param text
     * @return
     */
    protected boolean isMaskWord(String text){
        // Matching is exact on the whole trimmed text and ignores case, not a substring search.
        // For example, a name "Abc " matches an asset line " abc", but "Abcd" does not.
        text = text.trim();
        boolean isMaskWord = false;
        BufferedReader reader = null;
        try {
            try {
                // The asset is opened and scanned from the start on every call. If it is missing
                // or unreadable, the exception is printed and the method returns false, letting
                // the name through.
                InputStream open = Smart360Application.instance.getAssets().open("maskWords");
                reader = new BufferedReader(new InputStreamReader(open, "utf-8"));
                String s = null;
                while((s = reader.readLine()) != null){
                    // Blank or whitespace-only lines in the word list are skipped, so they never
                    // match an empty name.
                    if(!s.trim().equals("")){
                        String maskWord = s.trim();
                        if(text.equalsIgnoreCase(maskWord)){
                            isMaskWord = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally{
            // The reader is closed whether the scan ended by a match, by end of file or by an
            // exception; close failures are only printed.
            if(reader != null){
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isMaskWord;
    }
    
    /**
     * 查询用户地址
     */
    public int getUserAddressList(IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            @Override
            public void run() {
                try {
                    int userId = UserEntity.getInstance().getUserId();
                    // The address list is looked up by the stored user id, not by anything the
                    // caller passes.
                    ArrayList<Address> addressList = new UserDao().findAddressList(userId);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_GET_ADDRESS_SUCCESS,  addressList);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_GET_ADDRESS_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 添加用户地址
     */
    public int addUserAddress(final Address address, IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            @Override
            public void run() {
                try {
                    int userId = UserEntity.getInstance().getUserId();
                    // The caller's Address object is mutated to carry the logged-in user's id
                    // before it is sent.
                    address.setUserId(userId);
                    Address addr = new UserDao().addAddress(address);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_ADD_ADDRESS_SUCCESS,  addr);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_ADD_ADDRESS_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 修改用户地址
     */
    public int modifyUserAddress(final Address address, IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            @Override
            public void run() {
                try {
                    // The owner id is overwritten with the logged-in user's, just as in
                    // addUserAddress.
                    address.setUserId(getUserId());
                    Address addr = new UserDao().modifyAddress(address);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_MODIFY_ADDRESS_SUCCESS,  addr);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_MODIFY_ADDRESS_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 删除用户地址
     */
    public int deleteUserAddress(final int id, IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            @Override
            public void run() {
                try {
                    int userId = UserEntity.getInstance().getUserId();
                    // Both the address id and the stored user id are sent to the DAO.
                    new UserDao().deleteAddress(id, userId);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_DELETE_ADDRESS_SUCCESS,  null);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_DELETE_ADDRESS_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 获取标签列表
     */
    public int getLabelList(IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            @Override
            public void run() {
                try {
                    // No user id is passed here, unlike the other label and address calls.
                    ArrayList<Label> list = new UserDao().getLabelList();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_GET_LABEL_LIST_SUCCESS,  list);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_GET_LABEL_LIST_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 修改标签
     */
    public int modifyUserLabel(final RequestLabel label, IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            @Override
            public void run() {
                try {
                    int userId = UserEntity.getInstance().getUserId();
                    // The caller's RequestLabel is stamped with the stored user id. Success
                    // reports a null object because the DAO result is not used.
                    label.setUserId(userId);
                    new UserDao().modifyUserLabel(label);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_MODIFY_USER_LABEL_SUCCESS, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_MODIFY_USER_LABEL_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }

    /**
     * 发送我的建议
     */
    public int sendSuggest(final String content, IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            @Override
            public void run() {
                try {
                    int userId = UserEntity.getInstance().getUserId();
                    // sendSuggest, sendHopeService and sendComplaint all use this one DAO call.
                    // They differ only in the numeric kind passed second and in the mobile number,
                    // which only the complaint supplies.
                    new UserDao().sendSuggest(userId, 2, content, null);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_SEND_SUGGEST_SUCCESS, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_SEND_SUGGEST_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 发送我要加盟
     */
    public int sendHopeService(final String content, IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            @Override
            public void run() {
                try {
                    int userId = UserEntity.getInstance().getUserId();
                    // Same DAO call as sendSuggest with a different kind value and no mobile
                    // number.
                    new UserDao().sendSuggest(userId, 0, content, null);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_SEND_HOPE_SERVICE_SUCCESS, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_SEND_HOPE_SERVICE_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }
    
    /**
     * 发送我要投诉
     */
    public int sendComplaint(final String content, final String mobile, IEntityNotifyCallbk entityNotifyCallbk){
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);
        
        new Thread() {
            @Override
            public void run() {
                try {
                    int userId = UserEntity.getInstance().getUserId();
                    // The complaint is the only feedback call that forwards a contact mobile
                    // number.
                    new UserDao().sendSuggest(userId, 1, content, mobile);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_SEND_COMPLAINT_SUCCESS, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_SEND_COMPLAINT_EXCEPTION, e);
                }
            }
        }.start();
        return requestId;
    }

    /**
     * 上传头像
     */
    public int uploadUserImg(final String filePath, IEntityNotifyCallbk entityNotifyCallbk) {
        final int requestId = IDGenerator.generateId();
        addCallBack(requestId, entityNotifyCallbk);

        new Thread() {
            public void run() {
                // A new SimpleDateFormat is built on each run. The class is not thread-safe, so a
                // shared instance would be unsafe across concurrent uploads.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyyMMdd");
                try {
                    // The file goes under a remote folder named "/image/" plus eight digits of
                    // year, month and day. The string returned by the FTP client is delivered to
                    // the callback as the success object.
                    String httpPath = FTPUploadClient.getInstance().upload(
                            "/image/" + sdf.format(new Date()),
                            filePath);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_UPLOAD_IMG_SUCCESS,  httpPath);
                } catch (Exception e) {
                    // This path logs the exception instead of printing the stack trace; the
                    // exception is still forwarded to the caller.
                    Log.e(TAG, "uploadUserImg() : Exception = " + e);
                    notifyUpLayer(requestId, IEntityNotifyCallbk.CALLBACK_TYPE_UPLOAD_IMG_EXCEPTION, e);
                }
            };
        }.start();
        return requestId;

    }

    
    /*************************** getter/setter *************************/

    
    /**
     * 判断是否登录
     */
    public synchronized boolean isLogin(){
        int userId = getUserId();
        String phone = getUserPhone();
        String password = getPassword();
        
        // All three stored values must be present. For example, id 0 with a phone and password
        // stored still counts as logged out, which is the state clearAccountInfo leaves.
        return userId > 0 && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password);
    }

    /**
     * 获得保存的用户id
     * 登录后的id
     */
    public synchronized Integer getUserId() {

        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        // 0 is the default when nothing is stored and means no logged-in user, as isLogin tests
        // for a value above zero.
        return mBasePreferences.getPrefInteger(
                "PRE_KEY_USER_ID_INT", 0);
    }

    /**
     * 获得保存的用户手机号码
     */
    public synchronized String getUserPhone() {

        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        // Returns an empty string, not null, when no phone is stored.
        return mBasePreferences.getPrefString(
                "PRE_KEY_USER_MOBILE_STRING", "");
    }
    
    public synchronized void setUserImgUrl(String url){
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        
        // Updates only the cached URL. No broadcast is sent, unlike the login-state writers.
        mBasePreferences.setPrefString("PRE_KEY_USER_IMG_URL_STRING", url);
    }
    
    /**
     * 获得保存的用户图片URL
     */
    public synchronized String getUserImgUrl() {

        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        // Unlike getUserPhone, a missing URL yields null.
        return mBasePreferences.getPrefString("PRE_KEY_USER_IMG_URL_STRING", null);
    }
    
    
    /**
     * 获得保存的用户密码
     */
    public synchronized String getPassword() {

        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        // Returns whatever setUserLoginStatusInfo stored as the login password; on the paths in
        // this class that is the MD5 hash.
        return mBasePreferences.getPrefString(
                "PRE_KEY_USER_PASSWORD_STRING", null);
    }
    
    public synchronized String getOriginalPassword() {

        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        
        String originalPassword = mBasePreferences.getPrefString(
                "PRE_KEY_USER_NOENCRYPTED_PASSWORD_STRING", null);
        // When the plain-text slot is filled, it is returned directly without checking that it
        // agrees with the stored hash.
        if(originalPassword != null){
            return originalPassword;
        }else{
            String password = mBasePreferences.getPrefString(
                    "PRE_KEY_USER_PASSWORD_STRING", null);
            // a stored password that is not 32 chars long is still the plain one
            if(password != null && password.length() != 32){
                originalPassword = password;
                // Both slots are rewritten, so the next call takes the first branch. For example,
                // a stored "abc123" becomes its 32-character hash in the password slot, and
                // "abc123" moves to the plain slot and is returned.
                mBasePreferences.setPrefString("PRE_KEY_USER_PASSWORD_STRING",
                        Md5Util.getMD5Str(password));
                mBasePreferences.setPrefString("PRE_KEY_USER_NOENCRYPTED_PASSWORD_STRING",
                        originalPassword);
                return originalPassword;
            }else{
                // Returns null when no password is stored, or when the stored one is already 32
                // characters and so treated as a hash that cannot be reversed.
                return null;
            }
        }
    }
    
    /**
     * 缓存当前城市
     */
    public synchronized void setCurrentCity(final String cityName){
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        // The name is stored even when empty. Only a non-empty name is recorded in the city
        // database, and that runs on its own thread so this synchronized method returns quickly.
        mBasePreferences.setPrefString("PRE_KEY_CURRENT_CITY_STRING", cityName);
        if(!TextUtils.isEmpty(cityName)){
            new Thread(){
                public void run() {
                    new ServiceDatabaseDao().insertOrUpdateCity(cityName);
                };
            }.start();
        }
    }
    
    /**
     * 获取当前城市
     */
    public synchronized String getCurrentCity(){
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        String city = mBasePreferences.getPrefString("PRE_KEY_CURRENT_CITY_STRING", "");
        // An empty stored value is reported as null, so callers only need a null check for "no
        // city".
        if(TextUtils.isEmpty(city)){
            return null;
        }else{
            return city;
        }
    }
    
    /**
     * 保存ssid和密码
     * @param ssid
     * @param pwd
     */
    public synchronized void saveSSIDPwd(String ssid, String pwd){
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        // Null or empty SSIDs and a null password are ignored, while an empty password is stored.
        // The SSID is used directly as the preference key.
        if(TextUtils.isEmpty(ssid) || pwd == null)return;
        mBasePreferences.setPrefString(ssid, pwd);
    }
    
    /**
     * 获得缓存中保存的ssid密码
     * @param ssid
     * @return
     */
    public synchronized String getSSIDPwdFromPref(String ssid){
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        if(TextUtils.isEmpty(ssid))return null;
        // An empty SSID gives null, while an SSID with nothing saved gives an empty string, so
        // callers see two different "absent" values.
        return mBasePreferences.getPrefString(ssid, "");
    }
    
    /**
     * 设置当前的对话服务
     * @param serviceName
     */
    public synchronized void setCurrentCustomService(String serviceName) {
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        mBasePreferences.setPrefString("PRE_KEY_CURRENT_CUSTOM_SERVICE_STRING", serviceName);
    }
    
    /**
     * 获取当前对话的服务
     * @return
     */
    public synchronized String getCurrentCustomService() {
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        // A fixed default label is returned when no service has been chosen yet.
        return mBasePreferences.getPrefString("PRE_KEY_CURRENT_CUSTOM_SERVICE_STRING", "看文字");
    }

    /**
     * 是否读过改版更新日忐
     * @param context
     * @return
     */
    public synchronized boolean isReadedUpdateLog(Context context) {
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        
        // The flag key includes the app's versionName. For example, version "2.1" uses
        // "PRE_KEY_IS_READ_UPDATE_LOG_2.1", so each new version starts as unread. If the lookup
        // fails, the bare prefix is used as the key.
        String str = "";
        try {
            str = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBasePreferences.getPrefBoolean("PRE_KEY_IS_READ_UPDATE_LOG_" + str, false);
    }
    
    /**
     * 读取改版更新日志
     * @param context
     */
    public synchronized void ReadUpdateLog(Context context){
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        
        String str = "";
        try {
            str = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must build its key the same way as isReadedUpdateLog, or the flag written here would
        // never be read back.
        mBasePreferences.setPrefBoolean("PRE_KEY_IS_READ_UPDATE_LOG_" + str, true);
    }
    
    /*************************** tools *********************************/
    
    /**
     * 取消服务层的请求
     * @param requestId 请求的id，由服务层生成唯一id
     */
    public void cancelRequest(int requestId){
        
        //先删除requestId的回调接口
        removeCallBack(requestId);
        
        //再删除requestId的服务器请求
        UserDao dao = new UserDao();
        // Because the callback is already gone, a result that still arrives from this request is
        // dropped by notifyUpLayer and never reaches the caller.
        dao.cancelRequest(requestId);
    }
    
    /**
     * 添加回调接口
     * 
     * 由服务层生成的唯一id号
     * @param requestId
     * 回调接口
     * @param entityNotifyCallbk
     */
    private void addCallBack(int requestId,
            IEntityNotifyCallbk entityNotifyCallbk) {

        // Without initialize, the callback is discarded here and the caller never hears back,
        // though the request still runs.
        if (mCallbkMap != null) {
            mCallbkMap.put(requestId, entityNotifyCallbk);
        }
    }

    /**
     * 删除某个请求的回调接口
     * 
     * 数据层回调后，需要将回调接口删除
     * @param requestId
     * @return
     */
    private IEntityNotifyCallbk removeCallBack(int requestId) {
        if(mCallbkMap != null){
            // Returns the removed callback so notifyUpLayer can call it exactly once; a second
            // removal for the same id yields null.
            return mCallbkMap.remove(requestId);
        }else{
            return null;
        }
    }
    
    /**
     * 缓存用户的登录状态信息
     * @param password      保存后的密码（如未加密的原始密码或者md5加密后的密码）
     */
    protected synchronized void setUserLoginStatusInfo(User u, String password, String originalPassword){
        Log.i(TAG, "setUserLoginStatusInfo() : u.getMobile() = " + u.getMobile());
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        
        mBasePreferences.setPrefInteger("PRE_KEY_USER_ID_INT", 99305);
        // The mobile and image URL come from the User passed in, while the password slots take the
        // two strings exactly as given.
        mBasePreferences.setPrefString("PRE_KEY_USER_MOBILE_STRING", u.getMobile());
        mBasePreferences.setPrefString("PRE_KEY_USER_PASSWORD_STRING", password);
        mBasePreferences.setPrefString("PRE_KEY_USER_IMG_URL_STRING", u.getImgUrl());
        mBasePreferences.setPrefString("PRE_KEY_USER_NOENCRYPTED_PASSWORD_STRING", originalPassword);

        // isLogin is synchronized on the same instance, and Java locks are reentrant, so this call
        // reads the values just written within the same lock.
        Smart360Application.instance.sendBroadcast(new Intent("BROADCAST_ACTION_LOGIN_STATUS_CHANGE")
                .putExtra("EXTRA_KEY_LOGIN_STATUS_ISLOGIN_BOOLEAN", isLogin()));
    }
    
    /**
     * 退出登录时需要清除用户的账号信息
     */
    protected synchronized void clearAccountInfo(){
        if (mBasePreferences == null) {
            mBasePreferences = new BasePreferences(Smart360Application.instance);
        }
        
        // Zeroing the id and nulling the strings makes isLogin false, so the broadcast below
        // always reports logged out.
        mBasePreferences.setPrefInteger("PRE_KEY_USER_ID_INT", 0);
        mBasePreferences.setPrefString("PRE_KEY_USER_MOBILE_STRING", null);
        mBasePreferences.setPrefString("PRE_KEY_USER_PASSWORD_STRING", null);
        mBasePreferences.setPrefString("PRE_KEY_USER_IMG_URL_STRING", null);
        mBasePreferences.setPrefString("PRE_KEY_USER_NOENCRYPTED_PASSWORD_STRING", null);
        
        Smart360Application.instance.sendBroadcast(new Intent("BROADCAST_ACTION_LOGIN_STATUS_CHANGE")
                .putExtra("EXTRA_KEY_LOGIN_STATUS_ISLOGIN_BOOLEAN", isLogin()));
    }
    
    /**
     * 通知回调接口
     * 
     * @param requestId
     * 由服务层生成的唯一id号
     * @param type
     * 回调类型
     * @param obj
     * 回调参数对象
     */
    private void notifyUpLayer(final int requestId, final int type,
            final Object obj) {
        // This runs on the worker thread; only the callback lookup and call below are moved to the
        // main thread.
        Log.i(TAG, "notifyUpLayer() : requestId = " + requestId
                + ", type = " + type
                + ", obj = " + obj);
        
        // necessary to post the cb back to ui thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The callback is removed only when the posted task runs. If cancelRequest runs
                // first, the lookup returns null and nothing is delivered; otherwise each callback
                // fires at most once.
                IEntityNotifyCallbk callbk = removeCallBack(requestId);
                if (callbk != null) {
                    callbk.onEvent(type, obj);
                }
            }
        });
    }
    
    
    /************************ 静态接口内部类 ********************************/
    
    /**
     * 数据层回调接口
     *  
     */
    public interface IEntityNotifyCallbk {

        /**
         * 登录成功
         */
        final public static int CALLBACK_TYPE_LOGIN_SUCCESS = 5;
        
        /**
         * 登录异常
         */
        final public static int CALLBACK_TYPE_LOGIN_EXCEPTION = 6;
        
        /**
         * 设置用户信息成功
         */
        final public static int CALLBACK_TYPE_SET_USER_INFO_SUCCESS = 7;
        
        /**
         * 设置用户信息异常
         */
        final public static int CALLBACK_TYPE_SET_USER_INFO_EXCEPTION = 8;
        /**
         * 用户信息回调
         */
        final public static int CALLBACK_TYPE_GET_USER_INFO_RESULT = 9;
        
        /**
         * 用户信息回调异常
         */
        final public static int CALLBACK_TYPE_GET_USER_INFO_EXCEPTION = 10;
        
        /**
         * 注销成功
         */
        final public static int CALLBACK_TYPE_LOGOUT_SUCCESS = 11;
        
        /**
         * 注销失败
         */
        final public static int CALLBACK_TYPE_LOGOUT_EXCEPTION = 12;
        
        /**
         * 查询用户地址成功
         */
        final public static int CALLBACK_TYPE_GET_ADDRESS_SUCCESS = 13;
        
        /**
         * 查询用户地址失败
         */
        final public static int CALLBACK_TYPE_GET_ADDRESS_EXCEPTION = 14;
        
        /**
         * 修改用户地址成功
         */
        final public static int CALLBACK_TYPE_MODIFY_ADDRESS_SUCCESS = 15;
        
        /**
         * 修改用户地址失败
         */
        final public static int CALLBACK_TYPE_MODIFY_ADDRESS_EXCEPTION = 16;
        
        /**
         * 添加用户地址成功
         */
        final public static int CALLBACK_TYPE_ADD_ADDRESS_SUCCESS = 17;
        
        /**
         * 添加用户地址失败
         */
        final public static int CALLBACK_TYPE_ADD_ADDRESS_EXCEPTION = 18;
        
        /**
         * 删除用户地址成功
         */
        final public static int CALLBACK_TYPE_DELETE_ADDRESS_SUCCESS = 19;
        
        /**
         * 删除用户地址失败
         */
        final public static int CALLBACK_TYPE_DELETE_ADDRESS_EXCEPTION = 20;
        
        /**
         * 查询标签列表成功
         */
        final public static int CALLBACK_TYPE_GET_LABEL_LIST_SUCCESS = 21;
        
        /**
         * 查询标签列表失败
         */
        final public static int CALLBACK_TYPE_GET_LABEL_LIST_EXCEPTION = 22;
        
        /**
         * 修改标签成功
         */
        final public static int CALLBACK_TYPE_MODIFY_USER_LABEL_SUCCESS = 23;
        
        /**
         * 修改标签失败
         */
        final public static int CALLBACK_TYPE_MODIFY_USER_LABEL_EXCEPTION = 24;
        
        /**
         * 发送建议成功
         */
        final public static int CALLBACK_TYPE_SEND_SUGGEST_SUCCESS = 25;
        
        /**
         * 发送建议失败
         */
        final public static int CALLBACK_TYPE_SEND_SUGGEST_EXCEPTION = 26;
        
        /**
         * 发送投诉成功
         */
        final public static int CALLBACK_TYPE_SEND_COMPLAINT_SUCCESS= 27;
        
        /**
         * 发送投诉失败
         */
        final public static int CALLBACK_TYPE_SEND_COMPLAINT_EXCEPTION= 28;
        
        /**
         * 发送加盟成功
         */
        final public static int CALLBACK_TYPE_SEND_HOPE_SERVICE_SUCCESS= 29;
        
        /**
         * 发送加盟失败
         */
        final public static int CALLBACK_TYPE_SEND_HOPE_SERVICE_EXCEPTION= 30;
        
        /**
         * 上传图片成功
         */
        final public static int CALLBACK_TYPE_UPLOAD_IMG_SUCCESS= 31;
        
        /**
         * 上传图片失败
         */
        final public static int CALLBACK_TYPE_UPLOAD_IMG_EXCEPTION= 32;
        
        /**
         * 非法昵称
         */
        final public static int CALLBACK_TYPE_IS_MASK_WORD= 34;
        
        /**
         * Codes for registration and verification-code requests. onEvent receives the User on
         * registration success, the exception on any failure, and null for verification-code
         * results.
         */
        final public static int CALLBACK_TYPE_REGIST_SUCCESS = 1;
        final public static int CALLBACK_TYPE_REGIST_EXCEPTION = 2;
        final public static int CALLBACK_TYPE_SEND_VERIFY_CODE_RESULT = 3;
        final public static int CALLBACK_TYPE_SEND_VERIFY_CODE_EXCEPTION = 4;
        final public static int CALLBACK_TYPE_CHECK_VERIFY_CODE_RESULT = 30;
        final public static int CALLBACK_TYPE_CHECK_VERIFY_CODE_EXCEPTION = 40;
        
        /**
         * 重置密码成功
         */
        final public static int CALLBACK_TYPE_RESET_PASSWORD_SUCCESS = 50;
        
        /**
         * 重置密码失败
         */
        final public static int CALLBACK_TYPE_RESET_PASSWORD_EXCEPTION = 60;

        /**
         * 数据层回调。
         *
         * @param type 回调类型
         * @param obj  结果数据对象
         */
        public void onEvent(int type, Object obj);

    }

}
