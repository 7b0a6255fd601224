/*
 * Stand-in back end routes (the vendor's servers are not rebuilt): see StandIns. The chat: the message API on
 * port 9134 (/open-api/testSendMessage, /open-api/fetchOfflineMessage; envelope with statusCode), answered over
 * XMPP by TalkService; the HttpTalker channel on the DeviceServer (APPNLPCommand, form confirms too); the form
 * patterns on the "smart" back end (/smart/appProvider/queryServiceProviderCard); and the FTP stand-in.
 */
package com.callator.smart360.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TalkRoutes {

	/** The app's FTP accounts (BaseDao): robot voice messages, and release/test uploads. */
	static final String[][] FTP_ACCOUNTS = { { "ftp_robot_user", "<FTP_ROBOT_PASSWORD>" },
			{ "ftp_user_release", "<FTP_PASSWORD_RELEASE>" }, { "ftp_user_test", "<FTP_PASSWORD_TEST>" } };

	private static final ExecutorService ANSWERS = Executors.newSingleThreadExecutor();

	private TalkRoutes() {
	}

	static void register() {
		try {
			FtpStandIn.start(FTP_ACCOUNTS);
		} catch (IllegalStateException e) {
			// port 21 needs root: the other stand-ins still run without the FTP one
			System.err.println(e + ": " + e.getCause());
		}
		StandIns.MESSAGE_SERVER.route("/open-api/testSendMessage", r -> {
			final String phone = user(r);
			final JsonObject content = r.content();
			if (Accounts.find(phone) == null || !content.has("data")) {
				return ok("FAIL", null);
			}
			ANSWERS.submit(() -> TalkService.answer(phone, content));
			return ok("OK", null);
		});
		StandIns.MESSAGE_SERVER.route("/open-api/fetchOfflineMessage", r -> {
			JsonArray data = new JsonArray();
			for (JsonObject kept : TalkService.takeOffline(user(r))) {
				data.add(kept);
			}
			JsonObject content = new JsonObject();
			content.add("data", data);
			return ok("OK", content);
		});
		// HttpTalker: the app's packages (TxtInfoReq ...) answered in the reply's text.
		StandIns.DEVICE_SERVER.route("/DeviceServer/app#APPNLPCommand", r -> {
			String type = r.str("pkgType");
			if ("[SESSION]NormalFormConfirm".equals(type)) {
				return TalkService.confirm(r.content().getAsJsonObject("content"));
			}
			String text = r.str("content");
			if (text != null && text.contains("天气")) {
				return SocketRoutes.weather(r);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("commandType", "chat");
			if ("[SESSION]TxtInfoReq".equals(type) && ("满意".equals(text) || "不满意".equals(text))) {
				answer.addProperty("text", "感谢您的评价：" + text);
			} else {
				answer.addProperty("text", text == null || text.isEmpty() ? "" : "收到：" + text);
			}
			return answer;
		});
		// the "smart" back end's service card (form pattern) of a form the service sent
		StandIns.SMART_SERVER.route("/smart/appProvider/queryServiceProviderCard", r -> TalkService.pattern(r.str("cardId")));
	}

	/** The phone of the sender: the message API's key header, or its userId. */
	private static String user(JsonServer.Request r) {
		String key = r.headers.get("key");
		return key != null && !key.isEmpty() ? key : r.str("userId");
	}

	private static JsonServer.WithTop ok(String statusCode, Object content) {
		return new JsonServer.WithTop(Collections.<String, Object>singletonMap("statusCode", statusCode), content);
	}
}
