/*
 * Shows a compact music status bar with the song name, the artist, a rotating album image and a
 * play/pause button, plus a bottom dialog that lists the playing queue and the play mode.
 * Construction builds the dialog before inflating the bar, because changeView writes into the
 * dialog's play-mode views; it then sizes the album image, registers an engine observer, renders
 * the stored play state and asks the service for a fresh one. Observer callbacks read state from
 * MusicParamStore and redraw views, while clicks send commands through AssistantServiceUtils.
 * Observer registration and the album bitmap follow window attach and detach.
 */
package com.callator.smart360.assistant.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.common.MusicUtil;
import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.media.MusicParamStore;
import com.callator.smart360.assistant.model.smartboxengine.media.SBMusicPlayState;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxConstantDef;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.RotateImageView;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MusicStateBar extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "MusicStateBar";
    private RotateImageView albumIv;
    private ImageView PlayOrPauseBtn;
    private ImageView ToListBtn;
    private TextView songNameTv;
    private TextView artistTv;
    private LinearLayout musicStateLayout;
    private IEngineObserver musicObserver;
    private Context mContext;
    /**
     * Guards registObserver so one bar never registers two observers at once.
     */
    private boolean isRegister = false;
    private MusicPlayStateCallbk musicPlayStateCallbk;
    /**
     * Index into AssiContacts.KeyList.ALBUM_IMAGE_ARRAY for the current album artwork; it is kept
     * so the image can be decoded again after a detach.
     */
    private int imageIndex;
    /**
     * Target side length in pixels of the square album image, fixed in initView from the screen
     * density.
     */
    private float albumWidth;

    /**
     * Scaled, cropped and rounded album bitmap owned by this view; it is recycled on detach or
     * when a new album image replaces it.
     */
    private Bitmap densBitmap;
    private Dialog bottomDialog;
    private ListView musicListView;
    private ImageView bottomDialogPlaymodeBtn;
    private TextView bottomDialogPlaymodeTipTv;
    /**
     * Playing queue shown in the dialog; item clicks index into it, so it must match what the
     * adapter holds.
     */
    private ArrayList<SBSongInfo> musicList;
    private MyMusicBottomDialogAdapter musicListAdapter;

    public MusicStateBar(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MusicStateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicStateBar(Context context) {
        super(context);
        init(context);
    }

    public void setMusicPlayStateCallbk(MusicPlayStateCallbk musicPlayStateCallbk) {
        this.musicPlayStateCallbk = musicPlayStateCallbk;
    }

    /**
     * initView must run before initData, since changeView in initData sets the dialog's play-mode
     * icon and text, which exist only after initBottomDialog.
     */
    private void init(Context context) {
        initView(context);
        initData();
    }

    private void initData() {
        // The cached state is drawn at once so the bar is not blank, and getPlayState then asks
        // for a current state, which comes back later through the observer.
        musicList = MusicParamStore.getInstance().getPlayingList();
        SBMusicPlayState mpsb = MusicParamStore.getInstance().getMusicPlayState();
        changeView(mpsb);
        getPlayState();
    }

    public void getPlayState() {
        AssistantServiceUtils.MusicGetPlayState();
    }

    /**
     * The dialog is built first so its views exist before any observer callback or changeView call
     * reaches them.
     */
    private void initView(Context context) {
        this.mContext = context;
        initBottomDialog();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.assi_music_state_bar, null);
        this.addView(view);
        albumIv = (RotateImageView) view.findViewById(R.id.music_state_bar_album_iv);
        PlayOrPauseBtn = (ImageView) view.findViewById(R.id.music_state_bar_play_pause_btn);
        ToListBtn = (ImageView) view.findViewById(R.id.music_state_bar_bottom_to_list_btn);
        songNameTv = (TextView) view.findViewById(R.id.music_state_bar_songName_tv);
        artistTv = (TextView) view.findViewById(R.id.music_state_bar_artist_tv);
        musicStateLayout = (LinearLayout) view.findViewById(R.id.music_state_bar_layout);
        PlayOrPauseBtn.setOnClickListener(this);
        ToListBtn.setOnClickListener(this);
        musicStateLayout.setOnClickListener(this);
        float screenDen = AssiUtils.getScreenDensity(mContext);
        // 98 * density * 59 / 118 is 49 * density, so at density 2.0 the album side is 98 px and
        // the layout box below is 100 px, two pixels more than the bitmap.
        albumWidth = 98 * screenDen * 59f / 118f;
        LogMgr.getInstance().i("[MusicStateBar]", "==>MusicStateBar::initView():: albumWidth:"
                + albumWidth);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) albumIv.getLayoutParams();
        params.width = (int) albumWidth + 2;
        params.height = (int) albumWidth + 2;
        int index = MusicParamStore.getInstance().getImageIndex();
        // -1 means no album index has been stored yet, so the bar falls back to entry 1 of the
        // image array.
        if (index == -1) {
            imageIndex = 1;
        } else {
            imageIndex = index;
        }
        setAblum(AssiContacts.KeyList.ALBUM_IMAGE_ARRAY[imageIndex]);
        registObserver(context);
    }

    public void registObserver(Context context) {
        if (context != null && !isRegister) {
            // The observer receives the context only through a weak reference, so the registration
            // does not keep the hosting context alive.
            WeakReference<ContextWrapper> weakReference = new WeakReference<>((ContextWrapper) context);
            musicObserver = new IEngineObserver(weakReference) {

                @Override
                protected void onChanged(Object data) {
                    SBMusicPlayState mpsb = MusicParamStore.getInstance().getMusicPlayState();
                    Object[] objArray = (Object[]) data;
                    long errNo = (Long) objArray[1];

                    String action = (String) objArray[0];
                    LogMgr.getInstance().i(TAG, "action = " + action);
                    // A pushed or requested media state redraws the whole bar from MusicParamStore
                    // and forwards the same state object to the registered callback, if any.
                    if (AssiContacts.MediaAction.RET_PUSH_MEDIA_STATE.equals(objArray[0])) {
                        changeView(mpsb);
                        if (musicPlayStateCallbk != null) {
                            musicPlayStateCallbk.callBack(mpsb);
                        }
                    } else if (AssiContacts.MediaAction.RET_ASK_MEDIA_STATE.equals(objArray[0])) {
                        changeView(mpsb);
                        if (musicPlayStateCallbk != null) {
                            musicPlayStateCallbk.callBack(mpsb);
                        }
                    } else if (AssiContacts.MediaAction.RET_ASK_PAUSE_PLAY_MUSIC.equals(objArray[0])) {
                        // Errors from a play/pause request only raise a failure toast; on success
                        // only the button and rotation are updated, not the text fields.
                        if (!isSuccess(errNo)) {
                            ToastUtils.show(Smart360Application.instance, R.string.common_operate_fail);
                        } else {
                            changePlayPauseBtn();
                        }
                    } else if (AssiContacts.MediaAction.RET_ASK_LIST_LOOP.equals(objArray[0])
                            || AssiContacts.MediaAction.RET_ASK_RANDOM.equals(objArray[0])
                            || AssiContacts.MediaAction.RET_ASK_SEQUENCE.equals(objArray[0])
                            || AssiContacts.MediaAction.RET_ASK_SINGLE_LOOP.equals(objArray[0])) {
                        // All four play-mode replies share this branch, and on success changeView
                        // redraws the dialog's mode icon and label.
                        if (!isSuccess(errNo)) {
                            ToastUtils.show(Smart360Application.instance, R.string.common_operate_fail);
                        } else {
                            changeView(mpsb);
                        }
                    } else if (AssiContacts.BoxAction.RET_ASK_DEF_BOX_ONOFF_LINE.equals(objArray[0])) {
                        // The payload at index 2 is the default box's info; failed replies are
                        // ignored.
                        if (isSuccess(errNo)) {
                            LogMgr.getInstance().i(TAG, "The default box's information changed.");
                            SBBoxInfo boxInfo = (SBBoxInfo) objArray[2];
                            notifyStateBarByBoxInfo(boxInfo);
                        }
                    } else if (AssiContacts.MediaAction.CHANGE_ALBUM_BITMAP.equals(objArray[0])) {
                        LogMgr.getInstance().e(TAG, "Notify rotate image view bitmap.");
                        // The payload at index 2 is the new album image index; it is stored so
                        // that a bar attached again redraws the same image.
                        imageIndex = (Integer) objArray[2];
                        int imageRes = AssiContacts.KeyList.ALBUM_IMAGE_ARRAY[imageIndex];
                        LogMgr.getInstance().e(TAG, "Image source is. >>> imageRes = " + imageRes);
                        setAblum(imageRes);
                    } else if (AssiContacts.MediaAction.RET_ASK_GET_PLAYING_LIST.equals(objArray[0])) {
                        // A new queue is always kept, but the adapter is refreshed only while the
                        // dialog is showing; opening the dialog reloads the queue from
                        // MusicParamStore anyway.
                        if (isSuccess(errNo)) {
                            LogMgr.getInstance().i(TAG, "Get or push playing song list.");
                            musicList = (ArrayList<SBSongInfo>) objArray[2];
                            if (bottomDialog.isShowing()) {
                                musicListAdapter.setData(musicList);
                                scrollToPosition(musicList);
                            }
                        }
                    }
                }
            };
            // Only these actions reach onChanged, so any new branch above also needs its action
            // added to this list.
            List<String> actions = new ArrayList<String>();
            actions.add(AssiContacts.MediaAction.RET_PUSH_MEDIA_STATE);
            actions.add(AssiContacts.MediaAction.RET_ASK_MEDIA_STATE);
            actions.add(AssiContacts.MediaAction.RET_ASK_PAUSE_PLAY_MUSIC);
            actions.add(AssiContacts.MediaAction.RET_ASK_RANDOM);
            actions.add(AssiContacts.MediaAction.RET_ASK_SEQUENCE);
            actions.add(AssiContacts.MediaAction.RET_ASK_SINGLE_LOOP);
            actions.add(AssiContacts.MediaAction.RET_ASK_LIST_LOOP);
            actions.add(AssiContacts.BoxAction.RET_ASK_DEF_BOX_ONOFF_LINE);
            actions.add(AssiContacts.MediaAction.CHANGE_ALBUM_BITMAP);
            actions.add(AssiContacts.MediaAction.RET_ASK_GET_PLAYING_LIST);
            LogMgr.getInstance().i(TAG, context.getClass().getSimpleName() + " Register Observer.");
            ObserverFactory.objectSubject().registerObserver(musicObserver, actions);
            // Registration happens at most once while registered. isRegister is cleared in
            // onDetachedFromWindow, and onAttachedToWindow registers again.
            isRegister = true;
        }
    }

    /**
     * A state of "play" or "playing", in any letter case, counts as playing: the button offers
     * pause and the album rotates; any other state or a null state shows play and halts the
     * rotation.
     */
    protected void changePlayPauseBtn() {
        SBMusicPlayState playStateBean = MusicParamStore.getInstance().getMusicPlayState();
        if (playStateBean != null
                && ("play".equalsIgnoreCase(playStateBean.mPlayState) || "playing"
                .equalsIgnoreCase(playStateBean.mPlayState))) {
            PlayOrPauseBtn.setImageResource(R.drawable.music_ico_pause);
            albumIv.startRound();
        } else {
            PlayOrPauseBtn.setImageResource(R.drawable.music_ico_play);
            albumIv.pauseRound();
        }
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes with a
     * sample size chosen for an albumWidth square, which keeps large drawables from being loaded
     * at full size.
     */
    public void setAblum(int res) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), res, op);
        op.inSampleSize = MusicUtil.getInstance().calculateInSampleSize(op, (int) albumWidth,
                (int) albumWidth);
        op.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res, op);
        setAblum(bitmap);
    }

    /**
     * The previous bitmap is recycled before the new one is built, so it must no longer be shown
     * elsewhere.
     */
    public void setAblum(Bitmap srcBitmap) {
        recycleAlbumBm();
        int h = srcBitmap.getHeight();
        int w = srcBitmap.getWidth();
        // The scale fits the shorter side to albumWidth; a 200 x 300 source with albumWidth 98
        // gives 98 / 200 = 0.49, and the longer side is then cut to a square before rounding.
        float scale = albumWidth / (float) (w <= h ? w : h);
        densBitmap = MusicUtil.getInstance().reSizeBitmapAndCutAndRound(srcBitmap, scale, true);
        // When MusicUtil returns null, setBitmap is not called.
        if (densBitmap != null) {
            int densHeight = densBitmap.getHeight();
            int densWidth = densBitmap.getWidth();
            LogMgr.getInstance().i("[MusicStateBar]",
                    "==>MusicStateBar::setAblum()::densHeight:" + densHeight + ",densWidth:"
                            + densWidth);
            albumIv.setBitmap(densBitmap);
        }
    }

    /**
     * Redraws the bar and the dialog's play-mode controls from one state; a null state resets
     * everything to paused, empty text and the random mode.
     */
    private void changeView(SBMusicPlayState mpsb) {
        if (mpsb != null) {
            if ("playing".equalsIgnoreCase(mpsb.mPlayState) || "play".equalsIgnoreCase(mpsb.mPlayState)) {
                PlayOrPauseBtn.setImageResource(R.drawable.music_ico_pause);
                albumIv.startRound();
            } else {
                PlayOrPauseBtn.setImageResource(R.drawable.music_ico_play);
                albumIv.pauseRound();
            }
            if (!TextUtils.isEmpty(mpsb.mSongName)) {
                songNameTv.setText(mpsb.mSongName);
            } else {
                songNameTv.setText("");
            }
            if (!TextUtils.isEmpty(mpsb.mArtist)) {
                artistTv.setText(mpsb.mArtist);
            } else {
                artistTv.setText("");
            }
            // update dialog play mode.
            if ("singleLoop".equalsIgnoreCase(mpsb.mPlayMode)) {
                bottomDialogPlaymodeBtn.setImageResource(R.drawable.player_ico_single_loop_selector);
                bottomDialogPlaymodeTipTv.setText("单曲循环模式");
            } else if ("sequence".equalsIgnoreCase(mpsb.mPlayMode)) {
                bottomDialogPlaymodeBtn.setImageResource(R.drawable.player_ico_sequence_selector);
                bottomDialogPlaymodeTipTv.setText("顺序播放队列");
            } else if ("listLoop".equalsIgnoreCase(mpsb.mPlayMode)) {
                bottomDialogPlaymodeBtn.setImageResource(R.drawable.player_ico_list_loop_selector);
                bottomDialogPlaymodeTipTv.setText("列表循环模式");
            } else {
                // 随机播放模式。
                bottomDialogPlaymodeBtn.setImageResource(R.drawable.player_ico_random_selector);
                bottomDialogPlaymodeTipTv.setText("随机播放队列");
            }
            // The current song may have changed, so an open dialog scrolls to and highlights the
            // new playing position.
            if (bottomDialog.isShowing()) {
                scrollToPosition(musicList);
            }
        } else {
            PlayOrPauseBtn.setImageResource(R.drawable.music_ico_play);
            albumIv.pauseRound();
            songNameTv.setText("");
            artistTv.setText("");
            bottomDialogPlaymodeBtn.setImageResource(R.drawable.player_ico_random_selector);
            bottomDialogPlaymodeTipTv.setText("随机播放队列");
        }
    }

    /**
     * Builds the playing-queue dialog once per bar; it stays hidden until the list button is
     * clicked.
     */
    private void initBottomDialog() {
        View inflate = LayoutInflater.from(getContext()).inflate(
                R.layout.assi_dialog_my_music_bottom, null);
        musicListView = (ListView) inflate
                .findViewById(R.id.assi_dialog_mymusic_bottom_listview);
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row asks the service to play that song by its unique id; rows with no
                // song or no id do nothing.
                SBSongInfo sbSongInfo = musicList.get(position);
                if (sbSongInfo != null && sbSongInfo.mUniqueId != null) {
                    LogMgr.getInstance().i(TAG,
                            "onItemClick :: uniqueId = " + sbSongInfo.mUniqueId);
                    AssistantServiceUtils.MusicPlay(sbSongInfo.mUniqueId);
                }
            }
        });
        bottomDialogPlaymodeTipTv = (TextView) inflate.findViewById(R.id.dialog_my_music_bottom_playmodel_tip_tv);
        bottomDialogPlaymodeTipTv.setText("随机播放队列");
        // 关闭按钮监听事件。
        inflate.findViewById(R.id.dialog_my_music_bottom_close_btn).setOnClickListener(this);
        // The clear-list button is hidden here, so its onClick branch is reached only if this line
        // changes.
        inflate.findViewById(R.id.dialog_my_music_bottom_clear_list_btn).setVisibility(View.GONE);
        bottomDialogPlaymodeBtn = (ImageView) inflate.findViewById(R.id.dialog_my_music_bottom_switch_playmodel_btn);
        bottomDialogPlaymodeBtn.setOnClickListener(this);
        // A fully transparent selector removes the default row highlight, leaving row selection to
        // the adapter's setSelectItemByPosition.
        musicListView.setSelector(new ColorDrawable(0));
        bottomDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
        bottomDialog.setContentView(inflate, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = bottomDialog.getWindow();
        window.setWindowAnimations(R.style.bottom_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The window is set to full width with its y offset equal to the screen height in pixels.
        wl.y = AssiUtils.getScreenHeightPx(mContext);
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bottomDialog.onWindowAttributesChanged(wl);
    }

    /**
     * Attach restores what detach released: it registers the observer again and decodes the album
     * image again when the bitmap was recycled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registObserver(mContext);
        // The album bitmap is recycled on detach, so a bar attached again decodes it anew.
        if (densBitmap == null) {
            setAblum(AssiContacts.KeyList.ALBUM_IMAGE_ARRAY[imageIndex]);
        }
    }

    /**
     * Unregistering and clearing isRegister together allow the next attach to register again; an
     * open dialog is dismissed so its window does not outlive this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (musicObserver != null) {
            LogMgr.getInstance().i(TAG, mContext.getClass().getSimpleName() + " Unregister Observer.");
            ObserverFactory.objectSubject().unregisterObserver(musicObserver);
        }
        isRegister = false;
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
        super.onDetachedFromWindow();
        LogMgr.getInstance().i("[MusicStateBar]",
                "==>MusicStateBar::onDetachedFromWindow()::");
        recycleAlbumBm();
    }

    /**
     * densBitmap is set to null even when it was already recycled, and onAttachedToWindow relies
     * on that null to decode again.
     */
    private void recycleAlbumBm() {
        if (densBitmap != null && !densBitmap.isRecycled()) {
            densBitmap.recycle();
            System.gc();
        }
        densBitmap = null;
    }

    public interface MusicPlayStateCallbk {
        void callBack(SBMusicPlayState mpsb);
    }

    /**
     * Play/pause and play-mode clicks are ignored unless the default box is online and the tap is
     * not a fast double click.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.music_state_bar_play_pause_btn) {
            // Play or Stop btn is clicked.
            if (BoxEntity.getInstance().defBoxIsOnline(mContext) && !AssiUtils.getInstance().isFastDoubleClick()) {
                // When MusicUtil reports the action unavailable, a hint is shown and nothing is
                // sent.
                if (MusicUtil.getInstance().musicActionClickAble(R.id.music_state_bar_play_pause_btn)) {
                    AssistantServiceUtils.MusicPlayOrPause();
                } else
                    MusicUtil.getInstance().hintActionUnable(mContext);
            }
        } else if (viewId == R.id.dialog_my_music_bottom_close_btn) {
            // Close the bottom dialog btn is clicked.
            if (bottomDialog != null && !((Activity) mContext).isFinishing()) {
                bottomDialog.dismiss();
            }
        } else if (viewId == R.id.dialog_my_music_bottom_switch_playmodel_btn) {
            // Switch the music play mode in bottom dialog.
            if (BoxEntity.getInstance().defBoxIsOnline(mContext) && !AssiUtils.getInstance().isFastDoubleClick()) {
                // Switching the play mode only shows a "not supported" toast; no command is sent.
                ToastUtils.show(mContext, "暂不支持");
            }
        } else if (viewId == R.id.dialog_my_music_bottom_clear_list_btn) {
            // Delete the whole playing list.
            if (musicList != null && musicList.size() != 0) {
                // The ids are stored in MusicParamStore before the delete request goes out for the
                // playing-list type; empty or null lists send nothing.
                ArrayList<String> uniqueIdList = MusicUtil.getInstance().getUniqueIdFromSongInfo(musicList);
                if (uniqueIdList != null && uniqueIdList.size() != 0) {
                    MusicParamStore.getInstance().setDelMusicUniqueIdList(uniqueIdList);
                    AssistantServiceUtils.MusicDeleteMusicListItem(SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING, uniqueIdList);
                }
            }
        } else if (viewId == R.id.music_state_bar_bottom_to_list_btn) {
            if (!MusicUtil.getInstance().musicActionClickAble(R.id.music_state_bar_bottom_to_list_btn)) {
                MusicUtil.getInstance().hintActionUnable(mContext);
            } else {
                // The adapter is created on first open with no data and then filled right away;
                // scrollToPosition casts the list's adapter, so it must be set before any scroll.
                if (musicListAdapter == null) {
                    musicListAdapter = new MyMusicBottomDialogAdapter(mContext, null);
                    musicListView.setAdapter(musicListAdapter);
                }
                // The queue is reloaded from MusicParamStore on every open, because updates that
                // arrive while the dialog is hidden are not pushed into the adapter.
                musicList = MusicParamStore.getInstance().getPlayingList();
                musicListAdapter.setData(musicList);
                bottomDialog.show();
                scrollToPosition(musicList);
            }
        } else if (viewId == R.id.music_state_bar_layout) {
            // The playing screen opens only when the current state has a non-empty song unique id.
            SBMusicPlayState musicPlayState = MusicParamStore.getInstance().getMusicPlayState();
            if (musicPlayState != null && musicPlayState.mUniqueId != null
                    && musicPlayState.mUniqueId.length() != 0) {
                mContext.startActivity(new Intent(mContext, MyMusicPlayingActivity.class));
            }
        }
    }

    /**
     * An online box triggers a new play-state request; an offline box only halts the album
     * rotation and leaves the button icon unchanged; a null info does nothing.
     */
    private void notifyStateBarByBoxInfo(SBBoxInfo boxInfo) {
        if (boxInfo != null) {
            if (boxInfo.mIsOnline) {
                AssistantServiceUtils.MusicGetPlayState();
            } else {
                albumIv.pauseRound();
            }
        }
    }

    /**
     * An error number of zero means success; any other value is a failure.
     */
    private boolean isSuccess(long errCode) {
        if (errCode == 0) {
            return true;
        }
        return false;
    }

    /**
     * MusicUtil picks the index of the row to focus; position 0 or below skips the scroll, but the
     * adapter still receives the position as its selected row.
     */
    private void scrollToPosition(ArrayList<SBSongInfo> musicList) {
        int position = MusicUtil.getInstance().getMusicListScrollPosition(musicList);
        if (position > 0) {
            musicListView.setSelection(position);
        }
        ((MyMusicBottomDialogAdapter) musicListView.getAdapter()).setSelectItemByPosition(position);
    }
}
