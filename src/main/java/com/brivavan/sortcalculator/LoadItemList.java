/*
 * Lists saved calculations from the _sFileNameList preferences, where each one is stored under a
 * saveitem key numbered from 1 up to FinalNum. Each title also names a further preferences file,
 * and that file's savedTime string is shown beneath the title. A tap returns the chosen title to
 * the caller as the loadfilename extra and finishes. A long press asks for confirmation, then
 * removes the index entry, lowers Size, deletes the title's preferences through CalcUtil and drops
 * the row from the list.
 */
package com.brivavan.sortcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brivavan.sortcalculator.util.CalcUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadItemList extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	String loadFileName;
	ListView loadItemList;
	SimpleAdapter sAdp;

	/**
	 * Backing list of the SimpleAdapter, so removing from it and calling notifyDataSetChanged
	 * updates the screen; each map holds title, savetime and the keyname of its index entry.
	 */
	ArrayList<HashMap<String, String>> loadDataList;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_item);

		SharedPreferences lsp = getSharedPreferences("_sFileNameList",
				Context.MODE_PRIVATE);

		// データ生成
		loadDataList = new ArrayList<HashMap<String, String>>();
		for (int i = 1; i <= lsp.getInt("FinalNum", 0); i++) {
			// Deleted entries leave gaps in the numbering, since FinalNum is never lowered in this
			// class; contains skips those numbers.
			if (lsp.contains("saveitem" + i)) {
				HashMap<String, String> lData = new HashMap<String, String>();
				lData.put("title", lsp.getString("saveitem" + i, ""));
				lData.put("savetime",
						getSharedPreferences(lsp.getString("saveitem" + i, ""),
								Context.MODE_PRIVATE).getString("savedTime",
								""));
				lData.put("keyname", "saveitem" + i);
				loadDataList.add(lData);
			}
		}

		// アダプター作成
		sAdp = new SimpleAdapter(this, loadDataList,
				android.R.layout.simple_list_item_2, new String[] { "title",
						"savetime" }, new int[] { android.R.id.text1,
						android.R.id.text2 });
		loadItemList = (ListView) findViewById(R.id.savedItemList);
		loadItemList.setAdapter(sAdp);
		loadItemList.setOnItemClickListener(this);
		loadItemList.setOnItemLongClickListener(this);
	}

	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		ListView lv = (ListView) parent;
		HashMap<String, String> mLoadName = (HashMap<String, String>) lv.getItemAtPosition(position);
		Toast.makeText(this, mLoadName.get("title"), Toast.LENGTH_LONG).show();
		intent.putExtra("loadfilename", mLoadName.get("title"));

		setResult(RESULT_OK, intent);
		finish();
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder adb = new AlertDialog.Builder(LoadItemList.this);
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sp = getSharedPreferences("_sFileNameList",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edt = sp.edit();
				// position indexes loadDataList directly because the same list backs the adapter;
				// the row is removed last, so both lookups above still find it.
				edt.remove(loadDataList.get(position).get("keyname"));
				edt.putInt("Size", sp.getInt("Size", 0) - 1);
				edt.commit();
				CalcUtil.deleteSharedPreference(LoadItemList.this,
						loadDataList.get(position).get("title"));
				loadDataList.remove(position);
				sAdp.notifyDataSetChanged();
			}
		});
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		adb.setTitle(getString(R.string.SaveItemDeleteTitle));
		adb.setMessage(getString(R.string.SaveItemDeleteMessage));
		adb.show();
		// Returning true consumes the long press, so it does not also fire onItemClick.
		return true;
	}
}
