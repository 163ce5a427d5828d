/*
 * Robolectric tests that start the older home screen, the older payment flow, the order-payment
 * screen, the scheme list and the code-check screen directly, with the intent extras each screen
 * reads. Each test drives the views through Harness, then waits for the screen's asynchronous
 * work. It checks what the screen shows and the rows left in the Store tables orders, scoreCodes
 * and members. Before every test the boss is signed in and the reader is bound.
 * StandInUmsMposService.setDecline switches the reader between approving and declining, so the
 * same screen can be run down both paths.
 */
package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import appsrv.Store;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.chinaums.mpos.service.StandInUmsMposService;
import com.google.gson.JsonObject;
import com.melnoro.entity.DiscountSchemeCellData;
import com.melnoro.entity.UserInfo;
import com.melnoro.itools.xmTools;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Screens that nothing opens: the older home screen SH_Main, the older payment flow
 * (SH1_SHSK_InputMoney → 普通收款 SH1_SHSK_PuTongShouKuan / 优惠收款 SH1_SHSK_DiscountScheme), SH_PayOrderActivity,
 * SHSK_ReturnResult and SH_YanZhengYouHui, each started directly with the extras its code reads.
 * The branch 1002 runs 满100减10 (its own) and 全场9.5折 (its head office's); member 13900000005 holds card 2000000002.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPaymentJobsTest {

	/**
	 * The device id the reader service reports; orders paid on the reader are expected to carry it
	 * as their machineId.
	 */
	private static final String DEVICE = StandInUmsMposService.DEVICE_ID;

	/**
	 * Every test starts as the boss with the reader bound; the cashier and logged-out cases in the
	 * home-screen test change the user from that state.
	 */
	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		Harness.signInBoss();
		Harness.bindReader();
	}

	/**
	 * JUnit runs this after every test, whether it passed or failed.
	 */
	@After
	public void settle() {
		Harness.settle();
	}

	// ---------------------------------------------------------------- 1. the older home screen

	@Test
	public void olderHomeScreenShowsTheUserChecksTheVersionAndOpensEachFunctionByRole() {
		// The stored appVersion of "3" is what the home screen's version check reads; the check is
		// asynchronous, so the test waits until the version code becomes 3 before checking the
		// download url.
		Store.obj("version").addProperty("appVersion", "3");
		SH_Main a = Harness.start(SH_Main.class);
		Harness.waitFor(() -> xmTools.shardTools().getVersionCode() == 3);
		assertEquals("http://appserver.example/download/hlsh.apk", xmTools.shardTools().getVersionUrl());
		assertEquals("收款商户:恒联生活思明分店", Harness.text(a, R.id.top_title));
		assertEquals("恒联生活总店", Harness.text(a, R.id.main_orgname_tv));
		assertEquals("13800000001", Harness.text(a, R.id.main_username_tv));
		assertEquals("老板", Harness.text(a, R.id.main_rolename_tv));

		Harness.click(a, R.id.main_shsk_btn);
		Harness.opened(a, SH1_SHSK_InputMoney.class);
		Harness.click(a, R.id.main_jrjy_btn);
		Harness.opened(a, SH_TodayTransaction.class);
		Harness.click(a, R.id.main_yxgl_btn);
		Harness.opened(a, SH2_YXGL_Main.class);
		Harness.click(a, R.id.main_cwgl_btn);
		Harness.opened(a, SH3_CWGL_Main.class);
		Harness.click(a, R.id.main_glzx_btn);
		Harness.opened(a, SH4_GLZX_Main.class);
		Harness.click(a, R.id.main_sjlm_btn);
		Harness.opened(a, SH5_SJLM_ShangJiaLianMeng.class);
		Harness.click(a, R.id.main_kfrx_btn);
		// The hotline row starts a CALL intent to the service number rather than a screen, so it
		// is read from the started-activity queue.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:4001234567", call.getDataString());

		// a branch cashier may not open 财务管理
		xmTools.shardTools().setUser(new UserInfo("2002", "13800000002", "2", "收银员", "1002", "5", "恒联生活思明分店", "1", "0"));
		Harness.click(a, R.id.main_cwgl_btn);
		assertEquals("权限不够，此功能无法启用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// logged out, the functions ask for the login, and 登录 opens it
		Harness.click(a, R.id.main_logout_tv);
		// Logging out swaps the login and logout views and blanks the user name; the later clicks
		// then take the logged-out branch.
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_login_tv).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.main_logout_tv).getVisibility());
		assertEquals("", Harness.text(a, R.id.main_username_tv));
		Harness.click(a, R.id.main_yxgl_btn);
		Harness.opened(a, SH_Login.class);
		assertEquals("此功能需要登录后才能使用", ShadowToast.getTextOfLatestToast());
		Harness.click(a, R.id.main_login_tv);
		Harness.opened(a, SH_Login.class);
	}

	// ---------------------------------------------------------------- 2. the older payment flow

	@Test
	public void ordinaryCollectionTakesTheBestSchemeAndAPointsCodeThenPaysOnTheReader() throws Exception {
		SH1_SHSK_InputMoney in = Harness.start(SH1_SHSK_InputMoney.class);
		Harness.click(in, R.id.shsk_ImageButton_d);
		// A decimal point as the first key is refused, so the amount can never start with ".".
		assertEquals("不能先输入点", ShadowToast.getTextOfLatestToast());
		// The keys 1,2,0,.,5,5,5 show "120.55" because the third 5 after the point is not taken;
		// the three x presses then delete ".55", which leaves "120" as the xmAmount extra.
		Harness.click(in, R.id.shsk_ImageButton1, R.id.shsk_ImageButton2, R.id.shsk_ImageButton0, R.id.shsk_ImageButton_d,
				R.id.shsk_ImageButton5, R.id.shsk_ImageButton5, R.id.shsk_ImageButton5);
		assertEquals("120.55", Harness.text(in, R.id.shsk_inputMoney_EditText));
		Harness.click(in, R.id.shsk_ImageButton_x, R.id.shsk_ImageButton_x, R.id.shsk_ImageButton_x);
		Harness.click(in, R.id.shsk_MenberNext_btn);
		Harness.click(Harness.latestPopup().getContentView().findViewById(R.id.sh1_shsk_inputmoney_pop_item_putong));
		Intent next = Harness.opened(in, SH1_SHSK_PuTongShouKuan.class);
		assertEquals("120", next.getStringExtra("xmAmount"));

		SH1_SHSK_PuTongShouKuan p = Harness.start(SH1_SHSK_PuTongShouKuan.class, next);
		// Both schemes are tried on 120 yuan: 满100减10 gives 110.00 and 9.5折 gives 114.00. The
		// lower price wins, so the spinner selects it and the discount shows 10.0.
		Harness.waitFor(() -> Harness.text(p, R.id.shsk_discount_scheme_shishou).equals("110.00"));
		assertEquals("满100元减10元", ((Spinner) p.findViewById(R.id.shsk_discount_scheme_fangan_spinner)).getSelectedItem());
		assertEquals("10.0", Harness.text(p, R.id.shsk_discount_scheme_youhui));

		// a points code worth 5 yuan, typed
		Harness.click(p, R.id.shsk_discount_scheme_shuzi_layout);
		// The points code is worth 5 yuan, so the amount due drops from 110 to 105.0 and the total
		// discount rises from 10 to 15.0.
		Harness.submitPopup("3000000001");
		Harness.waitFor(() -> Harness.text(p, R.id.shsk_discount_scheme_jifen).equals("5"));
		assertEquals("105.0", Harness.text(p, R.id.shsk_discount_scheme_shishou));
		assertEquals("15.0", Harness.text(p, R.id.shsk_discount_scheme_youhui));
		// Calling onStart directly has the same effect as coming back from another screen; the
		// typed code must not be reset or applied twice, so the due amount stays 105.0.
		p.onStart(); // back in front (after another screen): the typed code stays applied
		Harness.settle();
		assertEquals("105.0", Harness.text(p, R.id.shsk_discount_scheme_shishou));

		Harness.click(p, R.id.shsk_discount_scheme_fukuan);
		Intent done = Harness.opened(p, SH1_SHSK_Collect_Success.class);
		// Amount is passed in fen (105.00 yuan becomes 10500), while the order row keeps yuan with
		// two decimals.
		assertEquals("10500", done.getStringExtra("Amount"));
		String id = done.getStringExtra("orderId");
		JsonObject o = row("orders", "orderId", id);
		assertEquals("110.00", s(o, "amount"));
		assertEquals("105.00", s(o, "realamount"));
		// The reader has paid, but tranState stays "3" until the success screen reports the
		// payment; only then does the order change to "1".
		assertEquals("3", s(o, "tranState"));
		assertEquals("满100元减10元", s(o, "discountStyle"));
		assertEquals(DEVICE, s(o, "machineId"));
		assertTrue(s(o, "bankOrderId").length() > 0);

		// the success screen reports the payment: the order is paid and the points code used
		Harness.start(SH1_SHSK_Collect_Success.class, done);
		Harness.waitFor(() -> "1".equals(s(row("orders", "orderId", id), "tranState")));
		assertEquals(s(o, "bankOrderId"), s(row("orders", "orderId", id), "bankOrderId"));
		assertEquals("1", s(row("scoreCodes", "code", "3000000001"), "state"));
	}

	@Test
	public void discountCollectionOffersTheMembersSchemesAndPoints() throws Exception {
		// The member's spinner lists the branch's own scheme first, then its head office's, then
		// the member-level one; 满100减10 is selected, so the amount due is 110.00.
		SH1_SHSK_DiscountScheme d = discountScheme("13900000005");
		Spinner schemes = (Spinner) d.findViewById(R.id.shsk_discount_scheme_fangan_spinner);
		assertEquals("优惠收款", Harness.text(d, R.id.top_title));
		assertEquals("满100元减10元", schemes.getItemAtPosition(0));
		assertEquals("全场9.5折", schemes.getItemAtPosition(1));
		assertEquals("普通会员9.8折", schemes.getItemAtPosition(2));
		assertEquals("110.00", Harness.text(d, R.id.shsk_discount_scheme_shishou));
		assertEquals("0.58", Harness.text(d, R.id.shsk_discount_scheme_jifen));

		// Tapping this layout applies the member's 0.58 points, so 110.00 becomes 109.42.
		Harness.click(d, R.id.relativeLayout1); // use the member's points
		assertEquals("109.42", Harness.text(d, R.id.shsk_discount_scheme_shishou));
		Harness.click(d, R.id.shsk_discount_scheme_fukuan);
		Intent done = Harness.opened(d, SH1_SHSK_Collect_Success.class);
		String id = done.getStringExtra("orderId");
		JsonObject o = row("orders", "orderId", id);
		// In this flow the order row is already paid, and its bankOrderId equals the orderId.
		assertEquals("1", s(o, "tranState"));
		assertEquals(id, s(o, "bankOrderId"));
		assertEquals("110.00", s(o, "amount"));
		assertEquals("109.42", s(o, "realamount"));
		assertEquals("满100元减10元", s(o, "discountStyle"));
		assertEquals("2000000002", s(o, "cardNo"));
		// Opening the screen again for the same member shows 0.00, so the points were taken from
		// the card on payment.
		assertEquals("0.00", Harness.text(discountScheme("13900000005"), R.id.shsk_discount_scheme_jifen)); // the points are spent
	}

	@Test
	public void declinedCardInTheOlderFlowEndsOnTheFailureScreen() throws Exception {
		SH1_SHSK_DiscountScheme d = discountScheme("13900000005");
		Harness.click(d, R.id.relativeLayout1); // the member's points
		// From here on the reader declines, so payment ends on the failure screen with the order
		// in tranState "2".
		StandInUmsMposService.setDecline(true);
		Harness.click(d, R.id.shsk_discount_scheme_fukuan);
		Intent failed = Harness.opened(d, SH1_SHSK_Collect_Fail.class);
		assertEquals("2", s(row("orders", "orderId", failed.getStringExtra("orderId")), "tranState"));
		SH1_SHSK_Collect_Fail f = Harness.start(SH1_SHSK_Collect_Fail.class, failed);
		assertEquals("收款失败", Harness.text(f, R.id.result_txt));
		// The card's scoreAmount is still 58, so a declined payment spends none of the points that
		// were applied.
		assertEquals("58", s(row("members", "cardNo", "2000000002"), "scoreAmount"));
	}

	// ---------------------------------------------------------------- 3. order payment, schemes, codes

	@Test
	public void bookedOrderIsMarkedPayingThenPaidOrReorderedWhenDeclined() throws Exception {
		// The order is first booked on the reader service to get a bank order id. The listener has
		// filled booked[0] by the time bookOrder returns, so it can be read on the next line. The
		// app-side order comes from bookOrder_2 and is linked to the bank id by orderRelation_2.
		Bundle args = new Bundle();
		args.putString("amount", "5000");
		args.putString("merOrderId", "1");
		final Bundle[] booked = new Bundle[1];
		ServiceManager.getInstance().mUmsMposService.bookOrder(args, new IUmsMposResultListener.Stub() {
			@Override
			public void umsServiceResult(Bundle b) {
				booked[0] = b;
			}
		});
		String bank = booked[0].getString("orderId");
		String id = new JSONObject(Harness.post("bookOrder_2", "_amount", "5000", "orgId", "1002", "userId", "2002", "machineId", DEVICE,
				"DiscountSchemeType", "0", "yh_ID", "", "verfyCode", "", "_score", "0", "scoreCode", "", "cardNo", "")).getString("orderId");
		Harness.post("orderRelation_2", "myOrderId", id, "bankOrderId", bank);
		// These extras are everything SH_PayOrderActivity reads; amount and shuaka are yuan
		// strings that the screen shows with 元 appended.
		Intent order = new Intent(Harness.app(), SH_PayOrderActivity.class).putExtra("orderid", id).putExtra("bankorderid", bank)
				.putExtra("amount", "50.00").putExtra("shuaka", "50.00").putExtra("score", "0").putExtra("date", "2024-06-01 10:00:00")
				.putExtra("youhui", "无优惠").putExtra("youhuicode", "");

		StandInUmsMposService.setDecline(true);
		SH_PayOrderActivity a = Harness.start(SH_PayOrderActivity.class, order);
		assertEquals("50.00元", Harness.text(a, R.id.payorder_shuaka));
		assertEquals("无优惠", Harness.text(a, R.id.payorder_youhui));
		Harness.click(a, R.id.payorder_btn);
		// While the failure alert is showing, the order has tranState "3"; choosing 重新下单 finishes
		// the screen and marks the order "2" with the print-cancel error message.
		AlertDialog failed = Harness.waitForAlert();
		assertEquals("支付失败", shadowOf(failed).getTitle().toString());
		assertEquals("3", s(row("orders", "orderId", id), "tranState"));
		Harness.click(failed.getButton(AlertDialog.BUTTON_POSITIVE)); // 重新下单
		Harness.waitFor(() -> a.isFinishing());
		assertEquals("2", s(row("orders", "orderId", id), "tranState"));
		assertEquals("打印取消 支付失败", s(row("orders", "orderId", id), "errorMessage"));

		StandInUmsMposService.setDecline(false);
		// The same intent is reused with the reader approving, so one order can be retried after a
		// decline. The success extras carry its id and the booked 5000, and tranState stays "3"
		// until the success screen reports, as in the ordinary flow.
		SH_PayOrderActivity again = Harness.start(SH_PayOrderActivity.class, order);
		Harness.click(again, R.id.payorder_btn);
		Intent done = Harness.opened(again, SH1_SHSK_Collect_Success.class);
		assertEquals(id, done.getStringExtra("orderId"));
		assertEquals("5000", done.getStringExtra("Amount"));
		assertEquals("3", s(row("orders", "orderId", id), "tranState"));
	}

	@Test
	public void merchantsDiscountSchemesAreListedAndChosen() throws Exception {
		// Signing in as this user and adding an 8.8 discount for branch 1002 gives three schemes:
		// the head office's 9.5折, the new 8.8折, then the branch's 满100减10.
		Harness.signIn("13800000005");
		Harness.post("Discount_New", "orgId", "1002", "discount", "8.8", "beginDate", "2024-01-01", "endDate", "2099-12-31");
		SHSK_ReturnResult r = Harness.start(SHSK_ReturnResult.class);
		assertEquals("优惠选择", Harness.text(r, R.id.top_title));
		ListView list = r.getListView();
		Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("全场9.5折", scheme(list, 0));
		assertEquals("全场8.8折", scheme(list, 1));
		assertEquals("满100元减10元", scheme(list, 2));
		// Clicking position 2 opens a confirmation alert with the scheme text; its positive button
		// toasts that same text.
		list.performItemClick(null, 2, 2);
		AlertDialog chosen = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选中内容", shadowOf(chosen).getTitle().toString());
		assertEquals("满100元减10元", shadowOf(chosen).getMessage().toString());
		Harness.click(chosen.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("满100元减10元", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponAndMemberCodesAreCheckedThenCollectedAndAMobileIsEnrolled() throws Exception {
		SH_YanZhengYouHui y = Harness.start(SH_YanZhengYouHui.class);
		// A valid coupon code opens a popup with the issuing branch, the code, the coupon kind and
		// the validity range; 使用 then starts SH_InputMoney with the code and an empty cardnum.
		Harness.type(y, R.id.yanzheng_ma, "1000000001");
		Harness.click(y, R.id.yanzheng_sure);
		Harness.waitFor(() -> Harness.latestPopup() != null);
		View pop = Harness.latestPopup().getContentView();
		assertEquals("恒联生活思明分店", Harness.text(pop, R.id.yanzhengyouhui_pop_item_title));
		assertEquals("1000000001", Harness.text(pop, R.id.yanzhengyouhui_pop_item_ma));
		assertEquals("满100减10元优惠券", Harness.text(pop, R.id.yanzhengyouhui_pop_item_fangshi));
		assertEquals("2024-01-01至2099-12-31", Harness.text(pop, R.id.yanzhengyouhui_pop_item_time));
		Harness.click(pop.findViewById(R.id.yanzhengyouhui_pop_item_shiyong));
		assertCollects(y, "1000000001", "");

		// a scanned member card
		Harness.scan(y, R.id.yanzheng_saosao, "2000000002");
		Harness.waitForToast("已通过会员验证！");
		assertCollects(y, "", "2000000002");

		// a mobile enrolled as member; its new card then passes the card check
		Harness.type(y, R.id.yanzheng_mobile, "13912345678");
		Harness.click(y, R.id.yanzheng_fasong);
		Harness.waitForToast("您已经成功成为会员，请注意查收短信！");
		String card = s(row("members", "tel", "13912345678"), "cardNo");
		Harness.type(y, R.id.yanzheng_card, card);
		Harness.click(y, R.id.yanzheng_card_sure);
		assertCollects(y, "", card);
	}

	@Test
	public void unknownCouponCodeShowsTheServicesMessage() {
		SH_YanZhengYouHui y = Harness.start(SH_YanZhengYouHui.class);
		Harness.type(y, R.id.yanzheng_ma, "1999999999");
		Harness.click(y, R.id.yanzheng_sure);
		Harness.waitForToast("优惠码不存在");
		assertNull(shadowOf(y).getNextStartedActivity());
		// A code the service rejects shows the service's message as a toast, starts no screen and
		// clears the input field.
		assertEquals("", Harness.text(y, R.id.yanzheng_ma));
	}

	// ---------------------------------------------------------------- helpers

	/** 优惠收款 of 120 yuan as SH1_SHSK_InputMoney opens it; the mobile is typed into its popup and the schemes loaded. */
	private static SH1_SHSK_DiscountScheme discountScheme(String mobile) {
		Intent i = new Intent(Harness.app(), SH1_SHSK_DiscountScheme.class).putExtra("index", 1).putExtra("xmAmount", "120");
		SH1_SHSK_DiscountScheme d = Harness.start(SH1_SHSK_DiscountScheme.class, i);
		Harness.waitFor(() -> Harness.latestPopup() != null && Harness.latestPopup().isShowing());
		Harness.submitPopup(mobile);
		Spinner schemes = (Spinner) d.findViewById(R.id.shsk_discount_scheme_fangan_spinner);
		Harness.waitFor(() -> schemes.getCount() > 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return d;
	}

	/**
	 * Checks that the next screen started is SH_InputMoney with exactly this code and cardnum; an
	 * empty string is expected for the unused one.
	 */
	private static void assertCollects(Activity from, String code, String cardnum) {
		Intent next = Harness.opened(from, SH_InputMoney.class);
		assertEquals(code, next.getStringExtra("code"));
		assertEquals(cardnum, next.getStringExtra("cardnum"));
	}

	private static String scheme(ListView list, int i) {
		return ((DiscountSchemeCellData) list.getAdapter().getItem(i)).getScheme();
	}

	/**
	 * Returns the first row of the Store table whose field equals value.
	 */
	private static JsonObject row(String table, String field, String value) {
		return Store.first(table, field, value);
	}

	/**
	 * Reads a field of a Store row as a string, so numbers and states are compared as text.
	 */
	private static String s(JsonObject row, String field) {
		return Store.s(row, field);
	}

}
