/*
 * Walks the payment flow screen by screen under Robolectric. SH_InputMoney builds an amount from
 * keypad taps and passes it as the "amount" extra to SH_SureOrderActivity. That screen applies
 * member, booking, coupon and points codes, typed or scanned, and charges the card. It hands the
 * amount in cents to SH1_SHSK_Collect_Success, whose screen is where the order first counts toward
 * today's total, where T+0 is applied for and from which a used coupon code becomes spent. Service
 * state is read back through Harness.post, and the member-card tests take the sent SMS code from
 * Store.
 */
package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import appsrv.Store;

import com.chinaums.mpos.service.StandInUmsMposService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Take a payment (amount, order confirmation with discount codes, card payment, success screen) and issue a member card. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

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

	// ---------------------------------------------------------------- 1. 输入金额

	@Test
	public void keypadTakesTwoDecimalsAndOpensTheOrder() {
		SH_InputMoney a = Harness.start(SH_InputMoney.class);
		// An empty amount is refused with a toast before anything opens.
		Harness.click(a, R.id.inputmoney_shoukuan);
		assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
		// A decimal point as the first key is rejected.
		Harness.click(a, R.id.inputmoney_point);
		assertEquals("不能先输入点", ShadowToast.getTextOfLatestToast());
		// "0.00" is accepted by the keypad but refused at checkout as a zero amount.
		Harness.click(a, R.id.inputmoney_0, R.id.inputmoney_point, R.id.inputmoney_0, R.id.inputmoney_0);
		Harness.click(a, R.id.inputmoney_shoukuan);
		assertEquals("请输入正确消费金额", ShadowToast.getTextOfLatestToast());
		Harness.click(a, R.id.inputmoney_deleteall);
		// Eleven digits are all accepted and passed on unchanged as "11111111111".
		for (int i = 0; i < 11; i++) {
			Harness.click(a, R.id.inputmoney_1);
		}
		Harness.click(a, R.id.inputmoney_shoukuan);
		assertEquals("11111111111", Harness.opened(a, SH_SureOrderActivity.class).getStringExtra("amount"));
		// The field starts empty again after the previous checkout. A third decimal (the 5) and a
		// second point are ignored, leaving 12.34.
		Harness.click(a, R.id.inputmoney_1, R.id.inputmoney_2, R.id.inputmoney_point, R.id.inputmoney_3, R.id.inputmoney_4,
				R.id.inputmoney_5, R.id.inputmoney_point);
		assertEquals("12.34", Harness.text(a, R.id.inputmoney_txt));
		// Delete removes the last digit, so 12.34 becomes 12.3, and 6 makes it 12.36.
		Harness.click(a, R.id.inputmoney_delete);
		Harness.click(a, R.id.inputmoney_6);
		Harness.click(a, R.id.inputmoney_shoukuan);
		Intent next = Harness.opened(a, SH_SureOrderActivity.class);
		assertEquals("12.36", next.getStringExtra("amount"));
		assertEquals("", Harness.text(a, R.id.inputmoney_txt));
	}

	// ---------------------------------------------------------------- 2. 确认订单并刷卡

	@Test
	public void payOpensSuccessAndRecordsTheOrder() throws Exception {
		SH_SureOrderActivity s = order("12.34");
		assertEquals("￥12.34", Harness.text(s, R.id.sureorder_xiaofei));
		assertEquals("无优惠", Harness.text(s, R.id.sureorder_fangshi));
		Harness.click(s, R.id.sureorder_btn);
		Intent next = Harness.opened(s, SH1_SHSK_Collect_Success.class);
		// The card amount is in cents: ￥12.34 becomes "1234".
		assertEquals("1234", next.getStringExtra("Amount"));
		assertEquals(StandInUmsMposService.CARD_NO, next.getStringExtra("pAccount"));
		// Nothing is recorded at this point; the total only reaches 12.34 once the success screen
		// has been opened, as the wait below shows.
		assertEquals("0.00", todayTotal());

		Activity ok = Harness.start(SH1_SHSK_Collect_Success.class, next);
		assertEquals("收款成功", Harness.text(ok, R.id.result_txt));
		assertEquals("12.34元", Harness.text(ok, R.id.result_money));
		assertEquals(StandInUmsMposService.CARD_NO, Harness.text(ok, R.id.result_csn));
		Harness.waitFor(() -> "12.34".equals(todayTotal()));
	}

	@Test
	public void declinedCardOffersRetryAndReorder() throws Exception {
		// Makes the card service decline every payment, so the failure dialog appears instead of
		// the success screen.
		StandInUmsMposService.setDecline(true);
		SH_SureOrderActivity s = order("50");
		Harness.click(s, R.id.sureorder_btn);
		AlertDialog d = Harness.waitForAlert();
		assertEquals("交易失败，发卡行拒绝交易", shadowOf(d).getTitle().toString());
		assertEquals("继续支付", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("联系客服", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// Reorder returns to the main screen with index 0 and type 1, and the declined payment
		// adds nothing to today's total.
		Harness.click(d.getButton(DialogInterface.BUTTON_NEGATIVE)); // 重新下单
		Intent main = Harness.opened(s, SH_MainFragmentActivity.class);
		assertEquals(0, main.getIntExtra("index", -1));
		assertEquals(1, main.getIntExtra("type", -1));
		assertEquals("0.00", todayTotal());
	}

	// ---------------------------------------------------------------- 3. 优惠码（输入或扫描）

	@Test
	public void discountCodesTypedOrScanned() throws Exception {
		SH_SureOrderActivity s = order("100");
		Harness.scan(s, R.id.sureorder_erweima_layout, "2000000001");
		Harness.waitForToast("已通过会员验证！");
		assertEquals("会员优惠  金卡会员 9.5折", Harness.text(s, R.id.sureorder_fangshi));

		typeCode(s, "9000000001");
		Harness.waitForToast("预约验证成功：13900000002 2099-12-31 18:00");

		typeCode(s, "3000000001");
		Harness.waitFor(() -> "5元".equals(Harness.text(s, R.id.sureorder_jifen)));
		// 95.0 is the 100 less the 5 the points code is worth.
		assertEquals("95.0", Harness.text(s, R.id.sureorder_shishou));
		Harness.click(s, R.id.sureorder_btn);
		Intent next = Harness.nextStarted(s);
		assertEquals("9500", next.getStringExtra("Amount")); // the card is charged what the points leave
	}

	@Test
	public void rejectedPointsCodeRestoresTheFullAmount() {
		SH_SureOrderActivity s = order("100");
		typeCode(s, "3000000001");
		Harness.waitFor(() -> "5元".equals(Harness.text(s, R.id.sureorder_jifen)));
		// A rejected second points code drops the earlier 5-yuan deduction, so the card is charged
		// the full 10000 cents.
		typeCode(s, "3999999999");
		Harness.waitForToast("积分码不存在");
		Harness.click(s, R.id.sureorder_btn);
		assertEquals("10000", Harness.nextStarted(s).getStringExtra("Amount"));
	}

	@Test
	public void unknownCodeShowsTheServiceMessage() {
		SH_SureOrderActivity s = order("100");
		typeCode(s, "1999999999");
		Harness.waitForToast("优惠码不存在");
		// An unknown code changes neither the discount line nor the ￥100 to collect.
		assertEquals("无优惠", Harness.text(s, R.id.sureorder_fangshi));
		assertEquals("￥100", Harness.text(s, R.id.sureorder_shishou));
	}

	// ---------------------------------------------------------------- 4. 收款成功页

	@Test
	public void successScreenAppliesForTPlusZeroAndRedeemsTheCoupon() throws Exception {
		SH_SureOrderActivity s = order("120");
		typeCode(s, "1000000001");
		// The 满100减10元 coupon applies because the 120 order is over 100.
		Harness.waitFor(() -> "满100减10元优惠券".equals(Harness.text(s, R.id.sureorder_fangshi)));
		Harness.click(s, R.id.sureorder_btn);
		Activity ok = Harness.start(SH1_SHSK_Collect_Success.class, Harness.nextStarted(s));
		Harness.waitFor(() -> ok.findViewById(R.id.result_layout_1).getVisibility() == View.VISIBLE);
		assertEquals("8.8", Harness.text(ok, R.id.result_layout_1_txt));
		assertEquals("折活动优惠券", Harness.text(ok, R.id.result_layout_1_danwei));
		assertEquals("(海湾烘焙坊)", Harness.text(ok, R.id.result_layout_2_fullname));
		assertEquals("满50元即可使用", Harness.text(ok, R.id.result_layout_2_content));
		// An alliance coupon fills layouts 1 and 2 while layout 3 stays hidden.
		assertEquals(View.GONE, ok.findViewById(R.id.result_layout_3).getVisibility());

		assertEquals(View.VISIBLE, ok.findViewById(R.id.result_layout).getVisibility());
		// Applying for T+0 marks the button 已提交 and shows the payout-time toast.
		Harness.click(ok, R.id.result_image_layout_2);
		Harness.waitFor(() -> Harness.text(ok, R.id.result_image_txt).equals("已提交"));
		assertTrue(ShadowToast.showedToast("提交成功！款额将在最近的10、12、15、17点到账"));

		Harness.click(ok, R.id.result_submit_btn); // 完成
		Harness.opened(ok, SH_MainFragmentActivity.class);
		// After 完成, the coupon used for this 120 order at org 1002 is reported as already used by
		// the service.
		assertEquals("该优惠码已使用", new JSONObject(Harness.post("getPreferentialByCode", "code", "1000000001", "orgId", "1002",
				"amount", "120")).getString("msgbox"));
	}

	@Test
	public void successScreenGivesAnAllianceCouponAndFinishesWithoutCode() throws Exception {
		// as the top-up screen opens it: no "code" extra
		Intent i = new Intent(Harness.app(), SH1_SHSK_Collect_Success.class);
		i.putExtra("resultInfo", "充值成功").putExtra("orderId", "").putExtra("Amount", "5000");
		// Started with the extras the top-up screen gives, with an empty order id and 5000 cents.
		Activity ok = Harness.start(SH1_SHSK_Collect_Success.class, i);
		Harness.waitFor(() -> ok.findViewById(R.id.result_layout_1).getVisibility() == View.VISIBLE);
		Harness.click(ok, R.id.result_layout_1_lingqu);
		// Claiming the coupon takes a mobile number in the popup; success returns to the main
		// screen.
		Harness.submitPopup("13912345678");
		Harness.waitForToast("您已成功获取一张优惠券！");
		Harness.opened(ok, SH_MainFragmentActivity.class);

		Activity again = Harness.start(SH1_SHSK_Collect_Success.class, i);
		Harness.click(again, R.id.result_submit_btn); // 完成: a missing "code" counts as ""
		Harness.opened(again, SH_MainFragmentActivity.class);
	}

	// ---------------------------------------------------------------- 5. 发会员卡

	@Test
	public void issueMemberCardThenItIsFoundAtCheckout() throws Exception {
		SH_BeMember m = Harness.start(SH_BeMember.class);
		Harness.type(m, R.id.bemember_mobile, "13912345678");
		Harness.click(m, R.id.bemember_code_btn);
		Harness.waitForToast("发送成功！请注意查收");
		// The code is read from the smsCodes record stored for this mobile, so the test uses
		// whatever code was generated.
		Harness.type(m, R.id.bemember_code, Store.s(Store.first("smsCodes", "mobile", "13912345678"), "smsCode")); // the code the SMS carried
		Harness.click(m, R.id.bemember_submit_btn);
		Harness.waitForToast("您已经成功成为会员，请注意查收短信！");
		// Success finishes the screen; the wrong-code test below checks that a refusal leaves it
		// open.
		assertTrue(m.isFinishing());

		SH_SureOrderActivity s = order("30");
		typeCode(s, "2000000003"); // the card number after the seed's two
		Harness.waitForToast("已通过会员验证！");
		// The newly issued card starts at the 普通会员 level with its 9.8 rate.
		assertEquals("会员优惠  普通会员 9.8折", Harness.text(s, R.id.sureorder_fangshi));
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		SH_BeMember m = Harness.start(SH_BeMember.class);
		Harness.type(m, R.id.bemember_mobile, "13912345678");
		Harness.click(m, R.id.bemember_code_btn);
		Harness.waitForToast("发送成功！请注意查收");
		Harness.type(m, R.id.bemember_code, "000000");
		Harness.click(m, R.id.bemember_submit_btn);
		// A code that does not match the one sent is refused with a toast, and the screen stays
		// open.
		assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static SH_SureOrderActivity order(String amount) {
		// Starts the confirmation screen the way SH_InputMoney does, with the amount as a yuan
		// string in the "amount" extra.
		Intent i = new Intent(Harness.app(), SH_SureOrderActivity.class).putExtra("amount", amount);
		return Harness.start(SH_SureOrderActivity.class, i);
	}

	/** 数字码: the popup's field and 确定. */
	private static void typeCode(SH_SureOrderActivity s, String code) {
		// Opens the numeric-code popup and submits the code in it, the typed alternative to
		// scanning.
		Harness.click(s, R.id.sureorder_shuzi_layout);
		Harness.submitPopup(code);
	}

	/** Today's successful total of the branch, as the home tab's getMyTransInfo sums it. */
	private static String todayTotal() {
		try {
			// Reads the branch's todayDec figure. Checked exceptions are wrapped so the call works
			// inside assertions and the waitFor condition.
			return new JSONObject(Harness.post("getMyTransInfo", "orgId", "1002")).getString("todayDec");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
