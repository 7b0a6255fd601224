/*
 * Integer action codes that name the requests a caller can make of the assistant service. They are
 * grouped by hex block: 0x0000xxxx for box engine lifecycle, 0x00001xxx for device management and
 * reminders, 0x00002xxx for smart home, and 0x00003xxx for music. The weather query 0x00003021
 * also sits in the music block, right after 0x00003020, despite its smart home prefix. Values are
 * written in hex but counted like decimal, so each block skips the letter digits, for example
 * 0x0000100A to 0x0000100F. No value repeats, so a new code must take an unused number.
 */
package com.callator.smart360.assistant.model.service;

//这里定义了小盒子、设备管理、智能家居和音乐播放的Action
public class AssistantServiceAction {

    //为小盒子的Action保留的参数区间.
    //1、用于生命周期控制的Action.
    public static final int ACTION_BOX_INIT_ENGINE = 0x00000001;
    /**
     * The box block holds only these two lifecycle codes. Smart home and music each have their own
     * create and destroy pair at xx01 and xx02.
     */
    public static final int ACTION_BOX_DESTROY_ENGINE = 0x00000002;


    //为设备管理器保留的参数区间.
    public static final int ACTION_DEVICEMGR_BIND_BOX = 0x00001001;      //绑定小盒子
    /**
     * Online, offline, bind, unbind, list and the box settings codes together fill 0x00001001 to
     * 0x00001009 with no gaps.
     */
    public static final int ACTION_DEVICEMGR_ONLINE = 0x00001003;        //小盒子上线
    public static final int ACTION_DEVICEMGR_OFFLINE = 0x00001004;       //小盒子离线
    /**
     * Declaration order is not numeric order here: unbind is 0x00001002 but is declared after
     * online and offline (0x00001003, 0x00001004). New values should be chosen by number, not by
     * position.
     */
    public static final int ACTION_DEVICEMGR_UNBIND_BOX = 0x00001002;        //解绑定小盒子
    public static final int ACTION_DEVICEMGR_GET_BOX_LIST = 0x00001006;      //获取用户绑定的小盒子列表
    /**
     * Set default is 0x00001005, declared after get list at 0x00001006, so the same caution about
     * order applies.
     */
    public static final int ACTION_DEVICEMGR_SET_DEFAULT_BOX = 0x00001005;       //设置默认的小盒子
    public static final int ACTION_DEVICEMGR_GET_BOX_WIFI = 0x00001007;      //获取小盒子的wifi信息
    public static final int ACTION_DEVICEMGR_SET_BOX_PARAM = 0x00001008;      //设置小盒子的参数信息
    public static final int ACTION_DEVICEMGR_SET_BOX_WLAN = 0x00001009;       //设置小盒子的WIFI信息

    //提醒事项
    public static final int ACTION_DEVICEMGR_GET_REMIND_LIST = 0x00001010;       //获取用户的提醒事项列表
    /**
     * Reminder codes go from 0x00001009 straight to 0x00001010, skipping six values, so 0x0000100A
     * to 0x0000100F stay free in this block.
     */
    public static final int ACTION_DEVICEMGR_UPDATE_REMIND = 0x00001011;       //更新用户的提醒事项
    public static final int ACTION_DEVICEMGR_DELETE_REMIND = 0x00001012;       //删除用户的提醒事项


    //为场景的Action保留的参数区间
    // 1、用于生命周期控制的Action.
    public static final int ACTION_SMARTHOME_CREATE_ENGINE = 0x00002001;
    /**
     * Lifecycle codes take 0x00002001 and 0x00002002. Every other smart home code uses 0x00002003
     * up to 0x00002034.
     */
    public static final int ACTION_SMARTHOME_DESTROY_ENGINE = 0x00002002;

    // 2、用于断网情况下离线语义配置转换的Action
    public static final int ACTION_SMARTHOME_QUERY_ROOM = 0x00002003;



    //智能家居接口，功能可以分为以下几部分
    //添加房间
    public static final int ACTION_SMARTHOME_ADD_ROOM = 0x00002004;
    //修改房间名字
    public static final int ACTION_SMARTHOME_MODIFY_ROOM_NAME = 0x00002006;
    //删除房间
    public static final int ACTION_SMARTHOME_DELETE_ROOM = 0x00002005;

    //获取已授权的品牌列表
    public static final int ACTION_SMARTHOME_GET_REGED_BRAND_INFO = 0x00002008;
    //获取未授权的品牌信息
    public static final int ACTION_SMARTHOME_GET_UNREG_DEVICE = 0x00002009;
    //设置品牌的授权账号
    public static final int ACTION_SMARTHOME_SET_BRAND_ACCOUNT = 0x00002007;

    // 1、用于获取智能硬件的Action.
    //获取房间列表
    public static final int ACTION_SMARTHOME_GET_ROOM_LIST = 0x00002010;


    //获取设备列表_1(获取所有房间下的所有设备，返回的是HashMap<Long, List<DeviceInfo>>)
    public static final int ACTION_SMARTHOME_GET_DEVICE_LIST = 0x00002011;
    //获取设备列表_2(获取指定房间的所有设备，返回的是List<DeviceInfo>)
    public static final int ACTION_SMARTHOME_GET_DEVICE_LIST_BY_TYPE = 0x00002012;

    //获取具体某个设备的控制指令以及状态信息
    public static final int ACTION_SMARTHOME_GET_DEVICE_CONTROL_CMD = 0x00002013;

    //2、用于控制智能硬件的Action.(扫描二维码模式)
    //添加智能硬件
    public static final int ACTION_SMARTHOME_ADD_SMART_DEVICE = 0x00002014;

