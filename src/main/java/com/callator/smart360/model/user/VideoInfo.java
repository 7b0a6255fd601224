/*
 * Holds one local video's file name and thumbnail bitmap; both are set once in the constructor and
 * only read afterwards.
 */
package com.callator.smart360.model.user;

import android.graphics.Bitmap;

/**
 * 本地视频条目：文件名与缩略图
 */
public class VideoInfo {
	private String name;
	private Bitmap bitmap;

	public VideoInfo(String name, Bitmap bitmap) {
		this.name = name;
		this.bitmap = bitmap;
	}

	public String getName() {
		return name;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
