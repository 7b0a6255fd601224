/*
 * Holds one message record as twenty-three mutable fields: request time, command and protocol
 * descriptors, sender and receiver names and ids, package sequence and direction, status and error
 * details, a content string and two reserved slots. A caller fills every field at once through the
 * single constructor and can then read or replace each one through its own getter and setter pair.
 * No method checks, converts or links values. Nulls and any numbers pass straight through, and
 * each field changes independently of the others.
 */
package com.callator.smart360.assistant.smarthome;

public class WeatherContent {

    /**
     * The request time is kept as a String, so its format is whatever the caller supplies; nothing
     * here parses it.
     */
    private String requestTimeStamp;
    private String commandType;
    private String appId;
    private String sendName;
    private String protocolType;
    private String rootId;
    /**
     * sendTime is the only long field, while receiveTime and requestTimeStamp are Strings, so
     * comparing send and receive times needs a conversion outside this class.
     */
    private long sendTime;
    private String devSn;
    private String errorMsg;
    private String pkgSeqId;
    /**
     * content is stored as one opaque String; any structure inside it is left to the code that
     * builds or reads it.
     */
    private String content;
    /**
     * Unlike the String fields, sendId, statusCode and receiveId are primitive ints and can never
     * be null; zero is an ordinary stored value here.
     */
    private int sendId;
    private int statusCode;
    private int receiveId;
    private String protocolVersion;
    private String pkgDirection;
    /**
     * errorCode is a String while statusCode is an int, so the two codes cannot be compared
     * without a conversion.
     */
    private String errorCode;
    private String receiveName;
    private String receiveTime;
    private String sequenceId;
    private String pkgType;
    /**
     * reserved2 is declared, and passed to the constructor, before reserved1; keep that order when
     * adding or reordering arguments.
     */
    private String reserved2;
    private String reserved1;

    /**
     * Parameters follow the field declaration order exactly. With twenty-three mostly String
     * arguments in a row, swapping two of them still compiles, so callers must match positions
     * carefully. There is no no-argument constructor, so every instance needs all values up front.
     */
    public WeatherContent(String requestTimeStamp,String commandType,String appId,String sendName,
    String protocolType,String rootId,long sendTime,String devSn, String errorMsg,String pkgSeqId,
    String content, int sendId,int statusCode,int receiveId,String protocolVersion,
   String pkgDirection,String errorCode,String receiveName,String receiveTime,String sequenceId,
    String pkgType,String reserved2,String reserved1){
        this.requestTimeStamp = requestTimeStamp;
        this.commandType = commandType;
        this.appId = appId;
        this.sendName = sendName;
        this.protocolType = protocolType;
        this.rootId = rootId;
        this.sendTime = sendTime;
        this.devSn = devSn;
        this.errorMsg = errorMsg;
        this.pkgSeqId = pkgSeqId;
        this.content = content;
        this.sendId = sendId;
        this.statusCode = statusCode;
        this.receiveId = receiveId;
        this.protocolVersion = protocolVersion;
        this.pkgDirection = pkgDirection;
        this.errorCode = errorCode;
        this.receiveName = receiveName;
        this.receiveTime = receiveTime;
        this.sequenceId = sequenceId;
        this.pkgType = pkgType;
        this.reserved2 = reserved2;
        this.reserved1 = reserved1;
    }

    /**
     * Each getter returns the stored value itself; the String fields are immutable, so handing
     * them out does not let callers change this record.
     */
    public String getRequestTimeStamp() {
        return requestTimeStamp;
    }

    /**
     * Setters assign without any check, so a null or empty String replaces the old value just as
     * any other would.
     */
    public void setRequestTimeStamp(String requestTimeStamp) {
        this.requestTimeStamp = requestTimeStamp;
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getPkgSeqId() {
        return pkgSeqId;
    }

    public void setPkgSeqId(String pkgSeqId) {
        this.pkgSeqId = pkgSeqId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSendId() {
        return sendId;
    }

    public void setSendId(int sendId) {
        this.sendId = sendId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(int receiveId) {
        this.receiveId = receiveId;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getPkgDirection() {
        return pkgDirection;
    }

    public void setPkgDirection(String pkgDirection) {
        this.pkgDirection = pkgDirection;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getPkgType() {
        return pkgType;
    }

    public void setPkgType(String pkgType) {
        this.pkgType = pkgType;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }
}
