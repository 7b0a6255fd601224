/*
 * Edits a custom breathing effect, held as a list of colour and time nodes. onCreateView takes the
 * breath handed in through the static setTempBreath, or builds a one-node default, and binds it to
 * BreathNodeAdapter. It also wires the name field, the cancel and add buttons, and one parameter
 * board that holds both a colour picker and a time slider. The adapter's selected* fields name the
 * node and the parameter being edited. applyNodeColor and applyNodeTime write the picked value
 * into that node, refresh the list and clear the selection. onDestroy drops both the working
 * breath and the static temp breath.
 */
package com.ws.up.ui.frags.scene;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.StandardSlave.RGBCWContext.CustomedBreath;
import com.ws.up.frame.devices.slaves.StandardSlave.RGBCWContext.CustomedBreath.NodeConf;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BaseFragment2;
import com.ws.up.ui.view.SimpleColorPicker;
import com.ws.utils.Util.UIColor;

/**
 * 定制呼吸效果的颜色/时间等节点
 */
public class BreathEditFragment extends BaseFragment2 {
  private static final String TAG = BreathEditFragment.class.getSimpleName();

  /**
   * Shows one row per node of breath and holds the editing selection, plus the scale that turns
   * slider progress into node times. breath must be set before the list asks for a count, because
   * getCount reads breath.nodes directly.
   */
  final class BreathNodeAdapter extends BaseAdapter {

    //for selected color node and time params
    double timeScale = 1000 * 1000.0;
    /**
     * Progress is divided by timeScale, which equals the slider max, then multiplied by
     * keepTimeFactor for keep time or transTimeFactor for transition time. A full slider therefore
     * gives 20.0 keep or 10.0 transition.
     */
    double keepTimeFactor = 20.0;
    double transTimeFactor = 10.0;

    /**
     * Same object as the fragment's breath field; onCreateView assigns it before the adapter is
     * attached to the list.
     */
    public CustomedBreath breath = null;
    /**
     * Index of the node whose colour is being edited, or -1 for none; applyNodeColor uses it and
     * then resets it.
     */
    public int selectedColorIndex = -1;
    /**
     * Index of the node whose time is being edited, or -1; applyNodeTime resets it together with
     * selectedParamType.
     */
    public int selectedNodeIndex = -1;
    /**
     * -1 for none, 0 for transition time, 1 for keep time.
     */
    public int selectedParamType = -1;

    //更新当前编辑的参数-文本
    public void updateParamText(int progress) {
      // Writes only while a time parameter is selected. Example: progress 500000 with type 0 gives
      // 500000 / 1e6 * 10 = 5.0, shown as " 5.0" because the space flag pads positive numbers.
      if (selectedParamType >= 0) {
        timeValue.setText(String.format("% 3.1f", //
                progress / timeScale * (selectedParamType == 0 ? transTimeFactor : keepTimeFactor)//
        ));
      }
    }

    //更新当前编辑的节点颜色
    //参数 color: 调色盘返回的颜色值
    public void applyNodeColor(UIColor color) {
      // An index of -1 or one outside the node list changes nothing, but the selection is still
      // cleared below so the next pick starts fresh.
      if (selectedColorIndex >= 0 && //
              selectedColorIndex < breath.nodes.size()) {
        // Hue, saturation and brightness are copied one by one from the picker's UIColor into the
        // node's own fields.
        breath.nodes.get(selectedColorIndex).hue = color.getHue();
        breath.nodes.get(selectedColorIndex).saturation = color.getSaturation();
        breath.nodes.get(selectedColorIndex).brightness = color.getBrightness();
        nodeAdapter.notifyDataSetChanged();
      }
      selectedColorIndex = -1;
    }

    //更新当前编辑的节点时间
    //参数 progress: 滑块位置
    public void applyNodeTime(int progress) {
      // Needs a valid node index and a chosen parameter; otherwise no node changes, but both
      // selections are still reset.
      if (selectedNodeIndex >= 0 && //
              selectedNodeIndex < breath.nodes.size() && selectedParamType >= 0) {

        if (0 == selectedParamType) { // 过渡时间
          // Example: progress 250000 gives 250000 / 1e6 * 10 = 2.5.
          breath.nodes.get(selectedNodeIndex).transTime = (progress / timeScale * transTimeFactor);
        } else { // 保持时间
          // Example: progress 250000 gives 250000 / 1e6 * 20 = 5.0.
          breath.nodes.get(selectedNodeIndex).keepTime = (progress / timeScale * keepTimeFactor);
        }
        nodeAdapter.notifyDataSetChanged();
      }
      //reset editing node index and param type
      selectedNodeIndex = -1;
      selectedParamType = -1;
    }

    @Override
    public int getCount() {
      return breath.nodes.size();
    }

