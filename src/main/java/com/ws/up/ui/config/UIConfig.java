/*
 * Holds app-wide UI state in two layers. The static layer is fixed when the class loads: the
 * language index picked from the LANG resource, the breath preset tables, the music service
 * action, and the share text and URL, which are blanked when an update is pending. The instance
 * layer holds settings such as bubble colors, music player position, last color ratios and feature
 * toggles. Instance state round-trips through save and restore, which write and read each field
 * under a fixed string key in a Map via ISRUtil. FragmentFactory maps numeric screen IDs to new
 * fragment instances.
 */
package com.ws.up.ui.config;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ws.up.R;
import com.ws.up.config.SysConfig;
import com.ws.up.ui.settings.AddNewFragment;
import com.ws.up.ui.frags.BulbSelectFragment;
import com.ws.up.ui.frags.games.PinchBombFragment;
import com.ws.up.ui.frags.games.RoarFragment;
import com.ws.up.ui.frags.games.ShakeDanceFragment;
import com.ws.up.ui.frags.scene.CandleFragment;
import com.ws.up.ui.frags.scene.FarmingFragment;
import com.ws.up.ui.frags.scene.MoodFragment;
import com.ws.up.ui.frags.scene.MusicFragment;
import com.ws.up.ui.frags.scene.RgbFragment;
import com.ws.up.ui.frags.scene.SingleWhiteFragment;
import com.ws.up.ui.frags.scene.SosFragment;
import com.ws.utils.ISRUtil;
import com.ws.utils.ISaveRestore;
import com.ws.utils.Util;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The global UI configuration data.
 * contains:
 *  share url
 *  supported languages
 *  breath data set
 *  etc...
 */
public class UIConfig extends Activity implements ISaveRestore {


    static private final String TAG = UIConfig.class.getSimpleName();

    /**
     * languages supported by our app.
     */
    static final private String LANGUAGES[] = new String[]{ "EN", "CHS" };
    /**
     * Stays 0, the EN entry, when the LANG resource matches no entry in LANGUAGES. The static
     * block below sets it, and that block runs before shareText further down is initialized, so
     * the share text sees the chosen index.
     */
    static private int languageIndex = 0;

    //get language index supported by our app.
    public static int getLanguageIndex(){
        return languageIndex;
    }
    static{
		// pick the index of the language named by the LANG resource.
		for(int i=0; i<LANGUAGES.length; i++){
			// The match ignores case, so a resource value of chs selects index 1. The resource is
			// read on each loop pass while the class initializes.
			if(LANGUAGES[i].equalsIgnoreCase(UiHelper.getString(R.string.LANG))){
				languageIndex = i;
                break;
			}
		}
	}
    
    static public class FragmentFactory{

        public static int counter = 0;
        
        /**
         * create a new fragment with required fragment ID.
         * @param fragId the index of fragment.
         * @return the fragment, or null for an unknown ID.
         */
        public static Fragment createFragment(int fragId){
            // Each call builds a fresh fragment, so two calls with the same ID give two separate
            // instances. IDs 1 through 22 are mapped; any other value, including 0 and negatives,
            // returns null, which the caller must check before using the result.
            switch(fragId){
                case 1:           return new ShakeDanceFragment();
                case 2:           return new MusicFragment();
                case 3:           return new FarmingFragment();
                case 4:           return new com.ws.up.ui.frags.scene.DualWhiteFragment();
                case 5:           return new RgbFragment();
                case 6:           return new SingleWhiteFragment();
                case 7:           return new com.ws.up.ui.frags.color.ColorDrawFragment();
                case 8:           return new PinchBombFragment();
                case 9:           return new RoarFragment();
                case 10:          return new com.ws.up.ui.frags.games.BabyColorFragment();
                case 11:          return new com.ws.up.ui.frags.games.HeartFeelFragment();
                case 12:          return new BulbSelectFragment();
                case 13:          return new com.ws.up.ui.frags.c.WelcomeFragment();
                case 14:          return new com.ws.up.ui.frags.color.PhotoFragment();
                case 15:          return new com.ws.up.ui.frags.lighting.LightingFragment();
                case 16:          return new CandleFragment();
                case 17:          return new SosFragment();
                case 18:          return new MoodFragment();
                case 19:          return new com.ws.up.ui.frags.faq.FaqFragment();
                case 20:          return new com.ws.up.ui.frags.scene.BreathEditFragment();
                case 21:          return new AddNewFragment();
                case 22:          return new com.ws.up.ui.settings.SettingsFragment();
                default:          return null;
            }
        }

    }
    
