package com.callator.smart360.model.wallet;

import com.callator.smart360.base.BaseDao;
import com.callator.smart360.base.HttpPostJsonRequest;

public class WalletDao extends BaseDao {
	
	/**
	 * 查询钱包
	 * 
	 * @param userId 用户ID
	 */
	public Wallet findWallet(int userId) throws Exception {
		String url = "http://service.example/api/appWallet/findWallet";
		HttpPostJsonRequest req = new HttpPostJsonRequest(url, new Wallet(userId), Wallet.class);
		return (Wallet) execute(req);
	}

	/**
	 * 根据条件查询钱包账单
	 * 
	 * @param userId 用户ID
	 * @param pageSize 分页参数，每页数量
	 * @param currentPage 分页参数，当前页码
	 */
	public BillListPkg findBillList(int userId, int pageSize, int currentPage) throws Exception {
		String url = "http://service.example/api/appWallet/findBillListByCondition";
		HttpPostJsonRequest req = new HttpPostJsonRequest(url,
				new BillListPkg(userId, pageSize, currentPage), BillListPkg.class);
		return (BillListPkg) execute(req);
	}
	
	/**
	 * 根据条件查询可用优惠券列表
	 * 
	 * @param userId 用户ID
	 * @param pageSize 分页参数，每页数量
	 * @param currentPage 分页参数，当前页码
	 */
	public CouponListPkg findNotUsedCouponList(int userId, int pageSize, int currentPage, Integer serviceProviderMerchantId) throws Exception {
		String url = "http://service.example/api/appWallet/findCouponRelate";
		CouponListPkg c = new CouponListPkg(userId, "0", pageSize, currentPage);
		c.setServiceProviderMerchantId(serviceProviderMerchantId);
		HttpPostJsonRequest req = new HttpPostJsonRequest(url, c, CouponListPkg.class);
		return (CouponListPkg) execute(req);
	}
	
	/**
	 * 根据条件查询过期优惠券列表
	 * 
	 * @param userId 用户ID
	 * @param pageSize 分页参数，每页数量
	 * @param currentPage 分页参数，当前页码
	 */
	public CouponListPkg findUselessCouponList(int userId, int pageSize, int currentPage) throws Exception {
		String url = "http://service.example/api/appWallet/findCouponRelate";
		HttpPostJsonRequest req = new HttpPostJsonRequest(url,
				new CouponListPkg(userId, "1", pageSize, currentPage), CouponListPkg.class);
		return (CouponListPkg) execute(req);
	}
	
	/**
	 * 查询支付密码是否设置
	 * 
	 * @param userId 用户ID
	 */
	public PayPwdPkg isSetPayPwd(int userId) throws Exception {
		String url = "http://service.example/api/appWallet/isSetPayPwd";
		HttpPostJsonRequest req = new HttpPostJsonRequest(url,
				new PayPwdPkg(userId), PayPwdPkg.class);
		return (PayPwdPkg) execute(req);
	}

	/**
	 * 设置支付密码
	 * 
	 * @param userId 用户ID
	 * @param payPassword 新支付密码
	 * @param authentication 身份验证码
	 */
	public void setPassword(int userId, String payPassword,
			String authentication) throws Exception {
		String url = "http://service.example/api/appWallet/setPassword";
		HttpPostJsonRequest req = new HttpPostJsonRequest(url,
				new PayPwdPkg(userId, payPassword, authentication), null);
		execute(req);
	}

	/**
	 * 验证身份
	 * 
	 * @param userId 用户ID
	 * @param authentication 身份验证码
	 */
	public PayPwdPkg verifyAuthentication(int userId, String authentication)
			throws Exception {
		String url = "http://service.example/api/appWallet/verifyAuthentication";
		HttpPostJsonRequest req = new HttpPostJsonRequest(url,
				new PayPwdPkg(userId, authentication), PayPwdPkg.class);
		return (PayPwdPkg) execute(req);
	}

	/**
	 * 校验支付密码
	 * 
	 * @param userId 用户ID
	 * @param payPassword 原支付密码
	 * @param authentication 身份验证码
	 */
	public PayPwdPkg verifyPassword(int userId, String payPassword,
			String authentication) throws Exception {
		String url = "http://service.example/api/appWallet/verifyPassword";
		HttpPostJsonRequest req = new HttpPostJsonRequest(url,
				new PayPwdPkg(userId, payPassword, authentication), PayPwdPkg.class);
		return (PayPwdPkg) execute(req);
	}

	/**
	 * 修改支付密码
	 * 
	 * @param userId 用户ID
	 * @param newPayPassword 新支付密码
	 * @param authentication 身份验证码
	 */
	public void modifyPassword(int userId, String newPayPassword,
			String authentication) throws Exception {
		String url = "http://service.example/api/appWallet/modifyAuthentication";
		PayPwdPkg pkg = new PayPwdPkg(userId, authentication);
		pkg.setNewPayPassword(newPayPassword);
		HttpPostJsonRequest req = new HttpPostJsonRequest(url, pkg, null);
		execute(req);
	}
}
