/*
 * Base for network data-access classes: it holds server endpoints and request path constants,
 * sends a prepared JSON POST and turns the JSON envelope of the reply into objects. A request
 * flows through execute, which runs it on a fresh Apache HttpClient, rejects any reply whose
 * status is not 200, and hands the body to parseResultToObject with the request's result type and
 * list flag. Parsing reads status, errorCode and errorMsg; a status other than success becomes an
 * exception chosen by error code, otherwise the content field is mapped with Gson to one object, a
 * list or the raw string. Each execute call shuts its own client's connection manager down, so
 * connections are not shared between calls.
 */
package com.callator.smart360.base;

import android.util.Log;

import com.google.gson.Gson;
import com.callator.smart360.Smart360Application;
import com.callator.smart360.exception.AccountNotExistsException;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.exception.IllegalParamException;
import com.callator.smart360.exception.MobileAreadyExistsException;
import com.callator.smart360.exception.MobileFormException;
import com.callator.smart360.exception.NoSmallzhiBoxException;
import com.callator.smart360.exception.OrderException;
import com.callator.smart360.exception.PasswordNotOKException;
import com.callator.smart360.exception.QueryNoDataException;
import com.callator.smart360.exception.SendCodeException;
import com.callator.smart360.exception.ServiceException;
import com.callator.smart360.exception.Smart360ControlException;
import com.callator.smart360.exception.UserIdIsNullException;
import com.callator.smart360.exception.UserInfoNotFoundException;
import com.callator.smart360.exception.VerifyCodeException;
import com.callator.smart360.util.LogMgr;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 * 	网络请求数据DAO基类，业务类继承该类即可。
 *	使用说明：从指定的url读取Json并且将Json信息转换为需要的Object对象
 * </pre>
 */
public class BaseDao {
    private static final String LOGTAG = "[BaseDao]";
    private static LogMgr mLogMgr = LogMgr.getInstance();

    // 正式环境
    public static final String HTTP_URL = "http://box.vendor.example:8680";
    public static final String HTTP_SERVER_HOST = "http://smart.assistant.example/smart";
    /**
     * These host, port and credential constants are chosen once, when the class is first loaded,
     * from the application's isRelease flag; the application instance must already exist at that
     * moment, and changing the flag later has no effect on them.
     */
    public static final String XMPP_SERVER_HOST_IP = Smart360Application.getInstance().isRelease ?
            "msg.vendor.example" : "tunnel.dev.example";
    public static final int XMPP_SERVER_PORT = Smart360Application.getInstance().isRelease ? 5222 : 55222;

    public static final String FTP_SERVER_HOST_IP = Smart360Application.getInstance().isRelease ?
            "file.vendor.example" : "file.vendor-test.example";
    public static final String FTP_SERVER_ACCOUNT = Smart360Application.getInstance().isRelease ?
            "ftp_user_release" : "ftp_user_test";
    public static final String FTP_SERVER_PASSWORD = Smart360Application.getInstance().isRelease ?
            "<FTP_PASSWORD_RELEASE>" : "<FTP_PASSWORD_TEST>";


    public static final String FTP_SERVER_ROBOT_HOST_IP = Smart360Application.getInstance().isRelease ?
            "metaupload.vendor-test.example" : "metaupload.vendor-test.example";
    public static final String FTP_SERVER_ROBOT_ACCOUNT = Smart360Application.getInstance().isRelease ?
            "ftp_robot_user" : "ftp_robot_user";
    public static final String FTP_SERVER_ROBOT_PASSWORD = Smart360Application.getInstance().isRelease ?
            "<FTP_ROBOT_PASSWORD>" : "<FTP_ROBOT_PASSWORD>";

    /**
     * Payment callback addresses follow the same release switch as the hosts above.
     */
    public static final String ALIPAY_CALLBACK_PATH = Smart360Application.getInstance().isRelease ?
            "http://yyy.assistant.example:8081/PaySystem/pay/callback" : "http://203.0.113.10:8080/PaySystem/pay/callback";
    public static final String WEIXIN_PAY_CALLBACK_PATH = Smart360Application.getInstance().isRelease ?
            "http://yyy.assistant.example:8081/PaySystem/wxpay/callback" : "http://203.0.113.10:8080/PaySystem/wxpay/callback";



