/*
 * Saves two lists through ItemListView, then opens LoadItemList by itself and deletes the first
 * one with a long press and a confirm. It then checks that the list view, the store's XML file and
 * the name index all drop that list while the other entry keeps its key.
 */
package com.brivavan.sortcalculator;

import static com.brivavan.sortcalculator.ItemListViewTest.LONG_PRESS;
import static com.brivavan.sortcalculator.ItemListViewTest.answer;
import static com.brivavan.sortcalculator.ItemListViewTest.prefs;
import static com.brivavan.sortcalculator.ItemListViewTest.save;
import static com.brivavan.sortcalculator.ItemListViewTest.start;
import static com.brivavan.sortcalculator.ItemListViewTest.touchRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoadItemListTest {
	@Test
	public void longPressAndConfirmDeletesTheSavedListAndItsFile() {
		ItemListView a = start().get();
		save(a, "Week");
		save(a, "Month");
		// SharedPreferences live as shared_prefs/<name>.xml under the data directory, which lets
		// the test check that the file itself is removed.
		File weekFile = new File(a.getApplicationInfo().dataDir, "shared_prefs/Week.xml");
		assertTrue(weekFile.exists());

		LoadItemList l = Robolectric.buildActivity(LoadItemList.class).setup().get();
		touchRow(l.loadItemList, 0, LONG_PRESS);
		// A long press only asks for confirmation: it neither loads the list nor closes the
		// screen.
		assertFalse(l.isFinishing());
		answer(AlertDialog.BUTTON_POSITIVE);

		assertEquals(1, l.loadItemList.getCount());
		assertFalse(weekFile.exists());
		assertFalse(prefs("_sFileNameList").contains("saveitem1"));
		// The remaining entry keeps saveitem2, so keys are not renumbered, and Size drops to 1.
		assertEquals("Month", prefs("_sFileNameList").getString("saveitem2", null));
		assertEquals(1, prefs("_sFileNameList").getInt("Size", 0));
	}
}
