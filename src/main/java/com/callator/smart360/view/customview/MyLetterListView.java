/*
 * Vertical index bar that divides its height evenly among 27 letters, A to Z and #. It draws each
 * letter centred in its slot with the touched one highlighted, and reports the letter under the
 * finger whenever it changes during a press or drag.
 */
package com.callator.smart360.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：竖排A-Z及#，按下或滑过某个字母时回调该字母。
 */
public class MyLetterListView extends View {
    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    /**
     * Index of the highlighted letter, or -1 when none is pressed.
     */
    private int mChoose = -1;

    public MyLetterListView(Context context) {
        super(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float itemHeight = (float) getHeight() / LETTERS.length;
        // Text fills 80% of a slot's height or of the width, whichever is smaller. A
        // 540-pixel-tall, 30-pixel-wide bar gives 20-pixel slots and 16-pixel text.
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            mPaint.setFakeBoldText(i == mChoose);
            float x = (width - mPaint.measureText(LETTERS[i])) / 2f;
            // The baseline sits half of (slot height plus text size) below the slot top. In that
            // bar, slot 2 draws at 40 + (20 + 16) / 2 = 58.
            float y = itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch Y maps to a slot proportionally: y 100 on a 540-pixel bar gives 100 / 540 * 27 =
        // 5, the letter F.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener fires only when the finger enters a new slot. Positions outside the
                // bar are ignored, but the touch is still consumed.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            // Lifting, cancelling or any other action clears the highlight.
            default:
                mChoose = -1;
                invalidate();
                return true;
        }
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