    //添加红外设备
    public static final int ACTION_SMARTHOME_ADD_INFRARED_DEVICE = 0x00002015;
    //修改设备所在的房间
    public static final int ACTION_SMARTHOME_MODIFY_DEVICE_ROOM = 0x00002017;
    //修改设备的插座
    public static final int ACTION_SMARTHOME_MODIFY_DEVICE_PLUG = 0x00002018;
    //确认红外卫星
    public static final int ACTION_SMARTHOME_CONFIRM_RED_SATELLITE = 0x00002019;

    //添加红外卫星
    public static final int ACTION_SMARTHOME_ADD_RED_SATELLITE = 0x00002016;

    //(智能插座/红外/)进入普通模式
    public static final int ACTION_SMARTHOME_SET_NORMAL_CHANNEL = 0x00002020;

    //进入秘匹模式
    public static final int ACTION_SMARTHOME_START_EXACT_MATCH = 0x00002022;
    //秘匹
    public static final int ACTION_SMARTHOME_EXACT_MATCH = 0x00002023;
    //秘匹成功
    public static final int ACTION_SMARTHOME_EXACT_MATCH_RIGHT = 0x00002024;
    //秘匹失败
    public static final int ACTION_SMARTHOME_EXACT_MATCH_WRONG = 0x00002025;

    //删除设备
    public static final int ACTION_SMARTHOME_DELETE_DEVICE = 0x00002021;//所有设备通用

    //APK获取已有红外库中的红外设备的品牌信息
    public static final int ACTION_SMARTHOME_GET_INFRARED_DEV_BRAND = 0x00002028;
    //APK确认品牌对应的型号
    public static final int ACTION_SMARTHOME_CONFIRM_INFRARED_MODEL = 0x00002027;
    //为APK主动搜索红外的型号
    public static final int ACTION_SMARTHOME_SEARCH_INFRARED_MODEL = 0x00002026;

    //添加RF设备
    public static final int ACTION_SMARTHOME_ADD_RF_DEVICE = 0x00002029;

    /**
     * Scene set is 0x00002034 and scene query is 0x00002033, both higher than the study codes
     * 0x00002030 to 0x00002032 declared below. Every decimal-looking value from 0x00002001 to
     * 0x00002034 is used once, and 0x0000200A-F, 0x0000201A-F and 0x0000202A-F are unused.
     */
    public static final int ACTION_SMARTHOME_SET_SCENE_MODE = 0x00002034;
    public static final int ACTION_SMARTHOME_QUERY_SCENE_MODE = 0x00002033;

    //设备学习
    public static final int ACTION_SMARTHOME_DEVICE_STUDY = 0x00002030;
    //通知APK红外的配置结果
    public static final int ACTION_SMARTHOME_CONFIG_DEVICE_STUDY = 0x00002032;
    //通知APK红外的学习结果
    public static final int ACTION_SMARTHOME_GET_DEIVCE_STUDY = 0x00002031;


    // 用于音乐播放的Action
    //初始化音乐播放引擎
    public static final int ACTION_MUSIC_CREATE_ENGINE = 0x00003001;
    //销毁音乐播放引擎
    public static final int ACTION_MUSIC_DESTROY_ENGINE = 0x00003002;

    //获取当前播放器的状态(播放/暂停)
    public static final int ACTION_MUSIC_GET_PLAY_STATE = 0x00003003;
    //播放或暂停正在播放的歌曲
    public static final int ACTION_MUSIC_PLAY_OR_PAUSE = 0x00003004;
    //启动播放指定的歌曲
    public static final int ACTION_MUSIC_PLAY_WITH_UNIQUE_ID = 0x00003005;
    //调整歌曲播放的拖动条
    public static final int ACTION_MUSIC_SEEKTO = 0x00003006;
    //调整播放器的音量
    public static final int ACTION_MUSIC_SET_VOLUMN = 0x00003007;
    //设置播放器播放模式(单曲循环/列表循环/随机播放/列表顺序播放)
    public static final int ACTION_MUSIC_PLAY_MODE = 0x00003008;
    //播放下一首歌曲
    public static final int ACTION_MUSIC_NEXT_SONG = 0x00003009;
    //播放前一首歌曲
    public static final int ACTION_MUSIC_PREV_SONG = 0x00003010;

    //替换播放列表中的歌曲
    public static final int ACTION_MUSIC_REPLACE_MUSIC = 0x00003011;
    //获取播放列表
    public static final int ACTION_MUSIC_GET_PLAYING_LIST = 0x00003012;
    //获取喜欢的音乐列表
    public static final int ACTION_MUSIC_GET_FAVOURITE_LIST = 0x00003013;
    //获取播放历史记录列表
    public static final int ACTION_MUSIC_GET_HISTORY_LIST = 0x00003014;
    //根据指定的列表的uniqkey删除播放列表列表中的歌曲
    public static final int ACTION_MUSIC_DELETE_LIST_ITEM = 0x00003015;

    //把音乐添加到播放列表
    public static final int ACTION_MUSIC_ADD_MUSIC_TO_PLAYING = 0x00003016;
    //根据歌名搜线的音乐
    public static final int ACTION_MUSIC_SEARCH_SONG = 0x00003017;
    //根据专辑名字搜索的音乐
    public static final int ACTION_MUSIC_SEARCH_ALBUM = 0x00003018;
    //读取本地的音乐搜索记录
    public static final int ACTION_MUSIC_GET_SEARCH_HISTORY = 0x00003019;
    //清除本地搜索记录
    public static final int ACTION_MUSIC_CLEAR_SEARCH_HISTORY = 0x00003020;


    //查询天气
    public static final int ACTION_SMARTHOME_QUERY_WEATHER = 0x00003021;
}
