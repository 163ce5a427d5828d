/*
 * Robolectric tests for the alliance and business-circle screens as the boss account, which setUp
 * signs in before every test. They join partner promotions from the 商家联盟 tab, hand out coupons
 * from 我的商家联盟, and read the business circle's own promotions, promotion commissions and earnings.
 * They also add discount, spend-and-save and points promotions through their forms, checking each
 * validation toast in order, and list alliance activities grouped by month. Most checks wait for a
 * list adapter to reach an expected count, then compare the row texts read through Harness
 * helpers. allianceTab opens the main screen on the alliance tab and waits for its two partner
 * rows.
 */
package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 商家联盟 tab, 商圈联盟, promotion earnings, adding promotions, alliance activities. */
@RunWith(RobolectricTestRunner.class)
public class AllianceJobsTest {

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		Harness.signInBoss();
	}

	@After
	public void settle() {
		Harness.settle();
	}

	@Test
	public void allianceTabJoinsAPromotionAndMyAllianceHandsOutACoupon() throws Exception {
		// Row 0 (鹭岛咖啡) is already joined and row 1 (海湾烘焙坊) is not. Row 0 also shows its rate,
		// scope, date range and the 100 coupons on offer.
		Activity main = allianceTab();
		ListView lv = (ListView) main.findViewById(R.id.sjlm_shangjialianmeng_list);
		assertTrue(Harness.rowTexts(lv, 0).containsAll(List.of("鹭岛咖啡", "0.53%", "全场饮品", "2024-01-01至2099-12-31", "100", "已加入")));
		assertTrue(Harness.rowTexts(lv, 1).containsAll(List.of("海湾烘焙坊", "满50元", "未加入")));

		// Clicking an unjoined row's popup asks for confirmation. Confirming shows the welcome
		// toast, and the row then reloads as 已加入.
		View pop = Harness.rowPopup(lv, 1);
		assertEquals("您确定加入该联盟吗？", Harness.text(pop, R.id.sjlm_popview_join_item_txt));
		Harness.assertToast("恭喜您！成功加入我们！", () -> Harness.click(pop.findViewById(R.id.sjlm_popview_join_item_sure)));
		Harness.waitFor(() -> Harness.rowTexts(lv, 1).contains("已加入"));

		Harness.click(main, R.id.sjlm_shangjialianmeng_me);
		Activity me = Harness.follow(main);
		assertEquals("我的商家联盟", Harness.text(me, R.id.top_title));
		ListView mine = (ListView) me.findViewById(R.id.sjlm_shangjialianmengme_list);
		// After joining, 我的商家联盟 lists two promotions. The one just joined shows 99 coupons left.
		Harness.waitFor(() -> mine.getAdapter().getCount() == 2);
		assertTrue(Harness.rowTexts(mine, 1).containsAll(List.of("海湾烘焙坊", "满50元", "99")));

		// 发券: a customer's mobile gets a coupon of the joined promotion, one fewer left
		Harness.click(mine.getAdapter().getView(1, null, mine).findViewById(R.id.sjlm_shangjialianmengme_list_item_right_layout));
		// A 7-digit mobile is refused. An 11-digit one gets the coupon, and the left count drops
		// by one, from 99 to 98.
		Harness.assertToast("请输入正确的手机号", () -> Harness.submitPopup("1390000"));
		Harness.assertToast("获取成功！！", () -> Harness.submitPopup("13900000009"));
		Harness.waitFor(() -> Harness.rowTexts(mine, 1).contains("98"));
	}

	@Test
	public void joiningAPromotionAlreadyJoined() throws Exception {
		Activity main = allianceTab();
		ListView lv = (ListView) main.findViewById(R.id.sjlm_shangjialianmeng_list);
		// For a row already joined, the popup text changes, and confirming only closes the popup
		// without any toast.
		View pop = Harness.rowPopup(lv, 0);
		assertEquals("您已经加入该联盟了！", Harness.text(pop, R.id.sjlm_popview_join_item_txt));
		ShadowToast.reset();
		Harness.click(pop.findViewById(R.id.sjlm_popview_join_item_sure));
		assertFalse(Harness.latestPopup().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());

		// another device of the shop joins 海湾烘焙坊 meanwhile; this screen's list still says 未加入
		Activity other = allianceTab();
		ListView lv2 = (ListView) other.findViewById(R.id.sjlm_shangjialianmeng_list);
		// A second main screen joins row 1 while the first screen still shows 未加入. Trying to join
		// from the stale row gets the already-joined toast, so the refusal does not depend only on
		// what the list shows.
		Harness.assertToast("恭喜您！成功加入我们！", () -> Harness.click(Harness.rowPopup(lv2, 1).findViewById(R.id.sjlm_popview_join_item_sure)));
		assertTrue(Harness.rowTexts(lv, 1).contains("未加入"));
		Harness.assertToast("您已经加入该联盟了！", () -> Harness.click(Harness.rowPopup(lv, 1).findViewById(R.id.sjlm_popview_join_item_sure)));
	}

	@Test
	public void businessCircleShowsMyPromotionsSpendingAndEarnings() throws Exception {
		// The business circle screen lists the shop's own promotions: one seeded 满100减10 with 50
		// coupons and a 2% commission. Its add button opens the add screen.
		Activity sq = Harness.start(SH2_YXGL_ShangQuanLianMeng.class);
		assertEquals("商圈联盟管理", Harness.text(sq, R.id.top_title));
		ListView lv = (ListView) sq.findViewById(R.id.yxgl_shangquanlianmeng_list);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(Harness.rowTexts(lv, 0).containsAll(List.of("满100元减10元", "50", "2%")));
		Harness.click(sq, R.id.btn_add);
		Harness.opened(sq, SH2_YXGL_ShangQuanTuiGuangAdd.class);

		// 推广: 鹭岛咖啡 promotes my 满减, handed out 2 coupons, 1 used → 2.00 commission
		Harness.click(sq, R.id.yxgl_shangquanlianmeng_tuiguang_layout);
		Activity tg = Harness.follow(sq);
		ListView tl = (ListView) tg.findViewById(R.id.yxgl_shangquantuiguang_list);
		Harness.waitFor(() -> tl.getAdapter().getCount() == 1);
		assertTrue(Harness.rowTexts(tl, 0).containsAll(List.of("鹭岛咖啡", "推广数量：2张", "推广佣金总额：2.00")));
		tl.performItemClick(null, 0, 0);
		Intent di = Harness.nextStarted(tg);
		// The row opens the detail with the promotion id and the partner's join id as extras. The
		// detail then shows the partner's name and address, the 2% rate, the rule, the 2 coupons
		// handed out and the 2.00 commission.
		assertEquals("6101", di.getStringExtra("id"));
		assertEquals("8002", di.getStringExtra("joinid"));
		Activity d = Harness.start(SH2_YXGL_ShangQuanTuiGuangDetail.class, di);
		Harness.waitFor(() -> "鹭岛咖啡".equals(Harness.text(d, R.id.yxgl_shangquantuiguangdetail_dianming)));
		assertEquals("厦门市思明区中山路88号", Harness.text(d, R.id.yxgl_shangquantuiguangdetail_address));
		assertEquals("2%", Harness.text(d, R.id.yxgl_shangquantuiguangdetail_yongjin));
		assertEquals("满100元减10元", Harness.text(d, R.id.yxgl_shangquantuiguangdetail_fangshi));
		assertEquals("2", Harness.text(d, R.id.yxgl_shangquantuiguangdetail_zhangshu));
		assertEquals("2.00", Harness.text(d, R.id.yxgl_shangquantuiguangdetail_sumfee));

		// 收益: used coupons of others' promotions handed out by the shop and its branch, 0.53 + 0.20
		Harness.click(sq, R.id.yxgl_shangquanlianmeng_shouyi_layout);
		Activity sy = Harness.follow(sq);
		ListView sl = (ListView) sy.findViewById(R.id.yxgl_shangquanshouyi_list);
		Harness.waitFor(() -> sl.getAdapter().getCount() == 2);
		// The total ￥0.73 is the sum of the two rows: 0.53 + 0.20.
		assertEquals("￥0.73", Harness.text(sy, R.id.yxgl_shangquanlianmeng_shouyi_sum));
		assertTrue(Harness.rowTexts(sl, 0).containsAll(List.of("鹭岛咖啡", "1张", "￥0.53")));
		assertTrue(Harness.rowTexts(sl, 1).containsAll(List.of("海湾烘焙坊", "1张", "￥0.20")));
	}

	@Test
	public void addDiscountPromotionForABranch() throws Exception {
		// Discount form checks run in this order: empty discount, a lone "." that is not a number,
		// start after end, missing count, and missing branch. Commission is typed before the
		// branch check, so no commission message appears.
		Activity add = Harness.start(SH2_YXGL_ShangQuanTuiGuangAdd.class);
		ListView lv = (ListView) add.findViewById(R.id.yxgl_shangquantuiguangadd_list);
		Harness.click(add, R.id.btn_add);
		Intent req = Harness.nextStarted(add);
		Activity f = Harness.start(SH2_YXGL_ShangQuanTuiGuangAddZheKou.class, req);
		int submit = R.id.yxgl_shangquantuiguangaddzhekou_submit;
		Harness.assertToast("请输入折扣", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddzhekou_zhekou, ".");
		Harness.assertToast("请输入正确的数字", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddzhekou_zhekou, "8.8");
		Harness.type(f, R.id.yxgl_shangquantuiguangaddzhekou_start, "2030-02-01");
		Harness.type(f, R.id.yxgl_shangquantuiguangaddzhekou_end, "2030-01-01");
		Harness.assertToast("请选择开始时间的时间小于结束时间", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddzhekou_end, "2030-12-31");
		Harness.assertToast("请输入推广数量", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddzhekou_num, "20");
		Harness.type(f, R.id.yxgl_shangquantuiguangaddzhekou_yongjin, "1.5");
		Harness.assertToast("请选择分店", () -> Harness.click(f, submit));
		Harness.pickBranches(f, "恒联生活思明分店");
		// Saving returns to the add screen with the request intent. The new row shows 8.8折 with 20
		// coupons and commission 1.5.
		Harness.saveAndReturn(f, submit, add, req);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(Harness.rowTexts(lv, 0).containsAll(List.of("8.8折", "( 20张 / 1.5)")));

		// The new promotion also appears second in the business circle list, where the commission
		// 1.5 is shown as 1.5%.
		Activity sq = Harness.start(SH2_YXGL_ShangQuanLianMeng.class);
		ListView all = (ListView) sq.findViewById(R.id.yxgl_shangquanlianmeng_list);
		Harness.waitFor(() -> all.getAdapter().getCount() == 2);
		assertTrue(Harness.rowTexts(all, 1).containsAll(List.of("8.8折", "20", "1.5%")));
	}

	@Test
	public void addSpendAndSavePromotion() throws Exception {
		Activity add = Harness.start(SH2_YXGL_ShangQuanTuiGuangAdd.class);
		ListView lv = (ListView) add.findViewById(R.id.yxgl_shangquantuiguangadd_list);
		// The 满减 section lists the seeded 满100减10 promotion (50 coupons, commission 2) before
		// anything is added.
		Harness.click(add, R.id.yxgl_shangquantuiguangadd_man_layout);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(Harness.rowTexts(lv, 0).containsAll(List.of("满100元减10元", "50张 / 2")));
		Harness.click(add, R.id.btn_add);
		Intent req = Harness.nextStarted(add);
		Activity f = Harness.start(SH2_YXGL_ShangQuanTuiGuangAddMan.class, req);
		int submit = R.id.yxgl_shangquantuiguangaddman_submit;
		// Spend-and-save checks run in this order: empty threshold, a non-number, empty reduction,
		// missing end date, end before start, and missing commission. A saved promotion becomes
		// the section's second row.
		Harness.assertToast("请输入消费满多少", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddman_man, ".");
		Harness.assertToast("请输入正确的数字", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddman_man, "200");
		Harness.assertToast("请输入减多少", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddman_jian, "20");
		Harness.type(f, R.id.yxgl_shangquantuiguangaddman_start, "2030-01-01");
		Harness.assertToast("请输入结束时间", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddman_end, "2029-12-31");
		Harness.assertToast("请选择开始时间的时间小于结束时间", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddman_end, "2030-06-30");
		Harness.type(f, R.id.yxgl_shangquantuiguangaddman_num, "10");
		Harness.assertToast("请输入推广佣金", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddman_yongjin, "2");
		Harness.pickBranches(f, "恒联生活总店");
		Harness.saveAndReturn(f, submit, add, req);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(Harness.rowTexts(lv, 1).containsAll(List.of("满200元减20元", "10张 / 2")));
	}

	@Test
	public void addPointsPromotionAsABranch() throws Exception {
		// Signed in as the 13800000005 account, which the test treats as a branch. The points form
		// hides its member section for that account.
		Harness.signIn("13800000005");
		Activity add = Harness.start(SH2_YXGL_ShangQuanTuiGuangAdd.class);
		ListView lv = (ListView) add.findViewById(R.id.yxgl_shangquantuiguangadd_list);
		Harness.click(add, R.id.yxgl_shangquantuiguangadd_jifen_layout);
		Harness.click(add, R.id.btn_add);
		Intent req = Harness.nextStarted(add);
		Activity f = Harness.start(SH2_YXGL_ShangQuanTuiGuangAddJiFen.class, req);
		assertEquals(View.GONE, f.findViewById(R.id.yxgl_memberadd_layout).getVisibility());
		int submit = R.id.yxgl_shangquantuiguangaddjifen_submit;
		// Points checks run in this order: a non-number threshold, missing points, missing start
		// date, and end before start.
		Harness.type(f, R.id.yxgl_shangquantuiguangaddjifen_man, ".");
		Harness.assertToast("请输入正确的数字", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddjifen_man, "100");
		Harness.assertToast("请输入送多少积分", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddjifen_fen, "10");
		Harness.assertToast("请输入开始时间", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddjifen_start, "2030-03-01");
		Harness.type(f, R.id.yxgl_shangquantuiguangaddjifen_end, "2030-02-01");
		Harness.assertToast("请选择开始时间的时间小于结束时间", () -> Harness.click(f, submit));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddjifen_end, "2030-03-31");
		Harness.type(f, R.id.yxgl_shangquantuiguangaddjifen_num, "5");
		// A commission of "." cannot be read as a number, so the fee worked out on losing focus
		// shows ￥0.
		Harness.type(f, R.id.yxgl_shangquantuiguangaddjifen_yongjin, ".");
		f.findViewById(R.id.yxgl_shangquantuiguangaddjifen_yongjin).requestFocus();
		f.findViewById(R.id.yxgl_shangquantuiguangaddjifen_num).requestFocus(); // the fee is worked out when 佣金 loses focus
		assertEquals("￥0", Harness.text(f, R.id.yxgl_shangquantuiguangaddman_fee));
		Harness.type(f, R.id.yxgl_shangquantuiguangaddjifen_yongjin, "1");
		Harness.saveAndReturn(f, submit, add, req);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(Harness.rowTexts(lv, 0).containsAll(List.of("满100元送10积分", "5张 / 1")));
	}

	@Test
	public void allianceActivitiesGroupedByMonthAndPullToRefresh() throws Exception {
		// Alliance activities are grouped by month. Row 1 is the first group under the list
		// header: 2024-05 with 满100元减10元, a 2% use rate and count 2.
		Activity a = Harness.start(SH2_YXGL_LianMengActivity.class);
		assertEquals("联盟活动", Harness.text(a, R.id.top_title));
		ListView lv = (ListView) a.findViewById(R.id.mylist);
		// groups run from 2024-05 to this month, which has none: the list still shows
		Harness.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.norecord_layout).getVisibility());
		assertEquals(List.of("2024-05", "满100元减10元", "使用率：2%", "2"), Harness.texts(lv.getAdapter().getView(1, null, lv)));

		// Adds a 9折 promotion for org 1001 straight through the service without the form. A
		// pull-to-refresh must then show a third row, grouped under the current month, with a 0%
		// use rate.
		Harness.post("addPopularize_discount", "orgId", "1001,", "discount", "9", "startTime", "2030-01-01", "endtime", "2030-12-31", "sellnumber", "10", "commission", "1");
		Harness.pull(lv);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 3);
		List<String> added = Harness.texts(lv.getAdapter().getView(2, null, lv));
		assertEquals(List.of(java.time.YearMonth.now().toString(), "9折", "使用率：0%", "1"), added);

		// The branch account has no alliance activities, so the list is replaced by the no-record
		// layout with its tap-to-refresh text.
		Harness.signIn("13800000005");
		Activity none = Harness.start(SH2_YXGL_LianMengActivity.class);
		Harness.waitFor(() -> none.findViewById(R.id.norecord_layout).getVisibility() == View.VISIBLE);
		assertEquals("暂无联盟活动，点击刷新", Harness.text(none, R.id.norecord_update));
	}

	// --- helpers ---

	private static Activity allianceTab() {
		// Opens the boss main screen on tab index 2, which the tab test finds tagged 商家联盟, and
		// waits until both partner promotions are listed. Without the wait, row reads could find
		// an empty adapter.
		Activity main = Harness.main(2, 1);
		ListView lv = (ListView) main.findViewById(R.id.sjlm_shangjialianmeng_list);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 2);
		return main;
	}
}
