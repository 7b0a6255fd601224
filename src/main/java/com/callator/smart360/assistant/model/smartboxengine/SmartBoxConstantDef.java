/*
 * Shared constants for the box engine: a local data directory, fixed client strings, server result
 * codes, and integer event codes split by their high hex word. Music commands use 0x0001xxxx,
 * appliance events use 0x0002xxxx, and box and assistant events use 0x0003xxxx, with a box error
 * code at 0x00031000. String values cover infrared match outcomes, device types and play states.
 * Integers cover list types, paging defaults and provider entry ids. Only DATA_PATH is computed,
 * when the class is first loaded.
 */
package com.callator.smart360.assistant.model.smartboxengine;

import android.os.Environment;

/**
 * DATA_PATH resolves to /data/data/com.voice.assistant.robotmain/files where
 * Environment.getDataDirectory() is /data, because the appended suffix starts with its own data
 * segment.
 */
public class SmartBoxConstantDef {

    // 数据存放于本地的目录
    public static final String DATA_PATH = Environment.getDataDirectory()
            .toString() + "/data/com.voice.assistant.robotmain/files";

    /**
     * OS_TYPE and APP_LEVEL are fixed literals, not read from the platform or package at runtime.
     */
    public static final String OS_TYPE = "android";

    public static final String APP_LEVEL = "1.0";

    // 取得数据请求服务器的错误码
    public static final long RESULT_SUCC = 0;
    /**
     * Result codes are long, so an int code compared with them is widened first. Success is 0, and
     * the other three are distinct nonzero values.
     */
    public static final long RESULT_FAIL = 1;
    public static final long RESULT_VERSION_ERR = 2006;
    public static final long RESULT_ERR = 3604;

    // 小盒子监听的事件常量
    public static final int BOXINFO_LIST = 0x00030001;
    /**
     * Box event codes count up from 0x00030001, with ASSISTANT_ONLINE and ASSISTANT_OFFLINE
     * filling 0x00030006 and 0x00030007. Up to 0x00030010, only 0x0003000D is unused.
     */
    public static final int BOXINFO_BIND = 0x00030002;
    public static final int BOXINFO_UNBIND = 0x00030003;
    public static final int BOXINFO_ONOFFLINE = 0x00030004;
    public static final int BOXINFO_SETPARAM = 0x00030005;
    public static final int BOXINFO_GETVERSION = 0x00030008;
    public static final int BOXINFO_UPDATEVERSION = 0x00030009;
    public static final int BOXINFO_GETDEVICEWIFIINFO = 0x0003000A;
    public static final int BOXINFO_SETDEFAULTBOX = 0x0003000B;
    public static final int BOXINFO_SETDEVICEWLAN = 0x0003000C;
    public static final int BOXINFO_GETALLREMINDMEMOS = 0x0003000E;
    public static final int BOXINFO_UPDATEREMINDMEMO = 0x0003000F;
    public static final int BOXINFO_DELETEREMINDMEMO = 0x00030010;

    public static final int ASSISTANT_ONLINE = 0x00030006;
    public static final int ASSISTANT_OFFLINE = 0x00030007;

    //红外匹配结果常量
    public static final String INFRARED_EXACT_SUCC = "done";
    /**
     * These match outcomes are strings, so they must be compared with equals rather than ==.
     */
    public static final String INFRARED_EXACT_CONTINUE = "continue";
    public static final String INFRARED_EXACT_ERROR = "error";

    /**
     * Appliance codes are not declared in numeric order. In the 0x000200xx run they take 0x01 to
     * 0x12, 0x16 to 0x19, 0x1b and 0x1d. INFRAREDCONFIG at 0x00020204 lies outside that run.
     */
    public static final int APPLIANCE_ADDROOM = 0x00020005;
    public static final int APPLIANCE_GETROOM = 0x00020009;
    public static final int APPLIANCE_QURYROOM = 0x00020004;
    public static final int APPLIANCE_REMOVEROOM = 0x00020006;
    public static final int APPLIANCE_SETBRANDACCOUNT = 0x00020007;
    public static final int APPLIANCE_GETREGISTERED = 0x00020003;
    public static final int APPLIANCE_GETUNREGDEV = 0x00020008;
    public static final int APPLIANCE_GETREGEDBRAND = 0x0002000b;
    public static final int APPLIANCE_REGISTER = 0x00020001;
    public static final int APPLIANCE_GETDEVICES = 0x0002000a;
    public static final int APPLIANCE_QUERYSCENEMODE = 0x0002000f;
    public static final int APPLIANCE_UNREGISTER = 0x00020002;
    public static final int APPLIANCE_SETNORMALCHANNEL = 0x00020011;
    public static final int APPLIANCE_REGISTERINFRARED = 0x00020012;
    public static final int APPLIANCE_INFRAREDCONFIG = 0x00020204;
    public static final int APPLIANCE_INFRAREDSTUDY = 0x0002000c;
    public static final int APPLIANCE_INFRAREDSTUDYSUCC = 0x0002000d;
    public static final int APPLIANCE_REMOTECONTROLSUCC = 0x0002000e;
    public static final int APPLIANCE_SETSCENEMODE = 0x00020010;
    public static final int APPLIANCE_REGISTERREDSTAR = 0x00020016;
    public static final int APPLIANCE_RENAMEROOM = 0x00020017;
    public static final int APPLIANCE_REGISTERRF = 0x0002001b;
    public static final int APPLIANCE_DEVCHANGEROOM = 0x00020018;
    public static final int APPLIANCE_DEVSETPLUG = 0x00020019;
    public static final int APPLIANCE_SETPROSTUDY = 0x0002001d;

