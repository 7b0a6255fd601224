/*
 * Turns incoming session JSON into the package class that matches its pkgType field, using one
 * shared Gson instance. It can also turn form and normal packages back into JSON. The text is
 * parsed twice: once with org.json to read pkgType, and again in full by Gson.
 */
package com.callator.smart360.model.session;

import com.google.gson.Gson;
import com.callator.smart360.util.LogMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAnalysiser {
	public final static String TAG = "__JSON_ANALYSISER__";
	
	/**
	 * Each value is compared exactly and case-sensitively against pkgType in Analysis.
	 */
	public static final String ON_SPEECH = "[ROBOTCTLMSG]";
	public static final String ON_TEXT = "[SESSION]TxtRes";
	public static final String ON_IMAGE = "[SESSION]ImgRes";
	public static final String ON_MIX = "[SESSION]TxtImgRes";
	public static final String ON_FORM = "[SESSION]NormalFormRes";
	public static final String ON_ORDER_FORM = "[SESSION]OrderFormRes";
	public static final String ON_BLOCK = "[SESSION]Smallblock";
    public static final String ON_URL = "[SESSION]UrlRes";

    
	private Gson mGson = null;
	
	private NormalXMPPPackage pkg;
	
	public JsonAnalysiser(){
		mGson = new Gson();
	}
	
	/**
	 * When the text is invalid, null or lacks pkgType, pkgType stays empty, so no branch matches
	 * and an empty AbsXMPPPackage is returned, never null. For example, "[SESSION]ImgRes" becomes
	 * a NormalXMPPPackage, as do the text, speech, mix and URL types. An unknown type string also
	 * falls through to the empty package.
	 */
	public AbsXMPPPackage Analysis(String jsonContent){
		AbsXMPPPackage result = new AbsXMPPPackage();
		String pkgType = "";
		try {
			JSONObject pkgTypeJson = new JSONObject(jsonContent);
			pkgType = pkgTypeJson.getString("pkgType");
		} catch (JSONException e) {
			e.printStackTrace();
			LogMgr.getInstance().e(TAG, "Json analyse failed. Check the protocol.");
		} catch (Exception e){
			e.printStackTrace();
			LogMgr.getInstance().e(TAG, "Json analyse failed. Check the protocol.");
		}
		LogMgr.getInstance().i(TAG, "OnPackage, Type=" +pkgType);
		
		if(pkgType.equals(ON_TEXT) || pkgType.equals(ON_SPEECH) || pkgType.equals(ON_IMAGE) || pkgType.equals(ON_MIX ) || pkgType.equals(ON_URL) ){
			result = mGson.fromJson(jsonContent, NormalXMPPPackage.class);
		}else if(pkgType.equals(ON_FORM)){
			result = mGson.fromJson(jsonContent, FormXMPPPackage.class);
		}else if(pkgType.equals(ON_ORDER_FORM)){
			result = mGson.fromJson(jsonContent, PaymentFormXMPPPackage.class);
		}else if(pkgType.equals(ON_BLOCK)){
			result = mGson.fromJson(jsonContent, BlockXMPPPackage.class);
		}
        
		return result;
	}

	
	/**
	 * Serializes against FormXMPPPackage as the given type, which makes it a counterpart to the
	 * ON_FORM branch of Analysis.
	 */
	public String FormToString(FormXMPPPackage formXMPPPackage){
		String result = mGson.toJson(formXMPPPackage, FormXMPPPackage.class);	
		return result;
	}
	
	public String NormalToString(NormalXMPPPackage formXMPPPackage){
		String result = mGson.toJson(formXMPPPackage, NormalXMPPPackage.class);	
		return result;
	}
}