    /**
     * runtime UI data.
     * its important data that enables us to restore the UI state.
     */
    public List bubbleColors = new LinkedList();
    
    /**
     * Seeds bubbleColors with 14 colors whose first argument steps evenly from 0 to 13/14 (for
     * example i = 7 gives 0.5), so it stays below 1.0; the other two arguments are fixed at 1.0. A
     * later restore replaces this list.
     */
    public UIConfig(){
        // init RGB bubble colors.
        for(int i=0;i<14;i++){
            bubbleColors.add(new Util.UIColor(i/14.0, 1.0, 1.0));
        }
    }
    
    // max audio volume.
    public int machineMaxAudioVolume = 4000;
    
    // user scanned song directory.
    public HashSet userScanDirs = new HashSet();
    
    
    // user's music player sequence
    public int lastMusicPlayIdx = 0;
    
    // last music player's progress.
    public long lastPlayDur = 0;
    
    // music player loop mode.
    public int musicLoopMode = 0;
    
    // last used warm color adjust ratio.
    public double lastWarmRatio = 0.5;
    
    // last used cool-white adjust ratio.
    public double lastCWBrt = 0.3;
    
    // last used RGB color
    public Util.UIColor lastRGB = new Util.UIColor(0.0, 1.0, 1.0);
    
    // list of customed breathes.
    public LinkedList customedBreaths = new LinkedList();

    // whether the wifi config alert was shown.
    public boolean wifiConfigAlerted = false;
    
    // enable small desktop widget.
    public boolean enableDesktopWidget = true;
    
    // enable short message detect.
    public boolean enableSmsDetect = true;
    
    // enable phone call detect.
    public boolean enableCallDetect = true;
    
    // save all runtime config.
    @Override
    public void save(Map map){  	
    	// Each value goes into map under its own string key, and restore reads the same keys, so a
    	// key must change in both methods together or the saved value is no longer read back.
    	// userScanDirs is stored under userScanDir, so keys cannot be derived from field names.
    	ISRUtil.saveField(bubbleColors, "bubbleColors", map);
    	ISRUtil.saveField(userScanDirs, "userScanDir", map);
    	ISRUtil.saveField(lastMusicPlayIdx, "lastMusicPlayIdx", map);
    	ISRUtil.saveField(lastPlayDur, "lastPlayDur", map);
        ISRUtil.saveField(musicLoopMode, "musicLoopMode", map);
        ISRUtil.saveField(machineMaxAudioVolume, "machineMaxAudioVolume", map);
        ISRUtil.saveField(lastWarmRatio, "lastWarmRatio", map);
        ISRUtil.saveField(lastCWBrt, "lastCWBrt", map);
        ISRUtil.saveField(lastRGB, "lastRGB", map);
        ISRUtil.saveField(customedBreaths, "customedBreaths", map);
        // The three feature toggles use upper-case keys, and restore reads those same three keys.
        ISRUtil.saveField(enableDesktopWidget, "ENABLE_DESKTOP_WIDGET", map);
        ISRUtil.saveField(enableSmsDetect, "ENABLE_SMS_DETECT", map);
        ISRUtil.saveField(enableCallDetect, "ENABLE_CALL_DETECT", map);
        ISRUtil.saveField(wifiConfigAlerted, "wifiConfigAlerted", map);
    }
    
