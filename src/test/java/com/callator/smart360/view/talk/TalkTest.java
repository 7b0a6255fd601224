/*
 * Robolectric tests for the chat tab, run against back ends started once in backEnds. Those back
 * ends are StandIns, an account registered with the MD5 of PASSWORD, and an XMPP account that must
 * be created or the whole class fails. Most tests log in through UserEntity, launch the home
 * screen with AppStart.launch, create Smart360Service, and wait until TalkService reports PHONE
 * online. They then type and click, and read back what the message list shows through texts, what
 * TalkService recorded, or what AllInformation stores. tearDown destroys the service, logs out,
 * empties and detaches the history store, and waits until PHONE is offline, so each test starts
 * without a session. Voice tests add the Microphone shadow and register storage stats.
 */
package com.callator.smart360.view.talk;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.AppStart;
import com.callator.smart360.Smart360Service;
import com.callator.smart360.base.FTPUploadClient;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.o2o.talker.SmackHelper;
import com.callator.smart360.o2o.talker.SmackPostMan;
import com.callator.smart360.standin.Accounts;
import com.callator.smart360.standin.FtpStandIn;
import com.callator.smart360.standin.StandIns;
import com.callator.smart360.standin.TalkService;
import com.callator.smart360.standin.XmppAccounts;
import com.callator.smart360.util.Md5Util;
import com.callator.smart360.view.HomeActivity;
import com.callator.smart360.view.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The chat tab against the message API stand-in, the service's XMPP client and prosody (stubs/prosody/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

	/**
	 * Shared by every test. Its XMPP account is created once, before any test runs.
	 */
	static final String PHONE = "13900000080";
	static final String PASSWORD = "talk80";

	/**
	 * Set only by tests that create the service. It stays null otherwise, which tearDown checks.
	 */
	private ServiceController<Smart360Service> service;

	@BeforeClass
	public static void backEnds() {
		StandIns.start();
		// The server side stores the MD5 of the password, matching the hash every login below
		// saves.
		Accounts.register(PHONE, Md5Util.getMD5Str(PASSWORD));
		assertTrue("prosody is not running: stubs/prosody/start.sh", XmppAccounts.create(PHONE, Md5Util.getMD5Str(PASSWORD)));
	}

	@Before
	public void device() {
		// every voice file plays for 1.2 s
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1200, 0));
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			service.destroy();
		}
		// Saving nulls logs the user out.
		UserEntity.getInstance().saveUserInfo(null, null, null);
		AllInformation.getInstance().clearHistory();
		// the history store is a process-wide singleton: the next test's application has a database of its own
		java.lang.reflect.Field dao = AllInformation.class.getDeclaredField("mDao");
		dao.setAccessible(true);
		dao.set(AllInformation.getInstance(), null);
		// Without this wait, a later test's online check could be satisfied by this test's session
		// that is still closing.
		await(() -> !TalkService.online(PHONE));
	}

	/**
	 * ShadowLooper.idleMainLooper runs the main-looper work that is due before each check. The
	 * condition is only tested after idling, so posted UI updates are visible to it. After 15 s of
	 * wall time it throws.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Logged in, HomeActivity started; the service it starts runs as the platform would run it. */
	private Activity openChat() throws Exception {
		// Logging in before launch and before the service is created lets the service connect at
		// once.
		UserEntity.getInstance().saveUserInfo(PHONE, PASSWORD, Md5Util.getMD5Str(PASSWORD));
		Activity home = AppStart.launch(null);
		// Only create() is run, which is enough for the service to start its XMPP session.
		service = Robolectric.buildService(Smart360Service.class).create();
		await(() -> TalkService.online(PHONE));
		return home;
	}

	/**
	 * A depth-first walk that appends the text of each visible TextView followed by a newline. For
	 * example, a row with the texts "a" and "b" gives "a\nb\n". Groups are walked whatever their
	 * visibility, and the tests match multi-line strings built in this order.
	 */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void xmppSessionStartsOnLoginAndEndsOnLogout() throws Exception {
		AppStart.launch(null);
		service = Robolectric.buildService(Smart360Service.class).create();
		// The service alone does not connect while no one is logged in.
		assertFalse(TalkService.online(PHONE));
		UserEntity.getInstance().saveUserInfo(PHONE, PASSWORD, Md5Util.getMD5Str(PASSWORD));
		await(() -> TalkService.online(PHONE));
		assertTrue(SmackHelper.getHelper().isConnectionWoring());
		// The logout broadcast, not a cleared UserEntity, is what must end the session here.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BROADCAST_ACTION_LOGIN_STATUS_CHANGE")
				.putExtra("EXTRA_KEY_LOGIN_STATUS_ISLOGIN_BOOLEAN", false));
		await(() -> !TalkService.online(PHONE));
	}

	@Test
	public void serviceEndedAfterLogoutWithAReceiptQueuedLetsTheNextLoginConnect() throws Exception {
		openChat();
		UserEntity.getInstance().saveUserInfo(null, null, null);
		await(() -> !TalkService.online(PHONE));
		// The helper in use before the restart, so the wait below can tell when a new one replaces
		// it.
		SmackHelper ended = SmackHelper.getHelper();
		// a notice that came in at the logout: its receipt is still queued, before the service's clean
		org.jivesoftware.smack.packet.Message notice = new org.jivesoftware.smack.packet.Message();
		notice.setBody("{\"pkgType\":\"[PushMessage]order\",\"pkgSeqId\":\"late\",\"content\":\"\"}");
		// The message is handled after logout, so its receipt is queued while the session is down.
		SmackPostMan.getInstance().onMessage(notice);
		service.destroy();
		// The service's destruction must leave a new helper in place for the next login, which
		// openChat then has to connect.
		await(() -> SmackHelper.getHelper() != ended);
		openChat();
	}

	@Test
	public void sentTextIsDeliveredAndAnswered() throws Exception {
		Activity home = openChat();
		EditText edit = home.findViewById(R.id.activity_talk_bottom_edit);
		edit.setText("你好");
		home.findViewById(R.id.activity_talk_bottom_send).performClick();
		View messages = home.findViewById(R.id.activity_talk_messages);
		await(() -> texts(messages).contains("收到：你好"));
		// The input field is emptied once the text is sent.
		assertEquals("", edit.getText().toString());
		assertTrue(TalkService.SENT.get(PHONE).stream().anyMatch(o -> "你好".equals(o.get("data").getAsString())));
		edit.setText("再见");
		// The keyboard's send action must work like the send button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		await(() -> texts(messages).contains("收到：再见"));
	}

	@Test
	public void answeredTextStaysAnsweredAfterReopening() throws Exception {
		Activity home = openChat();
		((EditText) home.findViewById(R.id.activity_talk_bottom_edit)).setText("记住我");
		home.findViewById(R.id.activity_talk_bottom_send).performClick();
		await(() -> texts(home.findViewById(R.id.activity_talk_messages)).contains("收到：记住我"));
		// reopened: the rows come from the store
		AllInformation.getInstance().clearHistory();
		HistoryPkg sent = null;
		// Keeps the last outgoing entry, the one with direction 0.
		for (HistoryPkg p : AllInformation.getInstance().getHistory()) {
			sent = p.getDirection() == 0 ? p : sent;
		}
		// 11 is the status the answered message must still carry after reloading.
		assertEquals(11, sent.getStatus());
	}

	@Test
	public void quickMessageIsAnsweredAndTheAnswerIsAcknowledged() throws Exception {
		Activity home = openChat();
		home.findViewById(R.id.activity_talk_bottom_add_photo_button).performClick();
		View messages = home.findViewById(R.id.activity_talk_messages);
		await(() -> texts(messages).contains("请说出您要留给机器人的话"));
		View mine = messages.findViewById(R.id.talk_status_sending);
		// The quick message's sending indicator is hidden once the answer arrives.
		assertEquals(View.INVISIBLE, mine.getVisibility());
		// The answer's receipt must reach TalkService.
		await(() -> !TalkService.RECEIPTS.isEmpty());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		UserEntity.getInstance().saveUserInfo(PHONE, PASSWORD, Md5Util.getMD5Str(PASSWORD));
		Activity home = AppStart.launch(null);
		((EditText) home.findViewById(R.id.activity_talk_bottom_edit)).setText("   ");
		home.findViewById(R.id.activity_talk_bottom_send).performClick();
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
		// No message row was added, so no sending indicator exists in the list.
		assertNull(home.findViewById(R.id.activity_talk_messages).findViewById(R.id.talk_status_sending));
	}

	@Test
	public void historyShowsTheLatestAndOlderPagesOnPullDown() throws Exception {
		UserEntity.getInstance().saveUserInfo(PHONE, PASSWORD, Md5Util.getMD5Str(PASSWORD));
		// Seven stored entries, each one second later than the previous. For example, entry 7 is
		// seven seconds ahead, which makes it the newest.
		for (int i = 1; i <= 7; i++) {
			AllInformation.getInstance().onHistory(
					new HistoryPkg(System.currentTimeMillis() + 1000L * i, 0, 1, "旧消息" + i, 13, "h" + i));
		}
		// Emptying memory makes the launch load the first page from the store.
		AllInformation.getInstance().clearHistory();
		Activity home = AppStart.launch(null);
		View messages = home.findViewById(R.id.activity_talk_messages);
		String shown = texts(messages);
		// The first page shows only the newest entry and the history marker.
		assertTrue(shown, shown.contains("旧消息7") && shown.contains("以上是历史记录") && !shown.contains("旧消息6"));
		TalkFragment talk = (TalkFragment) HomeFragment.getInstance().getChildFragmentManager()
				.findFragmentByTag("home_tab_0");
		// Each pull-down loads the next older page. The pages are 7, then 3 to 6, then what is
		// left, so 1 appears only after the second refresh.
		talk.onRefresh();
		shown = texts(messages);
		assertTrue(shown, shown.contains("旧消息3") && shown.contains("旧消息6") && !shown.contains("旧消息2"));
		talk.onRefresh();
		assertTrue(texts(messages).contains("旧消息1"));
	}

	/** The microphone: the recorder's file holds these bytes when it stops. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Static because the shadow instance is created by Robolectric. It must be set before
		 * recording stops.
		 */
		static byte[] sound;

		@Implementation
		protected void stop() {
			super.stop();
			try {
				// Written after super.stop(), at the output path the app gave the recorder.
				Files.write(new File(getOutputPath()).toPath(), sound);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	@Config(shadows = Microphone.class)
	public void recordedVoiceIsUploadedSentAndTheVoiceReplyDownloadsAndPlays() throws Exception {
		// the phone has room for downloads
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Both storage roots report free blocks, so the app does not refuse to download for lack
		// of room.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		Activity home = openChat();
		byte[] sound = "#!AMR-voice-of-the-user".getBytes("UTF-8");
		Microphone.sound = sound;
		// The first click starts recording and the second stops it, which triggers
		// Microphone.stop.
		home.findViewById(R.id.activity_talk_bottom_speech).performClick();
		home.findViewById(R.id.activity_talk_bottom_speech).performClick();
		View messages = home.findViewById(R.id.activity_talk_messages);
		ViewGroup list = (ViewGroup) messages;
		// The last row must have its unplayed dot and no sending indicator, meaning the sent voice
		// was answered.
		await(() -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.talk_status_icon) != null
				&& list.getChildAt(list.getChildCount() - 1).findViewById(R.id.talk_status_sending) == null);
		View redDot = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.talk_status_icon);
		assertEquals(View.VISIBLE, redDot.getVisibility());
		// The last regular file in walk order from the FTP root must hold the recorded bytes.
		File kept = Files.walk(FtpStandIn.root().toPath()).filter(Files::isRegularFile).reduce((a, b) -> b).get().toFile();
		assertTrue(Arrays.equals(sound, Files.readAllBytes(kept.toPath())));
		HistoryPkg received = last(22);
		assertTrue(Arrays.equals(sound, Files.readAllBytes(new File(received.getContent()).toPath())));
		// The reply was downloaded to a local file with the same bytes, and its entry has status
		// 10 until it is played.
		assertEquals(10, received.getStatus());

		((View) redDot.getParent()).findViewById(R.id.talk_background).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, redDot.getVisibility());
		assertEquals(9, last(22).getStatus());
	}

	@Test
	public void voiceMissingOnTheServerIsNotReportedAsDownloaded() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		try {
			// Downloading a path the server lacks has to throw a RuntimeException. Returning
			// normally fails the test.
			FTPUploadClient.getInstance().downLoad(RuntimeEnvironment.getApplication(), "/voice/none.amr", "/voice_none");
			fail("a missing voice file was reported as downloaded");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void voiceReplyThatFailsToDownloadStillShows() throws Exception {
		openChat();
		// pkg is private in TalkService, so it is reached by reflection to build a message
		// addressed to PHONE.
		java.lang.reflect.Method pkg = TalkService.class.getDeclaredMethod("pkg", String.class, String.class, String.class);
		pkg.setAccessible(true);
		com.google.gson.JsonObject voice = (com.google.gson.JsonObject) pkg.invoke(null, PHONE, "", "[ROBOTCTLMSG]");
		String url = "ftp://metaupload.vendor-test.example:21/voice/missing.amr";
		// A voice command whose file is not on the server.
		voice.add("content", com.google.gson.JsonParser.parseString(
				"{\"command\":\"cmdSendMsg2App\",\"cmdData\":{\"msgType\":\"voice\",\"msgURL\":\"" + url + "\"}}"));
		assertTrue(TalkService.send(PHONE, voice));
		// The row must still be stored, with the URL itself as its content since no local file was
		// written.
		await(() -> AllInformation.getInstance().getHistory().stream().anyMatch(p -> p.getType() == 22));
		assertEquals(url, last(22).getContent());
	}

	private static HistoryPkg last(int type) {
		HistoryPkg found = null;
		// Iterates over a copy, and the last entry of the type wins. It fails when no entry has
		// that type.
		for (HistoryPkg p : new ArrayList<HistoryPkg>(AllInformation.getInstance().getHistory())) {
			if (p.getType() == type) {
				found = p;
			}
		}
		assertNotNull(found);
		return found;
	}

	@Test
	public void imageAnswerOpensFullScreenAndItsYesIsAnswered() throws Exception {
		Activity home = openChat();
		((EditText) home.findViewById(R.id.activity_talk_bottom_edit)).setText("来张图片");
		home.findViewById(R.id.activity_talk_bottom_send).performClick();
		View messages = home.findViewById(R.id.activity_talk_messages);
		await(() -> messages.findViewById(R.id.talk_image_confirm_yes) != null);
		// Clicking the image opens it full screen in ImageFloatActivity.
		messages.findViewById(R.id.talk_image_confirm_image).performClick();
		assertEquals(ImageFloatActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The yes button must be answered with a message containing the rating.
		messages.findViewById(R.id.talk_image_confirm_yes).performClick();
		await(() -> texts(messages).contains("感谢您的评价：满意"));
	}

	@Test
	public void refusedSendTimesOutAndIsResent() throws Exception {
		// This phone was never registered in backEnds, and no service is started, so the send
		// fails.
		UserEntity.getInstance().saveUserInfo("13900000081", PASSWORD, Md5Util.getMD5Str(PASSWORD));
		Activity home = AppStart.launch(null);
		((EditText) home.findViewById(R.id.activity_talk_bottom_edit)).setText("在吗");
		home.findViewById(R.id.activity_talk_bottom_send).performClick();
		View messages = home.findViewById(R.id.activity_talk_messages);
		View failed = messages.findViewById(R.id.talk_status_failed);
		await(() -> failed.getVisibility() == View.VISIBLE);
		// Tapping the failed mark asks for a resend. Confirming it has to deliver the text and
		// hide both the failed mark and the sending indicator.
		failed.performClick();
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_resend_confirm_btn).performClick();
		await(() -> texts(messages).contains("收到：在吗"));
		assertEquals(View.INVISIBLE, failed.getVisibility());
		assertEquals(View.INVISIBLE, messages.findViewById(R.id.talk_status_sending).getVisibility());
	}

	@Test
	public void answersWhileAwayAreFetchedOnOpen() throws Exception {
		// no XMPP session: the service keeps its answer for fetchOfflineMessage
		UserEntity.getInstance().saveUserInfo(PHONE, PASSWORD, Md5Util.getMD5Str(PASSWORD));
		Activity first = AppStart.launch(null);
		((EditText) first.findViewById(R.id.activity_talk_bottom_edit)).setText("晚点回复我");
		first.findViewById(R.id.activity_talk_bottom_send).performClick();
		// The reply waits on the server while there is no session.
		await(() -> TalkService.offlineCount(PHONE) == 1);
		Activity home = AppStart.launch(null);
		View messages = home.findViewById(R.id.activity_talk_messages);
		await(() -> texts(messages).contains("收到：晚点回复我"));
		// Opening again fetches the waiting reply and empties the server's queue.
		assertEquals(0, TalkService.offlineCount(PHONE));
	}

	@Test
	public void answerWhileTheAppIsAwayIsCountedOnTheTabAndNotified() throws Exception {
		UserEntity.getInstance().saveUserInfo(PHONE, PASSWORD, Md5Util.getMD5Str(PASSWORD));
		// Built through a controller so the activity can be paused and resumed.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		service = Robolectric.buildService(Smart360Service.class).create();
		await(() -> TalkService.online(PHONE));
		HomeActivity home = controller.get();
		((EditText) home.findViewById(R.id.activity_talk_bottom_edit)).setText("我先走了");
		// The screen is stopped before sending, so the reply arrives while the app is in the
		// background.
		controller.pause().stop();
		home.findViewById(R.id.activity_talk_bottom_send).performClick();
		TextView badge = home.findViewById(R.id.tab_a_newmessage_tv);
		await(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification must reopen HomeActivity.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Coming back shows the reply in the list and hides the badge.
		controller.start().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(texts(home.findViewById(R.id.activity_talk_messages)).contains("收到：我先走了"));
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void linkAnswerOpensItsPageInTheApp() throws Exception {
		Activity home = openChat();
		((EditText) home.findViewById(R.id.activity_talk_bottom_edit)).setText("http://service.example/api/page");
		home.findViewById(R.id.activity_talk_bottom_send).performClick();
		ViewGroup list = home.findViewById(R.id.activity_talk_messages);
		// Waits for the last row to be answered and to contain the link.
		await(() -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.talk_status_sending) == null
				&& texts(list.getChildAt(list.getChildCount() - 1)).contains("http://service.example/api/page"));
		TextView link = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.talk_text_text);
		URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
		assertEquals("http://service.example/api/page", spans[0].getURL());
		// Clicking the link must open the page in WebViewActivity, passing the address in mUrl,
		// not in an outside browser.
		spans[0].onClick(link);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://service.example/api/page", page.getStringExtra("mUrl"));
	}

	@Test
	public void formAnswerIsFilledInThePickersSubmittedAndComesBackFromHistory() throws Exception {
		Activity home = openChat();
		((EditText) home.findViewById(R.id.activity_talk_bottom_edit)).setText("预约保洁表单");
		home.findViewById(R.id.activity_talk_bottom_send).performClick();
		ViewGroup list = home.findViewById(R.id.activity_talk_messages);
		await(() -> list.findViewById(R.id.talk_form_status) != null);
		ViewGroup rows = list.findViewById(R.id.talk_form_body);
		// The form's rows start with the request filled in and the time empty.
		assertTrue(texts(rows).contains("需求\n预约保洁表单\n时间\n\n附加"));
		// Row 1 opens the single-choice picker and row 2 the multiple-choice one. Each picker is
		// started from the intent the home screen launched.
		rows.getChildAt(1).performClick();
		Robolectric.buildActivity(SingleSelectWidgetActivity.class, shadowOf(home).getNextStartedActivity()).setup()
				.get().findViewById(R.id.widget_details_button2).performClick();
		rows.getChildAt(2).performClick();
		Activity multiple = Robolectric.buildActivity(MultipleSelectWidgetActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		multiple.findViewById(R.id.widget_details_button1).performClick();
		multiple.findViewById(R.id.widget_details_button3).performClick();
		// Button 12 confirms the multiple choice after buttons 1 and 3.
		multiple.findViewById(R.id.widget_details_button12).performClick();
		list.findViewById(R.id.talk_form_status).performClick();
		await(() -> texts(list).contains("信息已提交：预约保洁表单，明天，擦窗、收纳"));

		// Reloaded from the store, the form must keep its filled values and its submitted state,
		// and its submit control must stay disabled.
		AllInformation.getInstance().clearHistory();
		Activity again = AppStart.launch(null);
		((TalkFragment) HomeFragment.getInstance().getChildFragmentManager().findFragmentByTag("home_tab_0")).onRefresh();
		View submitted = again.findViewById(R.id.activity_talk_messages).findViewById(R.id.talk_form_status);
		assertTrue(texts((View) submitted.getParent()).contains("时间\n明天\n附加\n擦窗、收纳\n已提交"));
		assertFalse(submitted.isEnabled());
	}

	@Test
	public void pickersReportTheChoiceOnce() throws Exception {
		final List<String> chosen = new ArrayList<String>();
		// The callback receives the component id, widget id and chosen text, joined here with
		// slashes.
		SingleSelectWidgetActivity.setOnSelected((c, w, text) -> chosen.add(c + "/" + w + "/" + text));
		Activity single = Robolectric.buildActivity(SingleSelectWidgetActivity.class, new Intent()
				.putExtra("buttons", "红#@绿#@蓝").putExtra("componentId", 3).putExtra("widgetId", 4)).setup().get();
		assertEquals(View.GONE, single.findViewById(R.id.widget_details_button4).getVisibility());
		single.findViewById(R.id.widget_details_button2).performClick();
		// Only the first choice is reported. A second click adds nothing, and the picker is
		// finishing.
		single.findViewById(R.id.widget_details_button3).performClick();
		assertEquals(Arrays.asList("3/4/绿"), chosen);
		assertTrue(single.isFinishing());

		// The callback is replaced. chosen is shared with the single-choice check above, so its
		// entry is still expected first.
		MultipleSelectWidgetActivity.setOnSelected((MultipleSelectWidgetActivity.OnMultipleSelected) (c, w, text) -> chosen.add(text));
		Activity multiple = Robolectric.buildActivity(MultipleSelectWidgetActivity.class, new Intent()
				.putExtra("buttons", "a#@b#@c")).setup().get();
		multiple.findViewById(R.id.widget_details_button1).performClick();
		multiple.findViewById(R.id.widget_details_button2).performClick();
		multiple.findViewById(R.id.widget_details_button3).performClick();
		// Button 2 clicked again drops b. Confirming then reports the two remaining choices,
		// joined with "#@" in button order.
		multiple.findViewById(R.id.widget_details_button2).performClick();
		multiple.findViewById(R.id.widget_details_button12).performClick();
		assertEquals(Arrays.asList("3/4/绿", "a#@c"), chosen);
	}

	@Test
	public void webPageOfAnAdvertisementLoadsAndReturnsHome() throws Exception {
		// The "Advertisement" action, with a title and an address in mUrl.
		Activity web = Robolectric.buildActivity(WebViewActivity.class, new Intent("Advertisement")
				.putExtra("mUrl", "http://service.example/api/ad").putExtra("title", "活动")).setup().get();
		assertEquals("活动", ((TextView) web.findViewById(R.id.activity_webview_title_text)).getText().toString());
		assertEquals("http://service.example/api/ad",
				shadowOf((WebView) web.findViewById(R.id.activity_webview_webview)).getLastLoadedUrl());
		web.findViewById(R.id.activity_webview_exit).performClick();
		// Exiting starts HomeActivity and finishes the page.
		assertEquals(HomeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}
}
