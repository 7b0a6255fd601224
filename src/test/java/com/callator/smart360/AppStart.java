package com.callator.smart360;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callator.smart360.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The start under Robolectric, the app's host: launches the manifest's launcher activity (the first, or the one
 * whose class name is given by -Dlauncher=...) and prints what its screen shows.
 * Run: mvn -q test -Dtest=AppStart [-Dlauncher=com.ws.up.ui.activity.LaunchActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Resolves the launcher entries of the manifest, as a home screen does, and starts the chosen one. */
	public static Activity launch(String className) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		for (ResolveInfo entry : entries) {
			String name = entry.activityInfo.name;
			if (className == null || className.isEmpty() || className.equals(name)) {
				Intent intent = new Intent(main).setClassName(entry.activityInfo.packageName, name);
				Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
						.setup().get();
				ShadowLooper.idleMainLooper();
				return activity;
			}
		}
		throw new IllegalStateException("no launcher entry " + className + " in the manifest");
	}

	/** The visible views of the screen, one a line: type, id name and text. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getName()).append('\n');
		print(activity.getWindow().getDecorView(), "", sb);
		return sb.toString();
	}

	private static void print(View v, String indent, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (Resources.NotFoundException e) {
				id = " #" + Integer.toHexString(v.getId());
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			sb.append(indent).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ", sb);
			}
		}
	}

	@Test
	public void start() throws Exception {
		StandIns.start();
		System.out.println(screen(launch(System.getProperty("launcher"))));
	}
}