    // restore all runtime config.
    @Override
    public Object restore(Map map){
    	// add bubble colors.
    	bubbleColors.clear();
    	// The current list is cleared and passed in, then the field is replaced by the returned
    	// object cast to List. Other holders of the old list therefore see it emptied unless
    	// restoreField hands back and fills that same object.
    	bubbleColors = (List)ISRUtil.restoreField(bubbleColors, "bubbleColors", map);
        
        // add user scan directories.
        userScanDirs.clear();
        // Same clear-then-replace step as bubbleColors, read from the userScanDir key that save
        // writes.
        userScanDirs = (HashSet)ISRUtil.restoreField(userScanDirs, "userScanDir", map);
        // Scalar fields pass their current value with the key and take back a value of the same
        // type. For the object fields below, a stored value of another type makes the cast throw
        // ClassCastException.
        lastMusicPlayIdx = ISRUtil.restoreField(lastMusicPlayIdx, "lastMusicPlayIdx", map);
        
        // restore last play duration.
        lastPlayDur = ISRUtil.restoreField(lastPlayDur, "lastPlayDur", map);
        // restore loop mode.
        musicLoopMode = ISRUtil.restoreField(musicLoopMode, "musicLoopMode", map);
        machineMaxAudioVolume = ISRUtil.restoreField(machineMaxAudioVolume, "machineMaxAudioVolume", map);
        lastWarmRatio = ISRUtil.restoreField(lastWarmRatio, "lastWarmRatio", map);
        lastCWBrt = ISRUtil.restoreField(lastCWBrt, "lastCWBrt", map);
        lastRGB = (Util.UIColor)ISRUtil.restoreField(lastRGB, "lastRGB", map);
        // Unlike the two collections above, customedBreaths is not cleared first, so the old list
        // keeps its entries after the field is replaced.
        customedBreaths = (LinkedList)ISRUtil.restoreField(customedBreaths, "customedBreaths", map);
        enableDesktopWidget = ISRUtil.restoreField(enableDesktopWidget, "ENABLE_DESKTOP_WIDGET", map);
        enableSmsDetect = ISRUtil.restoreField(enableSmsDetect, "ENABLE_SMS_DETECT", map);
        enableCallDetect = ISRUtil.restoreField(enableCallDetect, "ENABLE_CALL_DETECT", map);
        wifiConfigAlerted = ISRUtil.restoreField(wifiConfigAlerted, "wifiConfigAlerted", map);
        // Returns this same instance, so the caller gets the updated object rather than a new one.
        return this;
    }
    
    /**
     * the default breath behavior.
     */
    public static final double breathPresets[][] = new double[][]{
        {1d, 1d},
        {.95d, 1d},
        {.65d, 1d},
        {.25d, 1d},
        {.0d, 1d} 
    };

