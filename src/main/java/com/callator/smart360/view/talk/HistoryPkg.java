/*
 * Plain holder for one chat history entry: timestamp, status, direction, content, type, id and raw
 * package content. The int constants give the values for direction, type and status; the class
 * does not check that the fields hold one of them. compareTo orders entries by timestamp alone, so
 * sorting a list of entries puts the oldest first.
 */
package com.callator.smart360.view.talk;

/**
 * 用于承接聊天记录、历史消息的类
 *
 */
public class HistoryPkg implements Comparable<HistoryPkg> {

    /**
     * 已发送(自己发送出去的)
     */
    public static final int DIRECTION_SENT = 0;
    /**
     * 已接收
     */
    public static final int DIRECTION_RECEIVED = 1;
    /**
     * 文字
     */
    public static final int TYPE_TEXT = 0;
    /**
     * 图片
     */
    public static final int TYPE_IMAGE = 1;
    /**
     * 语音
     */
    public static final int TYPE_SPEECH = 2;
    /**
     * 混合
     */
    public static final int TYPE_MIX = 3;
    /**
     * 常规表单
     */
    public static final int TYPE_NORMAL_FORM = 4;
    /**
     * 缴费表单
     */
    public static final int TYPE_PAYMENT_FORM = 5;
    /**
     * forBlock:定位消息(跳转Block页面)
     */
    public static final int TYPE_BLOCK_POSITION = 7;
    /**
     * Type codes are 0 to 7 plus 22 and are compared as plain ints, so a new type needs a value
     * not already used here.
     */
    public static final int TYPE_URL = 6;

    public static final int TYPE_XMPP_SPEECH = 22;

    /**
     * 无红点已发送
     */
    public static final int MESSAGE_NORED_STATUS_SENT = 10;
    /**
     * 有红点已发送
     */
    public static final int MESSAGE_HASRED_STATUS_SENT = 9;
    /**
     * 已收到
     */
    public static final int MESSAGE_STATUS_RECEIVED = 13;

    /**
     * 已发送
     */
    public static final int MESSAGE_STATUS_SENT = 11;

    /**
     * 没有发送
     */
    public static final int MESSAGE_STATUS_NOT_SENT = 12;

    /**
     * 没有发送成功
     */
    public static final int MESSAGE_STATUS_SEND_FAILED = 14;

    /**
     * 已经上传
     */
    public static final int MESSAGE_STATUS_UPLOADED = 15;

    /**
     * 上传失败
     */
    public static final int MESSAGE_STATUS_UPLOAD_FAILED = 16;

    /**
     * 时间戳
     */
    private long time;
    /**
     * 消息状态
     */
    private int status;
    /**
     * 消息方向
     */
    private int direction;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息类型，文字/图片/语音
     */
    private int type;

    /**
     * id and pkgContent start as empty strings, so an entry built with the no-argument constructor
     * returns "" for them, while content stays null until it is set.
     */
    private String id = "";

    private String pkgContent = "";

    public HistoryPkg() {

    }

    /**
     * This constructor leaves pkgContent at its initial empty string.
     */
    public HistoryPkg(long time, int type, int direction, String content, int status, String id) {
        this.time = time;
        this.type = type;
        this.direction = direction;
        this.content = content;
        this.status = status;
        this.id = id;
    }

    public HistoryPkg(long time, int type, int direction, String content, int status, String id, String pkgContent) {
        this.time = time;
        this.type = type;
        this.direction = direction;
        this.content = content;
        this.status = status;
        this.id = id;
        this.pkgContent = pkgContent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPkgContent(String pkgContent) {
        this.pkgContent = pkgContent;
    }

    public String getPkgContent() {
        return pkgContent;
    }

    /**
     * Only time is compared: for example, 1000 against 2000 gives -1, and equal times give 0
     * whatever the other fields hold. Explicit comparisons avoid the overflow that casting a
     * subtraction of two longs to int could cause.
     */
    @Override
    public int compareTo(HistoryPkg another) {
        if (this.time > another.time) {
            return 1;
        } else if (this.time < another.time) {
            return -1;
        } else {
            return 0;
        }
    }

}
