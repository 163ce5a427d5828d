package com.melnoro.henglianshenghuo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's run command: opens the launcher (User1_Choose) with the stand-in service and reader,
 * follows it to its first screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		Harness.setUp();
		// The launcher hands on to another screen. Only that screen's texts are printed, with its
		// class name first.
		Activity launcher = Harness.start(User1_Choose.class);
		Activity first = Harness.follow(launcher);
		System.out.println("== " + first.getClass().getSimpleName());
		for (String line : Harness.texts(first)) {
			System.out.println(line);
		}
	}
}