    @Override
    public Object getItem(int position) {
      return breath.nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Row ids are positions, so an id follows the slot, not the node, when nodes are inserted or
      // removed.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A row is inflated only when the ListView has none to recycle; every reused row gets all
      // its texts, flags and listeners rebound below.
      if (convertView == null) {
        convertView = View.inflate(getActivity(), R.layout.edit_breath_list_item, null);
        // The row itself gets no click action; taps are handled by the per-node listener placed on
        // its child views.
        convertView.setOnClickListener(null);
      }

      //填充数据
      CustomedBreath.NodeConf node = breath.nodes.get(position);

      //列表项子组件
      TextView transLabel = (TextView) convertView.findViewById(R.id.trans_time_label);
      TextView keepLabel = (TextView) convertView.findViewById(R.id.keep_time_label);

      // Times use the same "% 3.1f" format as the slider readout, so 2.0 shows as " 2.0".
      transLabel.setText(UiHelper.getString(R.string.breath_trans_time_prefix) + ": " + String.format("% 3.1f", node.transTime));
      keepLabel.setText(UiHelper.getString(R.string.breath_keep_time_prefix) + ": " + String.format("% 3.1f", node.keepTime));

      ImageView color = (ImageView) convertView.findViewById(R.id.color_block);
      ImageView addNode = (ImageView) convertView.findViewById(R.id.add_breath_node);
      ImageView delNode = (ImageView) convertView.findViewById(R.id.delete_node);
      ImageView startFlag = (ImageView) convertView.findViewById(R.id.start);
      ImageView endFlag = (ImageView) convertView.findViewById(R.id.end);

      //节点位置标志
      startFlag.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
      // In a one-node list, the single row shows both the start flag and the end flag.
      endFlag.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

      //应用颜色码
      color.setImageDrawable(new UiHelper.DrawableBuilder().setColor(new UIColor(node.hue, node.saturation, node.brightness)).build(R.drawable.num_circle_light));

      // A fresh listener is built on each bind and carries this row's position and node, so a
      // recycled row acts on the node it now shows.
      BreathNodeClickListener listener = new BreathNodeClickListener(
              this, position, node);
      color.setOnClickListener(listener);
      transLabel.setOnClickListener(listener);
      keepLabel.setOnClickListener(listener);
      addNode.setOnClickListener(listener);
      delNode.setOnClickListener(listener);
      endFlag.setOnClickListener(listener);
      return convertView;
    }
  }

  /**
   * Hands a breath to the next onCreateView through a static field; onDestroy clears it again.
   */
  public static void setTempBreath(CustomedBreath t) {
    tempBreath = t;
  }

  //@formatter:off

  TextView nameEdit;            //呼吸方案名称输入框
  private TextView cancelOp;    //返回按钮
  private TextView addOp;       //添加节点按钮
  private ListView editList;    //节点编辑列表
  SimpleColorPicker colorPicker;//颜色选取盘
  SeekBar timerSeeker;          //时间滑块
  private TextView timeTip;     //小标题
  private TextView timeValue;   //当前时间值
  private TextView confirmButton;     //确定按钮
  private View timeSliderBoard; //滑动条面板

  /**
   * Holds both the colour picker and the time slider board; showAnimator and hideAnimator scale
   * and fade it.
   */
  View paramAdjBoard;           //参数调整面板
  //@formatter:on

  //颜色/时间参数列表适配器
  BreathNodeAdapter nodeAdapter = new BreathNodeAdapter();
  /**
   * Static, so it is shared by every instance; onCreateView reads it.
   */
  static CustomedBreath tempBreath = null;

  //呼吸方案数据
  CustomedBreath breath = null;

  /**
   * 调整参数框的动画句柄
   */
  private AnimatorSet showAnimator = new AnimatorSet();
  private AnimatorSet hideAnimator = new AnimatorSet();

  /**
   * 拾色器模式
   */
  final void showColorPicker() {
    // Hides the slider board so only the picker shows. Alpha is zeroed so the board stays
    // transparent until the show animation starts from 0.
    timeSliderBoard.setVisibility(View.INVISIBLE);
    colorPicker.setVisibility(View.VISIBLE);
    paramAdjBoard.setAlpha(0f);
    showAnimator.start();
  }

  /**
   * 拾时盘模式
   */
  final void showTimeSlider() {
    // Swaps to the slider and labels it for the selected parameter: 1 means keep, anything else
    // means transition. The current progress is then converted to a time before the board animates
    // in.
    colorPicker.setVisibility(View.INVISIBLE);
    timeSliderBoard.setVisibility(View.VISIBLE);
    timeTip.setText( //
            UiHelper.getString(nodeAdapter.selectedParamType == 1//
                    ? R.string.breath_keep_time_prefix//
                    : R.string.breath_trans_time_prefix//
    ) + ": ");
    nodeAdapter.updateParamText(timerSeeker.getProgress());
    showAnimator.start();
  }

