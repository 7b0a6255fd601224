/*
 * Robolectric tests that drive the account screens through their views: login and its field
 * checks, registration by SMS code with a child profile, password reset, profile editing and
 * logout. Each test starts from a reset UserEntity, cleared preferences and a freshly started
 * StandIns, with the home screen launched; account records are set up and read back through
 * Accounts and AccountRoutes. Helpers click a view, pop the intent it started and build the next
 * screen from it with start. Replies come on other threads, so await polls while idling the main
 * looper.
 */
package com.callator.smart360;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.assistant.model.service.AssistantService;
import com.callator.smart360.base.BasePreferences;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.standin.AccountRoutes;
import com.callator.smart360.standin.Accounts;
import com.callator.smart360.standin.StandIns;
import com.callator.smart360.util.Md5Util;
import com.callator.smart360.view.EditNicknameActivity;
import com.callator.smart360.view.EditUserInfoActivity;
import com.callator.smart360.view.HomeActivity;
import com.callator.smart360.view.HomeFragment;
import com.callator.smart360.view.LoginActivity;
import com.callator.smart360.view.PhoneNumberVerifyActivity;
import com.callator.smart360.view.RegistSetPasswordActivity;
import com.callator.smart360.view.ResetPasswordActivity;
import com.callator.smart360.view.WheelView;
import com.callator.smart360.view.fragment.MyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// UserEntity is a singleton that keeps the preferences of the application it first saw: a new test has a new one
		UserEntity.getInstance().unInitialize();
		UserEntity.getInstance().initialize();
		// Cleared after re-initialising so that keys such as PRE_KEY_HASLOGIN read their defaults
		// unless a test writes them.
		RuntimeEnvironment.getApplication().getSharedPreferences(BasePreferences.PREFERENCES_NAME, 0).edit().clear().commit();
		StandIns.start();
		// The launch is expected to return the home screen; any other activity fails the cast and
		// with it every test.
		home = (HomeActivity) AppStart.launch(null);
	}


	/** Runs the main looper until the condition holds (10 s at most); network replies come on OkHttp threads. */
	private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before any idling, so one that already holds returns at once;
		// the deadline is wall-clock time, not looper time.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep gives worker threads time to post their replies, and idling then runs
			// whatever they posted.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void loginFromProfileTabChecksWithServerAndGivesCallerItsResult() throws Exception {
		// Passwords are kept as Md5Util digests, the form the registration test reads back.
		Accounts.register("13800001001", Md5Util.getMD5Str("secret1"));
		LoginActivity login = start(LoginActivity.class, profileTabClick(R.id.edit_layout));

		loginWith(login, "13800001001", "wrong-pass");
		// The wrong-password reply comes back asynchronously, so the toast is awaited rather than
		// read at once.
		awaitToast("密码错误");
		assertFalse(UserEntity.getInstance().isLogin());

		loginWith(login, "13800001001", "secret1");
		await(login::isFinishing);
		// 3 is the result code this flow hands back to its caller; registration returns the same
		// code.
		assertEquals(3, shadowOf(login).getResultCode());
		assertTrue(UserEntity.getInstance().isLogin());
		assertEquals("13800001001", UserEntity.getInstance().getUserPhone());
		assertEquals("13800001001", prefs().getPrefString("PRE_KEY_LOGIN_USERNAME"));
		// The login also sent action 1 to the box_engine tag of AssistantService.
		assertTrue(engineCommandSent("box_engine", 1));
	}

	@Test
	public void loginFieldChecksStopBeforeTheServer() throws Exception {
		LoginActivity login = start(LoginActivity.class, profileTabClick(R.id.edit_layout));
		// Each of these checks fails on the spot with a toast, so the latest toast is read without
		// waiting: an empty number, a badly formed number, and a five-character and a 21-character
		// password on either side of the 6 to 20 limit.
		loginWith(login, "", "secret1");
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		loginWith(login, "12800001002", "secret1");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		loginWith(login, "13800001002", "12345");
		assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
		loginWith(login, "13800001002", "123456789012345678901");
		assertEquals("密码长度不能大于20位", ShadowToast.getTextOfLatestToast());
		// A second of looper time lets any reply that had been posted arrive before the test
		// checks that nothing logged in.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(login.isFinishing());
		assertFalse(UserEntity.getInstance().isLogin());
	}

	@Test
	public void registerWithSmsCodeAndChildProfileThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, profileTabClick(R.id.edit_layout));
		login.findViewById(R.id.login_to_reg_btn).performClick();
		// getNextStartedActivity removes the intent from the queue, so each intent is taken once
		// and handed to start.
		Intent toVerify = shadowOf(login).getNextStartedActivity();
		PhoneNumberVerifyActivity verify = start(PhoneNumberVerifyActivity.class, toVerify);
		assertEquals("regist", toVerify.getStringExtra("type"));

		Intent toRegist = passSmsCheck(verify, "13800001003");
		RegistSetPasswordActivity regist = start(RegistSetPasswordActivity.class, toRegist);
		((EditText) regist.findViewById(R.id.regist_set_password_pwd_et)).setText("secret3");
		((EditText) regist.findViewById(R.id.regist_set_password_repwd_et)).setText("secret3");
		regist.findViewById(R.id.girl_check_layout).performClick();
		((EditText) regist.findViewById(R.id.child_nickname_et)).setText("小美");
		regist.findViewById(R.id.child_age_layout).performClick();
		// Index 2 on the age wheel gives the hint checked next.
		spinWheel((WheelView) regist.findViewById(R.id.wheelview), 2);
		assertEquals("4-6岁", ((TextView) regist.findViewById(R.id.child_age_hint)).getText().toString());
		regist.findViewById(R.id.regist_set_password_regist_btn).performClick();
		await(regist::isFinishing);
		assertEquals(3, shadowOf(regist).getResultCode());

		Accounts.User user = Accounts.find("13800001003");
		assertEquals(Md5Util.getMD5Str("secret3"), user.password);
		Accounts.Child child = user.children.get(0);
		assertEquals("女", child.sex);
		assertEquals("4-6岁", child.age);
		assertEquals("小美", child.nickName);

		// Results are not passed between separately built activities, so the verify screen is
		// given the registration result by hand and finishes on it.
		shadowOf(verify).receiveResult(toRegist, 3, null);
		assertTrue(verify.isFinishing());
		loginWith(login, "13800001003", "secret3");
		await(() -> UserEntity.getInstance().isLogin());
	}

	@Test
	public void resetPasswordReplacesTheOldOne() throws Exception {
		Accounts.register("13800001004", Md5Util.getMD5Str("oldpass"));
		LoginActivity login = start(LoginActivity.class, profileTabClick(R.id.edit_layout));
		login.findViewById(R.id.login_reset_password_btn).performClick();
		PhoneNumberVerifyActivity verify = start(PhoneNumberVerifyActivity.class,
				shadowOf(login).getNextStartedActivity());

		ResetPasswordActivity reset = start(ResetPasswordActivity.class, passSmsCheck(verify, "13800001004"));
		((EditText) reset.findViewById(R.id.reset_password_pwd_et)).setText("newpass");
		((EditText) reset.findViewById(R.id.reset_password_repwd_et)).setText("newpass");
		// On this screen the title bar's left text acts as the submit control, as it does on the
		// verify screen.
		reset.findViewById(R.id.title_left_tv).performClick();
		await(reset::isFinishing);
		assertEquals(Md5Util.getMD5Str("newpass"), Accounts.find("13800001004").password);

		// The old password is now refused, and only the new one logs in.
		loginWith(login, "13800001004", "oldpass");
		awaitToast("密码错误");
		loginWith(login, "13800001004", "newpass");
		await(login::isFinishing);
	}

	@Test
	public void editProfileSavesNameSexAndPictureAndShowsThemAgain() throws Exception {
		Accounts.User user = registered("13800001005", "secret5");
		EditUserInfoActivity edit = start(EditUserInfoActivity.class, profileTabClick(R.id.edit_layout));
		// The profile loads asynchronously; once the phone is shown, the child's nickname from
		// registered is already there.
		await(() -> "13800001005".equals(text(edit, R.id.user_phone_text)));
		assertEquals("小明", text(edit, R.id.child_nickname_text));

		edit.findViewById(R.id.user_nickname_layout).performClick();
		Intent toNickname = shadowOf(edit).getNextStartedActivity();
		EditNicknameActivity nickname = start(EditNicknameActivity.class, toNickname);
		((EditText) nickname.findViewById(R.id.edit_nickname_name_et)).setText("管理员");
		nickname.findViewById(R.id.title_right_tv_btn).performClick();
		// This nickname is refused with an illegal-characters toast, and the screen stays open.
		awaitToast("字符非法");
		((EditText) nickname.findViewById(R.id.edit_nickname_name_et)).setText("大明爸爸");
		nickname.findViewById(R.id.title_right_tv_btn).performClick();
		await(nickname::isFinishing);
		// The edit screen is given the nickname screen's result intent by hand.
		shadowOf(edit).receiveResult(toNickname, Activity.RESULT_OK, shadowOf(nickname).getResultIntent());
		// user is the Accounts record itself, so the app's update shows in its fields.
		await(() -> "大明爸爸".equals(user.name));

		edit.findViewById(R.id.child_sex_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		await(() -> "男宝宝".equals(user.children.get(0).sex));

		// External storage is reported as mounted before the picture flow starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		edit.findViewById(R.id.user_img_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_list_btn2).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 200 x 200 PNG, so whatever reads the file gets a decodable image.
		File picked = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// No crop app runs here, so the test writes the cropped picture itself at the URI the crop
		// intent names in its output extra.
		picture(new File(((android.net.Uri) crop.getParcelableExtra("output")).getPath()));
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		await(() -> user.imgUrl != null);
		// The uploaded picture must be served at imgUrl with a non-empty body.
		try (InputStream in = new URL(user.imgUrl).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}

		// A fresh edit screen shows the saved values, so they come from the account record and not
		// from the first screen's state.
		EditUserInfoActivity again = start(EditUserInfoActivity.class, new Intent(home, EditUserInfoActivity.class));
		await(() -> "大明爸爸".equals(text(again, R.id.user_nickname_text)));
		assertEquals("男宝宝", text(again, R.id.child_sex_text));
		assertEquals("4-6岁", text(again, R.id.child_age_text));
	}

	@Test
	public void logoutTakesEngineOfflineClearsAccountAndReturnsToLogin() throws Exception {
		registered("13800001006", "secret6");
		// Set so that logout has something to clear; the later check reads it with a default of
		// true, so it passes only if false is stored.
		prefs().setPrefBoolean("PRE_KEY_HASLOGIN", true);
		EditUserInfoActivity edit = start(EditUserInfoActivity.class, profileTabClick(R.id.edit_layout));
		edit.findViewById(R.id.logout_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("退出登录", ((TextView) confirm.findViewById(R.id.dialog_common_confirm_title_tv)).getText());
		confirm.findViewById(R.id.dialog_common_confirm_btn).performClick();
		await(edit::isFinishing);
		// Logout sent action 4100 to the device_mgr tag.
		assertTrue(engineCommandSent("device_mgr", 4100));

		assertFalse(UserEntity.getInstance().isLogin());
		assertFalse(prefs().getPrefBoolean("PRE_KEY_HASLOGIN", true));
		Intent toLogin = shadowOf(edit).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The login screen is opened with the exit flag, and logging in there starts HomeActivity
		// instead of only returning a result.
		assertEquals("exit", toLogin.getStringExtra("flag"));

		LoginActivity login = start(LoginActivity.class, toLogin);
		loginWith(login, "13800001006", "secret6");
		await(login::isFinishing);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** Registers through the stand-in (child 小明, 女, 4-6岁) and logs the app in as the login screen does. */
	private static Accounts.User registered(String phone, String password) {
		Accounts.User user = Accounts.register(phone, Md5Util.getMD5Str(password));
		Accounts.Child child = new Accounts.Child();
		child.nickName = "小明";
		child.sex = "女";
		child.age = "4-6岁";
		user.children.add(child);
		// Logs the app in directly through UserEntity, with the plain password and its digest,
		// skipping the login screen.
		UserEntity.getInstance().saveUserInfo(phone, password, Md5Util.getMD5Str(password));
		return user;
	}

	/** Home's profile tab ("me"), then a click on one of its rows; returns the screen it asks for. */
	private Intent profileTabClick(int row) {
		home.findViewById(R.id.tabs_sel_d).performClick();
		// Idling lets the tab switch finish so that the profile fragment is visible before its row
		// is clicked.
		ShadowLooper.idleMainLooper();
		for (Fragment f : HomeFragment.getInstance().getChildFragmentManager().getFragments()) {
			// Only the visible MyFragment gets the click, so a hidden instance cannot open a
			// second screen.
			if (f instanceof MyFragment && f.isVisible()) {
				f.getView().findViewById(row).performClick();
			}
		}
		Intent next = shadowOf(home).getNextStartedActivity();
		// Fails here if the row opened nothing.
		assertNotNull(next);
		return next;
	}

	/** Fetches a code for the number, reads it from the stand-in, waits through one second of the
	 * countdown, enters it and goes on; returns the screen asked for. */
	private static Intent passSmsCheck(PhoneNumberVerifyActivity verify, String phone) throws Exception {
		((EditText) verify.findViewById(R.id.number_verify_phone_et)).setText(phone);
		verify.findViewById(R.id.number_verify_get_code_btn).performClick();
		TextView getCode = verify.findViewById(R.id.number_verify_get_code_btn);
		// A code request starts a 60-second countdown on the button; one second of looper time
		// must bring it to 59 while the button stays unclickable.
		await(() -> getCode.getText().toString().equals("重新发送(60s)"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("重新发送(59s)", getCode.getText().toString());
		assertFalse(getCode.isClickable());
		// The code issued for this number; it is gone once used, so each code passes the check
		// only once.
		String code = AccountRoutes.verifyCode(phone);
		assertNotNull(code);
		((EditText) verify.findViewById(R.id.number_verify_code_et)).setText(code);
		verify.findViewById(R.id.title_left_tv).performClick();
		await(() -> shadowOf(verify).peekNextStartedActivity() != null);
		assertNull(AccountRoutes.verifyCode(phone));
		Intent next = shadowOf(verify).getNextStartedActivity();
		// The next screen receives the verified number under EXTRA_KEY_USER_MOBILE_STRING.
		assertEquals(phone, next.getStringExtra("EXTRA_KEY_USER_MOBILE_STRING"));
		return next;
	}

	/** Scrolls the wheel to the item and lifts the finger, as a user spins it. */
	private static void spinWheel(WheelView wheel, int index) {
		ShadowLooper.idleMainLooper();
		// Rows are taken to be the children of the wheel's first child and equally tall, so item 2
		// lies two item heights down; the looper is idled first so that layout has set those
		// heights.
		int itemHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
		wheel.scrollTo(0, index * itemHeight);
		long now = SystemClock.uptimeMillis();
		// A down and up pair makes the wheel settle on the scrolled-to item, and 200 ms of looper
		// time lets that finish.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	/** Whether the app asked the box engine (AssistantService) for the command. */
	private static boolean engineCommandSent(String tag, int action) {
		boolean sent = false;
		Intent service;
		// Drains the whole queue of started services even after a match, so a later call sees only
		// services started after this one.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			sent |= AssistantService.class.getName().equals(service.getComponent().getClassName())
					&& tag.equals(service.getStringExtra("tag")) && service.getIntExtra("action", 0) == action;
		}
		return sent;
	}

	private static void loginWith(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_mobile_phone_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_logining_btn).performClick();
	}

	private static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static BasePreferences prefs() {
		return new BasePreferences(RuntimeEnvironment.getApplication());
	}

	private static File picture(File file) throws Exception {
		// The folder for the crop output may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails at once if the intent leads to a different screen than expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume; idling then runs what those posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}
}
