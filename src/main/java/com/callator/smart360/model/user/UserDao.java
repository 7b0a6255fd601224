/*
 * Wraps user account, verification code, password, address, label and feedback calls to a remote
 * JSON API. Each method picks a fixed endpoint URL and packs its arguments into a User, Address,
 * RequestLabel or UserSuggest body. It wraps that body in an HttpPostJsonRequest along with the
 * class the reply should be read as, then hands it to the inherited execute and casts the returned
 * Object to that class. Methods that pass null as the result class return nothing, and a trailing
 * int id is forwarded unchanged as the request's last argument. Exceptions from execute propagate
 * to the caller.
 */
package com.callator.smart360.model.user;

import com.callator.smart360.base.BaseDao;
import com.callator.smart360.base.HttpPostJsonRequest;

import java.util.ArrayList;

public class UserDao extends BaseDao {

	/**
	 * 根据用户ID查找用户信息
	 * 
	 */
	public User findUserById(int userId, int id) throws Exception {
		String urlStr = "http://service.example/api/appUser/findUserById";
		// The User built from userId alone is the whole request body, and the reply is read as a
		// User.
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr,
				new User(userId), User.class, id);

		return (User) execute(request);
	}

	/**
	 * 发送校验码
	 * 
	 */
	public void sendVerifyCode(String mobile, int id) throws Exception {
		String urlStr = "http://service.example/api/appUser/sendVerifyCode";
		// The body carries only the mobile number; with a null result class the method has no
		// reply to hand back.
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr,
				new User(mobile), null, id);
		execute(request);
	}

	/**
	 * 检查校验码
	 * 
	 */
	public void checkVerifyCode(String mobile, String verifyCode, int id)
			throws Exception {
		String urlStr = "http://service.example/api/appUser/checkVerifyCode";
		User u = new User(mobile);
		// The code travels in the same User body as the mobile number; nothing is returned, so the
		// outcome reaches the caller only as an exception, if execute throws one.
		u.setVerifyCode(verifyCode);
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr, u, null, id);
		execute(request);
	}

	/**
	 * 添加新用户
	 * 
	 */
	public User addUser(User user, int id) throws Exception {
		String urlStr = "http://service.example/api/appUser/reg";
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr, user,
				User.class, id);
		return (User) execute(request);
	}

	/**
	 * 用户登录
	 * 
	 */
	public User login(String mobile, String password, int id) throws Exception {
		String urlStr = "http://service.example/api/app/login";
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr,
				new User(mobile, password), User.class, id);
		return (User) execute(request);
	}

	/**
	 * 修改用户信息
	 * 
	 */
	public User modifyUser(User user, int id) throws Exception {
		String urlStr = "http://service.example/api/appUser/modifyUser";
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr, user,
				User.class, id);
		return (User) execute(request);
	}

	/**
	 * 用户登出
	 * 
	 * @param userId 用户id
	 */
	public void logout(int userId, int id) throws Exception {
		String urlStr = "http://service.example/api/appUser/logout";
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr,
				new User(userId), null, id);
		execute(request);
	}

	/**
	 * 重置密码
	 */
	public User resetPassword(String mobile, String password, int id)
			throws Exception {
		// This method posts to the endpoint named forgetPassword and sends only the mobile number
		// and new password, with no old password.
		String urlStr = "http://service.example/api/appUser/forgetPassword";
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr,
				new User(mobile, password), User.class, id);

		return (User) execute(request);
	}

	/**
	 * 修改密码
	 * 
	 * @param userId
	 *            用户ID
	 * @param oldpassword
	 *            旧密码
	 * @param newpassword
	 *            新密码
	 */
	public void modifyPassword(int userId, String oldpassword,
			String newpassword, int id) throws Exception {
		String urlStr = "http://service.example/api/appUser/resetPassword";
		// The User constructor receives the new password before the old one, the reverse of this
		// method's parameter order, and the request goes to the endpoint named resetPassword.
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr, new User(
				userId, newpassword, oldpassword), null, id);
		execute(request);
	}

	/**
	 * 根据用户id查询地址列表
	 * 
	 * @param userId
	 *            用户id
	 */
	public ArrayList<Address> findAddressList(int userId) throws Exception {
		String urlStr = "http://service.example/api/appUser/findAddressList";
		// Unlike the single-object calls, true is passed as a fourth argument and the result is
		// cast to ArrayList<Address>; the cast is unchecked, so a mismatched element type would
		// surface only when elements are read.
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr,
				new Address(userId), Address.class, true);
		return (ArrayList<Address>) execute(request);
	}

	/**
	 * 添加地址
	 */
	public Address addAddress(Address address) throws Exception {
		String urlStr = "http://service.example/api/appUser/addOrUpdateAddress";
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr, address,
				Address.class);
		return (Address) execute(request);
	}

	/**
	 * 修改用户地址
	 */
	public Address modifyAddress(Address address) throws Exception {
		// Sends the same request as addAddress to the same endpoint, so any difference between
		// adding and updating comes only from the Address contents passed in.
		String urlStr = "http://service.example/api/appUser/addOrUpdateAddress";
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr, address,
				Address.class);
		return (Address) execute(request);
	}

	/**
	 * 删除用户地址
	 */
	public void deleteAddress(int addressId, int userId) throws Exception {
		String urlStr = "http://service.example/api/appUser/deleteAddress";
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr,
				new Address(addressId, userId), null);
		execute(request);
	}

	/**
	 * 查询标签列表
	 */
	public ArrayList<Label> getLabelList() throws Exception {
		String urlStr = "http://service.example/api/appUser/findUserLabel";
		// The body is null, and as in findAddressList true is passed and the result cast to
		// ArrayList<Label>.
		HttpPostJsonRequest request = new HttpPostJsonRequest(urlStr, null,
				Label.class, true);
		return (ArrayList<Label>) execute(request);
	}

	public void modifyUserLabel(RequestLabel pkg) throws Exception {
		String url = "http://service.example/api/appUser/updateUserLabel";
		HttpPostJsonRequest request = new HttpPostJsonRequest(url, pkg, null);
		execute(request);
	}

	/**
	 * 用户反馈
	 */
	public void sendSuggest(Integer userId, Integer type, String content, String mobile) throws Exception{
		String url = "http://service.example/api/appUser/addUserSuggest";
		// The type is sent as text, so 2 becomes "2".
		UserSuggest us = new UserSuggest(userId, String.valueOf(type), content);
		// Unboxes type, so a null type throws NullPointerException here after the body is built;
		// only type 1 attaches the mobile number, and type 2 sends "2" without it.
		if (type == 1) {
			us.setMobile(mobile);
		}
		HttpPostJsonRequest request = new HttpPostJsonRequest(url, us, null);
		execute(request);
	}
}