  //隐藏调整框
  final void hideParamBoard() {
    hideAnimator.start();
  }

  /**
   * Shared by the cancel button, the add button, the board background and the confirm button.
   */
  private View.OnClickListener clickListener  = new BreathClickListener(
          this);

  /**
   * 构造UI组件
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    final View layout = inflater.inflate( //
            R.layout.frag_define_breath, container, false);

    //若分配了传递的临时数据则使用, 否则新建
    if (tempBreath != null) {
      // A breath passed in through setTempBreath takes precedence; otherwise editing starts from a
      // new breath with one default node.
      breath = tempBreath.copy();
    } else {
      breath = new CustomedBreath();
      breath.nodes.add(new NodeConf().setParams(new double[] { 0, 0.95, 0.9, 2.0, 2.0, }));
    }

    //找到UI组件并填充数据
    nameEdit = (TextView) layout.findViewById(R.id.edit_breath_name);
    nameEdit.setText(breath.name);
    //输入名称
    nameEdit.addTextChangedListener(new BreathNameWatcher(this));

    //cancel and add action
    cancelOp = (TextView) layout.findViewById(R.id.tv_cancle_op);
    addOp = (TextView) layout.findViewById(R.id.tv_add_op);
    cancelOp.setOnClickListener(clickListener);
    // add add listener
    addOp.setOnClickListener(clickListener);

    //绑定节点列表
    nodeAdapter.breath = breath;
    // breath must reach the adapter before setAdapter, because the ListView will then call
    // getCount, which reads breath.nodes.
    editList = (ListView) layout.findViewById(R.id.edit_list);
    editList.setAdapter(nodeAdapter);

    //拾色盘
    colorPicker = (SimpleColorPicker) layout.findViewById(R.id.color_picker);
    colorPicker.colorEvent.addListener(new BreathColorListener(
            this));
    colorPicker.setMode(0);

    //调整参数面板
    paramAdjBoard = layout.findViewById(R.id.param_adj_board);
    // The board starts invisible; showColorPicker and showTimeSlider start showAnimator to bring
    // it in.
    paramAdjBoard.setVisibility(View.INVISIBLE);
    paramAdjBoard.setOnClickListener(clickListener);
    confirmButton = (TextView) paramAdjBoard.findViewById(R.id.confirm);
    confirmButton.setOnClickListener(clickListener);

    // The show animation always starts from zero; hide start values are read from the board now.
    showAnimator.playTogether(ObjectAnimator.ofFloat(paramAdjBoard, "alpha", //
            0.0f, 1.0f//
    ), ObjectAnimator.ofFloat(paramAdjBoard, "scaleX", //
            0.0f, 1.0f//
    ), ObjectAnimator.ofFloat(paramAdjBoard, "scaleY", //
            0.0f, 1.0f//
    ));
    // Both animations run for 300 ms.
    showAnimator.setDuration(300);

    hideAnimator.playTogether(ObjectAnimator.ofFloat(paramAdjBoard, "alpha", //
            paramAdjBoard.getAlpha(), 0.0f//
    ), ObjectAnimator.ofFloat(paramAdjBoard, "scaleX", //
            paramAdjBoard.getScaleX(), 0.0f//
    ), ObjectAnimator.ofFloat(paramAdjBoard, "scaleY", //
            paramAdjBoard.getScaleY(), 0.0f//
    ));
    hideAnimator.setDuration(300);
    hideAnimator.addListener(new HideBoardListener(this));
    showAnimator.addListener(new ShowBoardListener(this));

    //时间滑动条
    timeSliderBoard = layout.findViewById(R.id.time_slider_board);
    timeTip = (TextView) layout.findViewById(R.id.time_tip);
    timeValue = (TextView) layout.findViewById(R.id.time_value);
    timerSeeker = (SeekBar) layout.findViewById(R.id.timer_seeker);
    timerSeeker.setOnSeekBarChangeListener(new TimeSeekBarListener(this));
    // A max of 1,000,000 equals timeScale, so progress / timeScale runs from 0 to 1 and a full
    // slider yields the whole factor.
    timerSeeker.setMax(1 * 1000 * 1000);

    return layout;
  }

  @Override
  public void onDestroy() {
    // Clearing the static tempBreath makes the next fragment start from a default breath unless
    // setTempBreath is called again.
    breath = null;
    tempBreath = null;
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // breath is null before onCreateView assigns it and after onDestroy; in either case the host
    // activity is finished.
    if (breath == null) {
      getActivity().finish();
    }
    // Rebinds every row from breath.nodes.
    nodeAdapter.notifyDataSetChanged();
  }
}
