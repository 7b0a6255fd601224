/*
 * Binds a home-screen list in which row 0 is an auto-advancing banner carousel and each later row
 * shows two service tiles side by side. Items are copied, sorted by getSort, optionally preceded
 * by two assistant tiles (music and smart home), then grouped into MainItemCoupleEntity pairs
 * whose positions point back into mainItems. The constructor computes banner height, tile size and
 * text sizes from the screen width before any view is bound. A background thread posts a message
 * every five seconds, and handler uses it to move the bound banner pager forward while isLooper is
 * true; close() stops that loop and clears the image memory cache. One click listener class serves
 * both kinds of views: tiles open music, smart-home or service-detail screens, and banners open a
 * web page, or the login screen first for coupon links.
 */
package com.callator.smart360.view.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.music.MyMusicActivity;
import com.callator.smart360.assistant.smarthome.SmartHomeActivity;
import com.callator.smart360.model.service.ServiceBannerPkg;
import com.callator.smart360.model.service.ServiceMainItemPkg;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.HomeActivity;
import com.callator.smart360.view.Html5Activity;
import com.callator.smart360.view.LoginActivity;
import com.callator.smart360.view.ServiceDetailActivity;
import com.briroto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter positions are shifted by one: position 0 is the banner row and position n ≥ 1 shows
 * coupleItems[n - 1]. For example, 5 items give 3 pair rows, so the list has 4 rows.
 */
public class MainItemAdapter extends BaseAdapter {

	/**
	 * Typed as HomeActivity because getScreenWidthPx and startActivityForResult are called on it.
	 */
	private HomeActivity context;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both listeners are created lazily in getView. mHeadBannerClickListener must exist before
	 * showBanner builds the banner pages, and getView guarantees this.
	 */
	private ItemClickListener mItemClickListener;
	private ItemClickListener mHeadBannerClickListener;
	/**
	 * Pixel sizes fixed once in the constructor from the screen width; getView applies them only
	 * when it inflates a new row.
	 */
	private int mHeadHeight;
	private int mItemHeight;
	private int mItemWidth;

	/**
	 * Sorted and possibly prefixed copy of the caller's items. Its indices are what positions and
	 * the tile view tags hold, so it is always rebuilt together with coupleItems.
	 */
	private ArrayList<ServiceMainItemPkg> mainItems;
	/**
	 * One entry per list row after the banner, each holding up to two consecutive items of
	 * mainItems.
	 */
	private ArrayList<MainItemCoupleEntity> coupleItems;
	/**
	 * Copy of the banner list; setMainHeadRes keeps it non-null.
	 */
	private ArrayList<ServiceBannerPkg> mainBanneritems;

	/**
	 * Pager of the most recently bound banner row. It stays null until showBanner binds at least
	 * one banner, and handler does nothing while it is null.
	 */
	private ViewPager mainViewPager;
	private Thread looperThread;

