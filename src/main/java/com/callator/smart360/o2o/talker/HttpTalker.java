/*
 * Sends a chat-style JSON command over HTTP and turns the reply into local chat events.
 * sendMessage enriches the JSON through addHttpColumns and passes it to HttpTalkerDao, whose
 * listener calls handleResult on the DAO's worker thread. A receipt for the message id is posted
 * through SmackPostMan for every successful reply and for failures of five listed exception types.
 * The reply text is then posted as a fake incoming message, except for appliance-control replies,
 * which are parsed and applied to a device through WsSdk.
 */
package com.callator.smart360.o2o.talker;

import android.text.TextUtils;
import android.util.Log;

import com.callator.smart360.exception.BadStateException;
import com.callator.smart360.exception.MicroForbiddenException;
import com.callator.smart360.exception.NoSmallzhiBoxException;
import com.callator.smart360.exception.SmallzhiBoxNotOnlineException;
import com.callator.smart360.exception.Smart360ControlException;
import com.callator.smart360.model.user.UserEntity;
import com.ws.sdk.WsSdk;
import com.ws.up.frame.UniId;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP通道的通话类
 */
class HttpTalker implements BaseTalker {

    private static final String TAG = "HttpTalker";

    /**
     * The only command type handleResult compares against; all other reply types take the
     * plain-text path.
     */
    private static final String COMMAND_TYPE_HOME_APPLIANCE_CONTROL= "HomeApplianceCtrl";

    private static final String COMMAND_TYPE_HOME_CONTROL = "homeControl";
    private static final String COMMAND_TYPE_O2O = "O2O";
    private static final String COMMAND_TYPE_MEDIA = "media";
    private static final String COMMAND_TYPE_CHAT = "chat";

    @Override
    public void sendMessage(String content, final String id) {
        String contentNew = addHttpColumns(content);
        // addHttpColumns returns an empty string on any JSON error, so a malformed message, or one
        // without sendTime, is dropped here with only a log line.
        if (TextUtils.isEmpty(contentNew)) {
            Log.e(TAG, "Error on translating xmpp package.");
        } else {
            Log.d(TAG, contentNew);
            try {
                // The catch below handles exceptions from this call itself, such as the DAO
                // re-parsing contentNew; request failures instead arrive through onResult with the
                // error type.
                new HttpTalkerDao().sendTalkMessage(UserEntity.getInstance().getUserPhone(), contentNew, id, new HttpTalkerDao.HttpTalkerListener() {
                    @Override
                    public void onResult(int type, Object obj) {
                        // Runs on the DAO's background thread, not the thread that called
                        // sendMessage.
                        handleResult(type, obj, id);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String addHttpColumns(String content) {
        String s = "";
        try {
            JSONObject obj = new JSONObject(content);

             /*收到时间戳 sendTime*/
            long time = obj.getLong("sendTime");
            // For a local time of 09:05:07.123 the pattern yields "09#05#7#123"; the single-letter
            // s and S fields are unpadded, so their width varies.
            SimpleDateFormat format = new SimpleDateFormat("HH#mm#s#S");
            String sendTime = format.format(new Date(time));
            obj.put("requestTimeStamp", sendTime);
            // put overwrites any of these keys already in the input, and sequenceId is always the
            // constant "1".
            obj.put("commandType", "APPNLPCommand");
            obj.put("sequenceId", "1");

            obj.put("locationName", UserEntity.getInstance().getCurrentCity());

            obj.put("receiveName", SmackHelper.getHelper().currentTalkServer());
            Log.i("request","addHttpColumns=="+obj.toString());
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On JSONException, fields already put are discarded and "" is returned.
        return s;
    }

    private void handleResult(int type, Object obj, String id) {
        if (type == HttpTalkerDao.HTTP_TALKER_RESULT_NORMAL) {
            HttpTalkerResPkg v = (HttpTalkerResPkg) obj;
            Log.d(TAG, "HttpTalker send succeed, type = " + v.getCommandType());
            if(v.getCommandType().equals(COMMAND_TYPE_HOME_APPLIANCE_CONTROL)){
                String response = v.getText();

                // The receipt is posted before the text is checked, so even an empty reply
                // acknowledges the message.
                makeFakeReceipt(id);

                if (!TextUtils.isEmpty(response)) {
                    // Reply text is split on "#@" into id, device index and action; fewer than
                    // three parts produce nothing beyond the receipt.
                    String[] res = response.split("#@");
                    if (res.length >= 3) {
                        String wsId = res[0];
                        String devId = res[1];
                        String action = res[2];
                        // Bit devId+16 is always set, and bit devId is added only for the action
                        // 打开; for example, devId 2 gives (1<<18)+(1<<2) = 262148, or 262144 for
                        // any other action. A non-numeric devId throws NumberFormatException,
                        // which is not caught here.
                        int status =1<<(Integer.parseInt(devId)+16);
                        if(action.equals("打开")){
                            status=status+(1<<Integer.parseInt(devId));
                        }
                        // wsId must be a valid UUID string, otherwise UUID.fromString throws
                        // IllegalArgumentException out of this method.
                        UUID uuid = UUID.fromString(wsId);
                        UniId uniId = new UniId(uuid);
                        int ret = WsSdk.getDevManager().getDevice(uniId).getConnectionStatus();
                        // For these four status values no plug value is written and a not-online
                        // message is shown; any other status sends the mask and reports the action
                        // as executed.
                        if(ret == 6 ||ret == 2 ||ret == 9 ||ret == 1){
                            makeFakeMessage("设备不在线");
                        }else{
                            WsSdk.getDevManager().getDeviceController(uniId).setPlugValue(status);
                            makeFakeMessage("操作已执行");
                        }
                    }
                }

            } else {
                String response = v.getText();

                makeFakeReceipt(id);

                if (!TextUtils.isEmpty(response)) {
                    makeFakeMessage(response);
                }
            }

        } else {
            Exception e = (Exception) obj;

            Log.d(TAG, "HttpTalker send failed.");

            // Only these five exception types get a receipt and have their message shown as a chat
            // message; any other failure is only logged.
            if (e instanceof Smart360ControlException
                    || e instanceof NoSmallzhiBoxException
                    || e instanceof SmallzhiBoxNotOnlineException
                    || e instanceof MicroForbiddenException
                    || e instanceof BadStateException) {
                makeFakeReceipt(id);

                makeFakeMessage(e.getMessage());
            }
        }
    }

    private void makeFakeMessage(String msg) {
        SmackPostMan.getInstance().onFakeTalkMessage(msg);
    }

    private void makeFakeReceipt(String id) {
        SmackPostMan.getInstance().onReceipt(id);
    }
}
