/*
 * A robot remote-control screen that sends commands through the ControlMgr singleton. Its buttons
 * raise or lower the volume, start a dance mode and start moves in four directions; two more open
 * a reminder screen and toggle a global voice-message flag. On resume, and when the fragment is
 * shown again, it asks for the bind status. A BIND reply then triggers an online-status query, and
 * the two replies set robotIsBind and robotIsOnLine, which canControl reads before any command is
 * sent. Every request id is stored in requestIds so that onDestroyView can pass them all to
 * cancelRequest, and each callback reports its outcome with a toast.
 */
package com.callator.smart360.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callator.smart360.assistant.devicemanager.BoxRemindActivity;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.exception.NoSmallzhiBoxException;
import com.callator.smart360.exception.ServiceException;
import com.callator.smart360.model.control.ControlMgr;
import com.callator.smart360.model.control.RobotBindStatusContent;
import com.callator.smart360.model.control.RobotBindStatusPkg;
import com.callator.smart360.model.control.RobotModelStatusContent;
import com.callator.smart360.model.control.RobotModelStatusPkg;
import com.callator.smart360.model.control.RobotMove;
import com.callator.smart360.model.control.RobotMoveInfo;
import com.callator.smart360.model.control.RobotOnlineContent;
import com.callator.smart360.model.control.RobotOnlineInfo;
import com.callator.smart360.model.control.RobotVoice;
import com.callator.smart360.model.control.RobotVoiceInfo;
import com.callator.smart360.util.GlobalConst;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.fragment.util.ToastUtil3;
import com.briroto.R;

import java.util.ArrayList;

public class RobortFragment extends Fragment {
    public final static int MESSAGE_UPDATE_DEVICE_CAMERA_RESULT = 22221;
    public final static int MESSAGE_UPDATE_DEVICE_MICROPHONE_RESULT = 22222;
    public final static int MESSAGE_UPDATE_ROBOT_MODER = 22223;
    /**
     * Root of the inflated layout. initView finds every button through it, so it must be assigned
     * before initView runs.
     */
    private View view;

    /**
     * 声音增大
     */
    private ImageView voiceUp;
    /**
     * 声音减小
     */
    private ImageView voiceDown;
    /**
     * 中间的跳舞
     */
    private ImageView cenDance;
    /**
     * 方向（上）
     */
    private ImageView dirUp;
    /**
     * 方向（下）
     */
    private ImageView dirDown;
    /**
     * 方向（左）
     */
    private ImageView dirLeft;
    /**
     * 方向（右）
     */
    private ImageView dirRight;
    /**
     * 备忘录
     */
    private ImageView remind;
    /**
     * 语音留言
     */
    private ImageView liuyan;
    /**
     * Request Id List
     */
    private ArrayList<Integer> requestIds;

    /**
     * Control Manager
     */
    private ControlMgr mControlMgr;
    /**
     * 机器人跳舞的内容
     */
    private RobotModelStatusPkg dancePkg;
    /**
     * Built once in initObject and reused for every dance tap, so each tap sends the same command
     * object.
     */
    private RobotModelStatusContent danceContent;
    /**
     * Starts true, so commands pass canControl before any online reply arrives. It becomes false
     * only when a reply carries a non-empty status other than ONLINE (case-insensitive), and true
     * again on ONLINE.
     */
    private boolean robotIsOnLine = true;
    /**
     * Holds the offline message. It is written only in the online-status callback.
     */
    private String lineText = "";

    /**
     * Starts true and becomes false only on an UNBIND reply. A non-empty status that is neither
     * BIND nor UNBIND leaves it unchanged.
     */
    private boolean robotIsBind = true;
    private String bindText = "";

