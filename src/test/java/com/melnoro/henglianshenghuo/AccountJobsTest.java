/*
 * Robolectric tests that drive the account screens end to end: choosing a role on the intro
 * screen, registering, logging in and out as the boss, cashier mode, binding and unbinding the
 * card reader, and the main screen's home grid and tabs. Before each test, setUp runs the Harness
 * set-up and clears the static user, cashier, merchant id and terminal id on xmTools; after each
 * test, settle runs. The tests seed data through Harness helpers such as paidOrder and signInBoss,
 * click views, and then check started intents, toasts, alert dialogs, saved preferences and the
 * xmTools statics. connectOtherReader binds a reader service that reports a different device
 * number, which reaches the mismatch paths.
 */
package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import appsrv.Store;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.chinaums.mpos.service.StandInUmsMposService;
import com.melnoro.itools.xmTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Role choice, registration, login and logout, binding the card reader, the home tab, the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Device number reported by the default reader service. After a successful bind it is the
	 * value expected under the "CSN" preference.
	 */
	private static final String CSN = StandInUmsMposService.DEVICE_ID;

	@Before
	public void setUp() throws Exception {
		// The xmTools fields cleared below are static, so they would keep whatever an earlier test
		// set. Clearing them gives every test no user, no cashier and empty merchant and terminal
		// ids.
		Harness.setUp();
		xmTools.shardTools().setUser(null);
		xmTools.shardTools().setCashier(null);
		xmTools.merchant_id = "";
		xmTools.terminal_id = "";
	}

	@After
	public void settle() {
		Harness.settle();
	}

	/**
	 * Clicks a dialog button by its DialogInterface constant. Which constant means "go ahead"
	 * differs from dialog to dialog in these tests, so each call site picks it.
	 */
	private static void press(AlertDialog d, int which) {
		Harness.click(d.getButton(which));
	}

	/**
	 * Clicks a home-grid cell by position, passing the position as the id as well. Cell 3 opens
	 * logout in cashier mode and data analysis for the boss, so positions depend on the role.
	 */
	private static void clickGrid(Activity a, int position) {
		GridView g = (GridView) a.findViewById(R.id.sh1_hlsh_fragment_gridview);
		g.performItemClick(null, position, position);
		// Runs whatever the click posted to the main looper, so the started activity or toast
		// exists before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A reader that reports another device number. */
	private static void connectOtherReader() {
		// Binds the reader plugin intent to a service whose setDevice and getDeviceId both answer
		// success with "UMS0009999" instead of CSN. Binding and the check before collecting then
		// both see a device the account does not know.
		shadowOf(Harness.app()).setComponentNameAndServiceForBindServiceForIntent(
				ServiceManager.pluginIntent(), new ComponentName(Harness.PLUGIN, "UmsMposService"), new StandInUmsMposService() {
					// Both overrides send the same success bundle, so each path that asks the
					// reader for its number gets the other device.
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

	@Test
	public void roleChoiceSavesTheRoleAndOpensItsScreen() {
		// Role choice: skipping the intro shows the choice screen, which includes the cashier
		// entry.
		IntroActivity intro = Harness.start(IntroActivity.class);
		Harness.click(intro, R.id.intro_skip);
		assertTrue(Harness.texts(intro).contains("收银员"));

		Harness.click(intro, R.id.intro_register_layout);
		Harness.opened(intro, SH_Regster.class);

		// Choosing the boss saves "1" under "user" and opens login with index 0. The intro stays
		// open, so the cashier button can be pressed next on the same screen.
		Harness.click(intro, R.id.laoban);
		Intent login = Harness.opened(intro, SH_Login.class);
		assertEquals(0, login.getIntExtra("index", -1));
		assertEquals("1", Harness.prefs().getString("user", ""));

		// Choosing the cashier saves "0", goes straight to the main screen with type 0 and no
		// login, and finishes the intro.
		Harness.click(intro, R.id.shouyiyuan);
		Intent next = Harness.opened(intro, SH_MainFragmentActivity.class);
		assertEquals(0, next.getIntExtra("type", -1));
		assertEquals("0", Harness.prefs().getString("user", ""));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void registrationChecksTheCitySendsItAndRefusesAKnownPhone() {
		// The first submit has no city and is expected to be refused with a message about the
		// city. The second adds 厦门 and succeeds.
		SH_Regster reg = Harness.start(SH_Regster.class);
		Harness.type(reg, R.id.regster_fullName_editText, "王小明");
		Harness.type(reg, R.id.regster_phone_editText, "13900000009");
		Harness.type(reg, R.id.regster_yinhangka_editText, "6217000011112222");
		Harness.click(reg, R.id.regster_submit_btn);
		Harness.waitForToast("城市");

		Harness.type(reg, R.id.regster_city_editText, "厦门");
		Harness.click(reg, R.id.regster_submit_btn);
		Harness.waitForToast("申请成功");
		assertTrue(reg.isFinishing());
		// The application is stored in merchantApply, keyed by mobile, with the typed city saved
		// as its region.
		assertEquals("厦门", Store.s(Store.first("merchantApply", "mobile", "13900000009"), "region"));

		// A second registration with the same phone leaves the bank card blank and still expects
		// the known-phone refusal. The screen stays open after it.
		SH_Regster again = Harness.start(SH_Regster.class);
		Harness.type(again, R.id.regster_fullName_editText, "王小明");
		Harness.type(again, R.id.regster_phone_editText, "13900000009");
		Harness.type(again, R.id.regster_city_editText, "厦门");
		Harness.click(again, R.id.regster_submit_btn);
		Harness.waitForToast("该手机号已注册");
		assertTrue(!again.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		// Checks run in this order: phone, then password, then credentials. Each submit adds one
		// field so the next message shows.
		SH_Login login = Harness.start(SH_Login.class);
		Harness.click(login, R.id.login_submit_btn);
		Harness.waitForToast("手机号码不能为空");
		Harness.type(login, R.id.login_fullName_editText, "13800000001");
		Harness.click(login, R.id.login_submit_btn);
		Harness.waitForToast("密码不能为空");
		Harness.type(login, R.id.login_pwd_editText, "654321");
		Harness.click(login, R.id.login_submit_btn);
		Harness.waitForToast("用户名或密码错误");
		assertTrue(!login.isFinishing());
		// A refused login saves no userid.
		assertEquals("", Harness.prefs().getString("userid", ""));
	}

	@Test
	public void bossLoginSavesTheSessionAndOpensTheBossMainScreen() throws Exception {
		// Index 0 on the intro intent means the choice screen is shown at once, without the skip
		// step used above.
		Intent i = new Intent(Harness.app(), IntroActivity.class).putExtra("index", 0);
		IntroActivity intro = Harness.start(IntroActivity.class, i);
		Harness.click(intro, R.id.laoban);
		Activity login = Harness.follow(intro);
		Harness.type(login, R.id.login_fullName_editText, "13800000001");
		Harness.type(login, R.id.login_pwd_editText, "123456");
		Harness.click(login, R.id.login_submit_btn);

		// For the boss account 13800000001 with password 123456, the login is expected to open the
		// main screen with type 1. It saves userid 2001 and orgId 1001, does not save the
		// password, and finishes both the login screen and the intro behind it.
		Intent next = Harness.opened(login, SH_MainFragmentActivity.class);
		assertEquals("登陆成功 当前角色:老板", ShadowToast.getTextOfLatestToast());
		assertEquals(1, next.getIntExtra("type", -1));
		assertEquals("2001", Harness.prefs().getString("userid", ""));
		assertEquals("1001", Harness.prefs().getString("orgId", ""));
		assertTrue(!Harness.prefs().contains("password"));
		assertEquals("恒联生活总店", xmTools.shardTools().getUser().getOrgName());
		assertTrue(login.isFinishing() && intro.isFinishing());

		// No reader is bound yet, so the boss main screen prompts for binding. Its positive button
		// means bind later.
		Activity main = Harness.start(SH_MainFragmentActivity.class, next);
		assertEquals("恒联生活商户版", Harness.text(main, R.id.top_title));
		AlertDialog d = Harness.waitForAlert("您还没有绑定任何POS设备请先绑定！");
		assertEquals("稍后绑定", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void bossLogoutClearsTheLoginAndReopensTheMainScreen() throws Exception {
		// Signed in and bound, so the main screen opens without the bind prompt. Logout then
		// clears userid to "", sets isLogin to false and clears the xmTools user.
		Harness.signInBoss();
		Harness.bindReader();
		SH_MainFragmentActivity main = Harness.main(0, 1);
		Harness.click(main, R.id.top_cancel);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		Intent next = Harness.opened(main, SH_MainFragmentActivity.class);
		assertEquals("", Harness.prefs().getString("userid", "x"));
		assertTrue(!Harness.prefs().getBoolean("isLogin", true));
		assertNull(xmTools.shardTools().getUser());
		assertTrue(main.isFinishing());

		// the reopened screen asks for a login (the process started straight on the main screen: no IntroActivity)
		IntroActivity.instance = null;
		// On this login prompt the negative button leads to the login screen. Logging in again
		// gives type 1.
		Activity reopened = Harness.start(SH_MainFragmentActivity.class, next);
		press(Harness.waitForAlert("您还没有登录,请先登录！"), DialogInterface.BUTTON_NEGATIVE);
		Activity login = Harness.follow(reopened);
		Harness.type(login, R.id.login_fullName_editText, "13800000001");
		Harness.type(login, R.id.login_pwd_editText, "123456");
		Harness.click(login, R.id.login_submit_btn);
		assertEquals(1, Harness.nextStarted(login).getIntExtra("type", -1));
	}

	@Test
	public void cashierModeShowsASingleScreenWhoseLogoutGoesBackToTheRoleChoice() {
		// In cashier mode the main screen shows one page. All five tab buttons stay in the layout
		// but are GONE.
		Harness.cashierMode();
		SH_MainFragmentActivity main = Harness.main(0, 0);
		assertEquals("我是收银员", Harness.text(main, R.id.top_title));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
			assertEquals(View.GONE, tabs.getTabWidget().getChildAt(i).getVisibility());
		}
		// Grid cell 3 is logout for a cashier. It returns to role choice and clears the "user"
		// choice, the saved CSN and the cashier account.
		clickGrid(main, 3);
		Harness.opened(main, IntroActivity.class);
		assertEquals("", Harness.prefs().getString("user", "x"));
		assertNull(Harness.prefs().getString("CSN", null));
		assertNull(xmTools.shardTools().getCashier());
	}

	@Test
	public void cashierBindsTheReaderAndTheFiguresReload() throws Exception {
		// One successful payment of 730 for branch 1002, expected on the home screen as 7.30 once
		// the reader is bound.
		Harness.paidOrder("2002", "1002", "730", "1");
		Harness.prefs().edit().putString("user", "0").commit();
		SH_MainFragmentActivity main = Harness.main(0, 0);
		// The negative button on the bind prompt starts binding, because the positive one is 稍后绑定.
		// The branch details dialog that follows also binds on its negative button.
		press(Harness.waitForAlert("您还没有绑定任何POS设备请先绑定！"), DialogInterface.BUTTON_NEGATIVE);

		AlertDialog confirm = Harness.waitForAlert("请确认此商户信息是否正确，确定进行设备绑定吗?");
		assertEquals("恒联生活思明分店", ((TextView) confirm.findViewById(R.id.alter_info_tradeName_tv)).getText().toString());
		assertEquals("中国银行厦门思明支行", ((TextView) confirm.findViewById(R.id.alter_info_openBank_tv)).getText().toString());
		press(confirm, DialogInterface.BUTTON_NEGATIVE);

		// After binding, the reader's number is saved as CSN and the cashier account belongs to
		// org 1002. The home figures reload, so the 7.30 from the seeded payment appears together
		// with the branch name and the branch's merchant id.
		press(Harness.waitForAlert("绑定成功，当前易POS设备已经与手机连接!"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(CSN, Harness.prefs().getString("CSN", ""));
		assertEquals("1002", xmTools.shardTools().getCashier().getOrgId());
		Harness.waitFor(() -> Harness.texts(main).contains("7.30"));
		assertTrue(Harness.texts(main).contains("恒联生活思明分店"));
		assertEquals("898350248160002", xmTools.merchant_id);
	}

	@Test
	public void bindingAReaderTheServiceDoesNotKnowShowsItsMessage() {
		// The other reader's number is not on file, so binding is expected to stop with a toast
		// and leave no cashier account.
		connectOtherReader();
		Harness.prefs().edit().putString("user", "0").commit();
		Harness.main(0, 0);
		press(Harness.waitForAlert("您还没有绑定任何POS设备请先绑定！"), DialogInterface.BUTTON_NEGATIVE);
		Harness.waitForToast("该设备未登记，请联系客服");
		assertNull(xmTools.shardTools().getCashier());
	}

	@Test
	public void collectingWithTheBoundReaderOpensTheAmountScreen() {
		// With the bound reader, 收款 goes straight to the amount screen.
		Harness.cashierMode();
		SH_MainFragmentActivity main = Harness.main(0, 0);
		Harness.click(main, R.id.sh1_hlsh_fragment_fukuan);
		Harness.opened(main, SH_InputMoney.class);
	}

	@Test
	public void collectingWithAnotherReaderOffersRebindOrSwitchAccount() {
		// The reader now reports UMS0009999 while the CSN saved by cashierMode differs. Collecting
		// is expected to raise an alert that names that number, with 重新绑定 on the positive button.
		// The negative button switches account, which returns to role choice and clears the
		// cashier.
		connectOtherReader();
		Harness.cashierMode();
		SH_MainFragmentActivity main = Harness.main(0, 0);
		Harness.click(main, R.id.sh1_hlsh_fragment_fukuan);
		AlertDialog d = Harness.waitForAlert("POS机连接异常");
		assertTrue(String.valueOf(shadowOf(d).getMessage()).contains("UMS0009999"));
		assertEquals("重新绑定", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(d, DialogInterface.BUTTON_NEGATIVE);
		Harness.opened(main, IntroActivity.class);
		assertNull(xmTools.shardTools().getCashier());
	}

	@Test
	public void unbindInTheManagementTabForgetsTheReader() {
		Harness.signInBoss();
		Harness.bindReader();
		SH_MainFragmentActivity main = Harness.main(0, 1);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab 3 is the management tab. Its unbind confirmation uses the positive button, and it
		// removes the saved CSN and the cashier account.
		Harness.click(tabs.getTabWidget().getChildAt(3));
		Harness.click(main, R.id.yxgl_main_jiebang);
		press(Harness.waitForAlert("确定将CSN与本机解绑吗？"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("解绑成功,请重新绑定CSN", ShadowToast.getTextOfLatestToast());
		assertNull(Harness.prefs().getString("CSN", null));
		assertNull(xmTools.shardTools().getCashier());
	}

	@Test
	public void homeTabShowsTheShopsSuccessfulAmounts() throws Exception {
		// Three payments for branch 1002: 12.50 and 7.30 succeed (state "1"), and 100.00 has state
		// "2". The expected 19.80 is 12.50 + 7.30, so the state "2" order is left out of the
		// successful total.
		Harness.paidOrder("2002", "1002", "1250", "1");
		Harness.paidOrder("2002", "1002", "730", "1");
		Harness.paidOrder("2002", "1002", "10000", "2");
		Harness.signInBoss();
		Harness.bindReader();
		SH_MainFragmentActivity main = Harness.main(0, 1);
		Harness.waitFor(() -> Harness.texts(main).contains("19.80"));
		assertTrue(Harness.texts(main).contains("今日总交易成功的金额（元）"));
		assertTrue(Harness.texts(main).contains("恒联生活总店"));
		// The boss's home tab shows the head shop, and merchant_id and terminal_id are filled from
		// the bound account's records.
		assertEquals("898350248160001", xmTools.merchant_id);
		assertEquals("35020001", xmTools.terminal_id);
	}

	@Test
	public void homeGridsOpenTheirScreens() {
		Harness.cashierMode();
		// Cashier cells 0 to 2 open membership, today's transactions with type "0", and the shop
		// screen, whose id extra is the cashier's branch 1002.
		SH_MainFragmentActivity cashier = Harness.main(0, 0);
		clickGrid(cashier, 0);
		Harness.opened(cashier, SH_BeMember.class);
		clickGrid(cashier, 1);
		Intent tx = Harness.opened(cashier, SH_TodayTransaction.class);
		assertEquals("0", tx.getStringExtra("type"));
		clickGrid(cashier, 2);
		Intent shop = Harness.opened(cashier, SH2_YXGL_DianPuActivity.class);
		assertEquals("1002", shop.getStringExtra("id"));

		// The boss sees a different grid: cell 3 opens data analysis, and cell 4 only shows a
		// coming-soon toast.
		Harness.signInBoss();
		SH_MainFragmentActivity boss = Harness.main(0, 1);
		clickGrid(boss, 3);
		Harness.opened(boss, SH_ShuJuFenXiActivity.class);
		clickGrid(boss, 4);
		assertEquals("更多功能，请尽期待！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainTabsSwitchWithTheSelectedColourAndBackTwiceLeaves() {
		Harness.signInBoss();
		Harness.bindReader();
		// The boss has all five tabs. After tab 2 is clicked, only that tab's title uses the
		// selected colour, its tag is 商家联盟, and its icon is the blue selected drawable.
		SH_MainFragmentActivity main = Harness.main(0, 1);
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

		// The first back press only warns with a toast. A second press straight after is expected
		// to kill the process.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次将退出程序", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
