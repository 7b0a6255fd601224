/*
 * Builds an HttpPost whose UTF-8 JSON body adds device and user fields to the common envelope. The
 * fields are protocolVersion, appId, robotId, the selected box serial number, osType, the app
 * version and the caller's userId, with the payload under content. Every constructor first rejects
 * an empty userId with UserIdIsNullException. The payload comes either as an object serialized
 * through Gson or as a ready JSONObject, and the result type and isList flag are stored only for
 * getters.
 */
package com.callator.smart360.base;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.callator.smart360.Smart360Application;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.exception.UserIdIsNullException;
import com.callator.smart360.util.LogMgr;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpPostJsonSmartSocketRequest {
	private static final String LOGTAG = "[HttpPostJsonSmartSocketRequest]";
	private static final String APPLICATION_JSON = "application/json";
	private static final String REQUEST_CONTENT_KEY = "content";

	private static final String REQUEST_HEAD_PROTOCALVERSION_KEY = "protocolVersion";
	private static final String REQUEST_HEAD_PROTOCALVERSION_VALUE = "1.0.0.0";

	private static final String REQUEST_HEAD_APPID_KEY = "appId";
	/**
	 * This value and the robotId value are copied from HttpPostJsonRequest's mutable fields when
	 * this class initializes, so later changes there are not seen here. The robotId key is sent
	 * with HttpPostJsonRequest's rootId value.
	 */
	public static final String REQUEST_HEAD_APPID_VALUE = HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE;

	private static final String REQUEST_HEAD_ROBOTID_KEY = "robotId";
	public static final String REQUEST_HEAD_ROBOTID_VALUE = HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE;

	private static final String REQUEST_HEAD_SN_KEY = "sn";
	private static final String REQUEST_HEAD_SN_VALUE = "";

	private static final String REQUEST_HEAD_OSTYPE_KEY = "osType";
	private static final String REQUEST_HEAD_OSTYPE_VALUE = "android";

	private static final String REQUEST_HEAD_APPVERSION_KEY = "appVersion";
	private static String REQUEST_HEAD_APPVERSION_VALUE;
	static {
		// The version name is read once from the package manager at class initialization. If that
		// lookup throws, including when Smart360Application.instance is still null, "1.0.0" is
		// used instead.
		String appVersionName = "1.0.0";;
		try {
			PackageInfo mPackageInfo = Smart360Application.instance.getPackageManager().getPackageInfo(Smart360Application.instance.getPackageName(), 0);
			appVersionName = mPackageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		REQUEST_HEAD_APPVERSION_VALUE = appVersionName;
	}


	private static final String REQUEST_HEAD_USER_ID_KEY = "userId";

	private static final Gson mGson = new Gson();
	private static LogMgr mLogMgr = LogMgr.getInstance();
	private Class resultType;
	private HttpPost mHttpPost;
	private boolean isList = false;

    /**
     *
     * @param userId userid不能为空
     */
	public HttpPostJsonSmartSocketRequest(String url, Object obj, String userId, Class resultType, int flag) throws Exception {

		// The userId check runs before any field is set, so a null or empty id fails without
		// building a post.
		if (TextUtils.isEmpty(userId)) {
			throw new UserIdIsNullException("userId is empty!!!");
		}

		try {
			this.resultType = resultType;
			mHttpPost = new HttpPost(url);
			mHttpPost.setHeader("Content-Type", APPLICATION_JSON);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(REQUEST_HEAD_PROTOCALVERSION_KEY, REQUEST_HEAD_PROTOCALVERSION_VALUE);
			jsonObject.put(REQUEST_HEAD_APPID_KEY, REQUEST_HEAD_APPID_VALUE);
			jsonObject.put(REQUEST_HEAD_ROBOTID_KEY, REQUEST_HEAD_ROBOTID_VALUE);
			// String concatenation turns a null serial number into the text "null" rather than
			// dropping the key.
			jsonObject.put(REQUEST_HEAD_SN_KEY, "" + BoxEntity.getInstance().getSelBoxSN());
			jsonObject.put(REQUEST_HEAD_OSTYPE_KEY, REQUEST_HEAD_OSTYPE_VALUE);
			jsonObject.put(REQUEST_HEAD_APPVERSION_KEY, REQUEST_HEAD_APPVERSION_VALUE);
			jsonObject.put(REQUEST_HEAD_USER_ID_KEY, userId);

			// As in HttpPostJsonRequest, obj must serialize to a JSON object, and a null obj
			// leaves content out because org.json removes keys that are put with null.
			if (obj == null) {
				jsonObject.put(REQUEST_CONTENT_KEY, (JSONObject)null);
			} else {
				String json = mGson.toJson(obj);
				JSONObject conJsonObject = new JSONObject(json);
				jsonObject.put(REQUEST_CONTENT_KEY, conJsonObject);
			}
			StringEntity se = new StringEntity(jsonObject.toString(),
					HTTP.UTF_8);
			mHttpPost.setEntity(se);
			mLogMgr.i(LOGTAG, "==>HttpPostJsonSmartSocketRequest::<init>::" + "url:" + url + ";jsonObject:" + jsonObject);
			// The full body, including userId, is also saved through iSaveLocal, not just the URL.
			mLogMgr.iSaveLocal("==>HttpPostJsonSmartSocketRequest::<init>::" + "url:" + url + ";jsonObject:" + jsonObject, Smart360Application.instance);
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure is rethrown after printing, so any instance this constructor returns
			// has its entity set.
			throw e;
		}
	}

    /**
     *
     * @param userId userId不能为空
     */
	public HttpPostJsonSmartSocketRequest(String url, Object obj, String userId, Class resultType) throws Exception{
		this(url, obj, userId, resultType, 0);
	}
	
	/**
	 * isList is assigned after the delegated constructor has already built the post.
	 */
	public HttpPostJsonSmartSocketRequest(String url, Object obj, String userId, Class resultType, boolean isList) throws Exception{
		this(url, obj, userId, resultType);
		this.isList = isList;
	}

	/**
	 * Nests the given JSONObject as content without conversion, and a null jsonObject leaves
	 * content out. Unlike the Object constructors, a failure after the userId check is printed
	 * rather than thrown.
	 */
	public HttpPostJsonSmartSocketRequest(String url, JSONObject jsonObject, String userId, Class resultType) throws Exception{

		if (TextUtils.isEmpty(userId)) {
			throw new UserIdIsNullException("userId is empty!!!");
		}

		try {
			this.resultType = resultType;
			mHttpPost = new HttpPost(url);
			mHttpPost.setHeader("Content-Type", APPLICATION_JSON);
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put(REQUEST_HEAD_PROTOCALVERSION_KEY, REQUEST_HEAD_PROTOCALVERSION_VALUE);
			jsonObject1.put(REQUEST_HEAD_APPID_KEY, REQUEST_HEAD_APPID_VALUE);
			jsonObject1.put(REQUEST_HEAD_ROBOTID_KEY, REQUEST_HEAD_ROBOTID_VALUE);
			jsonObject1.put(REQUEST_HEAD_SN_KEY, "" + BoxEntity.getInstance().getSelBoxSN());
			jsonObject1.put(REQUEST_HEAD_OSTYPE_KEY, REQUEST_HEAD_OSTYPE_VALUE);
			jsonObject1.put(REQUEST_HEAD_APPVERSION_KEY, REQUEST_HEAD_APPVERSION_VALUE);
			jsonObject1.put(REQUEST_HEAD_USER_ID_KEY, userId);
			jsonObject1.put(REQUEST_CONTENT_KEY, jsonObject);

			StringEntity se = new StringEntity(jsonObject1.toString(),
					HTTP.UTF_8);
			mHttpPost.setEntity(se);
			mLogMgr.i(LOGTAG, "==>HttpPostJsonSmartSocketRequest::<init>::" + "url:" + url + ";jsonObject:" + jsonObject1);
			mLogMgr.iSaveLocal("==>HttpPostJsonSmartSocketRequest::<init>::" + "url:" + url + ";jsonObject:" + jsonObject1, Smart360Application.instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HttpPostJsonSmartSocketRequest(String url, Object obj, String userId, Class resultType, int flag, boolean isList) throws Exception{
		this(url, obj, userId, resultType, flag);
		this.isList = isList;
	}
	
	public Class getResultType(){
		return resultType;
	}

	public boolean isList(){
		return isList;
	}
	
	public HttpPost getHttpPost(){
		return mHttpPost;
	}

}
