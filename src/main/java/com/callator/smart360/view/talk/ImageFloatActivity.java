/*
 * Full-screen viewer for a single bitmap passed in through a static field. A caller sets the
 * bitmap with setImageBitmap before starting the activity, and onCreate puts it into the layout's
 * image view. Any touch closes the screen.
 */
package com.callator.smart360.view.talk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callator.smart360.base.BaseActivity;
import com.briroto.R;

/**
 * 图片悬浮窗
 * 
 */
public class ImageFloatActivity extends BaseActivity {

    /**
     * The field is static so it can be set before the activity exists and read in onCreate. If
     * nothing was set it is null and the view shows no image. The bitmap stays referenced after
     * the activity finishes, until it is replaced.
     */
    private static Bitmap mImage = null;

    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_float);

        setUpImage();
    }

    @Override
    public void onClick(View v) {

    }

    private void setUpImage() {
        mImageView = (ImageView) findViewById(R.id.float_image);

        mImageView.setImageBitmap(mImage);
    }

    /**
     * Every touch event, including the first ACTION_DOWN, finishes the activity; returning true
     * consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    public static void setImageBitmap(Bitmap bm) {
        mImage = bm;
    }

    private void onMove(int dx, int dy) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        lp.topMargin += dy;

        lp.bottomMargin -= dy;

        lp.leftMargin += dx;

        lp.rightMargin -= dx;

        mImageView.setLayoutParams(lp);
    }

    private int mSingleCurrentX = 0;

    private int mSingleCurrentY = 0;

    private float mMultipleDuration = 0;

    private int mImageOriginalWidth = 0;

    private int mImageOriginalHeight = 0;

    private void onStretch(float dd) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        if (mImageOriginalWidth * mImageOriginalHeight == 0) {
            mImageOriginalWidth = lp.width;
            mImageOriginalHeight = lp.height;
        }

        lp.width = (int) (mImageOriginalWidth * dd);
        lp.height = (int) (mImageOriginalHeight * dd);
        mImageView.setLayoutParams(lp);
    }

}
