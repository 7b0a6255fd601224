/*
 * Wraps a request object in a JSON envelope that carries protocolVersion, appId and rootId. The
 * envelope is set as the UTF-8 body of an HttpPost with an application/json content type. The
 * expected result type and an isList flag are stored alongside and handed back by getters; this
 * class builds the post but does not send it.
 */
package com.callator.smart360.base;

import com.google.gson.Gson;
import com.callator.smart360.Smart360Application;
import com.callator.smart360.util.LogMgr;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpPostJsonRequest {
	private static final String LOGTAG = "[HttpPostJsonRequest]";
	private static final String APPLICATION_JSON = "application/json";
	private static final String REQUEST_CONTENT_KEY = "content";

	private static final String REQUEST_HEAD_PROTOCALVERSION_KEY = "protocolVersion";
	private static final String REQUEST_HEAD_PROTOCALVERSION_VALUE = "1.0.0.0";
	private static final String REQUEST_HEAD_APPID_KEY = "appId";
	/**
	 * These values are public and not final, so each request sends whatever value is present when
	 * it is built. HttpPostJsonSmartSocketRequest copies them once, when that class initializes.
	 */
	public static String REQUEST_HEAD_APPID_VALUE = "YOUR_APP_ID";

	private static final String REQUEST_HEAD_ROOTID_KEY = "rootId";
	public static String REQUEST_HEAD_ROOTID_VALUE = "YOUR_ROOT_ID";
	private static final Gson mGson = new Gson();
	private static LogMgr mLogMgr = LogMgr.getInstance();
	private Class resultType;
	private HttpPost mHttpPost;
	private boolean isList = false;

	public HttpPostJsonRequest(String url, Object obj, Class resultType){
		this(url, obj, resultType, 0);
	}
	
	/**
	 * obj is serialized by Gson and reparsed as a JSONObject, so it must serialize to a JSON
	 * object; an array or a primitive makes the JSONObject constructor throw. A null obj is put as
	 * a null value, which org.json treats as removing the key, so content is left out of the
	 * envelope.
	 */
	public HttpPostJsonRequest(String url, Object obj, Class resultType, int flag){
		try {
			this.resultType = resultType;
			mHttpPost = new HttpPost(url);
			mHttpPost.setHeader("Content-Type", APPLICATION_JSON);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(REQUEST_HEAD_PROTOCALVERSION_KEY, REQUEST_HEAD_PROTOCALVERSION_VALUE);
			jsonObject.put(REQUEST_HEAD_APPID_KEY, REQUEST_HEAD_APPID_VALUE);
			jsonObject.put(REQUEST_HEAD_ROOTID_KEY, REQUEST_HEAD_ROOTID_VALUE);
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
			mLogMgr.i(LOGTAG, "==>HttpPostJsonRequest::<init>::" + "url:" + url + ";jsonObject:" + jsonObject);
			mLogMgr.iSaveLocal("==>HttpPostJsonRequest::<init>::" + "url:" + url, Smart360Application.instance);
		} catch (Exception e) {
			e.printStackTrace();
			// An error before the entity is set becomes an IllegalArgumentException. A later
			// error, such as one in logging, is only printed, and the built post is kept.
			if (mHttpPost == null || mHttpPost.getEntity() == null) {
				throw new IllegalArgumentException("Unable to build JSON request for " + url, e);
			}
		}
	}
	
	public HttpPostJsonRequest(String url, Object obj, Class resultType, boolean isList){
		this(url, obj, resultType);
		this.isList = isList;
	}
	
	public HttpPostJsonRequest(String url, Object obj, Class resultType, int flag, boolean isList){
		this(url, obj, resultType, flag);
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
