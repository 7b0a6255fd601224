/*
 * Routes incoming XMPP chat messages from Smack to the app's screens and engines. onMessage
 * separates delivery receipts from JSON bodies, queues a receipt task for each body that carries a
 * package sequence id, and chooses a route from the body's pkgType. Session messages go through
 * handleTalkMsg into chat history and the talk handler, and robot control messages go through
 * handleSpeechMsg to the robot handler; the remaining types go to the service handler, the
 * notification handler or the assistant engine. Screens register Android Handlers through the set
 * methods. Talk and push messages that arrive while no handler is registered are queued and
 * replayed in arrival order once a handler is set, and the home callback is told how many talk
 * messages are pending.
 */
package com.callator.smart360.o2o.talker;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.callator.smart360.Smart360Application;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxEngine;
import com.callator.smart360.model.session.AbsXMPPPackage;
import com.callator.smart360.model.session.BlockXMPPPackage;
import com.callator.smart360.model.session.JsonAnalysiser;
import com.callator.smart360.model.session.NormalXMPPPackage;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.view.talk.AllInformation;
import com.callator.smart360.view.talk.HistoryPkg;
import com.callator.smart360.view.talk.TalkFragment;
import com.callator.smart360.view.talk.TalkNotificater;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Process-wide singleton, so the XMPP receive path and every screen that registers a handler share
 * one set of handler fields and offline queues.
 */
public class SmackPostMan {
    /**
     * Message.what code placed on every Message built in onMessage; the memo branch overwrites it
     * with 291 before sending.
     */
    public static final int MESSAGE_ON_XMPP_MSG = 11111;// XMPPMessage 类型
    /**
     * Also used as the what code for microphone switch updates that handleSpeechMsg sends to the
     * robot handler.
     */
    public static final int MESSAGE_ON_XMPP_DEBUG = 22222;

    /**
     * Created lazily under getInstance's class lock.
     */
    private static SmackPostMan self = null;

    /**
     * Receivers for each kind of traffic; each stays null until a screen or service registers one,
     * and a message bound for a null handler is either queued or dropped, depending on its route.
     */
    private Handler mTalkHandler;
    private Handler mServierHandler;
    private Handler mRobotHandler;
    private Handler mNotificatonHandler;

    /**
     * Talk messages that arrived while no talk handler was set, in arrival order; they are
     * replayed once a talk handler is registered.
     */
    private ArrayList<Message> mTalkOfflineMsg = new ArrayList<Message>();
    /**
     * Push messages that arrived while no notification handler was set; setNotificationHandler
     * flushes this list and then clears it.
     */
    private ArrayList<Message> mNotificationOfflineMsg = new ArrayList<Message>();


    /**
     * Lets the home screen show the pending talk count; it is called with the queue size after a
     * talk message is queued or the queue is drained.
     */
    public interface OfflineMessageCallBack {
        public void onTalkOfflineMsgChange(int talkOfflineMsgNum);
    }

    /**
     * When null, changes to the pending talk count are not reported to anyone.
     */
    private OfflineMessageCallBack mHomeFragmentCallBack;

