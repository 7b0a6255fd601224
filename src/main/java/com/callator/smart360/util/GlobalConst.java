package com.callator.smart360.util;

/**
 * 全局运行状态
 */
public class GlobalConst {
    /** 当前是否全屏显示 */
    public static boolean isFullScreen = false;
    /** 列表是否处于编辑模式 */
    public static boolean editMode = false;
    /** 红外学习：当前是否有按键正在学习 */
    public static boolean current_has_study = false;
    /** 红外学习：正在学习的按键位置，-1表示无 */
    public static int current_study_postion = -1;
    /** 机器人语音是否处于留言模式 */
    public static boolean ROBOT_SPEECH_STATE_MESSAGE = false;
}
