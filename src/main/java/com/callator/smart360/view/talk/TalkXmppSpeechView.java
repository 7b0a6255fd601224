/*
 * Shows a voice-message bubble variant that has a red-dot marker and places the length label to
 * the right of the bubble. Setting the path probes the duration with a throwaway MediaPlayer,
 * writes the seconds label and sizes the bubble. Tapping the bubble plays the file through the
 * supplied Smart360MediaPlayer. Depending on the status from the base class, the first play hides
 * the red dot and sends the talk handler a message with what 9 and this view. setSpeechHasPlayed
 * lets callers show or hide the dot directly.
 */
package com.callator.smart360.view.talk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callator.smart360.model.session.NormalXMPPPackage;
import com.briroto.R;

import java.io.IOException;

/**
 * 
 * TalkXmppSpeechView
 *
 */
class TalkXmppSpeechView extends TalkImpView implements View.OnClickListener {
    
    private static final String TAG = "[TalkXmppSpeechView]";
    private String mSpeechContent = "";
    private String mSpeechPath = "";
    private int mSpeechLength = 0;
    private Context mContext = null;
    private RelativeLayout mSpeechBak = null;
    
    private FrameLayout redDot;
    private TextView mLengthText = null;
    private Smart360MediaPlayer mPlayer = null;
    /**
     * Starts false. When false at play time, the dot is hidden and the update message is sent,
     * after which it becomes true so later plays send nothing.
     */
    private boolean hasRed ;
    /**
     * The same package also goes to the base class. This copy backs getNormalXMPPPackage.
     */
    private NormalXMPPPackage mNormalXMPPPackage;
    
    public TalkXmppSpeechView(View view, TalkDirection direction, Context context, Handler handler, String session, NormalXMPPPackage pack, Smart360MediaPlayer player) {
        super(view, direction ,  session, pack, handler);
        mContext = context;
        mSpeechBak = (RelativeLayout) view.findViewById(R.id.talk_background);
        redDot=(FrameLayout) view.findViewById(R.id.talk_status_icon);
        mLengthText = (TextView) view.findViewById(R.id.talk_speech_time);
        mSpeechBak.setOnClickListener(this);
        mPlayer = player;
        mNormalXMPPPackage=pack;
        Log.i("handleTalkMsg", "hasedr="+hasRed);
    }
    @Override
    protected void resizeBackground() {
        
        ViewGroup.LayoutParams param = mSpeechBak.getLayoutParams();
        // Same sizing as the other speech bubble. A 3 s clip gives 240 px, capped at 548.
        param.width = mSpeechLength * 40 + 120;
        if(param.width > 548) param.width = 548;
        mSpeechBak.setLayoutParams(param);
        
        RelativeLayout.LayoutParams lengthParams = (RelativeLayout.LayoutParams) mLengthText.getLayoutParams();
        // A left margin here places the label to the right of the bubble. For example, a 240 px
        // bubble gives a 300 px margin.
        lengthParams.setMargins(param.width + 60 ,0,  0 , 0);
        mLengthText.setLayoutParams(lengthParams);
    }
    
    public void setSpeechContent(String content){
        mSpeechContent = content;
    }
    
    public void setSpeechPath(String path){

        mSpeechPath = path;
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
    
    public NormalXMPPPackage getNormalXMPPPackage(){
        return mNormalXMPPPackage;
    }
    
    public void setLengthText(int length){
        String lengthStr = length + "''";
        mLengthText.setText(lengthStr);
    }
    
    /**
     * Changes only the dot's visibility and leaves hasRed as it is.
     */
    public void setSpeechHasPlayed(boolean hasPlayed){
        Log.i(TAG, "setSpeechHasPlayed() : hasPlayed = "+hasPlayed);
        if(hasPlayed){
            redDot.setVisibility(View.GONE);
        }else{
            redDot.setVisibility(View.VISIBLE);
        }
    }
    
    private int getSpeechLength(){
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
        
        // Rounds milliseconds up to whole seconds, so 1200 ms gives 2.
        int length = (int) Math.ceil( player.getDuration() / (double)1000 );
        // stop is only called after a successful prepare. release always runs so the native player
        // is freed.
        if (prepared) player.stop();
        player.release();
        return length;
    }
    
    private void playSpeech(){
        // Only a missing player ends the tap here. There is no separate check for an empty path.
        if(mPlayer == null) return;
        
        boolean playing = false;
        try{
            playing = mPlayer.isPlaying();
        }catch(Exception e){
            e.printStackTrace();
            playing = false;
            // If isPlaying throws, a fresh player replaces the broken one, but only in this field.
            mPlayer = new Smart360MediaPlayer();
        }
        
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
           // Status 9 counts as already handled and status 10 as not handled. Any other status
           // keeps the previous value, which is false on the first play.
           if(getStatus()==9)
               hasRed=true;
            if(getStatus()==10)
                hasRed=false;
            Log.i(TAG, "playSpeech() : hasRed = "+hasRed);
            if(!hasRed){
                hasRed=true;
                // The dot is hidden and the update sent before playback is attempted, so both stay
                // done even if playback then fails and the toast appears.
                redDot.setVisibility(View.GONE);
                updateRedot();
            }
            // reset returns the player to idle so a new data source can be set whatever state the
            // previous clip left it in.
            mPlayer.reset();
            Log.i("request" , "path---//" + mSpeechPath);
            mPlayer.setDataSource(mSpeechPath);
            mPlayer.prepare();
            mPlayer.start();
            
            twinkle(true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "语音播放失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void updateRedot(){
        Message msg=new Message();
        // The message carries this view so the handler can tell which bubble's dot changed.
        msg.what=9;
        msg.obj=this;
        talkHandler.sendMessage(msg);
    }
    /**
     * True swaps in the animated drawable and starts it. False puts back the static speaker icon.
     */
    private void twinkle(boolean ifTwinkle){
        ImageView icon = (ImageView) getView().findViewById(R.id.talk_speech_icon);
        if(ifTwinkle){
            icon.setImageResource(R.drawable.speech_left_play_animation);
            AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable();
            drawable.start();
        }
        else
            icon.setImageResource(R.drawable.talk_speech_left_03);
        
    }

    @Override
    public void onClick(View v) {
        
        // Only clicks on the bubble background are handled. Any other view's click is ignored.
        if(v.getId()== mSpeechBak.getId()){
            Log.i("dao", "Thread"+mSpeechPath);
            playSpeech();
        }
    }
}
