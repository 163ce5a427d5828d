package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import appsrv.AppSrv;
import appsrv.Store;

import com.chinaums.mpos.service.StandInUmsMposService;
import com.chinaums.mpos.service.IUmsMposResultListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Serves the start and every test: the stand-in web service, the card-reader plugin's package and
 * the stand-in reader, and waiting for the app's background HTTP by idling the main looper.
 */
public final class Harness {

	/*
	 * Robolectric's own TabHost/TabSpec shadows keep tabs in a list of their own (no indicators in the TabWidget, which
	 * SH_MainFragmentActivity reads): these two empty shadows, named in robolectric.properties, let the framework's
	 * TabHost run as on a phone.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	public static final String PLUGIN = "com.chinaums.mposplugin";
	private static boolean served;

	/* The app's AsyncTasks run here, one after another as AsyncTask's default executor does, counted so that a test can
	 * let them finish before it ends (a late reply must not land in the next test). */
	private static final AtomicInteger running = new AtomicInteger();
	private static final ExecutorService background = Executors.newSingleThreadExecutor();
	private static final Executor tasks = r -> {
		running.incrementAndGet();
		background.execute(() -> {
			try {
				r.run();
			} finally {
				running.decrementAndGet();
			}
		});
	};

	private Harness() {
	}

	/** Starts the stand-in service once per JVM (or uses the one already answering on port 80). */
	public static synchronized void serve() throws Exception {
		if (served) {
			return;
		}
		if (!answers()) {
			AppSrv.start(80);
		}
		served = true;
	}

	private static boolean answers() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:80/AppSrv.asmx/ping").openConnection();
			c.setConnectTimeout(300);
			c.getResponseCode();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** A fresh store, the service, and the plugin installed (with the given versionCode) and bound to the stand-in reader. */
	public static void setUp(int pluginVersion) throws Exception {
		serve();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Store.reset();
		StandInUmsMposService.setDecline(false);
		if (pluginVersion > 0) {
			PackageInfo info = new PackageInfo();
			info.packageName = PLUGIN;
			info.versionCode = pluginVersion;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = PLUGIN;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				ServiceManager.pluginIntent(), new ComponentName(PLUGIN, "UmsMposService"), new StandInUmsMposService());
	}

	public static void setUp() throws Exception {
		setUp(1);
	}

	/** Lets the app's background work finish (each test calls it when it ends). */
	public static void settle() {
		waitFor(() -> running.get() == 0);
	}

	/** Starts a screen as the app does (create, start, resume, visible). */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Idles the main looper (advancing the clock) until the condition holds; background AsyncTasks run meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen to change");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen starts another Activity, and returns that Intent (without starting it). */
	public static Intent nextStarted(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until the screen starts another Activity, and starts it. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws Exception {
		Intent next = nextStarted(from);
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return start(cls, next);
	}

	/** Waits for a dialog to be shown and returns it. */
	public static Dialog waitForDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for an AlertDialog other than a ProgressDialog and returns it. */
	public static AlertDialog waitForAlert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a toast and returns its text. */
	public static String waitForToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast that the action shows and checks its text. */
	public static void assertToast(String expected, Runnable action) {
		ShadowToast.reset();
		action.run();
		assertEquals(expected, waitForToast());
	}

	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** What a list's row shows (laid out, so that lists inside the row fill). */
	public static List<String> rowTexts(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return texts(row);
	}

	/** Calls a method of the stand-in service as the app does (a form post) and returns its reply text. */
	public static String post(String method, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/AppSrv.asmx/" + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(c.getInputStream())
				.getElementsByTagName("string").item(0).getTextContent();
	}

	/** An order taken on the reader and recorded as the payment screens do (bookOrder_2_1, orderRelation_2, then its state). */
	public static String paidOrder(String userId, String orgId, String cents, String state) throws Exception {
		Bundle args = new Bundle();
		args.putString("amount", cents);
		final Bundle[] paid = new Bundle[1];
		ServiceManager.getInstance().mUmsMposService.pay(args, new IUmsMposResultListener.Stub() {
			@Override
			public void umsServiceResult(Bundle b) {
				paid[0] = b;
			}
		});
		String id = new JSONObject(Harness.post("bookOrder_2_1", "_amount", cents, "orgId", orgId, "userId", userId, "machineId",
				StandInUmsMposService.DEVICE_ID, "DiscountSchemeType", "0", "yh_ID", "", "verfyCode", "", "_score", "0",
				"scoreCode", "", "cardNo", "", "appType", "android")).getString("orderId");
		Harness.post("orderRelation_2", "myOrderId", id, "bankOrderId", paid[0].getString("orderId"));
		Harness.post(state.equals("1") ? "orderPayment_3_0" : "orderPayment_2", "orderId", id, "tranState", state, "bankOrderId",
				paid[0].getString("orderId"), "bankCard", paid[0].getString("pAccount"), "error", "", "CSN",
				StandInUmsMposService.DEVICE_ID);
		return id;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text the screen shows, top to bottom. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
