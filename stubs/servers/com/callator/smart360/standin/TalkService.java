/*
 * Stand-in for the vendor's chat service (the message API behind message.example:9134 and its XMPP side,
 * talkservice@cluster.openfire on Openfire): a Smack client logged in to the local prosody that answers what
 * the app sends over HTTP with an XMPP package in the formats the app reads ([SESSION]TxtRes/UrlRes/ImgRes/
 * Smallblock/NormalFormRes, [ROBOTCTLMSG] voice messages), computed from what was sent. Answers for a user
 * who is not connected are kept for fetchOfflineMessage. The patterns of the forms it sends are kept for the
 * "smart" back end's service card query, and a submitted form is answered with the values it holds.
 */
package com.callator.smart360.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TalkService {

	public static final String NAME = "talkservice";
	/** Its password (stubs/prosody/start.sh registers the MD5 of it). */
	public static final String PASSWORD = "talkservice";
	/** The robot FTP host of the app (BaseDao.FTP_SERVER_ROBOT_HOST_IP), where voice messages are kept. */
	static final String ROBOT_FTP_HOST = "metaupload.vendor-test.example";

	private static XMPPTCPConnection connection;
	private static final Map<String, List<JsonObject>> OFFLINE = new ConcurrentHashMap<String, List<JsonObject>>();
	/** What the app sent over HTTP, per user (content objects), and the receipts it sent back over XMPP. */
	public static final Map<String, List<JsonObject>> SENT = new ConcurrentHashMap<String, List<JsonObject>>();
	public static final List<String> RECEIPTS = new CopyOnWriteArrayList<String>();
	/** The patterns (service cards) of the forms sent, by cardId. */
	private static final Map<String, JsonObject> PATTERNS = new ConcurrentHashMap<String, JsonObject>();

	private TalkService() {
	}

	static synchronized XMPPTCPConnection connection() throws Exception {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			return connection;
		}
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setUsernameAndPassword(NAME, PASSWORD).setServiceName(XmppAccounts.DOMAIN)
				.setHost("127.0.0.1").setPort(5222).setResource("Smack")
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build();
		XMPPTCPConnection c = new XMPPTCPConnection(config);
		c.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza stanza) {
				DeliveryReceipt r = stanza.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
				if (r != null) {
					RECEIPTS.add(r.getId());
				}
			}
		}, new StanzaTypeFilter(Message.class));
		c.connect().login();
		connection = c;
		return c;
	}

	/** Is the user's app connected (its Smack resource answers a ping)? */
	public static boolean online(String phone) {
		try {
			return PingManager.getInstanceFor(connection()).ping(phone + "@" + XmppAccounts.DOMAIN + "/Smack", 3000);
		} catch (Exception e) {
			return false;
		}
	}

	/** A package from the service to the user, with the header the app's parsers require. */
	static JsonObject pkg(String phone, String sn, String type) {
		JsonObject p = new JsonObject();
		long now = System.currentTimeMillis();
		p.addProperty("protocolVersion", "1.0.0.0");
		p.addProperty("protocolType", "Server_App");
		p.addProperty("reserved1", "");
		p.addProperty("reserved2", "");
		p.addProperty("appId", "YOUR_APP_ID");
		p.addProperty("rootId", "YOUR_ROOT_ID");
		p.addProperty("devSn", sn == null ? "" : sn);
		p.addProperty("devSN", sn == null ? "" : sn);
		p.addProperty("sendTime", now);
		p.addProperty("sendId", 0);
		p.addProperty("sendName", NAME);
		p.addProperty("receiveTime", now);
		Accounts.User user = Accounts.find(phone);
		p.addProperty("receiveId", user == null ? 0 : user.id);
		p.addProperty("receiveName", phone);
		p.addProperty("errorCode", "0");
		p.addProperty("errorMsg", "");
		p.addProperty("pkgDirection", "Response");
		p.addProperty("pkgSeqId", UUID.randomUUID().toString());
		p.addProperty("pkgType", type);
		return p;
	}

	/** Sends a package to the user over XMPP; false when the user is not connected (nothing is sent). */
	public static boolean send(String phone, JsonObject pkg) {
		if (!online(phone)) {
			return false;
		}
		try {
			Message m = new Message(phone + "@" + XmppAccounts.DOMAIN, Message.Type.chat);
			m.setStanzaId(pkg.get("pkgSeqId").getAsString());
			m.setBody(pkg.toString());
			connection().sendStanza(m);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The service's answer to what the user sent (the message API's content), over XMPP or kept offline. */
	static void answer(String phone, JsonObject sent) {
		SENT.computeIfAbsent(phone, k -> new CopyOnWriteArrayList<JsonObject>()).add(sent);
		String sn = sent.has("toUserId") && !sent.get("toUserId").isJsonNull() ? sent.get("toUserId").getAsString() : "";
		String data = sent.has("data") ? sent.get("data").getAsString() : "";
		JsonObject pkg;
		String offline;
		if ("file".equals(sent.has("msgType") ? sent.get("msgType").getAsString() : "")) {
			String url = keepVoice(data, sent.has("fileType") ? sent.get("fileType").getAsString() : "wav");
			pkg = pkg(phone, sn, "[ROBOTCTLMSG]");
			JsonObject content = new JsonObject();
			content.addProperty("command", "cmdSendMsg2App");
			JsonObject cmdData = new JsonObject();
			cmdData.addProperty("msgType", "voice");
			cmdData.addProperty("msgURL", url);
			content.add("cmdData", cmdData);
			pkg.add("content", content);
			offline = url;
		} else {
			String text = data.trim();
			if (text.startsWith("<MediaControl>")) {
				String action = text.replaceAll("</?MediaControl>", "");
				pkg = text(phone, sn, "[SESSION]TxtRes", "已向" + (sn.isEmpty() ? "机器人" : sn) + "发送媒体控制：" + action);
			} else if (text.startsWith("http://") || text.startsWith("https://")) {
				pkg = text(phone, sn, "[SESSION]UrlRes", text);
			} else if (text.contains("网页") || text.contains("链接")) {
				pkg = text(phone, sn, "[SESSION]UrlRes", "http://service.example/api/search?q=" + encode(text));
			} else if (text.contains("图片")) {
				pkg = text(phone, sn, "[SESSION]ImgRes", "http://service.example/api/image?q=" + encode(text));
			} else if (text.contains("位置")) {
				pkg = pkg(phone, sn, "[SESSION]Smallblock");
				JsonObject block = new JsonObject();
				block.addProperty("data", text);
				pkg.add("content", block);
			} else if (text.contains("表单")) {
				pkg = pkg(phone, sn, "[SESSION]NormalFormRes");
				JsonObject form = new JsonObject();
				String cardId = "form-" + Math.abs(text.hashCode());
				form.addProperty("cardId", cardId);
				form.addProperty("version", 1);
				// the form's first field holds what was asked; the other two are left for the user
				JsonObject asked = new JsonObject();
				asked.addProperty("componentId", 1);
				asked.addProperty("widgetId", 1);
				asked.addProperty("value", text);
				JsonArray values = new JsonArray();
				values.add(asked);
				form.add("data", values);
				pkg.add("content", form);
				JsonObject pattern = new JsonObject();
				pattern.addProperty("cardId", cardId);
				pattern.addProperty("version", 1);
				pattern.addProperty("cardName", "服务预约");
				JsonArray components = new JsonArray();
				components.add(component(1, "需求", "text", null));
				components.add(component(2, "时间", "single", "今天#@明天#@后天"));
				components.add(component(3, "附加", "multiple", "擦窗#@冰箱清洁#@收纳"));
				pattern.add("components", components);
				PATTERNS.put(cardId, pattern);
			} else if ("留言".equals(text)) {
				pkg = text(phone, sn, "[SESSION]TxtRes", "请说出您要留给" + (sn.isEmpty() ? "机器人" : sn) + "的话");
			} else {
				pkg = text(phone, sn, "[SESSION]TxtRes", "收到：" + text);
			}
			offline = pkg.get("content").isJsonPrimitive() ? pkg.get("content").getAsString() : pkg.get("content").toString();
		}
		if (!send(phone, pkg)) {
			JsonObject kept = new JsonObject();
			kept.addProperty("msgType", sent.has("msgType") ? sent.get("msgType").getAsString() : "text");
			kept.addProperty("data", offline);
			OFFLINE.computeIfAbsent(phone, k -> new CopyOnWriteArrayList<JsonObject>()).add(kept);
		}
	}

	/** A pattern component of one widget (widgetId 1). */
	private static JsonObject component(int componentId, String name, String type, String buttons) {
		JsonObject widget = new JsonObject();
		widget.addProperty("widgetId", 1);
		widget.addProperty("name", name);
		widget.addProperty("type", type);
		widget.addProperty("buttons", buttons);
		JsonArray widgets = new JsonArray();
		widgets.add(widget);
		JsonObject component = new JsonObject();
		component.addProperty("componentId", componentId);
		component.add("widgets", widgets);
		return component;
	}

	/** The pattern of a form this service sent (/smart/appProvider/queryServiceProviderCard). */
	static JsonObject pattern(String cardId) throws JsonServer.Failure {
		JsonObject pattern = cardId == null ? null : PATTERNS.get(cardId);
		if (pattern == null) {
			throw new JsonServer.Failure("2001", "no such service card: " + cardId);
		}
		return pattern;
	}

	/** The answer to a submitted form ([SESSION]NormalFormConfirm): the values it holds. */
	static JsonObject confirm(JsonObject form) throws JsonServer.Failure {
		pattern(form.get("cardId").getAsString());
		List<String> values = new ArrayList<String>();
		for (JsonElement data : form.getAsJsonArray("data")) {
			values.add(data.getAsJsonObject().get("value").getAsString().replace("#@", "、"));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("commandType", "chat");
		answer.addProperty("text", "信息已提交：" + String.join("，", values));
		return answer;
	}

	private static JsonObject text(String phone, String sn, String type, String content) {
		JsonObject p = pkg(phone, sn, type);
		p.addProperty("content", content);
		return p;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Stores an uploaded voice file on the robot FTP stand-in; returns its ftp:// URL as the robot sends it. */
	static String keepVoice(String base64, String type) {
		String dir = "/voice/" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		String name = "voice_" + System.currentTimeMillis() + "." + type;
		try {
			File folder = new File(FtpStandIn.root(), dir);
			folder.mkdirs();
			Files.write(new File(folder, name).toPath(), Base64.getMimeDecoder().decode(base64));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return "ftp://" + ROBOT_FTP_HOST + ":21" + dir + "/" + name;
	}

	/** How many answers are kept for the user's next fetchOfflineMessage. */
	public static int offlineCount(String phone) {
		List<JsonObject> kept = OFFLINE.get(phone);
		return kept == null ? 0 : kept.size();
	}

	/** Takes the kept answers of the user (fetchOfflineMessage). */
	static List<JsonObject> takeOffline(String phone) {
		List<JsonObject> kept = phone == null ? null : OFFLINE.remove(phone);
		return kept == null ? Collections.<JsonObject>emptyList() : new ArrayList<JsonObject>(kept);
	}
}