    /**
     * The request paths from here on are relative and carry no host.
     */
    protected static final String SERVICE_GET_PATTERN = "/appProvider/queryAllServiceProviderCard";
    protected static final String SERVICE_GET_PATTERN_SINGLE = "/appProvider/queryServiceProviderCard";
    protected static final String SERVICE_GET_HOME_PAGE_PATH = "/appProvider/queryHomePage";
    protected static final String SERVICE_GET_PROVIDER_CARD = "/appProvider/findServiceProviderCardConfigure";
    protected static final String SERVICE_GET_BANNDER_URL_PATH = "/appProvider/findBanner";
    protected static final String SERVICE_GET_CARD_PAGE_PATH = "/appProvider/serviceProviderCardPage";
    protected static final String SERVICE_GET_H5_MARK = "/appProvider/queryH5MarkByMark";
    protected static final String SERVICE_GET_ALL_CITY_LIST_PATH = "/appProvider/findCity";
    protected static final String SERVICE_QUERY_WELCOME_PAGE = "/appProvider/queryWelcomePage";
    protected static final String SERVICE_GET_GREETING = "/appProvider/findGreeting";
    protected static final String USER_LABEL_GET_LIST_PATH = "/appUser/findUserLabel";
    protected static final String USER_LABEL_UPDATE_PATH = "/appUser/updateUserLabel";
    protected static final String USER_ADD_USER_PATH = "/appUser/reg";
    protected static final String USER_CHECK_VERIFY_CODE_PATH = "/appUser/checkVerifyCode";
    protected static final String USER_SEND_VERIFY_CODE_PATH = "/appUser/sendVerifyCode";
    protected static final String USER_MODIFY_USER_PATH = "/appUser/modifyUser";
    protected static final String USER_SUGGEST_PATH = "/appUser/addUserSuggest";
    protected static final String USER_FIND_USER_BY_ID_PATH = "/appUser/findUserById";
    protected static final String USER_RESET_PASSWORD = "/appUser/resetPassword";
    protected static final String USER_FORGET_PASSWORD = "/appUser/forgetPassword";
    protected static final String USER_LOGIN_PATH = "/app/login";
    protected static final String USER_LOGOUT_PATH = "/appUser/logout";
    protected static final String ORDER_RECHARGE_PATH = "/appWallet/addUserRecharge";// 充值
    protected static final String WALLET_FIND_WALLET_PATH = "/appWallet/findWallet";
    protected static final String ORDER_PAY_PATH = "/appWallet/orderPay";
    protected static final String WALLET_FIND_COUPON_LIST_PATH = "/appWallet/findCouponRelate";// 获得优惠券列表
    protected static final String WALLET_MODIFY_PASSWORD_PATH = "/appWallet/modifyAuthentication";// 修改密码
    protected static final String WALLET_SET_PAY_PWD_PATH = "/appWallet/setPassword";// 设置支付密码
    protected static final String WALLET_VALIDATE_IS_SET_PAY_PWD_PATH = "/appWallet/isSetPayPwd";// 验证是否设置了支付密码
    protected static final String WALLET_VERIFY_PASSWORD_PATH = "/appWallet/verifyPassword";// 验证支付密码
    protected static final String ORDER_FIND_ORDER_BY_ID_PATH = "/appUserOrder/findUserOrderByOrderId";
    protected static final String ORDER_CONFIRM_PATH = "/appUserOrder/updateUserOrderByOrderId";// 确认添加订单
    protected static final String WALLET_FIND_BILL_RECODE_LIST_PATH = "/appWallet/findBillListByCondition";
    protected static final String ORDER_ADD_EVALUATE_PATH = "/appUserOrder/addEvaluate";// 订单评价
    protected static final String ORDER_FIND_ORDER_BY_USER_ID_PATH = "/appUserOrder/findUserOrderByUserId";// 根据条件查询订单列表
    protected static final String WALLET_VERIFY_AUTHENTICATION_PATH = "/appWallet/verifyAuthentication";// 验证旧密码
    protected static final String ADDRESS_ADD_OR_UPDATE_PATH = "/appUser/addOrUpdateAddress";// 保存或者修改收货/预约地址
    protected static final String ADDRESS_GET_LIST_PATH = "/appUser/findAddressList";// 获取收货/预约地址列表
    protected static final String ADDRESS_DELETE_PATH = "/appUser/deleteAddress";// 删除地址
    protected static final String MSG_FING_MSG_LIST_PATH = "/appUser/findMessageCenterPage";// 消息列表
    protected static final String MSG_DELETE_MSG_PATH = "/appUser/deleteMessage";// 删除站内信
    protected static final String MSG_FIND_MSG_DETAIL_PATH = "/appUser/findMessageDetail";// 站内信详情
    protected static final String SMART_SOCKET_PATH = "/DeviceServer/app";
    /**
     * Envelope keys read by parseResultToObject; status, errorCode and errorMsg must all be
     * present, or the JSON getters throw.
     */
    private static final String RESPONSE_HEAD_STATUS_KEY = "status";
    private static final String RESPONSE_HEAD_ERRCODE_KEY = "errorCode";
    private static final String RESPONSE_HEAD_ERRMSG_KEY = "errorMsg";
    private static final String RESPONSE_CONTENT_KEY = "content";
    /**
     * A status of exactly 1 is the only success value accepted; any other status leads to an
     * exception, whatever the error code.
     */
    private static final int RESULT_OK_STATUS = 1;
    /**
     * 判断系统返回值的errorcode是否==0000,0000才表示成功
     */
    private static final String RESULT_ERROR_CODE_OK = "0000";
    private static final String TAG = "[BaseDao]";



