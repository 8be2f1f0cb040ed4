/*
 * Static helpers for an Android app. They format a float as currency in the default locale, report
 * that currency's fraction digits, and convert dip to pixels. They also stamp a Date with the
 * current time and format it with the device's date format, and delete a named shared-preferences
 * XML file. No state is shared between the methods.
 */
package com.brivavan.sortcalculator.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

public class CalcUtil {
	/**
	 * 数値：(12345678.9123)をロケールに合わせたフォーマットに変換します。
	 * ￥000,000,000,00000<BR>
	 * （日本は少々特殊で、マイナスが出力時は[-￥000,000,000,00000]となる）
	 * @param num　数値(12345678.9123 等)<br>
	 * @return 12345678.9123を決められた通貨ロケールに合わせて変換
	 */
	public static String toCurrencyStr(float num){
		NumberFormat format = NumberFormat.getCurrencyInstance();
		// Forces the currency's own decimal count, e.g. two for a currency whose default is two,
		// so 1234.5f prints 1,234.50 with the symbol.
		format.setMinimumFractionDigits(format.getCurrency().getDefaultFractionDigits());
		return format.format(num);
	}
	/** 現在の通貨ロケールの小数点以下の桁数を取得するメソッド
	 * @return 現在の言語ロケールの小数点以下の桁数
	 */
	public static int getLocaleFractionDegit(){
		NumberFormat format = NumberFormat.getCurrencyInstance();
		return format.getCurrency().getDefaultFractionDigits();
	}
	
	/** 引数で挿入した、DIPをPIXELに変換するメソッド<br/> 
	 * @param dip
	 * @param ctx
	 * @return 変換済みの値（切り捨て）
	 */
	public static int parseDip(int dip, Context ctx){
		// The cast truncates, e.g. 10 dip at density 1.33 gives 13.3, returned as 13.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				ctx.getResources().getDisplayMetrics());
	}
	
	/** 現在のTimeを日付として格納、変更する。
	 * @param date 変更したいDateのインスタンス
	 * @return 現在のロケールを適用した日付文字列
	 */
	public static String getNowString(Date date, Context context){
		// Mutates the caller's Date in place, so the caller also sees the current time.
		date.setTime(System.currentTimeMillis());
		//TODO ここのコンテキストはActivity or Applicationのどちらを適用すべきか
		DateFormat df = android.text.format.DateFormat.getDateFormat(context);
		return df.format(date);
	}
	
	/** 引数で指定された名前のSharedPreferenceの削除を行う。<br/>
	 * @param preferenceName 削除するShared Preferenceの名前（ファイル名）
	 * @param context コンテキスト
	 */
	public static void deleteSharedPreference(Context context, String preferenceName){
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0);
			// Builds the path dataDir/shared_prefs/<name>.xml.
			File sharedPreferenceFile = new File(
					ai.dataDir.
					concat(File.separator).
					concat("shared_prefs").
					concat(File.separator).
					concat(preferenceName).concat(".xml")
					);
			// The delete result is ignored; a missing file just yields false.
			if(!sharedPreferenceFile.isDirectory())sharedPreferenceFile.delete();
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, nothing is deleted and only a stack trace is printed.
			e.printStackTrace();
		}
	}
}
