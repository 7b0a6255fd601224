package com.callator.smart360.assistant.devicemanager;

/**
 * A device of a brand list together with the letter it is sorted and indexed under (the first
 * letter of its brand's pinyin, or "#").
 */
public class SortDeviceInfo {

    public SBDeviceInfo mDeviceInfo;
    public String mSortString;

    public SortDeviceInfo() {
    }
}