	/**
	 * Options for the corner badge icons, which have no placeholder image.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.build();

	/**
	 * Options for tile main images, with a placeholder for an empty URI, a failed load and the
	 * time while loading.
	 */
	private DisplayImageOptions mainItemoptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.category_load_img)
			.showImageOnFail(R.drawable.category_load_img)
			.showStubImage(R.drawable.category_load_img).build();

	/**
	 * Index of the dot that is currently enabled; showBanner resets it to 0.
	 */
	int currentIndex;
	/**
	 * Options for banner pages, with their own default image.
	 */
	private DisplayImageOptions bannerItemoptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.main_banner_img_default)
			.showImageOnFail(R.drawable.main_banner_img_default)
			.showStubImage(R.drawable.main_banner_img_default).build();

	/**
	 * Written on the UI side and read by looperThread, so it is accessed only through the
	 * synchronized isLooper/setLooper.
	 */
	private boolean isLooper;
	/**
	 * Ratio of the real tile width to the design width; it scales the text sizes.
	 */
	private double scaleSize;
	private int bigTextSize;
	private int smallTextSize;

	/**
	 * Bundled drawables used as the main image of the two assistant tiles instead of a downloaded
	 * icon.
	 */
	private int assistantMusicIconRes = R.drawable.main_item_icon_music;
	private int assistantSmartIconRes = R.drawable.main_item_icon_smart;

	/**
	 * setMainHeadRes and setItems do not use context, so they can run first. getHeadHeight and
	 * getItemHeight read this.context and must come after it is assigned.
	 */
	public MainItemAdapter(HomeActivity context,
			ArrayList<ServiceMainItemPkg> items,
			ArrayList<ServiceBannerPkg> banners, boolean showAssistantButton) {
		setMainHeadRes(banners);
		setItems(items, showAssistantButton);
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		getHeadHeight();
		getItemHeight();
		// Each pass sleeps five seconds and then posts message 1. An interrupted or failed sleep
		// is swallowed, so one more message may follow close(); handler ignores it because it
		// checks isLooper first.
		looperThread = new Thread() {
			@Override
			public void run() {
				while (isLooper()) {
					try {
						Thread.sleep(5000);
					} catch (Exception e) {
					}
					// handler is a field initializer, so it is already set when the constructor
					// body starts the thread, even though it is declared further down.
					handler.sendEmptyMessage(1);
				}
			}
		};
		// The flag is set before start() so that the first loop check in run() sees true.
		setLooper(true);
		looperThread.start();
	}

	public synchronized boolean isLooper() {
		return isLooper;
	}

	public synchronized void setLooper(boolean isLooper) {
		this.isLooper = isLooper;
	}

	/**
	 * Scales the banner's design aspect ratio to the screen width. Multiplying before dividing
	 * keeps integer precision: a 1080 px screen with design 720 wide × 360 high gives 1080 * 360 /
	 * 720 = 540.
	 */
	private void getHeadHeight() {
		int screenWidth = context.getScreenWidthPx();
		int simpleHeight = (int) context.getResources().getDimension(
				R.dimen.main_head_banner_height);
		int simpleWidth = (int) context.getResources().getDimension(
				R.dimen.main_head_banner_width);
		mHeadHeight = screenWidth * simpleHeight / simpleWidth;
	}

	/**
	 * Splits what remains of the screen, after two outer margins and one gap, into two tiles. With
	 * screen 1080, margin 20 and spacing 10, the width is (1080 - 50) / 2 = 515. With a 350 × 300
	 * design tile, the height is 515 * 300 / 350 = 441.
	 */
	private void getItemHeight() {
		int screenWidth = context.getScreenWidthPx();
		mItemWidth = (screenWidth - (int) (context.getResources()
				.getDimension(R.dimen.main_item_margin) * 2 + context
				.getResources().getDimension(R.dimen.main_item_spacing))) / 2;
		int simpleHeight = (int) context.getResources().getDimension(
				R.dimen.main_item_simple_height);
		int simpleWidth = (int) context.getResources().getDimension(
				R.dimen.main_item_simple_width);
		mItemHeight = mItemWidth * simpleHeight / simpleWidth;

		// The 1d factor forces floating-point division; integer division would cut 515 / 350 down
		// to 1. With those numbers the ratio is about 1.471, giving text sizes 47 and 35 px.
		scaleSize = 1d * mItemWidth / simpleWidth;
		bigTextSize = (int) (scaleSize * 32);
		smallTextSize = (int) (scaleSize * 24);
	}

	/**
	 * Copies the input so that sorting and prefixing never touch the caller's list; a null input
	 * becomes an empty list. Callers must follow it with notifyDataSetChanged, as
	 * changeMainItemData does.
	 */
	public void setItems(ArrayList<ServiceMainItemPkg> items,
			boolean showAssistantButton) {
		if (items != null) {
			mainItems = new ArrayList<ServiceMainItemPkg>(items);
		} else {
			mainItems = new ArrayList<ServiceMainItemPkg>();
		}

		// Sorts in ascending order of getSort. Any exception from getSort or the subtraction makes
		// that pair compare as equal, and Collections.sort is stable, so equal items keep their
		// input order.
		Collections.sort(mainItems, new Comparator<ServiceMainItemPkg>() {
			@Override
			public int compare(ServiceMainItemPkg lhs, ServiceMainItemPkg rhs) {
				int result = 0;
				try {
					result = lhs.getSort() - rhs.getSort();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		});

		// The two synthetic items go in front of the sorted list, so they fill positions 0 and 1,
		// the first pair row. Style "1" sends them to the style-1 layout, which is the only one
		// that checks assistantType.
		if (showAssistantButton) {
			ArrayList<ServiceMainItemPkg> list = new ArrayList<ServiceMainItemPkg>();
			ServiceMainItemPkg serviceMainItemPkg = new ServiceMainItemPkg();
			serviceMainItemPkg.setAssistantType("ASSISTANT_TYPE_MUSIC");
			serviceMainItemPkg.setStyle("1");
			list.add(serviceMainItemPkg);
			serviceMainItemPkg = new ServiceMainItemPkg();
			serviceMainItemPkg.setStyle("1");
			serviceMainItemPkg.setAssistantType("ASSISTANT_TYPE_SMART");
			list.add(serviceMainItemPkg);
			list.addAll(mainItems);
			mainItems = new ArrayList<ServiceMainItemPkg>(list);
		}
		coupleItems = new ArrayList<MainItemCoupleEntity>();

		MainItemCoupleEntity coupleEntity;
		// Pairs consecutive items. With 5 items the pairs are (0,1), (2,3) and (4,5). In the last
		// pair coupleItem[1] stays null, so positions[1] is never used as a tag.
		for (int i = 0; i < mainItems.size(); i += 2) {
			coupleEntity = new MainItemCoupleEntity();
			coupleEntity.positions = new int[] { i, i + 1 };
			coupleEntity.coupleItem = new ServiceMainItemPkg[2];
			coupleEntity.coupleItem[0] = mainItems.get(i);
			if ((i + 1) < mainItems.size()) {
				coupleEntity.coupleItem[1] = mainItems.get(i + 1);
			}
			coupleItems.add(coupleEntity);
		}
	}
	
	/**
	 * Replaces the banners and rebinds. Binding row 0 rebuilds the pager pages and dots from the
	 * new list.
	 */
	public void changeBannerData(ArrayList<ServiceBannerPkg> banners){
		setMainHeadRes(banners);
		notifyDataSetChanged();
	}
	
	public void changeMainItemData(ArrayList<ServiceMainItemPkg> items,
			boolean showAssistantButton) {
		setItems(items, showAssistantButton);
		notifyDataSetChanged();
	}

	/**
	 * A null input becomes an empty list, so other code can call size() without checking for null.
	 */
	public void setMainHeadRes(ArrayList<ServiceBannerPkg> banners) {
		if (banners != null) {
			mainBanneritems = new ArrayList<ServiceBannerPkg>(banners);
		} else {
			mainBanneritems = new ArrayList<ServiceBannerPkg>();
		}
	}

	/**
	 * Each step has its own try block, so a failure to clear the cache does not stop the loop from
	 * being shut down.
	 */
	public void close() {
		try {
			imageLoader.clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Clearing the flag before interrupting means the loop condition is already false when
			// the interrupted sleep returns, so the thread leaves its loop.
			setLooper(false);
			looperThread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return coupleItems.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 has no item data, so a new empty entity is returned for it.
		return position == 0 ? new MainItemCoupleEntity() : coupleItems
				.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each row inflates one layout that holds both the banner group and all four tile containers;
	 * visibility decides which ones show. The ViewHolder caches the findViewById lookups for
	 * recycled rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.main_listview_item_layout,
					null);
			vh.mainHeadLayout = (FrameLayout) convertView
					.findViewById(R.id.main_head_layout);
			vh.mainHeadViewPager = (ViewPager) convertView
					.findViewById(R.id.main_head_viewpager);
			// The pager height is set only when the row is inflated; this works because
			// mHeadHeight does not change after construction.
			FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) vh.mainHeadViewPager
					.getLayoutParams();
			layoutParam.width = FrameLayout.LayoutParams.MATCH_PARENT;
			layoutParam.height = mHeadHeight;
			vh.mainHeadViewPager.setLayoutParams(layoutParam);
			vh.mainHeadPointLayout = (LinearLayout) convertView
					.findViewById(R.id.main_head_point_layout);

			vh.mainItemStyle1Layout = (LinearLayout) convertView
					.findViewById(R.id.main_listview_list_item_layout_style1);
			LinearLayout.LayoutParams layoutParam1 = (LinearLayout.LayoutParams) vh.mainItemStyle1Layout
					.getLayoutParams();
			layoutParam1.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParam1.height = mItemHeight;
			vh.mainItemStyle1Layout.setLayoutParams(layoutParam1);

			vh.mainItemStyle1Item1Layout = (RelativeLayout) convertView
					.findViewById(R.id.main_listview_list_item_layout_style1_item1);
			vh.mainItemStyle1Item1iv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style1_item1_global_iv);
			vh.mainItemStyle1Item1UpperLeftIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style1_item1_upper_left_iv);
			vh.mainItemStyle1Item1UpperRightIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style1_item1_upper_right_iv);
			vh.mainItemStyle1Item1LowerLeftIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style1_item1_lower_left_iv);
			vh.mainItemStyle1Item1LowerRightIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style1_item1_lower_right_iv);

			vh.mainItemStyle1Item2Layout = (RelativeLayout) convertView
					.findViewById(R.id.main_listview_list_item_layout_style1_item2);
			vh.mainItemStyle1Item2iv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style1_item2_global_iv);
			vh.mainItemStyle1Item2UpperLeftIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style1_item2_upper_left_iv);
			vh.mainItemStyle1Item2UpperRightIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style1_item2_upper_right_iv);
			vh.mainItemStyle1Item2LowerLeftIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style1_item2_lower_left_iv);
			vh.mainItemStyle1Item2LowerRightIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style1_item2_lower_right_iv);

			vh.mainItemStyle2Item1Layout = (RelativeLayout) convertView
					.findViewById(R.id.main_listview_list_item_layout_style2_item1);
			vh.mainItemStyle2Item1iv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item1_global_iv);
			vh.mainItemStyle2Item1UpperLeftIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item1_upper_left_iv);
			vh.mainItemStyle2Item1UpperRightIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item1_upper_right_iv);
			vh.mainItemStyle2Item1LowerLeftIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item1_lower_left_iv);
			vh.mainItemStyle2Item1LowerRightIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item1_lower_right_iv);
			vh.mainItemStyle2Item1tv1 = (TextView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item1_tv1);
			vh.mainItemStyle2Item1tv2 = (TextView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item1_tv2);

			// The font is loaded from assets once per inflated row and shared by its four text
			// views.
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					"DroidSansFallback.ttf");
			vh.mainItemStyle2Item1tv1.setTypeface(typeface);
			vh.mainItemStyle2Item1tv2.setTypeface(typeface);

			vh.mainItemStyle2Item2Layout = (RelativeLayout) convertView
					.findViewById(R.id.main_listview_list_item_layout_style2_item2);
			vh.mainItemStyle2Item2iv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item2_global_iv);
			vh.mainItemStyle2Item2UpperLeftIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item2_upper_left_iv);
			vh.mainItemStyle2Item2UpperRightIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item2_upper_right_iv);
			vh.mainItemStyle2Item2LowerLeftIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item2_lower_left_iv);
			vh.mainItemStyle2Item2LowerRightIv = (ImageView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item2_lower_right_iv);
			vh.mainItemStyle2Item2tv1 = (TextView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item2_tv1);
			vh.mainItemStyle2Item2tv2 = (TextView) convertView
					.findViewById(R.id.main_listview_list_item_style2_item2_tv2);

			vh.mainItemStyle2Item2tv1.setTypeface(typeface);
			vh.mainItemStyle2Item2tv2.setTypeface(typeface);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (mItemClickListener == null) {
			mItemClickListener = new ItemClickListener();
		}
		if (mHeadBannerClickListener == null) {
			mHeadBannerClickListener = new ItemClickListener();
		}
		// A recycled row may have shown tiles before, so row 0 must hide the tile group
		// explicitly.
		if (position == 0) {
			vh.mainHeadLayout.setVisibility(View.VISIBLE);

			vh.mainItemStyle1Layout.setVisibility(View.GONE);
			// The pages and dots are rebuilt every time row 0 is bound.
			showBanner(vh.mainHeadViewPager, vh.mainHeadPointLayout);
		} else {

			// A recycled row may still show another pair, so all main images are reset to the
			// placeholder and all four containers are hidden. Only the containers that match this
			// pair's styles are shown again.
			vh.mainItemStyle1Item1iv
					.setImageResource(R.drawable.category_load_img);
			vh.mainItemStyle1Item2iv
					.setImageResource(R.drawable.category_load_img);
			vh.mainItemStyle2Item1iv
					.setImageResource(R.drawable.category_load_img);
			vh.mainItemStyle2Item2iv
					.setImageResource(R.drawable.category_load_img);
			vh.mainItemStyle1Layout.setVisibility(View.VISIBLE);
			vh.mainHeadLayout.setVisibility(View.GONE);
			vh.mainItemStyle1Item1Layout.setVisibility(View.GONE);
			vh.mainItemStyle1Item2Layout.setVisibility(View.GONE);
			vh.mainItemStyle2Item1Layout.setVisibility(View.GONE);
			vh.mainItemStyle2Item2Layout.setVisibility(View.GONE);
			MainItemCoupleEntity entity = coupleItems.get(position - 1);
			ServiceMainItemPkg item1 = entity.coupleItem[0];
			ServiceMainItemPkg item2 = entity.coupleItem[1];
			if (item1 != null) {

				// Only the style "1" goes to the style-1 container; any other value, including
				// null, uses style 2, which has text.
				if ("1".equals(item1.getStyle())) {
					vh.mainItemStyle1Item1Layout.setVisibility(View.VISIBLE);
					// The tag is the item's index in mainItems, which ItemClickListener reads to
					// find the tapped item.
					vh.mainItemStyle1Item1Layout.setTag(entity.positions[0]);
					if(!TextUtils.isEmpty(item1.getAssistantType())&&"ASSISTANT_TYPE_MUSIC".equals(item1.getAssistantType())){
						vh.mainItemStyle1Item1iv.setImageResource(assistantMusicIconRes);
					}else if(!TextUtils.isEmpty(item1.getAssistantType())&&"ASSISTANT_TYPE_SMART".equals(item1.getAssistantType())){
						vh.mainItemStyle1Item1iv.setImageResource(assistantSmartIconRes);
					}else{
						imageLoader.displayImage(item1.getBigIcon(),
								vh.mainItemStyle1Item1iv, mainItemoptions);
					}
					// Each corner badge is shown only when its URL is non-empty. VISIBLE and GONE
					// are both set explicitly because the row may be recycled.
					if (TextUtils.isEmpty(item1.getUpperLeftIcon())) {
						vh.mainItemStyle1Item1UpperLeftIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle1Item1UpperLeftIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item1.getUpperLeftIcon(),
								vh.mainItemStyle1Item1UpperLeftIv, options);
					}
					if (TextUtils.isEmpty(item1.getUpperRightIcon())) {
						vh.mainItemStyle1Item1UpperRightIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle1Item1UpperRightIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item1.getUpperRightIcon(),
								vh.mainItemStyle1Item1UpperRightIv, options);
					}
					if (TextUtils.isEmpty(item1.getLowerLeftIcon())) {
						vh.mainItemStyle1Item1LowerLeftIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle1Item1LowerLeftIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item1.getLowerLeftIcon(),
								vh.mainItemStyle1Item1LowerLeftIv, options);
					}
					if (TextUtils.isEmpty(item1.getLowerRightIcon())) {
						vh.mainItemStyle1Item1LowerRightIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle1Item1LowerRightIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item1.getLowerRightIcon(),
								vh.mainItemStyle1Item1LowerRightIv, options);
					}
					vh.mainItemStyle1Item1Layout
							.setOnClickListener(mItemClickListener);
				} else {

					// In style 2 the main image always comes from getBigIcon; assistantType is not
					// checked here.
					vh.mainItemStyle2Item1Layout.setVisibility(View.VISIBLE);
					vh.mainItemStyle2Item1Layout.setTag(entity.positions[0]);
					imageLoader
							.displayImage(item1.getBigIcon(),
									vh.mainItemStyle2Item1iv, mainItemoptions);
					if (TextUtils.isEmpty(item1.getUpperLeftIcon())) {
						vh.mainItemStyle2Item1UpperLeftIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle2Item1UpperLeftIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item1.getUpperLeftIcon(),
								vh.mainItemStyle2Item1UpperLeftIv, options);
					}
					if (TextUtils.isEmpty(item1.getUpperRightIcon())) {
						vh.mainItemStyle2Item1UpperRightIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle2Item1UpperRightIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item1.getUpperRightIcon(),
								vh.mainItemStyle2Item1UpperRightIv, options);
					}
					if (TextUtils.isEmpty(item1.getLowerLeftIcon())) {
						vh.mainItemStyle2Item1LowerLeftIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle2Item1LowerLeftIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item1.getLowerLeftIcon(),
								vh.mainItemStyle2Item1LowerLeftIv, options);
					}
					if (TextUtils.isEmpty(item1.getLowerRightIcon())) {
						vh.mainItemStyle2Item1LowerRightIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle2Item1LowerRightIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item1.getLowerRightIcon(),
								vh.mainItemStyle2Item1LowerRightIv, options);
					}
					vh.mainItemStyle2Item1Layout
							.setOnClickListener(mItemClickListener);
					// Text sizes are in raw pixels, taken from the design sizes 32 and 24 scaled
					// in getItemHeight.
					vh.mainItemStyle2Item1tv1.setTextSize(
							TypedValue.COMPLEX_UNIT_PX, bigTextSize);
					vh.mainItemStyle2Item1tv2.setTextSize(
							TypedValue.COMPLEX_UNIT_PX, smallTextSize);
					vh.mainItemStyle2Item1tv1.setText(""
							+ item1.getServiceProviderName());
					// Replaces every "#@" with "、"; neither character is special in a regex, so
					// replaceAll matches them literally. If getReplenishText returns null, the
					// exception is caught and the line is cleared.
					try {
						vh.mainItemStyle2Item1tv2.setText(""
								+ item1.getReplenishText().replaceAll("#@", "、"));
					} catch (Exception e) {
						vh.mainItemStyle2Item1tv2.setText("");
					}
				}
			}
			// Same binding as for the first item, but using positions[1] and the item-2 views.
			if (item2 != null) {

				if ("1".equals(item2.getStyle())) {
					vh.mainItemStyle1Item2Layout.setVisibility(View.VISIBLE);
					vh.mainItemStyle1Item2Layout.setTag(entity.positions[1]);
					if(!TextUtils.isEmpty(item2.getAssistantType())&&"ASSISTANT_TYPE_MUSIC".equals(item2.getAssistantType())){
						vh.mainItemStyle1Item2iv.setImageResource(assistantMusicIconRes);
					}else if(!TextUtils.isEmpty(item2.getAssistantType())&&"ASSISTANT_TYPE_SMART".equals(item2.getAssistantType())){
						vh.mainItemStyle1Item2iv.setImageResource(assistantSmartIconRes);
					}else{
						imageLoader.displayImage(item2.getBigIcon(),
								vh.mainItemStyle1Item2iv, mainItemoptions);
					}
					if (TextUtils.isEmpty(item2.getUpperLeftIcon())) {
						vh.mainItemStyle1Item2UpperLeftIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle1Item2UpperLeftIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item2.getUpperLeftIcon(),
								vh.mainItemStyle1Item2UpperLeftIv, options);
					}
					if (TextUtils.isEmpty(item2.getUpperRightIcon())) {
						vh.mainItemStyle1Item2UpperRightIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle1Item2UpperRightIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item2.getUpperRightIcon(),
								vh.mainItemStyle1Item2UpperRightIv, options);
					}
					if (TextUtils.isEmpty(item2.getLowerLeftIcon())) {
						vh.mainItemStyle1Item2LowerLeftIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle1Item2LowerLeftIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item2.getLowerLeftIcon(),
								vh.mainItemStyle1Item2LowerLeftIv, options);
					}
					if (TextUtils.isEmpty(item2.getLowerRightIcon())) {
						vh.mainItemStyle1Item2LowerRightIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle1Item2LowerRightIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item2.getLowerRightIcon(),
								vh.mainItemStyle1Item2LowerRightIv, options);
					}
					vh.mainItemStyle1Item2Layout
							.setOnClickListener(mItemClickListener);
				} else {

					vh.mainItemStyle2Item2Layout.setVisibility(View.VISIBLE);
					vh.mainItemStyle2Item2Layout.setTag(entity.positions[1]);
					imageLoader
							.displayImage(item2.getBigIcon(),
									vh.mainItemStyle2Item2iv, mainItemoptions);
					if (TextUtils.isEmpty(item2.getUpperLeftIcon())) {
						vh.mainItemStyle2Item2UpperLeftIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle2Item2UpperLeftIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item2.getUpperLeftIcon(),
								vh.mainItemStyle2Item2UpperLeftIv, options);
					}
					if (TextUtils.isEmpty(item2.getUpperRightIcon())) {
						vh.mainItemStyle2Item2UpperRightIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle2Item2UpperRightIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item2.getUpperRightIcon(),
								vh.mainItemStyle2Item2UpperRightIv, options);
					}
					if (TextUtils.isEmpty(item2.getLowerLeftIcon())) {
						vh.mainItemStyle2Item2LowerLeftIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle2Item2LowerLeftIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item2.getLowerLeftIcon(),
								vh.mainItemStyle2Item2LowerLeftIv, options);
					}
					if (TextUtils.isEmpty(item2.getLowerRightIcon())) {
						vh.mainItemStyle2Item2LowerRightIv
								.setVisibility(View.GONE);
					} else {
						vh.mainItemStyle2Item2LowerRightIv.setVisibility(View.VISIBLE);
						imageLoader.displayImage(item2.getLowerRightIcon(),
								vh.mainItemStyle2Item2LowerRightIv, options);
					}
					vh.mainItemStyle2Item2Layout
							.setOnClickListener(mItemClickListener);
					vh.mainItemStyle2Item2tv1.setTextSize(
							TypedValue.COMPLEX_UNIT_PX, bigTextSize);
					vh.mainItemStyle2Item2tv2.setTextSize(
							TypedValue.COMPLEX_UNIT_PX, smallTextSize);
					vh.mainItemStyle2Item2tv1.setText(""
							+ item2.getServiceProviderName());
					try {
						vh.mainItemStyle2Item2tv2.setText(""
								+ item2.getReplenishText().replaceAll("#@", "、"));
					} catch (Exception e) {
						vh.mainItemStyle2Item2tv2.setText("");
					}
				}
			} else {
				// With no second item, the style-1 second container becomes INVISIBLE rather than
				// GONE. It therefore still takes up its layout space, while the style-2 second
				// container stays GONE.
				vh.mainItemStyle1Item2Layout.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * A Handler made with no arguments uses the Looper of the thread that creates the adapter, so
	 * handleMessage runs there, not on looperThread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A tick is ignored when the loop is stopped, no pager is bound yet, or there are no
			// banners.
			if (isLooper() && mainViewPager != null && mainBanneritems != null
					&& !mainBanneritems.isEmpty()) {
				int totalCount = mainBanneritems.size();
				int currentItem = mainViewPager.getCurrentItem();
				// Wraps from the last page to the first: with 3 banners, page 2 goes to 0 and page
				// 1 goes to 2.
				if (currentItem == totalCount - 1) {
					mainViewPager.setCurrentItem(0);
				} else {
					mainViewPager.setCurrentItem(currentItem + 1);
				}
			}
		}

	};

	/**
	 * Builds one page and one dot per banner, installs a new pager adapter, and keeps the enabled
	 * dot in step with the selected page.
	 */
	private void showBanner(final ViewPager mainHeadViewPager,
			final LinearLayout pointLayout) {
		ArrayList<View> views = createViews();
		fillPointLayout(pointLayout);
		MyPagerAdapter adapter = new MyPagerAdapter(views);
		mainHeadViewPager.setAdapter(adapter);
		mainHeadViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurDot(pointLayout, position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// With no banners, getChildAt(0) returns null and the exception is swallowed. This skips
		// the mainViewPager assignment, so auto-advance stays off for an empty carousel.
		try {
			currentIndex = 0;
			pointLayout.getChildAt(0).setEnabled(true);
			mainViewPager = mainHeadViewPager;
		} catch (Exception e) {
		}
	}

	/**
	 * Turns on the dot for the new page and turns off the previous one; nothing happens when the
	 * page has not changed.
	 */
	private void setCurDot(LinearLayout pointLayout, int positon) {
		if (currentIndex == positon) {
			return;
		}
		pointLayout.getChildAt(positon).setEnabled(true);
		pointLayout.getChildAt(currentIndex).setEnabled(false);
		currentIndex = positon;

	}

	/**
	 * The same dot layout is reused on every rebind, so the old dots are removed first. Every new
	 * dot starts disabled, and showBanner then enables the first one.
	 */
	private void fillPointLayout(LinearLayout pointLayout) {
		int paddingpx = (int) context.getResources().getDimension(
				R.dimen.main_head_banner_head_point_padding);
		pointLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		for (int i = 0; i < mainBanneritems.size(); i++) {
			ImageView iv = new ImageView(context);
			iv.setPadding(paddingpx, paddingpx, paddingpx, paddingpx);
			iv.setLayoutParams(params);
			iv.setImageResource(R.drawable.main_head_banner_point_selector);
			iv.setEnabled(false);
			pointLayout.addView(iv);
		}
	}

	/**
	 * Each page's tag is its banner index, which the banner branch of ItemClickListener uses to
	 * look up the URL.
	 */
	private ArrayList<View> createViews() {
		ImageView iv;
		ArrayList<View> views = new ArrayList<View>();
		if (mainBanneritems != null && !mainBanneritems.isEmpty()) {
			for (int i = 0; i < mainBanneritems.size(); i++) {
				iv = createView();
				imageLoader.displayImage(mainBanneritems.get(i).getImgUrl(), iv,
						bannerItemoptions);
				iv.setTag(i);
				iv.setOnClickListener(mHeadBannerClickListener);
				views.add(iv);
			}
		}
		return views;
	}

	/**
	 * FIT_XY stretches the image to fill the page whatever its aspect ratio.
	 */
	private ImageView createView() {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ScaleType.FIT_XY);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(params);
		return iv;
	}

	/**
	 * positions holds indices into mainItems, and coupleItem[1] is null in the last pair when the
	 * item count is odd.
	 */
	public static class MainItemCoupleEntity {
		public static final int ENTITY_TYPE_ITEM_STYLE1 = 1;
		public static final int ENTITY_TYPE_ITEM_STYLE2 = 2;
		
		public ServiceMainItemPkg[] coupleItem;
		public int[] positions;

	}

	private class ViewHolder {
		FrameLayout mainHeadLayout;
		android.support.v4.view.ViewPager mainHeadViewPager;
		LinearLayout mainHeadPointLayout;

		LinearLayout mainItemStyle1Layout;
		RelativeLayout mainItemStyle1Item1Layout;
		ImageView mainItemStyle1Item1iv;
		ImageView mainItemStyle1Item1UpperLeftIv;
		ImageView mainItemStyle1Item1UpperRightIv;
		ImageView mainItemStyle1Item1LowerLeftIv;
		ImageView mainItemStyle1Item1LowerRightIv;
		RelativeLayout mainItemStyle1Item2Layout;
		ImageView mainItemStyle1Item2iv;
		ImageView mainItemStyle1Item2UpperLeftIv;
		ImageView mainItemStyle1Item2UpperRightIv;
		ImageView mainItemStyle1Item2LowerLeftIv;
		ImageView mainItemStyle1Item2LowerRightIv;

		RelativeLayout mainItemStyle2Item1Layout;
		ImageView mainItemStyle2Item1iv;
		ImageView mainItemStyle2Item1UpperLeftIv;
		ImageView mainItemStyle2Item1UpperRightIv;
		ImageView mainItemStyle2Item1LowerLeftIv;
		ImageView mainItemStyle2Item1LowerRightIv;
		TextView mainItemStyle2Item1tv1;
		TextView mainItemStyle2Item1tv2;
		RelativeLayout mainItemStyle2Item2Layout;
		ImageView mainItemStyle2Item2iv;
		ImageView mainItemStyle2Item2UpperLeftIv;
		ImageView mainItemStyle2Item2UpperRightIv;
		ImageView mainItemStyle2Item2LowerLeftIv;
		ImageView mainItemStyle2Item2LowerRightIv;
		TextView mainItemStyle2Item2tv1;
		TextView mainItemStyle2Item2tv2;

	}

	/**
	 * Tile containers are RelativeLayouts and banner pages are plain ImageViews, so the view's
	 * type decides which branch handles the click.
	 */
	private class ItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v instanceof RelativeLayout) {
				// No tile opens until a current city is set; otherwise a toast message is shown.
				String address = UserEntity.getInstance().getCurrentCity();
				if (TextUtils.isEmpty(address)) {
					ToastUtils.show(context, "您还没有选择城市");
				} else {
					// The tag is an index into the current mainItems, which setItems keeps in step
					// with the tags set in getView.
					int tag = (Integer) v.getTag();
					ServiceMainItemPkg item = mainItems.get(tag);
					if(!TextUtils.isEmpty(item.getAssistantType())&&"ASSISTANT_TYPE_MUSIC".equals(item.getAssistantType())){
						context.startActivity(new Intent(context, MyMusicActivity.class));
					}else if(!TextUtils.isEmpty(item.getAssistantType())&&"ASSISTANT_TYPE_SMART".equals(item.getAssistantType())){
						// The smart-home screen is opened with isAddDev set to false.
						context.startActivity(new Intent(context, SmartHomeActivity.class).putExtra("isAddDev", false));
					}else{
						// Other tiles open the detail screen with the provider id as an int extra.
						Intent intent = new Intent(context,
								ServiceDetailActivity.class);
						intent.putExtra("EXTRA_KEY_SERVICE_ID_INT", mainItems
								.get(tag).getServiceProviderId().intValue());
						context.startActivity(intent);
					}
				}
			} else {
				// The tag is an index into mainBanneritems set in createViews; a banner with an
				// empty URL does nothing when tapped.
				int tag = (Integer) v.getTag();

				String urlString = mainBanneritems.get((Integer) tag).getUrl();
				if (!TextUtils.isEmpty(urlString)) {

					// Coupon links need a signed-in user. If nobody is signed in, the login screen
					// is opened with login type 2 through startActivityForResult with request code
					// 2.
					if (urlString.contains("toReceiveCoupon")
							&& !UserEntity.getInstance().isLogin()) {
						Intent login = new Intent(context, LoginActivity.class);
						login.putExtra("KEY_TO_LOGIN_TYPE_INT", 2);
						context.startActivityForResult(login, 2);
					} else {
						// For a signed-in user the user id is added to coupon links, so
						// ".../toReceiveCoupon?a=1" becomes ".../toReceiveCoupon?a=1&smartUid="
						// followed by the id.
						if (urlString.contains("toReceiveCoupon")) {
							urlString += ("&smartUid=" + UserEntity
									.getInstance().getUserId());
						}
						context.startActivity(new Intent(context,
								Html5Activity.class)
								.putExtra("EXTRA_KEY_HTML5_URL_STRING",
										urlString));
					}
				}
			}

		}

	}

}
