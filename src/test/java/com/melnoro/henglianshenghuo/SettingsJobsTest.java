/*
 * Drives the app's settings, about, change-password, message and location screens under
 * Robolectric. It checks both what those screens show and what ends up in the Store tables that
 * the web methods read and write. Each test signs in first through the login helper, which asserts
 * the exact toast. It then opens a screen through Harness.main or Harness.start. Server-side
 * conditions are set by editing Store records directly, such as the "version" record or a new
 * "messages" row, and results are read back with Store.first.
 */
package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import appsrv.Store;

import com.google.gson.JsonObject;
import com.melnoro.entity.MyLog;
import com.melnoro.entity.SqlHandler;
import com.melnoro.entity.ToolSharePerference;
import com.melnoro.itools.xmTools;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 设置 tab, about and update, change password, messages, location. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
	}

	@After
	public void settle() {
		Harness.settle();
	}

	/** Signs in on the login screen as a boss does (index 1: the screen closes after). */
	private static void login(String user, String pwd, String expected) {
		// The expected text is the whole toast, so a caller passes either the success text with
		// its role name or the error text when the sign-in must fail, as
		// changedPasswordIsTheOneTheNextLoginTakes does with the old password.
		Activity login = Harness.start(SH_Login.class, new Intent(Harness.app(), SH_Login.class).putExtra("index", 1));
		Harness.type(login, R.id.login_fullName_editText, user);
		Harness.type(login, R.id.login_pwd_editText, pwd);
		Harness.assertToast(expected, () -> Harness.click(login, R.id.login_submit_btn));
	}

	@Test
	public void settingsTabShowsVersionFeedbackAboutServiceAndExit() throws Exception {
		login("13800000001", "123456", "登陆成功 当前角色:老板");
		Harness.bindReader();
		Activity main = Harness.main(4, 1);
		assertEquals("设置", Harness.text(main, R.id.top_title));
		assertEquals("v 1.0", Harness.text(main, R.id.glzx_version));

		// The service row must place a call directly: the started intent has action CALL and the
		// number as a tel: URI.
		Harness.click(main, R.id.glzx_kefu_layout);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:4001234567", call.getDataString());

		Harness.click(main, R.id.glzx_about_layout);
		// getNextStartedActivity removes the intent from Robolectric's queue, so each check sees
		// only what the click just before it started.
		assertEquals(SH4_GLZX4_about.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Harness.assertToast("商户管理功能暂无开放", () -> Harness.click(main, R.id.glzx_main_shanghu_imgbtn));

		Harness.click(main, R.id.glzx_yijian_layout);
		Activity feedback = Harness.follow(main);
		assertEquals("意见反馈", Harness.text(feedback, R.id.top_title));
		// An empty feedback is refused with a prompt. Only after text is typed does the thanks
		// toast appear and the page finish.
		Harness.assertToast("请您留下宝贵意见！", () -> Harness.click(feedback, R.id.feedback_submit_btn));
		Harness.type(feedback, R.id.feedback_edit, "希望增加夜间模式");
		Harness.assertToast("感谢您留下宝贵意见！", () -> Harness.click(feedback, R.id.feedback_submit_btn));
		assertTrue(feedback.isFinishing());

		// Exit must start IntroActivity, finish the main screen and clear the session. The
		// "userid" and "user" keys in the "xmHengLian_Life" preferences must read back empty, and
		// the xmTools user and cashier must be null.
		Harness.click(main, R.id.glzx_exit_btn);
		assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", ToolSharePerference.getStringData(Harness.app(), "xmHengLian_Life", "userid"));
		assertEquals("", ToolSharePerference.getStringData(Harness.app(), "xmHengLian_Life", "user"));
		assertNull(xmTools.shardTools().getUser());
		assertNull(xmTools.shardTools().getCashier());
	}

	@Test
	public void locationUploadsThePhonesPosition() throws Exception {
		// Both location permissions are granted before the app starts, so its location request is
		// not refused.
		shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) Harness.app().getSystemService(Context.LOCATION_SERVICE);
		// The same position, 24.4798 / 118.0894, is set on every provider the shadow
		// LocationManager lists, so the result does not depend on which provider the app reads.
		for (String provider : lm.getAllProviders()) {
			Location l = new Location(provider);
			l.setLatitude(24.4798);
			l.setLongitude(118.0894);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
		login("13800000001", "123456", "登陆成功 当前角色:老板");
		Activity main = Harness.main(4, 1);
		Harness.click(main, R.id.glzx_main_location_imgbtn);
		AlertDialog ask = Harness.waitForAlert("位置定位");
		assertEquals("确认定位商户位置信息吗？", String.valueOf(shadowOf(ask).getMessage()));
		// Toasts are reset here so that showedToast("定位成功") can only match a toast raised after
		// the confirm button.
		ShadowToast.reset();
		Harness.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		Harness.waitForToast("上传成功");
		assertTrue(ShadowToast.showedToast("定位成功"));
		// The upload must store the latitude as xPoint and the longitude as yPoint on org 1001,
		// both as strings.
		JsonObject org = Store.first("orgs", "orgId", "1001");
		assertEquals("24.4798", org.get("xPoint").getAsString());
		assertEquals("118.0894", org.get("yPoint").getAsString());
	}

	@Test
	public void aboutChecksForUpdatesAndLeadsToTheUpdaters() throws Exception {
		login("13800000001", "123456", "登陆成功 当前角色:老板");
		Activity about = Harness.start(SH4_GLZX4_about.class);
		assertEquals("关于我们", Harness.text(about, R.id.top_title));
		assertEquals("v 1.0", Harness.text(about, R.id.about_version));
		// With the version record as seeded, the check reports that the app is up to date.
		Harness.assertToast("您已经是最新版本！", () -> Harness.click(about, R.id.about_update));

		// Setting bankCode to "2" alone gives the plugin prompt. Setting appVersion to "2" as well
		// gives the app prompt even though bankCode still differs, so the app check decides first.
		Store.obj("version").addProperty("bankCode", "2");
		Harness.click(about, R.id.about_update);
		Harness.waitForAlert("插件更新提醒");

		Store.obj("version").addProperty("appVersion", "2");
		Store.obj("version").addProperty("versionInstruct", "1.新增会员储值");
		Harness.click(about, R.id.about_update);
		AlertDialog update = Harness.waitForAlert("软件更新");
		// The message is the fixed question, a newline, and then the record's versionInstruct
		// text.
		assertEquals("检测到新版本，立即更新吗？\n1.新增会员储值", String.valueOf(shadowOf(update).getMessage()));
	}

	@Test
	public void aboutRefusesAVersionRecordWithBlanks() throws Exception {
		login("13800000001", "123456", "登陆成功 当前角色:老板");
		Activity about = Harness.start(SH4_GLZX4_about.class);
		// A blank appURL alone is enough for the check to refuse with this toast and leave the
		// page open.
		Store.obj("version").addProperty("appURL", "");
		Harness.assertToast("服务版本控制出现空异常", () -> Harness.click(about, R.id.about_update));
		assertFalse(about.isFinishing());
	}

	@Test
	public void aboutSendsTheLocalLog() throws Exception {
		login("13800000001", "123456", "登陆成功 当前角色:老板");
		Activity about = Harness.start(SH4_GLZX4_about.class);
		// A log row is written into the local database before the upload. The test only requires
		// the uploaded content for org 1001 to contain the logged text, not to equal it.
		new SqlHandler(about).insertData(new MyLog(about, "刷卡收款失败", "SH_PayOrderActivity", "payorder_shuaka"));
		Harness.assertToast("上传成功!", () -> Harness.click(about, R.id.about_log));
		JsonObject log = Store.first("mobileLogs", "orgId", "1001");
		assertTrue(log.get("content").getAsString().contains("刷卡收款失败"));
	}

	@Test
	public void changePasswordRefusesBadInput() throws Exception {
		login("13800000003", "123456", "登陆成功 当前角色:营销");
		Activity pwd = Harness.start(SH4_GLZX2_UserCenter.class);
		assertEquals("修改密码", Harness.text(pwd, R.id.top_title));
		// The checks run in a fixed order and each message appears only once the earlier fields
		// are filled: old, new, confirm, match, and finally whether the old password is right.
		Harness.assertToast("旧密码不能为空", () -> Harness.click(pwd, R.id.pwd_submit_btn));
		Harness.type(pwd, R.id.pwd_old_editText, "111111");
		Harness.assertToast("新密码不能为空", () -> Harness.click(pwd, R.id.pwd_submit_btn));
		Harness.type(pwd, R.id.pwd_new_editText, "654321");
		Harness.assertToast("确认密码不能为空", () -> Harness.click(pwd, R.id.pwd_submit_btn));
		Harness.type(pwd, R.id.pwd_sure_editText, "654320");
		Harness.assertToast("新密码与确认密码不一致", () -> Harness.click(pwd, R.id.pwd_submit_btn));
		Harness.type(pwd, R.id.pwd_sure_editText, "654321");
		// "111111" is not this account's password, so the change is refused and the page stays
		// open. The closing sign-in with 123456 then proves the password was left unchanged.
		Harness.assertToast("旧密码错误", () -> Harness.click(pwd, R.id.pwd_submit_btn));
		assertFalse(pwd.isFinishing());
		login("13800000003", "123456", "登陆成功 当前角色:营销");
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginTakes() throws Exception {
		login("13800000003", "123456", "登陆成功 当前角色:营销");
		Activity pwd = Harness.start(SH4_GLZX2_UserCenter.class);
		Harness.type(pwd, R.id.pwd_old_editText, "123456");
		Harness.type(pwd, R.id.pwd_new_editText, "654321");
		Harness.type(pwd, R.id.pwd_sure_editText, "654321");
		// On success the page finishes. After that the old password gets the login error toast and
		// only the new one signs in.
		Harness.assertToast("操作成功!", () -> Harness.click(pwd, R.id.pwd_submit_btn));
		assertTrue(pwd.isFinishing());
		login("13800000003", "123456", "用户名或密码错误");
		login("13800000003", "654321", "登陆成功 当前角色:营销");
	}

	@Test
	public void messagesPageRefreshAndOpen() throws Exception {
		login("13800000001", "123456", "登陆成功 当前角色:老板");
		Activity msgs = Harness.start(SH_MessageActivity.class, new Intent(Harness.app(), SH_MessageActivity.class).putExtra("type", ""));
		ListView lv = (ListView) msgs.findViewById(R.id.message_mylist);
		assertEquals("消息", Harness.text(msgs, R.id.top_title));
		// The first load must show 10 rows, and the row at position 1 must carry the 到账通知 title,
		// time and text.
		Harness.waitFor(() -> items(lv) == 10);
		assertTrue(Harness.rowTexts(lv, 1).containsAll(List.of("到账通知", "2024-05-11 10:00:00", "您的T+1结算款已到账。")));

		// The view at the adapter's last position is clicked, and this must add exactly one row,
		// growing the list from 10 to 11.
		Harness.click(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
		Harness.waitFor(() -> items(lv) == 11);
		assertTrue(Harness.rowTexts(lv, 11).contains("恒联生活商户版已上线，欢迎使用。"));

		// A message with a later createTime than the seeded ones is inserted. After the pull the
		// list must be back to 10 rows with this message at position 1.
		JsonObject m = new JsonObject();
		m.addProperty("signID", "");
		m.addProperty("ty", "系统公告");
		m.addProperty("createTime", "2024-06-01 08:00:00");
		m.addProperty("cont", "六月活动开始");
		Store.insert("messages", m);
		Harness.pull(lv);
		Harness.waitFor(() -> items(lv) == 10 && Harness.rowTexts(lv, 1).contains("六月活动开始"));

		// Position 1 opens the detail page, which shows the row's ty as its title, then createTime
		// and cont.
		lv.performItemClick(null, 1, 1);
		Activity detail = Harness.follow(msgs);
		assertEquals("详情", Harness.text(detail, R.id.top_title));
		assertEquals("系统公告", Harness.text(detail, R.id.message_detail_title));
		assertEquals("2024-06-01 08:00:00", Harness.text(detail, R.id.message_detail_time));
		assertEquals("六月活动开始", Harness.text(detail, R.id.message_detail_content));
	}

	/**
	 * Rows without header and footer views, or -1 before an adapter is set. For example, an
	 * adapter count of 12 with one header and one footer gives 10.
	 */
	private static int items(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}
}
