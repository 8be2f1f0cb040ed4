/*
 * Edits one item's title and amount, with the amount typed on an on-screen keypad that works as a
 * small add-and-subtract calculator. onNumClick updates the shared fields num_buf, ans_buf,
 * flagOper and the decimal flags, and doCalc folds the pending operator into the running result.
 * Giving the amount field focus shows the keypad, and losing focus hides it and resets the entry
 * state. Tapping the add button stores the values in the INPUT preferences and finishes with
 * RESULT_OK.
 */
package com.brivavan.sortcalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavan.sortcalculator.util.CalcUtil;

public class ItemAppend extends Activity implements View.OnClickListener {
	TextView amountText;
	EditText itemText;
    RelativeLayout rl; // 計算機(キーパッド)
	Button addBtn;

	boolean isOperator = false; // 演算ボタンのフラグ
	boolean isDecimalPlace = false; // 小数点のフラグ
	int flagOper = -1; // 最新の演算子 0は'='を表す,-1は何も押されてない状態
	int decimalPosition = 0; // 小数部の桁位置
	/**
	 * Value shown in the amount field and saved by the add button; it follows num_buf while digits
	 * are typed and ans_buf after an operator.
	 */
	private float amount = 0.0f;
	private float num_buf = 0.0f; // 数値の一時記憶域
	private float ans_buf = 0.0f; // 計算結果の一時記憶域

	/**
	 * Comes in through the id extra and is written back unchanged; it stays 0 when the activity
	 * starts without extras.
	 */
	private int id = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_if);

		this.amountText = (TextView) findViewById(R.id.calc_amount);
		this.itemText = (EditText) findViewById(R.id.itemText);
		this.addBtn = (Button) findViewById(R.id.addBtn);

		this.rl = (RelativeLayout) findViewById(R.id.buttonLayout);

		this.addBtn.setOnClickListener(this);
		// The amount field holds the longest amount a float gives, so no amount is cut short.
		this.amountText.setFilters(setMaxlength(CalcUtil.toCurrencyStr(-Float.MAX_VALUE).length()));

		this.amountText.requestFocus();

		this.amountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (rl.getVisibility()) {
				case View.VISIBLE:
					rl.setVisibility(View.GONE);
					break;
				case View.GONE:
					rl.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		this.amountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					rl.setVisibility(View.VISIBLE);
				} else if (hasFocus == false) {
					rl.setVisibility(View.GONE);
                      // フォーカス外れたらキーバッファ等を初期化
                    num_buf = 0;
                    isDecimalPlace = false;
                    decimalPosition = 0;
                    flagOper = 0;
				}
			}
		});
		this.itemText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		// Prefills the fields when editing an existing item; amount is set too, so saving without
		// typing keeps the old value.
		Bundle myData = getIntent().getExtras();
		if (myData != null) {
			id = myData.getInt("id");
			itemText.setText(myData.getString("title"));
			amount = myData.getFloat("amount");
			amountText.setText(CalcUtil.toCurrencyStr(amount));
		}
	}

	private InputFilter[] setMaxlength(int len) {
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(len);
		return FilterArray;
	}

	public void onClick(View v) {
		if (v == addBtn) {
			SharedPreferences getsp = getSharedPreferences("INPUT",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = getsp.edit();
			// An empty amount field clears every key in INPUT instead of writing a partial entry.
			if(!amountText.getText().toString().equals("")){
			String item_s = itemText.getText().toString();
			ed.putInt("id", id);
			ed.putString("title", item_s);
			ed.putFloat("amount", amount);
			ed.commit();
			}else {
				ed.clear().commit();
			}
			setResult(RESULT_OK);
			finish();
		}
	}

	public void onNumClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zero:
		case R.id.btn_one:
		case R.id.btn_two:
		case R.id.btn_three:
		case R.id.btn_four:
		case R.id.btn_five:
		case R.id.btn_six:
		case R.id.btn_seven:
		case R.id.btn_eight:
		case R.id.btn_nine:
			if (flagOper == 0) // 「=」の直後は桁をリセットする
				flagOper = -1;
			// Digits are appended in base ten, so pressing 1 then 2 gives 0*10+1 = 1, then 1*10+2
			// = 12; each digit's value comes from the button's content description.
			if (!isDecimalPlace) { // 小数点以外
				num_buf = num_buf * 10
						+ Integer
								.parseInt(v.getContentDescription().toString());
			} else { // 小数点入力の場合
			// 小数点以下の桁が入力可能な桁数以下の時のみ
				if (decimalPosition < CalcUtil.getLocaleFractionDegit()) {
					// The nth fraction digit is scaled by 10^n: with num_buf at 1 and
					// decimalPosition at 0, pressing 5 adds 5/10 to give 1.5.
					num_buf += (Float.parseFloat(v.getContentDescription()
							.toString()) / (float) Math.pow(10,
							(decimalPosition + 1)));
					decimalPosition++;
				}
			}
			break;
		case R.id.btn_clear: // クリア
			isOperator = true;
			isDecimalPlace = false;
			decimalPosition = 0;
			// Clearing resets both buffers but leaves flagOper as it was.
			ans_buf = 0;
			num_buf = 0;
			break;
		case R.id.btn_plus: // 「＋」
			isOperator = true;
			isDecimalPlace = false;
			decimalPosition = 0;
			// The operator pressed earlier is applied first, so in 12 + 3 - the sum 15 is computed
			// before the minus is recorded.
			ans_buf = doCalc(ans_buf, num_buf, flagOper);
			num_buf = 0;
			flagOper = 1;
			break;
		case R.id.btn_minus: // 「ー」
			isOperator = true;
			isDecimalPlace = false;
			decimalPosition = 0;
			ans_buf = doCalc(ans_buf, num_buf, flagOper);
			num_buf = 0;
			flagOper = 2;
			break;
		case R.id.btn_equal: // 「=」
			isOperator = true;
			isDecimalPlace = false;
			decimalPosition = 0;
			ans_buf = doCalc(ans_buf, num_buf, flagOper);
			num_buf = 0;
			flagOper = 0; // =が連続した時の形跡…
			break;
		case R.id.btn_dot: // 「.」 *端末の地域に依存.ドットなのかコンマなのか
			isDecimalPlace = true;
			break;
		}
		// isOperator stays true only for the keystroke that set it, so the display shows the
		// result once and the next digit shows num_buf again.
		if (!isOperator) {
			amountText.setText(CalcUtil.toCurrencyStr(num_buf));
			amount = num_buf;
		} else {
			amountText.setText(CalcUtil.toCurrencyStr(ans_buf));
			amount = ans_buf;
			isOperator = false;
		}
	}

	/**
	 * An oper of -1 means no operator yet, so the typed number becomes the result; 0, set after
	 * '=', keeps opr1, so pressing + right after 12 + 3 = continues from 15, while a digit typed
	 * after '=' sets -1 first and its number replaces the result.
	 */
	private float doCalc(float opr1, float opr2, int oper) {
		float ans = 0;
		switch (oper) {
		case 1:
			ans = opr1 + opr2;
			break;
		case 2:
			ans = opr1 - opr2;
			break;
		case -1:
			ans = opr2;
			break;
		default:
			ans = opr1;
		}
		return ans;
	}
}
