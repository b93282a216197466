package com.galsanix.fish;

import android.content.Context;
import android.service.dreams.DreamService;
import android.view.Window;
import android.view.WindowManager;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What the host system does for the app's components that Robolectric leaves out.
 */
public class Host {

	/**
	 * The dream manager gives a dream its window when it attaches it.
	 */
	public static void attachDream(DreamService dream) throws Exception {
		Window window = ReflectionHelpers.callConstructor(
				(Class<Window>) Class.forName("com.android.internal.policy.PhoneWindow"),
				ClassParameter.from(Context.class, dream));
		window.setWindowManager((WindowManager) dream.getSystemService(Context.WINDOW_SERVICE), null, "dream");
		ReflectionHelpers.setField(dream, "mWindow", window);
		window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
		dream.onAttachedToWindow();
	}
}
