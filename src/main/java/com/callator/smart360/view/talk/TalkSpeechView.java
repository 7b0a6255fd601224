/*
 * Shows a voice-message bubble. Setting the audio path reads its duration with a throwaway
 * MediaPlayer, writes the length in seconds next to the bubble and widens the bubble in
 * proportion. Tapping the bubble plays the file through the Smart360MediaPlayer passed in, first
 * stopping anything already playing. During playback the speaker icon is swapped for an animation
 * until playback stops or completes. A click on a view with the failed-status id posts a resend
 * message to the talk handler, with this view as the message object.
 */
package com.callator.smart360.view.talk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callator.smart360.model.session.NormalXMPPPackage;
import com.briroto.R;

import java.io.IOException;

/**
 * 
 * TalkSpeechView
 *
 */
class TalkSpeechView extends TalkImpView implements View.OnClickListener {
    
    /**
     * Stored only for callers to read back through getSpeechContent.
     */
    private String mSpeechContent = "";
    private String mSpeechPath = "";
    /**
     * Duration in whole seconds, rounded up. It stays 0 until setSpeechPath is called.
     */
    private int mSpeechLength = 0;
    
    private Context mContext = null;
    private RelativeLayout mSpeechBak = null;
    private TextView mLengthText = null;
    /**
     * Supplied by the caller. If querying it throws, playSpeech replaces it with a new player, but
     * only in this field.
     */
    private Smart360MediaPlayer mPlayer = null;
    
    public TalkSpeechView(View view, TalkDirection direction, Context context, Handler handler, String session, NormalXMPPPackage pack, Smart360MediaPlayer player) {
        super(view, direction ,  session, pack, handler);
        
        mContext = context;
        mSpeechBak = (RelativeLayout) view.findViewById(R.id.talk_background);
        mLengthText = (TextView) view.findViewById(R.id.talk_speech_time);
        mSpeechBak.setOnClickListener(this);
        mPlayer = player;
        
    }

    @Override
    protected void resizeBackground() {
        
        // The sending-status image may be missing from the layout. When it is present, its
        // background must be an AnimationDrawable or the cast fails.
        ImageView animation = (ImageView) getView().findViewById(R.id.talk_status_sending);
        if(animation != null){
            AnimationDrawable animDrawable = (AnimationDrawable) animation.getBackground();
            animDrawable.start();
        }
        
        ViewGroup.LayoutParams param = mSpeechBak.getLayoutParams();
        // Width grows by 40 px per second from a base of 120 px. A 5 s clip gives 320 px, and an
        // 11 s clip gives 560 px, which is capped to 548.
        param.width = mSpeechLength * 40 + 120;
        if(param.width > 548) param.width = 548;
        mSpeechBak.setLayoutParams(param);
        
        RelativeLayout.LayoutParams lengthParams = (RelativeLayout.LayoutParams) mLengthText.getLayoutParams();
        // The right margin places the length label just left of the bubble. For example, a 320 px
        // bubble gives a 380 px margin.
        lengthParams.setMargins(0, 0, param.width + 60 , 0);
        mLengthText.setLayoutParams(lengthParams);
    }
    
    public void setSpeechContent(String content){
        mSpeechContent = content;
    }
    
    public void setSpeechPath(String path){

        mSpeechPath = path;
        // The duration is read synchronously before the label and the size are set, because both
        // depend on it.
        mSpeechLength = getSpeechLength();
        setLengthText(mSpeechLength);
        resizeBackground();
    }
    
    public String getSpeechPath(){
        return mSpeechPath;
    }
    
    public String getSpeechContent(){
        return mSpeechContent;
    }
    
    private void setLengthText(int length){
        // For example, 7 becomes the text 7''.
        String lengthStr = length + "''";
        mLengthText.setText(lengthStr);
    }
    
    private int getSpeechLength(){
        // A separate player used only to probe the duration. It is released before returning and
        // never touches the playback player.
        MediaPlayer player = new MediaPlayer();
        boolean prepared = false;
        
        try {
            player.setDataSource(mSpeechPath);
            player.prepare();
            prepared = true;
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer player) {
                int size = player.getDuration();
                String s = (size / 1000 ) + "''";
            }
        });
        
        // Rounds milliseconds up to seconds, so 2300 ms gives 3.
        int length = (int) Math.ceil( player.getDuration() / (double)1000 );
        // stop is only called after a successful prepare. release always runs so the native player
        // is freed.
        if (prepared) player.stop();
        player.release();
        return length;
    }
    
    private void playSpeech(){
        // With an empty path or no player, a tap does nothing.
        if( TextUtils.isEmpty(mSpeechPath) ) return;
        
        if(mPlayer == null) return;
        
        boolean playing = false;
        // isPlaying throws when the player is in an unusable state. In that case playback
        // continues with a fresh player.
        try{
            playing = mPlayer.isPlaying();
        }catch(Exception e){
            e.printStackTrace();
            playing = false;
            mPlayer = new Smart360MediaPlayer();
        }
        
        // Stops current playback before this bubble attaches its own stop and completion
        // listeners.
        if(playing) mPlayer.stop();
        mPlayer.setOnStopListener(new Smart360MediaPlayer.OnStopListener() {
            
            @Override
            public void onStop() {
                twinkle(false);
            }
        });
        
        
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
                twinkle(false);
            }
        });
        try {
            // reset returns the player to idle so a new data source can be set whatever state the
            // previous clip left it in.
            mPlayer.reset();
            Log.i("request" , "path---//" + mSpeechPath);
            mPlayer.setDataSource(mSpeechPath);
            mPlayer.prepare();
            mPlayer.start();
            
            // The animation starts only after start succeeds. Any exception leaves the static icon
            // in place and shows a toast instead.
            twinkle(true);
        } catch (Exception e) {
            // playback errors are logged and reported to the user
            Log.e("request", "speech playback failed", e);
            Toast.makeText(mContext, "语音播放失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * True swaps in the animated drawable and starts it. False puts back the static speaker icon.
     */
    private void twinkle(boolean ifTwinkle){
        ImageView icon = (ImageView) getView().findViewById(R.id.talk_speech_icon);
        if(ifTwinkle){
            icon.setImageResource(R.drawable.speech_play_animation);
            AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable();
            drawable.start();
        }
        else
            icon.setImageResource(R.drawable.talk_speech_03);
        
    }

    @Override
    public void onClick(View v) {
        
        if(v.getId() == R.id.talk_status_failed){
            Message message = new Message();
            // The message carries this view so the handler knows which message to resend.
            message.what = TalkFragment.MESSAGE_ON_MSG_RESEND;
            message.obj = this;
            talkHandler.sendMessage(message);
        }else if(v.getId()== mSpeechBak.getId()){
            playSpeech();
        }
    }
}
