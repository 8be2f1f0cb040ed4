/*
 * Drives ItemAppend's keypad, focus changes and add button, and checks the amount as shown, the
 * keypad's visibility, the activity result and the INPUT preference store. The press helper clicks
 * keys in order and returns the amount text, so each assertion checks the display after a run of
 * keys.
 */
package com.brivavan.sortcalculator;

import static com.brivavan.sortcalculator.ItemListViewTest.prefs;
import static com.brivavan.sortcalculator.ItemListViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemAppendTest {
	/**
	 * JUnit makes a new instance of the test class for each test method, so every test starts with
	 * a freshly set-up activity.
	 */
	private final ItemAppend e = Robolectric.buildActivity(ItemAppend.class).setup().get();

	private String press(int... keys) {
		for (int key : keys) {
			e.findViewById(key).performClick();
		}
		return text(e.amountText);
	}

	@Test
	public void keypadTypesAnAmountInCurrencyFormatWithTheCurrencysFractionDigits() {
		// Keys 1 then 2 make 12, shown with the currency's two fraction digits. The dot then 3
		// gives 12.30. Pressing 4 then 5 still shows only two decimals, $12.34.
		assertEquals("$12.00", press(R.id.btn_one, R.id.btn_two));
		assertEquals("$12.30", press(R.id.btn_dot, R.id.btn_three));
		assertEquals("$12.34", press(R.id.btn_four, R.id.btn_five));
		// After clear, four digits show the grouping separator: 1234 appears as $1,234.00.
		assertEquals("$1,234.00", press(R.id.btn_clear, R.id.btn_one, R.id.btn_two, R.id.btn_three,
				R.id.btn_four));
	}

	@Test
	public void leavingTheAmountStartsAWholeNewNumber() {
		press(R.id.btn_one, R.id.btn_dot, R.id.btn_five);
		// Moving focus to the title and back means the next digit starts a new number instead of
		// extending 1.5.
		e.itemText.requestFocus();
		e.amountText.requestFocus();
		assertEquals("$2.00", press(R.id.btn_two));
	}

	@Test
	public void keypadChainsOperatorsAndStartsANewNumberAfterEqual() {
		// Trace: 5+ shows 5. Then 3- applies the pending sum and shows 8. Then 2= shows 6, and a
		// second = leaves it at 6. Next, 7 replaces the result instead of appending. Then +1=
		// gives 8, and clear gives 0.
		assertEquals("$5.00", press(R.id.btn_five, R.id.btn_plus));
		assertEquals("$8.00", press(R.id.btn_three, R.id.btn_minus));
		assertEquals("$6.00", press(R.id.btn_two, R.id.btn_equal));
		assertEquals("$6.00", press(R.id.btn_equal));
		assertEquals("$7.00", press(R.id.btn_seven));
		assertEquals("$8.00", press(R.id.btn_plus, R.id.btn_one, R.id.btn_equal));
		assertEquals("$0.00", press(R.id.btn_clear));
		assertEquals("$4.00", press(R.id.btn_four));
	}

	@Test
	public void tappingTheAmountShowsOrHidesTheKeypad() {
		View keypad = e.findViewById(R.id.buttonLayout);
		assertEquals(View.VISIBLE, keypad.getVisibility());
		e.amountText.performClick();
		assertEquals(View.GONE, keypad.getVisibility());
		e.amountText.performClick();
		assertEquals(View.VISIBLE, keypad.getVisibility());
	}

	@Test
	public void addWithAnEmptyAmountClearsTheInputStore() {
		// The store is filled first, so the test proves that add empties it even though no amount
		// was typed.
		prefs("INPUT").edit().putString("title", "Milk").putFloat("amount", 1).commit();
		e.itemText.setText("Bread");
		e.addBtn.performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertTrue(e.isFinishing());
		assertTrue(prefs("INPUT").getAll().isEmpty());
	}
}
