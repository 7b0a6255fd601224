/*
 * Shows the box's current song from the state in MusicParamStore and sends every button press to
 * the box through AssistantServiceUtils. It never changes the stored state itself. The screen
 * redraws when the engine observer reports a reply or push: progress pushes move only the seek bar
 * and time, album pushes change the background, and most other replies call refreshView. The
 * observer is registered in onCreate before the state and favourite requests go out, and it is
 * removed in onDestroy. The isTracking flag, shared by the seek-bar callbacks and showProgress,
 * keeps pushed progress off the bar while the user drags it.
 */
package com.callator.smart360.assistant.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.common.MusicUtil;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.media.MusicParamStore;
import com.callator.smart360.assistant.model.smartboxengine.media.SBMusicPlayState;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxConstantDef;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The full player of the box's music: song and artist, progress with seeking, previous / play-pause
 * / next, play mode, favourite (heart) and the playing list. Every action goes to the box through
 * the engine and the screen follows the state the box reports. Actions the current play pipe does
 * not allow are refused with a hint (MusicUtil.musicActionClickAble).
 */
public class MyMusicPlayingActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "MyMusicPlayingActivity";

    private View mainLayout;
    private TextView songNameTv;
    private TextView artistTv;
    private TextView timeTv;
    private ImageView playBtn;
    private ImageView playModeBtn;
    private ImageView heartBtn;
    private SeekBar seekBar;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, and showProgress does nothing
     * while it is set. Without it, progress pushes arriving every so often would move the thumb
     * out from under the user's finger.
     */
    private boolean isTracking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_playing);
        setupView();
        // Registration comes before the two requests below, so their replies reach an observer
        // that is already listening. refreshView first draws whatever state the store already
        // holds.
        regObserver();
        refreshView();
        AssistantServiceUtils.MusicGetPlayState();
        AssistantServiceUtils.MusicGetFavouriteList();
    }

    private void setupView() {
        findViewById(R.id.title_left_iv).setOnClickListener(this);
        mainLayout = findViewById(R.id.music_playing_main_layout);
        songNameTv = (TextView) findViewById(R.id.title_center_tv);
        artistTv = (TextView) findViewById(R.id.music_playing_artist_tv);
        timeTv = (TextView) findViewById(R.id.music_playing_time_tv);
        playBtn = (ImageView) findViewById(R.id.music_playing_player_play_btn);
        playModeBtn = (ImageView) findViewById(R.id.music_playing_play_mode_btn);
        heartBtn = (ImageView) findViewById(R.id.music_playing_heart_btn);
        seekBar = (SeekBar) findViewById(R.id.music_playing_player_seekbar);
        playBtn.setOnClickListener(this);
        playModeBtn.setOnClickListener(this);
        heartBtn.setOnClickListener(this);
        findViewById(R.id.music_playing_player_pervious_btn).setOnClickListener(this);
        findViewById(R.id.music_playing_player_next_btn).setOnClickListener(this);
        findViewById(R.id.music_playing_list_btn).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        int index = MusicParamStore.getInstance().getImageIndex();
        // A stored index of -1 is drawn with background 1. Any other index outside the array
        // leaves the layout's own background, because setBackground ignores it.
        setBackground(index == -1 ? 1 : index);
    }

    private void setBackground(int imageIndex) {
        int[] bgs = AssiContacts.KeyList.BG_IMAGE_ARRAY;
        if (imageIndex >= 0 && imageIndex < bgs.length) {
            mainLayout.setBackgroundResource(bgs[imageIndex]);
        }
    }

    /**
     * Turns milliseconds into minutes and seconds. For example, 125000 gives s = 125, which prints
     * as "02:05", and negative input prints "00:00". Minutes are not capped, so 6000000 ms prints
     * as "100:00".
     */
    private static String formatTime(int ms) {
        int s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private boolean isPlaying(SBMusicPlayState state) {
        // Either spelling the box may report counts as playing, in any letter case. A null state
        // or play-state string counts as not playing.
        return state != null && ("play".equalsIgnoreCase(state.mPlayState) || "playing".equalsIgnoreCase(state.mPlayState));
    }

    /** The playing-list entry of the current song, null when it is not there. */
    private SBSongInfo currentSong(SBMusicPlayState state) {
        ArrayList<SBSongInfo> list = MusicParamStore.getInstance().getPlayingList();
        if (state == null || state.mUniqueId == null || list == null) {
            return null;
        }
        for (SBSongInfo song : list) {
            if (song != null && state.mUniqueId.equals(song.mUniqueId)) {
                return song;
            }
        }
        return null;
    }

    /**
     * Matches by unique id against the stored favourite list. This is why onCreate asks for that
     * list: until it arrives, the heart shows as not favourite.
     */
    private boolean isFavourite(SBMusicPlayState state) {
        ArrayList<SBSongInfo> list = MusicParamStore.getInstance().getFavouriteList();
        if (state == null || state.mUniqueId == null || list == null) {
            return false;
        }
        for (SBSongInfo song : list) {
            if (song != null && state.mUniqueId.equals(song.mUniqueId)) {
                return true;
            }
        }
        return false;
    }

    private void refreshView() {
        SBMusicPlayState state = MusicParamStore.getInstance().getMusicPlayState();
        songNameTv.setText(state == null || state.mSongName == null ? "" : state.mSongName);
        artistTv.setText(state == null || state.mArtist == null ? "" : state.mArtist);
        playBtn.setImageResource(isPlaying(state) ? R.drawable.player_ico_pause : R.drawable.player_ico_play);
        String mode = state == null ? null : state.mPlayMode;
        // A null or unrecognised mode falls through to the random-play icon.
        if ("singleLoop".equalsIgnoreCase(mode)) {
            playModeBtn.setImageResource(R.drawable.player_ico_single_loop_selector);
        } else if ("sequence".equalsIgnoreCase(mode)) {
            playModeBtn.setImageResource(R.drawable.player_ico_sequence_selector);
        } else if ("listLoop".equalsIgnoreCase(mode)) {
            playModeBtn.setImageResource(R.drawable.player_ico_list_loop_selector);
        } else {
            playModeBtn.setImageResource(R.drawable.player_ico_random_selector);
        }
        heartBtn.setImageResource(isFavourite(state) ? R.drawable.player_ico_hearts_pressed
                : R.drawable.player_ico_hearts_normal);
        if (state != null) {
            showProgress(state.mPostion, state.mDuration);
        } else {
            showProgress(0, 0);
        }
    }

    private void showProgress(int position, int duration) {
        if (isTracking) {
            return;
        }
        // Negative durations become 0, and the position is clamped into 0..duration for the bar.
        // The text still shows the raw numbers, so position 90000 with duration 60000 puts the
        // thumb at the end and prints "01:30/01:00".
        seekBar.setMax(Math.max(0, duration));
        seekBar.setProgress(Math.max(0, Math.min(position, duration)));
        timeTv.setText(formatTime(position) + "/" + formatTime(duration));
    }

    private boolean checkAction(int id) {
        // Offline boxes and fast double taps are refused silently. Only the play-pipe check shows
        // a hint, and it runs only after the first two checks have passed.
        if (!BoxEntity.getInstance().defBoxIsOnline(context) || AssiUtils.getInstance().isFastDoubleClick()) {
            return false;
        }
        if (!MusicUtil.getInstance().musicActionClickAble(id)) {
            MusicUtil.getInstance().hintActionUnable(context);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_iv) {
            finish();
        } else if (id == R.id.music_playing_player_play_btn) {
            if (checkAction(id)) {
                AssistantServiceUtils.MusicPlayOrPause();
            }
        } else if (id == R.id.music_playing_player_pervious_btn) {
            if (checkAction(id)) {
                AssistantServiceUtils.MusicPrevSong();
            }
        } else if (id == R.id.music_playing_player_next_btn) {
            if (checkAction(id)) {
                AssistantServiceUtils.MusicNextSong();
            }
        } else if (id == R.id.music_playing_play_mode_btn) {
            if (checkAction(id)) {
                AssistantServiceUtils.MusicPlayMode();
            }
        } else if (id == R.id.music_playing_heart_btn) {
            if (checkAction(id)) {
                toggleFavourite();
            }
        } else if (id == R.id.music_playing_list_btn) {
            // The list button skips the online and double-click checks and consults only the
            // play-pipe rule, because it opens a local dialog rather than sending a command.
            if (!MusicUtil.getInstance().musicActionClickAble(id)) {
                MusicUtil.getInstance().hintActionUnable(context);
            } else {
                showPlayingList();
            }
        }
    }

    private void toggleFavourite() {
        SBMusicPlayState state = MusicParamStore.getInstance().getMusicPlayState();
        if (state == null || TextUtils.isEmpty(state.mUniqueId)) {
            return;
        }
        // Removal needs only the id, which is recorded in the store as well as sent with the
        // delete request. Adding needs the full song entry, so the current song must be found in
        // the playing list.
        if (isFavourite(state)) {
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(state.mUniqueId);
            MusicParamStore.getInstance().setDelMusicUniqueIdList(ids);
            AssistantServiceUtils.MusicDeleteMusicListItem(SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE, ids);
        } else {
            // currentSong returns null when the id is absent from the stored playing list. The
            // toast then explains why the heart did nothing.
            SBSongInfo song = currentSong(state);
            if (song == null) {
                ToastUtils.show(context, "当前歌曲无法收藏");
                return;
            }
            ArrayList<SBSongInfo> songs = new ArrayList<SBSongInfo>();
            songs.add(song);
            AssistantServiceUtils.MusicAddMusicToList(SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE, songs);
        }
    }

    private void showPlayingList() {
        final ArrayList<SBSongInfo> list = MusicParamStore.getInstance().getPlayingList();
        if (list == null || list.isEmpty()) {
            ToastUtils.show(context, "播放列表为空");
            return;
        }
        MyMusicBottomDialogAdapter adapter = new MyMusicBottomDialogAdapter(context, list);
        // The selected row comes from MusicUtil's position for this list. The adapter works on its
        // own copy, so the click handler below indexes the original list, which has the same
        // order.
        adapter.setSelectItemByPosition(MusicUtil.getInstance().getMusicListScrollPosition(list));
        new AlertDialog.Builder(context).setTitle("播放列表")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index and matches the adapter's copy, taken a
                        // moment earlier. A row holding a null song or id sends nothing.
                        SBSongInfo song = list.get(which);
                        if (song != null && song.mUniqueId != null) {
                            AssistantServiceUtils.MusicPlay(song.mUniqueId);
                        }
                    }
                }).show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // While dragging, only the text follows the thumb. The command is sent once, on
            // release, to avoid flooding the box with seeks.
            timeTv.setText(formatTime(progress) + "/" + formatTime(seekBar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is cleared first so that the refreshView below, or any later push, can move the
        // bar again.
        isTracking = false;
        SBMusicPlayState state = MusicParamStore.getInstance().getMusicPlayState();
        if (state != null && state.mUniqueId != null && checkAction(R.id.music_playing_player_seekbar)) {
            // The progress is in the same units as the duration the box reported, so it is sent
            // unchanged. If no state is stored or the action is refused, refreshView snaps the
            // thumb back to the stored position.
            AssistantServiceUtils.MusicSeekTo(state.mUniqueId, seekBar.getProgress());
        } else {
            refreshView();
        }
    }

    /**
     * data is an Object array: index 0 is the action string, index 1 a Long error number, and
     * index 2 the payload when the action carries one. The WeakReference to this activity is
     * passed to IEngineObserver's constructor.
     */
    private IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(this)) {
        @Override
        protected void onChanged(Object data) {
            Object[] objArray = (Object[]) data;
            String action = (String) objArray[0];
            long errNo = (Long) objArray[1];
            if (AssiContacts.MediaAction.RET_PUSH_MUSIC_PROGRESS.equals(action)) {
                SBMusicPlayState progress = (SBMusicPlayState) objArray[2];
                SBMusicPlayState state = MusicParamStore.getInstance().getMusicPlayState();
                // Pushes for any song other than the stored current one are ignored, so a late
                // progress push cannot move the bar of the new song.
                if (progress != null && state != null && progress.mUniqueId != null
                        && progress.mUniqueId.equals(state.mUniqueId)) {
                    showProgress(progress.mPostion, progress.mDuration);
                }
            } else if (AssiContacts.MediaAction.CHANGE_ALBUM_BITMAP.equals(action)) {
                setBackground((Integer) objArray[2]);
            } else if (AssiContacts.MediaAction.RET_ASK_ADD_MUSIC_TO_LIST.equals(action)) {
                // A successful add re-requests the favourite list, and the heart turns filled when
                // that reply triggers refreshView. A failed add shows nothing here.
                if (errNo == 0) {
                    ToastUtils.show(context, "已收藏");
                    AssistantServiceUtils.MusicGetFavouriteList();
                }
            } else if (errNo != 0 && !AssiContacts.MediaAction.RET_PUSH_MEDIA_STATE.equals(action)
                    && !AssiContacts.BoxAction.RET_ASK_DEF_BOX_ONOFF_LINE.equals(action)) {
                ToastUtils.show(context, R.string.common_operate_fail);
                refreshView();
            } else {
                refreshView();
            }
        }
    };

    private void regObserver() {
        List<String> actions = new ArrayList<String>();
        actions.add(AssiContacts.MediaAction.RET_PUSH_MEDIA_STATE);
        actions.add(AssiContacts.MediaAction.RET_ASK_MEDIA_STATE);
        actions.add(AssiContacts.MediaAction.RET_PUSH_MUSIC_PROGRESS);
        actions.add(AssiContacts.MediaAction.RET_ASK_PAUSE_PLAY_MUSIC);
        actions.add(AssiContacts.MediaAction.RET_ASK_PLAY_MUSIC);
        actions.add(AssiContacts.MediaAction.RET_ASK_NEXT_MUSIC);
        actions.add(AssiContacts.MediaAction.RET_ASK_PREV_MUSIC);
        actions.add(AssiContacts.MediaAction.RET_ASK_SEEK);
        actions.add(AssiContacts.MediaAction.RET_ASK_SINGLE_LOOP);
        actions.add(AssiContacts.MediaAction.RET_ASK_SEQUENCE);
        actions.add(AssiContacts.MediaAction.RET_ASK_LIST_LOOP);
        actions.add(AssiContacts.MediaAction.RET_ASK_RANDOM);
        actions.add(AssiContacts.MediaAction.RET_ASK_GET_FAVOURITE_LIST);
        actions.add(AssiContacts.MediaAction.RET_ASK_DELETE_FAVOURITE_ITEM);
        actions.add(AssiContacts.MediaAction.RET_ASK_ADD_MUSIC_TO_LIST);
        actions.add(AssiContacts.MediaAction.CHANGE_ALBUM_BITMAP);
        actions.add(AssiContacts.BoxAction.RET_ASK_DEF_BOX_ONOFF_LINE);
        ObserverFactory.objectSubject().registerObserver(observer, actions);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops callbacks that would otherwise touch this finished activity's views.
        ObserverFactory.objectSubject().unregisterObserver(observer);
        super.onDestroy();
    }
}