    private SmackPostMan() {
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot create two
     * instances.
     */
    public static synchronized SmackPostMan getInstance() {
        if (self == null) {
            self = new SmackPostMan();
        }
        return self;
    }

    private static final String TAG = "__POST_MAN__";


    /**
     * Entry point for each message Smack delivers. Receipt stanzas go to handleReceipt; any other
     * stanza needs a non-empty body, which is parsed as JSON to read pkgType and pkgSeqId.
     */
    public void onMessage(org.jivesoftware.smack.packet.Message message) {
        if (message.hasExtension("received", "urn:xmpp:receipts")) {
            LogMgr.getInstance().i(TAG,"OnMessage:message.hasExtension");
            handleReceipt(message);
        }
        else {
            LogMgr.getInstance().i(TAG,"getBody=OnMessage:"+message.getBody());
            String msgContent = message.getBody();
            if(msgContent != null && !msgContent.equals("")){
                // The Message is built before the type is known, so every branch below shares it,
                // with the raw JSON body as obj.
                Message msg = new Message();
                msg.what = MESSAGE_ON_XMPP_MSG;
                msg.obj = msgContent;
                // Both default to empty strings, so a failed parse leaves pkgType empty, no branch
                // below matches, and the message is dropped after logging. For example, a body
                // with pkgType "[PushMessage]" but no pkgSeqId throws after pkgType is set, so no
                // receipt task is queued but the push is still delivered.
                String pkgType="";
                String pkgSeqId="";
                try {
                    JSONObject jobj = new JSONObject(msgContent);
                    pkgType =  jobj.getString("pkgType");
                    pkgSeqId = jobj.getString("pkgSeqId");
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogMgr.getInstance().e(TAG,"Json analyse failed. Check the protocol.");
                }
                // The receipt for the sequence id goes through SmackHelper's task queue before
                // dispatch, so the sender is acknowledged even when no handler consumes the
                // message.
                if(!pkgSeqId.equals("") && pkgSeqId != null)
                {
                    SmackTask sendRecipent = new SmackTask(SmackTask.TASK_TYPE.TASK_SEND_RECEIPT);
                    sendRecipent.setId(pkgSeqId);
                    SmackHelper.getHelper().addNewTask(sendRecipent);
                }
                // A prefix match on [SESSION] admits every chat subtype, which handleTalkMsg tells
                // apart; robot control and memo types need an exact match.
                if (pkgType.startsWith("[SESSION]")){
                    handleTalkMsg(msgContent);
                } else if (pkgType.equals("[ROBOTCTLMSG]")) {
                    // A robot control body with a missing envelope field throws before anything is
                    // sent; catching it here keeps onMessage from failing on it.
                    try {
                        handleSpeechMsg(msgContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (pkgType.equals("[MEMO_MANAGER]")) {
                    Log.i("_POSTMAN_", "MEMO_MANAGER");
                    // The service handler receives memo messages under code 291 instead of
                    // MESSAGE_ON_XMPP_MSG; if no service handler is registered, the message is
                    // dropped rather than queued.
                    msg.what = 291;
                    if (mServierHandler != null) {
                        mServierHandler.sendMessage(msg);
                    }
                } else if (pkgType.startsWith("[VOICESTREAM]")
                        || pkgType.startsWith("[HOMEAPPLIANCE]")
                        || pkgType.startsWith("[MEDIA]")) {
                    // Voice, appliance and media packages are handled only when the application
                    // reports that the assistant is present; otherwise they are ignored. The
                    // engine gets the raw body first, then the notification handler gets the
                    // Message if one is registered, with no queueing.
                    if (Smart360Application.getInstance().isContainAssistant) {
                        SmartBoxEngine.XMPP_OnReceive(msgContent);
                        if (mNotificatonHandler != null) {
                            mNotificatonHandler.sendMessage(msg);
                        }
                    }
                } else if (pkgType.startsWith("[PushMessage]")){
                    // Push messages are the only route in this method that falls back to an
                    // offline queue.
                    if(mNotificatonHandler != null)
                    {
                        mNotificatonHandler.sendMessage(msg);
                    } else {
                        storeNotificationOfflineMsg(msg);
                    }
                }
            }else {
                LogMgr.getInstance().i(TAG,"OnMessage:message.getBody=null");
            }
        }
    }

    /**
     * 处理消息回执
     */
    private void handleReceipt(org.jivesoftware.smack.packet.Message message){
        if (message.hasExtension("received", "urn:xmpp:receipts"))
        {
            ExtensionElement packetReceivedExtension =message
                    .getExtension("received", "urn:xmpp:receipts");
            // The extension is serialized back to XML text and parsed with DOM to read its id
            // attribute; for example, <received xmlns='urn:xmpp:receipts' id='abc'/> yields "abc".
            CharSequence xml = packetReceivedExtension.toXML();
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Entity references are left as reference nodes instead of being replaced by their
            // text.
            builderFactory.setExpandEntityReferences(false);
            try {
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                InputStream is = new ByteArrayInputStream(("" + xml).getBytes());
                Document document = builder.parse(is);
                Element element = document.getDocumentElement();
                String id = element.getAttribute("id");
                AllInformation.getInstance().updateMessageStatus(id, HistoryPkg.MESSAGE_STATUS_SENT, "");
                // DOM's getAttribute returns an empty string when the attribute is absent, so this
                // check keeps a receipt without an id from reaching the talk screen.
                if(id !=null && !id.equals(""))
                {
                    Message msg = new Message();
                    msg.what = TalkFragment.MESSAGE_ON_XMPP_MSG_RECEIPT;
                    msg.obj = id;
                    if (mTalkHandler != null) {
                        mTalkHandler.sendMessage(msg);
                    }
                }
            }
            catch (Exception e)
            {
                // Any parse failure is only printed, so that receipt never reaches the talk
                // screen.
                e.printStackTrace();
            }
        }
    }

    /**
     * Has the same effect as the end of handleReceipt, for callers that already hold the package
     * id; there is no empty check here, and the notice is dropped when no talk handler is
     * registered.
     */
    public void onReceipt(String packageID) {
        AllInformation.getInstance().updateMessageStatus(packageID, HistoryPkg.MESSAGE_STATUS_SENT, "");
        Message msg = new Message();
        msg.what = TalkFragment.MESSAGE_ON_XMPP_MSG_RECEIPT;
        msg.obj = packageID;
        if (mTalkHandler != null) {
            mTalkHandler.sendMessage(msg);
        }
    }

    /**
     * 处理机器人控制消息
     */
    private void handleSpeechMsg(String content) throws JSONException {
        // Copies the envelope into a NormalXMPPPackage, then acts on content.command. getString,
        // getInt and getLong throw when an envelope field is missing, so such a package is
        // rejected before any Message is sent. cmdSendMsg2App forwards a download URL,
        // cmdDevStatusUpdate sends one Message per device entry, and cmdSetRunMode forwards a mode
        // and the remaining energy.
        Message msg = new Message();
        JSONObject jo = new JSONObject(content);
        NormalXMPPPackage nor = new NormalXMPPPackage() ;
        nor.setReceiveTime(System.currentTimeMillis());
        nor.setProtocolType(jo.getString("protocolType"));
        nor.setReserved1(jo.getString("reserved1"));
        nor.setReserved2(jo.getString("reserved2"));
        nor.setAppId(jo.getString("appId"));
        nor.setRootId(jo.getString("rootId"));
        nor.setDevSn(jo.getString("devSN"));
        nor.setSendTime(jo.getLong("sendTime"));
        nor.setSendId(jo.getInt("sendId"));
        nor.setSendName(jo.getString("sendName"));
        nor.setReceiveTime(jo.getLong("receiveTime"));
        nor.setReceiveId(jo.getInt("receiveId"));
        nor.setReceiveName(jo.getString("receiveName"));
        nor.setErrorCode(jo.getString("errorCode"));
        nor.setErrorMsg(jo.getString("errorMsg"));
        nor.setPkgDirection(jo.getString("pkgDirection"));
        nor.setPkgSeqId(jo.getString("pkgSeqId"));
        nor.setPkgType(jo.getString("pkgType"));
        JSONObject cont = jo.getJSONObject("content");
        LogMgr.getInstance().i(TAG,"handleSpeechMsg"+nor.getPkgType());

        if(nor.getPkgType().equals("[ROBOTCTLMSG]")){
            LogMgr.getInstance().i("OnSpeech","OnSpeech:"+nor.getContent());
            try {

                String command = cont.getString("command");
                LogMgr.getInstance().i("OnSpeech","command:"+command);
                // The three command checks are independent ifs; since command is a single string,
                // at most one of them matches.
                if(command.equals("cmdSendMsg2App")){
                    JSONObject cmnData =  cont.getJSONObject("cmdData");
                    String downpath  =   cmnData.getString("msgURL");
                    Log.d(TAG,"handleSpeechMsg() : downpath = " +downpath);
                    // The package's content is replaced by the URL, and the whole package becomes
                    // obj, so the robot handler reads the URL through getContent.
                    nor.setContent(downpath);
                    msg.what = TalkFragment.MESSAGE_ON_XMPP_SPEEPCH;
                    msg.obj = nor;
                    Log.d(TAG,"handleSpeechMsg() : mRobotHandler = " + mRobotHandler);
                    if(mRobotHandler != null){
                        mRobotHandler.sendMessage(msg);
                    }
                }
                if(command.equals("cmdDevStatusUpdate")){
                    JSONArray cmdData = cont.getJSONArray("cmdData");
                    for(int i =0; i<cmdData.length();i++){
                        // A fresh Message is used for each device entry because Android refuses to
                        // enqueue a Message that is already queued.
                        msg = new Message();
                        JSONObject devData = cmdData.getJSONObject(i);
                        // A camera sends code 22221 with contentURL as obj when switched ON, or
                        // with "OFF" as obj when switched OFF. For example, [{CAMERA, ON, url u},
                        // {MICROPHONE, OFF}] sends (22221, u) and then (MESSAGE_ON_XMPP_DEBUG,
                        // "OFF").
                        if(devData.getString("devType").equals("CAMERA")){
                            if(devData.getString("switch").equals("ON")){
                                String url = devData.getString("contentURL");
                                LogMgr.getInstance().i("OnSpeech","url:"+url);
                                msg.what = 22221;
                                msg.obj = url;
                            }
                            if(devData.getString("switch").equals("OFF")){
                                msg.what = 22221;
                                msg.obj = "OFF";
                            }
                            if(mRobotHandler != null){
                                mRobotHandler.sendMessage(msg);
                            }

                        }
                        if(devData.getString("devType").equals("MICROPHONE")){
                            if(devData.getString("switch").equals("ON")){
                                msg.what = MESSAGE_ON_XMPP_DEBUG ;
                                msg.obj = "ON";
                            }
                            if(devData.getString("switch").equals("OFF")){
                                msg.what = MESSAGE_ON_XMPP_DEBUG ;
                                msg.obj = "OFF";
                            }
                            if(mRobotHandler != null){
                                mRobotHandler.sendMessage(msg);
                            }
                        }
                    }
                }
                if(command.equals("cmdSetRunMode")){
                    JSONObject cmdData =  cont.getJSONObject("cmdData");
                    String mode  =   cmdData.getString("mode");
                    // getInt throws when energyLeft is not numeric, and then nothing is sent for
                    // this command.
                    int energyLeft = cmdData.getInt("energyLeft");

                    // The mode string travels as obj and the energy level in arg1.
                    msg.what = 22223;
                    msg.obj = mode;
                    msg.arg1 = energyLeft;
                    if(mRobotHandler != null){
                        mRobotHandler.sendMessage(msg);
                    }
                }

            } catch (JSONException e) {
                // A bad device entry stops the loop here, and Messages already sent for earlier
                // entries stay sent.
                e.printStackTrace();
            }
            LogMgr.getInstance().i("OnSpeech","OnSpeech:send");
        }


    }

    /**
     * 处理对话
     */
    private void handleTalkMsg(String content) {
        // JsonAnalysiser turns the body into a package subclass; the casts below expect a
        // NormalXMPPPackage for the text, URL, image and mix types and a BlockXMPPPackage for
        // Smallblock.
        AbsXMPPPackage pkg = new JsonAnalysiser().Analysis(content);
        // The receive time is stamped with the local clock at the moment of handling.
        pkg.setReceiveTime(System.currentTimeMillis());
        Gson gs = new Gson();
        gs.toJson(pkg);
        LogMgr.getInstance().i(TAG,"handleTalkMsg==OnMessage:" + pkg.getPkgType());
        Message msg = new Message();
        // Text, URL, image and mix messages each add a received history record keyed by pkgSeqId,
        // and the handler gets the content string.
        if (pkg.getPkgType().equals("[SESSION]TxtRes")) {
            NormalXMPPPackage nor = (NormalXMPPPackage) pkg;
            LogMgr.getInstance().i("OnText","OnText:"+nor.getContent());
            AllInformation.getInstance().onHistory(new HistoryPkg(nor.getReceiveTime(), HistoryPkg.TYPE_TEXT, HistoryPkg.DIRECTION_RECEIVED, nor.getContent(), HistoryPkg.MESSAGE_STATUS_RECEIVED, nor.getPkgSeqId()));
            msg.what = TalkFragment.MESSAGE_ON_XMPP_MSG_TEXT;
            msg.obj = nor.getContent();
            // A system notification is raised only while the app is not in the foreground.
            if (!isAppRunningForeground()) {
                new TalkNotificater().sendNotification(TalkNotificater.NotificationType.NOTIFICATION_TYPE_TEXT_MSG,
                        "米奇给您发送了新的消息", nor.getContent());
            }
        } else if (pkg.getPkgType().equals("[SESSION]UrlRes")) {
            NormalXMPPPackage nor = (NormalXMPPPackage) pkg;
            LogMgr.getInstance().i(TAG,"OnUrl:"+nor.getContent());
            AllInformation.getInstance().onHistory(new HistoryPkg(nor.getReceiveTime(), HistoryPkg.TYPE_URL, HistoryPkg.DIRECTION_RECEIVED, nor.getContent(), HistoryPkg.MESSAGE_STATUS_RECEIVED, nor.getPkgSeqId()));
            msg.what = TalkFragment.MESSAGE_ON_XMPP_MSG_URL;
            msg.obj = nor.getContent();
            if (!isAppRunningForeground()) {
                new TalkNotificater().sendNotification(TalkNotificater.NotificationType.NOTIFICATION_TYPE_TEXT_MSG,
                        "米奇给您发送了新的消息", nor.getContent());
            }
        } else if (pkg.getPkgType().equals("[SESSION]ImgRes")) {
            NormalXMPPPackage nor = (NormalXMPPPackage) pkg;
            LogMgr.getInstance().i(TAG,"OnImage:"+nor.getContent());
            AllInformation.getInstance().onHistory(new HistoryPkg(nor.getReceiveTime(), HistoryPkg.TYPE_IMAGE, HistoryPkg.DIRECTION_RECEIVED, nor.getContent(), HistoryPkg.MESSAGE_STATUS_RECEIVED, nor.getPkgSeqId()));
            msg.what = TalkFragment.MESSAGE_ON_XMPP_MSG_IMAGE;
            msg.obj = nor.getContent();
            if (!isAppRunningForeground()) {
                new TalkNotificater().sendNotification(TalkNotificater.NotificationType.NOTIFICATION_TYPE_TEXT_MSG,
                        "米奇给您发送了新的图片", "点击查看");
            }
        } else if (pkg.getPkgType().equals("[SESSION]TxtImgRes")) {
            NormalXMPPPackage nor = (NormalXMPPPackage) pkg;
            LogMgr.getInstance().i(TAG,"OnMix:"+nor.getContent());
            AllInformation.getInstance().onHistory(new HistoryPkg(nor.getReceiveTime(), HistoryPkg.TYPE_MIX, HistoryPkg.DIRECTION_RECEIVED, nor.getContent(), HistoryPkg.MESSAGE_STATUS_RECEIVED, nor.getPkgSeqId()));
            msg.what = TalkFragment.MESSAGE_ON_XMPP_MSG_MIX;
            msg.obj = nor.getContent();
            if (!isAppRunningForeground()) {
                new TalkNotificater().sendNotification(TalkNotificater.NotificationType.NOTIFICATION_TYPE_TEXT_MSG,
                        "米奇给您发送了新的消息", "点击查看");
            }
        } else if (pkg.getPkgType().equals("[SESSION]NormalFormRes")) {
            // Forms and orders are not written to history here, and the handler receives the whole
            // raw JSON so it can read the form itself.
            if (!isAppRunningForeground()) {
                new TalkNotificater()
                        .sendNotification(TalkNotificater.NotificationType.NOTIFICATION_TYPE_TEXT_MSG,
                                "米奇给您发送了新的表单", "点击查看");
            }
            msg.what = TalkFragment.MESSAGE_ON_XMPP_MSG_FORM;
            msg.obj = content;

        } else if (pkg.getPkgType().equals("[SESSION]OrderFormRes")) {
            if (!isAppRunningForeground()) {
                new TalkNotificater().sendNotification(TalkNotificater.NotificationType.NOTIFICATION_TYPE_TEXT_MSG,
                        "米奇给您发送了新的订单", "点击查看");
            }
            msg.what = TalkFragment.MESSAGE_ON_XMPP_MSG_ORDERFORM;
            msg.obj = content;

        } else if (pkg.getPkgType().equals("[SESSION]Smallblock"))
        {
            // For a block package, the history record and the UI both use the data string of the
            // package content.
            BlockXMPPPackage nor = (BlockXMPPPackage) pkg ;
            LogMgr.getInstance().i(TAG,"OnBlock:"+nor.getContent().getData());
            AllInformation.getInstance().onHistory(new HistoryPkg(nor.getReceiveTime(), HistoryPkg.TYPE_BLOCK_POSITION, HistoryPkg.DIRECTION_RECEIVED, nor.getContent().getData(),HistoryPkg.MESSAGE_STATUS_RECEIVED, pkg.getPkgSeqId()));
            msg.what = TalkFragment.MESSAGE_ON_XMPP_BLOCK_POSITION;
            msg.obj = nor.getContent().getData();
            if (!isAppRunningForeground()) {
                new TalkNotificater().sendNotification(TalkNotificater.NotificationType.NOTIFICATION_TYPE_TEXT_MSG,
                        "米奇给您发送了新的消息", "点击查看");
            }
        }
        // Message.what defaults to 0, so an unrecognized [SESSION] subtype leaves it 0 and is
        // dropped without a history record.
        if (msg.what == 0) {
            return;
        }
        if (mTalkHandler != null) {
            mTalkHandler.sendMessage(msg);
        } else {
            // With no talk handler the message is queued and the callback gets the new count; for
            // example, three texts arriving while the talk screen is closed report 1, 2, then 3.
            storeTalkOfflineMsg(msg);
            if(mHomeFragmentCallBack != null)
            {
                mHomeFragmentCallBack.onTalkOfflineMsgChange(getTalkOfflineMsgNum());
            }
        }
    }

    /**
     * Shows locally produced text as if it were an incoming message. A random UUID serves as its
     * sequence id because there is no server package, and the text follows the same history,
     * notification and queueing path as a real text message.
     */
    public void onFakeTalkMessage(String content) {
        if (!TextUtils.isEmpty(content)) {
            AllInformation.getInstance().onHistory(
                    new HistoryPkg(System.currentTimeMillis(), HistoryPkg.TYPE_TEXT, HistoryPkg.DIRECTION_RECEIVED, content,
                            HistoryPkg.MESSAGE_STATUS_RECEIVED,
                            UUID.randomUUID().toString()));
            Message msg = new Message();
            msg.what = TalkFragment.MESSAGE_ON_XMPP_MSG_TEXT;
            msg.obj = content;
            if (!isAppRunningForeground()) {
                new TalkNotificater().sendNotification(
                        TalkNotificater.NotificationType.NOTIFICATION_TYPE_TEXT_MSG,
                        "米奇给您发送了新的消息", content);
            }
            if (mTalkHandler != null) {
                mTalkHandler.sendMessage(msg);
            } else {
                storeTalkOfflineMsg(msg);
                if (mHomeFragmentCallBack != null) {
                    mHomeFragmentCallBack
                            .onTalkOfflineMsgChange(getTalkOfflineMsgNum());
                }
            }
        }
    }

    /**
     * A send failure is reported only to a registered talk handler; it is not queued.
     */
    public void onMessageSendFailed(String sendID )
    {
        // 通知消息发送失败
        if(sendID !=null && !sendID.equals(""))
        {
            Message msg = new Message();
            msg.what = TalkFragment.MESSAGE_ON_MSG_SEND_FAILED;
            msg.obj = sendID;
            if (mTalkHandler != null) {
                mTalkHandler.sendMessage(msg);
            }
        }


    }
    /**
     * 判断app是否在前台运行
     */
    private boolean isAppRunningForeground() {
        // getRunningTasks(1) returns at most the top task, and the app counts as foreground when
        // that task's top activity belongs to this app's package.
        ActivityManager am = (ActivityManager) Smart360Application.instance.getSystemService(Context.ACTIVITY_SERVICE);
        // No running task of the app means it is not in the foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) return false;
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(Smart360Application.instance.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Registers the talk handler and replays queued talk messages in order, removing each one once
     * it has been sent. With a null handler nothing is sent and the queue is kept. Holding the
     * same lock as storeTalkOfflineMsg means no message can be queued between this drain and the
     * new handler taking effect.
     */
    public synchronized void setTalkHanlder(Handler hander) {
        mTalkHandler = hander;
        if (mTalkOfflineMsg.size() > 0) {
            Iterator<Message> it = mTalkOfflineMsg.iterator();
            while (it.hasNext()) {
                Message msg = it.next();
                if (hander != null) {
                    hander.sendMessage(msg);
                    it.remove();
                }
            }
            if (mHomeFragmentCallBack != null) {
                mHomeFragmentCallBack.onTalkOfflineMsgChange(getTalkOfflineMsgNum());
            }
        }
    }

    public synchronized void setServierHanlder(Handler hander) {
        mServierHandler = hander;
        if (mTalkOfflineMsg.size() > 0) {
            Iterator<Message> it = mTalkOfflineMsg.iterator();
            while (it.hasNext()) {
                Message msg = it.next();
                if (hander != null) {
                    hander.sendMessage(msg);
                    it.remove();
                }
            }
        }
    }

    public synchronized void setRobotHanlder(Handler hander) {
        mRobotHandler = hander;
        if (mTalkOfflineMsg.size() > 0) {
            Iterator<Message> it = mTalkOfflineMsg.iterator();
            while (it.hasNext()) {
                Message msg = it.next();
                if (hander != null) {
                    hander.sendMessage(msg);
                    it.remove();
                }
            }
        }
    }

    /**
     * Clearing the handler leaves the queue untouched, and talk messages that arrive afterwards
     * are queued.
     */
    public void clearTalkHandler() {
        mTalkHandler = null;
    }
    public void clearServiceHandler() {
        mServierHandler = null;
    }
    public void clearRobotHandler() {
        mRobotHandler = null;
    }

    /**
     * Flushes held push messages in arrival order and then empties the list; a null handler leaves
     * the list as it is.
     */
    public synchronized void setNotificationHandler(Handler handler) {
        mNotificatonHandler = handler;
        //把离线消息发送出去
        if (handler != null && mNotificationOfflineMsg.size() > 0) {
            for (Message msg : mNotificationOfflineMsg) {
                handler.sendMessage(msg);
            }
            mNotificationOfflineMsg.clear();
        }
    }

    public void clearNotificationHandler() {
        mNotificatonHandler = null;
    }

    /**
     * The value reported to the home callback after each queue or drain.
     */
    public int getTalkOfflineMsgNum() {
        return mTalkOfflineMsg.size();
    }

    public void setHomeFragmentCallBack(OfflineMessageCallBack callBack) {
        mHomeFragmentCallBack = callBack;
    }

    public void clearHomeFragmentCallBack() {
        mHomeFragmentCallBack = null;
    }

    /**
     * Rechecks the handler under the lock, so a handler registered after the caller's null check
     * receives the message directly instead of leaving it in a queue that was just drained.
     */
    private synchronized void storeTalkOfflineMsg(Message msg) {
        if (mTalkHandler != null) {
            mTalkHandler.sendMessage(msg);
        } else {
            mTalkOfflineMsg.add(msg);
        }
    }

    /**
     * The same recheck for push messages, under the lock that setNotificationHandler also holds.
     */
    private synchronized void storeNotificationOfflineMsg(Message msg) {
        if (mNotificatonHandler != null) {
            mNotificatonHandler.sendMessage(msg);
        } else {
            mNotificationOfflineMsg.add(msg);
        }
    }
}
