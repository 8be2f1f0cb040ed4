/*
 * Runs a single-screen shopping or expense calculator: a list of titled amounts with a running
 * total, an optional budget, the budget's used percentage, the remaining amount and a progress
 * bar. The whole list, and each save, is kept in SharedPreferences stores: "TEMP" is written on
 * every stop and read back on create, named stores are written from the save dialog and recorded
 * in the "_sFileNameList" registry, and the add/edit and load screens hand their results back
 * through the "INPUT" store and an intent extra. After any change to the list or budget, the code
 * recomputes in a fixed order: total first, then ratio, remainder, per-item ratios and progress
 * bar, because those later steps read totalNumber and budgetNumber.
 */
package com.brivavan.sortcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.brivavan.sortcalculator.item.CalcItem;
import com.brivavan.sortcalculator.util.CalcUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Acts as its own listener for button clicks, row clicks and row long clicks; the state that
 * matters is list and budgetNumber, from which every shown figure is derived.
 */
public class ItemListView extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

// 遷移コード区分
	private static final int REQUEST_ITEM_APPEND = 0;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * add, edit and load results apart.
	 */
	private static final int REQUEST_ITEM_MODIFY = 1;
	private static final int REQUEST_LOAD_ITEM = 2;
// 物品リスト(List)　　　　→sp保存
	ArrayList<CalcItem> list = new ArrayList<CalcItem>();
// 物品リスト(StringArray)
	ArrayList<String> sList = new ArrayList<String>();
	
// 合計金額数値
	float totalNumber = 0;
	
// 予算金額数値　　　　　　→sp保存
	float budgetNumber = 0;
	
// バック処理区分
	boolean isBackEnded = false;
	
	ListView listview;
	/**
	 * Built in getArrayAdapter over the same list instance, so code that changes list only has to
	 * call notifyDataSetChanged afterwards.
	 */
	CalcListAdapter adapter;
	/**
	 * Short aliases for the two LayoutParams size constants used throughout setLayout.
	 */
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	// To save the time when application saved last.
	Date timeStump = new Date();
	// To store the savefile name(at loading time its name)
	String loadFileName = "";
	/**
	 * Set by the save dialog just before saveItems runs; true means the name is the hint text, so
	 * a clash gets a numbered suffix instead of the overwrite warning.
	 */
	boolean isNullFName = false;
	
	// Banner Description.
	private final String MY_BANNER_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	// the object of Banner Ad.
	AdView adView;
	
