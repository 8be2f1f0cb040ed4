/*
 * Drives ItemListView and the screens it starts, as a user and the host would: it clicks buttons,
 * touches rows, fills and answers the latest dialog, and checks the drawn rows, totals, budget
 * progress and SharedPreferences stores. Under Robolectric a started activity does not run by
 * itself. After any click that opens a screen, child builds the activity the parent asked for, and
 * returnTo then hands its result back; the two must be called in that order. The static helpers
 * are also imported by ItemAppendTest and LoadItemListTest.
 */
package com.brivavan.sortcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ItemListViewTest {

	@Test
	public void startOpensItemListViewFromTheLauncherIntent() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		assertEquals(ItemListView.class.getName(), launch.getComponent().getClassName());
		ItemListView a = Robolectric.buildActivity(ItemListView.class, launch).setup().get();

		assertEquals(5, ((ViewGroup) a.findViewById(3)).getChildCount());
		assertEquals(0, a.itemList.getCount());
		assertEquals("$0.00", text(a.totalAmt));
		assertEquals(View.GONE, a.findViewById(7).getVisibility());
		View banner = a.findViewById(20);
		assertTrue(banner instanceof AdView);
		assertTrue(a.findViewById(3).getBottom() <= banner.getTop());
	}

	@Test
	public void addShowsTheRowAndTheTotal() {
		ItemListView a = start().get();
		addItem(a, "Milk", R.id.btn_one, R.id.btn_two);

		// A row reads title|amount|ratio, and with no budget set the ratio shows -%.
		assertEquals("Milk|$12.00|-%", row(a, 0));
		assertEquals("$12.00", text(a.totalAmt));
	}

	@Test
	public void editUpdatesOnlyTheTappedRow() {
		ItemListView a = start().get();
		addItem(a, "Milk", R.id.btn_one);
		addItem(a, "Bread", R.id.btn_two);

		// Position 1 is Bread. A touch with no hold is a tap, which opens ItemAppend filled with
		// that row's values.
		touchRow(a.itemList, 1, 0);
		ItemAppend e = child(a, ItemAppend.class);
		assertEquals("Bread", text(e.itemText));
		assertEquals("$2.00", text(e.amountText));
		e.itemText.setText("Rice");
		e.findViewById(R.id.btn_five).performClick();
		e.addBtn.performClick();
		returnTo(a, e);

		// Milk is unchanged, and the total is 1 + 5 = 6.
		assertEquals("Milk|$1.00|-%", row(a, 0));
		assertEquals("Rice|$5.00|-%", row(a, 1));
		assertEquals("$6.00", text(a.totalAmt));
	}

	@Test
	public void longPressDeletesTheRowAndOpensNothingElse() {
		ItemListView a = start().get();
		addItem(a, "Milk", R.id.btn_one);
		addItem(a, "Bread", R.id.btn_two);

		touchRow(a.itemList, 0, LONG_PRESS);
		// A long press must open only the dialog, not also start the edit screen as a tap would.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// The first entry of the dialog's item list deletes the row.
		shadowOf(dialog()).clickOnItem(0);

		assertEquals(1, a.itemList.getCount());
		assertEquals("Bread|$2.00|-%", row(a, 0));
		assertEquals("$2.00", text(a.totalAmt));
	}

	@Test
	public void budgetShowsRemainingRatioAndProgressUnderBudget() {
		ItemListView a = start().get();
		addItem(a, "Milk", R.id.btn_two);
		setBudget(a, "3");

		assertEquals("$3.00", text(a.budgetAmount));
		assertEquals("$1.00", text(a.restOfAmount));
		// 2 spent of a budget of 3 leaves 1 and is 2/3, shown to one decimal as 66.7%.
		assertEquals("66.7%", text(a.budgetRatio));
		assertEquals("Milk|$2.00|66.7%", row(a, 0));
		assertEquals(View.VISIBLE, a.bottomLayout.getVisibility());
		// Progress is out of 1000: 2/3 of 1000 rounds to 667. The secondary bar stays empty while
		// spending is under budget.
		assertEquals(667, a.pgbBudget.getProgress());
		assertEquals(0, a.pgbBudget.getSecondaryProgress());
	}

	@Test
	public void progressOverBudgetShowsTheBudgetsShareAndFullSecondary() {
		ItemListView a = start().get();
		addItem(a, "Milk", R.id.btn_three);
		setBudget(a, "2");

		// 3 spent on a budget of 2 is 150%. Progress then shows 2/3, the budget's share of the
		// spending, and the secondary bar is full.
		assertEquals("150.0%", text(a.budgetRatio));
		assertEquals(667, a.pgbBudget.getProgress());
		assertEquals(1000, a.pgbBudget.getSecondaryProgress());
	}

	@Test
	public void budgetDialogIgnoresUnparsableEntryAndResetsOnEmptyOne() {
		ItemListView a = start().get();
		addItem(a, "Milk", R.id.btn_one);
		setBudget(a, "4");
		// "." cannot be parsed, so the budget stays 4 and 1/4 shows 25.0%.
		setBudget(a, ".");
		assertEquals("$4.00", text(a.budgetAmount));
		assertEquals("25.0%", text(a.budgetRatio));

		// An empty entry sets the budget to 0: the ratio reads 0%, rows go back to -% and the
		// bottom bar hides.
		setBudget(a, "");
		assertEquals("$0.00", text(a.budgetAmount));
		assertEquals("0%", text(a.budgetRatio));
		assertEquals("Milk|$1.00|-%", row(a, 0));
		assertEquals(View.GONE, a.bottomLayout.getVisibility());
	}

	@Test
	public void clearEmptiesListBudgetAndTempAndRestartsIds() {
		ActivityController<ItemListView> c = start();
		ItemListView a = c.get();
		addItem(a, "Milk", R.id.btn_one);
		setBudget(a, "4");
		// Stopping writes the list into the TEMP store. The test resumes before clearing, so clear
		// is what must empty TEMP.
		c.pause().stop();
		assertTrue(prefs("TEMP").contains("size"));
		c.restart().resume();

		a.initBtn.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, a.itemList.getCount());
		// After a clear the total and budget read a bare "0", not the $0.00 shown by a fresh
		// start.
		assertEquals("0", text(a.totalAmt));
		assertEquals("0", text(a.budgetAmount));
		assertEquals(View.GONE, a.bottomLayout.getVisibility());
		assertTrue(prefs("TEMP").getAll().isEmpty());

		addItem(a, "Bread", R.id.btn_two);
		// The new item's id is 0, which shows that clearing restarted the id counter.
		assertEquals(0, a.list.get(0).getId());
		assertEquals("Bread|$2.00|-%", row(a, 0));
	}

	@Test
	public void saveStoresTheListUnderItsNameWithItsDate() {
		ItemListView a = start().get();
		addItem(a, "Milk", R.id.btn_one);
		a.saveBtn.performClick();
		// dialogField takes child 0 of the dialog's custom view, so every helper that uses it
		// expects the text field to be that first child.
		assertEquals(a.getString(R.string.HintSaveMenu), dialogField().getHint().toString());
		dialogField().setText("Week");
		answer(AlertDialog.BUTTON_POSITIVE);

		// The name index stores each name under saveitem followed by a number from 1, and the
		// count under "Size". Each list gets its own store, named after the list, holding size,
		// title0, title1, … and savedTime.
		SharedPreferences names = prefs("_sFileNameList");
		assertEquals("Week", names.getString("saveitem1", null));
		assertEquals(1, names.getInt("Size", 0));
		SharedPreferences week = prefs("Week");
		assertEquals(1, week.getInt("size", 0));
		assertEquals("Milk", week.getString("title0", null));
		assertFalse(week.getString("savedTime", "").isEmpty());

		a.saveBtn.performClick();
		// Reopening the save dialog proposes the last name saved.
		assertEquals("Week", text(dialogField()));
	}

	@Test
	public void saveNameWithASlashIsKeptInsideTheStoresFolder() {
		save(start().get(), "12/16");
		// A slash in the name becomes "-", so "12/16" is stored as 12-16. An empty list still
		// writes size 0.
		assertEquals("12-16", prefs("_sFileNameList").getString("saveitem1", null));
		assertEquals(0, prefs("12-16").getInt("size", -1));
	}

	@Test
	public void blankSaveNameTakesTheLowestFreeSuffix() {
		ItemListView a = start().get();
		save(a, "Memo(1)");
		// A blank name takes "Memo", which is free, and goes into saveitem2.
		save(a, "");
		assertEquals("Memo", prefs("_sFileNameList").getString("saveitem2", null));
		save(a, "");

		// Both "Memo" and "Memo(1)" are now taken, so the next blank name gets "Memo(2)", the
		// lowest free suffix, and a toast shows it followed by DupSaveMessage.
		assertEquals("Memo(2)", prefs("_sFileNameList").getString("saveitem3", null));
		assertEquals("Memo(2)" + a.getString(R.string.DupSaveMessage),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void existingSaveNameIsOverwrittenAndCancelReopensTheSaveDialog() {
		ItemListView a = start().get();
		save(a, "Week");
		addItem(a, "Milk", R.id.btn_one);
		save(a, "Week");

		// While the duplicate alert is still open, the name index still counts one entry and the
		// Week store already holds the new one-item list.
		assertEquals(a.getString(R.string.DupAlertTitle), shadowOf(dialog()).getTitle().toString());
		assertEquals(1, prefs("_sFileNameList").getInt("Size", 0));
		assertEquals(1, prefs("Week").getInt("size", 0));
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Cancelling reopens the save dialog with the same name filled in.
		assertEquals(a.getString(R.string.SaveTitle), shadowOf(dialog()).getTitle().toString());
		assertEquals("Week", text(dialogField()));
	}

	@Test
	public void loadShowsTheSavedListWithItsBudget() {
		ItemListView a = start().get();
		addItem(a, "Milk", R.id.btn_one);
		setBudget(a, "5");
		save(a, "Week");
		// Clearing first ensures the values checked after loading can only come from the saved
		// list.
		a.initBtn.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);

		a.loadBtn.performClick();
		LoadItemList l = child(a, LoadItemList.class);
		View first = l.loadItemList.getChildAt(0);
		assertEquals("Week", text(first.findViewById(android.R.id.text1)));
		assertFalse(text(first.findViewById(android.R.id.text2)).isEmpty());
		touchRow(l.loadItemList, 0, 0);
		returnTo(a, l);

		// 1 spent of a budget of 5 is 20.0%, and the progress is 200 of 1000.
		assertEquals("Milk|$1.00|20.0%", row(a, 0));
		assertEquals("$1.00", text(a.totalAmt));
		assertEquals("$5.00", text(a.budgetAmount));
		assertEquals(200, a.pgbBudget.getProgress());
	}

	@Test
	public void listBudgetAndSaveNameSurviveARestart() {
		ActivityController<ItemListView> c = start();
		addItem(c.get(), "Milk", R.id.btn_one);
		setBudget(c.get(), "2");
		save(c.get(), "Week");
		// The stores outlive the destroyed activity, so a new one restores the list, the budget (1
		// of 2 gives 50.0% and 500) and the save name.
		c.pause().stop().destroy();

		ItemListView a = start().get();
		assertEquals("Milk|$1.00|50.0%", row(a, 0));
		assertEquals("$1.00", text(a.totalAmt));
		assertEquals("$2.00", text(a.budgetAmount));
		assertEquals(500, a.pgbBudget.getProgress());
		a.saveBtn.performClick();
		assertEquals("Week", text(dialogField()));
	}

	// Helpers: the app's screens driven as a user and the host would.

	/** How long a finger is held for a long press, well past the tap and long-press timeouts. */
	static final long LONG_PRESS = 1000;

	/**
	 * setup runs the activity through create, start, resume and visible, so its views are laid
	 * out, which touchRow needs.
	 */
	static ActivityController<ItemListView> start() {
		return Robolectric.buildActivity(ItemListView.class).setup();
	}

	static void addItem(ItemListView a, String title, int... keys) {
		a.addBtn.performClick();
		ItemAppend e = child(a, ItemAppend.class);
		e.itemText.setText(title);
		for (int key : keys) {
			e.findViewById(key).performClick();
		}
		e.addBtn.performClick();
		returnTo(a, e);
	}

	static void setBudget(ItemListView a, String entry) {
		a.budgetBtn.performClick();
		dialogField().setText(entry);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	static void save(ItemListView a, String name) {
		a.saveBtn.performClick();
		dialogField().setText(name);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** Opens the activity that parent started for a result. */
	static <T extends Activity> T child(Activity parent, Class<T> type) {
		// The started intent is taken off the queue, so each started activity can be fetched only
		// once. If nothing was started, the call returns null and the field access throws.
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Building with the started intent passes its extras to the child.
		T child = Robolectric.buildActivity(type, started).setup().get();
		// Runs work the child posted during setup before the caller uses its views.
		ShadowLooper.idleMainLooper();
		return child;
	}

	/** Hands child's result back to parent, as the host does when child finishes. */
	static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// child.getIntent() is the very intent the parent started, and receiveResult uses it to
		// find the request code before calling the parent's onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Touches a row of list with a finger held for holdMillis, then lifts it. */
	static void touchRow(ListView list, int position, long holdMillis) {
		ShadowLooper.idleMainLooper();
		// getChildAt counts only the rows attached on screen, so the position is offset by the
		// first visible one. A row scrolled out of view gives null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moving the clock forward by holdMillis while the finger is down lets the list's tap and
		// long-press timers fire. With 0 the lift counts as a tap.
		ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, x, y, 0));
		// Idles after the lift so the click work the list posts on ACTION_UP runs before the
		// caller checks anything.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static AlertDialog dialog() {
		// Every dialog helper acts on the most recently shown alert dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(int button) {
		dialog().getButton(button).performClick();
		// Runs work posted by the button's listener, such as a follow-up dialog, before the next
		// step.
		ShadowLooper.idleMainLooper();
	}

	static EditText dialogField() {
		return (EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name,
				Context.MODE_PRIVATE);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** A row of the item list as it is drawn: title|amount|ratio. */
	static String row(ItemListView a, int position) {
		// A null convertView makes the adapter build a fresh row, so this does not depend on which
		// rows are attached on screen.
		View v = a.adapter.getView(position, null, a.itemList);
		return text(v.findViewById(R.id.titletext)) + "|" + text(v.findViewById(R.id.amounttext))
				+ "|" + text(v.findViewById(R.id.ratiotext));
	}
}
