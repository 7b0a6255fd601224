// Stand-in for zhy's AutoLayout library (here under com.xuanit.zhy.autolayout, not served by any
// registry): scales a view made for a design width to the screen. The design width comes from the
// manifest meta-data "design_width" (px); without it views keep their sizes.
package com.xuanit.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoUtils {

    private static float sScale = -1;

    private static float scale(Context context) {
        if (sScale < 0) {
            sScale = 1f;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                int designWidth = info.metaData == null ? 0 : info.metaData.getInt("design_width", 0);
                if (designWidth > 0) {
                    sScale = context.getResources().getDisplayMetrics().widthPixels / (float) designWidth;
                }
            } catch (Exception e) {
                sScale = 1f;
            }
        }
        return sScale;
    }

    /**
     * Scales the view's size, margins, padding and text size, and those of its children. Call it
     * once per newly inflated view.
     */
    public static void autoSize(View view) {
        float s = scale(view.getContext());
        if (s == 1f) {
            return;
        }
        autoSize(view, s);
    }

    private static int px(int v, float s) {
        return v > 0 ? Math.max(1, Math.round(v * s)) : v;
    }

    private static void autoSize(View view, float s) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = px(lp.width, s);
            lp.height = px(lp.height, s);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(px(mlp.leftMargin, s), px(mlp.topMargin, s), px(mlp.rightMargin, s),
                        px(mlp.bottomMargin, s));
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(px(view.getPaddingLeft(), s), px(view.getPaddingTop(), s),
                px(view.getPaddingRight(), s), px(view.getPaddingBottom(), s));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * s);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                autoSize(group.getChildAt(i), s);
            }
        }
    }
}
