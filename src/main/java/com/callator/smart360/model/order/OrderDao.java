/*
 * Wraps order and wallet endpoints. Each method builds a request package and posts it as JSON to a
 * fixed URL through the inherited execute. It then casts the result to the response class named in
 * the request. Methods that pass null as the response class return nothing, so for them failure
 * shows only as an exception. Payment also reads the stored password from the UserEntity singleton
 * instead of taking it as an argument.
 */
package com.callator.smart360.model.order;

import com.callator.smart360.base.BaseDao;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.session.FormXMPPPackage;
import com.callator.smart360.model.user.UserEntity;

import java.util.ArrayList;

/**
 * 工单操作类
 */
public class OrderDao extends BaseDao {

    /**
     * 根据用户id查找工单
     * 
     * @param userId 用户id
     * @param currentPage 当前页
     * @param pageSize 页大小
     * @return 符合条件的工单列表
     * @throws Exception
     */
    public OrderListPkg findUserOrderByUserId(int userId, int currentPage,
            int pageSize) throws Exception {
        // Same paging pattern as the message list: the userId, page and size go in an
        // OrderListPkg, and the reply is read back as the same class.
        String url =
                "http://api.backend.example/smart/appUserOrder/findUserOrderByUserId";
        HttpPostJsonRequest request =
                new HttpPostJsonRequest(url, new OrderListPkg(userId,
                        currentPage, pageSize), OrderListPkg.class);

        return (OrderListPkg) execute(request);
    }

    /**
     * 根据工单id从服务端获取工单详细信息
     * 
     * @param orderId 工单id
     * @param userId 用户id
     * @return 符合条件的工单详细信息
     * @throws Exception
     */
    public OrderAndEvaluateDetail findUserOrderByOrderId(String orderId,
            int userId) throws Exception {
        String url =
                "http://api.backend.example/smart/appUserOrder/findUserOrderByOrderId";
        // The body is an OrderContentPkg of orderId and userId, while the reply is parsed into a
        // different class, OrderAndEvaluateDetail.
        HttpPostJsonRequest request =
                new HttpPostJsonRequest(url, new OrderContentPkg(orderId,
                        userId), OrderAndEvaluateDetail.class);

        return (OrderAndEvaluateDetail) execute(request);
    }

    /**
     * 添加订单评价
     * 
     * @param evaluateDetail 订单评价信息
     * @throws Exception
     */
    public void addEvaluate(EvaluateDetail evaluateDetail) throws Exception {
        String url = "http://api.backend.example/smart/appUserOrder/addEvaluate";
        // The EvaluateDetail is sent as the body, and no response type is requested.
        HttpPostJsonRequest request =
                new HttpPostJsonRequest(url, evaluateDetail, null);

        // The result is ignored, so the method completes silently on success and an exception from
        // execute is the only failure signal.
        execute(request);
    }

    /**
     * 确认订单
     * 
     * @param orderId 订单id
     * @param payType 支付类型
     * @param data 订单信息
     * @throws Exception
     */
    public OrderConfirmPkg confirmOrder(String orderId, String payType,
            Integer couponId, ArrayList<FormXMPPPackage.Content.Data> data)
            throws Exception {

        String url = "http://api.backend.example/smart/appUserOrder/updateUserOrderByOrderId";

        OrderConfirmPkg confirmPkg = new OrderConfirmPkg();
        confirmPkg.setOrderId(orderId);
        confirmPkg.setPayType(payType);
        // couponId is boxed so that null can mean no coupon; then setCouponId is skipped and the
        // package keeps its default value.
        if (couponId != null)
        confirmPkg.setCouponId(couponId);
        // The form data list is handed straight to the package, and null is not rejected here.
        confirmPkg.setData(data);

        HttpPostJsonRequest request =
                new HttpPostJsonRequest(url, confirmPkg, OrderConfirmPkg.class);

        return (OrderConfirmPkg) execute(request);

    }

    /**
     * 确认充值
     * 
     * @param userId 用户id
     * @param amount 充值金额
     * @throws Exception
     */
    public OrderRechargePkg confirmRechargeOrder(int userId, double amount)
            throws Exception {

        String url = "http://api.backend.example/smart/appWallet/addUserRecharge";

        // Sends one type, OrderRechargeReqPkg, and reads the reply as another, OrderRechargePkg.
        OrderRechargeReqPkg rechargePkg = new OrderRechargeReqPkg();
        rechargePkg.setUserId(userId);
        // amount is a double and is passed as is, with no rounding to currency units here.
        rechargePkg.setRechargeAmount(amount);

        HttpPostJsonRequest request =
                new HttpPostJsonRequest(url, rechargePkg,
                        OrderRechargePkg.class);

        return (OrderRechargePkg) execute(request);

    }

    /**
     * 钱包支付
     * 
     * @param userId 用户id
     * @param amount 支付金额
     * @param orderId 订单id
     * @param type 支付类型
     * @throws Exception
     */
    public void payOrder(int userId, double amount, String orderId, String type) throws Exception {
        // Unlike the other endpoints in this class, payment posts to an https URL.
        String url = "https://api.backend.example/smart/appWallet/orderPay";

        OrderPayPkg payPkg = new OrderPayPkg();
        payPkg.setAmount(amount);
        payPkg.setUserId(userId);
        payPkg.setOrderId(orderId);
        payPkg.setType(type);
        // Whatever password the UserEntity singleton holds at call time is sent with the payment,
        // so it must be set there before this runs.
        payPkg.setPassword(UserEntity.getInstance().getPassword());

        HttpPostJsonRequest request =
                new HttpPostJsonRequest(url, payPkg, null);

        // No response class was given and the result is dropped, so a completed call means the
        // server accepted the payment as far as execute reports.
        execute(request);
    }
}
