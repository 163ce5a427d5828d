package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.google.gson.JsonObject;
import com.melnoro.entity.CashierInfo;
import com.melnoro.entity.UserInfo;
import com.melnoro.itools.xmTools;
import com.zxing.activity.CaptureActivity;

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
	/**
	 * Static, so the service is started at most once per JVM however many test classes call
	 * serve().
	 */
	private static boolean served;

	/* The app's AsyncTasks run here, one after another as AsyncTask's default executor does, counted so that a test can
	 * let them finish before it ends (a late reply must not land in the next test). */
	private static final AtomicInteger running = new AtomicInteger();
	private static final ExecutorService background = Executors.newSingleThreadExecutor();
	private static final Executor tasks = r -> {
		// Counted before the task is queued, so settle() can never see zero between submission and
		// the start of the run.
		running.incrementAndGet();
		background.execute(() -> {
			try {
				r.run();
			} finally {
				// In finally, so a task that throws still lowers the count; otherwise settle()
				// would time out after 15 s.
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
		// If another JVM already answers on port 80, that one is used rather than a second server
		// on the same port.
		if (!answers()) {
			AppSrv.start(80);
		}
		served = true;
	}

	private static boolean answers() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:80/AppSrv.asmx/ping").openConnection();
			// A short connect timeout keeps the probe quick when nothing listens. Any HTTP status,
			// even an error code, counts as answering; only a failed connection means absent.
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
		// Set before any screen starts, so every AsyncTask goes through the counting executor.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Store.reset();
		// Cleared here so a decline set by an earlier test doesn't carry over.
		StandInUmsMposService.setDecline(false);
		// A version of 0 or less leaves the plugin uninstalled; setUp() installs version 1.
		if (pluginVersion > 0) {
			PackageInfo info = new PackageInfo();
			info.packageName = PLUGIN;
			info.versionCode = pluginVersion;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = PLUGIN;
			shadowOf(app().getPackageManager()).installPackage(info);
		}
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				ServiceManager.pluginIntent(), new ComponentName(PLUGIN, "UmsMposService"), new StandInUmsMposService());
		ServiceManager.getInstance().bindMpospService(app());
		// Idling delivers the service connection, which is posted to the main looper;
		// mUmsMposService is only usable after this.
		shadowOf(Looper.getMainLooper()).idle();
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
		// setup() runs create, start, postCreate, resume and visible in that order.
		return c.setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	/** Idles the main looper (advancing the clock) until the condition holds; background AsyncTasks run meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time, because idleFor advances only the looper's simulated
		// clock.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen to change");
			}
			// Each pass moves the simulated clock 50 ms so delayed posts run. The real 20 ms sleep
			// gives the background thread time to finish its HTTP.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Runs whatever the last background result posted before the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen starts another Activity, and returns that Intent (without starting it). */
	public static Intent nextStarted(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Peek only waits; get removes the Intent, so a later call waits for a new one.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until the screen starts another Activity, and starts it. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws Exception {
		Intent next = nextStarted(from);
		// The Intent must name an explicit component, or getComponent() is null here.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return start(cls, next);
	}

	/** Waits for a dialog to be shown and returns it. */
	public static Dialog waitForDialog() {
		// Only the latest dialog is checked; if it has already been dismissed, the wait goes on.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for an AlertDialog other than a ProgressDialog and returns it. */
	public static AlertDialog waitForAlert() {
		// Unlike waitForAlert(String), this does not require the alert to be showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a shown AlertDialog whose title or message is the text, and returns it (the latest such). */
	public static AlertDialog waitForAlert(String text) {
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			// Cleared each pass, so only a dialog that is showing now counts. The loop keeps the
			// last match in shown order.
			found[0] = null;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
						&& (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
								|| text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until the latest toast is the text. */
	public static void waitForToast(String expected) {
		try {
			waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Rethrown with the latest toast text, so a wrong toast is told apart from none.
			throw new AssertionError("expected toast " + expected + ", latest " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Waits for a toast and returns its text. */
	public static String waitForToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast that the action shows and checks its text. */
	public static void assertToast(String expected, Runnable action) {
		// Reset first, so a toast from before the action can't satisfy the wait.
		ShadowToast.reset();
		action.run();
		assertEquals(expected, waitForToast());
	}

	public static PopupWindow latestPopup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/** What a list's row shows (laid out, so that lists inside the row fill). */
	public static List<String> rowTexts(ListView list, int position) {
		return texts(row(list, position));
	}

	/** A list's row as the list draws it (laid out). */
	public static View row(ListView list, int position) {
		// A null convertView builds a fresh row. The exact 480 px width and unspecified height let
		// the row take its full content height.
		View row = list.getAdapter().getView(position, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return row;
	}

	/** What all of a list's rows show (its pull-down header and load-more footer aside). */
	public static List<String> listTexts(ListView list) {
		List<String> out = new ArrayList<String>();
		// With headers or footers, the adapter's count includes them. For example, 1 header, 2
		// rows and 1 footer give a count of 4, and i runs over 1 and 2. With no adapter the result
		// is empty.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.addAll(rowTexts(list, i));
		}
		return out;
	}

	/** Calls a method of the stand-in service as the app does (a form post) and returns its reply text. */
	public static String post(String method, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// kv holds key, value pairs, so an odd length throws. Only the values are URL-encoded.
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/AppSrv.asmx/" + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The reply is XML, and the text of its first <string> element is returned. A reply
		// without one throws here.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(c.getInputStream())
				.getElementsByTagName("string").item(0).getTextContent();
	}

	/** An order taken on the reader and recorded as the payment screens do (bookOrder_2_1, orderRelation_2, then its state). */
	public static String paidOrder(String userId, String orgId, String cents, String state) throws Exception {
		Bundle args = new Bundle();
		args.putString("amount", cents);
		final Bundle[] paid = new Bundle[1];
		// Paid on the service bound in setUp. paid[0] must already be set when it is read below.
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
		// State "1" is recorded through orderPayment_3_0, and any other state through
		// orderPayment_2.
		Harness.post(state.equals("1") ? "orderPayment_3_0" : "orderPayment_2", "orderId", id, "tranState", state, "bankOrderId",
				paid[0].getString("orderId"), "bankCard", paid[0].getString("pAccount"), "error", "", "CSN",
				StandInUmsMposService.DEVICE_ID);
		return id;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's preferences file, where its screens save and reload the session. */
	public static SharedPreferences prefs() {
		return app().getSharedPreferences("xmHengLian_Life", Context.MODE_PRIVATE);
	}

	/** Signed in as SH_Login leaves a seed account (boss role "user" "1"): saved where the screens reload it, and in memory. */
	public static void signIn(String userName) {
		JsonObject u = Store.first("users", "userName", userName);
		JsonObject o = Store.first("orgs", "orgId", Store.s(u, "orgId"));
		String[] v = { Store.s(u, "userId"), userName, Store.s(u, "roleId"), Store.s(u, "roleName"), Store.s(o, "orgId"),
				Store.s(o, "orgType"), Store.s(o, "orgName"), "1", Store.s(u, "isTD") };
		// Both "userid" and "userId" are written, for the screens that read either key. commit()
		// is synchronous, so a screen started right after sees the session.
		prefs().edit().putString("user", "1").putBoolean("isLogin", true).putString("userid", v[0]).putString("userId", v[0])
				.putString("userName", v[1]).putString("roleId", v[2]).putString("roleName", v[3]).putString("orgId", v[4])
				.putString("orgType", v[5]).putString("orgName", v[6]).putString("ResultCode", v[7]).putString("msgbox", "登录成功")
				.putString("isTD", v[8]).commit();
		// The in-memory user is set too, for the screens that read it rather than the preferences.
		xmTools.shardTools().setUser(new UserInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]));
	}

	/** The head office's boss signed in. */
	public static void signInBoss() {
		signIn("13800000001");
	}

	/** The phone bound to the stand-in reader as the bind dialog leaves it (the branch 1002, its cashier 2002). */
	public static void bindReader() {
		prefs().edit().putString("CSN", StandInUmsMposService.DEVICE_ID).putString("locaUserId", "2002").putString("locaOrgId", "1002")
				.putString("locaUserName", "13800000002").putString("tradeName", "恒联生活思明分店").commit();
		xmTools.shardTools().setCashier(new CashierInfo(StandInUmsMposService.DEVICE_ID, "2002", "1002", "13800000002", "恒联生活思明分店"));
	}

	/** The cashier's phone: bound to the stand-in reader, in the cashier's role ("user" "0"). */
	public static void cashierMode() {
		bindReader();
		// Runs after bindReader, so "user" ends as "0".
		prefs().edit().putString("user", "0").commit();
	}

	/** The main screen (SH_MainFragmentActivity) on a tab, for the boss (type 1) or the cashier (type 0). */
	public static SH_MainFragmentActivity main(int index, int type) {
		return start(SH_MainFragmentActivity.class, new Intent(app(), SH_MainFragmentActivity.class).putExtra("index", index).putExtra("type", type));
	}

	/** An add form as its list opens it (extra index 0). */
	public static <T extends Activity> T startAdd(Class<T> cls) {
		Bundle b = new Bundle();
		b.putInt("index", 0);
		return start(cls, new Intent(app(), cls).putExtras(b));
	}

	/** Waits until the screen starts the given screen, and returns the Intent. */
	public static Intent opened(Activity from, Class<?> cls) {
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Types into the latest popup's code/mobile field and presses its 确定. */
	public static void submitPopup(String text) {
		View pop = latestPopup().getContentView();
		((EditText) pop.findViewById(R.id.sjlm_popview_fangshi_item_mobile)).setText(text);
		click(pop.findViewById(R.id.sjlm_popview_fangshi_item_submit));
	}

	/** Taps a row of a list and returns the popup it opens. */
	public static View rowPopup(ListView lv, int position) {
		// No view is passed, and the position doubles as the row id.
		lv.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return latestPopup().getContentView();
	}

	/** 扫一扫: the scanner opens and its result comes back as the screen reads it. */
	public static void scan(Activity a, int button, String code) {
		click(a, button);
		Intent scanner = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		// Delivered with result code 1, not RESULT_OK (-1), and the code in the "result" extra.
		shadowOf(a).receiveResult(scanner, 1, new Intent().putExtra("result", code));
	}

	/** Opens the branch dialog of a form once the branches have loaded. */
	public static Dialog openBranches(Activity a) {
		waitFor(() -> {
			// Clicked again on each pass: until the branches have loaded, the click does not open
			// the list dialog.
			click(a, R.id.yxgl_memberadd_edit_fendian);
			Dialog shown = ShadowDialog.getLatestDialog();
			return shown != null && shown.isShowing() && shown.findViewById(R.id.dialog_list) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the branch dialog, ticks the named branches and confirms. */
	public static void pickBranches(Activity a, String... names) {
		Dialog d = openBranches(a);
		ListView lv = (ListView) d.findViewById(R.id.dialog_list);
		for (String name : names) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				// Every row whose texts include the name is clicked.
				if (rowTexts(lv, i).contains(name)) {
					lv.performItemClick(null, i, i);
				}
			}
		}
		click(d.findViewById(R.id.dialog_sure));
	}

	/** Submits the form, expects "提交成功！", and hands its result back to the screen that opened it. */
	public static void saveAndReturn(Activity form, int submit, Activity opener, Intent request) {
		assertToast("提交成功！", () -> click(form, submit));
		assertTrue(form.isFinishing());
		// Robolectric does not pass a finished screen's result to its opener, so it is handed back
		// here. This is why the form must be finishing.
		shadowOf(opener).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	/** Opens the field's date picker, sets the date (month from 0) and confirms. */
	public static void pickDate(Activity a, int field, int year, int month, int day) {
		// Reset so waitForDialog() can't return a dialog shown earlier.
		ShadowDialog.reset();
		click(a, field);
		DatePickerDialog d = (DatePickerDialog) waitForDialog();
		d.updateDate(year, month, day);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** A person pulling the list down from its top and letting go. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y 0, then MOVEs in 300 px steps to 3000, then UP at 3000, all stamped with the
		// same time.
		for (int y = 0; y <= 3000; y += 300) {
			list.onTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 3000, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the views one after another (a keypad's keys, say). */
	public static void click(Activity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
			// Idled after each click, so each key's effect lands before the next key.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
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
		// INVISIBLE and GONE views are skipped along with their children, and empty texts are left
		// out. The order is the view tree's depth-first order.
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