    /**
     * 执行http请求
     *
     * @param httpreq
     * @return
     * @throws Exception
     */
    protected Object execute(HttpPostJsonRequest httpreq) throws Exception {
        String result = null;
        HttpClient client = null;
        try {
            // A new client per call; its connection manager is shut down in the outer finally.
            client = new DefaultHttpClient();
            try {
                // addRequest and removeRequest bracket the request, with removal in a finally so
                // it runs on success and on failure; both bodies are empty.
                addRequest(httpreq);
                long startTime = System.currentTimeMillis();
                mLogMgr.i(LOGTAG, "==>BaseDao::execute():: startConnecting");
                HttpResponse response = client.execute(httpreq.getHttpPost());
                mLogMgr.i(LOGTAG, "==>BaseDao::execute():: response time:"
                        + (System.currentTimeMillis() - startTime));
                // The body is read and logged before the status check, so the content of a failed
                // reply is still recorded; it is decoded as UTF-8.
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
                mLogMgr.i(LOGTAG, "==>BaseDao::execute():: result json String:"
                        + result);
                // Only the body length goes to the local log file, while the full body goes to the
                // regular log.
                mLogMgr.iSaveLocal("==>BaseDao::execute():: result json length:"
                        + (result != null ? result.length() : 0), Smart360Application.instance);
                // Any status other than 200, including other 2xx codes, is treated as an error.
                if (response.getStatusLine().getStatusCode() != 200) {
                    throw new Exception("http StatusCode error:"
                            + response.getStatusLine().getStatusCode());
                }
                // The final true turns on mapping error codes to specific exception types.
                return parseResultToObject(result, httpreq.getResultType(),
                        httpreq.isList(), true);
            } finally {
                removeRequest(httpreq);
            }
        } catch (Exception e) {
            // Every failure, whether network, HTTP status or parsing, is saved to the local log
            // and rethrown unchanged.
            mLogMgr.eSaveLocal(e, Smart360Application.instance);
            throw e;
        } finally {
            try {
                // Shutdown errors are ignored so they cannot replace the returned result or the
                // exception already thrown.
                client.getConnectionManager().shutdown();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 执行http请求
     *
     * @param httpreq
     * @return
     * @throws Exception
     */
    protected Object execute(HttpPostJsonSmartSocketRequest httpreq) throws Exception {
        String result = null;
        HttpClient client = null;
        try {
            // Same flow as the other execute, but without the addRequest and removeRequest
            // bracket; the inner finally is empty.
            client = new DefaultHttpClient();
            try {
                long startTime = System.currentTimeMillis();
                mLogMgr.i(LOGTAG, "==>BaseDao::execute():: startConnecting");
                HttpResponse response = client.execute(httpreq.getHttpPost());
                mLogMgr.i(LOGTAG, "==>BaseDao::execute():: response time:"
                        + (System.currentTimeMillis() - startTime));
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
                mLogMgr.i(LOGTAG, "==>BaseDao::execute():: result json String:"
                        + result);
                mLogMgr.iSaveLocal("==>BaseDao::execute():: result json length:"
                        + (result != null ? result.length() : 0), Smart360Application.instance);
                if (response.getStatusLine().getStatusCode() != 200) {
                    throw new Exception("http StatusCode error:"
                            + response.getStatusLine().getStatusCode());
                }
                return parseResultToObject(result, httpreq.getResultType(),
                        httpreq.isList(), true);
            } finally {
            }
        } catch (Exception e) {
            mLogMgr.eSaveLocal(e, Smart360Application.instance);
            throw e;
        } finally {
            try {
                client.getConnectionManager().shutdown();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns null when _class is null or the content is missing, JSON null or the text null;
     * otherwise a single object, a String or an ArrayList of _class objects.
     */
    private Object parseResultToObject(String result, Class _class,
                                       boolean isList, boolean errorCodeCheckEnabled) throws Exception {
        Object resultTemp = null;
        Log.d(TAG, "parseResultToObject() : result = " + result);
        // A body that is not a JSON object throws JSONException here, as does a missing header key
        // below.
        JSONObject resultJson = new JSONObject(result);
        int status = resultJson.getInt(RESPONSE_HEAD_STATUS_KEY);
        String errorCode = resultJson.getString(RESPONSE_HEAD_ERRCODE_KEY);
        String errorMsg = resultJson.getString(RESPONSE_HEAD_ERRMSG_KEY);
        Log.d(TAG, "parseResultToObject() : status = " + status + ", errorCode = " + errorCode + ", errorMsg = " + errorMsg);
        if (status != RESULT_OK_STATUS) {
            Log.d(TAG, "parseResultToObject() : checkErrCode = " + errorCodeCheckEnabled);
            // With checking off, every failure falls through to a plain BaseException carrying
            // errorMsg.
            if (errorCodeCheckEnabled) {
                // The branches from here to the group before Smart360ControlException build their
                // exception from the code string; for example, status 0 with errorCode 0004 throws
                // MobileAreadyExistsException created with the text 0004.
                if ("0001".equals(errorCode)) {
                    throw new UserInfoNotFoundException(errorCode);
                } else if ("0002".equals(errorCode)) {
                    throw new UserIdIsNullException(errorCode);
                } else if ("0003".equals(errorCode)) {
                    throw new VerifyCodeException(errorCode);
                } else if ("0004".equals(errorCode)) {
                    throw new MobileAreadyExistsException(errorCode);
                } else if ("0005".equals(errorCode)) {
                    throw new MobileFormException(errorCode);
                } else if ("0006".equals(errorCode)) {
                    throw new AccountNotExistsException(errorCode);
                } else if ("0007".equals(errorCode)) {
                    throw new PasswordNotOKException(errorCode);
                } else if ("2003".equals(errorCode)) {
                    throw new SendCodeException(errorCode);
                } else if ("2002".equals(errorCode)) {
                    throw new IllegalParamException(errorCode);
                } else if ("2001".equals(errorCode)) {
                    throw new QueryNoDataException(errorCode);
                } else if ("2008".equals(errorCode) || "3011".equals(errorCode)
                        || "3014".equals(errorCode) || "3015".equals(errorCode)
                        || "3016".equals(errorCode) || "3017".equals(errorCode)
                        || "3018".equals(errorCode) || "3019".equals(errorCode)
                        || "3020".equals(errorCode) || "3030".equals(errorCode)) {
                    // This branch and the next two pass errorMsg to the exception, while the
                    // earlier branches and OrderException pass the code.
                    throw new Smart360ControlException(errorMsg);
                } else if ("2007".equals(errorCode)) {
                    throw new NoSmallzhiBoxException(errorMsg);
                } else if ("2110".equals(errorCode)) {
                    throw new ServiceException(errorMsg);
                } else if ("0601".equals(errorCode) || "0602".equals(errorCode)// 订单
                        || "0603".equals(errorCode) || "0501".equals(errorCode)
                        || "0116".equals(errorCode) || "0117".equals(errorCode)
                        || "0118".equals(errorCode) || "0119".equals(errorCode)
                        || "0120".equals(errorCode) || "0121".equals(errorCode)) {
                    throw new OrderException(errorCode);
                }
            }
            // Reached for codes not listed above, or when checking is off; for example, status 0
            // with code 9999 throws BaseException(errorMsg).
            throw new BaseException(errorMsg);
        }
        if (_class != null) {
            String content = null;
            try {
                // A missing content key is tolerated and treated like null content; a JSON null
                // value comes back as the text null, which the check below rejects.
                content = resultJson.getString(RESPONSE_CONTENT_KEY);
            } catch (Exception ignore) {
            }
            if (null != content && !"null".equalsIgnoreCase(content.trim())) {
                if (isList) {
                    // For lists the content must be a JSON array; each element is turned back into
                    // text by getString and parsed on its own into _class.
                    JSONArray contentArr = new JSONArray(content);
                    ArrayList<Object> jsonContentList = new ArrayList<Object>();
                    resultTemp = jsonContentList;
                    for (int i = 0; i < contentArr.length(); i++) {
                        // A new Gson is made for each element; a content of two JSON objects in an
                        // array gives an ArrayList of two items.
                        jsonContentList.add(new Gson().fromJson(contentArr
                                .getString(i), _class));
                    }
                } else {
                    // When String is requested, the raw content text is returned without going
                    // through Gson.
                    resultTemp = String.class.equals(_class) ? content
                            : new Gson().fromJson(content, _class);
                }
            } else
                mLogMgr.i(LOGTAG, "==>String.class:null");
        }
        return resultTemp;
    }

    /**
     * 登记http请求对象，当前为空实现
     *
     * @param reqObject
     */
    private void addRequest(HttpPostJsonRequest reqObject) {
    }

    /**
     * 移除http请求对象，当前为空实现
     *
     * @param reqObject
     */
    private void removeRequest(HttpPostJsonRequest reqObject) {
    }

    /**
     * 取消http请求，当前为空实现
     *
     * @param id
     */
    public void cancelRequest(int id) {
    }
}
