package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.chinaums.mpos.service.StandInUmsMposService;
import com.melnoro.itools.xmTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 3: role choice, registration, login and logout, binding the card reader, the home tab, the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String CSN = StandInUmsMposService.DEVICE_ID;

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		xmTools.shardTools().setUser(null);
		xmTools.shardTools().setCashier(null);
		xmTools.merchant_id = "";
		xmTools.terminal_id = "";
		ServiceManager.getInstance().mUmsMposService = null;
	}

	@After
	public void settle() {
		Harness.settle();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("xmHengLian_Life", Context.MODE_PRIVATE);
	}

	/** The boss as SH_Login leaves him (the screens reload the session from these at start). */
	private static void asBoss() {
		prefs().edit().putString("user", "1").putString("userid", "2001").putBoolean("isLogin", true).putString("userId", "2001")
				.putString("userName", "13800000001").putString("roleId", "1").putString("roleName", "老板").putString("orgId", "1001")
				.putString("orgType", "4").putString("orgName", "恒联生活总店").putString("msgbox", "登录成功").putString("isTD", "1")
				.putString("ResultCode", "1").commit();
	}

	/** The phone bound to the stand-in reader, as the bind dialog leaves it. */
	private static void bound(String role) {
		prefs().edit().putString("user", role).putString("CSN", CSN).putString("locaUserId", "2002").putString("locaOrgId", "1002")
				.putString("locaUserName", "13800000002").putString("tradeName", "恒联生活思明分店").commit();
	}

	private static SH_MainFragmentActivity main(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SH_MainFragmentActivity.class);
		i.putExtra("index", 0);
		i.putExtra("type", type);
		return Harness.start(SH_MainFragmentActivity.class, i);
	}

	/** Waits for an alert whose title or message holds the text. */
	private static AlertDialog dialog(String text) {
		Harness.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && (String.valueOf(shadowOf(d).getTitle()).contains(text)
					|| String.valueOf(shadowOf(d).getMessage()).contains(text));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog d, int which) {
		Harness.click(d.getButton(which));
	}

	private static void toast(String text) {
		try {
			Harness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void clickGrid(Activity a, int position) {
		GridView g = (GridView) a.findViewById(R.id.sh1_hlsh_fragment_gridview);
		g.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A reader that reports another device number. */
	private static void connectOtherReader() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				ServiceManager.pluginIntent(), new ComponentName(Harness.PLUGIN, "UmsMposService"), new StandInUmsMposService() {
					private void other(IUmsMposResultListener l) throws android.os.RemoteException {
						Bundle b = new Bundle();
						b.putString("resultStatus", "success");
						b.putString("resultInfo", "获取设备号成功");
						b.putString("deviceId", "UMS0009999");
						l.umsServiceResult(b);
					}

					@Override
					public void setDevice(Bundle args, IUmsMposResultListener l) throws android.os.RemoteException {
						other(l);
					}

					@Override
					public void getDeviceId(Bundle args, IUmsMposResultListener l) throws android.os.RemoteException {
						other(l);
					}
				});
	}

	/** Records an order of the branch the way the payment screens do (book, then the reader's outcome). */
	private static void order(String cents, String tranState) throws Exception {
		String r = Harness.post("bookOrder_2_1", "userId", "2002", "orgId", "1002", "_amount", cents, "_score", "0", "verfyCode", "",
				"cardNo", "", "machineId", CSN);
		Matcher m = Pattern.compile("\"orderId\":\"(\\w+)\"").matcher(r);
		assertTrue(r, m.find());
		Harness.post("orderPayment_3_0", "orderId", m.group(1), "tranState", tranState, "bankOrderId", "B" + m.group(1), "bankCard",
				"622848******6789", "error", "", "CSN", CSN);
	}

	@Test
	public void roleChoiceSavesTheRoleAndOpensItsScreen() {
		IntroActivity intro = Harness.start(IntroActivity.class);
		Harness.click(intro, R.id.intro_skip);
		assertTrue(Harness.texts(intro).contains("收银员"));

		Harness.click(intro, R.id.intro_register_layout);
		assertEquals(SH_Regster.class.getName(), Harness.nextStarted(intro).getComponent().getClassName());

		Harness.click(intro, R.id.laoban);
		Intent login = Harness.nextStarted(intro);
		assertEquals(SH_Login.class.getName(), login.getComponent().getClassName());
		assertEquals(0, login.getIntExtra("index", -1));
		assertEquals("1", prefs().getString("user", ""));

		Harness.click(intro, R.id.shouyiyuan);
		Intent next = Harness.nextStarted(intro);
		assertEquals(SH_MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		assertEquals("0", prefs().getString("user", ""));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void registrationChecksTheCitySendsItAndRefusesAKnownPhone() {
		SH_Regster reg = Harness.start(SH_Regster.class);
		Harness.type(reg, R.id.regster_fullName_editText, "王小明");
		Harness.type(reg, R.id.regster_phone_editText, "13900000009");
		Harness.type(reg, R.id.regster_yinhangka_editText, "6217000011112222");
		Harness.click(reg, R.id.regster_submit_btn);
		toast("城市");

		Harness.type(reg, R.id.regster_city_editText, "厦门");
		Harness.click(reg, R.id.regster_submit_btn);
		toast("申请成功");
		assertTrue(reg.isFinishing());

		SH_Regster again = Harness.start(SH_Regster.class);
		Harness.type(again, R.id.regster_fullName_editText, "王小明");
		Harness.type(again, R.id.regster_phone_editText, "13900000009");
		Harness.type(again, R.id.regster_city_editText, "厦门");
		Harness.click(again, R.id.regster_submit_btn);
		toast("该手机号已注册");
		assertTrue(!again.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		SH_Login login = Harness.start(SH_Login.class);
		Harness.click(login, R.id.login_submit_btn);
		toast("手机号码不能为空");
		Harness.type(login, R.id.login_fullName_editText, "13800000001");
		Harness.click(login, R.id.login_submit_btn);
		toast("密码不能为空");
		Harness.type(login, R.id.login_pwd_editText, "654321");
		Harness.click(login, R.id.login_submit_btn);
		toast("用户名或密码错误");
		assertTrue(!login.isFinishing());
		assertEquals("", prefs().getString("userid", ""));
	}

	@Test
	public void bossLoginSavesTheSessionAndOpensTheBossMainScreen() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("index", 0);
		IntroActivity intro = Harness.start(IntroActivity.class, i);
		Harness.click(intro, R.id.laoban);
		Activity login = Harness.follow(intro);
		Harness.type(login, R.id.login_fullName_editText, "13800000001");
		Harness.type(login, R.id.login_pwd_editText, "123456");
		Harness.click(login, R.id.login_submit_btn);

		Intent next = Harness.nextStarted(login);
		assertEquals("登陆成功 当前角色:老板", ShadowToast.getTextOfLatestToast());
		assertEquals(SH_MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", -1));
		assertEquals("2001", prefs().getString("userid", ""));
		assertEquals("1001", prefs().getString("orgId", ""));
		assertEquals("恒联生活总店", xmTools.shardTools().getUser().getOrgName());
		assertTrue(login.isFinishing() && intro.isFinishing());

		Activity main = Harness.start(SH_MainFragmentActivity.class, next);
		assertEquals("恒联生活商户版", Harness.text(main, R.id.top_title));
		AlertDialog d = dialog("您还没有绑定任何POS设备请先绑定！");
		assertEquals("稍后绑定", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void bossLogoutClearsTheLoginAndReopensTheMainScreen() throws Exception {
		asBoss();
		bound("1");
		SH_MainFragmentActivity main = main(1);
		Harness.click(main, R.id.top_cancel);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		Intent next = Harness.nextStarted(main);
		assertEquals(SH_MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", prefs().getString("userid", "x"));
		assertTrue(!prefs().getBoolean("isLogin", true));
		assertNull(xmTools.shardTools().getUser());
		assertTrue(main.isFinishing());

		// the reopened screen asks for a login (the process started straight on the main screen: no IntroActivity)
		IntroActivity.instance = null;
		Activity reopened = Harness.start(SH_MainFragmentActivity.class, next);
		press(dialog("您还没有登录,请先登录！"), DialogInterface.BUTTON_NEGATIVE);
		Activity login = Harness.follow(reopened);
		Harness.type(login, R.id.login_fullName_editText, "13800000001");
		Harness.type(login, R.id.login_pwd_editText, "123456");
		Harness.click(login, R.id.login_submit_btn);
		assertEquals(1, Harness.nextStarted(login).getIntExtra("type", -1));
	}

	@Test
	public void cashierLogoutInTheGridGoesBackToTheRoleChoice() {
		bound("0");
		SH_MainFragmentActivity main = main(0);
		assertEquals("我是收银员", Harness.text(main, R.id.top_title));
		clickGrid(main, 3);
		assertEquals(IntroActivity.class.getName(), Harness.nextStarted(main).getComponent().getClassName());
		assertEquals("", prefs().getString("user", "x"));
		assertNull(prefs().getString("CSN", null));
		assertNull(xmTools.shardTools().getCashier());
	}

	@Test
	public void exitInTheSettingsTabClearsTheSession() {
		asBoss();
		bound("1");
		SH_MainFragmentActivity main = main(1);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		Harness.click(tabs.getTabWidget().getChildAt(4));
		Harness.click(main, R.id.glzx_exit_btn);
		assertEquals(IntroActivity.class.getName(), Harness.nextStarted(main).getComponent().getClassName());
		assertEquals("", prefs().getString("user", "x"));
		assertEquals("", prefs().getString("userid", "x"));
		assertNull(xmTools.shardTools().getUser());
		assertNull(xmTools.shardTools().getCashier());
	}

	@Test
	public void cashierBindsTheReaderAndTheFiguresReload() throws Exception {
		order("730", "1");
		prefs().edit().putString("user", "0").commit();
		SH_MainFragmentActivity main = main(0);
		press(dialog("您还没有绑定任何POS设备请先绑定！"), DialogInterface.BUTTON_NEGATIVE);

		AlertDialog confirm = dialog("请确认此商户信息是否正确");
		assertEquals("恒联生活思明分店", ((TextView) confirm.findViewById(R.id.alter_info_tradeName_tv)).getText().toString());
		assertEquals("中国银行厦门思明支行", ((TextView) confirm.findViewById(R.id.alter_info_openBank_tv)).getText().toString());
		press(confirm, DialogInterface.BUTTON_NEGATIVE);

		press(dialog("绑定成功，当前易POS设备已经与手机连接!"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(CSN, prefs().getString("CSN", ""));
		assertEquals("1002", xmTools.shardTools().getCashier().getOrgId());
		Harness.waitFor(() -> Harness.texts(main).contains("7.30"));
		assertTrue(Harness.texts(main).contains("恒联生活思明分店"));
		assertEquals("898350248160002", xmTools.merchant_id);
	}

	@Test
	public void bindingAReaderTheServiceDoesNotKnowShowsItsMessage() {
		connectOtherReader();
		prefs().edit().putString("user", "0").commit();
		main(0);
		press(dialog("您还没有绑定任何POS设备请先绑定！"), DialogInterface.BUTTON_NEGATIVE);
		toast("该设备未登记，请联系客服");
		assertNull(xmTools.shardTools().getCashier());
	}

	@Test
	public void collectingWithTheBoundReaderOpensTheAmountScreen() {
		bound("0");
		SH_MainFragmentActivity main = main(0);
		Harness.click(main, R.id.sh1_hlsh_fragment_fukuan);
		assertEquals(SH_InputMoney.class.getName(), Harness.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void collectingWithAnotherReaderOffersRebindOrSwitchAccount() {
		connectOtherReader();
		bound("0");
		SH_MainFragmentActivity main = main(0);
		Harness.click(main, R.id.sh1_hlsh_fragment_fukuan);
		AlertDialog d = dialog("POS机连接异常");
		assertTrue(String.valueOf(shadowOf(d).getMessage()).contains("UMS0009999"));
		assertEquals("重新绑定", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(IntroActivity.class.getName(), Harness.nextStarted(main).getComponent().getClassName());
		assertNull(xmTools.shardTools().getCashier());
	}

	@Test
	public void unbindInTheManagementTabForgetsTheReader() {
		asBoss();
		bound("1");
		SH_MainFragmentActivity main = main(1);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		Harness.click(tabs.getTabWidget().getChildAt(3));
		Harness.click(main, R.id.yxgl_main_jiebang);
		press(dialog("确定将CSN与本机解绑吗？"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("解绑成功,请重新绑定CSN", ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getString("CSN", null));
		assertNull(xmTools.shardTools().getCashier());
	}

	@Test
	public void homeTabShowsTheShopsSuccessfulAmounts() throws Exception {
		order("1250", "1");
		order("730", "1");
		order("10000", "2");
		asBoss();
		bound("1");
		SH_MainFragmentActivity main = main(1);
		Harness.waitFor(() -> Harness.texts(main).contains("19.80"));
		assertTrue(Harness.texts(main).contains("今日总交易成功的金额（元）"));
		assertTrue(Harness.texts(main).contains("恒联生活总店"));
		assertEquals("898350248160001", xmTools.merchant_id);
		assertEquals("35020001", xmTools.terminal_id);
	}

	@Test
	public void homeGridsOpenTheirScreens() {
		bound("0");
		SH_MainFragmentActivity cashier = main(0);
		clickGrid(cashier, 0);
		assertEquals(SH_BeMember.class.getName(), Harness.nextStarted(cashier).getComponent().getClassName());
		clickGrid(cashier, 1);
		Intent tx = Harness.nextStarted(cashier);
		assertEquals(SH_TodayTransaction.class.getName(), tx.getComponent().getClassName());
		assertEquals("0", tx.getStringExtra("type"));
		clickGrid(cashier, 2);
		Intent shop = Harness.nextStarted(cashier);
		assertEquals(SH2_YXGL_DianPuActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1002", shop.getStringExtra("id"));

		asBoss();
		SH_MainFragmentActivity boss = main(1);
		clickGrid(boss, 3);
		assertEquals(SH_ShuJuFenXiActivity.class.getName(), Harness.nextStarted(boss).getComponent().getClassName());
		clickGrid(boss, 4);
		assertEquals("更多功能，请尽期待！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainTabsSwitchWithTheSelectedColourAndBackTwiceLeaves() {
		asBoss();
		bound("1");
		SH_MainFragmentActivity main = main(1);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getChildCount());
		int selected = main.getResources().getColor(R.color.sh_fragment_select_color);
		int plain = main.getResources().getColor(R.color.tabhost_txt_color);
		Harness.click(tabs.getTabWidget().getChildAt(2));
		for (int i = 0; i < 5; i++) {
			View tab = tabs.getTabWidget().getChildAt(i);
			assertEquals(View.VISIBLE, tab.getVisibility());
			assertEquals(i == 2 ? selected : plain, ((TextView) tab.findViewById(R.id.tabhost_head_title)).getCurrentTextColor());
		}
		assertEquals("商家联盟", tabs.getCurrentTabTag());
		assertEquals(R.drawable.sh_mainfragment_sjlm_blue_selected, shadowOf(
				tabs.getTabWidget().getChildAt(2).findViewById(R.id.tabhost_head_image).getBackground()).getCreatedFromResId());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次将退出程序", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void cashierModeShowsASingleScreen() {
		bound("0");
		SH_MainFragmentActivity main = main(0);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
			assertEquals(View.GONE, tabs.getTabWidget().getChildAt(i).getVisibility());
		}
		assertEquals("我是收银员", Harness.text(main, R.id.top_title));
	}
}
