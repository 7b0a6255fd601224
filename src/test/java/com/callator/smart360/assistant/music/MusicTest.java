/*
 * Robolectric tests of the music screens: My Music counts and lists, favourite playing and
 * deletion, song and album search with paging, third-party catalogues, and the now-playing bar
 * following the box's state. Before each test, setUp registers a fresh account and hands
 * BoxListener a single online default box, as if it were the engine's box-list answer. Helpers
 * seed the box's playing list or favourites through AssistantServiceUtils, build the screens, and
 * wait with Engine.await until lists and counters reach the expected values. Row counts are read
 * from the adapter wrapped by the HeaderViewListAdapter, so header and footer views are not
 * counted; tearDown resets the engine.
 */
package com.callator.smart360.assistant.music;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.Engine;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.common.MusicUtil;
import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.devicemanager.SBUserInfo;
import com.callator.smart360.assistant.model.BoxListener;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxEngine;
import com.callator.smart360.assistant.model.smartboxengine.media.MusicParamStore;
import com.callator.smart360.assistant.model.smartboxengine.media.SBAlbumInfo;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.music.search.MusicAlbumSongActivity;
import com.callator.smart360.assistant.music.search.SearchKeyword;
import com.callator.smart360.assistant.music.third.ThirdMusicAlbumActivity;
import com.callator.smart360.assistant.music.third.ThirdMusicAudioActivity;
import com.callator.smart360.assistant.music.third.ThirdMusicCategoryActivity;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.standin.Accounts;
import com.callator.smart360.standin.StandIns;
import com.callator.smart360.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	/**
	 * Static counter across tests in one JVM. It gives each test its own phone number and box SN:
	 * the first test gets "13800008000" and "SN-MUSIC-0", the next "13800008001" and "SN-MUSIC-1".
	 * It is read before the increment, so both share the number.
	 */
	private static int boxes;

	@Before
	public void setUp() {
		StandIns.start();
		String phone = "1380000" + (8000 + boxes);
		Accounts.register(phone, "secret8");
		UserEntity.getInstance().saveUserInfo(phone, "secret8", Md5Util.getMD5Str("secret8"));
		// The user's default box, handed to the app's own listener as the engine answers the box list.
		SBBoxInfo box = new SBBoxInfo();
		box.mSn = "SN-MUSIC-" + (boxes++);
		box.mName = "客厅米奇";
		box.mIsOnline = true;
		box.mIsDefaultDevice = true;
		box.mUserInfo = new ArrayList<SBUserInfo>();
		ArrayList<SBBoxInfo> list = new ArrayList<SBBoxInfo>();
		list.add(box);
		// The box is delivered through the app's own listener, so the app picks it up as the
		// current box the same way it would from the engine.
		new BoxListener().onBoxList(0L, list);
		Engine.deliver();
	}

	@After
	public void tearDown() {
		Engine.reset();
	}

	private static SBSongInfo song(String name, String artist) {
		// Each song gets a URL built from its name on a test host, so names must be unique within
		// a list for rows to be told apart.
		return AssiUtils.getInstance().getSongInfo("http://audio.test.example/" + name + ".mp3", name, artist);
	}

	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// Returns null when the layout has no such view, rather than throwing.
		return v == null ? null : v.getText().toString();
	}

	/** The visible row of a list whose song name is the given one, or null. */
	private static View row(ListView list, String name) {
		// Only rows that are currently laid out are searched, so a song scrolled off screen is not
		// found, and rows hidden from view (isShown false) are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.my_music_list_item_song_name_tv);
			if (tv != null && tv.isShown() && name.equals(tv.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Counts the visible item layouts among the laid-out rows; header and footer views lack that
	 * id and add nothing.
	 */
	private static int shownRows(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i).findViewById(R.id.my_music_list_item_layout);
			n += item != null && item.isShown() ? 1 : 0;
		}
		return n;
	}

	/** My Music with the given favourites on the box, their count shown. */
	private MyMusicActivity myMusic(String... favourites) throws Exception {
		ArrayList<SBSongInfo> songs = new ArrayList<SBSongInfo>();
		for (String name : favourites) {
			songs.add(song(name, "周杰伦"));
		}
		if (!songs.isEmpty()) {
			// Type 2 is the list whose count shows in my_music_item_hxgq_count_tv, as the wait
			// below checks. With no favourites the add call is skipped, and the wait is for "0".
			AssistantServiceUtils.MusicAddMusicToList(2, songs);
		}
		final MyMusicActivity a = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
		// The count is compared as text, so the int is turned into a string first.
		Engine.await(() -> ("" + favourites.length).equals(text(a, R.id.my_music_item_hxgq_count_tv)));
		return a;
	}

	@Test
	public void myMusicShowsCountsAndRecommendationsAndOpensLists() throws Exception {
		ArrayList<SBSongInfo> songs = new ArrayList<SBSongInfo>();
		songs.add(song("晴天", "周杰伦"));
		// The same list object is reused: type 1 gets one song, then type 2 gets two songs once
		// the second is added, hence the counts "1" and "2".
		AssistantServiceUtils.MusicReplaceSong(1, songs);
		songs.add(song("七里香", "周杰伦"));
		AssistantServiceUtils.MusicAddMusicToList(2, songs);

		final MyMusicActivity a = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
		Engine.await(() -> "2".equals(text(a, R.id.my_music_item_hxgq_count_tv))
				&& "1".equals(text(a, R.id.my_music_item_zjbf_count_tv))
				&& ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.my_music_list_view)).getAdapter())
						.getWrappedAdapter().getCount() == 4);
		ListView list = (ListView) a.findViewById(R.id.my_music_list_view);
		String screen = com.callator.smart360.AppStart.screen(a);
		// The screen dump shows the first recommendation row, numbered "1.".
		assertTrue(screen, screen.contains("1. 成语故事"));

		// The arrow beside the box name opens the box list to switch from.
		a.findViewById(R.id.top_image_device).performClick();
		// The device arrow opens a popup window, not a dialog; setUp registered one box, so its
		// list has exactly 1 row.
		PopupWindow boxes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(boxes.isShowing());
		ListView boxList = (ListView) boxes.getContentView().findViewById(R.id.assi_dialog_mymusic_listview);
		assertEquals(1, boxList.getAdapter().getCount());
		boxes.dismiss();

		a.findViewById(R.id.my_music_item_hxgq_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyMusicListActivity.class.getName(), next.getComponent().getClassName());
		// The favourites row opens the list screen with list type 2.
		assertEquals(2, next.getIntExtra("EXTRA_KEY_MUSIC_LIST_TYPE_INT", 0));
		a.findViewById(R.id.my_music_top_search).performClick();
		assertEquals(MyMusicSearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// next is cleared so that only the intent from the first visible source row is kept; later
		// rows are skipped once it is set.
		next = null;
		// Each source row (Ximalaya first) opens that source's categories.
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i).findViewById(R.id.my_music_list_item_layout);
			if (item != null && item.isShown() && next == null) {
				item.performClick();
				next = shadowOf(a).getNextStartedActivity();
			}
		}
		assertEquals(ThirdMusicCategoryActivity.class.getName(), next.getComponent().getClassName());
		// The first source row opens categories with resource type 1.
		assertEquals(1, next.getIntExtra("MUSIC_RESOURCE_TYPE", 0));
	}

	@Test
	public void favouritesPlayDeleteAndSelectAllKeepTheCountsInStep() throws Exception {
		MyMusicActivity home = myMusic("晴天", "七里香", "稻香");
		home.findViewById(R.id.my_music_item_hxgq_layout).performClick();
		final MyMusicListActivity a = Robolectric.buildActivity(MyMusicListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.my_music_all_type_list_view);
		// Three favourites were seeded, so three visible rows are awaited.
		Engine.await(() -> shownRows(list) == 3);

		// Tapping a song plays it on the box from that song on.
		row(list, "七里香").findViewById(R.id.my_music_list_item_layout).performClick();
		Engine.await(() -> "七里香".equals(text(a, R.id.music_state_bar_songName_tv)));
		// Playing a song also shows its name in a toast.
		assertEquals("七里香", ShadowToast.getTextOfLatestToast());

		// Its menu deletes one song: the list and the home's favourites count follow.
		row(list, "晴天").findViewById(R.id.my_music_list_item_menu_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.my_music_list_bottom_dialog_delete_btn).performClick();
		// Deleting one song updates both this list and the My Music favourites count, which is
		// still alive behind it.
		Engine.await(() -> shownRows(list) == 2 && "2".equals(text(home, R.id.my_music_item_hxgq_count_tv)));
		assertEquals(null, row(list, "晴天"));

		// Multi-select, select all, delete: nothing is left.
		list.getChildAt(0).findViewById(R.id.my_music_list_multi_select_btn).performClick();
		a.findViewById(R.id.title_left_tv).performClick();
		a.findViewById(R.id.my_music_list_delete_btn).performClick();
		Engine.await(() -> shownRows(list) == 0 && "0".equals(text(home, R.id.my_music_item_hxgq_count_tv)));
		// The stored favourite list must be empty too, not only the screen.
		assertEquals(0, MusicParamStore.getInstance().getFavouriteList().size());
	}

	/** The box's playing list: count songs of one album by one artist. */
	private static void boxHolds(String name, String album, int count) {
		ArrayList<SBSongInfo> songs = new ArrayList<SBSongInfo>();
		for (int i = 1; i <= count; i++) {
			SBSongInfo s = song(name + i, "钢琴家");
			s.mCollectionListName = album;
			songs.add(s);
		}
		AssistantServiceUtils.MusicReplaceSong(1, songs);
		Engine.deliver();
	}

	private static int rows(ListView list) {
		// Counts only the wrapped adapter's items, leaving out the list's header and footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Scrolls to the list's end and taps its "load more" footer. */
	private static void loadMore(ListView list) {
		// Selecting the last item and idling the looper lays out the footer, so its hint text view
		// can be found; its parent is the clickable footer.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		((View) list.findViewById(R.id.xlistview_footer_hint_textview).getParent()).performClick();
	}

	/**
	 * Gathers every ListView with the id, depth-first, because several ViewPager pages share the
	 * same result list id, and findViewById would return only the first.
	 */
	private static void collect(View v, int id, List<ListView> out) {
		if (v.getId() == id) {
			out.add((ListView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	/** The search result list whose adapter's class name holds the given word. */
	private static ListView resultList(Activity a, String adapter) {
		List<ListView> lists = new ArrayList<ListView>();
		collect(a.getWindow().getDecorView(), R.id.music_search_result_list, lists);
		for (ListView l : lists) {
			// Picks the list by its adapter's class name; the cast assumes each collected list has
			// a HeaderViewListAdapter.
			if (((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getClass().getName().contains(adapter)) {
				return l;
			}
		}
		return null;
	}

	@Test
	public void searchLoadsMoreSongsPageByPageAndFindsTheAlbum() throws Exception {
		boxHolds("练习曲", "练习曲集", 60);
		final MyMusicSearchActivity a = Robolectric.buildActivity(MyMusicSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.music_title_content_txv)).setText("练习曲");
		a.findViewById(R.id.title_right_tv_btn).performClick();
		// Songs come in pages of 25: 60 songs give 25, then 50, then 60, with a last page of 10.
		Engine.await(() -> resultList(a, "SongResultAdapter") != null && rows(resultList(a, "SongResultAdapter")) == 25);
		final ListView songs = resultList(a, "SongResultAdapter");
		loadMore(songs);
		Engine.await(() -> rows(songs) == 50);
		loadMore(songs);
		Engine.await(() -> rows(songs) == 60);

		((ViewPager) a.findViewById(R.id.music_search_result_page)).setCurrentItem(1);
		Engine.await(() -> resultList(a, "AlbumResultAdapter") != null && rows(resultList(a, "AlbumResultAdapter")) == 1);
		final ListView albums = resultList(a, "AlbumResultAdapter");
		// Position 1 is the first album, after the header at position 0; no row view is needed for
		// the click.
		albums.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicAlbumSongActivity.class.getName(), next.getComponent().getClassName());
		// The album travels as a Parcelable under "album" inside the KEY_BUNDLE bundle.
		assertEquals("练习曲集", ((SBAlbumInfo) next.getBundleExtra("KEY_BUNDLE").getParcelable("album")).mAlbum);
	}

	@Test
	public void anAlbumStillShownWhileANewSearchLoadsOpens() throws Exception {
		boxHolds("练习曲", "练习曲集", 3);
		final MyMusicSearchActivity a = Robolectric.buildActivity(MyMusicSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.music_title_content_txv)).setText("练习曲");
		a.findViewById(R.id.title_right_tv_btn).performClick();
		ViewPager pages = (ViewPager) a.findViewById(R.id.music_search_result_page);
		pages.setCurrentItem(1);
		Engine.await(() -> resultList(a, "AlbumResultAdapter") != null && rows(resultList(a, "AlbumResultAdapter")) == 1);
		// A new search empties the album page's list; its row stays on screen until the reply.
		a.findViewById(R.id.title_right_tv_btn).performClick();
		pages.setCurrentItem(1);
		resultList(a, "AlbumResultAdapter").performItemClick(null, 1, 1);
		assertEquals("练习曲集", ((SBAlbumInfo) shadowOf(a).getNextStartedActivity().getBundleExtra("KEY_BUNDLE")
				.getParcelable("album")).mAlbum);
	}

	@Test
	public void searchStillShowsResultsAfterTheScreenIsRecreated() throws Exception {
		boxHolds("奏鸣曲", "奏鸣曲集", 3);
		ActivityController<MyMusicSearchActivity> c = Robolectric.buildActivity(MyMusicSearchActivity.class).setup();
		// The first pass searches on the original screen, the second after recreate(); each pass
		// must show 3 song results.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				c.recreate(); // as on a rotation
			}
			final MyMusicSearchActivity a = c.get();
			((EditText) a.findViewById(R.id.music_title_content_txv)).setText("奏鸣曲");
			a.findViewById(R.id.title_right_tv_btn).performClick();
			Engine.await(() -> resultList(a, "SongResultAdapter") != null && rows(resultList(a, "SongResultAdapter")) == 3);
		}
	}

	@Test
	public void playingFromAShortListQueuesEachSongOnce() {
		ArrayList<SBSongInfo> songs = new ArrayList<SBSongInfo>();
		songs.add(song("晴天", "周杰伦"));
		songs.add(song("七里香", "周杰伦"));
		songs.add(song("稻香", "周杰伦"));
		// Choosing index 1 of three songs gives the list rotated to start at that song, with the
		// earlier songs following once each: 七里香, 稻香, 晴天.
		assertEquals(Arrays.asList(songs.get(1), songs.get(2), songs.get(0)),
				MusicUtil.getInstance().getReplaceSongList(1, songs));
	}

	@Test
	public void blankSearchSendsNothingToTheBox() throws Exception {
		MyMusicSearchActivity a = Robolectric.buildActivity(MyMusicSearchActivity.class).setup().get();
		// Pending engine work is delivered first, so any service start found below comes only from
		// the search click.
		Engine.deliver();
		((EditText) a.findViewById(R.id.music_title_content_txv)).setText("   ");
		a.findViewById(R.id.title_right_tv_btn).performClick();
		// A search of spaces starts no service and shows the music_search_garble view instead.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(a.findViewById(R.id.music_search_garble).isShown());
	}

	@Test
	public void albumSongsPageOnAndPlayOnTheBox() throws Exception {
		boxHolds("夜曲", "夜曲集", 30);
		// The album screen's search keyword is set in the SearchKeyword singleton before the
		// screen starts.
		SearchKeyword.getInstance().mKeyword = "夜曲";
		SBAlbumInfo album = new SBAlbumInfo();
		album.mAlbum = "夜曲集";
		album.mArtist = "钢琴家";
		Bundle b = new Bundle();
		b.putParcelable("album", album);
		final MusicAlbumSongActivity a = Robolectric.buildActivity(MusicAlbumSongActivity.class,
				new Intent().putExtra("KEY_BUNDLE", b)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.my_music_all_type_list_view);
		// The adapter's first row is the header with the play-mode and multi-select controls.
		Engine.await(() -> rows(list) == 1 + 25);
		// The title joins album and artist with no separator.
		assertEquals("夜曲集钢琴家", text(a, R.id.title_tv));
		loadMore(list);
		// 30 songs come as a page of 25, then the remaining 5, plus the header row.
		Engine.await(() -> rows(list) == 1 + 30);
		// Scrolling back to the top brings 夜曲3 among the laid-out rows, which are the only ones
		// row() can see.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		row(list, "夜曲3").findViewById(R.id.my_music_list_item_layout).performClick();
		Engine.await(() -> "夜曲3".equals(text(a, R.id.music_state_bar_songName_tv)));
	}

	@Test
	public void qingtingCategoriesAlbumsAndTracksPlayOnTheBox() throws Exception {
		final ThirdMusicCategoryActivity c = Robolectric.buildActivity(ThirdMusicCategoryActivity.class,
				new Intent().putExtra("MUSIC_RESOURCE_TYPE", 2)).setup().get();
		final ListView categories = (ListView) c.findViewById(R.id.third_music_category_listview);
		// The wait needs 5 category rows laid out and the first recommended album's text filled
		// in.
		Engine.await(() -> rows(categories) == 5 && categories.getChildCount() > 1
				&& text(c, R.id.third_music_category_recomment_album_item_1_tv).length() > 0);
		assertEquals("小说", text(c, R.id.third_music_category_name_tv));
		c.findViewById(R.id.third_music_category_more_layout).performClick();

		final ThirdMusicAlbumActivity albums = Robolectric.buildActivity(ThirdMusicAlbumActivity.class,
				shadowOf(c).getNextStartedActivity()).setup().get();
		final ListView albumList = (ListView) albums.findViewById(R.id.third_music_album_listview);
		// Albums come in pages of 20, then 5 more after loading.
		Engine.await(() -> rows(albumList) == 20);
		loadMore(albumList);
		Engine.await(() -> rows(albumList) == 25);
		albumList.performItemClick(null, 2, 2);

		final ThirdMusicAudioActivity tracks = Robolectric.buildActivity(ThirdMusicAudioActivity.class,
				shadowOf(albums).getNextStartedActivity()).setup().get();
		final ListView trackList = (ListView) tracks.findViewById(R.id.third_music_audio_listview);
		Engine.await(() -> rows(trackList) > 2);
		trackList.performItemClick(null, 2, 2);
		// The play state is read from MusicParamStore, which the box's answer fills; the song name
		// is then expected in a toast as well.
		Engine.await(() -> MusicParamStore.getInstance().getMusicPlayState() != null
				&& "小说精选2 第2期".equals(MusicParamStore.getInstance().getMusicPlayState().mSongName));
		assertEquals("小说精选2 第2期", ShadowToast.getTextOfLatestToast());
	}

	private static int icon(Activity a, int id) {
		// Compares icons by the resource id their drawable was created from, so pause and play can
		// be told apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void nowPlayingBarPausesSkipsAndFollowsThePushedState() throws Exception {
		boxHolds("月光", "月光集", 3);
		final MyMusicActivity a = myMusic();
		// The first song of the box's list is expected to be playing, so the bar shows the pause
		// icon.
		Engine.await(() -> "月光1".equals(text(a, R.id.music_state_bar_songName_tv))
				&& icon(a, R.id.music_state_bar_play_pause_btn) == R.drawable.music_ico_pause);

		a.findViewById(R.id.music_state_bar_play_pause_btn).performClick();
		Engine.await(() -> icon(a, R.id.music_state_bar_play_pause_btn) == R.drawable.music_ico_play);

		// The bar's body opens the player, whose "next" moves the box on; the bar follows.
		a.findViewById(R.id.music_state_bar_layout).performClick();
		MyMusicPlayingActivity player = Robolectric.buildActivity(MyMusicPlayingActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		Thread.sleep(600); // taps closer than 500 ms are taken as a double tap
		player.findViewById(R.id.music_playing_player_next_btn).performClick();
		Engine.await(() -> "月光2".equals(text(a, R.id.music_state_bar_songName_tv)));

		// A state change the box pushes (relayed over XMPP) shows without any request.
		SmartBoxEngine.XMPP_OnReceive("{\"pkgType\":\"[MEDIA]\",\"sn\":\"" + BoxEntity.getInstance().getSelBoxSN()
				+ "\",\"content\":{\"MediaState\":{\"playState\":\"playing\",\"uniqueId\":\"X-1\","
				+ "\"songName\":\"广播点歌\",\"artist\":\"电台\",\"playPipe\":\"Dlna\"}}}");
		Engine.await(() -> "广播点歌".equals(text(a, R.id.music_state_bar_songName_tv))
				&& "电台".equals(text(a, R.id.music_state_bar_artist_tv)));
	}

	@Test
	public void myMusicListensForTheBoxPlayStateOnTheLan() throws Exception {
		// An earlier test's box left its play state in the store: start from none, so the wait is met by this box's.
		MusicParamStore.getInstance().setMusicPlayState(null);
		final MyMusicActivity a = myMusic();
		Engine.await(() -> MusicParamStore.getInstance().getMusicPlayState() != null);
		// The UDP answer is single-quoted JSON with m-prefixed field names, sent to port 8088 on
		// loopback.
		byte[] state = ("{'MediaState':{'mPlayState':'playing','mSongName':'局域网之歌','mArtist':'米奇',"
				+ "'mUniqueId':'LAN-1','mPostion':15,'mDuration':200000,'mPlayPipe':'Local'},'commandType':'MediaState'}")
				.getBytes("UTF-8");
		DatagramSocket box = new DatagramSocket();
		long start = System.currentTimeMillis();
		try {
			// The listener starts on its own thread: the box repeats its answer until it is seen.
			Engine.await(() -> {
				// A datagram is sent on every poll, so a listener that binds late still gets one.
				box.send(new DatagramPacket(state, state.length, InetAddress.getLoopbackAddress(), 8088));
				return "局域网之歌".equals(text(a, R.id.music_state_bar_songName_tv));
			});
		} finally {
			box.close();
		}
		assertEquals("米奇", text(a, R.id.music_state_bar_artist_tv));
		// The listener stops once answered without holding the screen while its receive waits (up to 20 s).
		assertTrue(System.currentTimeMillis() - start < 15000);
	}

	@Test
	public void gcsbbCatalogueShowsEveryAlbumAndTrackUnpaged() throws Exception {
		final ThirdMusicCategoryActivity c = Robolectric.buildActivity(ThirdMusicCategoryActivity.class,
				new Intent().putExtra("MUSIC_RESOURCE_TYPE", 3)).setup().get();
		final ListView categories = (ListView) c.findViewById(R.id.third_music_category_listview);
		// Resource type 3 is expected to list 4 categories.
		Engine.await(() -> rows(categories) == 4 && categories.getChildCount() > 1);
		c.findViewById(R.id.third_music_category_more_layout).performClick();
		final ThirdMusicAlbumActivity albums = Robolectric.buildActivity(ThirdMusicAlbumActivity.class,
				shadowOf(c).getNextStartedActivity()).setup().get();
		final ListView albumList = (ListView) albums.findViewById(R.id.third_music_album_listview);
		// All 25 albums arrive at once, with no load-more step.
		Engine.await(() -> rows(albumList) == 25);
		albumList.performItemClick(null, 5, 5); // 科学实验精选5: 23 tracks
		final ThirdMusicAudioActivity tracks = Robolectric.buildActivity(ThirdMusicAudioActivity.class,
				shadowOf(albums).getNextStartedActivity()).setup().get();
		final ListView trackList = (ListView) tracks.findViewById(R.id.third_music_audio_listview);
		// All 23 tracks of that album arrive in one list, without paging.
		Engine.await(() -> rows(trackList) == 23);
	}
}
