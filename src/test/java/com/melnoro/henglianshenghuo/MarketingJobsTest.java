package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.chinaums.mpos.service.StandInUmsMposService;
import com.melnoro.itools.CustomListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Coupons, discount activities, stored-value card schemes, top-up and store activities. */
@RunWith(RobolectricTestRunner.class)
public class MarketingJobsTest {

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		// The boss session and the binding to branch 1002 go into prefs and memory, where the
		// screens reload them, before any screen starts.
		Harness.signInBoss();
		Harness.bindReader();
	}

	@After
	public void settle() {
		// Blocks until no app AsyncTask is queued or running, so a late reply cannot land in the
		// next test's fresh store.
		Harness.settle();
	}

	@Test
	public void couponsListAddForTwoBranchesAndEdit() throws Exception {
		SH2_YXGL_YouHuiQuan list = Harness.start(SH2_YXGL_YouHuiQuan.class);
		ListView lv = (ListView) list.findViewById(R.id.yxgl_youhuiquan_list);
		// The seed store holds one coupon, and waitFor idles the looper until the list's
		// background load fills the adapter.
		Harness.waitFor(() -> lv.getAdapter().getCount() == 1);
		// Texts in view order: branch, currency sign, amount, the rule line, start, "至", end, then
		// the count.
		assertEquals(List.of("恒联生活思明分店", "￥", "10", "订单满100元减10元", "2024-01-01", "至", "2099-12-31", "50张"), Harness.rowTexts(lv, 0));

		Harness.click(list, R.id.btn_add);
		// The form is started from the list's own Intent so that saveAndReturn can answer that
		// same request.
		Intent addIntent = Harness.nextStarted(list);
		Activity add = Harness.start(SH2_YXGL_YouHuiQuanAdd.class, addIntent);
		assertEquals("添加优惠券", Harness.text(add, R.id.top_title));
		// With nothing typed, the start date is the first field reported missing.
		Harness.assertToast("请输入开始时间", () -> Harness.click(add, R.id.yxgl_youhuiquanadd_submit));
		Harness.type(add, R.id.yxgl_youhuiquanadd_start, "2030-01-01");
		Harness.type(add, R.id.yxgl_youhuiquanadd_end, "2030-06-30");
		Harness.type(add, R.id.yxgl_youhuiquanadd_manfee, "200");
		Harness.type(add, R.id.yxgl_youhuiquanadd_fee, "300");
		// An amount of 300 against a threshold of 200 is refused, because the coupon must be above
		// 0 and below the threshold.
		Harness.assertToast("请输入小于消费满金额大于0的优惠券金额", () -> Harness.click(add, R.id.yxgl_youhuiquanadd_submit));
		Harness.type(add, R.id.yxgl_youhuiquanadd_fee, "20");
		Harness.type(add, R.id.yxgl_youhuiquanadd_num, "10");
		Harness.pickBranches(add, "恒联生活总店", "恒联生活思明分店");
		// Each ticked branch name is followed by a space, including the last one.
		assertEquals("恒联生活总店 恒联生活思明分店 ", Harness.text(add, R.id.yxgl_memberadd_edit_fendian));
		Harness.saveAndReturn(add, R.id.yxgl_youhuiquanadd_submit, list, addIntent);
		// One submit for two branches adds one coupon per branch, so the count goes from 1 (the
		// seed) to 3.
		Harness.waitFor(() -> lv.getAdapter().getCount() == 3);
		// The head office's new coupon has rule line "订单满200元减20元", built from threshold 200 and
		// amount 20.
		assertEquals(List.of("恒联生活总店", "￥", "20", "订单满200元减20元", "2030-01-01", "至", "2030-06-30", "10张"), Harness.rowTexts(lv, 1));
		assertEquals("恒联生活思明分店", Harness.rowTexts(lv, 2).get(0));

		lv.performItemClick(null, 2, 2);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		Activity edit = Harness.start(SH2_YXGL_YouHuiQuanAdd.class, editIntent);
		// The edit form loads the coupon in the background, and the branch field filling in shows
		// that it has arrived.
		Harness.waitFor(() -> "恒联生活思明分店".equals(Harness.text(edit, R.id.yxgl_memberadd_edit_fendian)));
		assertEquals("优惠券修改", Harness.text(edit, R.id.top_title));
		assertEquals("2030-06-30", Harness.text(edit, R.id.yxgl_youhuiquanadd_end));
		Harness.type(edit, R.id.yxgl_youhuiquanadd_end, "2030-12-31");
		Harness.type(edit, R.id.yxgl_youhuiquanadd_fee, "25");
		Harness.type(edit, R.id.yxgl_youhuiquanadd_num, "5");
		Harness.saveAndReturn(edit, R.id.yxgl_youhuiquanadd_submit, list, editIntent);
		Harness.waitFor(() -> Harness.rowTexts(lv, 2).contains("5张"));
		// Only the end date, amount and count were changed: the rule line now reads 减25, and the
		// start date stays 2030-01-01.
		assertEquals(List.of("恒联生活思明分店", "￥", "25", "订单满200元减25元", "2030-01-01", "至", "2030-12-31", "5张"), Harness.rowTexts(lv, 2));
	}

	@Test
	public void discountActivitiesAddAndEdit() throws Exception {
		SH2_YXGL_ZheKouActivity list = Harness.start(SH2_YXGL_ZheKouActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.yxgl_zhekouactivity_list);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 1);
		// The seed activity shows both dates joined by 至, then the rate.
		assertEquals(List.of("2024-01-01至2099-12-31", "9.5"), Harness.rowTexts(lv, 0));

		Harness.click(list, R.id.btn_add);
		Intent addIntent = Harness.nextStarted(list);
		Activity add = Harness.start(SH2_YXGL_ZheKouActivityAdd.class, addIntent);
		Harness.assertToast("请输入会员折扣", () -> Harness.click(add, R.id.yxgl_zhekouactivityadd_submit));
		Harness.type(add, R.id.yxgl_zhekouactivityadd_edit, ".");
		// "." alone passes the empty check but fails the range check, so the two toasts tell the
		// two validations apart.
		Harness.assertToast("请输入大于0小于10的折扣", () -> Harness.click(add, R.id.yxgl_zhekouactivityadd_submit));
		Harness.type(add, R.id.yxgl_zhekouactivityadd_edit, "8.8");
		Harness.type(add, R.id.yxgl_zhekouactivityadd_start, "2030-01-01");
		Harness.type(add, R.id.yxgl_zhekouactivityadd_end, "2030-01-31");
		// Both dates are filled but no branch is picked, so this is the next refusal.
		Harness.assertToast("请选择分店", () -> Harness.click(add, R.id.yxgl_zhekouactivityadd_submit));
		Harness.pickBranches(add, "恒联生活思明分店");
		Harness.saveAndReturn(add, R.id.yxgl_zhekouactivityadd_submit, list, addIntent);
		// One branch gives one new activity next to the seed one.
		Harness.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals(List.of("2030-01-01至2030-01-31", "8.8"), Harness.rowTexts(lv, 1));

		lv.performItemClick(null, 1, 1);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		Activity edit = Harness.start(SH2_YXGL_ZheKouActivityAdd.class, editIntent);
		Harness.waitFor(() -> "恒联生活思明分店".equals(Harness.text(edit, R.id.yxgl_memberadd_edit_fendian)));
		assertEquals("折扣活动修改", Harness.text(edit, R.id.top_title));
		Harness.type(edit, R.id.yxgl_zhekouactivityadd_edit, "7.5");
		Harness.saveAndReturn(edit, R.id.yxgl_zhekouactivityadd_submit, list, editIntent);
		// The whole row is compared because the rate is the only thing the edit changes.
		Harness.waitFor(() -> Harness.rowTexts(lv, 1).equals(List.of("2030-01-01至2030-01-31", "7.5")));
	}

	@Test
	public void branchDialogKeepsTheTickWhenARowIsReused() throws Exception {
		// startAdd passes index 0, which is how a list opens the form for adding.
		Activity add = Harness.startAdd(SH2_YXGL_ZheKouActivityAdd.class);
		// openBranches keeps clicking the field until the list dialog shows, because the branches
		// load in the background.
		Dialog d = Harness.openBranches(add);
		ListView lv = (ListView) d.findViewById(R.id.dialog_list);
		// Ticks branch 0 on a freshly built row view.
		View row0 = lv.getAdapter().getView(0, null, lv);
		((CheckBox) row0.findViewById(R.id.yxgl_fendian_dialog_list_item_checkbox)).performClick();
		// That same view is then rebound to branch 1, so the tick has to stay with branch 0's data
		// and not with the view.
		lv.getAdapter().getView(1, row0, lv); // the row scrolled away shows the other branch
		Harness.click(d.findViewById(R.id.dialog_sure));
		// Only the head office ends up chosen, although the reused view now shows the other
		// branch.
		assertEquals("恒联生活总店 ", Harness.text(add, R.id.yxgl_memberadd_edit_fendian));
	}

	@Test
	public void systemSchemeIsChosenForTheShop() throws Exception {
		SH2_YXGL_ChuZhiKaManage manage = Harness.start(SH2_YXGL_ChuZhiKaManage.class);
		ListView lv = (ListView) manage.findViewById(R.id.yxgl_chuzhikamanage_list);
		// The seed has two system schemes, and row 0, the one in use, carries the selected mark.
		Harness.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals(List.of("系统方案一", "银卡：充值满100元享9.5折", "金卡：充值满500元享9折"), Harness.rowTexts(lv, 0));
		assertEquals(R.drawable.yxgl_chuzhikamanage_list_selected, chosenMark(lv, 0));
		assertEquals(R.drawable.yxgl_chuzhikamanage_list_select, chosenMark(lv, 1));

		// Picks scheme two by tapping its mark, then submits, and waits until the marks swap.
		Harness.click(lv.getAdapter().getView(1, null, lv).findViewById(R.id.yxgl_chuzhikamanage_list_item_image));
		Harness.assertToast("提交成功！", () -> Harness.click(manage, R.id.yxgl_memberadd_submit));
		Harness.waitFor(() -> chosenMark(lv, 0) == R.drawable.yxgl_chuzhikamanage_list_select);
		assertEquals(R.drawable.yxgl_chuzhikamanage_list_selected, chosenMark(lv, 1));
		// the branch tops up on its head office's scheme: 1000元 now earns the 钻石卡 8.8折
		Activity sure = confirmTopUp("13900000005", "1000");
		// Scheme two's top level at 1000 gives 8.8折, so the amount to pay is 1000 × 0.88 = 880.00.
		assertEquals("8.8折", Harness.text(sure, R.id.yxgl_chongzhiqueren_zhekou));
		assertEquals("￥880.00", Harness.text(sure, R.id.yxgl_chongzhiqueren_zhifu));
	}

	@Test
	public void customSchemeCreatedGetsALevelAndIsRenamed() throws Exception {
		SH2_YXGL_ChuZhiKaManage manage = Harness.start(SH2_YXGL_ChuZhiKaManage.class);
		ListView lv = (ListView) manage.findViewById(R.id.yxgl_chuzhikamanage_list);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 2);
		// Before any custom scheme is saved, this tap only shows the toast 无数据.
		Harness.assertToast("无数据", () -> Harness.click(manage, R.id.yxgl_shangquantuiguangadd_man_layout));

		Harness.click(manage, R.id.btn_add);
		Intent addIntent = Harness.nextStarted(manage);
		Activity add = Harness.start(SH2_YXGL_ChuZhiKaManageAdd.class, addIntent);
		Harness.assertToast("请输入方案名称！", () -> Harness.click(add, R.id.btn_add));
		Harness.type(add, R.id.yxgl_chuzhikaadd_name, "节日方案");
		Harness.saveAndReturn(add, R.id.btn_add, manage, addIntent);
		// After the save the list holds only the new scheme, so it drops from 2 rows to 1, and the
		// scheme has no levels, so the row shows just its name.
		Harness.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(List.of("节日方案"), Harness.rowTexts(lv, 0));

		lv.performItemClick(null, 0, 0);
		Intent editIntent = shadowOf(manage).getNextStartedActivity();
		Activity edit = Harness.start(SH2_YXGL_ChuZhiKaManageAdd.class, editIntent);
		assertEquals("自定义方案修改", Harness.text(edit, R.id.top_title));
		ListView levels = (ListView) edit.findViewById(R.id.yxgl_chuzhikaadd_list);
		// The footer button adds a level, and the level form's result goes back to the scheme
		// form, not to the list.
		Harness.click(edit, R.id.yxgl_chuzhikaadd_list_bottom_item_btn);
		Intent contentIntent = Harness.nextStarted(edit);
		Activity content = Harness.start(SH2_YXGL_ChuZhiKaContentAdd.class, contentIntent);
		Harness.assertToast("请输入储值卡名称", () -> Harness.click(content, R.id.yxgl_chuzhikacontentadd_submit));
		Harness.type(content, R.id.yxgl_chuzhikacontentadd_mingchen, "白金卡");
		Harness.type(content, R.id.yxgl_chuzhikacontentadd_zhekou, ".");
		Harness.assertToast("请输入大于0小于10的折扣", () -> Harness.click(content, R.id.yxgl_chuzhikacontentadd_submit));
		Harness.type(content, R.id.yxgl_chuzhikacontentadd_zhekou, "9.2");
		Harness.type(content, R.id.yxgl_chuzhikacontentadd_qigou, "300");
		// The minimum is 300 and the upgrade amount is 800, and the remark is the next field
		// checked.
		Harness.type(content, R.id.yxgl_chuzhikacontentadd_shengji, "800");
		Harness.assertToast("请输入规则说明", () -> Harness.click(content, R.id.yxgl_chuzhikacontentadd_submit));
		Harness.type(content, R.id.yxgl_chuzhikacontentadd_remark, "充值满300元即可办理");
		Harness.saveAndReturn(content, R.id.yxgl_chuzhikacontentadd_submit, edit, contentIntent);
		Harness.waitFor(() -> levels.getAdapter().getCount() == 2); // the level and the footer
		// The row joins the name, the minimum 300 and the discount 9.2; the upgrade amount 800 is
		// not shown.
		assertEquals(List.of("白金卡：充值满300元享9.2折"), Harness.rowTexts(levels, 0));

		levels.performItemClick(null, 0, 0);
		Intent levelIntent = Harness.nextStarted(edit);
		Activity level = Harness.start(SH2_YXGL_ChuZhiKaContentAdd.class, levelIntent);
		Harness.type(level, R.id.yxgl_chuzhikacontentadd_mingchen, "钻石卡");
		Harness.type(level, R.id.yxgl_chuzhikacontentadd_zhekou, "8.5");
		// Editing a level changes its name and discount, while the minimum stays 300 in the row.
		Harness.saveAndReturn(level, R.id.yxgl_chuzhikacontentadd_submit, edit, levelIntent);
		Harness.waitFor(() -> Harness.rowTexts(levels, 0).equals(List.of("钻石卡：充值满300元享8.5折")));

		Harness.type(edit, R.id.yxgl_chuzhikaadd_name, "节日方案二");
		Harness.saveAndReturn(edit, R.id.btn_add, manage, editIntent);
		Harness.waitFor(() -> Harness.rowTexts(lv, 0).get(0).equals("节日方案二"));
		// The renamed scheme keeps its one edited level.
		assertEquals(List.of("节日方案二", "钻石卡：充值满300元享8.5折"), Harness.rowTexts(lv, 0));
		// There is still a single scheme, so the edit replaced it rather than adding another.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void topUpIsPaidOnTheReaderAndGrowsTheBalance() throws Exception {
		SH2_YXGL_ChongZhiQueRen sure = confirmTopUp("13900000005", "500");
		// At 500 the seed scheme gives 9折, so the amount to pay is 500 × 0.9 = 450.00; the 200.00
		// balance and 58.00 spend come from the seed member.
		assertEquals(List.of("￥450.00", "9折", "500.00元", "200.00元", "58.00元", "13900000005"),
				List.of(Harness.text(sure, R.id.yxgl_chongzhiqueren_zhifu), Harness.text(sure, R.id.yxgl_chongzhiqueren_zhekou),
						Harness.text(sure, R.id.yxgl_chongzhiqueren_chongzhi), Harness.text(sure, R.id.yxgl_chongzhiqueren_shengyu),
						Harness.text(sure, R.id.yxgl_chongzhiqueren_sumxiaofei), Harness.text(sure, R.id.yxgl_chongzhiqueren_mobile)));
		// confirmTopUp waited for a toast, and booking the order is what shows 下单成功.
		assertEquals("下单成功", Harness.waitForToast());
		Harness.click(sure, R.id.yxgl_chongzhiqueren_submit);
		Intent done = Harness.opened(sure, SH1_SHSK_Collect_Success.class);
		// The success screen gets the order id the confirmation screen booked, and the
		// confirmation screen finishes.
		assertEquals(sure.serviceOrderId, done.getStringExtra("orderId"));
		assertTrue(sure.isFinishing());

		// The next top-up shows a balance of 700.00, which is 200 plus the 500 just paid.
		assertEquals("700.00元", Harness.text(confirmTopUp("13900000005", "100"), R.id.yxgl_chongzhiqueren_shengyu));
	}

	@Test
	public void declinedTopUpOpensTheFailScreenAndKeepsTheBalance() throws Exception {
		SH2_YXGL_ChongZhiQueRen sure = confirmTopUp("13900000005", "500");
		assertEquals("下单成功", Harness.waitForToast());
		// The decline is set after booking, so only the payment on the reader fails.
		StandInUmsMposService.setDecline(true);
		Harness.click(sure, R.id.yxgl_chongzhiqueren_submit);
		Intent done = Harness.opened(sure, SH1_SHSK_Collect_Fail.class);
		assertEquals(sure.serviceOrderId, done.getStringExtra("orderId"));
		// The balance stays at 200.00 because the declined payment added nothing.
		assertEquals("200.00元", Harness.text(confirmTopUp("13900000005", "100"), R.id.yxgl_chongzhiqueren_shengyu));
	}

	@Test
	public void unknownMobileAtTopUpIsRefused() throws Exception {
		SH2_YXGL_ChuZhiKaChongZhi a = Harness.start(SH2_YXGL_ChuZhiKaChongZhi.class);
		Harness.type(a, R.id.yxgl_chuzhikachongzhi_mobile, "13111111111");
		Harness.type(a, R.id.yxgl_chuzhikachongzhi_fee, "500");
		Harness.assertToast("该手机号不是本店会员", () -> Harness.click(a, R.id.yxgl_chuzhikachongzhi_submit));
		// The refusal comes before any screen is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void storeActivitiesFromTheHomeGridRefreshAndDetail() throws Exception {
		// Opens tab 0 as the boss (type 1).
		Activity main = Harness.main(0, 1);
		GridView grid = (GridView) main.findViewById(R.id.sh1_hlsh_fragment_gridview);
		assertTrue(Harness.texts(grid.getAdapter().getView(2, null, grid)).contains("店铺活动"));
		grid.performItemClick(null, 2, 2);
		Intent next = Harness.nextStarted(main);
		// Grid item 2, 店铺活动, passes the bound branch 1002 as its id.
		assertEquals("1002", next.getStringExtra("id"));
		SH2_YXGL_DianPuActivity a = Harness.start(SH2_YXGL_DianPuActivity.class, next);
		CustomListView lv = (CustomListView) a.findViewById(R.id.mylist);
		// the coupons group has a row and the last group (折扣活动) is empty: the list still shows
		Harness.waitFor(() -> lv.getAdapter() != null && lv.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.norecord_layout).getVisibility());
		// Position 0 is the pull-down header, so row 1 is the first coupon, shown under its group
		// title 优惠券.
		assertEquals(List.of("优惠券", "订单满100元减10元", "2024-01-01至2099-12-31"), Harness.rowTexts(lv, 1));

		Activity add = Harness.startAdd(SH2_YXGL_YouHuiQuanAdd.class);
		Harness.type(add, R.id.yxgl_youhuiquanadd_start, "2030-01-01");
		Harness.type(add, R.id.yxgl_youhuiquanadd_end, "2030-01-31");
		Harness.type(add, R.id.yxgl_youhuiquanadd_manfee, "50");
		Harness.type(add, R.id.yxgl_youhuiquanadd_fee, "5");
		Harness.type(add, R.id.yxgl_youhuiquanadd_num, "20");
		Harness.pickBranches(add, "恒联生活思明分店");
		// The coupon is saved straight from the form, with no list to return to.
		Harness.assertToast("提交成功！", () -> Harness.click(add, R.id.yxgl_youhuiquanadd_submit));

		Harness.pull(lv);
		// After the pull, the list reloads the activities and now holds the seed coupon and the
		// new one.
		Harness.waitFor(() -> lv.getAdapter().getCount() == 3); // the pull-down header and two rows
		// The new coupon is the second in its group, so its row shows no group title.
		assertEquals(List.of("订单满50元减5元", "2030-01-01至2030-01-31"), Harness.rowTexts(lv, 2));
		lv.performItemClick(null, 2, 2);
		Activity detail = Harness.follow(a);
		// The detail screen shows the coupon's rule line, its dates, and the group name 优惠券 as the
		// remark.
		assertEquals(List.of("订单满50元减5元", "2030-01-01至2030-01-31", "优惠券"), List.of(Harness.text(detail, R.id.dianpuactivitydetail_mingcheng),
				Harness.text(detail, R.id.dianpuactivitydetail_shijian), Harness.text(detail, R.id.dianpuactivitydetail_remark)));
	}

	// --- helpers ---

	/** 储值卡充值: the member's mobile and the amount, then the confirmation screen it opens (order booked on the reader). */
	private static SH2_YXGL_ChongZhiQueRen confirmTopUp(String mobile, String amount) throws Exception {
		SH2_YXGL_ChuZhiKaChongZhi a = Harness.start(SH2_YXGL_ChuZhiKaChongZhi.class);
		Harness.type(a, R.id.yxgl_chuzhikachongzhi_mobile, mobile);
		Harness.type(a, R.id.yxgl_chuzhikachongzhi_fee, amount);
		Harness.click(a, R.id.yxgl_chuzhikachongzhi_submit);
		// The reset comes after submit and before follow, so the awaited toast is the confirmation
		// screen's own.
		ShadowToast.reset();
		SH2_YXGL_ChongZhiQueRen sure = (SH2_YXGL_ChongZhiQueRen) Harness.follow(a);
		// Waits for the booking reply's toast, so callers can read the screen's filled fields and
		// the booked order id.
		Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return sure;
	}

	private static int chosenMark(ListView lv, int position) {
		// Builds a fresh row each time, so the mark reflects the adapter's current data and not a
		// view that might be stale.
		View image = lv.getAdapter().getView(position, null, lv).findViewById(R.id.yxgl_chuzhikamanage_list_item_image);
		// Returns the drawable resource the mark's background was created from, either the
		// selected or the unselected one.
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}
}
