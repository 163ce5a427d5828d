/*
 * Robolectric tests for the money screens: the boss's finance tab, today's transaction records
 * with revoke, the transaction detail, and data analysis over a date range. Before every test,
 * setUp binds the card reader. Each test then signs in as the boss or switches to cashier mode,
 * and adds a paid order for today next to the seeded orders of 2024-05-01 and 2024-05-02. The
 * helpers work on list adapters: items keeps only the Transcation_item rows and skips headers,
 * position finds an order's row index, and state reads its transaction state. records and detail
 * open the screens the way a user would reach them, waiting for their lists to load first.
 */
package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinaums.mpos.service.StandInUmsMposService;
import com.melnoro.entity.Transcation_item;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 财务中心, 交易记录 with revoke, 交易详情, 数据分析. Orders dated 2024-05-01/02 come from the seed. */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		Harness.bindReader();
	}

	@After
	public void settle() {
		Harness.settle();
	}

	// ---------------------------------------------------------------- 1. 财务中心

	@Test
	public void financeTabGroupsFiltersSearchesRefreshesAndOpensDetail() throws Exception {
		// A 50.00 payment for the head shop today (amount 5000 with state "1"). The finance list
		// shows it under a today header as one payment worth 50.00, above the seeded date groups
		// with their revoked, reversed and pending states.
		Harness.signInBoss();
		String today = Harness.paidOrder("2001", "1001", "5000", "1");
		Activity main = Harness.main(1, 1);
		ListView list = (ListView) main.findViewById(R.id.mylist);
		Harness.waitFor(() -> Harness.listTexts(list).contains("今日累计交易"));
		List<String> shown = Harness.listTexts(list);
		assertTrue(shown.contains("共1笔 成功50.00元"));
		assertTrue(shown.contains("2024-05-02") && shown.contains("2024-05-01"));
		assertTrue(shown.contains("状态：撤销成功") && shown.contains("状态：交易冲正") && shown.contains("状态：支付中"));

		// search by order number
		Harness.click(main, R.id.top_search);
		View search = Harness.latestPopup().getContentView();
		((TextView) search.findViewById(R.id.today_transaction_search_item_edit)).setText("20240501091000904");
		Harness.click(search.findViewById(R.id.today_transaction_search_item_search));
		Harness.waitFor(() -> items(list).size() == 1);
		assertEquals("20240501091000904", items(list).get(0).getOrderId());

		// filter by state: 撤销成功
		Harness.click(main, R.id.top_layout);
		ListView states = (ListView) Harness.latestPopup().getContentView().findViewById(R.id.today_transaction_pop_list);
		// Row 5 of the state popup is 撤销成功. Only the seeded order 20240502143000902 has that
		// state.
		states.performItemClick(null, 5, 5);
		Harness.waitFor(() -> items(list).size() == 1 && items(list).get(0).getOrderId().equals("20240502143000902"));
		assertTrue(Harness.listTexts(list).contains("状态：撤销成功"));

		// back to 全部, then pull to refresh after another payment
		Harness.click(main, R.id.top_layout);
		((ListView) Harness.latestPopup().getContentView().findViewById(R.id.today_transaction_pop_list)).performItemClick(null, 0, 0);
		// Row 0 is 全部, which brings back all 7 orders. After another 12.50 payment and a pull,
		// today's summary becomes 2 payments and 62.50, which is 50.00 + 12.50.
		Harness.waitFor(() -> items(list).size() == 7);
		Harness.paidOrder("2001", "1001", "1250", "1");
		Harness.pull(list);
		Harness.waitFor(() -> Harness.listTexts(list).contains("共2笔 成功62.50元"));

		// a row opens the detail with its extras
		int pos = position(list, today);
		// Clicking today's row opens the detail with the order id, state, formatted money and
		// index "1" as extras.
		list.performItemClick(null, pos, pos);
		Intent next = Harness.opened(main, SH_TodayTransactionDetail.class);
		assertEquals(today, next.getStringExtra("orderid"));
		assertEquals("支付成功", next.getStringExtra("state"));
		assertEquals("50.00", next.getStringExtra("money"));
		assertEquals("1", next.getStringExtra("index"));
	}

	// ---------------------------------------------------------------- 2. 交易记录 and revoke

	@Test
	public void transactionRecordsCountTotalAndRevokeTodaysPayment() throws Exception {
		Harness.cashierMode();
		// Today's 50.00 plus the seeded orders give 5 transactions and 108.0 in total, so the
		// seeded part comes to 58.0.
		String today = Harness.paidOrder("2002", "1002", "5000", "1");
		SH_TodayTransaction a = records();
		assertEquals("总交易笔数5笔", Harness.text(a, R.id.cwgl_today_transaction_allCount));
		assertEquals("总交易金额108.0元", Harness.text(a, R.id.cwgl_today_transaction_allAmount));
		ListView list = (ListView) a.findViewById(R.id.mylist);

		// the reader not connected yet: the order goes back to paid, so the next try can revoke it
		ServiceManager.getInstance().mUmsMposService = null;
		Harness.click(Harness.row(list, position(list, today)).findViewById(R.id.cwgl_today_transaction_list_item_chexiao));
		Harness.click(((AlertDialog) Harness.waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		Harness.settle();
		// home pressed, then back to the screen: the revoke that never went out is not sent again
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Harness.waitForToast("Home键被点击");
		a.onRestart();
		Harness.settle();
		assertEquals("支付成功", state(list, today));
		Harness.click(Harness.row(list, position(list, today)).findViewById(R.id.cwgl_today_transaction_list_item_chexiao));
		AlertDialog ask = (AlertDialog) Harness.waitForDialog();
		assertEquals("您确定要撤销该交易吗？", shadowOf(ask).getMessage().toString());
		Harness.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		// The second revoke passes through the 撤销中 state and ends 撤销成功. The total drops from 108.0
		// to 58.0.
		Harness.waitFor(() -> state(list, today).equals("撤销成功"));
		assertTrue(ShadowToast.showedToast("进入撤销中状态"));
		assertEquals("总交易金额58.0元", Harness.text(a, R.id.cwgl_today_transaction_allAmount));
		a.onDestroy(); // leaving the screen lets go of its home-key receiver
		// After onDestroy, no receiver is left for close-system-dialogs.
		assertTrue(shadowOf(Harness.app()).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).isEmpty());
	}

	@Test
	public void transactionRecordsSearchByOrderNumber() throws Exception {
		Harness.cashierMode();
		SH_TodayTransaction a = records();
		ListView list = (ListView) a.findViewById(R.id.mylist);
		Harness.click(a, R.id.top_search);
		View search = Harness.latestPopup().getContentView();
		// Searching with an empty field is refused with a prompt for the order number.
		Harness.assertToast("请输入订单编号", () -> Harness.click(search.findViewById(R.id.today_transaction_search_item_search)));
		((TextView) search.findViewById(R.id.today_transaction_search_item_edit)).setText("20240502160000903");
		Harness.click(search.findViewById(R.id.today_transaction_search_item_search));
		Harness.waitFor(() -> items(list).size() == 1);
		assertEquals("20240502160000903", items(list).get(0).getOrderId());
	}

	@Test
	public void revokeDeclinedByTheReaderKeepsThePayment() throws Exception {
		Harness.cashierMode();
		String today = Harness.paidOrder("2002", "1002", "5000", "1");
		SH_TodayTransaction a = records();
		ListView list = (ListView) a.findViewById(R.id.mylist);
		// The reader now declines, so the revoke is reported in a 刷卡提示 alert. The order returns to
		// 支付成功 and the total stays at 108.0.
		StandInUmsMposService.setDecline(true);
		Harness.click(Harness.row(list, position(list, today)).findViewById(R.id.cwgl_today_transaction_list_item_chexiao));
		Harness.click(((AlertDialog) Harness.waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		AlertDialog told = Harness.waitForAlert("撤销失败，发卡行拒绝交易");
		assertEquals("刷卡提示", shadowOf(told).getTitle().toString());
		Harness.click(told.getButton(AlertDialog.BUTTON_POSITIVE));
		Harness.waitFor(() -> state(list, today).equals("支付成功"));
		assertEquals("总交易金额108.0元", Harness.text(a, R.id.cwgl_today_transaction_allAmount));
	}

	// ---------------------------------------------------------------- 3. 交易详情

	@Test
	public void detailShowsTheOrderAndReprints() throws Exception {
		Harness.cashierMode();
		String today = Harness.paidOrder("2002", "1002", "5000", "1");
		// The detail shows the amount as ￥50.00, the order number, the reader's card number and
		// the state. Its add button reprints the receipt.
		Activity d = detail(today);
		assertEquals("￥50.00", Harness.text(d, R.id.today_detail_money_ka));
		assertEquals(today, Harness.text(d, R.id.today_detail_num));
		assertEquals(StandInUmsMposService.CARD_NO, Harness.text(d, R.id.today_detail_bankcard));
		assertEquals("支付成功", Harness.text(d, R.id.today_detail_state));
		Harness.click(d, R.id.btn_add);
		assertEquals("打印成功！", Harness.waitForToast());
	}

	@Test
	public void detailQueriesAPendingOrderOnTheReaderAndReportsIt() throws Exception {
		Harness.cashierMode();
		// State "3" is shown as 支付中. Opening its detail queries the reader, and a popup reports
		// the result on its own. Confirming finishes the detail with result code 1, and the order
		// then reads 支付成功 in the records.
		String pending = Harness.paidOrder("2002", "1002", "3000", "3");
		Activity d = detail(pending);
		assertEquals("支付中", Harness.text(d, R.id.today_detail_state));
		Harness.waitFor(() -> Harness.latestPopup() != null && Harness.latestPopup().isShowing());
		Harness.click(Harness.latestPopup().getContentView().findViewById(R.id.todaytranscationdetail_pop_item_shiyong));
		Harness.waitFor(d::isFinishing);
		assertEquals(1, shadowOf(d).getResultCode());
		ListView list = (ListView) records().findViewById(R.id.mylist);
		assertEquals("支付成功", state(list, pending));
	}

	@Test
	public void detailAppliesForTPlusZero() throws Exception {
		Harness.signInBoss();
		// The boss opens a branch order. Applying for T+0 changes the button text to 已提交 and shows
		// when the money arrives. The finance tab row then reads T+0处理中.
		String today = Harness.paidOrder("2002", "1002", "5000", "1"); // taken on the branch's reader by its cashier
		Activity d = detail(today);
		assertEquals("点击申请", Harness.text(d, R.id.today_detail_txt));
		Harness.click(d, R.id.today_detail_layout_2);
		Harness.waitFor(() -> Harness.text(d, R.id.today_detail_txt).equals("已提交"));
		assertTrue(ShadowToast.showedToast("提交成功！款额将在最近的10、12、15、17点到账"));
		Activity main = Harness.main(1, 1);
		ListView list = (ListView) main.findViewById(R.id.mylist);
		Harness.waitFor(() -> !items(list).isEmpty());
		assertTrue(Harness.rowTexts(list, position(list, today)).contains("T+0处理中"));
	}

	// ---------------------------------------------------------------- 4. 数据分析

	@Test
	public void dataAnalysisTotalsOpenTheDetailWhichPrints() throws Exception {
		Harness.signInBoss();
		// With the default range, the analysis shows only today's 50.00 for the head shop.
		Harness.paidOrder("2001", "1001", "5000", "1");
		Activity a = Harness.start(SH_ShuJuFenXiActivity.class);
		Harness.waitFor(() -> Harness.text(a, R.id.shujufenxi_summoney).equals("50.00元"));
		assertEquals("恒联生活总店 交易总额", Harness.text(a, R.id.shujufenxi_summoney_title));

		// Over 2024-05-01 to 2024-05-03, today's order is outside the range and the total is
		// 258.00: the branch's 200.00 plus 58.00. The branch row shows its name and reader number.
		customRange(a, "2024-05-01", "2024-05-03");
		Harness.waitFor(() -> Harness.text(a, R.id.shujufenxi_summoney).equals("258.00元"));
		List<String> shown = Harness.texts(a);
		assertTrue(shown.contains("恒联生活思明分店") && shown.contains("UMS0005678") && shown.contains("200.00元"));

		ExpandableListView groups = (ExpandableListView) a.findViewById(R.id.shujufenxi_explist);
		// Group 1 is the branch. Clicking it opens a breakdown with orgid 1002.
		int branch = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
		groups.performItemClick(null, branch, branch);
		Intent byBranch = Harness.nextStarted(a);
		assertEquals("1002", byBranch.getStringExtra("orgid"));

		Harness.click(a, R.id.shujufenxi_sum_layout);
		Intent all = Harness.nextStarted(a);
		// The total opens the detail with type "4". The end time is built from the date and time
		// fields with seconds added: 2024-05-03 and 00:00 give 2024-05-03 00:00:00.
		assertEquals("4", all.getStringExtra("type"));
		assertEquals("2024-05-03 00:00:00", all.getStringExtra("endTime"));
		Activity detail = Harness.start(SH_ShuJuDetailActivity.class, all);
		ListView list = (ListView) detail.findViewById(R.id.shujudetail_mylist);
		Harness.waitFor(() -> items(list).size() == 2);
		assertTrue(Harness.listTexts(list).contains("200.0元") && Harness.listTexts(list).contains("58.0元"));
		Harness.click(detail, R.id.top_print);
		assertEquals("打印成功！", Harness.waitForToast());
	}

	@Test
	public void dataAnalysisRejectsARangeEndingBeforeItStarts() throws Exception {
		Harness.signInBoss();
		Activity a = Harness.start(SH_ShuJuFenXiActivity.class);
		Harness.waitFor(() -> Harness.text(a, R.id.shujufenxi_summoney).equals("0.00元"));
		// An end date before the start date is refused with a toast. The popup stays open and the
		// total stays at 0.00, since no order was added today in this test.
		customRange(a, "2024-05-03", "2024-05-01");
		assertEquals("请选择正确的时间！", Harness.waitForToast());
		assertTrue(Harness.latestPopup().isShowing());
		assertEquals("0.00元", Harness.text(a, R.id.shujufenxi_summoney));
	}

	// ---------------------------------------------------------------- helpers

	/** 交易记录 from the home grid (cashier mode), once its list has loaded. */
	private static SH_TodayTransaction records() {
		// Type "0" is the same extra the cashier's home grid sends for this screen.
		Intent i = new Intent(Harness.app(), SH_TodayTransaction.class);
		i.putExtra("type", "0");
		SH_TodayTransaction a = Harness.start(SH_TodayTransaction.class, i);
		// Waits for at least one order row, because the adapter may still hold only its header.
		Harness.waitFor(() -> !items((ListView) a.findViewById(R.id.mylist)).isEmpty());
		return a;
	}

	/** The detail of an order, opened from its row in 交易记录 (cashier) or 财务中心 (boss). */
	private Activity detail(String orderId) throws Exception {
		Activity from;
		// A "user" value of "1" means the boss, whose orders are on the finance tab. Any other
		// value goes through the records screen.
		if ("1".equals(Harness.prefs().getString("user", ""))) {
			from = Harness.main(1, 1);
			Harness.waitFor(() -> !items((ListView) from.findViewById(R.id.mylist)).isEmpty());
		} else {
			from = records();
		}
		ListView list = (ListView) from.findViewById(R.id.mylist);
		int pos = position(list, orderId);
		list.performItemClick(null, pos, pos);
		return Harness.follow(from);
	}

	/**
	 * Fills both dates with time 00:00 and submits the custom range popup. The caller reads the
	 * result from the screen.
	 */
	private static void customRange(Activity a, String from, String to) {
		Harness.click(a, R.id.shujufenxi_self);
		View pop = Harness.latestPopup().getContentView();
		((TextView) pop.findViewById(R.id.shujufenxi_pop_item_date_k)).setText(from);
		((TextView) pop.findViewById(R.id.shujufenxi_pop_item_time_k)).setText("00:00");
		((TextView) pop.findViewById(R.id.shujufenxi_pop_item_date_j)).setText(to);
		((TextView) pop.findViewById(R.id.shujufenxi_pop_item_time_j)).setText("00:00");
		Harness.click(pop.findViewById(R.id.shujufenxi_pop_item_submit));
	}

	/** The orders the list holds (after its pull-to-refresh header). */
	private static List<Transcation_item> items(ListView list) {
		List<Transcation_item> out = new ArrayList<Transcation_item>();
		// Checks for a null adapter so it can be polled before the list is set up. Header and date
		// rows are skipped because they are not Transcation_item.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Transcation_item) {
				out.add((Transcation_item) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	/**
	 * Returns the adapter index, not the order's place among the orders, so it can be passed
	 * straight to performItemClick. It fails the test when the order is missing.
	 */
	private static int position(ListView list, String orderId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Transcation_item && ((Transcation_item) o).getOrderId().equals(orderId)) {
				return i;
			}
		}
		throw new AssertionError("no row for " + orderId);
	}

	/**
	 * Reads the raw state text of the order's row, such as 支付成功 or 撤销成功.
	 */
	private static String state(ListView list, String orderId) {
		return ((Transcation_item) list.getAdapter().getItem(position(list, orderId))).getTranState();
	}
}
