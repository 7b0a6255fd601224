/*
 * Runs an XMPP client as a process-wide singleton whose own worker thread drains a queue of
 * SmackTask objects (login, logout, send, delivery receipt, clean) and owns the connection. Other
 * classes enqueue work through addNewTask, and the loop handles it one task at a time, every 100
 * ms while idle. The loop also reconnects a dropped session, drawing on the retry budget in
 * mRetryTime. Connection-listener callbacks broadcast the link state to the service. Incoming chat
 * messages are forwarded to SmackPostMan, and their sender becomes the address that later sends
 * and receipts go to.
 */
package com.callator.smart360.o2o.talker;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.Smart360Service;
import com.callator.smart360.base.BaseDao;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.view.talk.AllInformation;
import com.callator.smart360.view.talk.HistoryPkg;

import java.io.IOException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public class SmackHelper implements Runnable, ChatManagerListener,
        ChatMessageListener {

    public static final String TAG = "__SESSION__" + "SMACK__HELPER__";

    private final String mHost = BaseDao.XMPP_SERVER_HOST_IP;

    private final int mPort = BaseDao.XMPP_SERVER_PORT;

    private final String mServerName = "cluster.openfire";

    private static SmackHelper theHelper = null;
    private Smart360Service serviceContext;

    /**
     * Written from the connection listener's callbacks, which Smack invokes on its own threads,
     * and read through isConnectionWoring; it changes only while a service context is set.
     */
    private boolean isConnectionWorking;

    private String mUserName = "";
    private String mPassWord = "";

    private Queue<SmackTask> mTasks = null;
    private AbstractXMPPConnection mConnection = null;
    private Thread mTaskThread = null;

    /**
     * Cleared only by exit, which ends the run loop for good.
     */
    private boolean mRunning = true;
    /**
     * Set once a LOGIN task has been handled, whether or not login succeeded, and cleared by
     * logout and exit; the run loop only attempts reconnects while it is set.
     */
    private boolean mLoggedIn = false;

    private SmackPostMan mPostMan = null;
    private Chat mChat = null;

    /**
     * Budget shared by login and reconnect failures: each failure takes one, each success restores
     * 5, and reconnects stop at zero until a new send task restores it.
     */
    private int mRetryTime = 5;

    /**
     * Default destination for sends and receipts; processMessage may replace it, and logout and
     * exit restore this value.
     */
    private String mTalkServer = "talkservice" + "@" + mServerName + "/" + "Smack";

    /**
     * Starts the worker thread at construction, so each new helper gets its own queue consumer.
     */
    protected SmackHelper() {
        mTasks = new LinkedBlockingQueue<SmackTask>();
        mTaskThread = new Thread(this);
        mTaskThread.start();
        mPostMan = SmackPostMan.getInstance();
    }

    public String currentTalkServer() {
        return mTalkServer;
    }

    public void setContext(Smart360Service serviceContext) {
        this.serviceContext = serviceContext;
    }



    public boolean isConnectionWoring() {
        return isConnectionWorking;
    }

    /**
     * When no service context has been set, both the broadcast and the flag update are skipped.
     * The extra key is the same string as the action.
     */
    private void onConnectionStatusChange(boolean isWorking) {
        if (serviceContext != null) {
            Intent intent = new Intent("BROADCAST_ACTION_XMPP_CONNECTION_STATUS_CHANGE");
            if (isWorking) {
                isConnectionWorking = true;
                intent.putExtra("BROADCAST_ACTION_XMPP_CONNECTION_STATUS_CHANGE", true);

            } else {
                isConnectionWorking = false;
                intent.putExtra("BROADCAST_ACTION_XMPP_CONNECTION_STATUS_CHANGE", false);
            }
            serviceContext.sendBroadcast(intent);
        }
    }

    public void setRetryTime(int retT) {
        mRetryTime = retT;
    }

    public static synchronized SmackHelper getHelper() {
        if (theHelper == null) {
            theHelper = new SmackHelper();
        }
        return theHelper;
    }

    /**
     * Reuses or creates the singleton and stores the credentials on it; getConnection takes its
     * login name and password from UserEntity.
     */
    public static synchronized SmackHelper getHelper(String name, String pwd) {
        theHelper = getHelper();
        theHelper.setUserName(name);
        theHelper.setPassWord(pwd);
        return theHelper;
    }

    // 获取离线信息
    private void getOfflineMessage() {
        // Offline messages take the same path through the post man as live ones; any of the three
        // listed failures is only printed, and the messages are dropped.
        OfflineMessageManager mOfflineMessage = new OfflineMessageManager(
                mConnection);
        List<Message> list = null;
        try {
            list = mOfflineMessage.getMessages();
            for (Message offlineMessage : list) {
                if (offlineMessage != null) {
                    mPostMan.onMessage(offlineMessage);
                }
            }
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    public synchronized void setUserName(String name) {
        this.mUserName = name;
    }

    public synchronized String getUserName() {
        return this.mUserName;
    }

    public synchronized void setPassWord(String pwd) {
        this.mPassWord = pwd;
    }

    public synchronized String getPassWord() {
        return this.mPassWord;
    }

    /**
     * The queue is a LinkedBlockingQueue, so producers can add while the worker polls. A new send
     * resets the retry budget, so reconnects resume even after it ran out.
     */
    public synchronized void addNewTask(SmackTask task) {
        mTasks.add(task);
        if (task.getType() == SmackTask.TASK_TYPE.TASK_SEND) {
            setRetryTime(5);
        }
    }

    /**
     * Connect and login are each skipped when already done, so a half-open connection is finished
     * rather than rebuilt. Presence is then sent and the listener registered. Any exception spends
     * one retry and returns false.
     */
    private boolean login() {
        boolean loggedIn = false;

        if (!UserEntity.getInstance().isLogin()) {
            return loggedIn;
        }

        if (mConnection == null) {
            mConnection = getConnection();
        }
        try {
            if (!mConnection.isConnected()) {
                mConnection.connect();
            }
            if (!mConnection.isAuthenticated()) {
                mConnection.login();
            }
            mConnection.sendStanza(new Presence(Presence.Type.available));

            ChatManager chatmanager = ChatManager.getInstanceFor(mConnection);
            setRecvMsgListener(chatmanager);
            loggedIn = true;
            mRetryTime = 5;

            LogMgr.getInstance().i(TAG, "Login succeed.");
        } catch (SmackException e) {
            e.printStackTrace();
            mRetryTime--;

            LogMgr.getInstance().i(TAG, "Login failed.");
        } catch (IOException e) {
            e.printStackTrace();
            mRetryTime--;
            LogMgr.getInstance().i(TAG, "Login failed.");
        } catch (XMPPException e) {
            e.printStackTrace();
            mRetryTime--;
            LogMgr.getInstance().i(TAG, "Login failed.");
        } catch (Exception e) {
            LogMgr.getInstance().i(TAG, "Login failed.");
            mRetryTime--;
            e.printStackTrace();
        }
        return loggedIn;
    }

    private XMPPTCPConnection getConnection(){

        // Prefers the original password and falls back to the stored one only when that is null;
        // the user's phone number is the login name.
        String pwd = UserEntity.getInstance().getOriginalPassword();

        if (pwd == null) {
            pwd = UserEntity.getInstance().getPassword();
        }

        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(UserEntity.getInstance().getUserPhone(), pwd)
                .setServiceName(mServerName)
                .setHost(mHost)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setPort(mPort)
                .setSendPresence(true).build();

        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        // Stanza replies wait up to 30000 ms before a NoResponseException.
        connection.setPacketReplyTimeout(30000);

        connection.addConnectionListener(new ConnectionListener() {

            @Override
            public void reconnectionSuccessful() {

            }

            @Override
            public void reconnectionFailed(Exception e) {

            }

            @Override
            public void reconnectingIn(int seconds) {
            }

            @Override
            public void connected(XMPPConnection xmppConnection) {
            }

            @Override
            public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
                // Only authentication counts as working, so a socket that is connected but not
                // logged in still reports the link as down.
                onConnectionStatusChange(true);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                if (e.getMessage() != null && e.getMessage().startsWith("conflict")) {

                }
                onConnectionStatusChange(false);
            }

            @Override
            public void connectionClosed() {
                onConnectionStatusChange(false);
            }
        });
        return connection;
    }

    /**
     * Returns true at once, without touching the retry budget, when the session is already up.
     * Otherwise the old connection is dropped and a new one is built, connected and logged in.
     */
    private boolean reconnect() {
        boolean result = false;

        try {
            if (!UserEntity.getInstance().isLogin()) {
                return false;
            }

            if (mConnection == null) {
                return false;
            }

            if(mConnection.isConnected() && mConnection.isAuthenticated()){
                mConnection.sendStanza(new Presence(Presence.Type.available));
                return true;
            }
            else
                mConnection.disconnect();

            // Each rebuild makes a new connection with its own listener, so status broadcasts keep
            // working after a reconnect.
            mConnection = getConnection();

            LogMgr.getInstance().i(TAG, "Start to reconnect.");
            mConnection.connect().login();
            mConnection.sendStanza(new Presence(Presence.Type.available));


            // The new connection has its own ChatManager, so this helper must be registered again
            // or incoming chats go unheard.
            ChatManager chatmanager = ChatManager.getInstanceFor(mConnection);
            setRecvMsgListener(chatmanager);
            result = true;
            mRetryTime = 5;

            LogMgr.getInstance().i(TAG, "Connect succeed.");
        } catch (SmackException e) {
            LogMgr.getInstance().i(TAG, "Connect failed.");
            mRetryTime--;
            e.printStackTrace();
        } catch (IOException e) {
            LogMgr.getInstance().i(TAG, "Connect failed.");
            mRetryTime--;
            e.printStackTrace();
        } catch (XMPPException e) {
            LogMgr.getInstance().i(TAG, "Connect failed.");
            mRetryTime--;
            e.printStackTrace();
        } catch (Exception e) {
            LogMgr.getInstance().i(TAG, "Connect failed.");
            mRetryTime--;
            e.printStackTrace();
        }

        return result;
    }

    private void setRecvMsgListener(ChatManager chatmanager) {
        chatmanager.addChatListener(this);
    }

    /**
     * Zeroing the budget and clearing mLoggedIn stops the run loop from reconnecting until the
     * next LOGIN task.
     */
    private void logout() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
        mRetryTime = 0;
        mConnection = null;
        mChat = null;
        mLoggedIn = false;
        mTalkServer = "talkservice"
                + "@" + mServerName + "/" + "Smack";
    }

    /**
     * The interrupt wakes the worker from its 100 ms sleep so it sees mRunning false. Clearing the
     * singleton makes the next getHelper build a fresh helper and thread.
     */
    private void exit() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
        mConnection = null;
        mChat = null;
        mRunning = false;
        mTaskThread.interrupt();
        theHelper = null;
        mLoggedIn = false;
        mTalkServer = "talkservice"
                + "@" + mServerName + "/" + "Smack";
    }

    /**
     * The task id becomes the stanza id, so a later receipt carrying that id can be matched to
     * this message. False means no connection object or a NotConnectedException.
     */
    private boolean send(String txt, String id) {
        boolean res = false;
        if (mConnection == null) {
            return res;
        }
        Message msg = new Message();
        msg.setStanzaId(id);
        msg.setFrom(mConnection.getUser());
        msg.setTo(mTalkServer);
        msg.setBody(txt);
        msg.setType(Message.Type.chat);
        try {
            mConnection.sendStanza(msg);
            res = true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        return res;
    }

    private boolean sendReceipt(String msgId) {
        boolean res = false;
        if (mConnection == null) {
            return res;
        }

        // A receipt is an empty-bodied chat message whose stanza id and DeliveryReceipt both carry
        // the acknowledged message's id.
        Message msg = new Message();
        msg.setStanzaId(msgId);
        msg.setFrom(mConnection.getUser());
        msg.setTo(mTalkServer);
        msg.setType(Message.Type.chat);
        msg.setBody("");
        msg.addExtension(new DeliveryReceipt(msgId));
        try {
            mConnection.sendStanza(msg);
            res = true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void run() {
        SmackTask t = null;
        SmackTask.TASK_TYPE type;
        boolean res = false;
        while (mRunning) {

            // While the user is signed out, queued tasks are left in place, only checked for a
            // CLEAN, and run after the next sign-in.
            if (!UserEntity.getInstance().isLogin()) {
                // 未登录状态
                if (mConnection != null) {
                    logout();
                }
                // 服务已销毁：未登录时也要结束（CLEAN可能排在未发出的回执之后），否则下次登录时先执行这个CLEAN。
                for (SmackTask task : mTasks) {
                    if (task.getType() == SmackTask.TASK_TYPE.TASK_CLEAN) {
                        exit();
                        break;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // Example: after a drop with mRetryTime at 5, up to five failed reconnects each skip
            // the queue; at 0 the loop falls through, and queued sends fail and spend their own
            // retries.
            if (mLoggedIn && UserEntity.getInstance().isLogin() && mConnection != null && !(mConnection.isConnected() && mConnection.isAuthenticated())) {
                if (mRetryTime > 0) {
                    // 连接已断开，重新连接。
                    res = reconnect();
                    if (!res) {
                        // 重新连接失败。
                        continue;
                    }
                }
            }


            // The isEmpty check followed by poll is enough here because this thread is the queue's
            // only consumer; the null check below is a further guard.
            if (mTasks.isEmpty()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            t = mTasks.poll();

            if (t == null) {
                continue;
            }

            type = t.getType();

            // NONE tasks are dropped without any action.
            if (type == SmackTask.TASK_TYPE.TASK_NONE) {
                continue;
            } else if (type == SmackTask.TASK_TYPE.TASK_LOGIN) {

                // A second LOGIN task is ignored once mLoggedIn is set; further attempts come from
                // the reconnect branch above.
                if (!mLoggedIn) {
                    res = login();

                    if (!res) {
                        //登录失败，交由上面的重连逻辑继续尝试。
                        mLoggedIn = true;
                    } else {
                        mLoggedIn = true;
                    }
                }

            } else if (type == SmackTask.TASK_TYPE.TASK_LOGOUT) {
                logout();
            } else if (type == SmackTask.TASK_TYPE.TASK_SEND) {
                res = send(t.getContent(), t.getId());
                if (!res) {
                    //发送失败
                    t.onTaskFailed();
                    //如果尝试次数未耗尽，重新加入待发队列。
                    if (t.getRetryTime() > 0) {
                        // Requeued at the tail behind newer tasks; this also restores the
                        // connection retry budget to 5.
                        addNewTask(t);
                    } else {
                        //否则，设置状态并回调主类告知发送失败。
                        AllInformation.getInstance().updateMessageStatus(t.getId(), HistoryPkg.MESSAGE_STATUS_SEND_FAILED, null);
                        // Gives up only after the task's own retries are spent; the stored message
                        // is marked failed before the post man is told.
                        mPostMan.onMessageSendFailed(t.getId());

                    }
                }
            } else if (type == SmackTask.TASK_TYPE.TASK_SEND_RECEIPT) {
                // A receipt whose retries run out is dropped with no status update or callback.
                final String id = t.getId();
                res = sendReceipt(id);
                if (!res) {
                    //发送失败
                    t.onTaskFailed();
                    //如果尝试次数未耗尽，重新加入待发队列。
                    if (t.getRetryTime() > 0) {
                        addNewTask(t);
                    }
                }
            } else if (type == SmackTask.TASK_TYPE.TASK_CLEAN) {
                // Reached only while the user is signed in; the signed-out branch above detects
                // CLEAN by scanning the queue instead.
                exit();
            }
        }
    }

    @Override
    public void processMessage(Chat chat, Message message) {
        //来自 admin 或 robot 的消息不改变当前会话对象。
        String talkServer = message.getFrom();
        if (talkServer.contains("admin") || talkServer.contains("robot")) {

        } else {
            // Any other sender becomes the target of later sends and receipts until logout or exit
            // resets it.
            mTalkServer = talkServer;
        }
        Log.i("request", "message==" + message.toString());
        // Messages from admin or robot senders are still forwarded; only the destination is left
        // unchanged.
        mPostMan.onMessage(message);
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        // Only chats opened by the remote side get this listener; this class sends stanzas
        // directly and never opens chats itself.
        if (!createdLocally) {// 非本地发起
            chat.addMessageListener(this);
        }
    }

    /**
     * Reads the device identifier from the telephony service of the application instance.
     */
    private String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) Smart360Application.instance
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return imei;
    }

}
