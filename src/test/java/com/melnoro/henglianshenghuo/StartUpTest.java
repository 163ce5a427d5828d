/*
 * Checks where the launcher User1_Choose leads for each version state. Each test calls
 * Harness.setUp itself with 1 or 0, and some also edit the "version" record that getAppVersionALL
 * replies with. When no update is due, the launcher opens IntroActivity, which offers 收银员 and 老板.
 * Otherwise it starts nothing and shows an alert whose title names the case.
 */
package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import appsrv.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up: User1_Choose checks the app and plugin versions with the service, then routes. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@After
	public void settle() {
		Harness.settle();
	}

	/**
	 * peekNextStartedActivity leaves the intent queued, so the null check only proves that the
	 * launcher started nothing while the dialog is up.
	 */
	private String dialogTitleAfterStart() {
		User1_Choose launcher = Harness.start(User1_Choose.class);
		AlertDialog dialog = Harness.waitForAlert();
		assertTrue(shadowOf(launcher).peekNextStartedActivity() == null);
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void firstRunWithCurrentAppAndPluginOpensRoleChoice() throws Exception {
		Harness.setUp(1);
		User1_Choose launcher = Harness.start(User1_Choose.class);
		Intent next = Harness.opened(launcher, IntroActivity.class);
		IntroActivity intro = Harness.start(IntroActivity.class, next);
		assertTrue(Harness.texts(intro).contains("收银员"));
		assertTrue(Harness.texts(intro).contains("老板"));
	}

	@Test
	public void newerAppOnTheServiceOffersTheUpdate() throws Exception {
		Harness.setUp(1);
		Store.obj("version").addProperty("appVersion", "2");
		assertEquals("软件更新", dialogTitleAfterStart());
	}

	@Test
	public void missingPluginOffersItsDownload() throws Exception {
		Harness.setUp(0);
		assertEquals("插件安装提醒", dialogTitleAfterStart());
	}

	@Test
	public void outdatedPluginOffersItsUpdate() throws Exception {
		Harness.setUp(1);
		// bankCode "3" alone, with the app version as seeded, gives the plugin update prompt
		// rather than the install prompt that setUp(0) leads to.
		Store.obj("version").addProperty("bankCode", "3");
		assertEquals("插件更新提醒", dialogTitleAfterStart());
	}
}
