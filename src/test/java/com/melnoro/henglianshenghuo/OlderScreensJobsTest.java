/*
 * Robolectric tests that start the older menus, the finance screens, T+1 and T+0, the merchant
 * alliance list and map, and the web and device screens directly, each after signing in as the
 * boss and binding the reader. The menu tests check which screen each row opens. The finance tests
 * add orders with Harness.paidOrder on top of the seeded Store data, then wait for each screen's
 * counts and totals before checking its list rows. The T+1 tests share t1(), which returns the
 * screen once its 258.00 balance has loaded.
 */
package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.melnoro.itools.xmTools;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens that nothing opens, started directly — older menus, finance menu and lists, T+1, alliance and map, web and device screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensJobsTest {

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		Harness.signInBoss();
		Harness.bindReader();
	}

	@After
	public void settle() {
		Harness.settle();
	}

	@Test
	public void olderMarketingMenuOpensEachRow() {
		Activity a = Harness.start(SH2_YXGL_Main.class);
		assertEquals("营销管理", Harness.text(a, R.id.top_title));
		// rows and screens are matched by index, so the two arrays must keep the same length and
		// order.
		int[] rows = { R.id.yxgl_huiyuangl_layout, R.id.yxgl_shangjia_layout, R.id.yxgl_jifen_layout, R.id.yxgl_youhui_layout,
				R.id.yxgl_zhehou_layout, R.id.yxgl_huiyuan_layout, R.id.yxgl_chuzhika_layout, R.id.yxgl_dengji_layout,
				R.id.yxgl_chuzhikachongzhi_layout };
		Class<?>[] screens = { SH2_YXGL_MemberManage.class, SH2_YXGL_ShangQuanLianMeng.class, SH2_YXGL_JiFenActivity.class,
				SH2_YXGL_YouHuiQuan.class, SH2_YXGL_ZheKouActivity.class, SH2_YXGL_MemberActivity.class,
				SH2_YXGL_ChuZhiKaManage.class, SH2_YXGL_MemeberLevel.class, SH2_YXGL_ChuZhiKaChongZhi.class };
		for (int i = 0; i < rows.length; i++) {
			Harness.click(a, rows[i]);
			assertEquals(screens[i].getName(), Harness.nextStarted(a).getComponent().getClassName());
		}
	}

	@Test
	public void financeMenuShowsItsCellsAndOpensTheirScreens() {
		Activity a = Harness.start(SH3_CWGL_Main.class);
		assertEquals("财务管理", Harness.text(a, R.id.top_title));
		ListView lv = (ListView) a.findViewById(R.id.cwgl_main_listview);
		// Each cell contributes its module name and its button label, so the texts alternate;
		// cells are opened by the row-0 button, by an item click on row 1 and by the row-2 check
		// button.
		assertEquals(Arrays.asList("今日交易查询", "立即查看", "历史交易查询", "立即查看", "账户流水", "立即查看"), Harness.listTexts(lv));
		// getView with a null convertView builds a fresh row, and its button still opens the
		// screen, so the listeners are attached in getView itself.
		Harness.click(lv.getAdapter().getView(0, null, lv).findViewById(R.id.cwgl_main_module_btn));
		Harness.opened(a, SH3_CWGL1_TodayTransaction.class);
		lv.performItemClick(null, 1, 1);
		Harness.opened(a, SH3_CWGL2_SomedayTransaction.class);
		Harness.click(lv.getAdapter().getView(2, null, lv).findViewById(R.id.cwgl_main_check_btn));
		Harness.opened(a, SH3_CWGL3_AccountDetail.class);
	}

	@Test
	public void todaysTransactionsCountAndSuccessfulTotal() throws Exception {
		// A 5000 amount is shown as 50.0. The count covers both orders, but the total counts only
		// the successful one, so the failed 30.0 is listed without being added.
		String paid = Harness.paidOrder("2001", "1001", "5000", "1");
		String failed = Harness.paidOrder("2002", "1002", "3000", "2");
		Activity a = Harness.start(SH3_CWGL1_TodayTransaction.class);
		Harness.waitFor(() -> Harness.text(a, R.id.cwgl_today_transaction_allCount).equals("2"));
		assertEquals("当日交易", Harness.text(a, R.id.top_title));
		assertEquals("50.0", Harness.text(a, R.id.cwgl_today_transaction_allAmount));
		List<String> shown = Harness.listTexts((ListView) a.findViewById(android.R.id.list));
		assertTrue(shown.containsAll(List.of("编号" + paid, "50.0", "交易成功", "编号" + failed, "30.0", "支付失败")));
	}

	@Test
	public void aMonthsTransactionsForTheChosenMonth() throws Exception {
		Harness.paidOrder("2001", "1001", "5000", "1");
		Activity a = Harness.start(SH3_CWGL2_SomedayTransaction.class);
		Harness.waitFor(() -> Harness.text(a, R.id.cwgl_someday_transaction_allCount).equals("1"));
		assertEquals("50.0", Harness.text(a, R.id.cwgl_someday_transaction_allAmount));
		// The month argument is zero-based, so 4 picks May and the button shows 2024-05; that
		// month's seeded orders are 6 with a total of 258.0.
		Harness.pickDate(a, R.id.cwgl_someday_transaction_checkDate_btn, 2024, 4, 1);
		assertEquals("2024-05", Harness.text(a, R.id.cwgl_someday_transaction_checkDate_btn));
		Harness.waitFor(() -> Harness.text(a, R.id.cwgl_someday_transaction_allCount).equals("6"));
		assertEquals("258.0", Harness.text(a, R.id.cwgl_someday_transaction_allAmount));
		List<String> shown = Harness.listTexts((ListView) a.findViewById(android.R.id.list));
		assertTrue(shown.containsAll(List.of("编号20240501091000904", "会员优惠", "撤销成功", "交易冲正", "支付中")));
	}

	@Test
	public void accountStatementOfAChosenDay() throws Exception {
		String paid = Harness.paidOrder("2001", "1001", "5000", "1");
		// The paid order, a revoked one of 20.0 and a 10 yuan T+1 withdrawal all appear in the
		// statement; the revoked and withdrawn amounts are listed as negatives.
		Harness.paidOrder("2001", "1001", "2000", "4");
		Harness.post("WithDrawT1_NEW", "_amount", "10", "orgId", "1001", "userName", "13800000001", "userId", "2001");
		Activity a = Harness.start(SH3_CWGL3_AccountDetail.class);
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		Harness.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		assertEquals("账户流水", Harness.text(a, R.id.top_title));
		assertEquals("40.0", Harness.text(a, R.id.cwgl_today_transaction_allAmount));
		assertTrue(Harness.listTexts(lv).containsAll(List.of("编号" + paid, "50.0", "支付成功", "-20.0", "撤销成功", "-10.0", "T+1提现")));
		// Picking 2 May 2024 reloads the seeded day: 3 rows totalling 58.0, including a 120.0
		// payment and its -120.0 reversal.
		Harness.pickDate(a, R.id.cwgl_account_detail_datetime, 2024, 4, 2);
		Harness.waitFor(() -> Harness.text(a, R.id.cwgl_today_transaction_allAmount).equals("58.0") && lv.getAdapter().getCount() == 3);
		assertTrue(Harness.listTexts(lv).containsAll(List.of("编号20240502101520901", "120.0", "-120.0", "2024-05-02 14:30:00")));
	}

	@Test
	public void tPlusOneWithdrawalLowersTheAvailableBalance() {
		SH3_CWGL5_T1 a = t1();
		assertEquals("T+1账户提现", Harness.text(a, R.id.top_title));
		assertEquals("无", Harness.text(a, R.id.cwgl_t1_state_tv));
		// With no withdrawals yet, the record list reports 没有记录 and the state reads 无.
		assertEquals("没有记录", Harness.waitForToast());
		Harness.type(a, R.id.cwgl_t1_tixian_edt, "100");
		Harness.click(a, R.id.cwgl_t1_tixian_btn);
		// The confirmation alert repeats the amount with two decimals; the new record then lists
		// 100.0 and the next-day payout note.
		Harness.click(Harness.waitForAlert("提现申请已提交，金额100.00元").getButton(AlertDialog.BUTTON_POSITIVE));
		ListView lv = (ListView) a.findViewById(R.id.cwgl_t1_lv);
		Harness.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertTrue(Harness.listTexts(lv).containsAll(List.of("100.0", "次日下午15左右(节假日顺延)")));

		SH3_CWGL5_T1 again = Harness.start(SH3_CWGL5_T1.class);
		// Reopening shows the 100 as frozen, so the available amount is 258.00 - 100.00 = 158.00
		// and the state becomes 未还.
		Harness.waitFor(() -> Harness.text(again, R.id.cwgl_t1_realityMoney_tv).equals("158.00"));
		assertEquals("258.00", Harness.text(again, R.id.cwgl_t1_currMoney_tv));
		assertEquals("100.00", Harness.text(again, R.id.cwgl_t1_frozenMoney_tv));
		assertEquals("未还", Harness.text(again, R.id.cwgl_t1_state_tv));
	}

	@Test
	public void aWithdrawalAboveTheBalanceIsRefused() {
		SH3_CWGL5_T1 a = t1();
		assertEquals("没有记录", Harness.waitForToast());
		Harness.type(a, R.id.cwgl_t1_tixian_edt, "300");
		Harness.click(a, R.id.cwgl_t1_tixian_btn);
		// 300 is above the 258.00 available, so the request is refused with that limit in the
		// message.
		AlertDialog refused = Harness.waitForAlert("提现金额超过可提现金额258.00元");
		// The toast is reset so that the 没有记录 checked next can only come from the reload after OK,
		// not from the first load.
		ShadowToast.reset();
		Harness.click(refused.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("没有记录", Harness.waitForToast());
		SH3_CWGL5_T1 again = t1();
		assertEquals("0.00", Harness.text(again, R.id.cwgl_t1_frozenMoney_tv));
	}

	@Test
	public void olderManagementMenuOpensUserCentreAboutAndUnbindsTheReader() {
		Activity a = Harness.start(SH4_GLZX_Main.class);
		assertEquals("管理中心", Harness.text(a, R.id.top_title));
		Harness.click(a, R.id.glzx_main_users_imgbtn);
		Harness.opened(a, SH4_GLZX2_UserCenter.class);
		Harness.click(a, R.id.glzx_main_about_imgbtn);
		Harness.opened(a, SH4_GLZX4_about.class);

		Harness.click(a, R.id.glzx_main_posBinding_imgbtn);
		// Confirming the unbind clears the cashier and the CSN preference and opens the binding
		// screen; a second press, with nothing bound, goes straight there with a toast.
		AlertDialog ask = (AlertDialog) Harness.waitForDialog();
		assertEquals("确定将CSN与本机解绑吗？", shadowOf(ask).getMessage().toString());
		Harness.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("解绑成功,请重新绑定CSN", Harness.waitForToast());
		Harness.opened(a, SH_BondedDeviceCSN.class);
		assertNull(xmTools.shardTools().getCashier());
		assertNull(Harness.prefs().getString("CSN", null));

		Harness.click(a, R.id.glzx_main_posBinding_imgbtn);
		assertEquals("还没有进行绑定，将自动跳转到绑定界面", Harness.waitForToast());
		Harness.opened(a, SH_BondedDeviceCSN.class);
	}

	@Test
	public void allianceActivityListsAndJoinsAPromotion() {
		Activity a = Harness.start(SH5_SJLM_ShangJiaLianMeng.class);
		ListView lv = (ListView) a.findViewById(R.id.sjlm_shangjialianmeng_list);
		// Two alliance promotions are listed, one already joined; joining row 1 through its popup
		// toasts success and relabels that row 已加入.
		Harness.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(Harness.rowTexts(lv, 0).containsAll(List.of("鹭岛咖啡", "已加入")));
		assertTrue(Harness.rowTexts(lv, 1).containsAll(List.of("海湾烘焙坊", "未加入")));
		View pop = Harness.rowPopup(lv, 1);
		assertEquals("您确定加入该联盟吗？", Harness.text(pop, R.id.sjlm_popview_join_item_txt));
		Harness.click(pop.findViewById(R.id.sjlm_popview_join_item_sure));
		assertEquals("恭喜您！成功加入我们！", Harness.waitForToast());
		Harness.waitFor(() -> Harness.rowTexts(lv, 1).contains("已加入"));
		Harness.click(a, R.id.sjlm_shangjialianmeng_me);
		Harness.opened(a, SH5_SJLM_ShangJiaLianMengMe.class);
	}

	@Test
	public void allianceMapMarksThePromotionsAndTheLocation() {
		Activity a = Harness.start(SH5_SJLM_ShangJiaLianMengMap.class);
		assertEquals("地图", Harness.text(a, R.id.top_title));
		MapView map = (MapView) a.findViewById(R.id.map);
		BaiduMap bm = map.getMap();
		// Each promotion becomes one marker. The location layer takes LocationClient.LATITUDE and
		// the map is zoomed to 17.
		Harness.waitFor(() -> bm.getMarkers().size() == 2);
		assertEquals(LocationClient.LATITUDE, bm.getLocationData().latitude, 1e-9);
		assertEquals(17.0f, bm.getMapStatus().zoom, 0.001f);
		// A down and up at the first marker's screen point counts as a tap on it, which shows the
		// 联盟商家 window.
		Point p = bm.getProjection().toScreenLocation(bm.getMarkers().get(0).getPosition());
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
		assertTrue(Harness.texts(map).contains("联盟商家"));
	}

	@Test
	public void screensThatOnlyOpenShowTheirPagesAndLoadTheirData() {
		Activity a = Harness.start(SH_ShuiMeiDianAcyivity.class);
		assertEquals("水煤电", Harness.text(a, R.id.top_title));
		WebView web = (WebView) a.findViewById(R.id.mywebview);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// the page posts its form (postUrl, which Robolectric's WebView does not record); its client shows loading meanwhile
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "https://mpos.quanminfu.com/QmfWeb/", null);
		Dialog loading = Harness.waitForDialog();
		assertEquals("登录中", shadowOf((ProgressDialog) loading).getMessage().toString());
		client.onPageFinished(web, "https://mpos.quanminfu.com/QmfWeb/");
		assertTrue(!loading.isShowing());
		// a link to another site is left to the WebView, without the posted login form; the portal's own links still post it
		assertTrue(!client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
		assertTrue(client.shouldOverrideUrlLoading(web, "https://mpos.quanminfu.com/QmfWeb/next"));

		assertEquals("恒联生活思明分店", Harness.text(Harness.start(SH_PrintBillActivity.class), R.id.top_title));
		assertTrue(Harness.texts(Harness.start(SH_BondedDeviceCSN.class)).containsAll(List.of("绑定设备", "绑定")));

		// The T+0 screen loads its base data behind one progress dialog; submitting must open a
		// different dialog, which also closes once the request ends.
		Activity t0 = Harness.start(SH3_CWGL5_T0_WithdrawsCash.class);
		assertEquals("T+0", Harness.text(t0, R.id.top_title));
		Dialog merchant = ShadowDialog.getLatestDialog();
		assertEquals("载入基础数据", shadowOf((ProgressDialog) merchant).getMessage().toString());
		Harness.waitFor(() -> !merchant.isShowing());
		Harness.click(t0, R.id.cwgl_t0_withdraws_cash_submit_btn);
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != merchant);
		Harness.waitFor(() -> !again.isShowing());
	}

	// ---------------------------------------------------------------- helpers

	/** The T+1 screen once its balances have loaded (seed: 200.00 paid at the head office, 58.00 at its branch). */
	private static SH3_CWGL5_T1 t1() {
		SH3_CWGL5_T1 a = Harness.start(SH3_CWGL5_T1.class);
		// Waits for the current balance of 200.00 + 58.00 = 258.00, so callers never read the
		// balances or the first toast before the load has finished.
		Harness.waitFor(() -> Harness.text(a, R.id.cwgl_t1_currMoney_tv).equals("258.00"));
		return a;
	}
}
