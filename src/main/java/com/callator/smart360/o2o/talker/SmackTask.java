package com.callator.smart360.o2o.talker;

/**
 * One job for the SmackHelper thread. A send keeps its package id so that a failure can be
 * reported for that message.
 */
public class SmackTask {

    public enum TASK_TYPE {
        TASK_NONE, TASK_LOGIN, TASK_LOGOUT, TASK_SEND, TASK_SEND_RECEIPT, TASK_CLEAN
    }

    private static final int MAX_RETRY_TIME = 3;

    private TASK_TYPE mType;
    private String mContent = "";
    private String mId = "";
    private int mRetryTime = MAX_RETRY_TIME;

    public SmackTask(TASK_TYPE type) {
        mType = type;
    }

    public TASK_TYPE getType() {
        return mType;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getRetryTime() {
        return mRetryTime;
    }

    /**
     * Uses up one attempt.
     */
    public void onTaskFailed() {
        mRetryTime--;
    }
}
