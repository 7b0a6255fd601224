/*
 * Posts a talk JSON message to a fixed device-server URL on a new thread and reports the outcome
 * to a listener. The outcome is either the parsed HttpTalkerResPkg or the thrown exception. Both
 * public methods parse msg before starting the thread, so invalid JSON throws to the caller and no
 * thread starts.
 */
package com.callator.smart360.o2o.talker;

import com.callator.smart360.base.BaseDao;
import com.callator.smart360.base.HttpPostJsonSmartSocketRequest;

import org.json.JSONObject;

public class HttpTalkerDao extends BaseDao {

    /**
     * onResult receives NORMAL with an HttpTalkerResPkg, or ERROR with the Exception as obj.
     */
    public static final int HTTP_TALKER_RESULT_NORMAL = 1;
    public static final int HTTP_TALKER_RESULT_ERROR = 2;

    public static final String HTTP_TALKER_URL = "http://device.example:8680/DeviceServer/app";

    public interface HttpTalkerListener {
        void onResult(int type, Object obj);
    }

    public void sendTalkMessage(final String userId, String msg, String id, final HttpTalkerListener listener) throws Exception{
        final JSONObject obj = new JSONObject(msg);
        // Each call starts its own thread, and the listener is invoked on that thread rather than
        // the caller's.
        new Thread() {
            public void run() {
                try {
                    HttpTalkerResPkg pkg = sendTalkMessage(userId, obj);
                    listener.onResult(HTTP_TALKER_RESULT_NORMAL, pkg);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResult(HTTP_TALKER_RESULT_ERROR, e);
                }
            };
        }.start();
    }

    /**
     * Behaves exactly like sendTalkMessage, with the same URL, result type and threading.
     */
    public void sendTalkMessageByWeather(final String userId, String msg, String id, final HttpTalkerListener listener) throws Exception{
        final JSONObject obj = new JSONObject(msg);

        new Thread() {
            public void run() {
                try {
                    HttpTalkerResPkg pkg = sendTalkMessage(userId, obj);

                    listener.onResult(HTTP_TALKER_RESULT_NORMAL, pkg);
                } catch (Exception e) {
                    e.printStackTrace();

                    listener.onResult(HTTP_TALKER_RESULT_ERROR, e);
                }
            };
        }.start();
    }

    private HttpTalkerResPkg sendTalkMessage(String userId, JSONObject msgObj) throws Exception{
        // The socket request carries the userId alongside the message and is told to read the
        // reply as HttpTalkerResPkg.
        HttpPostJsonSmartSocketRequest request = new HttpPostJsonSmartSocketRequest(HTTP_TALKER_URL,
                msgObj, userId, HttpTalkerResPkg.class);
        HttpTalkerResPkg res = (HttpTalkerResPkg) execute(request);
        return res;
    }

}
