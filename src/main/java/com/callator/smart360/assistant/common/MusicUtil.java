/*
 * Prepares album artwork for the music player and answers playback UI questions from the shared
 * MusicParamStore state. setAlbumBgImage starts a background task that decodes an album resource
 * at a reduced sample size, scales it so its shorter side matches the requested width, and clips
 * it to a rounded shape. On the UI thread the task then sets the parent's background and hands the
 * result to the rotating view. notifyChangeBitmap broadcasts a new random image index when the
 * song changes; the other methods look up songs, compute list positions and decide which controls
 * work for the current play pipe.
 */
package com.callator.smart360.assistant.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.smartboxengine.media.MusicParamStore;
import com.callator.smart360.assistant.model.smartboxengine.media.SBMusicPlayState;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.RotateImageView;
import com.briroto.R;

import java.util.ArrayList;
import java.util.Random;

public class MusicUtil {
	private final String TAG = "MusicUtil";
	public final static int BAR_WIDTH = 96;
	public final static int ALBUM_WIDTH = 465;
	private static MusicUtil instance; 
	
	public MusicUtil() {
		
	}
	 public static MusicUtil getInstance() {
	        if(instance==null){
                synchronized (MusicUtil.class) {
                	instance = new MusicUtil();
                }
            }
	        return instance;
	    }
	
	/**
	 * Scales, crops a centered square and rounds with ratio 2, so the radii are half the side and
	 * the result is a circle; e.g. 581x465 becomes a 465x465 circle. toRoundCorner frees the
	 * cropped bitmap whatever isRecycled says.
	 */
	public Bitmap reSizeBitmapAndCutAndRound(Bitmap srcBitmap,float scale, boolean isRecycled){
		Bitmap rBitmap = resizeBitmap(srcBitmap,scale, isRecycled);
		Bitmap cBitmap = cutBitmap(isRecycled, rBitmap);
		Bitmap rndBitmap = toRoundCorner(cBitmap,2.0f);
		return rndBitmap;
	}
	
	/**
	 * Skips the crop, so a non-square image is clipped to an ellipse whose radii are half the
	 * width and half the height.
	 */
	public  Bitmap reSizeBitmapAndRound(Bitmap srcBitmap,float scale , boolean isRecycled){
		Bitmap rBitmap = resizeBitmap(srcBitmap,scale, isRecycled);
		Bitmap rndBitmap = toRoundCorner(rBitmap,2.0f);
		return rndBitmap;
	}
	/** 
	 * 把图片变成圆角 
	 * @param bitmap 需要修改的图片 
	 * @param ratio 圆角半径为宽高除以该值 
	 * @return 圆角图片 
	 */  
	public  Bitmap toRoundCorner(Bitmap bitmap,float ratio) {  
		// A null or already recycled input yields null.
		Bitmap output = null;
		if(bitmap != null && !bitmap.isRecycled()){
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);  
			Canvas canvas = new Canvas(output);  

			final Paint paint = new Paint();  
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());  
			final RectF rectF = new RectF(rect);  

			paint.setAntiAlias(true);  
			canvas.drawARGB(0, 0, 0, 0);  
			canvas.drawRoundRect(rectF, bitmap.getWidth()*1.0f/ratio, bitmap.getHeight()*1.0f/ratio, paint);  

