/*
 * Fetches music catalogue data (recommendations, banners, categories, albums and audio tracks) for
 * several source types and reports every outcome through IMusicResourceQueryCallbk.onEvent with an
 * event code. For MUSIC_RESOURCE_TYPE_XIMALAYA the Ximalaya SDK's CommonRequest is called
 * directly, and its IDataCallBack hands results straight to the caller's callback. For any other
 * type the work runs on a new Thread through MusicResourceDao. That callback is first stored in
 * mCallbkMap under a generated request id, and results are posted to the main looper, where the id
 * is looked up so that cancelRequest can drop them. initialize must run first, because addCallBack
 * does nothing while the map is null. Recommendation titles are also cached in BasePreferences as
 * one "#@"-joined string per type.
 */
package com.callator.smart360.assistant.music.third;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.base.BasePreferences;
import com.callator.smart360.util.IDGenerator;
import com.callator.smart360.util.LogMgr;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.banner.Banner;
import com.ximalaya.ting.android.opensdk.model.banner.DiscoveryBannerList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetail;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailAlbum;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailTrack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicResourceQuery {
	private static final String LOGTAG = "[MusicResourceQuery]";
	/**
	 * Created eagerly when the class loads, so getInstance never returns null; the constructor is
	 * private, so this is the only instance.
	 */
	private static MusicResourceQuery instance = new MusicResourceQuery();
	private LogMgr mLogMgr = LogMgr.getInstance();
	/**
	 * Maps request id to the caller's callback for the worker-thread paths only. It is null before
	 * initialize and after unInitialize, and while null those requests still run but their results
	 * are never delivered.
	 */
	private Map<Integer, IMusicResourceQueryCallbk> mCallbkMap;
	/**
	 * Only the value 1 takes the SDK branch in the query methods; every other value, including
	 * unknown ones, is handed to MusicResourceDao.
	 */
	public final static int MUSIC_RESOURCE_TYPE_XIMALAYA = 1;
	public final static int MUSIC_RESOURCE_TYPE_QINGTING = 2;
	public final static int MUSIC_RESOURCE_TYPE_GCSBB = 3;
	/**
	 * Created lazily inside the synchronized history methods, since both the main thread and the
	 * recommendation worker thread reach it.
	 */
	private BasePreferences mBasePreferences;

	/**
	 * In each RESULT/EXCEPTION pair the odd code is a result and the next even code is its
	 * failure, whose obj is an Exception. Result objs are an Object[]{type, String[]} for
	 * recommendations, a List<Banner> for banners, or ArrayLists of ThirdMusicCategory,
	 * ThirdMusicAlbum or ThirdMusicAudio for the rest.
	 */
	public interface IMusicResourceQueryCallbk {
		public final static int CALLBACK_TYPE_RECOMMEND_RESULT = 1;
		public final static int CALLBACK_TYPE_RECOMMEND_EXCEPTION = 2;
		public final static int CALLBACK_TYPE_XIMALAYA_BANNER_RESULT = 3;
		public final static int CALLBACK_TYPE_XIMALAYA_BANNER_EXCEPTION = 4;
		public final static int CALLBACK_TYPE_MUSIC_RESOURCE_CATEGORY_RESULT = 5;
		public final static int CALLBACK_TYPE_MUSIC_RESOURCE_CATEGORY_EXCEPTION = 6;
		public final static int CALLBACK_TYPE_MUSIC_RESOURCE_ALBUM_RESULT = 7;
		public final static int CALLBACK_TYPE_MUSIC_RESOURCE_ALBUM_EXCEPTION = 8;
		public final static int CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_RESULT = 9;
		public final static int CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_EXCEPTION = 10;

		void onEvent(int type, Object obj);
	}

	private MusicResourceQuery() {

	}

	public static MusicResourceQuery getInstance() {
		return instance;
	}

	/**
	 * Keeps an existing map, so a repeated call does not discard callbacks already registered.
	 */
	public int initialize() {
		mLogMgr.i(LOGTAG, "==>MusicResourceQuery::initialize()::enter");

		if (mCallbkMap == null) {
			mCallbkMap = new HashMap<Integer, IMusicResourceQueryCallbk>();
		}
		return 0;
	}

	/**
	 * Clearing and nulling the map makes results of requests still running find no callback, so
	 * they are silently dropped.
	 */
	public int unInitialize() {
		mLogMgr.i(LOGTAG, "==>MusicResourceQuery::unInitialize()::enter");
		if (mCallbkMap != null) {
			mCallbkMap.clear();
		}
		mCallbkMap = null;
		return 0;
	}

	/**
	 * Can fire the RECOMMEND_RESULT event several times for one call, once per source and once per
	 * cache hit. Each obj names its source type in element 0. Only the worker-thread part is tied
	 * to the returned id.
	 */
	public int getRecommends(final IMusicResourceQueryCallbk musicResourceQueryCallbk) {
		// 1、获取喜马拉雅推荐
		final int XIMALAYA_RECOMMEND_COUNT = 3;
		// The cached titles are delivered synchronously on the calling thread, before any network
		// request, so the caller sees something immediately.
		String[] ximalayaArray = getRecommendHistory(MUSIC_RESOURCE_TYPE_XIMALAYA);
		if (ximalayaArray != null) {
			Object obj[] = { MUSIC_RESOURCE_TYPE_XIMALAYA, ximalayaArray };
			musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_RECOMMEND_RESULT, obj);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("category_id", String.valueOf(0));
		// The page size is stored on the shared CommonRequest instance, so it must be set before
		// getAlbums. It stays in force for later SDK calls, which is why the album and audio
		// queries set their own size before requesting.
		CommonRequest.getInstanse().setDefaultPagesize(XIMALAYA_RECOMMEND_COUNT);
		CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
			@Override
			public void onSuccess(AlbumList albumList) {
				// Keeps at most three titles; with two albums returned, size becomes 2 and the
				// array has two entries.
				int size = XIMALAYA_RECOMMEND_COUNT;
				List<Album> list = albumList.getAlbums();
				if (list.size() < XIMALAYA_RECOMMEND_COUNT)
					size = list.size();
				mLogMgr.i("login", list.size() + "");
				String[] ximalayaArray = new String[size];
				for (int i = 0; i < size; i++) {
					Album album = list.get(i);
					String albumTitle = album.getAlbumTitle();
					ximalayaArray[i] = albumTitle;
				}
				Object obj[] = { MUSIC_RESOURCE_TYPE_XIMALAYA, ximalayaArray };
				// Persisting these titles refreshes the cache for the next call.
				// getRecommendHistory only reads back exactly three entries, so a save of fewer
				// titles is later treated as no cache.
				MusicResourceQuery.getInstance().saveRecommendToHistory(ximalayaArray,
						MUSIC_RESOURCE_TYPE_XIMALAYA);
				mLogMgr.i(LOGTAG,
						"==>MusicResourceQuery::getRecommends()::onSuccess ximalayaArray::"
								+ Arrays.toString(ximalayaArray));
				musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_RECOMMEND_RESULT, obj);
			}

			@Override
			public void onError(int code, String message) {
				mLogMgr.i(LOGTAG,
						"==>MusicResourceQuery::getRecommends()::ximalaya onError::" + code + ":" + message);
				musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_RECOMMEND_EXCEPTION,
						new Exception(code + ":" + message));
			}
		});
		// The id is generated after the SDK request has been issued and covers only the worker
		// thread below. Cancelling it stops those posts, not the SDK callback above.
		final int requestId = IDGenerator.generateId();
		addCallBack(requestId, musicResourceQueryCallbk);

		// 2、获取其他推荐
		new Thread() {
			@Override
			public void run() {
				try {
					// 先回调缓存的推荐
					String[] qingTingArray = getRecommendHistory(MUSIC_RESOURCE_TYPE_QINGTING);
					if (qingTingArray != null) {
						Object obj[] = { MUSIC_RESOURCE_TYPE_QINGTING, qingTingArray };
						notifyUpLayer(requestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_RECOMMEND_RESULT, obj);
					}
					String[] gcsbbArray = getRecommendHistory(MUSIC_RESOURCE_TYPE_GCSBB);
					if (gcsbbArray != null) {
						Object obj[] = { MUSIC_RESOURCE_TYPE_GCSBB, gcsbbArray };
						notifyUpLayer(requestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_RECOMMEND_RESULT, obj);
					}
					// 3_1-更新蜻蜓推荐
					qingTingArray = new MusicResourceDao().getRecommend(MUSIC_RESOURCE_TYPE_QINGTING);
					mLogMgr.i(LOGTAG,
							"==>MusicResourceQuery::getRecommends()::qingTingArray::"
									+ Arrays.toString(qingTingArray));
					saveRecommendToHistory(qingTingArray, MUSIC_RESOURCE_TYPE_QINGTING);
					Object obj[] = { MUSIC_RESOURCE_TYPE_QINGTING, qingTingArray };
					notifyUpLayer(requestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_RECOMMEND_RESULT, obj);
					// 3_2-更新GCSBB推荐
					gcsbbArray = new MusicResourceDao().getRecommend(MUSIC_RESOURCE_TYPE_GCSBB);
					mLogMgr.i(LOGTAG,
							"==>MusicResourceQuery::getRecommends()::gcsbbArray::" + Arrays.toString(gcsbbArray));
					saveRecommendToHistory(gcsbbArray, MUSIC_RESOURCE_TYPE_GCSBB);
					obj = new Object[] { MUSIC_RESOURCE_TYPE_GCSBB, gcsbbArray };
					// The last delivery uses notifyUpLayerFinal, which unregisters the callback.
					// If either DAO fetch or save throws, the catch ends the request with
					// RECOMMEND_EXCEPTION instead, and the remaining results are never sent.
					notifyUpLayerFinal(requestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_RECOMMEND_RESULT, obj);
				} catch (Exception e) {
					e.printStackTrace();
					notifyUpLayerFinal(requestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_RECOMMEND_EXCEPTION, e);
				}
			}
		}.start();
		return requestId;
	}

	/**
	 * Always returns 0 and registers nothing, so the request cannot be cancelled. Success is
	 * reported even when nothing survives the filter.
	 */
	public int getXimalayaBanner(final IMusicResourceQueryCallbk musicResourceQueryCallbk) {
		Map<String, String> map = new HashMap<String, String>();
		CommonRequest.getDiscoveryBannerList(map, new IDataCallBack<DiscoveryBannerList>() {
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(DiscoveryBannerList bannerList) {
				List<Banner> banners = new ArrayList<Banner>();
				if (bannerList != null) {
					List<Banner> list = bannerList.getBannerList();
					if (list != null && !list.isEmpty()) {
						// Only banners whose content type is one of these five values are passed
						// on, in the SDK's original order; the rest are dropped.
						Integer[] typeArray = new Integer[] { 2, 3, 4, 9, 10 };
						List<Integer> shouldContainTypes = java.util.Arrays.asList(typeArray);
						for (int i = 0; i < list.size(); i++) {
							Banner banner = list.get(i);
							if (shouldContainTypes.contains(banner.getBannerContentType())) {
								banners.add(banner);
							}
						}
					}
				}
				// A null banner list or an empty one still yields an empty list on the RESULT
				// event, not an exception.
				musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_XIMALAYA_BANNER_RESULT,
						banners);
			}

			@Override
			public void onError(int code, String message) {
				musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_XIMALAYA_BANNER_EXCEPTION,
						new Exception(code + ":" + message));
			}
		});
		return 0;
	}

	/**
	 * Returns 0 for the Ximalaya branch, whose result bypasses the map; other types get a
	 * cancellable request id.
	 */
	public int getMusicResourceCategory(final int type, final IMusicResourceQueryCallbk musicResourceQueryCallbk) {
		int requestId = 0;
		if (type == MUSIC_RESOURCE_TYPE_XIMALAYA) {
			Map<String, String> map = new HashMap<String, String>();
			CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {
				@SuppressWarnings("unused")
				@Override
				public void onSuccess(CategoryList _list) {
					ArrayList<ThirdMusicCategory> categoryList = new ArrayList<ThirdMusicCategory>();
					if (_list != null) {
						if (_list.getCategories() != null && !_list.getCategories().isEmpty()) {
							mLogMgr.i(LOGTAG,
									"==>MusicResourceQuery::getMusicResourceCategory()::onSuccess::_list:"
											+ _list.getCategories());
							for (int i = 0; i < _list.getCategories().size(); i++) {
								ThirdMusicCategory category = new ThirdMusicCategory();
								Category item = _list.getCategories().get(i);
								// The SDK's numeric id is turned into a String so categories from
								// every source share the ThirdMusicCategory shape.
								category.setId("" + item.getId());
								category.setName(item.getCategoryName());
								categoryList.add(category);
							}
						}
					}
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_CATEGORY_RESULT,
							categoryList);
				}

				@Override
				public void onError(int code, String message) {
					mLogMgr.i(LOGTAG,
							"==>MusicResourceQuery::getMusicResourceCategory()::onError::"
									+ new Exception(code + ":" + message));
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_CATEGORY_EXCEPTION,
							new Exception(code + ":" + message));
				}
			});
		} else {
			// The callback is registered before the thread starts, so a fast worker cannot post a
			// result before it can be found.
			requestId = IDGenerator.generateId();
			addCallBack(requestId, musicResourceQueryCallbk);
			final int finalRequestId = requestId;
			new Thread() {
				@Override
				public void run() {
					try {
						ArrayList<ThirdMusicCategory> list = new MusicResourceDao()
								.getMusicResourceCategory(type);
						// A single final delivery both reports and unregisters, so a later
						// cancelRequest with this id does nothing.
						notifyUpLayerFinal(finalRequestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_CATEGORY_RESULT, list);
					} catch (Exception e) {
						e.printStackTrace();
						notifyUpLayerFinal(finalRequestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_CATEGORY_EXCEPTION, e);
					}
				}
			}.start();
		}
		return requestId;
	}

	/**
	 * The isHot flag is only forwarded to MusicResourceDao; the Ximalaya branch ignores it and
	 * pages by category_id and page.
	 */
	public int getMusicResourceAlbum(final String cat_id, final int curpage, final int pagesize,
			final boolean isHot, final int type, final IMusicResourceQueryCallbk musicResourceQueryCallbk) {
		int requestId = 0;
		if (type == MUSIC_RESOURCE_TYPE_XIMALAYA) {
			// 获取喜马拉雅数据
			Map<String, String> map = new HashMap<String, String>();
			map.put("category_id", cat_id);
			map.put("page", "" + curpage);
			// Sets the shared SDK page size just before the request, so it overrides any size left
			// by an earlier call such as getRecommends.
			CommonRequest.getInstanse().setDefaultPagesize(pagesize);
			CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
				@SuppressWarnings("unused")
				@Override
				public void onSuccess(AlbumList albumList) {
					ArrayList<ThirdMusicAlbum> list = new ArrayList<ThirdMusicAlbum>();
					mLogMgr.i(LOGTAG,
							"==>MusicResourceQuery::getMusicResourceAlbum()::ximalaya onSuccess::albumList:" +
									albumList.getAlbums());
					if (albumList != null) {
						if (albumList.getAlbums() != null && !albumList.getAlbums().isEmpty()) {
							// The AlbumList is passed along so that each ThirdMusicAlbum also gets
							// the list's category id and total count.
							parseXimalayaAlbum(albumList, albumList.getAlbums(), list);
						}
					}
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_ALBUM_RESULT,
							list);
				}

				@Override
				public void onError(int code, String message) {
					mLogMgr.i(LOGTAG,
							"==>MusicResourceQuery::getMusicResourceAlbum()::ximalaya onError::error:" + code
									+ ":" + message);
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_ALBUM_EXCEPTION,
							new Exception(code + ":" + message));
				}
			});
		} else {
			// 获取第三方数据
			requestId = IDGenerator.generateId();
			// Same worker pattern as the category query: register, fetch on a new thread, then
			// deliver once through notifyUpLayerFinal.
			addCallBack(requestId, musicResourceQueryCallbk);
			final int finalRequestId = requestId;
			new Thread() {
				@Override
				public void run() {
					try {
						ArrayList<ThirdMusicAlbum> list = new MusicResourceDao().getMusicResourceAlbum(
								cat_id, curpage, pagesize, isHot, type);
						notifyUpLayerFinal(finalRequestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_ALBUM_RESULT,
								list);
					} catch (Exception e) {
						e.printStackTrace();
						notifyUpLayerFinal(finalRequestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_ALBUM_EXCEPTION, e);
					}
				}
			}.start();
		}
		return requestId;
	}

	/**
	 * Mirrors getMusicResourceAlbum but pages the tracks of one album. Ximalaya returns 0; other
	 * types return a cancellable id.
	 */
	public int getMusicResourceAudio(final String albumId, final int curpage, final int pagesize,
			final int type, final IMusicResourceQueryCallbk musicResourceQueryCallbk) {
		int requestId = 0;
		if (type == MUSIC_RESOURCE_TYPE_XIMALAYA) {
			// 获取喜马拉雅数据
			Map<String, String> map = new HashMap<String, String>();
			map.put("album_id", albumId);
			map.put("page", "" + curpage);
			// Must come before getTracks because the page size is read from the shared
			// CommonRequest instance, not from the map.
			CommonRequest.getInstanse().setDefaultPagesize(pagesize);
			CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
				@SuppressWarnings("unused")
				@Override
				public void onSuccess(TrackList trackList) {
					ArrayList<ThirdMusicAudio> list = new ArrayList<ThirdMusicAudio>();
					mLogMgr.i(LOGTAG,
							"==>MusicResourceQuery::getMusicResourceAudio()::ximalaya onSuccess::albumList:" +
									trackList.getTracks());
					if (trackList != null) {
						if (trackList.getTracks() != null && !trackList.getTracks().isEmpty()) {
							// Passing the TrackList fills album id, album name, category id and
							// total count on every ThirdMusicAudio.
							parseXimalayaAudio(trackList, trackList.getTracks(), list);
						}
					}
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_RESULT,
							list);
				}

				@Override
				public void onError(int code, String message) {
					mLogMgr.i(LOGTAG,
							"==>MusicResourceQuery::getMusicResourceAudio()::ximalaya onError::error:" + code
									+ ":" + message);
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_EXCEPTION,
							new Exception(code + ":" + message));
				}
			});
		} else {
			// 获取第三方数据
			requestId = IDGenerator.generateId();
			addCallBack(requestId, musicResourceQueryCallbk);
			final int finalRequestId = requestId;
			new Thread() {
				@Override
				public void run() {
					try {
						ArrayList<ThirdMusicAudio> list = new MusicResourceDao().getMusicResourceAudio(
								albumId, curpage, pagesize, type);
						notifyUpLayerFinal(finalRequestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_RESULT,
								list);
					} catch (Exception e) {
						e.printStackTrace();
						notifyUpLayerFinal(finalRequestId, IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_EXCEPTION, e);
					}
				}
			}.start();
		}
		return requestId;
	}

	public int getXimalayaAudioByAudioId(final String audioId, final int type,
			final IMusicResourceQueryCallbk musicResourceQueryCallbk) {
		if (type == MUSIC_RESOURCE_TYPE_XIMALAYA) {
			// 获取喜马拉雅数据
			Map<String, String> map = new HashMap<String, String>();
			// audioId is sent unchanged as the "ids" parameter, so the caller supplies whatever id
			// list format the SDK accepts.
			map.put("ids", audioId);
			CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
				@SuppressWarnings("unused")
				@Override
				public void onSuccess(BatchTrackList batchTrackList) {
					ArrayList<ThirdMusicAudio> list = new ArrayList<ThirdMusicAudio>();
					if (batchTrackList != null) {
						if (batchTrackList.getTracks() != null && !batchTrackList.getTracks().isEmpty()) {
							// A fresh TrackList is built only to carry the batch's total count and
							// category id into parseXimalayaAudio; its album fields are not copied
							// from the batch.
							TrackList trackList = new TrackList();
							trackList.setTotalCount(batchTrackList.getTotalCount());
							trackList.setCategoryId(batchTrackList.getCategoryId());
							parseXimalayaAudio(trackList, batchTrackList.getTracks(), list);
						}
					}
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_RESULT,
							list);
				}

				@Override
				public void onError(int code, String message) {
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_EXCEPTION,
							new Exception(code + ":" + message));
				}
			});
		} else {
			// 只支持喜马拉雅
			Exception ex = new RuntimeException("type error");
			// Non-Ximalaya types fail at once, synchronously on the calling thread, with
			// AUDIO_EXCEPTION, and the method still returns 0.
			musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_EXCEPTION, ex);
		}
		return 0;
	}

	/**
	 * Here the type argument is not a source type: it must equal the column's content type, 1 for
	 * albums or 2 for tracks. Both success and failure use the AUDIO event codes, even for album
	 * columns.
	 */
	public int getXimalayaColumnById(String columnId, final int type,
			final IMusicResourceQueryCallbk musicResourceQueryCallbk) {
		// 获取喜马拉雅数据
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", columnId);
		CommonRequest.getComlumnDetail(map, new IDataCallBack<ColumnDetail>() {
			@SuppressWarnings("unused")
			public final int XIMALAYA_COLUMN_TYPE_ALBUM = 1;
			@SuppressWarnings("unused")
			public final int XIMALAYA_COLUMN_TYPE_AUDIO = 2;

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(ColumnDetail columnDetail) {
				// A mismatch is reported as AUDIO_EXCEPTION; for example, passing 2 for a column
				// whose content type is 1 yields "ximalaya column_type not equals".
				int column_content_type = columnDetail.getColumnContentType();
				if (column_content_type != type) {
					RuntimeException rex = new RuntimeException("ximalaya column_type not equals");
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_EXCEPTION,
							rex);
					return;
				}
				ArrayList<ThirdMusicAlbum> albumList = null;
				ArrayList<ThirdMusicAudio> audioList = null;
				// The cast relies on the SDK returning a ColumnDetailAlbum for content type 1, as
				// the track branch relies on ColumnDetailTrack for type 2.
				if (column_content_type == XIMALAYA_COLUMN_TYPE_ALBUM) {
					ColumnDetailAlbum columnAlbum = (ColumnDetailAlbum) columnDetail;
					albumList = new ArrayList<ThirdMusicAlbum>();
					// With a null AlbumList, the category id and total count setters throw inside
					// their try blocks, so those two fields stay unset on each album.
					parseXimalayaAlbum(null, columnAlbum.getAlbumList(), albumList);
					// The album list is delivered under AUDIO_RESULT, so callers must check the
					// element type rather than the event code.
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_RESULT,
							albumList);
				} else if (column_content_type == XIMALAYA_COLUMN_TYPE_AUDIO) {
					ColumnDetailTrack columnTrack = (ColumnDetailTrack) columnDetail;
					audioList = new ArrayList<ThirdMusicAudio>();
					// A null TrackList skips the four list-level fields, so only per-track fields
					// are filled.
					parseXimalayaAudio(null, columnTrack.getTrackList(), audioList);
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_RESULT,
							audioList);
				} else {
					// Reached only when the caller's type matched a column content type other than
					// 1 or 2.
					RuntimeException rex = new RuntimeException("ximalaya column no match");
					musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_EXCEPTION,
							rex);
					return;
				}
			}

			@Override
			public void onError(int code, String message) {
				musicResourceQueryCallbk.onEvent(IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_EXCEPTION,
						new Exception(code + ":" + message));
			}
		});
		return 0;
	}

	/**
	 * Only ids returned by the worker-thread paths are in the map. Results already posted but not
	 * yet run will find no callback and be dropped.
	 */
	public void cancelRequest(int requestId) {
		removeCallBack(requestId);
	}

	/**
	 * Returns null unless the stored string splits into exactly three parts. An unset key gives
	 * "", which splits into one empty part and so returns null.
	 */
	private synchronized String[] getRecommendHistory(int type) {
		if (mBasePreferences == null) {
			mBasePreferences = new BasePreferences(Smart360Application.instance);
		}
		String str = mBasePreferences.getPrefString("MUSIC_RESOURCE_RECOMMEND_" + type, "");
		// split takes a regex, but "#@" has no special characters, so "A#@B#@C" gives
		// {"A","B","C"}.
		String[] arr = str.split("#@");
		if (arr.length != 3) {
			arr = null;
		}
		return arr;
	}

	public synchronized void saveRecommendToHistory(String[] recommendArray, int type) {
		if (mBasePreferences == null) {
			mBasePreferences = new BasePreferences(Smart360Application.instance);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < recommendArray.length; i++) {
			String album = recommendArray[i];
			if (!TextUtils.isEmpty(album)) {
				sb.append(album);
				sb.append("#@");
			}
		}
		// Removes the trailing two-character separator: "A#@B#@" becomes "A#@B". If every title
		// was empty, an empty string is stored.
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		mBasePreferences.setPrefString("MUSIC_RESOURCE_RECOMMEND_" + type, sb.toString());
	}

	/**
	 * Silently ignores registration before initialize, so such requests finish with no listener.
	 */
	private void addCallBack(int requestId, IMusicResourceQueryCallbk musicResourceQueryCallbk) {
		if (mCallbkMap != null) {
			mCallbkMap.put(new Integer(requestId), musicResourceQueryCallbk);
		}
	}

	private IMusicResourceQueryCallbk removeCallBack(int requestId) {
		if (mCallbkMap != null) {
			return mCallbkMap.remove(new Integer(requestId));
		}
		return null;
	}

	private IMusicResourceQueryCallbk getCallBack(int requestId) {
		if (mCallbkMap != null) {
			return mCallbkMap.get(new Integer(requestId));
		}
		return null;
	}

	/**
	 * Posts to the main looper and looks the callback up only when the post runs, so a cancel in
	 * between suppresses delivery while keeping the request open for later events.
	 */
	private void notifyUpLayer(final int requestId, final int type, final Object obj) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				IMusicResourceQueryCallbk callbk = getCallBack(requestId);
				if (callbk != null) {
					callbk.onEvent(type, obj);
				}
			}
		});
	}

	/**
	 * Removes and delivers in one step on the main thread, so only the first final event of a
	 * request reaches the callback.
	 */
	private void notifyUpLayerFinal(final int requestId, final int type, final Object obj) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				IMusicResourceQueryCallbk callbk = removeCallBack(requestId);
				if (callbk != null) {
					callbk.onEvent(type, obj);
				}
			}
		});
	}

	/**
	 * Each field copy sits in its own try/catch, so a failing getter, such as a null announcer or
	 * a null albumList, leaves only that field unset instead of losing the album.
	 */
	private void parseXimalayaAlbum(final AlbumList albumList, List<Album> albums,
			ArrayList<ThirdMusicAlbum> list) {
		for (int i = 0; i < albums.size(); i++) {
			ThirdMusicAlbum album = new ThirdMusicAlbum();
			Album item = albums.get(i);
			try {
				album.setCategoryId("" + albumList.getCategoryId());
			} catch (Exception e) {
			}
			try {
				album.setTotalCount(albumList.getTotalCount());
			} catch (Exception e) {
			}
			try {
				album.setArtist(item.getAnnouncer().getNickname());
			} catch (Exception e) {
			}
			try {
				album.setDesc(item.getAlbumIntro());
			} catch (Exception e) {
			}
			try {
				album.setId("" + item.getId());
			} catch (Exception e) {
			}
			try {
				album.setName(item.getAlbumTitle());
			} catch (Exception e) {
			}
			try {
				album.setPicUrl(item.getCoverUrlLarge());
			} catch (Exception e) {
			}
			try {
				// The SDK counts are narrowed to int by the casts, so values above
				// Integer.MAX_VALUE wrap around.
				album.setPlayCount((int) item.getPlayCount());
			} catch (Exception e) {
			}
			try {
				album.setIncludeAudioCount((int) item.getIncludeTrackCount());
			} catch (Exception e) {
			}
			try {
				album.setFavoriteCount((int) item.getFavoriteCount());
			} catch (Exception e) {
			}
			list.add(album);
		}
	}

	/**
	 * Converts SDK tracks into ThirdMusicAudio in input order. Each field is guarded by its own
	 * try/catch, so one failing getter blanks only that field.
	 */
	private void parseXimalayaAudio(final TrackList trackList, List<Track> tracks,
			ArrayList<ThirdMusicAudio> list) {
		for (int i = 0; i < tracks.size(); i++) {
			Track track = tracks.get(i);
			ThirdMusicAudio audio = new ThirdMusicAudio();
			// List-level fields are copied only when a TrackList is given; column and batch
			// callers rely on this for partial data.
			if (trackList != null) {
				try {
					audio.setTotalCount(trackList.getTotalCount());
				} catch (Exception e) {
				}
				try {
					audio.setAlbumId(String.valueOf(trackList.getAlbumId()));
				} catch (Exception e) {
				}
				try {
					audio.setAlbumName(trackList.getAlbumTitle());
				} catch (Exception e) {
				}
				try {
					audio.setCategoryId(String.valueOf(trackList.getCategoryId()));
				} catch (Exception e) {
				}

			}
			try {
				audio.setId(String.valueOf(track.getDataId()));
			} catch (Exception e) {
			}
			try {
				audio.setName(track.getTrackTitle());
			} catch (Exception e) {
			}
			try {
				audio.setIntro(track.getTrackIntro());
			} catch (Exception e) {
			}
			try {
				audio.setPicUrl(track.getCoverUrlSmall());
			} catch (Exception e) {
			}
			try {
				audio.setArtist(track.getAnnouncer().getNickname());
			} catch (Exception e) {
			}
			try {
				audio.setDuration(track.getDuration());
			} catch (Exception e) {
			}
			try {
				audio.setPlayCount(track.getPlayCount());
			} catch (Exception e) {
			}
			try {
				audio.setFavoriteCount(track.getFavoriteCount());
			} catch (Exception e) {
			}
			try {
				audio.setCommentCount(track.getCommentCount());
			} catch (Exception e) {
			}
			try {
				audio.setDownloadCount(track.getDownloadCount());
			} catch (Exception e) {
			}
			// The 32 URL is tried first; its size is recorded only if that URL is kept.
			try {
				audio.setPlayUrl(track.getPlayUrl32());
			} catch (Exception e) {
			}
			// Falls back to the 64 URL and its size when the 32 URL is empty or the literal text
			// "null" (case-insensitive, trimmed), so file size always matches the URL chosen.
			if (TextUtils.isEmpty(audio.getPlayUrl()) ||
					"null".equalsIgnoreCase(audio.getPlayUrl().trim())) {
				try {
					audio.setPlayUrl(track.getPlayUrl64());
				} catch (Exception e) {
				}
				try {
					audio.setFileSize(track.getPlaySize64());
				} catch (Exception e) {
				}
			} else {
				try {
					audio.setFileSize(track.getPlaySize32());
				} catch (Exception e) {
				}
			}
			list.add(audio);
		}
	}
}