    /**
     * The seven strings after this one are distinct device type values. String equality is case
     * sensitive, so proInfrared does not equal proinfrared.
     */
    public static final String APPLIANCE_DEV_TYPE = "DEV_TYPE";

    public static final String APPLIANCE_DEV_TYPE_INFRARED = "infrared";
    public static final String APPLIANCE_DEV_TYPE_STAR = "redstar";
    public static final String APPLIANCE_DEV_TYPE_WIFI = "wifi";
    public static final String APPLIANCE_DEV_TYPE_NORMAL = "normal";
    public static final String APPLIANCE_DEV_TYPE_RF = "rf";
    public static final String APPLIANCE_DEV_TYPE_PROINFRARED = "proInfrared";
    public static final String APPLIANCE_DEV_TYPE_PRO = "pro";


    // 音乐指令常量
    public static final int MUSIC_PALY = 0x00010001;
    /**
     * Every value from 0x00010001 to 0x00010015 except 0x0001000F appears once here, though not in
     * declaration order. For example, previous song is 0x00010004 and next song is 0x00010005, and
     * single loop, sequence and random take 0x08, 0x09 and 0x0a.
     */
    public static final int MUSIC_PAUSE = 0x00010002;
    public static final int MUSIC_STOP = 0x00010003;
    public static final int MUSIC_NEXTSONG = 0x00010005;
    public static final int MUSIC_PREVSONG = 0x00010004;
    public static final int MUSIC_FAVORITEADD = 0x00010006;
    public static final int MUSIC_FAVORITEREMOVE = 0x00010007;
    public static final int MUSIC_RANDOM = 0x0001000a;
    public static final int MUSIC_SEQUENCE = 0x00010009;
    public static final int MUSIC_SINGLELOOP = 0x00010008;
    public static final int MUSIC_SETVOLUME = 0x0001000b;
    public static final int MUSIC_GETMUSICLIST = 0x0001000c;
    public static final int MUSIC_QUALITY = 0x0001000e;
    public static final int MUSIC_CURRENTINFO = 0x00010011;
    public static final int MUSIC_DELETESONG = 0x00010012;
    public static final int MUSIC_LISTLOOP = 0x00010015;
    public static final int MUSIC_PAUSEPLAY = 0x00010014;
    public static final int MUSIC_SEEK = 0x00010013;
    public static final int MUSIC_SHARE = 0x00010010;
    public static final int MUSIC_SCHEDULECONTROL = 0x0001000d;

    public static final String MUSIC_STATE_PLAYING = "playing";
    /**
     * "playing" and "play" are separate values, so a check against one never matches the other.
     */
    public static final String MUSIC_STATE_PLAY = "play";
    public static final String MUSIC_STATE_PAUSE = "pause";

    // 列表类型
    public static final int MUISC_LIST_TYPE_PLAYING = 1;
    /**
     * List types run from 1 to 3, with no zero value.
     */
    public static final int MUISC_LIST_TYPE_FAVOURITE = 2;
    public static final int MUISC_LIST_TYPE_HISTORY = 3;

    /**
     * A caller using both defaults asks for page 1 with 25 items per page.
     */
    public static final int NORMAL_PAGE_INDEX = 1;
    public static final int NORMAL_PAGE_SIZE = 25;

    // 小盒子错误码定义
    public static final int VERSION_LOW = 0x00031000;

    // 服务供应商的DEVENTRY_ID
    public static final int DEVENTRY_ID_DUMMY = 0;
    /**
     * Provider entry ids mix three schemes: small counters 1 to 8, multiples of 0x100 from 0x300
     * to 0xE00 (768 to 3584), and the decimal 123456789. The values 0 and 0xFFFF (65535) are the
     * dummy and reserved ids, although 123456789 is larger than 0xFFFF.
     */
    public static final int DEVENTRY_ID_XIAOZHI = 123456789;
    public static final int DEVENTRY_ID_BROADLINK = 0x00000001;
    public static final int DEVENTRY_ID_ORVIBO = 0x00000002;
    public static final int DEVENTRY_ID_HUANTENG = 0x00000003;
    public static final int DEVENTRY_ID_AMAZINGBOX = 0x00000004;
    public static final int DEVENTRY_ID_HAIER = 0x00000005;
    public static final int DEVENTRY_ID_XIAOKAI2 = 0x00000006;
    public static final int DEVENTRY_ID_MEIDI = 0x00000007;
    public static final int DEVENTRY_ID_YAOKONGBAO = 0x00000008;
    public static final int DEVENTRY_ID_HOA = 0x00000300;
    public static final int DEVENTRY_ID_HDL = 0x00000400;
    public static final int DEVENTRY_ID_LETV = 0x00000800;
    public static final int DEVENTRY_ID_WOWO = 0x00000C00;
    public static final int DEVENTRY_ID_XIAOMIROUTER = 0x00000E00;
    public static final int DEVENTRY_ID_WULIAN = 0x00000A00;
    public static final int DEVENTRY_ID_HONYAR = 0x00000500;
    public static final int DEVENTRY_ID_GIZWITS = 0x00000700;

    public static final int DEVENTRY_ID_RESERVED = 0x0000FFFF;


}
