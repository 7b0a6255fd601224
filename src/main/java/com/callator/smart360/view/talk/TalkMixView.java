/*
 * Builds a mixed chat bubble by adding text views and image views to one body layout. After each
 * addition it re-measures that body and stretches the background image to cover it plus padding.
 * Network images show the launcher icon as a placeholder while Universal Image Loader fetches
 * them, with this object as the load listener. When a load completes the background is resized
 * again to fit the real image. Tapping any added image copies its on-screen pixels into
 * ImageFloatActivity and starts that activity.
 */
package com.callator.smart360.view.talk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.model.session.NormalXMPPPackage;
import com.briroto.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * TalkMixView
 *
 */
public class TalkMixView extends TalkImpView implements View.OnClickListener, ImageLoadingListener {
    
    /**
     * Used to create every child view and to start ImageFloatActivity from onClick.
     */
    private Context mContext = null;
    /**
     * Returned as-is by getChilds, so anything a caller adds to that list is seen by later
     * callers. Nothing in this class adds to it.
     */
    private List<View> mChilds = null;
    
    private LinearLayout mBody = null;
    private ImageView mBackground = null;
    
    /**
     * 构造函数
     * @param view View
     * @param direction TalkDirection
     * @param context Context
     */
    public TalkMixView(View view, TalkDirection direction, Context context, Handler handler, String session, NormalXMPPPackage pack) {
        super(view, direction, session, pack, handler);
        mContext = context;
        mChilds = new ArrayList<View>();
        
        // Both views are looked up once, so the inflated layout must contain talk_mix_body and
        // talk_background.
        mBody = (LinearLayout) view.findViewById(R.id.talk_mix_body);
        mBackground = (ImageView) view.findViewById(R.id.talk_background);
    }
    
    /**
     * 返回子控件
     * @return List<T>
     */
    public List getChilds() {
        return mChilds;
    }
    
    /**
     * 新建文本
     * @param content String
     */
    public void newText(String content) {
        
        TextView text = new TextView(mContext);
        text.setText(content);
        text.setTextColor(mContext.getResources().getColor(R.color.talk_text_black));
        // getDimension returns pixels, but setTextSize(float) reads its argument as sp. Halving
        // the value means a 32 px resource becomes 16 sp, which is 32 px again on a 2x screen at
        // the default font scale.
        text.setTextSize(mContext.getResources().getDimension(R.dimen.talk_text_size) / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        // Caps lines at 448 px so long text wraps instead of widening the bubble.
        text.setMaxWidth(448);
        
        mBody.addView(text , params);
        // The background size comes from the measured body, so it must be recomputed after every
        // child is added.
        resizeBackground();
    }
    
    /**
     * 新建图片
     * @param bm Bitmap
     */
    @Deprecated
    public void newImage(Bitmap bm) {
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView image = new ImageView(mContext);
        image.setImageBitmap(bm);
        image.setLayoutParams(params);
        // Image clicks go to onClick, which opens the enlarged image.
        image.setOnClickListener(this);
        mBody.addView(image);
        resizeBackground();
    }

    /**
     * 新建网络图片
     * @param url String
     */
    public void newImage(String url) {
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView image = new ImageView(mContext);
        image.setLayoutParams(params);
        image.setOnClickListener(this);
        //preview
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
        image.setImageBitmap(bitmap);
        
        ImageLoader loader = ImageLoader.getInstance();
        // The load runs asynchronously. Of the four listener callbacks, only onLoadingComplete
        // does anything.
        loader.displayImage(url, image, this);
        
        mBody.addView(image);
        // This first resize uses the placeholder's size. onLoadingComplete repeats it once the
        // real image is in.
        resizeBackground();
    }
    
    @Override
    public void onClick(View v) {
        
        // The drawing cache must be enabled before getDrawingCache can return a bitmap of what the
        // view currently shows.
        v.setDrawingCacheEnabled(true);
        
        Bitmap bm = v.getDrawingCache(); 
        
        // The bitmap goes through a static setter rather than an intent extra, so it has to be set
        // before the activity starts.
        ImageFloatActivity.setImageBitmap(bm);
        Intent intent = new Intent(mContext , ImageFloatActivity.class);
        mContext.startActivity(intent);
    }
    
    @Override
    protected void resizeBackground() {
        // An UNSPECIFIED spec of size 0 lets the body report its natural size with no limit from
        // the parent.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        mBody.measure(w, h); 
        
        int height = mBody.getMeasuredHeight();

        int width = mBody.getMeasuredWidth();
        
        // Adds fixed padding around the content. For example, a 300x80 body gives a 400x130
        // background.
        height += 50;
        width += 100;

        ViewGroup.LayoutParams param = mBackground.getLayoutParams();
        param.width = width;
        param.height = height;
        
        mBackground.setLayoutParams(param); 
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {}

    @Override
    public void onLoadingFailed(String imageUri, View view,
            FailReason failReason) {}

    @Override
    public void onLoadingComplete(String imageUri, View view,
            Bitmap loadedImage) {
        // The downloaded image changes the ImageView's size, so the background is fitted again.
        resizeBackground();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {}
}
