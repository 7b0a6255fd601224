/*
 * Starts a multicast send through a Sender and, at the same time, a Sniffer that waits for a UDP
 * reply holding the player's media state. The Sniffer reports back through onSniffCallback. A
 * successful reply stops the sender. The manager then cuts the MediaState object out of the text
 * and parses it with Gson into an SBMusicPlayState. The state is stored and pushed through
 * MusicUtil only when its position is ahead of the stored one. Each sendMultiCast call replaces
 * mSender and mSniffer with fresh objects.
 */
package com.callator.smart360.assistant.music.local;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.MusicUtil;
import com.callator.smart360.assistant.model.smartboxengine.media.MusicParamStore;
import com.callator.smart360.assistant.model.smartboxengine.media.SBMusicPlayState;
import com.callator.smart360.util.LogMgr;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicLocalManager
        implements Sender.SenderCallback, Sniffer.SniffCallback {
    private final String TAG = MusicLocalManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static MusicLocalManager manager = null;
    private Sender mSender;
    private Sniffer mSniffer;

    private MusicLocalManager() {
    }

    public static MusicLocalManager getInstance() {
        if (manager == null) {
            synchronized (MusicLocalManager.class) {
                manager = new MusicLocalManager();
            }
        }
        return manager;
    }

    /**
     * MultiCast action: Send multicast message.
     */
    public void sendMultiCast(String IP, Context mContext) {
        // The previous sender is told to stop before a new one replaces it.
        if (mSender != null) {
            mSender.stopSendMultiCast();
        }
        mSender = new Sender();
        mSender.sendMultiCast(IP, mContext, this);

        /**
         * Receiver music playing state.
         */
        if (mSniffer != null) {
            mSniffer.stopReceiveMessage();
        }
        // A new Sniffer is needed each time because its thread is created in the constructor, and
        // a Java Thread can be started only once.
        mSniffer = new Sniffer();
        mSniffer.receiveMessage(this);
    }

    /**
     * Stops the latest sniffer, so that a closed screen leaves no socket on port 8088.
     */
    public void stopReceiveMessage() {
        if (mSniffer != null) {
            mSniffer.stopReceiveMessage();
        }
    }

    @Override
    public void onSenderCallback(boolean isSucc) {
        if (isSucc) {
            LogMgr.getInstance().i(TAG, "Is success of send multicast infomation");
            return;
        }
        LogMgr.getInstance().i(TAG, "Is fail of send multicast infomation");
    }

    @Override
    public void onSniffCallback(String receivedValue, boolean isSucc) {
        // The Sniffer stops itself after a successful delivery; here the pending sender is stopped
        // too, since a reply has arrived. A failure, including the one reported when the sniffer's
        // socket is closed, is only logged.
        if (isSucc) {
            if (mSender != null) {
                mSender.stopSendMultiCast();
            }

            LogMgr.getInstance().i(TAG, "Is success of receiver multicast infomation");
            LogMgr.getInstance().i(TAG, "Media state value is >>> " + receivedValue);
            SBMusicPlayState playState = parseMediaState(receivedValue);
            // A null result means the text could not be parsed.
            if (playState != null) {
                boolean isAbleState = isSendMediaState(playState);
                if (isAbleState) {
                    // The bitmap is notified first, then the state is stored, then it is pushed
                    // with the RET_PUSH_MEDIA_STATE action.
                    MusicUtil.getInstance().notifyChangeBitmap(playState);
                    MusicParamStore.getInstance().setMusicPlayState(playState);
                    MusicUtil.getInstance().notifyWithType(0L, AssiContacts.MediaAction.RET_PUSH_MEDIA_STATE, playState);
                }
            }
            return;
        } else
        LogMgr.getInstance().i(TAG, "Is fail of receiver multicast infomation");
    }

    /**
     * For a text like {'MediaState':{...},'commandType':..., group 1 is the {...} part, because
     * the lazy .*? stops at the first ,'commandType':. When nothing matches, the whole text goes
     * to Gson unchanged. Any parse exception is logged and gives null.
     */
    private SBMusicPlayState parseMediaState(String mediaState) {
        SBMusicPlayState state = null;
        try {
            String regEx = "\\{'MediaState':(.*?),'commandType':";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(mediaState);
            // The MediaState object of the last match is what Gson parses below.
            while (matcher.find()) {
                String mediaStr = matcher.group();
                LogMgr.getInstance().i(TAG, "mediaStr >>> " + mediaStr);
                mediaState = matcher.group(1);
            }

            Type type = new TypeToken<SBMusicPlayState>(){}.getType();
            state = new Gson().fromJson(mediaState, type);
        } catch (Exception e) {
            LogMgr.getInstance().e(TAG, "Parse the media state is error.");
        }
        return state;
    }

    /**
     * Rejects a state when the stored position is non-zero and the incoming position is not
     * larger. For example, stored 30 and incoming 30 gives false, incoming 45 gives true, and a
     * stored 0 accepts anything. If no state is stored yet, reading mPostion throws, and the catch
     * returns false.
     */
    private boolean isSendMediaState(SBMusicPlayState musicPlayState) {
        boolean shouldSend = true;
        try {
            SBMusicPlayState playState = MusicParamStore.getInstance().getMusicPlayState();
            int xmppPosition = playState.mPostion;
            int socketPosition = musicPlayState.mPostion;
            if (xmppPosition != 0 && (socketPosition <= 0 || socketPosition <= xmppPosition)) {
                shouldSend = false;
            }
        } catch (Exception e) {
            LogMgr.getInstance().e(TAG, "Send media state is error.");
            shouldSend = false;
        }
        return shouldSend;
    }

}
