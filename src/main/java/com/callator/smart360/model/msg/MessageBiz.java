/*
 * Process-wide singleton that keeps an unread-message counter and runs message list, detail and
 * delete requests on new background threads. Each request calls MessageDao, then hands the result
 * or the caught exception to notifyUpLayer. That method posts it to the main looper, so the
 * callback's onEvent always runs on the UI thread with one of the IMessageNotifyCallbk codes.
 */
package com.callator.smart360.model.msg;

import android.os.Handler;
import android.os.Looper;

import com.callator.smart360.model.user.UserEntity;

/**
 * 站内信业务：未读消息计数，以及在后台线程访问MessageDao、在主线程回调结果
 */
public class MessageBiz {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static MessageBiz instance = new MessageBiz();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this instance's monitor; all three counter methods are synchronized so increments
     * from several threads are not lost.
     */
    private int mNewMessageCount = 0;

    private MessageBiz() {
    }

    public static MessageBiz getInstance() {
        return instance;
    }

    public synchronized void addNewMessage() {
        mNewMessageCount++;
    }

    public synchronized int getNewMessageCount() {
        return mNewMessageCount;
    }

    public synchronized void clearNewMessage() {
        mNewMessageCount = 0;
    }

    /**
     * 结果：1 MessageListPkg / 2 Exception
     */
    public void getMessageList(final int currentPage, final int pageSize, final IMessageNotifyCallbk callbk) {
        // A fresh thread per call; concurrent calls run in parallel and their callbacks may arrive
        // in any order.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The user id is read when the worker thread runs, not at the moment
                    // getMessageList was called.
                    int userId = UserEntity.getInstance().getUserId();
                    MessageListPkg pkg = new MessageDao().findMessageList(userId, currentPage, pageSize);
                    notifyUpLayer(callbk, IMessageNotifyCallbk.GET_MESSAGE_LIST_RESULT, pkg);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(callbk, IMessageNotifyCallbk.GET_MESSAGE_LIST_EXCEPTION, e);
                }
            }
        }.start();
    }

    /**
     * 结果：3 MessageBasePkg的具体子类 / 4 Exception
     */
    public void getMessageDetail(final String id, final IMessageNotifyCallbk callbk) {
        new Thread() {
            @Override
            public void run() {
                try {
                    MessageBasePkg pkg = new MessageDao().findMessageDetail(id);
                    notifyUpLayer(callbk, IMessageNotifyCallbk.GET_MESSAGE_DETAIL_RESULT, pkg);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(callbk, IMessageNotifyCallbk.GET_MESSAGE_DETAIL_EXCEPTION, e);
                }
            }
        }.start();
    }

    /**
     * @param ids 以"#@"分隔的消息ID；结果：5 成功 / 6 Exception
     */
    public void deleteMessage(final String ids, final IMessageNotifyCallbk callbk) {
        new Thread() {
            @Override
            public void run() {
                try {
                    new MessageDao().deleteMessages(ids);
                    // Success carries a null param, so the callback only learns that deletion
                    // finished.
                    notifyUpLayer(callbk, IMessageNotifyCallbk.DELETE_MESSAGE_RESULT, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(callbk, IMessageNotifyCallbk.DELETE_MESSAGE_EXCEPTION, e);
                }
            }
        }.start();
    }

    private void notifyUpLayer(final IMessageNotifyCallbk callbk, final int type, final Object obj) {
        // A null callback makes the request fire-and-forget; the result is dropped.
        if (callbk == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callbk.onEvent(type, obj);
            }
        });
    }

    public interface IMessageNotifyCallbk {
        int GET_MESSAGE_LIST_RESULT = 1;
        int GET_MESSAGE_LIST_EXCEPTION = 2;
        int GET_MESSAGE_DETAIL_RESULT = 3;
        int GET_MESSAGE_DETAIL_EXCEPTION = 4;
        int DELETE_MESSAGE_RESULT = 5;
        int DELETE_MESSAGE_EXCEPTION = 6;

        void onEvent(int type, Object param);
    }
}
