/*
 * Keeps the process-wide instance and starts the image loader and the app's manager singletons in
 * onCreate. It tracks live activities through weak references so that exit() can finish them all.
 * post() hands work to the main thread through a Handler bound to the main looper.
 */
package com.callator.smart360;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.callator.smart360.assistant.music.third.MusicResourceQuery;
import com.callator.smart360.assistant.smarthome.SmartSocketBiz;
import com.callator.smart360.model.control.ControlMgr;
import com.callator.smart360.model.study.StudyMgr;
import com.callator.smart360.model.user.UserEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The application: holds the running activities and the switches that the rest of the app reads.
 */
public class Smart360Application extends Application {

	/**
	 * Set in the constructor and again in onCreate, so getInstance() returns this object as soon
	 * as the Application has been constructed.
	 */
	public static Smart360Application instance;

	/** Release build: BaseDao picks the release hosts from it. */
	public boolean isRelease = true;
	/** The box (assistant) features are in this app. */
	public boolean isContainAssistant = true;
	public boolean isXMPPDebugMode = false;

	/**
	 * Weak references let finished activities be garbage collected; every access synchronizes on
	 * the list itself.
	 */
	private final ArrayList<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Smart360Application() {
		instance = this;
	}

	public static Smart360Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UserEntity.getInstance().initialize();
		StudyMgr.getInstance().initialize();
		ControlMgr.getInstance().initialize();
		SmartSocketBiz.getInstance().initialize();
		MusicResourceQuery.getInstance().initialize();
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public void addActivity(Activity activity) {
		synchronized (mActivities) {
			// Walks backwards so that remove(i) does not shift entries not yet visited, dropping
			// cleared or finishing activities before the new one is added.
			for (int i = mActivities.size() - 1; i >= 0; i--) {
				Activity a = mActivities.get(i).get();
				if (a == null || a.isFinishing()) {
					mActivities.remove(i);
				}
			}
			mActivities.add(new WeakReference<Activity>(activity));
		}
	}

	private void finishAll() {
		synchronized (mActivities) {
			for (WeakReference<Activity> ref : mActivities) {
				Activity a = ref.get();
				if (a != null && !a.isFinishing()) {
					a.finish();
				}
			}
			// Clearing after finishing means a later exit() finds nothing left to finish.
			mActivities.clear();
		}
	}

	public static void exit() {
		// Does nothing before the Application has been constructed.
		if (instance != null) {
			instance.finishAll();
		}
	}

	@Override
	public void onTerminate() {
		finishAll();
		super.onTerminate();
	}

	public void post(Runnable r) {
		mHandler.post(r);
	}
}