/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setLayout must come before loadItems, because loadItems writes into budgetAmount and the
        // calc methods write into the other TextViews.
        super.onCreate(savedInstanceState);
       
        // Initialize form objects.
        setLayout();
        
        // Load previous view's situation.
        loadItems("TEMP");
        // The total goes first because setBudgetRatio, setRestOfBudget and setProgressBarState all
        // read totalNumber.
        calcTotalAmount();
        setBudgetRatio();
        setRestOfBudget();
        
        // Add progressBar
        setProgressBarState();
        
        // get the file name at finish condition
        SharedPreferences sp = getSharedPreferences("TEMP", MODE_PRIVATE);
        // loadItems("TEMP") leaves loadFileName alone, so the last named file is restored
        // separately here; "" when absent makes the save dialog show its hint instead.
        loadFileName = sp.getString("TempSaveFile", "");
        
        // The adapter is created only after loadItems has filled list, so the restored rows appear
        // on first draw.
        getArrayAdapter();
    }
    
    @Override
	public void onStop(){
		// Every stop writes the current list to "TEMP"; saveItems leaves "TEMP" out of the name
		// registry, so this never shows up as a user save.
		super.onStop();
		
		// the code to save temporary.
	      saveItems("TEMP");
	      
	      // Remembers the current file name next to the temp data so the next onCreate can offer
	      // it again in the save dialog.
	      SharedPreferences sp = getSharedPreferences("TEMP", MODE_PRIVATE);
	      SharedPreferences.Editor editor = sp.edit();
	      editor.putString("TempSaveFile", loadFileName);
	      editor.commit();
	}

	/**
	 * Builds the whole screen in code; RelativeLayout rules point at ids given by setId: 3 button
	 * row, 4 budget, 5 total, 6 remainder, 7 budget row, 9 ratio, 20 banner, 30 list, 100 progress
	 * bar, 110 slash. Traced from the bottom: banner (20), buttons above it (3), budget row above
	 * those (7), total above that (5), and the list filling what is left above the total.
	 */
	private void setLayout(){
    	// 画面の空レイアウト作成
    	RelativeLayout baseLayout = new RelativeLayout(this);
    	baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(FP,FP));
    	setContentView(baseLayout);
    	
    	// Create Bottom Layout
    	bottomLayout = new RelativeLayout(this);
    	// The budget row is 48dp tall and holds the progress bar, ratio, remainder, slash and
    	// budget texts.
    	RelativeLayout.LayoutParams bottomParam = createRelParam(FP,CalcUtil.parseDip(48, this));
    	bottomLayout.setId(7);
    	// The row stays hidden until setProgressBarState finds a budget.
    	bottomLayout.setVisibility(View.GONE);
    	bottomParam.addRule(RelativeLayout.ABOVE,3);
    	baseLayout.addView(bottomLayout, bottomParam);
    	
    	// 予算消化率(TextView)
    	budgetRatio = makeNumericText(0, WC, WC,8 );
    	budgetRatio.setText("0%");
    	budgetRatio.setId(9);
    	budgetRatio.setTextSize(12);
    	budgetRatio.setGravity(Gravity.CENTER_VERTICAL);
    	budgetRatio.setPadding(0, 0, CalcUtil.parseDip(16, this), 0);
    	RelativeLayout.LayoutParams budgetRatioParam = new RelativeLayout.LayoutParams(WC, CalcUtil.parseDip(16, this));
    	budgetRatioParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Lines the ratio text up with the progress bar (id 100), which is added further down;
		// RelativeLayout resolves ids when it lays out, so the order of addView does not matter.
		budgetRatioParam.addRule(RelativeLayout.ALIGN_TOP,100);
    	
    	// 合計支出(TextView)
    	totalAmt = makeNumericText(0, WC, FP,13 );
    	totalAmt.setId(5);
    	totalAmt.setTextSize(18);
    	totalAmt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    	totalAmt.setPadding(CalcUtil.parseDip(16, this), 0, CalcUtil.parseDip(16, this), 0);
    	RelativeLayout.LayoutParams totAmtParam = new RelativeLayout.LayoutParams(FP, CalcUtil.parseDip(48, this));
    	// Places the total directly above the budget row (id 7), whether or not that row is
    	// showing.
    	totAmtParam.addRule(RelativeLayout.ABOVE,7);
    	totAmtParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	
    	// 残予算額(TextView)
    	restOfAmount = makeNumericText(0, WC, WC,13 );
    	restOfAmount.setId(6);
    	RelativeLayout.LayoutParams restAmtParam = new RelativeLayout.LayoutParams(WC,CalcUtil.parseDip(16, this));
    	restAmtParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	
    	restOfAmount.setPadding(CalcUtil.parseDip(16, this), 0, CalcUtil.parseDip(16, this), 0);
    	
    	restAmtParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	restOfAmount.setTextSize(12);
        restOfAmount.setGravity(Gravity.CENTER_VERTICAL);
    	
    	// 区切り文字
    	lblDelm = new TextView(this);
    	lblDelm.setText("/");
        lblDelm.setTextSize(12);
        lblDelm.setGravity(Gravity.CENTER_VERTICAL);
        lblDelm.setId(110);
        RelativeLayout.LayoutParams delmParam = createRelParam(WC,CalcUtil.parseDip(16, this));
        delmParam.addRule(RelativeLayout.RIGHT_OF,6);
        delmParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // 左寄せ用Summary
    	RelativeLayout lSummaryLayout = new RelativeLayout(this);
    	
    	LinearLayout.LayoutParams lSlp = new LinearLayout.LayoutParams(FP,96,1);
    	lSummaryLayout.setLayoutParams(lSlp);
    	
    	// 右寄せ用Summary
    	RelativeLayout rSummaryLayout = new RelativeLayout(this);
    	
    	LinearLayout.LayoutParams rSlp = new LinearLayout.LayoutParams(FP,96,1);
    	rSummaryLayout.setLayoutParams(rSlp);
    	
    	// bottomLayout point
    	bottomLayout.addView(budgetRatio, budgetRatioParam);
    	
    	baseLayout.addView(totalAmt, totAmtParam);
    
    	bottomLayout.addView(restOfAmount, restAmtParam);
    	bottomLayout.addView(lblDelm, delmParam);
    	
    	// Progress bar
    	pgbBudget = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
    	pgbBudget.setId(100);
    	
    	pgbBudget.setPadding(CalcUtil.parseDip(16, this), 0, CalcUtil.parseDip(8, this), 0);
    	RelativeLayout.LayoutParams pgbBudgetParam = new RelativeLayout.LayoutParams(FP, CalcUtil.parseDip(16, this));
    	// The bar sits above the remainder text and stretches from the left edge up to the ratio
    	// text (id 9).
    	pgbBudgetParam.addRule(RelativeLayout.ABOVE,6);
    	pgbBudgetParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	pgbBudgetParam.addRule(RelativeLayout.LEFT_OF,9);
    	
    	// progressBar point
    	bottomLayout.addView(pgbBudget, pgbBudgetParam);
    	
    	// 予算額(TextView)
    	budgetAmount = makeNumericText(0, WC, WC,13 );
    	budgetAmount.setId(4);
    	budgetAmount.setTextSize(12);
    	budgetAmount.setGravity(Gravity.CENTER_VERTICAL);
    	
    	budgetAmount.setPadding(CalcUtil.parseDip(16, this), 0, CalcUtil.parseDip(16, this), 0);
    	
    	RelativeLayout.LayoutParams budgetAmtParam = new RelativeLayout.LayoutParams(WC,CalcUtil.parseDip(16, this));
    	budgetAmtParam.addRule(RelativeLayout.RIGHT_OF,110);
    	budgetAmtParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    	
    	// budget point
    	bottomLayout.addView(budgetAmount, budgetAmtParam);
    	
    	// topLayout
    	topLayout = new LinearLayout(this);
    	RelativeLayout.LayoutParams topParam = createRelParam(FP,WC);
    	// The button row sits right above the banner (id 20), which is pinned to the bottom.
    	topParam.addRule(RelativeLayout.ABOVE,20);
    	
    	topLayout.setOrientation(LinearLayout.HORIZONTAL);
    	topLayout.setPadding(CalcUtil.parseDip(16, this), 0, CalcUtil.parseDip(16, this), 0);
    	topLayout.setId(3);
    	// ボタンの実装(追加ボタン)
    	addBtn = new ImageButton(this);
    	addBtn.setImageResource(android.R.drawable.ic_menu_add);
    	addBtn.setBackgroundColor(Color.TRANSPARENT);
    	addBtn.setOnClickListener(this);
	      
    	// ボタンの実装(初期化ボタン)
    	initBtn = new ImageButton(this);
	    	initBtn.setImageResource(android.R.drawable.ic_menu_delete);
	    	initBtn.setBackgroundColor(Color.TRANSPARENT);
	    	initBtn.setOnClickListener(this);
	    
	    // ボタンの実装(保存ボタン)
		saveBtn = new ImageButton(this);
			saveBtn.setImageResource(android.R.drawable.ic_menu_save);
			saveBtn.setBackgroundColor(Color.TRANSPARENT);
			saveBtn.setOnClickListener(this);
			
	    // ボタンの実装(読込ボタン)
		loadBtn = new ImageButton(this);
			loadBtn.setImageResource(android.R.drawable.ic_menu_upload);
			loadBtn.setBackgroundColor(Color.TRANSPARENT);
			loadBtn.setOnClickListener(this);
			
		// 予算額ボタン
		budgetBtn = new ImageButton(this);
			budgetBtn.setImageResource(android.R.drawable.ic_menu_recent_history);
			budgetBtn.setBackgroundColor(Color.TRANSPARENT);
			budgetBtn.setOnClickListener(this);
			
		// Width 0 with weight 1 splits the row evenly among the five buttons; one params object is
		// shared by all of them.
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(0,WC,1);
		
		// Point the buttons to the parent LinearLayout
		topLayout.addView(addBtn, btnParam);
		topLayout.addView(initBtn, btnParam);
		topLayout.addView(saveBtn, btnParam);
		topLayout.addView(loadBtn, btnParam);
		topLayout.addView(budgetBtn, btnParam);
		
		itemList = new ListView(this);
		itemList.setFocusableInTouchMode(true);
		
		itemList.setOnItemClickListener(this);	//Add Listener
		itemList.setId(30);
		
		itemList.setOnItemLongClickListener(this);	// Added list long click.
		
		itemList.setPadding(CalcUtil.parseDip(16, this), 0, CalcUtil.parseDip(16, this), 0);
		
		RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(FP,FP);
		// Full-height list limited to the space above the total text (id 5).
		listParam.addRule(RelativeLayout.ABOVE,5);
		
		// Create the banner ads.
		adView = new AdView(this, AdSize.BANNER, MY_BANNER_UNIT_ID);
		
	    // layout params to value for banner ads.
	    RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(FP, WC);
	    adView.setId(20);
	    
	    adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    // Request a general advertisements.
	    AdRequest request = new AdRequest();
	    // Working in the Emulator.
	    request.addTestDevice(AdRequest.TEST_EMULATOR);
	    // To request a ad.
	    adView.loadAd(request);
		
		// Views are added after all rules are set; rules that name an id not yet added still
		// resolve once every child is present.
		baseLayout.addView(topLayout, topParam);
		baseLayout.addView(adView, adParam);
		baseLayout.addView(itemList, listParam);
    }
    
    /**
     * Results other than RESULT_OK are ignored in all three branches, so a cancelled screen
     * changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
    	if (requestCode == REQUEST_ITEM_APPEND && resultCode == Activity.RESULT_OK) {
    		// プリファレンスにアクセス
            SharedPreferences pref = getSharedPreferences("INPUT",MODE_PRIVATE);
            
            // アイテム追加（プリファレンスより取得）
            CalcItem item = new CalcItem();
            
            // The add screen returns its values through the "INPUT" store, not intent extras;
            // missing keys give amount 0 and an empty title.
            item.setNumber(pref.getFloat("amount", 0));
            item.setTitle(pref.getString("title", ""));
            
            list.add(item);
            
        	// 合計額算出
            calcTotalAmount();
            // 消化率算出
            setBudgetRatio();
            // 残予算算出
            setRestOfBudget();
            
            // Recomputes every item's share of the budget to one decimal, since adding an item
            // changes no other item's share but the new one still needs its own.
            setItemAmtRatio(1);
            
            // Add the progress
            setProgressBarState();
            
            // リストの変更をArrayadapterに通知
            adapter.notifyDataSetChanged();
            
    	}else if (requestCode == REQUEST_ITEM_MODIFY && resultCode == Activity.RESULT_OK) {
    		// アイテムの変更後の結果をプリファレンスより読み込む。
    		// 読み込みデータを元に、最初に渡したidと一致するのをループ判定して、その数値と文字列を取得して表示する。
    		SharedPreferences pref = getSharedPreferences("INPUT",MODE_PRIVATE);
    		
    		
    		// Matches rows against the edited id stored in "INPUT"; the loop does not stop at the
    		// first hit, and a missing id key compares each row with -1.
    		for(CalcItem item : list){
    			if(item.getId() == pref.getInt("id", -1)){
    				item.setNumber(pref.getFloat("amount", 0));
    				item.setTitle(pref.getString("title", ""));
    			}
    		}

    		calcTotalAmount();
    		setBudgetRatio();
    		setRestOfBudget();
    		setItemAmtRatio(1);
    		
    		// Add the progress
            setProgressBarState();
            
    		adapter.notifyDataSetChanged();
    		
    	}else if (requestCode == REQUEST_LOAD_ITEM && resultCode == Activity.RESULT_OK) {
    		// ロードした（ロードファイル名を受け取る）
    		list.clear();
    		// loadItems appends to list, so it is cleared first; loadItems also restores the
    		// budget and, for named stores, loadFileName.
    		loadItems(intent.getStringExtra("loadfilename"));
    		
    		calcTotalAmount();
    		setBudgetRatio();
    		setRestOfBudget();
    		setItemAmtRatio(1);
    		
            // Add the progress
            setProgressBarState();
            
    		adapter.notifyDataSetChanged();
    	}
    }
    
    private void getArrayAdapter(){
    	// The adapter shares list with this activity rather than holding a copy taken at this
    	// point.
    	adapter = new CalcListAdapter(this, R.layout.calclist_row, list);
    	itemList.setAdapter(adapter);
    }
    
    // create Relative Layout Param
    private RelativeLayout.LayoutParams createRelParam(int w, int h){
    	return new RelativeLayout.LayoutParams(w,h);
    }
    
    // set of filter disp
    private InputFilter[] setMaxLength(int maxlen){
    	// A single LengthFilter array; setFilters replaces any filters the view had before.
    	InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxlen);
        
        return filters;
    }
    
    /*******************************************************
     * makeNumericText
     * Generates a right-aligned numeric TextView.
     * 
     * Put in the value, and return the text object, 
     * put it out to the other parent layout.
     *******************************************************/
    private TextView makeNumericText(int num, int lpw, int lph, int len){
        // Shows num as text, right-aligned, capped at len characters; here it only seeds the text
        // fields that calc methods overwrite later.
        TextView tv = new TextView(this);
        tv.setText(String.valueOf(num));
        
        tv.setGravity(Gravity.RIGHT);
        tv.setLayoutParams(new LinearLayout.LayoutParams(lpw,lph));
        
        // 最大入力桁数制限
        tv.setFilters(setMaxLength(len));
        
        // makeNumericTextメソッドで事前にフィールドを生成することで、
        // 自動的にインプット範囲を数字に限定させる。
        tv.setInputType(InputType.TYPE_CLASS_NUMBER |
        					InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        return tv;
    }
    
    /*******************************************************
     * makeNumericEditor
     * Generates a right-aligned numeric EditText.
     * 
     * Put in the value, and return the editor object,
     * put it out to the other parent layout.
     *******************************************************/
    private EditText makeNumericEditor(int num, int lpw, int lph, int len){
    	
    	// EditText twin of makeNumericText, used for the budget dialog where the input type limits
    	// typing to digits and a decimal point.
    	EditText editor = new EditText(this);
    	editor.setText(String.valueOf(num));
    	editor.setGravity(Gravity.RIGHT);
    	editor.setLayoutParams(new LinearLayout.LayoutParams(lpw,lph));
    	
    	// 最大入力桁数制限
    	editor.setFilters(setMaxLength(len));
    	
    	// makeNumericEditorメソッドで事前にフィールドを生成することで、
        // 自動的にインプット範囲を数字に限定させる。
    	editor.setInputType(InputType.TYPE_CLASS_NUMBER |
				InputType.TYPE_NUMBER_FLAG_DECIMAL);
    	
    	return editor;
    }
    
    @Override
    public void onClick(View view) {
    	// Each branch compares the clicked view by identity with one of the five buttons.
    	if(view == addBtn){
    		Intent intent = new Intent(this,ItemAppend.class);
    		startActivityForResult(intent,REQUEST_ITEM_APPEND);
    	}
    	
    	if(view == budgetBtn){
    		showInputDialog(this,getString(R.string.BudgetInput));
		}
    	
    	if(view == initBtn){
    		showInitDialog(this,getString(R.string.ClearList));
    	}
    	
    	if(view == saveBtn){
    		showSaveDialog(this,loadFileName);
    	}
    	
    	if(view == loadBtn){
    		Intent intent = new Intent(this,LoadItemList.class);
    		startActivityForResult(intent,REQUEST_LOAD_ITEM);
    	}
    }
    
    /***
     *  Calculate the Total Amount
     */
    protected void calcTotalAmount(){
    	
    	// Reset before summing so repeated calls don't accumulate; items are summed as floats.
    	totalNumber = 0;
    	
    	for(CalcItem citem : list){
    		totalNumber += citem.getNumber();
    	}
    	
    	totalAmt.setText(CalcUtil.toCurrencyStr(totalNumber));
    	
    }
    
    /**
     * Each ratio is the item's share of the budget, not of the total: amount 250, budget 1000,
     * digit 1 gives "25.0%"; budget 0 gives "-%".
     */
    private void setItemAmtRatio(int digit){
    	for(CalcItem citem : list){
    		citem.setRatio(genRatioStr(citem.getNumber(),budgetNumber,digit));
    	}
    }
    
    public void showDialog(Activity context,String title, String message){
	   	
	   	// Plain message box whose OK button only closes it.
	   	AlertDialog.Builder ad = new AlertDialog.Builder(context);
	   	ad.setTitle(title);
	   	ad.setMessage(message);
	   	ad.setPositiveButton("OK",new DialogInterface.OnClickListener(){
	   		@Override
	   		public void onClick(DialogInterface arg0, int arg1) {
	   		}
	   	});
	   	ad.create();
	   	ad.show();
   	}
    
    /*******************************************************************
    * Summary Show Input Number Dialog
    *******************************************************************/
   private void showInputDialog(Activity context, String title){
	   	
	   	// The budget entry field is capped at 8 characters.
	   	final EditText et = makeNumericEditor(0,FP,WC,8);

	   	// DecimalFormat
	   	NumberFormat format = NumberFormat.getCurrencyInstance();
	   	// Fraction digits come from the default locale's currency, such as 2 for dollars or 0 for
	   	// yen, so budget 1234.5 with 2 digits shows as "1,234.50" with default grouping.
	   	int cDigit = format.getCurrency().getDefaultFractionDigits();
	   	final DecimalFormat df = new DecimalFormat();
	   	
	   	df.setMinimumFractionDigits(cDigit);
	    
	   	// Set to keep the input value format, the exists.
	   	et.setText(df.format(budgetNumber));
	   	
	   	// Selecting the text lets the first keystroke replace the old budget.
	   	et.selectAll();
	   	
	   	AlertDialog.Builder ad = new AlertDialog.Builder(this);
	   	LinearLayout view = new LinearLayout(this);
	   	view.setOrientation(LinearLayout.VERTICAL);
	   	
	   	ad.setPositiveButton("OK",new DialogInterface.OnClickListener(){
	   		
	   		@Override
	   		public void onClick(DialogInterface dialog, int which) {
	   			// An empty field resets the budget to 0, which also hides the budget row through
	   			// setProgressBarState.
	   			if(!"".equals(et.getText().toString())){
	   				try {
	   					// Parsed with the same DecimalFormat that filled the field, so grouping
	   					// separators are accepted; text it cannot parse throws and leaves the
	   					// budget unchanged, though the figures below are still recomputed.
	   					budgetAmount.setText(CalcUtil.toCurrencyStr(df.parse(et.getText().toString()).floatValue()));
	   					budgetNumber = df.parse(et.getText().toString()).floatValue();
	   				} catch (Exception e) {
	   					// 解析できない入力は無視する
	   				}
	   			}else{
	   				budgetAmount.setText(CalcUtil.toCurrencyStr(0));
	   				budgetNumber = 0;
	   			}
	   			
	   			setBudgetRatio();
	   			setRestOfBudget();
	   			// 各アイテムの比率を再計算
	   			setItemAmtRatio(1);
	   			
	   			// Add the progress
	            setProgressBarState();
	            
	   			adapter.notifyDataSetChanged();
	   		}              
	   	});
	   	ad.setTitle(title);
	   	view.addView(et);
	   	ad.setView(view);
	   	AlertDialog adl = ad.create();
	   	
	   	// Opens the soft keyboard once the dialog is on screen, when the field can take input.
	   	adl.setOnShowListener(new DialogInterface.OnShowListener(){

				@Override
				public void onShow(DialogInterface dialog) {
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(et,0);
				}
	   	});
	    adl.show();
   }
   
   private void showSaveDialog(Activity context, String defaultStr){
		
		final LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		
		// Prefilled with the current file name when there is one, otherwise left empty with only a
		// hint shown.
		final EditText et = new EditText(context);
		et.setLayoutParams(createRelParam(FP,WC));
		
		if(defaultStr.equals("")){
			et.setHint(getString(R.string.HintSaveMenu));
		}else{
			et.setText(defaultStr);
		}
		
		view.addView(et);
		
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// An empty name saves under the hint string and sets isNullFName so saveItems
				// numbers the name rather than warning about a duplicate.
				if(!"".equals(et.getText().toString())){
					// 空白以外
					isNullFName = false;
					saveItems(et.getText().toString());
				}else{
					// 空白のみ
					isNullFName = true;
					// ヒント文字列をファイル名として保存
					saveItems(getString(R.string.HintSaveMenu));
				}
			}
		});
		ad.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		ad.setTitle(getString(R.string.SaveTitle));
		ad.setView(view);
		ad.show();
   }
   
	private void setBudgetRatio(){
    	// Percent of the budget used, half-up to one decimal: total 333 on budget 1000 gives
    	// "33.3%", and overspending passes 100, so 1500 on 1000 gives "150.0%".
    	if(budgetNumber != 0){
	    	BigDecimal bi = new BigDecimal((double)totalNumber / budgetNumber * 100);
	    	budgetRatio.setText(String.valueOf(
	    			bi.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()) + "%");
    	}else{
    		
    		budgetRatio.setText("0%");
    	}
    }
    
    /*******************************************************************
     * The ratio of the main argument variables to generate a string,
     * We generate the string includes "%" symbol
     * 
     * main numer   : ratio's numerator
     * main demon   : ratio's denominator
     * 		Ex ... ratio = numer / demon
     * main digit   : digit to take a ratio
     * 
     * @return String
     *******************************************************************/
    private String genRatioStr(float numer, float demon, int digit){
	    String s = "";
	    
	    // A zero denominator returns "-%" instead of dividing.
	    if(demon != 0){
		    // The double quotient is turned into a BigDecimal and then rounded: numer 1, demon 3,
		    // digit 1 gives 33.333… then "33.3%".
		    BigDecimal bd = new BigDecimal((double)numer / demon * 100);
		    s = String.valueOf(
		    		bd.setScale(digit, BigDecimal.ROUND_HALF_UP).doubleValue()) + "%";
	    }else{
	    	s = "-%";
	    }

		return s;
    }

    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	// Sends the row's id, title and amount so the edit screen can prefill them; the result
    	// comes back in the REQUEST_ITEM_MODIFY branch, which matches by that id.
    	Intent intent = new Intent(this,ItemAppend.class);
    	
    		// クリックした項目をItemAppend画面に渡す
    	CalcItem item = (CalcItem)((ListView) parent).getItemAtPosition(position);
    	intent.putExtra("id",item.getId());	// Add Modify重要引数の追加
    	intent.putExtra("title", item.getTitle());
    	intent.putExtra("amount",item.getNumber());
    		
    	startActivityForResult(intent, REQUEST_ITEM_MODIFY);
    }

    
    private void setRestOfBudget(){
    	
    	// With a budget this can go negative once spending passes it, e.g. budget 1000 and total
    	// 1500 shows -500; without a budget it shows "0".
    	if(budgetNumber != 0){
			restOfAmount.setText(CalcUtil.toCurrencyStr(budgetNumber - totalNumber));
		}else{
			restOfAmount.setText("0");
		}
    }
    
    /**
     * Each saved list is its own SharedPreferences store named after fileName; the
     * "_sFileNameList" registry holds the names as values under "saveitem<n>", along with a
     * "FinalNum" counter and a "Size" count.
     */
    private void saveItems(String fileName){
    	// A store's name is its file's name, so a path separator, as in a date like 12/16, becomes '-'.
    	fileName = fileName.replace(File.separatorChar, '-');
    	// _sFileNameListのSharePreferenceを呼び出す
    	SharedPreferences saveNameList = getSharedPreferences("_sFileNameList",MODE_PRIVATE);
    	// SharePreferencesから保存名一覧を取得
		Map<String,?> mSaveNameList = saveNameList.getAll();
		// Keeps the name as typed, before any suffix, so the duplicate dialog can offer it again.
		String copyFileName = fileName;
		int i;
		
		// リストに同等するファイルがあるかどうか検査
		if(mSaveNameList.containsValue(fileName)){
		
			// 空白で保存した場合は連番を付ける
			if(isNullFName){
				// 連番の取得
				i = 1;
				
				// Finds the first free suffix: if "Memo" and "Memo(1)" are registered, the save
				// goes to "Memo(2)".
				while(mSaveNameList.containsValue(fileName + "(" + i + ")")){
					i++;
				}
				//ここまでくると連番でオッケー
				
				fileName += "(" + i + ")";
				
				// Tells the user the numbered name actually used.
				Toast.makeText(this, fileName + getString(R.string.DupSaveMessage),Toast.LENGTH_LONG).show();
			}else{
				
				// すでに存在する場合's Show duplicate error message.
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				
				// show() does not block, so the save below goes ahead and overwrites the existing
				// store whatever is picked; Cancel only reopens the save dialog.
				ab.setPositiveButton("OK",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 何もしない（上書き保存のまま継続）
					}
				});
				ab.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// セーブ画面に遷移する
						showSaveDialog(ItemListView.this,copyFileName);
					}
				});
				ab.setTitle(getString(R.string.DupAlertTitle));
				ab.setMessage(getString(R.string.DupAlertMessage));
				ab.show();
			}
		}
		// ここに入っているには
		// 1.重複せずにそのまま保存のルート、
		// 2.空白で保存していて、保存ファイルの連番として適格の数値が代入されているルート
		// 3.重複していて、同じファイル名に上書き保存するルート
		
		/*** cursor to a SharedPreference for save data. ****/
    	SharedPreferences sp = getSharedPreferences(fileName, MODE_PRIVATE);
	
		// Clearing first removes keys left by a longer earlier list, such as title5 when only five
		// items are now saved.
		SharedPreferences.Editor editor = sp.edit();
		
		// fieldを空白にする
		editor.clear();
		
		editor.putString("savedTime",CalcUtil.getNowString(timeStump,this));
		
		// 配列を取り込む
		i = 0;
		for(CalcItem fItem : list){
			editor.putString("title"+i, fItem.getTitle());
			editor.putFloat("amount"+i, fItem.getNumber());
			
			// 比率も項目ごとに保存しておく
			editor.putString("ratio"+i, fItem.getRatio());
			i++;
		}
		// "size" is the item count and also the marker loadItems checks to decide whether a store
		// holds data.
		editor.putInt("size",i);
		
		// 予算額の保存
		editor.putFloat("budget",budgetNumber);
		
		// content them into the editor object, and call the SharedPrefernces
		editor.commit();
		
		/*********************************************************************/
		
		if(!fileName.equals("INPUT") && !fileName.equals("TEMP") && !mSaveNameList.containsValue(fileName)){
			// Get the SharePreferences Value.
			SharedPreferences svList = getSharedPreferences("_sFileNameList",MODE_PRIVATE);
			// FinalNum only grows, so each new entry gets a key not used before; Size is the count
			// of saved names.
			int finalNum = svList.getInt("FinalNum", 0);		// Set the default value is 0 if the content is null.
			int spSize = svList.getInt("Size", 0);
			
			// 容量の実数をプラス
			++finalNum;
			++spSize;
			
			// Create an object for edit the SharedPreferences value.
			SharedPreferences.Editor svEdt = svList.edit();
			 
			// Save the file name
			svEdt.putString("saveitem" + finalNum, fileName);
			svEdt.putInt("FinalNum",finalNum);
			// 容量
			svEdt.putInt("Size", spSize);
			
			svEdt.commit(); 
			
			// Only a newly registered name becomes the current file; overwriting a registered name
			// keeps loadFileName as it was.
			loadFileName = fileName;
		}
    }

	private void loadItems(String fileName){
		// Reads a store written by saveItems and appends its items to list; a store without
		// "size", such as an empty "TEMP" on first launch, changes nothing.
		SharedPreferences sp = getSharedPreferences(fileName, MODE_PRIVATE);
		// 値があるかどうか、Sizeを指標とする
		if(sp.contains("size")){
			// 容量確保
			CalcItem[] cItem = new CalcItem[sp.getInt("size", 0)];
			
			// 配列への割り当て
			for(int i = 0; i < sp.getInt("size", 0); i++){
				
				// Rebuilt rows take title, amount and stored ratio text from the indexed keys,
				// with "" and 0 where a key is missing.
				cItem[i] = new CalcItem();
				
				cItem[i].setTitle(sp.getString("title"+i, ""));
				cItem[i].setNumber(sp.getFloat("amount"+i, 0));
				cItem[i].setRatio(sp.getString("ratio"+i, ""));
				
				list.add(cItem[i]);
				
			}
			// 予算額の取り込み
			budgetAmount.setText(CalcUtil.toCurrencyStr(sp.getFloat("budget", 0)));
			// The budget is set directly, so loading also replaces any budget entered before.
			budgetNumber = sp.getFloat("budget", 0);
			
			// The internal "INPUT" and "TEMP" stores never become the current file name.
			if(!fileName.equals("INPUT") && !fileName.equals("TEMP")){
				loadFileName = fileName;
			}
		}
	}
    
    private void showInitDialog(Activity context, String title){
		// Confirms before clearing; only OK wipes anything.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(title);
		ad.setMessage(getString(R.string.InitDiagMessage));
		ad.setPositiveButton("OK",new DialogInterface.OnClickListener(){
	   		@Override
	   		public void onClick(DialogInterface arg0, int arg1) {
	   			// SharedPreferences("TEMP")をクリア
	   	    	SharedPreferences sp = getSharedPreferences("TEMP", MODE_PRIVATE);
	   	    	// Empties the "TEMP" store at once, so the cleared state holds even if the app is
	   	    	// ended before the next onStop.
	   	    	SharedPreferences.Editor editor = sp.edit();
	   	    	editor.clear().commit();
	   	    	
	   			// Reset body data of CalcItem class.
	   			CalcItem.resetId();
	   			
	   			// Data initialize to the operate
	   			adapter.clear();
	   			// Every figure and label goes back to zero and the file name is cleared, so the
	   			// next save starts from the hint; setProgressBarState then hides the budget row
	   			// because the budget is 0.
	   			budgetNumber = 0;
	   			totalNumber = 0;
	   			budgetAmount.setText("0");
	   			totalAmt.setText("0");
	   			budgetRatio.setText("0%");
	   			restOfAmount.setText("0");
	   			loadFileName = "";
	   			
	   			// Add hide of ProgressBar
	            setProgressBarState();
	   		}
	   	});
		ad.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// なんにもしない
			}
		});
		ad.create().show();
   }
    
    @Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
    	
    	// Returning true consumes the long press, so it is not also handled as a normal row click.
    	showDeleteDialog(position);
    	return true;
	}
    
    /********************************************************************
     * Long click event handler
     * 
     * when the user long click a list row, 
     * show a dialog for delete,
     * delete the row if the delete item is chosen,
     * and reload the list.
     * 
     * @param position
     ********************************************************************/
    private void showDeleteDialog(final int position){
    	// The menu has one entry, so which is 0 whenever that entry is picked.
    	final CharSequence[] item = {getString(R.string.ItemDelete)};
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setItems(item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// Removes by position, which matches the list index because the adapter shows list
				// in order.
				if(which == 0){
					list.remove(position);
				}
				
				calcTotalAmount();
				setBudgetRatio();
	    		setRestOfBudget();
	    		
	    		// Add the progress
	            setProgressBarState();
	            
	    		adapter.notifyDataSetChanged();
				
			}
		});
    	builder.create().show();
    }
    
    // Total Amountのレイアウト
    TextView totalAmt;
    
    // restOfAmount
    TextView restOfAmount;
    
    // Button Objects
    ImageButton addBtn;
    ImageButton initBtn;
    ImageButton saveBtn;
    ImageButton loadBtn;
    ImageButton budgetBtn;
    
    // List View Objects
    ListView itemList;
    
    // Label of Delimiter.
    TextView lblDelm;
    
    // budgetRatio
    TextView budgetRatio;
    
    // budgetAmount
    TextView budgetAmount;
    
    // left-hand side budget ratio text object.
    TextView lblBudgetRatio;
    
    // left-hand side budget Amount text object.
    TextView lblBudgetAmount;
    
    // left-hand side rest of budget Amount text object.
    TextView lblRestOfAmount;
    
    // lblTotalAmt
    TextView lblTotalAmt;
    
    // topLayout
    LinearLayout topLayout;
    
    // bottomLayout
    RelativeLayout bottomLayout;
    
    // Added some objects to show of progress
    private void setProgressBarState(){
    	
    	// 予算取得前(0であれば）
    	if(budgetNumber == 0){
    		// hide on
    		bottomLayout.setVisibility(View.GONE);
    	}else{
    		// 予算0以外
    		// 予算内のもの
	    	if(budgetNumber >= totalNumber){
	    		// Within budget the bar counts tenths of a percent: total 250 on budget 1000 gives
	    		// 250 of 1000, and the secondary bar is reset to 0.
	    		bottomLayout.setVisibility(View.VISIBLE);
	    		
	    		pgbBudget.setMax(1000);	// [1000]が最大率
	    		// Rounded half-up to a whole number, so 333.3 becomes 333 before it is set.
	    		BigDecimal bi = new BigDecimal(((double)totalNumber / budgetNumber) * 1000);
		    	bi = bi.setScale(0, BigDecimal.ROUND_HALF_UP);
		    	pgbBudget.setProgress(bi.intValue());	// Primaryに消化率を入れて
		    	
		    	pgbBudget.setSecondaryProgress(0);		// セカンダリーは0
	    	}else if(budgetNumber < totalNumber){
	    		// 予算超過
	    		
	    		bottomLayout.setVisibility(View.VISIBLE);
	    		
	    		pgbBudget.setMax(1000);
	    		// Over budget the ratio flips to budget over total: budget 1000 and total 1250
	    		// gives 800, with the secondary bar full, so the last fifth shows the overspend.
	    		BigDecimal bi = new BigDecimal(((double)budgetNumber / totalNumber) * 1000);
		    	bi = bi.setScale(0, BigDecimal.ROUND_HALF_UP);
		    	pgbBudget.setProgress(bi.intValue());	// プライマリで予算率を入れて
		    	
		    	pgbBudget.setSecondaryProgress(1000);	// セカンダリは全部表示
	    	}
    	}
    }
	
	// progressBar
	ProgressBar pgbBudget;
}