    /**
     * parameters shared by the first two breath sequences.
     */
     static double levelHigh = 1.0;
     /**
      * levelHigh and levelLow are both 1.0, so the second and third columns of the first two
      * sequences hold equal values.
      */
     static double levelLow = 1.0;
     /**
      * The first two sequences share their first three columns and differ only in the last two.
      * Those take speedSlow and speedFast (2.5, 1.0) in the first sequence and periodLong and
      * periodShort (5, 2) in the second.
      */
     static double speedSlow = 2.5;
     static double speedFast = 1.0;
     static double periodLong = 5;
     /**
      * These six non-final values are copied into breathSequences when the class initializes,
      * because they are declared above it. Assigning them afterwards changes nothing in the array.
      */
     static double periodShort = 2;
    // breath sequence presets.
    public static final double breathSequences[][][] = new double[][][]{
        new double[][]{
            { 0d, levelHigh,  levelLow,  speedSlow,  speedFast },
            { 0.125d, levelHigh,  levelLow,  speedSlow,  speedFast },
            { 0.16666d, levelHigh,  levelLow,  speedSlow,  speedFast },
            
            { 0.333333d, levelHigh,  levelLow,  speedSlow,  speedFast },
            { 0.5d, levelHigh,  levelLow,  speedSlow,  speedFast },
            
            { 0.666667d, levelHigh,  levelLow,  speedSlow,  speedFast },
            { 0.8333333d, levelHigh,  levelLow,  speedSlow,  speedFast },
        },
        new double[][]{
            { 0d, levelHigh,  levelLow,  periodLong,  periodShort },
            { 0.125d, levelHigh,  levelLow,  periodLong,  periodShort },
            { 0.16666d, levelHigh,  levelLow,  periodLong,  periodShort },
            
            { 0.333333d, levelHigh,  levelLow,  periodLong,  periodShort },
            { 0.5d, levelHigh,  levelLow,  periodLong,  periodShort },
            
            { 0.666667d, levelHigh,  levelLow,  periodLong,  periodShort },
            { 0.8333333d, levelHigh,  levelLow,  periodLong,  periodShort },
        },
        new double[][]{
            { 0d, 1d, 1d, 1d, 0d },
            { 0d, 1d, 0d, 1d, .2d },
        },
        new double[][]{
            { 0d, 1d, 1d, 2d, 0 },
            { 0d, 1d, 0d, 2d, .2d },
        },
        new double[][]{
            { .3333d, 1d, 1d, 2d, 0 },
            { .3333d, 1d, 0d, 2d, .2d },
        },
        new double[][]{
            { .6667d, 1d, 1d, 2d, 0 },
            { .6667d, 1d, 0d, 2d, .2d },
        },
        new double[][]{
            { 0d,       1d, 1d, 0d, .5d },
            { .6667d,   1d, 1d, 0d, .5d },
        },
        
        new double[][]{
            { 0.0d, 1d, 1d, 0d, .05d },  
            { 0d,   1d, 0d, 0d, .3d },
            { .333d, 1d, 1d, 0d, .05d },  
            { .333d, 1d, 0d, 0d, .3d },  
            { .6660d, 1d, 1d, 0d, .05d },  
            { .6660d, 1d, 0d, 0d, .3d }, 
            { 0.8333d, 1d, 1d, 0d, .05d },  
            { 0.8333d, 1d, 0d, 0d, .3d }, 
        },

        new double[][]{
            { 0.05d, 1d, 1d, 1d, .05d },  
            { 0d,   1d, 0d, 1d, .3d },
            { .360d, 1d, 1d, 1d, .05d },  
            { .450d, 1d, 0d, 1d, .3d },  
            { .80d, 1d, 1d, 1d, .05d },  
            { .500d, 1d, 0d, 1d, .3d }, 
        },
        
        new double[][]{
            { 0.3d, .85d, 1d, 3d, 2d },  
            { 0.3d, .7d, 1d, 3d, 2d },
            
            { .350d, .85d, 1d, 3d, 2d },  
            { .350d, .7d, 1d, 3d, 2d },  
        },
        
        new double[][]{
            { .1250d, .95d, 1d, 3d, 2d },  
            { .1250d, .75d, 1d, 3d, 2d },
            
            { .16660d, .95d, 1d, 3d, 2d },  
            { .16660d, .75d, 1d, 3d, 2d },  
        },
    };
    
    /**
     * the music service action.
     */
    static public String musicServiceAction = UiHelper.getString(R.string.music_service_action);
    
    /**
     * flag to indicate an update is available: 1 if so, else 0.
     */
    static public int updateFlag = (SysConfig.UpdateInfo.updateLevel>0) ? 1 : 0;
    
    /**
     * the share message, in the current language.
     */
    static final private String shareText = 
    (getLanguageIndex() == 1 ? "X-Light，大家都说好玩的灯泡" : "X-Light, Everybody said the fun of bulbs") +
    " http://www.vendor.example";
    
    /**
     * shareUrl and shareMessage pick this constant instead of their text whenever updateFlag is 1,
     * that is, when updateLevel was above zero at class load. Since all of them are static finals,
     * a later change to updateLevel does not change them.
     */
    static final private String blankText = "";
    
    // share url, empty while an update is available.
    static final public String shareUrl = (updateFlag == 0) ? "http://androidapp-share.vendor.example" : blankText;
    
    // share message, empty while an update is available.
    static final public String shareMessage = (updateFlag == 0) ? shareText : blankText;
    
}
