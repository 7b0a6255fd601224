/*
 * Robolectric tests that start the app through AppStart and check three things: the home screen's
 * tab bar switches pages, the application's build switches and its exit() call, and an engine
 * command's reply reaching a registered observer. Engine.reset() runs after every test, even a
 * failing one, so engine state does not carry into the next test.
 */
package com.callator.smart360;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.briroto.R;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.Md5Util;
import com.callator.smart360.view.HomeActivity;
import com.callator.smart360.view.HomeFragment;
import com.callator.smart360.view.fragment.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		Engine.reset();
	}

	@Test
	public void launcherOpensHomeWithItsTabs() throws Exception {
		Activity home = AppStart.launch(null);
		assertTrue(home instanceof HomeActivity);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tabs).getVisibility());
		String screen = AppStart.screen(home);
		// The screen dump is the assert message, so a failure shows what was on screen; both the
		// first and the last tab ids must be in it.
		assertTrue(screen, screen.contains("tabs_sel_a") && screen.contains("tabs_sel_d"));

		home.findViewById(R.id.tabs_sel_d).performClick();
		// The tab click posts its fragment change to the main looper; idling the looper runs that
		// change before the child fragments are read.
		ShadowLooper.idleMainLooper();
		Fragment page = HomeFragment.getInstance().getChildFragmentManager().findFragmentById(R.id.content);
		boolean myPageShown = false;
		for (Fragment f : HomeFragment.getInstance().getChildFragmentManager().getFragments()) {
			// Any visible MyFragment among the child fragments counts, whatever its order; the |=
			// keeps a true once it is found.
			myPageShown |= f instanceof MyFragment && f.isVisible();
		}
		assertTrue(myPageShown);
		assertTrue(home.findViewById(R.id.tabs_sel_d).isSelected());
		assertFalse(home.findViewById(R.id.tabs_sel_a).isSelected());
	}

	@Test
	public void applicationKeepsItsSwitchesAndExitFinishesActivities() throws Exception {
		Smart360Application app = Smart360Application.getInstance();
		assertTrue(app.isContainAssistant);
		assertTrue(app.isRelease);
		assertEquals("1.9", app.getVersionName());

		Activity home = AppStart.launch(null);
		// The test expects exit() to finish activities that are already open, so the home launched
		// just before it must report isFinishing().
		Smart360Application.exit();
		assertTrue(home.isFinishing());
	}

	@Test
	public void engineCommandReachesItsListenerAndObserver() throws Exception {
		// A logged-in user is saved first, with the MD5 of the password passed alongside the plain
		// one.
		UserEntity.getInstance().saveUserInfo("13800000001", "secret1", Md5Util.getMD5Str("secret1"));
		final AtomicReference<Intent> answer = new AtomicReference<Intent>();
		// The observer holds the application only through a WeakReference; onChanged casts the
		// reply to an Intent and puts it in an AtomicReference, so the waiting test thread sees
		// it.
		IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(Smart360Application.getInstance())) {
			@Override
			protected void onChanged(Object data) {
				answer.set((Intent) data);
			}
		};
		// The observer is registered for RET_ASK_GET_REMIND_LIST only, so replies to other
		// commands do not fill the answer.
		ObserverFactory.objectSubject().registerObserver(observer,
				Collections.singletonList(AssiContacts.BoxAction.RET_ASK_GET_REMIND_LIST));
		try {
			assertTrue(AssistantServiceUtils.BoxEngineCreate());
			assertTrue(AssistantServiceUtils.BoxEngineGetRemindList("SN0001"));
			// The reply arrives asynchronously, so the test waits until the observer has stored an
			// answer before it reads KEY_RESULT.
			Engine.await(() -> answer.get() != null);
			assertEquals("KEY_RESULT_SUCC", answer.get().getStringExtra("KEY_RESULT"));
		} finally {
			// Unregistering in finally stops this observer from getting replies in later tests,
			// even when an assertion above fails.
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
	}
}
