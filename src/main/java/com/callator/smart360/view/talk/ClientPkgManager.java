/*
 * Builds outgoing request packages that share one header: protocol version, app and root ids, the
 * device id from TelephonyManager, the build time in milliseconds, and the sender id and phone
 * from the UserEntity singleton. The header also carries the direction "Request", error code "0"
 * and a fresh random UUID as sequence id. getClientNormalPkg takes its package type from the
 * caller, while getClientFormPkg uses a fixed type. getClientPaymentPkg returns an unpopulated
 * package.
 */
package com.callator.smart360.view.talk;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.session.FormXMPPPackage;
import com.callator.smart360.model.session.NormalXMPPPackage;
import com.callator.smart360.model.session.PaymentFormXMPPPackage;
import com.callator.smart360.model.user.UserEntity;

import java.util.UUID;

public class ClientPkgManager {

    /**
     * The private constructor means only the static factory methods are used.
     */
    private ClientPkgManager() {
    }

    public static NormalXMPPPackage getClientNormalPkg(String pkg_type) {
        NormalXMPPPackage package_ = new NormalXMPPPackage();
        package_.setProtocolVersion("1.0.0.0");
        package_.setReserved1("");
        package_.setReserved2("");
        package_.setProtocolType("App_Server");
        package_.setAppId(HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
        package_.setRootId(HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);

        // The device id is read through the application-wide Context, so a package can be built
        // without an activity.
        TelephonyManager phoneMgr = (TelephonyManager) Smart360Application.instance.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = phoneMgr.getDeviceId();

        package_.setDevSn(imei);
        // The send time is taken when the package is built, not when it is sent.
        Long send_time = System.currentTimeMillis();
        package_.setSendTime(send_time);
        package_.setSendId(UserEntity.getInstance().getUserId());
        package_.setSendName(UserEntity.getInstance().getUserPhone());
        package_.setPkgDirection("Request");
        package_.setErrorCode("0");
        // A random UUID is generated on each call, so every package gets its own sequence id.
        String seq_id = UUID.randomUUID().toString();
        package_.setPkgSeqId(seq_id);
        package_.setPkgType(pkg_type);
        return package_;
    }

    public static FormXMPPPackage getClientFormPkg() {
        FormXMPPPackage package_ = new FormXMPPPackage();
        package_.setProtocolVersion("1.0.0.0");
        package_.setReserved1("");
        package_.setReserved2("");
        package_.setProtocolType("App_Server");
        package_.setAppId(HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
        package_.setRootId(HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);

        TelephonyManager phoneMgr = (TelephonyManager) Smart360Application.instance.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = phoneMgr.getDeviceId();
        package_.setDevSn(imei);
        Long send_time = System.currentTimeMillis();
        package_.setSendTime(send_time);
        package_.setSendId(UserEntity.getInstance().getUserId());
        package_.setSendName(UserEntity.getInstance().getUserPhone());

        package_.setPkgDirection("Request");
        package_.setErrorCode("0");
        String seq_id = UUID.randomUUID().toString();
        package_.setPkgSeqId(seq_id);
        // The form package's type is fixed, unlike getClientNormalPkg where the caller supplies
        // it.
        package_.setPkgType("[SESSION]NormalFormConfirm");
        return package_;
    }

    public static PaymentFormXMPPPackage getClientPaymentPkg() {
        // Unlike the other two factories, no header fields are set here; the caller receives a
        // freshly constructed package.
        PaymentFormXMPPPackage package_ = new PaymentFormXMPPPackage();
        return package_;
    }
}
