/*
 * Builds the lighting-effect screen. onCreateView inflates the layout, keeps references to its
 * containers and buttons, and hooks up one shared click listener and one shared seek listener,
 * both holding this fragment. The six seek bars are found by the ids in LEVEL_IDS and start at the
 * fractions in BAR_VALUES, matched index for index. scheduleLoad pushes a LightingLoadTask onto
 * the default task pool.
 */
package com.ws.up.ui.frags.lighting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ws.up.R;
import com.ws.up.ui.frags.BaseFragment2;
import com.ws.utils.TaskPool;

/** 灯光效果fragment */
public class LightingFragment extends BaseFragment2
  {
    private static final String       TAG          = LightingFragment.class.getSimpleName();
    /** 控制条id表 */
    static final int[]                LEVEL_IDS    =
      { R.id.r_level, R.id.g_level, R.id.b_level, R.id.rate_level, R.id.sens_level, R.id.gradual_level };
    /** 控制条初始值表 */
    static double[]                   BAR_VALUES   = { 1, 0.5, 0.5, 0.5, 0.5, (1.0 / 255.0) };
    /** 自定义光效区域容器 */
    private RelativeLayout            customizedBoard;
    /** 自定义光效容器 */
    private LinearLayout              rgbLevels;
    /** 高级设置区域容器 */
    private LinearLayout              moreLevels;
    /** 均衡器光效区域容器 */
    private LinearLayout              eqCustBoard;
    /** 自定义光效按钮 */
    private Button                    lightingButton;
    /** 背景色按钮 */
    private Button                    bgColorButton;
    /** 高级按钮 */
    Button                            advancedButton;
    /** 控制条表 */
    private SeekBar[]                 levelBars    = new SeekBar[LEVEL_IDS.length];
    boolean                           pending      = false;
    /** 点击监听 */
    View.OnClickListener              clickListener= new LightingClickListener(this);
    /** 控制条改变监听 */
    SeekBar.OnSeekBarChangeListener   seekListener = new LightingSeekListener(this);

    /**
     * Runs at class load. Both tables are read with the same index in onCreateView, so a length
     * mismatch fails class initialisation instead of going out of bounds later.
     */
    static
      { if (BAR_VALUES.length != LEVEL_IDS.length)
          throw new IllegalArgumentException("barValues's length error!");
      }
    /** 提交后台任务 */
    public void scheduleLoad()
      { TaskPool.DefTaskPool().PushTask(new LightingLoadTask(this));
      }
    /** 创建fragment控件 */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      { View RetV= inflater.inflate(R.layout.frag_music_lighting, null);
        lightingButton= (Button)    RetV.findViewById(R.id.cust_lighting_butt);
        lightingButton.setOnClickListener(clickListener);
        bgColorButton= (Button)       RetV.findViewById(R.id.bg_color);
        advancedButton= (Button)      RetV.findViewById(R.id.advanced);
        customizedBoard= (RelativeLayout) RetV.findViewById(R.id.customized_board);
        rgbLevels= (LinearLayout)     RetV.findViewById(R.id.rgb_levels);
        moreLevels= (LinearLayout)    RetV.findViewById(R.id.more_levels);
        advancedButton.setOnClickListener(clickListener);
        for (int j= 0; j < LEVEL_IDS.length; j++)
          { levelBars[j]= (SeekBar)customizedBoard.findViewById(LEVEL_IDS[j]);
            levelBars[j].setOnSeekBarChangeListener(seekListener);
            // Starting progress is max times the fraction, truncated. With max 255 the first bar
            // starts at 255, the next four at 127 (127.5 cut down) and the last at 1. With max 100
            // the last bar would start at 0.
            levelBars[j].setProgress((int)(levelBars[j].getMax() * BAR_VALUES[j]));
          }
        eqCustBoard= (LinearLayout)RetV.findViewById(R.id.eq_cust_board);
        return RetV;
      }
    }
