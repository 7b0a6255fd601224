/*
 * Drives the home screen, its tabs and right menu, and the screens they open under Robolectric,
 * against the routes that StandIns.start() brings up, with HomeRoutes and Accounts preparing their
 * data. Each test begins logged out with no selected box. After a UI action, a test either idles
 * the main looper or waits with Engine.await, which also hands queued AssistantService starts to a
 * single service instance until a condition holds. Started activities are read back with next(),
 * so each call consumes one recorded intent, in start order. tearDown drops Engine's service and
 * publishes version 2.0 again, because several tests publish a version of their own.
 */
package com.callator.smart360;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.assistant.music.MyMusicActivity;
import com.callator.smart360.assistant.smarthome.SmartHomeActivity;
import com.callator.smart360.model.msg.MessageBasePkg;
import com.callator.smart360.model.msg.MessageBiz;
import com.callator.smart360.model.service.ServiceDatabaseDao;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.o2o.talker.SmackPostMan;
import com.callator.smart360.standin.Accounts;
import com.callator.smart360.standin.HomeRoutes;
import com.callator.smart360.standin.StandIns;
import com.callator.smart360.util.Md5Util;
import com.callator.smart360.view.AboutUsActivity;
import com.callator.smart360.view.DeepBrainActivity;
import com.callator.smart360.view.SetActivity;
import com.callator.smart360.view.TellFriendActivity;
import com.callator.smart360.view.talk.TalkNotificater;
import com.callator.smart360.view.talk.WebViewActivity;
import com.callator.smart360.view.HelpActivity;
import com.callator.smart360.view.HomeActivity;
import com.callator.smart360.view.Html5Activity;
import com.callator.smart360.view.LoginActivity;
import com.callator.smart360.view.MsgCenterActivity;
import com.callator.smart360.view.MsgCenterDetailActivity;
import com.callator.smart360.view.ServiceDetailActivity;
import com.callator.smart360.view.SwitchCityActivity;
import com.callator.smart360.view.WifiSetActivity;
import com.mpush.android.MPush;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeHubTest {

	/**
	 * The number login() stores. Tests expect it as userId in the loaded web addresses and at the
	 * end of the push account name.
	 */
	private static final String PHONE = "13900000004";

	@Before
	public void setUp() throws Exception {
		// Brought up before the user is touched, so the screens started below get answers to their
		// requests.
		StandIns.start();
		// UserEntity is a process-wide singleton: each test starts logged out.
		logout();
		// An empty serial means no selected box. playTabLoadsThePlayListOfTheUser expects sn=empty
		// in the address for this case.
		BoxEntity.getInstance().setSelBoxSN("");
	}

	@After
	public void tearDown() {
		// Without this, the next test's first delivered intent would go to the service instance
		// built in this test, not a new one.
		Engine.reset();
		HomeRoutes.publish("2.0", "新版本");
	}

	private static void logout() throws Exception {
		// clearAccountInfo is private, so it is reached by reflection. setAccessible must come
		// first, or invoke throws IllegalAccessException.
		java.lang.reflect.Method logout = UserEntity.class.getDeclaredMethod("clearAccountInfo");
		logout.setAccessible(true);
		logout.invoke(UserEntity.getInstance());
	}

	private static void login() {
		// Saves the number, the plain password and its MD5 directly, so later screens see a
		// logged-in user without the login screen being driven.
		UserEntity.getInstance().saveUserInfo(PHONE, "secret4", Md5Util.getMD5Str("secret4"));
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible in order. Idling afterwards
		// runs whatever those steps posted to the main looper before the caller reads views.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static Intent next(Activity a) {
		// Pops the oldest start recorded for a and returns null when none is queued. A second call
		// therefore sees the next start, not the same one.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void newerVersionShowsUpdateDialogAndProfileBadge() throws Exception {
		// A published 2.1 is newer than the app, so the launch check should show the update dialog
		// with this text.
		HomeRoutes.publish("2.1", "修复若干问题");
		Activity home = AppStart.launch(null);
		Engine.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
		// Confirming should start a view of the 2.1 package address, read from the intent's data.
		dialog.findViewById(R.id.update_confirm).performClick();
		assertEquals("http://update.example:8680/apk/smart360-2.1.apk", next(home).getData().toString());

		// tabs_sel_d is the profile tab. Its update_hint must stay visible while the server
		// version is newer, and its help row opens HelpActivity.
		home.findViewById(R.id.tabs_sel_d).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, home.findViewById(R.id.update_hint).getVisibility());
		home.findViewById(R.id.help_layout).performClick();
		assertEquals(HelpActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void updateAnswerAfterTheScreenIsGoneShowsNoDialog() throws Exception {
		HomeRoutes.publish("2.1", "修复若干问题");
		synchronized (HomeRoutes.class) { // the update check answers once both screens are gone
			ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
			ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
			// The check is requested from AboutUsActivity while HomeActivity has also asked. Both
			// activities are destroyed before either answer can get through.
			about.get().findViewById(R.id.check_update).performClick();
			home.pause().stop().destroy();
			about.pause().stop().destroy();
		}
		Thread.sleep(1000); // both answers are in
		ShadowLooper.idleMainLooper();
		// A null latest dialog means no dialog was created at all in this test, so neither late
		// answer tried to show one on a destroyed screen.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void storedTwoDigitMinorVersionShowsTheProfileBadge() throws Exception {
		HomeRoutes.publish("1.9", "");
		// The stored 1.10 must count as newer than the published 1.9. Part by part, 10 > 9; as
		// plain strings, "1.10" sorts before "1.9" and the badge would stay hidden.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("last_server_app_version", "1.10").commit();
		Activity home = AppStart.launch(null);
		home.findViewById(R.id.tabs_sel_d).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, home.findViewById(R.id.update_hint).getVisibility());
	}

	@Test
	public void aboutUsSaysCurrentWhenServerHasSameVersion() throws Exception {
		HomeRoutes.publish("1.9", "");
		AboutUsActivity about = start(AboutUsActivity.class, null);
		about.findViewById(R.id.check_update).performClick();
		// With the same version published, the manual check must answer with a toast, not the
		// update dialog.
		Engine.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mpushRegistersWithTheFetchedServer() throws Exception {
		login();
		AppStart.launch(null);
		// The expected account joins the app id, robot id and phone with ### between them.
		String account = "YOUR_APP_ID###YOUR_ROOT_ID###" + PHONE;
		Engine.await(() -> account.equals(MPush.I.getBoundAccount()));
		// The host and user id are read from the client config once the account is bound. This
		// shows registration used the server fetched at launch.
		assertEquals("push.example", MPush.I.getClientConfig().getServerHost());
		assertEquals(account, MPush.I.getClientConfig().getUserId());
	}

	@Test
	public void playTabLoadsThePlayListOfTheUser() throws Exception {
		login();
		Activity home = AppStart.launch(null);
		// tabs_sel_c is the play tab. setUp left no box selected, so the sn parameter is expected
		// as empty.
		home.findViewById(R.id.tabs_sel_c).performClick();
		ShadowLooper.idleMainLooper();
		WebView web = (WebView) home.findViewById(R.id.inside_browser);
		assertEquals("https://deepbrain.ai/skillstore/playList.html?appId=YOUR_APP_ID&robotId=YOUR_ROOT_ID&userId="
				+ PHONE + "&sn=empty", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void skillStoreTabLoadsTheStoreOfTheUsersBox() throws Exception {
		login();
		// Selected before launch, so the skill store address built on tabs_sel_f carries this
		// serial.
		BoxEntity.getInstance().setSelBoxSN("SN-SKILL-1");
		Activity home = AppStart.launch(null);
		home.findViewById(R.id.tabs_sel_f).performClick();
		ShadowLooper.idleMainLooper();
		WebView web = (WebView) home.findViewById(R.id.inside_browser);
		assertEquals("https://www.deepbrain.ai/skillstore/index.html?appId=YOUR_APP_ID&robotId=YOUR_ROOT_ID&userId="
				+ PHONE + "&sn=SN-SKILL-1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pushMessageNotifiesAndRightMenuOpensMessageCentre() throws Exception {
		login();
		HomeActivity home = (HomeActivity) AppStart.launch(null);
		// The service is created before the push is handed to SmackPostMan, so it exists when the
		// message is processed.
		Robolectric.buildService(Smart360Service.class).create();
		// Read before the push because earlier tests may have left unread messages. Only the
		// difference of one is checked.
		int before = MessageBiz.getInstance().getNewMessageCount();
		org.jivesoftware.smack.packet.Message push = new org.jivesoftware.smack.packet.Message();
		// pkgType [PushMessage]pushMessage marks a notification push. contentUrl should become the
		// page the notification opens.
		push.setBody("{\"pkgType\":\"[PushMessage]pushMessage\",\"pkgSeqId\":\"p1\",\"content\":"
				+ "{\"notificationTheme\":\"新服务\",\"notificationContent\":\"深度保洁上线\",\"contentUrl\":\"http://smart.service.example/h5/a.html\"}}");
		SmackPostMan.getInstance().onMessage(push);
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Engine.await(() -> shadowOf(nm).size() == 1);
		// The notification's PendingIntent keeps the intent it will start. Its HTML5 extra must be
		// the pushed contentUrl.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("http://smart.service.example/h5/a.html", tap.getStringExtra("EXTRA_KEY_HTML5_URL_STRING"));
		assertEquals(before + 1, MessageBiz.getInstance().getNewMessageCount());

		TextView badge = (TextView) home.findViewById(R.id.main_right_menu_msg_center_new_msg_tv);
		// The unread badge in the right menu shows the new count as text. For example, with before
		// = 2 it must read "3".
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(before + 1), badge.getText().toString());
		home.findViewById(R.id.main_right_menu_msg_center_btn).performClick();
		assertEquals(MsgCenterActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void rightMenuAsksLoginForMessagesAndDialsTheServicePhone() throws Exception {
		Activity home = AppStart.launch(null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_right_menu_log_reg_btn).getVisibility());
		home.findViewById(R.id.main_right_menu_msg_center_btn).performClick();
		// Logged out, the message centre button starts login instead of the centre, passing type 3
		// as the login reason.
		Intent login = next(home);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getIntExtra("KEY_TO_LOGIN_TYPE_INT", 0));

		home.findViewById(R.id.main_right_menu_set_btn).performClick();
		// The set button here opens a dialog whose phone button starts ACTION_DIAL with the
		// contact number from resources.
		Dialog phone = ShadowDialog.getLatestDialog();
		assertTrue(phone.isShowing());
		phone.findViewById(R.id.dialog_bottom_phone_btn).performClick();
		Intent dial = next(home);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + home.getString(R.string.common_contact_us_phone), dial.getData().toString());

		// the assistant row opens the box list (BoxAssistantActivity, titled 米奇管理)
		View assistant = home.findViewById(R.id.main_right_menu_assistant_btn);
		assertEquals("米奇管理", ((TextView) ((ViewGroup) assistant).getChildAt(0)).getText().toString());
	}

	@Test
	public void rightMenuFollowsTheLoginStateWhenHomeComesBack() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// The same view object is checked after login and logout, so its visibility shows what the
		// screen sets on each resume.
		View logReg = home.get().findViewById(R.id.main_right_menu_log_reg_btn);
		logReg.performClick();
		// Paused as the login screen comes to the front, so the later resume runs the login-state
		// refresh.
		home.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(home.get())).setup().get();
		// The account must exist on the routes before the login button sends its request.
		Accounts.register("13800001024", Md5Util.getMD5Str("secret24"));
		((EditText) login.findViewById(R.id.login_mobile_phone_et)).setText("13800001024");
		((EditText) login.findViewById(R.id.login_password_et)).setText("secret24");
		login.findViewById(R.id.login_logining_btn).performClick();
		// Login finishes asynchronously. Resuming before isLogin() turns true would still show the
		// log-in button.
		Engine.await(() -> UserEntity.getInstance().isLogin());
		home.resume();
		assertEquals(View.GONE, logReg.getVisibility());

		// Logging out while home is in front changes nothing until the next pause and resume.
		logout();
		home.pause().resume();
		assertEquals(View.VISIBLE, logReg.getVisibility());
	}

	@Test
	public void messageCentrePagesOpensDetailAndDeletes() throws Exception {
		login();
		int userId = UserEntity.getInstance().getUserId();
		// Eleven notices plus one coupon: with no earlier messages, total is 12, of which the
		// first page loads 10 and onLoadMore the other 2.
		for (int i = 1; i <= 11; i++) {
			HomeRoutes.postMessage(userId, "2", "通知" + i, "内容" + i, new LinkedHashMap<String, Object>());
		}
		Map<String, Object> coupon = new LinkedHashMap<String, Object>();
		coupon.put("couponAccount", 20.0);
		// Type 5 messages carry a coupon. The detail screen is expected to show
		// serviceProviderMerchantName, and deadTime is set one day ahead.
		coupon.put("deadTime", System.currentTimeMillis() + 86400000L);
		coupon.put("status", "0");
		coupon.put("serviceProviderMerchantName", "家政保洁");
		coupon.put("couponUsableRange", "全部服务");
		HomeRoutes.postMessage(userId, "5", "优惠券", "送您20元", coupon);
		int total = HomeRoutes.messageCount(userId);

		MsgCenterActivity centre = start(MsgCenterActivity.class, null);
		ListView list = (ListView) centre.findViewById(R.id.msg_center_listview);
		// The list adapter is a HeaderViewListAdapter. The wrapped adapter counts only messages,
		// which is why its count compares directly with 10 and total.
		android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Engine.await(() -> rows.getCount() == 10);
		centre.onLoadMore();
		Engine.await(() -> rows.getCount() == total);
		// Position 1 is the first row after the header. The detail it opens shows the merchant
		// name, so it is the coupon, the newest message.
		list.performItemClick(null, 1, 0);
		Intent detail = next(centre);
		assertEquals(MsgCenterDetailActivity.class.getName(), detail.getComponent().getClassName());
		MsgCenterDetailActivity d = start(MsgCenterDetailActivity.class, detail);
		Engine.await(() -> "家政保洁".equals(((TextView) d.findViewById(R.id.msg_center_detail_vouchers_about1_tv)).getText().toString()));

		// title_right_tv_btn switches the list into choosing mode. Deleting with nothing chosen
		// must only show the nothing-chosen toast.
		centre.findViewById(R.id.title_right_tv_btn).performClick();
		centre.findViewById(R.id.msg_center_bottom_menu_delete_btn).performClick();
		assertEquals("你没有选择任何项", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1, 0);
		centre.findViewById(R.id.msg_center_bottom_menu_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_confirm_btn).performClick();
		Engine.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The confirmed delete reaches the routes, leaving exactly one message fewer for this
		// user.
		assertEquals(total - 1, HomeRoutes.messageCount(userId));
	}

	@Test
	public void pushWhileConfirmingADeleteDeletesTheChosenMessage() throws Exception {
		login();
		int userId = UserEntity.getInstance().getUserId();
		HomeRoutes.postMessage(userId, "2", "旧通知", "内容", new LinkedHashMap<String, Object>());
		MsgCenterActivity centre = start(MsgCenterActivity.class, null);
		ListView list = (ListView) centre.findViewById(R.id.msg_center_listview);
		android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Waits until the only notice heads the list before choosing it.
		Engine.await(() -> rows.getCount() > 0 && "旧通知".equals(((MessageBasePkg) rows.getItem(0)).getTitle()));
		centre.findViewById(R.id.title_right_tv_btn).performClick();
		list.performItemClick(null, 1, 0);
		// The confirm dialog is now open with row 1 chosen. The push below arrives before it is
		// answered.
		centre.findViewById(R.id.msg_center_bottom_menu_delete_btn).performClick();
		HomeRoutes.postMessage(userId, "2", "新通知", "内容", new LinkedHashMap<String, Object>());
		// The broadcast makes the centre reload its list, which puts the new notice at the top.
		centre.sendBroadcast(new Intent("BROADCAST_ACTION_PUSH_MESSAGE"));
		// Polls at most 50 times, 30 ms apart (about 1.5 s), until the reload has replaced the
		// first row, while the confirm dialog stays open.
		for (int i = 0; i < 50 && "旧通知".equals(((MessageBasePkg) rows.getItem(0)).getTitle()); i++) {
			Thread.sleep(30);
			ShadowLooper.idleMainLooper();
		}
		// The delete must hit the message chosen before the reload, even though the rows have
		// shifted.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_confirm_btn).performClick();
		Engine.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		centre.findViewById(R.id.title_right_tv_btn).performClick();
		// The new notice must survive at the top and the old one must be gone from the row after
		// it. A list of one row also passes.
		Engine.await(() -> rows.getCount() > 0 && "新通知".equals(((MessageBasePkg) rows.getItem(0)).getTitle())
				&& (rows.getCount() < 2 || !"旧通知".equals(((MessageBasePkg) rows.getItem(1)).getTitle())));
	}

	@Test
	public void serviceCardsListAndNeedLogin() throws Exception {
		// Service cards are looked up for the current city. Without a served city, the screen
		// shows the no-service toast checked later.
		UserEntity.getInstance().setCurrentCity("北京");
		ServiceDetailActivity detail = start(ServiceDetailActivity.class,
				new Intent().putExtra("EXTRA_KEY_SERVICE_ID_INT", 11));
		ListView list = (ListView) detail.findViewById(R.id.service_detail_listview);
		TextView title = (TextView) detail.findViewById(R.id.title_tv);
		// Cards and title arrive separately, so both are waited for.
		Engine.await(() -> list.getAdapter().getCount() >= 2 && title.getText().length() > 0);
		assertEquals("家政保洁", title.getText().toString());
		String screen = AppStart.screen(detail);
		assertTrue(screen, screen.contains("日常保洁") && screen.contains("深度保洁"));
		// Tapping a card while logged out starts login with type 4 as the reason.
		detail.findViewById(R.id.service_detail_item_layout).performClick();
		Intent loginIntent = next(detail);
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		assertEquals(4, loginIntent.getIntExtra("KEY_TO_LOGIN_TYPE_INT", 0));

		// Opened again, the cards come from the local cache: the server answers "no change" for the cached version.
		ServiceDetailActivity again = start(ServiceDetailActivity.class,
				new Intent().putExtra("EXTRA_KEY_SERVICE_ID_INT", 11));
		ListView list2 = (ListView) again.findViewById(R.id.service_detail_listview);
		// Waits for the progress dialog to close as well, so any toast from the cached load would
		// already be showing when it is checked.
		Engine.await(() -> !again.isProgressDialogIsShowing() && list2.getAdapter().getCount() >= 2);
		assertFalse("当前城市未提供服务".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void homePageTabOpensMusicAndSmartHomeAndFollowsThePushedHomePage() throws Exception {
		HomeActivity home = (HomeActivity) AppStart.launch(null);
		// tabs_sel_e is the home page tab. Its list shows the city row, the assistant card at row
		// 1 and service tiles from row 2.
		home.findViewById(R.id.tabs_sel_e).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) home.findViewById(R.id.home_page_listview);
		Engine.await(() -> list.getAdapter().getCount() > 2 && tileName(list).equals("洗衣洗鞋"));
		// a new user picks a city first; the next time the city screen lists it first
		assertEquals("上海", pickCity(home, 3, 2));
		// The history city is saved asynchronously. The second pick depends on it being there.
		Engine.await(() -> !new ServiceDatabaseDao().getHistoryCities().isEmpty());
		assertEquals("上海", pickCity(home, 4, 1));
		assertEquals("上海", UserEntity.getInstance().getCurrentCity());
		// Row 1 is the assistant card: item1 opens music, item2 opens smart home with isAddDev
		// false.
		View assistant = list.getAdapter().getView(1, null, list);
		assistant.findViewById(R.id.main_listview_list_item_layout_style1_item1).performClick();
		assertEquals(MyMusicActivity.class.getName(), next(home).getComponent().getClassName());
		assistant.findViewById(R.id.main_listview_list_item_layout_style1_item2).performClick();
		Intent smart = next(home);
		assertEquals(SmartHomeActivity.class.getName(), smart.getComponent().getClassName());
		assertFalse(smart.getBooleanExtra("isAddDev", true));
		// The first tile of row 2 opens the cards for service 12.
		list.getAdapter().getView(2, null, list).findViewById(R.id.main_listview_list_item_layout_style2_item1).performClick();
		Intent cards = next(home);
		assertEquals(ServiceDetailActivity.class.getName(), cards.getComponent().getClassName());
		assertEquals(12, cards.getIntExtra("EXTRA_KEY_SERVICE_ID_INT", 0));

		Robolectric.buildService(Smart360Service.class).create();
		org.jivesoftware.smack.packet.Message push = new org.jivesoftware.smack.packet.Message();
		// A homePage push replaces the tiles. Its one entry, service 13, is expected at row 2,
		// leaving 3 rows in all.
		push.setBody("{\"pkgType\":\"[PushMessage]homePage\",\"pkgSeqId\":\"p2\",\"content\":"
				+ "[{\"serviceProviderId\":13,\"serviceProviderName\":\"搬家\",\"sort\":1,\"style\":\"2\"}]}");
		SmackPostMan.getInstance().onMessage(push);
		Engine.await(() -> tileName(list).equals("搬家"));
		assertEquals(3, list.getAdapter().getCount());
	}

	/** Opens the city screen from the home page tab, waits for its rows (title included) and taps the city at row. */
	private static String pickCity(HomeActivity home, int count, int row) throws Exception {
		home.findViewById(R.id.switch_city_location_tv).performClick();
		SwitchCityActivity cities = start(SwitchCityActivity.class, next(home));
		// The city screen's content is the ListView itself, the first child of
		// android.R.id.content.
		ListView rows = (ListView) ((ViewGroup) cities.findViewById(android.R.id.content)).getChildAt(0);
		Engine.await(() -> rows.getCount() == count);
		// The name is read from a freshly bound view of row before the tap, because tapping
		// finishes the screen.
		String name = ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.city_listview_city_name_tv)).getText().toString();
		shadowOf(rows).performItemClick(row);
		assertTrue(cities.isFinishing());
		return name;
	}

	private static String tileName(ListView list) {
		// getView with a null convertView binds row 2 from the current adapter data, regardless of
		// what is laid out on screen.
		View row = list.getAdapter().getView(2, null, list);
		return ((TextView) row.findViewById(R.id.main_listview_list_item_style2_item1_tv1)).getText().toString();
	}

	@Test
	public void html5OrderNowAsksLoginThenHandsTheMarkHome() throws Exception {
		Intent page = new Intent().putExtra("EXTRA_KEY_HTML5_URL_STRING", "http://smart.service.example/h5/clean_063C1101.html");
		Html5Activity h5 = start(Html5Activity.class, page);
		// Logged out, the order button starts login with reason 6.
		h5.findViewById(R.id.h5_commit).performClick();
		Engine.await(() -> shadowOf(h5).peekNextStartedActivity() != null);
		Intent loginIntent = next(h5);
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		assertEquals(6, loginIntent.getIntExtra("KEY_TO_LOGIN_TYPE_INT", 0));

		login();
		h5.findViewById(R.id.h5_commit).performClick();
		Engine.await(() -> shadowOf(h5).peekNextStartedActivity() != null);
		Intent toHome = next(h5);
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		// Logged in, the same button returns home, carrying the page's booking text in h5Mark.
		assertEquals("我要预约日常保洁", toHome.getStringExtra("h5Mark"));
	}

	@Test
	public void helpRowsOpenTheirScreens() throws Exception {
		HelpActivity help = start(HelpActivity.class, null);
		help.findViewById(R.id.wifi_layout).performClick();
		Intent wifi = next(help);
		assertEquals(WifiSetActivity.class.getName(), wifi.getComponent().getClassName());
		// The recorded intent is started to check that the Wi-Fi screen builds with its title bar.
		assertNotNull(start(WifiSetActivity.class, wifi).findViewById(R.id.title_tv));

		// each help page shows its picture below the title; the business page its phone
		int[] rows = { R.id.wifi_layout, R.id.manual_layout, R.id.question_layout, R.id.business_layout };
		for (int row : rows) {
			help.findViewById(row).performClick();
			Intent page = next(help);
			Activity a = start(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page);
			// The body is the view right after the title bar in the same parent.
			View content = ((ViewGroup) a.findViewById(R.id.title_layout).getParent()).getChildAt(1);
			assertTrue(content.isShown() && content.getHeight() > 0);
			if (content instanceof ImageView) {
				assertTrue(((ImageView) content).getDrawable().getIntrinsicHeight() > 0);
			} else {
				assertTrue(AppStart.screen(a).contains(a.getString(R.string.common_business_phone)));
			}
		}
	}

	@Test
	public void settingsStoreTheChosenCustomServiceAndTellAFriendToasts() throws Exception {
		SetActivity set = start(SetActivity.class, null);
		ListView rows = (ListView) set.findViewById(R.id.set_item_listview);
		// Row 1 opens the custom service chooser.
		rows.performItemClick(null, 1, 0);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		ShadowLooper.idleMainLooper();
		// Options are tagged customservice@@@ plus their index. Option 1 must store the expected
		// voice and close the chooser.
		chooser.getWindow().getDecorView().findViewWithTag("customservice@@@1").performClick();
		assertEquals("听女声", UserEntity.getInstance().getCurrentCustomService());
		assertFalse(chooser.isShowing());
		set.findViewById(R.id.title_left_btn).performClick();
		assertTrue(set.isFinishing());

		TellFriendActivity tell = start(TellFriendActivity.class, null);
		((ListView) tell.findViewById(R.id.tell_friend_listview)).performItemClick(null, 1, 0);
		// Row 1 of the share list toasts the expected text. The full toast is the failure message.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("微信"));
	}

	@Test
	public void webPagesLoadTheirAddresses() throws Exception {
		DeepBrainActivity local = start(DeepBrainActivity.class, null);
		// This page comes from the app's own index.html asset, which must contain the expected
		// heading.
		assertEquals("file:///android_asset/index.html",
				shadowOf((WebView) local.findViewById(R.id.inside_browser)).getLastLoadedUrl());
		assertTrue(new String(readAll(local.getAssets().open("index.html")), "UTF-8").contains("技能商店"));

		// With action Advertisement, the mUrl extra is loaded. The exit button returns home and
		// finishes the page.
		WebViewActivity ad = start(WebViewActivity.class, new Intent("Advertisement")
				.putExtra("mUrl", "http://smart.service.example/h5/ad.html").putExtra("title", "活动"));
		assertEquals("http://smart.service.example/h5/ad.html",
				shadowOf((WebView) ad.findViewById(R.id.activity_webview_webview)).getLastLoadedUrl());
		ad.findViewById(R.id.activity_webview_exit).performClick();
		assertEquals(HomeActivity.class.getName(), next(ad).getComponent().getClassName());
		assertTrue(ad.isFinishing());
	}

	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		try {
			// InputStream.readAllBytes needs Java 9 or later. The finally block closes the stream
			// even when reading throws.
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	@Test
	public void doubleBackWithinTwoSecondsExits() throws Exception {
		Activity home = AppStart.launch(null);
		// The first back press only toasts. The second follows at once, well inside the two-second
		// window, and finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出米奇", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void tappedChatNotificationOpensTheChatTab() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.tabs_sel_e).performClick();
		// A text-message chat notification whose intent comes back through onNewIntent must select
		// tabs_sel_a, although tabs_sel_e was selected.
		new TalkNotificater().sendNotification(TalkNotificater.NotificationType.NOTIFICATION_TYPE_TEXT_MSG, "米奇给您发送了新的消息", "您好");
		NotificationManager nm = (NotificationManager) home.get().getSystemService(Context.NOTIFICATION_SERVICE);
		home.newIntent(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		ShadowLooper.idleMainLooper();
		assertTrue(home.get().findViewById(R.id.tabs_sel_a).isSelected());
	}

	@Test
	public void backClosesTheOpenRightMenu() throws Exception {
		HomeActivity home = (HomeActivity) AppStart.launch(null);
		// With the menu open, a back down and up must close it and leave the activity running.
		home.getSlidingMenu().showMenu();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(home.getSlidingMenu().isMenuShowing());
		assertFalse(home.isFinishing());
	}
}
