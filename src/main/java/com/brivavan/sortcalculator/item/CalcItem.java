/*
 * Holds the title, amount and ratio text of one list row, and numbers each new instance from a
 * counter that all instances share and that only resetId sets back.
 */
package com.brivavan.sortcalculator.item;

/**
 * One row of the item list: its name, amount and share of the budget.
 * Each new item takes the next id, so no two items in the list share one.
 */
public class CalcItem {
	private static int nextId = 0;

	private int id;
	private String title = "";
	private float number = 0;
	private String ratio = "";

	public CalcItem() {
		// Post-increment: the first item gets 0 and moves the counter to 1. After resetId the next
		// item gets 0 again, so ids are unique only since the last reset.
		this.id = nextId++;
	}

	/** Starts the ids again from 0; called when the list is cleared. */
	public static void resetId() {
		nextId = 0;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getNumber() {
		return number;
	}

	public void setNumber(float number) {
		this.number = number;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}
}