			// The rounded rectangle is drawn first; SRC_IN then keeps bitmap pixels only inside
			// that shape and leaves the rest transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
			canvas.drawBitmap(bitmap, rect, rect, paint);  
			// The input is recycled whenever a new output was made, with no flag to prevent it, so
			// callers must not use the passed bitmap afterwards.
			if(bitmap != output && !bitmap.isRecycled()){
				bitmap.recycle();
				System.gc();
			}
		}
		return output;  
	}  

	/**
	 * Scales both axes by the same factor with filtering. The source is freed only when isRecycled
	 * is set and a different bitmap was created.
	 */
	private Bitmap resizeBitmap(Bitmap srcBitmap,float scale, boolean isRecycled){
		Bitmap rBitmap = null;
		if(srcBitmap == null || srcBitmap.isRecycled()){
			return null;
		}
		Matrix matr = new Matrix();
		matr.postScale(scale, scale);
		rBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matr, true);
		if(isRecycled){
			if(srcBitmap != rBitmap && !srcBitmap.isRecycled()){
				srcBitmap.recycle();
				System.gc();
			}
		}
		return rBitmap;
	}

	/**
	 * Takes a centered square whose side is the shorter dimension; for 581x465 the x offset is
	 * (581-465)/2 = 58.
	 */
	private Bitmap cutBitmap(boolean isRecycled, Bitmap rBitmap) {
		Bitmap cBitmap = null;
		if(rBitmap == null || rBitmap.isRecycled()){
			return null;
		}
		int w = rBitmap.getWidth();
		int h = rBitmap.getHeight();
		int nw,nh;
		if(w>h){
			nw = nh = h;
			cBitmap = Bitmap.createBitmap(rBitmap, (w-nw)/2, 0, nw, nh); 
		}else{
			nw = nh = w;
			cBitmap = Bitmap.createBitmap(rBitmap, 0, (h-nh)/2, nw, nh); 
		}
		if(isRecycled){
			if(rBitmap != cBitmap && !rBitmap.isRecycled()){
				rBitmap.recycle();
				System.gc();
			}
		}
		return cBitmap;
	}

	/**
	 * The index selects the album image and later, in onPostExecute, the background image, so it
	 * must be valid for both arrays.
	 */
	public void setAlbumBgImage(Context context,float mWidth,RotateImageView mRotateImg,LinearLayout mParent, int index) {
		LogMgr.getInstance().i(TAG, "set album background image.");
		
		new GetSrcBitmapTask(context, mParent,mWidth,mRotateImg).execute(index);
	}

	public int getBackgroundImage(int index) {
		int bgImage = AssiContacts.KeyList.BG_IMAGE_ARRAY[index];
		return bgImage;
	}
	
	private int getAlbumImage(int index){
        int albumImage = AssiContacts.KeyList.ALBUM_IMAGE_ARRAY[index];
        return albumImage;
    }

	/**
	 * doInBackground stores the index in mImageIndex, and onPostExecute runs after it on the UI
	 * thread, which is why the field can be read there.
	 */
	class GetSrcBitmapTask extends AsyncTask<Integer, Void, Bitmap> {
		private Context mContext;
		private float mWidth ;
		private RotateImageView mRotateImg = null;
		private LinearLayout mParent = null;
		private final String TAG = GetSrcBitmapTask.class.getSimpleName();
		private int mImageIndex ;
		public GetSrcBitmapTask(Context ctx,LinearLayout parent,float albumeWidth,RotateImageView rotateIv) {
			mContext = ctx;
			mParent = parent;
			mWidth = albumeWidth;
			mRotateImg = rotateIv;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			mImageIndex = params[0];
			LogMgr.getInstance().i(TAG, "Image index = "+mImageIndex);
			// The first decode reads only the dimensions, so the sample size is chosen before any
			// pixels load. The second decode uses it with RGB_565, which takes half the memory per
			// pixel of ARGB_8888.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(mContext.getResources(),getAlbumImage(mImageIndex), options);
			
			int sampleSize = MusicUtil.getInstance().calculateInSampleSize(options, (int)mWidth, (int)mWidth);
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap srcBitmap = null;
			
			srcBitmap = BitmapFactory.decodeResource(mContext.getResources(),getAlbumImage(mImageIndex), options);
			
			LogMgr.getInstance().i(TAG, "End of get bitmap source.");
			int bmpH = srcBitmap.getHeight();
			int bmpW = srcBitmap.getWidth();
			// Makes the shorter side equal mWidth; e.g. a 500x400 decode with mWidth 465 gives
			// 465/400 = 1.1625 and a 581x465 result.
			float bmpZ = mWidth / (bmpH <= bmpW ? bmpH : bmpW);
			Bitmap  denBitmap  = null;
			LogMgr.getInstance().i(TAG, "Start get den bitmap.");
			denBitmap = MusicUtil.getInstance().reSizeBitmapAndRound(srcBitmap, bmpZ, true);


			LogMgr.getInstance().i(TAG, "end get den bitmap.");
			if(denBitmap == null ){
				denBitmap = null;
			}else{
				int densHeight = denBitmap.getHeight();
				int densWidth = denBitmap.getWidth();
				LogMgr.getInstance().i("ExcuteBitmapToRound","==>::densHeight:"+densHeight+",densWidth:"+densWidth);
			}
			return denBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			LogMgr.getInstance().i(TAG, "onPostExecute");
			
			// The background is set even when no bitmap was produced; the rotate view only
			// receives a non-null result.
			if (mParent != null) {
				mParent.setBackgroundResource(MusicUtil.this.getBackgroundImage(mImageIndex));
			}
			if(result != null && mRotateImg != null){
				mRotateImg.setBitmap(result);
			}
			LogMgr.getInstance().i(TAG, "Notify bitmap end.");
		}

	}

	/**
	 * Divides the shorter side by the requested size and rounds; e.g. 800x1000 against 465 gives
	 * round(1.72) = 2. An image no larger than the request keeps 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height	/ (float) reqHeight);
			} else {

				inSampleSize = Math.round((float) width	/ (float) reqWidth);
			}
		}
		return inSampleSize;
	}
	/**
	 * Compares the incoming song name and artist with those held in MusicParamStore. A difference
	 * in either picks an index from 0 to 9, stores it and broadcasts CHANGE_ALBUM_BITMAP. A null
	 * state does nothing.
	 */
	public void notifyChangeBitmap(SBMusicPlayState state) {
		SBMusicPlayState playState = MusicParamStore.getInstance().getMusicPlayState();
		String currName = null ;
		String currArtist = null;
		String songName = null;
		String songArtist = null;
		if(playState != null){
			songName = playState.mSongName;
			songArtist = playState.mArtist;
		}
		Log.d(TAG, "notifyChangeBitmap() : state = "+state);
		if(state != null){
			if(state != null){
				currName = state.mSongName;
				currArtist = state.mArtist;
			}
			Log.d(TAG, "notifyChangeBitmap() : currName = "+currName+", songName = "+songName);
				if(!TextUtils.equals(currName, songName) || !TextUtils.equals(currArtist, songArtist)){
					Random r = new Random();
					int imageIndex = r.nextInt(10);
					MusicParamStore.getInstance().setImageIndex(imageIndex);
					notifyWithType(0, AssiContacts.MediaAction.CHANGE_ALBUM_BITMAP,imageIndex);
				}
		}
	}
	/**
	 * Packs type, error code and payload in that order and notifies observers under type, so
	 * receivers read the elements by position.
	 */
	public  void notifyWithType(long errCode,String type, Object objData) {
		 Object[] data = new Object[] { type, errCode, objData };
			LogMgr.getInstance().i(TAG, "==>MediaListener::" + type
					+ "::errCode:" + errCode+",objData::"+objData);
			ObserverFactory.objectSubject().notifyChanged(data, type);
	}

	/**
	 * Gives the index of the song whose unique id matches the current play state, or -1 when the
	 * list is empty, there is no current id or nothing matches.
	 */
	public int getMusicListScrollPosition(ArrayList<SBSongInfo> songList) {
		int scrollPosition = -1 ;
		if(songList == null || songList.size() == 0){
			return scrollPosition;
		}
		SBMusicPlayState musicPlayState = MusicParamStore.getInstance().getMusicPlayState();
		if(musicPlayState == null || musicPlayState.mUniqueId == null){
			return scrollPosition;
		}
		for(SBSongInfo sbSongInfo : songList){
			if(sbSongInfo != null && sbSongInfo.mUniqueId != null && sbSongInfo.mUniqueId.equals(musicPlayState.mUniqueId)){
				scrollPosition = songList.indexOf(sbSongInfo);
				break;
			}
		}
		return scrollPosition;
	}

	/**
	 * Decides by play pipe, ignoring letter case. Transport buttons work for Dlna, AirPlay,
	 * Remote, Local and empty; play mode for Remote and Local; the seek bar for Dlna, Remote and
	 * Local; the heart for Remote only. List buttons work for any pipe except Bluetooth, AuxIn and
	 * empty. Unknown ids give false. With no play state the pipe is null, which disables the
	 * transport buttons but enables the list buttons.
	 */
	public boolean musicActionClickAble(int id) {
		boolean isClickAble = false;
		SBMusicPlayState playState = MusicParamStore.getInstance().getMusicPlayState();
		String playPipe = null;
		if(playState != null){
			playPipe = playState.mPlayPipe;
		}
		LogMgr.getInstance().i(TAG, "isClickAble:: playPipe = "+playPipe);
		if(id == R.id.music_playing_player_pervious_btn || id == R.id.music_playing_player_next_btn
				|| id == R.id.music_playing_player_play_btn || id == R.id.music_state_bar_play_pause_btn){
			if("Dlna".equalsIgnoreCase(playPipe) || "AirPlay".equalsIgnoreCase(playPipe) ||
					"Remote".equalsIgnoreCase(playPipe) || "Local".equalsIgnoreCase(playPipe)
					|| "".equalsIgnoreCase(playPipe)){
				isClickAble = true;
			}
		}else if(id == R.id.music_playing_play_mode_btn){
			if("Remote".equalsIgnoreCase(playPipe) || "Local".equalsIgnoreCase(playPipe)){
				isClickAble = true;
			}
		}else if(id == R.id.music_playing_player_seekbar){
			if("Dlna".equalsIgnoreCase(playPipe) || "Remote".equalsIgnoreCase(playPipe) 
					|| "Local".equalsIgnoreCase(playPipe)){
				isClickAble = true;
			}
		}else if(id == R.id.music_playing_heart_btn){
			if("Remote".equalsIgnoreCase(playPipe)){
				isClickAble = true;
			}
		}else if(id == R.id.music_state_bar_bottom_to_list_btn || id == R.id.music_playing_list_btn
				|| id == R.id.music_action_replace_song_list || id == R.id.music_playing_main_layout){
			if(!"Bluetooth".equalsIgnoreCase(playPipe) && !"AuxIn".equalsIgnoreCase(playPipe) && 
					!"".equalsIgnoreCase(playPipe)){
				isClickAble = true;
			}
		}
		return isClickAble;
	}

	/**
	 * The toast names Bluetooth or AuxIn when that is the pipe, otherwise it shows a general
	 * message.
	 */
	public void hintActionUnable(Context mContext) {
		SBMusicPlayState playState = MusicParamStore.getInstance().getMusicPlayState();
		String playPipe = null;
		if(playState != null){
			playPipe = playState.mPlayPipe;
		}
		if("Bluetooth".equalsIgnoreCase(playPipe)){
			ToastUtils.show(mContext, "您当前处于蓝牙连接状态，不支持该操作");
		}else if("AuxIn".equalsIgnoreCase(playPipe)){
			ToastUtils.show(mContext, "您当前处于Auxin连接状态，不支持该操作");
		}else{
			ToastUtils.show(mContext, "您当前处于的状态，不支持该操作");
		}
	}

	/**
	 * Searches the playing list in order and returns null for a null id or when nothing matches.
	 */
	public SBSongInfo getSongInfoByUniqueIdFromPlayingList(String uniqueId) {
		if(uniqueId != null){
            ArrayList<SBSongInfo> songList = MusicParamStore.getInstance().getPlayingList();
            for(SBSongInfo info : songList){
                if(info.mUniqueId != null){
                    if(uniqueId.equals(info.mUniqueId)){
                        return info;
                    }
                }
            }
		}
		return null;
	}

    /**
     * Matches on source address, but skips entries without a unique id even when the address
     * matches.
     */
    public SBSongInfo getSongInfoByUrlFromFavouriteList(String url) {
        if(url != null){
            ArrayList<SBSongInfo> songList = MusicParamStore.getInstance().getFavouriteList();
            for(SBSongInfo info : songList){
                if(info.mUniqueId != null && info.mSourceAddr != null){
                    if(url.equals(info.mSourceAddr)){
                        return info;
                    }
                }
            }
        }
        return null;
    }

	/**
	 * Returns null for a null or empty list. Otherwise it keeps the ids in order and drops null
	 * songs and null ids, so the result may be empty.
	 */
	public ArrayList<String> getUniqueIdFromSongInfo(
			ArrayList<SBSongInfo> songList) {
		if(songList == null || songList.size() == 0){
			return null;
		}else{
			ArrayList<String> uniqueIdList = new ArrayList<String>();
			for(SBSongInfo songInfo : songList){
				if(songInfo != null && songInfo.mUniqueId != null){
					uniqueIdList.add(songInfo.mUniqueId);
				}
			}
			return uniqueIdList;
		}
	}

	/**
	 * Collects up to 50 songs starting at selPosition and wrapping to the start. The first pass
	 * copies indices selPosition to selPosition+49 inclusive and skips nulls. The second pass
	 * appends from index 0 until 50 are held or selPosition is reached. Example: 60 songs with
	 * selPosition 20 take indices 20 to 59 (40 songs), then 0 to 9.
	 */
	public ArrayList<SBSongInfo> getReplaceSongList(int selPosition,
			ArrayList<SBSongInfo> tempSongInfo) {
		if(tempSongInfo == null || tempSongInfo.size() == 0){
			return null;
		}else{
			ArrayList<SBSongInfo> subList = new ArrayList<SBSongInfo>();
			int copyStartPosition = selPosition;
			int copyEndPosition;
			if((selPosition +49) > tempSongInfo.size()){
				copyEndPosition = tempSongInfo.size();
				
			}else{
				copyEndPosition = selPosition +49;
			}
			for(int i = 0;i<tempSongInfo.size();i++){
				if(copyStartPosition <= i && copyEndPosition >= i){
					SBSongInfo songInfo = tempSongInfo.get(i);
					if(songInfo != null){
						subList.add(songInfo);
					}
				}
			}
			// Fill up to 50 songs from the start of the list
			if(subList.size() < 50){
				int thePosition = -1;
				for(SBSongInfo songInfo : tempSongInfo){
					if(subList.size() >= 50 || thePosition + 1 >= copyStartPosition){
						break;
					}else{
						thePosition++;
						subList.add(songInfo);
					}
				}
				LogMgr.getInstance().i(TAG, "The last position "+thePosition);
			}
			
			return subList;
		}
	}
}
