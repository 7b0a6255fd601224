package com.callator.smart360;

import android.content.Intent;

import com.callator.smart360.assistant.model.service.AssistantService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: under Robolectric startService only records the intent; this hands each recorded intent for
 * AssistantService to one running service instance, as the platform would.
 */
public final class Engine {

	private static ServiceController<AssistantService> service;

	private Engine() {
	}

	public static void deliver() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (AssistantService.class.getName().equals(intent.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(AssistantService.class, intent).create();
				}
				service.withIntent(intent).startCommand(0, 1);
			}
		}
	}

	/** Delivers the queued commands and runs the main looper until the condition holds (10 s at most). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			deliver();
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	public static void reset() {
		service = null;
	}
}
