/*
 * Robolectric tests for the member-management screens, driven through Harness. Each test starts a
 * list screen and waits for its adapter to fill from the service. It then opens the add or edit
 * screen with the intent the list started, fills and submits the form, and waits for the list rows
 * to change. Refusals are checked as toasts, whether they come from the screen's own input checks
 * or from the service. Every list read and reload is asynchronous, so each assertion on rows or
 * spinners follows a Harness.waitFor on the count or text it depends on.
 */
package com.melnoro.henglianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Spinner;

import appsrv.Store;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 管理中心 tab, members, member levels, member discount activities and points activities. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

	/**
	 * Runs before each test: the harness is set up first, then the boss account is signed in, so
	 * every test starts as the boss unless it calls Harness.signIn with another mobile.
	 */
	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		Harness.signInBoss();
	}

	/**
	 * Harness.settle runs after each test, passed or failed, before the next setUp.
	 */
	@After
	public void settle() {
		Harness.settle();
	}

	@Test
	public void managementTabShowsDepositAndOpensEachScreen() throws Exception {
		Activity main = Harness.main(3, 1);
		// The tab's figures load asynchronously, so the test waits for the deposit figure before
		// checking the other labels.
		Harness.waitFor(() -> Harness.text(main, R.id.yxgl_main_yajin).equals("199.00元"));
		assertEquals("收款商户：恒联生活总店", Harness.text(main, R.id.yxgl_name));
		assertEquals("设备押金状态：有押金", Harness.text(main, R.id.yxgl_state));
		assertEquals("冻结款：199.00元", Harness.text(main, R.id.yxgl_fee));
		assertEquals("1台", Harness.text(main, R.id.yxgl_main_shebei));
		assertEquals("50.00元", Harness.text(main, R.id.yxgl_main_huankuan));

		// rows and screens are parallel arrays: clicking rows[k] must start screens[k], so an
		// entry added to one needs its partner at the same index in the other.
		int[] rows = { R.id.yxgl_huiyuangl_layout, R.id.yxgl_dengji_layout, R.id.yxgl_huiyuan_layout, R.id.yxgl_jifen_layout,
				R.id.yxgl_youhui_layout, R.id.yxgl_zhehou_layout, R.id.yxgl_chuzhika_layout, R.id.yxgl_chuzhikachongzhi_layout,
				R.id.yxgl_shangjia_layout, R.id.yxgl_main_dianpu, R.id.yxgl_main_lianmeng, R.id.yxgl_main_pwd };
		Class<?>[] screens = { SH2_YXGL_MemberManage.class, SH2_YXGL_MemeberLevel.class, SH2_YXGL_MemberActivity.class,
				SH2_YXGL_JiFenActivity.class, SH2_YXGL_YouHuiQuan.class, SH2_YXGL_ZheKouActivity.class,
				SH2_YXGL_ChuZhiKaManage.class, SH2_YXGL_ChuZhiKaChongZhi.class, SH2_YXGL_ShangQuanLianMeng.class,
				SH2_YXGL_DianPuActivity.class, SH2_YXGL_LianMengActivity.class, SH4_GLZX2_UserCenter.class };
		for (int k = 0; k < rows.length; k++) {
			Harness.click(main, rows[k]);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent started by its own click.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[k].getName(), next.getComponent().getClassName());
			// Only the yxgl_main_dianpu row is also checked for an extra, the id "1001".
			if (rows[k] == R.id.yxgl_main_dianpu) {
				assertEquals("1001", next.getStringExtra("id"));
			}
		}
	}

	@Test
	public void membersListAddAndEditWithLevelAndBranch() throws Exception {
		SH2_YXGL_MemberManage list = Harness.start(SH2_YXGL_MemberManage.class);
		ListView lv = (ListView) list.findViewById(R.id.yxgl_membermanage_list);
		// The seed data holds two members; the adapter count is the signal that the list has
		// loaded.
		Harness.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(Harness.rowTexts(lv, 0).contains("陈小姐"));
		assertTrue(Harness.rowTexts(lv, 1).contains("普通会员 / 1"));

		Harness.click(list, R.id.btn_add);
		Intent addIntent = Harness.nextStarted(list);
		Activity add = Harness.start(SH2_YXGL_MemberAdd.class, addIntent);
		Spinner level = (Spinner) add.findViewById(R.id.yxgl_memberadd_spinner);
		// The level spinner fills asynchronously with the three seeded levels, and selectLevel
		// needs that adapter in place.
		Harness.waitFor(() -> level.getAdapter() != null && level.getAdapter().getCount() == 3);
		assertEquals("添加会员", Harness.text(add, R.id.top_title));
		// With nothing typed, submit is refused on the name first.
		Harness.assertToast("请输入会员名称", () -> Harness.click(add, R.id.yxgl_memberadd_submit));

		Harness.type(add, R.id.yxgl_memberadd_name, "王先生");
		Harness.type(add, R.id.yxgl_memberadd_mobile, "13900000009");
		// Name and mobile alone are still refused because no branch is chosen, so the branch check
		// comes after the name check.
		Harness.assertToast("请选择分店", () -> Harness.click(add, R.id.yxgl_memberadd_submit));
		selectLevel(level, "银卡会员");
		Harness.pickBranches(add, "恒联生活思明分店");
		// Each picked branch is written into the field followed by a space, so one branch reads as
		// its name plus a trailing space.
		assertEquals("恒联生活思明分店 ", Harness.text(add, R.id.yxgl_memberadd_edit_fendian));
		Harness.saveAndReturn(add, R.id.yxgl_memberadd_submit, list, addIntent);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 3);
		// The new member is appended as row 2, with the chosen level and "0分".
		assertTrue(Harness.rowTexts(lv, 2).containsAll(List.of("王先生", "(13900000009)", "银卡会员 / 0", "0分")));

		// Position 2 opens the edit screen for the member just added; its intent carries orgid
		// 1002, the id of the branch picked above.
		lv.performItemClick(null, 2, 2);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		assertEquals("1002", editIntent.getStringExtra("orgid"));
		Activity edit = Harness.start(SH2_YXGL_MemberAdd.class, editIntent);
		Spinner level2 = (Spinner) edit.findViewById(R.id.yxgl_memberadd_spinner);
		// The edit screen loads the member back. The wait covers both the spinner and the branch
		// field, which in edit mode holds the name without the trailing space seen after picking.
		Harness.waitFor(() -> level2.getAdapter() != null && "恒联生活思明分店".equals(Harness.text(edit, R.id.yxgl_memberadd_edit_fendian)));
		assertEquals("银卡会员", level2.getSelectedItem());
		Harness.type(edit, R.id.yxgl_memberadd_name, "王总");
		selectLevel(level2, "金卡会员");
		Harness.saveAndReturn(edit, R.id.yxgl_memberadd_submit, list, editIntent);
		// The list reloads after the save, so the test waits for the new name before checking the
		// level.
		Harness.waitFor(() -> Harness.rowTexts(lv, 2).contains("王总"));
		assertTrue(Harness.rowTexts(lv, 2).contains("金卡会员 / 0"));
	}

	@Test
	public void memberLevelsAddEditAndDeleteByLongPress() throws Exception {
		SH2_YXGL_MemeberLevel list = Harness.start(SH2_YXGL_MemeberLevel.class);
		ListView lv = (ListView) list.findViewById(R.id.yxgl_memberlevel_list);
		// There are three seeded levels, with 金卡会员 last at position 2.
		Harness.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals(List.of("金卡会员"), Harness.rowTexts(lv, 2));

		Harness.click(list, R.id.btn_add);
		Intent addIntent = Harness.nextStarted(list);
		Activity add = Harness.start(SH2_YXGL_MemberLevelAdd.class, addIntent);
		Harness.type(add, R.id.yxgl_memberleveladd_edit, "钻石会员");
		Harness.saveAndReturn(add, R.id.yxgl_memberleveladd_submit, list, addIntent);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals(List.of("钻石会员"), Harness.rowTexts(lv, 3));

		lv.performItemClick(null, 3, 3);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		Activity edit = Harness.start(SH2_YXGL_MemberLevelAdd.class, editIntent);
		// Opened from a row, the same screen is in edit mode: it shows a different title and has
		// the current name filled in.
		assertEquals("会员等级修改", Harness.text(edit, R.id.top_title));
		assertEquals("钻石会员", Harness.text(edit, R.id.yxgl_memberleveladd_edit));
		Harness.type(edit, R.id.yxgl_memberleveladd_edit, "黑金会员");
		Harness.saveAndReturn(edit, R.id.yxgl_memberleveladd_submit, list, editIntent);
		Harness.waitFor(() -> Harness.rowTexts(lv, 3).equals(List.of("黑金会员")));

		// a press held on the row: the long press deletes, and the tap that ends it opens nothing
		Harness.waitFor(() -> lv.getChildCount() == 4);
		// Toasts from earlier saves are cleared, so the toast read next can only come from the
		// delete.
		ShadowToast.reset();
		// longPress needs a laid-out child view, which is why the child count is awaited first.
		longPress(lv.getChildAt(3));
		assertEquals("删除成功！", Harness.waitForToast());
		Harness.waitFor(() -> lv.getAdapter().getCount() == 3);
		// No intent was started, so the touch-up that ends the long press did not also act as the
		// item click that opens the edit screen.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void memberActivitiesListAddForBranchesAndEdit() throws Exception {
		SH2_YXGL_MemberActivity list = Harness.start(SH2_YXGL_MemberActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.yxgl_memberactivity_list);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals(List.of("金卡会员", "9.5"), Harness.rowTexts(lv, 0));
		assertEquals(List.of("普通会员", "9.8"), Harness.rowTexts(lv, 1));

		Harness.click(list, R.id.btn_add);
		Intent addIntent = Harness.nextStarted(list);
		Activity add = Harness.start(SH2_YXGL_MemberActivityAdd.class, addIntent);
		Spinner level = (Spinner) add.findViewById(R.id.yxgl_memberactivityadd_spinner);
		Harness.waitFor(() -> level.getAdapter() != null && level.getAdapter().getCount() == 3);
		selectLevel(level, "银卡会员");
		// Submitting with an empty discount is refused with its own message.
		Harness.assertToast("请输入会员折扣", () -> Harness.click(add, R.id.yxgl_memberactivity_submit));
		Harness.type(add, R.id.yxgl_memberactivityadd_edit, ".");
		// A lone "." is refused with the range message, the same one that covers values outside 0
		// to 10 exclusive.
		Harness.assertToast("请输入大于0小于10的折扣", () -> Harness.click(add, R.id.yxgl_memberactivity_submit));
		Harness.type(add, R.id.yxgl_memberactivityadd_edit, "9");
		// Two picked branches produce one row each: the count goes from 2 to 4, and rows 2 and 3
		// show the same level and discount.
		Harness.pickBranches(add, "恒联生活总店", "恒联生活思明分店");
		Harness.saveAndReturn(add, R.id.yxgl_memberactivity_submit, list, addIntent);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals(List.of("银卡会员", "9"), Harness.rowTexts(lv, 2));
		assertEquals(List.of("银卡会员", "9"), Harness.rowTexts(lv, 3));

		lv.performItemClick(null, 3, 3);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		Activity edit = Harness.start(SH2_YXGL_MemberActivityAdd.class, editIntent);
		Spinner level2 = (Spinner) edit.findViewById(R.id.yxgl_memberactivityadd_spinner);
		// This screen reuses the yxgl_memberadd_edit_fendian id for its branch field; the wait
		// ends once the row's single branch, 恒联生活思明分店, is loaded.
		Harness.waitFor(() -> level2.getAdapter() != null && "恒联生活思明分店".equals(Harness.text(edit, R.id.yxgl_memberadd_edit_fendian)));
		assertEquals("9", Harness.text(edit, R.id.yxgl_memberactivityadd_edit));
		Harness.type(edit, R.id.yxgl_memberactivityadd_edit, "8.5");
		Harness.saveAndReturn(edit, R.id.yxgl_memberactivity_submit, list, editIntent);
		Harness.waitFor(() -> Harness.rowTexts(lv, 3).equals(List.of("银卡会员", "8.5")));
	}

	@Test
	public void memberActivityBranchTicksStayWhenDialogRowsAreReused() throws Exception {
		Activity add = Harness.startAdd(SH2_YXGL_MemberActivityAdd.class);
		Harness.pickBranches(add, "恒联生活总店");
		Dialog d = Harness.openBranches(add);
		ListView lv = (ListView) d.findViewById(R.id.dialog_list);
		// scrolling hands the first row's view (ticked) to the second branch
		View row = lv.getAdapter().getView(0, null, lv);
		// Binding position 1 into the view that position 0 used is what ListView recycling does.
		// Since the assertion below expects only 恒联生活总店 after 确定, the tick state has to stay with
		// the branch data and not with the reused view.
		lv.getAdapter().getView(1, row, lv);
		Harness.click(d.findViewById(R.id.dialog_sure));
		assertEquals("恒联生活总店 ", Harness.text(add, R.id.yxgl_memberadd_edit_fendian));
	}

	@Test
	public void pointsActivitiesOfABranchListAddAndEdit() throws Exception {
		// Signs in 13800000005, whose branch has one seeded points activity; the rest of the test
		// works in that branch.
		Harness.signIn("13800000005");
		SH2_YXGL_JiFenActivity list = Harness.start(SH2_YXGL_JiFenActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.yxgl_jifen_list);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(List.of("消费满50元送5积分（2024/01/01至2099/12/31）"), Harness.rowTexts(lv, 0));

		Harness.click(list, R.id.btn_add);
		Intent addIntent = Harness.nextStarted(list);
		Activity add = Harness.start(SH2_YXGL_JiFenAddActivity.class, addIntent);
		// On a new activity, the yxgl_jifenadd_layout section stays hidden.
		assertEquals(View.GONE, add.findViewById(R.id.yxgl_jifenadd_layout).getVisibility());
		// Required fields are checked in order: the amount first, then, once amount and points are
		// typed, the start date.
		Harness.assertToast("请输入消费金额满", () -> Harness.click(add, R.id.yxgl_jifenadd_submit));
		Harness.type(add, R.id.yxgl_jifenadd_man, "200");
		Harness.type(add, R.id.yxgl_jifenadd_song, "20");
		Harness.assertToast("请输入开始时间", () -> Harness.click(add, R.id.yxgl_jifenadd_submit));
		// pickDate months count from 0, as the field reads back: (2030, 0, 1) becomes
		// "2030-01-01", and (2030, 11, 31) is the last day of that year.
		Harness.pickDate(add, R.id.yxgl_jifendd_start, 2030, 0, 1);
		Harness.pickDate(add, R.id.yxgl_jifenadd_end, 2030, 11, 31);
		assertEquals("2030-01-01", Harness.text(add, R.id.yxgl_jifendd_start));
		Harness.saveAndReturn(add, R.id.yxgl_jifenadd_submit, list, addIntent);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 2);
		// The form writes dates with "-", while the list shows them with "/" inside the activity's
		// description.
		assertEquals(List.of("消费满200元送20积分（2030/01/01至2030/12/31）"), Harness.rowTexts(lv, 1));

		lv.performItemClick(null, 1, 1);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		Activity edit = Harness.start(SH2_YXGL_JiFenAddActivity.class, editIntent);
		assertEquals("积分活动修改", Harness.text(edit, R.id.top_title));
		assertEquals("2030-12-31", Harness.text(edit, R.id.yxgl_jifenadd_end));
		Harness.type(edit, R.id.yxgl_jifenadd_song, "30");
		Harness.saveAndReturn(edit, R.id.yxgl_jifenadd_submit, list, editIntent);
		Harness.waitFor(() -> Harness.rowTexts(lv, 1).equals(List.of("消费满200元送30积分（2030/01/01至2030/12/31）")));
	}

	@Test
	public void refusedSavesShowTheServicesMsgbox() throws Exception {
		// Each block below fills a form with values that conflict with the seeded data, so each
		// refusal carries the service's message.
		Activity member = Harness.startAdd(SH2_YXGL_MemberAdd.class);
		Spinner level = (Spinner) member.findViewById(R.id.yxgl_memberadd_spinner);
		Harness.waitFor(() -> level.getAdapter() != null && level.getAdapter().getCount() == 3);
		Harness.type(member, R.id.yxgl_memberadd_name, "陈女士");
		Harness.type(member, R.id.yxgl_memberadd_mobile, "13900000003");
		selectLevel(level, "普通会员");
		Harness.pickBranches(member, "恒联生活总店");
		// 13900000003 is already a member of the store, and the screen stays open after the
		// refusal.
		Harness.assertToast("该手机号已是本店会员", () -> Harness.click(member, R.id.yxgl_memberadd_submit));
		assertFalse(member.isFinishing());

		Activity activity = Harness.startAdd(SH2_YXGL_MemberActivityAdd.class);
		Spinner activityLevel = (Spinner) activity.findViewById(R.id.yxgl_memberactivityadd_spinner);
		Harness.waitFor(() -> activityLevel.getAdapter() != null && activityLevel.getAdapter().getCount() == 3);
		selectLevel(activityLevel, "金卡会员");
		Harness.type(activity, R.id.yxgl_memberactivityadd_edit, "9");
		Harness.pickBranches(activity, "恒联生活总店");
		// 金卡会员 already has an activity in the seed data; it is row 0 of the activity list.
		Harness.assertToast("该会员等级已有会员活动", () -> Harness.click(activity, R.id.yxgl_memberactivity_submit));

		Activity levelAdd = Harness.startAdd(SH2_YXGL_MemberLevelAdd.class);
		Harness.assertToast("请输入会员等级名称", () -> Harness.click(levelAdd, R.id.yxgl_memberleveladd_submit));
		Harness.type(levelAdd, R.id.yxgl_memberleveladd_edit, "金卡会员");
		Harness.assertToast("该会员等级已存在", () -> Harness.click(levelAdd, R.id.yxgl_memberleveladd_submit));

		SH2_YXGL_MemeberLevel list = Harness.start(SH2_YXGL_MemeberLevel.class);
		ListView lv = (ListView) list.findViewById(R.id.yxgl_memberlevel_list);
		Harness.waitFor(() -> lv.getAdapter().getCount() == 3);
		// Calls the long-click listener directly on position 2, 金卡会员, which still has members, so
		// no touch events are needed.
		Harness.assertToast("该等级下还有会员，不能删除", () -> lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2));

		Harness.signIn("13800000005");
		Activity points = Harness.startAdd(SH2_YXGL_JiFenAddActivity.class);
		Harness.type(points, R.id.yxgl_jifenadd_man, "50");
		Harness.type(points, R.id.yxgl_jifenadd_song, "8");
		// The dates are typed straight into the fields. The range 2030-01-01 to 2030-02-01 lies
		// inside the seeded 2024 to 2099 activity, which has the same amount, 50.
		Harness.type(points, R.id.yxgl_jifendd_start, "2030-01-01");
		Harness.type(points, R.id.yxgl_jifenadd_end, "2030-02-01");
		Harness.assertToast("该时间段已有相同金额的积分活动", () -> Harness.click(points, R.id.yxgl_jifenadd_submit));
	}

	// --- helpers ---

	private static void selectLevel(Spinner s, String name) {
		// Scans the adapter for the item equal to name and selects it. If none matches, nothing is
		// selected and the wait at the end is never met.
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (name.equals(s.getAdapter().getItem(i))) {
				s.setSelection(i);
			}
		}
		Harness.waitFor(() -> name.equals(s.getSelectedItem()));
		// Runs 100 ms of main-looper work, so handlers triggered by the new selection have run
		// before the caller goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void longPress(View row) {
		// The gesture's down time; both events use it, so the up belongs to the same press.
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
		int[] at = new int[2];
		row.getLocationInWindow(at);
		ListView lv = (ListView) row.getParent();
		int[] lvAt = new int[2];
		lv.getLocationInWindow(lvAt);
		// Events go to the ListView, so the row's centre is moved into the list's coordinates. For
		// example, a row at window y 300 with height 80, in a list at y 100, gives ly = 40 + 300 −
		// 100 = 240.
		float lx = x + at[0] - lvAt[0], ly = y + at[1] - lvAt[1];
		// the finger lifts just after the long press fires, before the delete's reply comes back (the service waits meanwhile)
		synchronized (Store.class) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lx, ly, 0));
			// Advancing the clock past the tap timeout plus the long-press timeout, with 50 ms to
			// spare, lets the long press fire while the finger is still down.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
			lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, lx, ly, 0));
			// Runs what the up event posted while the Store lock is still held.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
