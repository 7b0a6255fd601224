/*
 * Music screen that either plays songs through a bound MusicPlayService or, in record mode,
 * samples the microphone through the nested AudioAnalyzer. onCreateView starts and binds the
 * service and sets up a pager with a now-playing page and a song-list page. The connection
 * callback registers listeners and points the song adapter at a list backed by the service.
 * onClick switches between music and record mode by rebuilding the pager pages and pausing or
 * resuming the recorder. The analyzer is recreated and scheduled in onStart, recording resumes in
 * onResume only in record mode, pauses in onPause and is released in onStop.
 */
package com.ws.up.ui.frags.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.service.Complex;
import com.ws.up.ui.service.MusicPlayService;
import com.ws.up.ui.service.SongInfo;
import com.ws.up.ui.view.CustomViewPager;
import com.ws.utils.TaskPool;
import com.ws.utils.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicFragment extends Fragment
                           implements View.OnClickListener
  { private static final String     TAG             = MusicFragment.class.getSimpleName();

    /**
     * Wraps an 8 kHz mono 16-bit microphone AudioRecord. Each lifecycle call (start2, stop, pause,
     * resume) first takes busyFlag, so calls from different threads run one at a time. pollTask is
     * built with this analyzer and runs as a cyclic task-pool task while active.
     */
    public static class AudioAnalyzer
      { MusicPlayService.PlaybackCallback listener;
        int scale= 4;
        ArrayList bufferA= new ArrayList(), bufferB= new ArrayList();
        int fftSize= 256;
        /**
         * Default computed at field initialisation; every constructor path then overwrites it with
         * the bufferSize argument.
         */
        int minBufferSize= AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        /**
         * Spin lock: each lifecycle method loops on compareAndSet(false, true) until it owns the
         * flag, then sets it back to false at the end.
         */
        private AtomicBoolean busyFlag= new AtomicBoolean(false);
        boolean active= false;
        boolean paused= false;

        public AudioAnalyzer() { this(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)); }
        public AudioAnalyzer(int bufferSize)
          { super();
            minBufferSize= bufferSize;
            // Number of 128-unit chunks in the buffer, at least 1: a bufferSize of 1024 gives 8,
            // 200 gives 1 by integer division, and 100 also gives 1.
            scale= minBufferSize > 128 ? minBufferSize / 128 : 1;
            // Only constructed here; recording is started by resume, and only from the stopped
            // state.
            audioRecord= new AudioRecord(MediaRecorder.AudioSource.MIC,
                                         8000,
                                         AudioFormat.CHANNEL_IN_MONO,
                                         AudioFormat.ENCODING_PCM_16BIT,
                                         minBufferSize);
            }

        /** 原地基2 FFT，m为点数 */
        public static void fft(Complex[] x, final int m)
          { Complex Temp= new Complex();
            Complex tw= new Complex();
            // Computes log2 of m by halving until 1 is reached: for m = 256 the halves 128 down to
            // 2 each add one, giving 8. m must be a power of two of at least 2 for this count and
            // the stages below to match.
            int LOG2_N_WAVE= 1;
            int res= m;
            while(true)
              { res=res/2;
                if (res == 1)
                  break;
                LOG2_N_WAVE+=1;
              }
            // 位反转重排
            int N= m;
            int k= 0;
            int n= 1;
            int n2= N/2;
            int j= n2;
            // j holds the bit-reversed index of i, and each pair is swapped once, when i < j. For
            // N = 8 this swaps 1 with 4 and 3 with 6; indices 0 and N-1 map to themselves and are
            // skipped.
            for(int i= 1; i<= N-2;i++)
              { if(i<j)
                  { Temp= x[j];
                    x[j]= x[i];
                    x[i]= Temp;
                  }
                // Adds one to j as a reversed binary number: leading 1 bits are cleared from the
                // top down until a 0 bit is found, which is then set.
                k= n2;
                while(j>=k)
                  { j= j-k;
                    k= k/2;
                  }
                j= j+k;
              }
            // Stage m2 merges blocks of n = 2^m2 points from pairs built in the earlier stages;
            // after LOG2_N_WAVE stages one block covers all N points.
            for(int m2=1;m2<=LOG2_N_WAVE;m2++)
              { n=(int)Math.pow(2,m2);
                n2=n/2;

                for(int i2=0;i2<n2;i2++)
                  { float angleStep= 6.2831855F / n; //2*PI=360度, 除以点数
                    tw.re=Math.cos(i2 * angleStep); //旋转因子计算
                    tw.im=Math.sin(angleStep * i2) * -1.0;
                    // Butterfly: the lower point of each pair, n2 apart, is multiplied by the
                    // twiddle e^(-2πi·i2/n), then subtracted from and added to the upper point in
                    // place.
                    for(int k2= i2;k2< N; k2= k2+n)
                      { int kn2=k2 +n2;
                        Temp= x[kn2].multiply(tw);
                        x[kn2]= x[k2].minus(Temp);
                        x[k2]= x[k2].plus(Temp);
                      }
                  }
              }
          }

        /** 不大于number的最大2的幂 */
        static int highestPowerOfTwo(int number)
          { int RetV= 1;
            // Doubles until the value passes number, then steps back once: 300 reaches 512 and
            // returns 256, 256 returns 256, and 0 returns 0 because 1 halved by integer division
            // is 0.
            for(; RetV <= number; RetV*= 2) {}
            return RetV /= 2;
          }

        AudioRecord audioRecord;
        public void start2()
          { while(!busyFlag.compareAndSet(false,true));
            // active keeps a second start2 from scheduling pollTask twice; start2 does not start
            // the AudioRecord itself.
            if (!active)
              { active= true;
                TaskPool.DefTaskPool().PushCycTask(pollTask,120L,0L);
              }
            paused= false;
            busyFlag.set(false);
          }
        public void setListener(MusicPlayService.PlaybackCallback list) { this.listener= list; }
        public void stop()
          { while(!busyFlag.compareAndSet(false,true));
            // Only an active analyzer is torn down: the cyclic task is cancelled, then the
            // recorder is stopped and released. This class never recreates audioRecord, so onStart
            // builds a new analyzer each time.
            if (active)
              { active= false;
                TaskPool.DefTaskPool().CancelCycTask(pollTask);
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                  audioRecord.stop();
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
                  { audioRecord.release();
                  }
              }
            busyFlag.set(false);
          }

        public void pause()
          { while(!busyFlag.compareAndSet(false,true));
            // paused is raised even when the recorder was not recording.
            paused= true;
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
              audioRecord.stop();
            busyFlag.set(false);
          }

        public void resume()
          { while(!busyFlag.compareAndSet(false,true));
            paused= false;
            // Starts recording only from the stopped state, so repeated resume calls while
            // recording have no effect; this is the only place recording begins.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED)
              audioRecord.startRecording();
            busyFlag.set(false);
          }

        /**
         * Field initialisers run before the constructor body, so pollTask exists before start2 can
         * schedule it.
         */
        private Runnable pollTask= new RecordPollTask(this);
      }
    /**
     * Replaced with a new analyzer in every onStart.
     */
    private AudioAnalyzer recorder= new AudioAnalyzer();

    private MusicServiceConnection serviceConnection= new MusicServiceConnection();
    /**
     * True in music playback mode, false in microphone mode; onClick flips it and rebuilds the
     * pager pages to match.
     */
    private boolean musicMode= true;
    MusicPlayService           musicService;
    private MusicPagerAdapter  pagerAdapter;
    RelativeLayout       tipDialog;
    CustomViewPager      pager;
    private ArrayList          pages;
    private View               playingPage;
    private View               listPage;
    TextView             workingTip;
    ProgressBar          searchingAnim;
    ListView             songListView;
    SongListAdapter      songAdapter;
    SeekBar              seekBar;
    ImageView            playButton;
    private ImageView          nextButton;
    private ImageView          musicButton;
    private ImageView          recordButton;
    ImageView            playModeButton;
    private ImageView          listButton;
    private ImageView          recordNote;
    ImageView            addManualButton;
    TextView             songNameView;
    TextView             artistView;
    /**
     * Created with the constructing thread's Looper; postRefresh and the progress-init task are
     * posted through it.
     */
    Handler handler= new Handler();

    /**
     * Placeholder that reports size 0 until the service connects and a service-backed list
     * replaces it.
     */
    private SongDataList songDataList= new SongDataList(null);

    /**
     * Music mode re-enables pager swiping; record mode only jumps back to the first page, since
     * the pager then holds just the playing page.
     */
    private void updateModeIcon(boolean music)
      { if (music)
          { recordNote.setBackgroundResource(R.drawable.icon_music_note);
            pager.setCanScroll(true);
          }
        else
          { recordNote.setBackgroundResource(R.drawable.icon_record_note);
            pager.setCurrentItem(0);
          }
      }

    /**
     * Mode switching only pauses and resumes the existing analyzer; creation and release happen in
     * onStart and onStop.
     */
    private void startRecorder() { recorder.resume(); }
    private void stopRecorder()  { recorder.pause(); }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
      { switch (requestCode)
        { case 1:
          { if ((resultCode == Activity.RESULT_OK)
                && (data != null))
              { UiHelper.showTip(R.string.searching_music,false);
                Uri uri= data.getData();
                if (musicService != null)
                  musicService.scanMusic(uri.getPath());
              }
          }
        }
      }
      MusicPlayService.PlaybackListener serviceListener= new ServiceSongListener(this);
      Util.Throttle progressTimer= new Util.Throttle(120L);
      /**
       * Queues a MusicRefreshTask on handler, so the refresh runs on the handler's thread rather
       * than the caller's.
       */
      final void postRefresh()
         { handler.post(new MusicRefreshTask(this)); }

    /**
     * Given to the analyzer in onStart and to the service once it connects.
     */
    private MusicPlayService.PlaybackCallback recorderListener= new RecorderFrameListener(this);

    @Override
    public void onClick(View v)
      { UiHelper.AnimUtils.clickAnimator(v).start();
        switch (v.getId())
          { case R.id.music_list:
              { pager.setCurrentItem(1, true);
                break;
              }
            case R.id.img_music_play_mode:
              { if (musicService != null)
                  { int mode= (musicService.getPlayMode() + 1) % 3;
                    musicService.setPlayMode(mode);
                  }
                break;
              }
            case R.id.img_music_play:
              { if (musicMode)
                  { if (musicService != null)
                      { if (musicService.getCurrentIndex() < 0)
                          musicService.play(0);
                        else
                          musicService.setPlaying(!musicService.isPlaying());
                      }
                    else
                      UiHelper.showTip(R.string.music_not_ready, true);
                  }
                else
                  onClick(musicButton);
                break;
              }
            case R.id.img_music_next:
              { if (!musicMode)
                  onClick(musicButton);
                if (musicService != null)
                  musicService.next();
                break;
              }
            case R.id.img_music:
              { if (musicMode != true)
                  { musicMode= true;
                    // Starts playback when entering music mode, through the play-button path,
                    // because musicMode is already true here.
                    if (musicService != null && musicService.isPlaying() != true)
                             onClick(playButton);
                    seekBar.setEnabled(true);
                    listButton.setVisibility(View.VISIBLE);
                    songNameView.setVisibility(View.VISIBLE);
                    artistView.setVisibility(View.VISIBLE);
                    musicButton.setBackgroundResource(R.drawable.icon_music_highlight);
                    recordButton.setBackgroundResource(R.drawable.icon_music_record_normal);
                    stopRecorder();
                    updateModeIcon(musicMode);
                    // A new list is handed to the adapter so the pager gets both pages back;
                    // notifyDataSetChanged makes it re-read the count.
                    ArrayList PageList= new ArrayList();
                    PageList.clear();
                    PageList.add(playingPage);
                    PageList.add(listPage);
                    pagerAdapter.setPages(PageList);
                    pagerAdapter.notifyDataSetChanged();
                  }
                break;
              }
            case R.id.img_music_record:
              { if (musicMode==true)
                  { if(musicService!=null && musicService.isPlaying()) onClick(playButton); // force music playback to stop
                    musicMode= false;
                    seekBar.setEnabled(false);
                    listButton.setVisibility(View.INVISIBLE);
                    songNameView.setVisibility(View.INVISIBLE);
                    artistView.setVisibility(View.INVISIBLE);
                    musicButton.setBackgroundResource(R.drawable.icon_music_normal);
                    recordButton.setBackgroundResource(R.drawable.icon_music_record_highlight);
                    // Record mode keeps only the playing page, so the song list cannot be reached.
                    ArrayList PageList= new ArrayList();
                    PageList.clear();
                    PageList.add(playingPage);
                    pagerAdapter.setPages(PageList);
                    pagerAdapter.notifyDataSetChanged();
                    updateModeIcon(musicMode);
                    // Recording resumes last, after the UI has switched.
                    startRecorder();
                  }
                break;
              }
          case R.id.add_music_manual:
            { if (musicService != null)
                { UiHelper.showTip(R.string.searching_music,false);
                  // Scanning runs on the task pool and is offered only once the service is bound.
                  TaskPool.DefTaskPool().PushTask(new ScanMusicTask(this));
                }
              break;
           }
          }
       }
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
      { if (musicService == null)
          { Intent i= new Intent(CoreData.appContext, MusicPlayService.class);
            getActivity().startService(i);
            getActivity().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
          }
        View RetV= inflater.inflate(R.layout.frag_music, null);
        addManualButton= (ImageView)RetV.findViewById(R.id.add_music_manual);
        addManualButton.setOnClickListener(this);
        // Fully transparent but still visible, so it still receives clicks.
        addManualButton.setAlpha(0.0F);
        pager= (CustomViewPager)RetV.findViewById(R.id.music_pager);
        pager.setOnPageChangeListener(new PageChangeListener(this));
        pages= new ArrayList();
        playingPage= View.inflate(getActivity(), R.layout.music_playing, null);
        listPage= View.inflate(getActivity(), R.layout.music_list, null);
        pages.add(playingPage);
        pages.add(listPage);
        tipDialog= (RelativeLayout)listPage.findViewById(R.id.tip_dialog);
        searchingAnim= (ProgressBar)listPage.findViewById(R.id.searching_anim);
        workingTip= (TextView)listPage.findViewById(R.id.working_tip);
        pagerAdapter= new MusicPagerAdapter();
        pagerAdapter.setPages(pages);
        pager.setAdapter(pagerAdapter);
        songListView= (ListView)listPage.findViewById(R.id.lst_music);
        songAdapter= new SongListAdapter();
        songListView.setAdapter(songAdapter);
        seekBar= (SeekBar)RetV.findViewById(R.id.sb_music);
        // Posted rather than run now, so progress setup happens on a later pass of the handler's
        // queue, after onCreateView returns.
        handler.post(new ProgressInitTask(this));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        playButton= (ImageView)RetV.findViewById(R.id.img_music_play);
        nextButton= (ImageView)RetV.findViewById(R.id.img_music_next);
        musicButton= (ImageView)RetV.findViewById(R.id.img_music);
        recordButton= (ImageView)RetV.findViewById(R.id.img_music_record);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        recordNote = (ImageView)playingPage.findViewById(R.id.img_music_record);
        songNameView= (TextView)playingPage.findViewById(R.id.tv_music_name);
        artistView= (TextView)playingPage.findViewById(R.id.tv_music_artist);
        playModeButton= (ImageView)playingPage.findViewById(R.id.img_music_play_mode);
        playModeButton.setOnClickListener(this);
        listButton= (ImageView)playingPage.findViewById(R.id.music_list);
        listButton.setOnClickListener(this);
        return RetV;
      }

   @Override
   public void onDestroy()
     { getActivity().unbindService(serviceConnection);
       super.onDestroy();
     }
    @Override
    public void onPause()
      { stopRecorder();
        // This saves the current song and position into CoreData on every pause while the service
        // is bound.
        if (musicService != null)
          { CoreData.getInstance().settings.lastMusicPlayIdx= musicService.getCurrentIndex();
            CoreData.getInstance().settings.lastPlayDur= musicService.getProgress();
          }
        super.onPause();
      }

    @Override
    public void onResume()
      { super.onResume();
        // Recording comes back only in record mode; a refresh is queued either way to bring the UI
        // in line with the service.
        if (!musicMode)
          startRecorder();
        postRefresh();
      }

    @Override
    public void onStart()
      { super.onStart();
        // A new analyzer is needed because onStop released the previous one's AudioRecord. start2
        // schedules polling, while recording itself waits for startRecorder.
        recorder= new AudioAnalyzer();
        recorder.setListener(recorderListener);
        recorder.start2();
        if (musicService != null)
          musicService.setListener(serviceListener);
      }

    @Override
    public void onStop()
      { if (musicService != null)
          musicService.setListener((MusicPlayService.PlaybackListener)null);
        recorder.setListener(null);
        recorder.stop();
        super.onStop();
      }

    class MusicServiceConnection implements ServiceConnection
      { private MusicServiceConnection() {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
          { musicService= ((MusicPlayService.PlaybackBinder)service).getService();
            musicService.setListener(serviceListener);
            musicService.setListener(recorderListener);
            serviceListener.onConnected();
            scanLocalMusic();

            // The list reads size and items from the service on each call, so after the service
            // changes the adapter only needs notifyDataSetChanged.
            songDataList= new SongDataList(musicService);
            songAdapter.setSongs(songDataList);
            songAdapter.notifyDataSetChanged();
            postRefresh();
          }

        @Override
        public void onServiceDisconnected(ComponentName name)
         { musicService.setListener((MusicPlayService.PlaybackListener)null);
           musicService= null;
         }

        // 外部存储已挂载时扫描其中的音乐
        private void scanLocalMusic()
         { if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
             TaskPool.DefTaskPool().PushTask(new ScanStorageTask(this));
         }
      }

    class SongListAdapter extends BaseAdapter
      { private List songs= new LinkedList();
        private SongListAdapter() {}
        public void setSongs(List songs)
          { if (this.songs != null)
              this.songs= songs;
          }
        @Override
        public int getCount()
          { return songs.size(); }
        @Override
        public Object getItem(int position)
          { return songs.get(position); }
        @Override
        public long getItemId(int position)
          { return position; }
        @Override
        public View getView(final int position,
                            View cv,
                            ViewGroup parent)
          { if (cv == null)
              { cv= View.inflate(getActivity(), R.layout.adapter_music_lst_item, null);
              }
            // A new listener on every bind, because a recycled row may now show a different
            // position.
            cv.setOnClickListener(new SongClickListener(this,position));
            TextView nameText= (TextView)cv.findViewById(R.id.tv_music_name);
            TextView artistText= (TextView)cv.findViewById(R.id.tv_music_artist);
            ImageView iconImg= (ImageView)cv.findViewById(R.id.img_music_icon);
            nameText.setText(((SongInfo)songs.get(position)).title);
            artistText.setText(((SongInfo)songs.get(position)).artist);
            // The icon marks each entry whose playing flag is set.
            iconImg.setVisibility(((SongInfo)songs.get(position)).playing ? View.VISIBLE : View.INVISIBLE);
            return cv;
          }
      }

    private class MusicPagerAdapter extends PagerAdapter
      { private ArrayList pages;
        public void setPages(ArrayList list)
          { this.pages= list; }
        @Override
        public void destroyItem(ViewGroup container,
                                int position, Object object)
          { container.removeView((View)pages.get(position)); }
        @Override
        public int getCount()
         { return pages == null ? 0 : pages.size(); }
        @Override
        public Object instantiateItem(ViewGroup container, int position)
         { container.addView((View)pages.get(position));
           return pages.get(position);
         }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
         { return arg0 == arg1; }
    }

    /**
     * Read-only view over the service: get and size forward to it, so the LinkedList's own storage
     * stays empty. With no service, size is 0 and get returns null.
     */
    private static class SongDataList extends LinkedList
      { MusicPlayService service= null;
        public SongDataList(MusicPlayService service)
          { this.service= service; }
        public SongInfo getSong(int index)
          { return service != null ? service.getSong(index) : null; }
        @Override public Object get(int ind)
          { return getSong(ind); }
        @Override public int size()
          { return service != null ? service.getSongCount() : 0; }
      }
  }
