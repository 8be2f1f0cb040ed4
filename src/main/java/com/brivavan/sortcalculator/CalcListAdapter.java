/*
 * Renders each CalcItem as a calclist_row view, filling the title, the amount formatted as
 * currency, and the ratio text from the item at the requested position.
 */
package com.brivavan.sortcalculator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivavan.sortcalculator.item.CalcItem;
import com.brivavan.sortcalculator.util.CalcUtil;

import java.util.ArrayList;

public class CalcListAdapter extends ArrayAdapter<CalcItem> {
	/**
	 * Holds the same list reference passed to the superclass; getView indexes it directly by
	 * position.
	 */
	private ArrayList<CalcItem> items;
	private LayoutInflater inflater;

	public CalcListAdapter(Context context, int textViewResourceId,
			ArrayList<CalcItem> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as it is; only a missing row is inflated, with no parent
		// passed.
		if (v == null) {
			v = inflater.inflate(R.layout.calclist_row, null);
		}

		CalcItem i = items.get(position);
		// A null item leaves the row showing whatever text it held from earlier use.
		if (i != null) {
			TextView title = (TextView) v.findViewById(R.id.titletext);
			TextView amount = (TextView) v.findViewById(R.id.amounttext);
            TextView ratio = (TextView) v.findViewById(R.id.ratiotext);
			
			if (title != null) {
				title.setText(i.getTitle());
			}
			if (amount != null) {
				amount.setText(CalcUtil.toCurrencyStr(i.getNumber())); // 通貨フォーマット変換
			}
            if (ratio != null){
                ratio.setText(i.getRatio());
            }
			
        }
        return v;
    }
}