    private int moveRoad = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        view = inflater.inflate(R.layout.robort_fragment_layout, container, false);
        // initView must run before initListener, because the listeners are set on the fields it
        // fills. initObject also runs first, so mControlMgr, requestIds and danceContent exist
        // before any click can arrive.
        initView();
        initObject();
        initData();
        initListener();
        return view;
    }

    private void initView() {
        voiceUp = (ImageView) view.findViewById(R.id.voice_up);
        voiceDown = (ImageView) view.findViewById(R.id.voice_down);
        cenDance = (ImageView) view.findViewById(R.id.direction_cen_btn);
        dirUp = (ImageView) view.findViewById(R.id.direction_up_btn);
        dirDown = (ImageView) view.findViewById(R.id.direction_down_btn);
        dirLeft = (ImageView) view.findViewById(R.id.direction_left_btn);
        dirRight = (ImageView) view.findViewById(R.id.direction_right_btn);

        remind = (ImageView) view.findViewById(R.id.beiwanglu);
        liuyan = (ImageView) view.findViewById(R.id.liuyan);
        // Clears the shared voice-message flag each time the view is created, so the toggle in
        // initListener always starts from false.
        GlobalConst.ROBOT_SPEECH_STATE_MESSAGE = false;
    }

    private void initData() {

    }

    private void initObject() {
        // A fresh id list for each created view. onDestroyView cancels the ids in it and clears
        // it.
        requestIds = new ArrayList<Integer>();
        mControlMgr = ControlMgr.getInstance();
        dancePkg = new RobotModelStatusPkg();
        // The dance button sends a set-run-mode command whose package carries the mode "DANCE".
        dancePkg.setMode("DANCE");
        danceContent = new RobotModelStatusContent("RobotControlCmd", "cmdSetRunMode", dancePkg);
    }

    private void initListener() {
        voiceUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canControl()) {
                    // Each tap sends one increase command. No level is tracked here; the robot
                    // side applies the step.
                    setRobotVoiceChange(new RobotVoice("CommandSystemVolume", new RobotVoiceInfo("mediaVolumeIncrease")));
                }
            }
        });
        voiceDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canControl()) {
                    setRobotVoiceChange(new RobotVoice("CommandSystemVolume", new RobotVoiceInfo("mediaVolumeDecrease")));
                }
            }
        });

        cenDance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canControl()) {
                    setRobotModelStateInfo(danceContent);
                }

            }
        });
        dirUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canControl()) {
                    // Direction buttons send start-moving commands that differ only in the angle
                    // string: up "90", down "270", right "180", left "0". For example, tapping
                    // right sends cmdStartMoving with "180".
                    setRobotStartMove(new RobotMove("RobotControlCmd", "cmdStartMoving", new RobotMoveInfo("90")));
                }

            }
        });
        dirDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canControl()) {
                    setRobotStartMove(new RobotMove("RobotControlCmd", "cmdStartMoving", new RobotMoveInfo("270")));
                }

            }
        });
        dirRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canControl()) {
                    setRobotStartMove(new RobotMove("RobotControlCmd", "cmdStartMoving", new RobotMoveInfo("180")));
                }


            }
        });
        dirLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canControl()) {
                    setRobotStartMove(new RobotMove("RobotControlCmd", "cmdStartMoving", new RobotMoveInfo("0")));
                }

            }
        });

        // Needs no canControl check. It opens BoxRemindActivity and passes the selected box SN,
        // turned into a String by concatenation with "".
        remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BoxRemindActivity.class);
                intent.putExtra("KEY_BOX_INFO_SN", "" + BoxEntity.getInstance().getSelBoxSN());
                startActivity(intent);
            }
        });
        liuyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only local state: it flips the global flag and swaps the icon between
                // the select and normal drawables. No request is sent.
                if (GlobalConst.ROBOT_SPEECH_STATE_MESSAGE) {
                    GlobalConst.ROBOT_SPEECH_STATE_MESSAGE = false;
                    liuyan.setImageResource(R.drawable.yuyinliuyan_normal);
                } else {
                    GlobalConst.ROBOT_SPEECH_STATE_MESSAGE = true;
                    liuyan.setImageResource(R.drawable.yuyinliuyan_select);
                }

            }
        });


    }

    @Override
    public void onResume() {
        // Bind and online state are queried again on every resume, so the flags checked by
        // canControl reflect the robot's current state rather than the last query.
        super.onResume();
        /**
         * 获取绑定信息
         */
        getRobotBindInfo(new RobotBindStatusContent("RobotControlCmd", "cmdGetRobotBindStatus", new RobotBindStatusPkg()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        /**
         * 切换回机器人页时重新获取绑定信息
         */
        if (!hidden) {
            // Fragments switched by hide/show do not get onResume, so the status query is repeated
            // here whenever the fragment becomes visible.
            getRobotBindInfo(new RobotBindStatusContent("RobotControlCmd", "cmdGetRobotBindStatus", new RobotBindStatusPkg()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Passes every id collected since the view was created to the manager, then empties the
        // list so those ids are not handed over again.
        mControlMgr.cancelRequest(requestIds);
        requestIds.clear();
    }

    /**
     * 是否能操作
     */
    private boolean canControl() {

        // Binding is checked before online state. A bound but offline robot gets the offline
        // toast; an unbound robot gets the bind toast whatever its online flag says.
        if (robotIsBind) {
            if (robotIsOnLine) {
                return true;
            } else {
                ToastUtil3.showToast(getActivity(), "机器人不在线，请稍后再试");
                return false;
            }
        } else {
            ToastUtil3.showToast(getActivity(), "机器人未绑定，请先做绑定操作");
            return false;
        }
    }

    /**
     * 声音调节
     */
    private void setRobotVoiceChange(RobotVoice content) {
        // The request id comes back from the call and is recorded after it. The unqualified
        // callback type constants are resolved from IControlCallBack.
        int requestId = mControlMgr.setRobotVoiceChange(content, new ControlMgr.IControlCallBack() {
            @Override
            public void onEvent(int type, Object param) {
                switch (type) {
                    // 成功
                    case CALLBACK_TYPE_SET_VOICE_RESULT:
                        ToastUtil3.showToast(getActivity(), "命令发送成功");
                        break;
                    // 失败
                    case CALLBACK_TYPE_SET_VOICE_EXCEPTION:
                        // The default is the network-exception text, refined by exception type: no
                        // box bound, service error, or the generic operate-fail string for other
                        // BaseException. Any other exception keeps the network text.
                        String textres = getActivity().getResources().getString(R.string.common_network_exception);
                        Exception e = (Exception) param;
                        if (e instanceof NoSmallzhiBoxException) {
                            textres = "当前账号未绑定设备";
                        } else if (e instanceof ServiceException) {
                            textres = "服务执行异常错误";
                        } else if (e instanceof BaseException) {
                            textres = getActivity().getResources().getString(R.string.common_operate_fail);
                        }

                        ToastUtil3.showToast(getActivity(), textres);
                        break;
                }

            }

        });
        requestIds.add(requestId);
    }

    /**
     * 移动互控
     */
    private void setRobotStartMove(final RobotMove content) {
        int requestId = mControlMgr.setRobotStartMove(content, new ControlMgr.IControlCallBack() {
            @Override
            public void onEvent(int type, Object param) {
                switch (type) {
                    // 成功
                    case CALLBACK_TYPE_SET_ROBOTMOVING_RESULT:
                        ToastUtil3.showToast(getActivity(), "命令发送成功");
                        break;
                    // 失败
                    case CALLBACK_TYPE_SET_ROBOTMOVING_EXCEPTION:
                        // Same mapping as the volume callback, but without a ServiceException
                        // branch. Such an exception falls through to whatever later branch matches
                        // its type, or to the network text.
                        String textres = getActivity().getResources().getString(R.string.common_network_exception);
                        Exception e = (Exception) param;
                        if (e instanceof NoSmallzhiBoxException) {
                            textres = "当前账号未绑定设备";
                        } else if (e instanceof BaseException) {
                            textres = getActivity().getResources().getString(R.string.common_operate_fail);
                        }

                        ToastUtil3.showToast(getActivity(), textres);
                        break;
                }

            }

        });
        requestIds.add(requestId);
    }

    /**
     * 设置机器人状态（跳舞）
     */
    private void setRobotModelStateInfo(RobotModelStatusContent content) {
        int requestId = mControlMgr.setRobortModelInfo(content, new ControlMgr.IControlCallBack() {
            @Override
            public void onEvent(int type, Object param) {
                switch (type) {
                    // 成功
                    case CALLBACK_TYPE_SET_MODELLIST_RESULT:
                        ToastUtil3.showToast(getActivity(), "命令发送成功");
                        break;
                    // 失败
                    case CALLBACK_TYPE_SET_MODELLIST_EXCEPTION:
                        String textres = getActivity().getResources().getString(R.string.common_network_exception);
                        Exception e = (Exception) param;
                        if (e instanceof NoSmallzhiBoxException) {
                            // For the dance command, a missing box is reported with the
                            // robot-not-bound message used by canControl.
                            textres = "机器人未绑定，请先做绑定操作";
                        } else if (e instanceof BaseException) {
                            textres = getActivity().getResources().getString(R.string.common_operate_fail);
                        }
                        ToastUtil3.showToast(getActivity(), textres);
                        break;
                }

            }

        });
        requestIds.add(requestId);
    }

    /**
     * 获取在线信息
     */
    private void getRobotOnlineStateInfo(RobotOnlineContent content) {
        int requestId = mControlMgr.getRobotOnlineInfo(content, new ControlMgr.IControlCallBack() {
            @Override
            public void onEvent(int type, Object param) {
                switch (type) {
                    // 成功
                    case CALLBACK_TYPE_GET_ONLINE_RESULT:

                        // param is cast to the reply content. A null or empty status leaves
                        // robotIsOnLine as it was. For example, "online" sets it true, while
                        // "OFFLINE" sets it false and shows the offline toast through ToastUtils
                        // with the application context.
                        RobotOnlineContent content = (RobotOnlineContent) param;
                        String status = content.getCmdData().getOnlineStatus();
                        if (status != null && !status.equals("")) {
                            if (status.equalsIgnoreCase("ONLINE")) {
                                robotIsOnLine = true;
                            } else {
                                robotIsOnLine = false;
                                lineText = "机器人不在线，请稍后再试";
                                ToastUtils.show(getActivity().getApplicationContext(), lineText);
                            }

                        }

                        break;
                    // 失败
                    case CALLBACK_TYPE_GET_ONLINE_EXCEPTION:
                        String textres = getActivity().getResources().getString(R.string.common_network_exception);
                        Exception e = (Exception) param;
                        if (e instanceof NoSmallzhiBoxException) {
                            textres = "当前账号未绑定设备";
                        } else if (e instanceof BaseException) {
                            // When the online query fails, a BaseException is shown as the
                            // get-data-fail string, not as operate-fail.
                            textres = getActivity().getResources().getString(R.string.common_get_data_fail);
                        }

                        ToastUtil3.showToast(getActivity(), textres);
                        break;
                }

            }

        });
        requestIds.add(requestId);
    }

    /**
     * 获取绑定信息
     */
    public void getRobotBindInfo(RobotBindStatusContent content) {
        // Public entry point for the status chain. onResume and onHiddenChanged call it, and its
        // success branch may start the online query.
        int requestId = mControlMgr.getRobotBindInfo(content, new ControlMgr.IControlCallBack() {
            @Override
            public void onEvent(int type, Object param) {
                switch (type) {
                    // 成功
                    case CALLBACK_TYPE_GET_BIND_RESULT:
                        RobotBindStatusContent content = (RobotBindStatusContent) param;
                        String status = content.getCmdData().getBindStatus();

                        if (status != null && !status.equals("")) {
                            // Only a BIND reply triggers the online query, so an unbound robot is
                            // never asked for online status. For example, a reply of "bind" sets
                            // robotIsBind true and then sends cmdGetRobotOnlineStatus.
                            if (status.equalsIgnoreCase("BIND")) {
                                robotIsBind = true;
                                /**
                                 * 判断下在不在线
                                 */
                                getRobotOnlineStateInfo(new RobotOnlineContent("RobotControlCmd", "cmdGetRobotOnlineStatus", new RobotOnlineInfo()));
                            } else {
                                // UNBIND disables control. Other non-empty values are ignored and
                                // keep the previous flag.
                                if (status.equalsIgnoreCase("UNBIND")) {
                                    robotIsBind = false;
                                }
                            }
                        }
                        break;
                    // 失败
                    case CALLBACK_TYPE_GET_BIND_EXCEPTION:
                        String textres = getActivity().getResources().getString(R.string.common_network_exception);
                        Exception e = (Exception) param;
                        if (e instanceof NoSmallzhiBoxException) {
                            textres = "当前账号未绑定设备";
                        } else if (e instanceof BaseException) {
                            textres = getActivity().getResources().getString(R.string.common_get_data_fail);
                        }
                        ToastUtil3.showToast(getActivity(), textres);
                        break;
                }
            }
        });
        // Recorded like the command ids, so onDestroyView cancels a pending status query along
        // with the commands.
        requestIds.add(requestId);
    }

}
