/*
 * Edits one numbered schedule in the default shared preferences: a schedule on/off switch stored
 * under a key without a schedule number, an every-day switch, and start/end date and time dialogs
 * whose keys get the schedule number appended. onCreate snapshots the stored values;
 * changePreferenceCheck compares that snapshot with what is stored now to decide whether leaving
 * needs a confirmation dialog, and settingReturn writes the snapshot back when cancelling is
 * confirmed. The OK menu item first runs consistency over the stored values and shows an error
 * dialog if they fail; a confirmed save writes nothing itself and only sets a result and finishes.
 * Which dialogs are enabled follows the two switches through setEnableScheduleItems and
 * everyDayFlagCheck, which onResume re-applies after refreshing the dialog titles.
 */
package jp.co.obronor.PC7DMM.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.obronor.PC7DMM.R;

/**
 * Registers itself as the change listener of all six preferences, so toggling either switch
 * enables or disables the dependent dialogs at once.
 */
public class MyTimePreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	boolean changePreferenceFlag = false;	//初期の設定から変更されたか
	/**
	 * Snapshot of "schedule_Is_On" taken in onCreate and restored by settingReturn; its key has no
	 * schedule number, so this activity reads and rewrites it whatever schedule is open.
	 */
	boolean bIsSchedule;		//スケジュールオンオフ
	
	/**
	 * Appended to every per-schedule key, e.g. 3 gives "schedule_start_date_no3"; 0 when the
	 * intent carries no "scheduleNo" extra.
	 */
	int select_scheduleNo;
	/**
	 * The *_temp fields hold the onCreate snapshot; a missing key is captured as the no_setting
	 * resource text, which every later read treats the same as "not set".
	 */
	String start_date_temp;
	String start_time_temp;
	String end_date_temp;
	String end_time_temp;
	boolean everyday_flag_temp;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	
	SwitchPreference is_schedule_flag;
	SwitchPreference everyday_flag;
	DialogPreference start_date_dialog;
	DialogPreference start_time_dialog;
	DialogPreference end_date_dialog;
	DialogPreference end_time_dialog;
	
	
	/**
	 * Results of consistency(); OK proceeds only on DATE_TRUE, and ng_dialog picks its message
	 * from the other three.
	 */
	private static final int DATE_TRUE = 0;
	private static final int DATE_OUT_ERROR = 1;
	private static final int DATE_EQUAL_ERROR = 2;
	private static final int DATE_ALLSETTING_ERROR = 3;
	
	/**
	 * Selects which message and positive action confirmationDialog builds.
	 */
	private static final int OK_BUTTON = 0;
	private static final int CANCEL_BUTTON = 1;
	
	/**
	 * Result code handed to setResult on a confirmed save; 1 is the value of
	 * Activity.RESULT_FIRST_USER.
	 */
	private static final int REQUEST_RESULT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	Intent intent = getIntent();
    	select_scheduleNo = intent.getIntExtra("scheduleNo", 0);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyTimePreferenceActivity.this);
		
		// Snapshot read before any preference exists, so it reflects the stored state on entry.
		bIsSchedule = sharedPreferences.getBoolean("schedule_Is_On", false);
		everyday_flag_temp = sharedPreferences.getBoolean("everyday_save_no"+select_scheduleNo, false);
        start_date_temp = sharedPreferences.getString("schedule_start_date_no"+select_scheduleNo, getString(R.string.no_setting));
        start_time_temp = sharedPreferences.getString("schedule_start_time_no"+select_scheduleNo, getString(R.string.no_setting));
        end_date_temp = sharedPreferences.getString("schedule_end_date_no"+select_scheduleNo, getString(R.string.no_setting));
        end_time_temp = sharedPreferences.getString("schedule_end_time_no"+select_scheduleNo, getString(R.string.no_setting));
		
		PreferenceScreen pScreen = getPreferenceManager().createPreferenceScreen(this);
		pScreen.setTitle(getString(R.string.scheduleSetting));
		setPreferenceScreen(pScreen);
		
		PreferenceCategory pCategory1 = new PreferenceCategory(this);
		pCategory1.setTitle(getString(R.string.scheduleManual));
		pScreen.addPreference(pCategory1);
		
		is_schedule_flag= new SwitchPreference(this);
		is_schedule_flag.setKey("schedule_Is_On");
		is_schedule_flag.setTitle(getString(R.string.scheduleValid));
		is_schedule_flag.setDefaultValue(false);
		is_schedule_flag.setDisableDependentsState(true);
		is_schedule_flag.setOnPreferenceChangeListener(this);
		pCategory1.addPreference(is_schedule_flag);
		
		pScreen.addPreference(pCategory1);
		
		everyday_flag = new SwitchPreference(this);
		// Per-schedule key, so each schedule number keeps its own every-day setting.
		everyday_flag.setKey("everyday_save_no"+select_scheduleNo);
		everyday_flag.setTitle(getString(R.string.everydayRepeat));
		everyday_flag.setDefaultValue(false);
		everyday_flag.setDisableDependentsState(true);
		everyday_flag.setOnPreferenceChangeListener(this);
		pCategory1.addPreference(everyday_flag);
		
        // The resource defines the four dialogs under unsuffixed keys; they must be looked up by
        // those keys before setKey renames them, and a missing key makes findPreference return
        // null so the setKey calls throw NullPointerException.
        addPreferencesFromResource(R.xml.day_category);
        
        start_date_dialog = (DialogPreference)findPreference("schedule_start_date");
        start_time_dialog = (DialogPreference)findPreference("schedule_start_time");
        end_date_dialog = (DialogPreference)findPreference("schedule_end_date");
        end_time_dialog = (DialogPreference)findPreference("schedule_end_time");
        
        start_date_dialog.setKey("schedule_start_date_no"+select_scheduleNo);
        start_time_dialog.setKey("schedule_start_time_no"+select_scheduleNo);
        end_date_dialog.setKey("schedule_end_date_no"+select_scheduleNo);
        end_time_dialog.setKey("schedule_end_time_no"+select_scheduleNo);
        
        start_date_dialog.setOnPreferenceChangeListener(this);
        start_time_dialog.setOnPreferenceChangeListener(this);
        end_date_dialog.setOnPreferenceChangeListener(this); 
        end_time_dialog.setOnPreferenceChangeListener(this);

        
		// Initial enablement comes from the snapshot; onResume re-applies it from the switch's
		// checked state.
		setEnableScheduleItems(bIsSchedule);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the foreground, so dialog titles always show what is currently
		// stored.
		showDataUpdate();
	}

	/**
	 * With the schedule off all five dependent items are disabled; with it on, the time dialogs
	 * and every-day switch are enabled and the date dialogs are left to everyDayFlagCheck.
	 */
	private void setEnableScheduleItems(boolean isOn){	//スケジュールがONになったかどうか
		if(isOn == false){		//スケジュールOFF
			start_date_dialog.setEnabled(false);
			end_date_dialog.setEnabled(false);
			start_time_dialog.setEnabled(false);
			end_time_dialog.setEnabled(false);
			 everyday_flag.setEnabled(false);
		}else{					//スケジュールON
			start_time_dialog.setEnabled(true);
			end_time_dialog.setEnabled(true);
	    	everyday_flag.setEnabled(true);
			// Date dialogs are only needed when the schedule does not repeat every day.
			everyDayFlagCheck();
		}
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		changePreferenceFlag = true;													//設定項目に変更あり
		
	    if(preference == everyday_flag){
			if(newValue.equals(true)){	//everyday_saveが選択されていたら
				start_date_dialog.setEnabled(false);
				end_date_dialog.setEnabled(false);
			}else{
				start_date_dialog.setEnabled(true);
				end_date_dialog.setEnabled(true);
			}
		}else if(preference == is_schedule_flag){
			// everyday_flag has already settled here, so everyDayFlagCheck inside this call reads
			// its real state.
			setEnableScheduleItems( newValue.equals(true) );
		}

		// Returning true accepts the change, so the preference stores the new value.
		return true;
	}
	
	/**
	 * Titles show stored values rather than labels; each stored value is expected in the
	 * "yyyy/MM/dd HH:mm" layout, and anything shorter than 16 characters that is not the
	 * no_setting text makes substring throw.
	 */
	public void showDataUpdate() {
		String start_date =sharedPreferences.getString("schedule_start_date_no"+select_scheduleNo, getString(R.string.no_setting));
		String start_time =sharedPreferences.getString("schedule_start_time_no"+select_scheduleNo, getString(R.string.no_setting));
		String end_date =sharedPreferences.getString("schedule_end_date_no"+select_scheduleNo, getString(R.string.no_setting));
		String end_time =sharedPreferences.getString("schedule_end_time_no"+select_scheduleNo, getString(R.string.no_setting));
		
		if(!start_time.equalsIgnoreCase(getString(R.string.no_setting))){
			// Characters 11 to 16 are "HH:mm", e.g. a stored value ending in " 09:30" becomes the
			// title "09:30", drawn at 1.7 times normal size.
			start_time = start_time.substring(11,16);
			SpannableString title1 = new SpannableString(start_time);
			title1.setSpan(new RelativeSizeSpan(1.7f), 0, title1.length(), 0);
			start_time_dialog.setTitle(title1);
		}else{
			start_time_dialog.setTitle(getString(R.string.no_setting));
		}
		
		if(!start_date.equalsIgnoreCase(getString(R.string.no_setting))){
			// Characters 0 to 11 are the date plus the separating space, so the title keeps a
			// trailing space.
			start_date = start_date.substring(0,11);
			SpannableString title1 = new SpannableString(start_date);
			title1.setSpan(new RelativeSizeSpan(1.7f), 0, title1.length(), 0);
			start_date_dialog.setTitle(title1);
		}else{
			start_date_dialog.setTitle(getString(R.string.no_setting));
		}
		
		if(!end_time.equalsIgnoreCase(getString(R.string.no_setting))){
			end_time = end_time.substring(11,16);
			SpannableString title1 = new SpannableString(end_time);
			title1.setSpan(new RelativeSizeSpan(1.7f), 0, title1.length(), 0);
			end_time_dialog.setTitle(title1);
		}else{
			end_time_dialog.setTitle(getString(R.string.no_setting));
		}
		
		if(!end_date.equalsIgnoreCase(getString(R.string.no_setting))){
			end_date = end_date.substring(0, 11);
			SpannableString title1 = new SpannableString(end_date);
			title1.setSpan(new RelativeSizeSpan(1.7f), 0, title1.length(), 0);
			end_date_dialog.setTitle(title1);
		}else{
			end_date_dialog.setTitle(getString(R.string.no_setting));
		}
		// Reading isChecked here keeps enablement in step with the switch's current state.
		setEnableScheduleItems(is_schedule_flag.isChecked());
	}
	
	/**
	 * Used both after the schedule switch turns on and from showDataUpdate, always reading the
	 * switch's settled state.
	 */
	private void everyDayFlagCheck(){	//everyday_flagの状態をチェックして日付項目の有効・無効を操作する
		if(everyday_flag.isChecked()){	//everyday_saveが選択されていたら
			start_date_dialog.setEnabled(false);
			end_date_dialog.setEnabled(false);
		}else{
			start_date_dialog.setEnabled(true);
			end_date_dialog.setEnabled(true);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.schedule_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == R.id.menu_okbutton){
    		
    		int check_state;
        	
        	check_state = consistency();
        	
        	if((check_state == DATE_EQUAL_ERROR) || (check_state == DATE_OUT_ERROR) || (check_state == DATE_ALLSETTING_ERROR)){	//日付コンシスティンチェック

        		ng_dialog(check_state);
        	}else{
            	if(changePreferenceCheck()){	
            		//セーブボタン　ＯＫボタンのダイアログ提出
            		confirmationDialog(OK_BUTTON);
            	}else{		//設定画面を変更していない場合は直接終了
            		// Finishing without setResult leaves the caller with the default
            		// RESULT_CANCELED.
            		finish();
            	}
        	}
    	}else if(item.getItemId() == R.id.menu_cancelbutton){
    		//キャンセルボタン　設定画面を変更していない場合は直接終了
    		if(changePreferenceCheck()){	
    			//セーブボタン　キャンセルボタンのダイアログ提出
    			confirmationDialog(CANCEL_BUTTON); 
        	}else{
        		finish();  
        	}
    	}
        // Returns true for any item, including ones not handled here.
        return true;
    }
    
    /**
     * Never called with DATE_TRUE, which would leave the dialog without a message.
     */
    private void ng_dialog(int check_state){		//日付コンシステンチェック	ダイアログ提出
    	AlertDialog.Builder NGDialog = new AlertDialog.Builder(this);
        
        NGDialog.setIcon(R.drawable.ic_launcher);
        NGDialog.setTitle(getString(R.string.setting_error_title));
        if(check_state == DATE_EQUAL_ERROR){												//終了日付と開始日付と同じ
        	NGDialog.setMessage(getString(R.string.sameStartEndDate));
        }else if(check_state == DATE_OUT_ERROR){											//開始日付が終了日付より大きい
        	NGDialog.setMessage(getString(R.string.startAfterEndTime));
        }else if(check_state == DATE_ALLSETTING_ERROR){								//日付が設定されていない(スケジュールのスイッチが入っているとき)
        	NGDialog.setMessage(getString(R.string.setting_error));
        }
        // The empty listener only closes the dialog, leaving the user on this screen to correct
        // the values.
        NGDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        	}
        });
        NGDialog.show();
        return;
    }
    
    
  //オプションメニューのボタンを押したときのダイアログ提出　セーブorキャンセルを判別
    private void confirmationDialog(int selectButton){			//セーブorキャンセルのダイアログ
		// Both variants have an empty negative button that just closes the dialog and keeps the
		// activity open.
		AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
    	confirmationDialog.setIcon(android.R.drawable.ic_menu_help);
    	confirmationDialog.setTitle(getString(R.string.confirmation));
		if(selectButton == OK_BUTTON){
	    	confirmationDialog.setMessage(getString(R.string.save_check));
	    	confirmationDialog.setPositiveButton("OK" ,new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			Intent intent = new Intent();
	    			// The intent has no extras; the caller learns only the result code.
	    			setResult(REQUEST_RESULT, intent);
	    			finish();
	    		}
	    	});	
	    	confirmationDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    		}
	    	});	
	    	confirmationDialog.show();
		}else if(selectButton == CANCEL_BUTTON){
	    	confirmationDialog.setMessage(getString(R.string.cancel_check));
	    	confirmationDialog.setPositiveButton("OK" ,new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			// Restores the snapshot before finishing, undoing whatever was stored while
	    			// the screen was open.
	    			settingReturn();
	    			finish();
	    		}
	    	});	
	    	confirmationDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    		}
	    	});	
	    	confirmationDialog.show();
		}
	}
	
	/**
	 * Returns true if any stored value differs from the onCreate snapshot; callers use it to skip
	 * the confirmation dialog when nothing changed.
	 */
	private boolean changePreferenceCheck(){						//Preference画面未変更チェック(設定項目過去の値と現在の値が同じとき)　ダイアログを出さないように
		boolean checkFlag = false;
    	
		// These locals shadow the SwitchPreference fields of the same names, so inside this method
		// they are stored booleans, not preferences.
		boolean is_schedule_flag = sharedPreferences.getBoolean("schedule_Is_On", false);
		boolean everyday_flag = sharedPreferences.getBoolean("everyday_save_no"+select_scheduleNo, false);
        String lstart_date_temp = sharedPreferences.getString("schedule_start_date_no"+select_scheduleNo, getString(R.string.no_setting));
        String lstart_time_temp = sharedPreferences.getString("schedule_start_time_no"+select_scheduleNo, getString(R.string.no_setting));
        String lend_date_temp = sharedPreferences.getString("schedule_end_date_no"+select_scheduleNo, getString(R.string.no_setting));
        String lend_time_temp = sharedPreferences.getString("schedule_end_time_no"+select_scheduleNo, getString(R.string.no_setting));
    	
        // Strings compare case-insensitively, and the no_setting text in both snapshot and current
        // value counts as equal.
        if(start_date_temp.equalsIgnoreCase(lstart_date_temp) && (start_time_temp.equalsIgnoreCase(lstart_time_temp)) && (end_date_temp.equalsIgnoreCase(lend_date_temp)) && (end_time_temp.equalsIgnoreCase(lend_time_temp)) && (everyday_flag == everyday_flag_temp) && (is_schedule_flag == bIsSchedule)){
        	checkFlag = false;
        }else{
        	checkFlag = true;
        }
    	return checkFlag;
	}
    
	/**
	 * editor.apply updates the in-memory preferences at once and writes to disk asynchronously, so
	 * the values are already restored when finish runs.
	 */
	private void settingReturn() {			//キャンセルボタンを押された時は、元の値に戻す
		editor = sharedPreferences.edit();
		
		editor.putBoolean("schedule_Is_On", bIsSchedule);
		editor.putBoolean("everyday_save_no"+select_scheduleNo, everyday_flag_temp);
        editor.putString("schedule_start_date_no"+select_scheduleNo, start_date_temp);
        editor.putString("schedule_start_time_no"+select_scheduleNo, start_time_temp);
        editor.putString("schedule_end_date_no"+select_scheduleNo, end_date_temp);
        editor.putString("schedule_end_time_no"+select_scheduleNo, end_time_temp);
		editor.apply();
	}
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {				//バックボタンを押した時の処理
		if (e.getAction() == KeyEvent.ACTION_DOWN) {
			if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            	// Auto-repeat events from holding the key are consumed without action, so only the
            	// first press can open a dialog or finish.
            	if(e.getRepeatCount() > 0){
            		//押し続けの繰り返し→何もしない
            	}else if(changePreferenceCheck()){	
            		//セーブボタン　キャンセルボタンのダイアログ提出
            		confirmationDialog(CANCEL_BUTTON); 
            	}else{
            		finish();  
            	}
            	return true;	//既定の戻る処理で終了させない
			}
		}
		return super.dispatchKeyEvent(e);
	}
  
    /**
     * Validates the stored values, not the snapshot; with the schedule switch off no check runs
     * and DATE_TRUE is returned.
     */
    private int consistency(){						//日付コンシステンチェック
    	int s_month, s_year, s_day;
    	int e_month, e_year, e_day;
    	int s_hour, s_min;
    	int e_hour, e_min;
    	int error_no = DATE_TRUE;
    	
    	s_month=s_year=s_day = 0;
    	e_month=e_year=e_day = 0;
		
    	boolean leveryday_flag = sharedPreferences.getBoolean("everyday_save_no"+select_scheduleNo, false);
        String lstart_date_temp = sharedPreferences.getString("schedule_start_date_no"+select_scheduleNo, getString(R.string.no_setting));
        String lstart_time_temp = sharedPreferences.getString("schedule_start_time_no"+select_scheduleNo, getString(R.string.no_setting));
        String lend_date_temp = sharedPreferences.getString("schedule_end_date_no"+select_scheduleNo, getString(R.string.no_setting));
        String lend_time_temp = sharedPreferences.getString("schedule_end_time_no"+select_scheduleNo, getString(R.string.no_setting));
        
    	boolean is_schedule_flag = sharedPreferences.getBoolean("schedule_Is_On", false);
    	if(is_schedule_flag){		//スケジュールがオンのとき 
	    	if(leveryday_flag){		//毎日保存オンのとき

		    	// With every-day on, only the two times must be set; the dates are ignored.
		    	if((lstart_time_temp.equalsIgnoreCase(getString(R.string.no_setting))) || (lend_time_temp.equalsIgnoreCase(getString(R.string.no_setting)))){	//日付が設定されているかの確認
		    		return DATE_ALLSETTING_ERROR;
		    	}

		    	// Reduces each full "yyyy/MM/dd HH:mm" value to "HH:mm"; hour is characters 0 to 2
		    	// and minute 3 to 5, parsed by Integer.valueOf, so "09" gives 9 and non-digit text
		    	// throws NumberFormatException.
		    	lstart_time_temp = lstart_time_temp.substring(11,16);	//"yyyy/MM/dd HH:mm"をdate部分とtime部分に分けた時の処理
		    	lend_time_temp = lend_time_temp.substring(11,16);
		    	
				s_hour = Integer.valueOf(lstart_time_temp.substring(0,2));	//編集開始時刻からtimeの部分だけ抽出
				s_min = Integer.valueOf(lstart_time_temp.substring(3,5));

				e_hour = Integer.valueOf(lend_time_temp.substring(0,2));	//編集終了時刻からtimeの部分だけ抽出
				e_min = Integer.valueOf(lend_time_temp.substring(3,5));
		    	
	    	}else{					//毎日保存オフの時
	    				//日付・時刻が設定されているかの確認
		    	if((lstart_date_temp.equalsIgnoreCase(getString(R.string.no_setting))) || (lstart_time_temp.equalsIgnoreCase(getString(R.string.no_setting))) || (lend_date_temp.equalsIgnoreCase(getString(R.string.no_setting))) || (lend_time_temp.equalsIgnoreCase(getString(R.string.no_setting)))){
		    		return DATE_ALLSETTING_ERROR;
		    	}
				
				lstart_date_temp = lstart_date_temp.substring(0,11);	//"yyyy/MM/dd HH:mm"をdate部分とtime部分に分けた時の処理
				lstart_time_temp = lstart_time_temp.substring(11,16);
				lend_date_temp = lend_date_temp.substring(0,11);
				lend_time_temp = lend_time_temp.substring(11,16);;
				
				// Parses characters 0 to 4, 5 to 7 and 8 to 10 of the date part into the variables
				// as named.
				s_month = Integer.valueOf(lstart_date_temp.substring(0,4));	//編集開始日付からdateの部分だけ抽出
				s_year = Integer.valueOf(lstart_date_temp.substring(5,7));
				s_day = Integer.valueOf(lstart_date_temp.substring(8,10));
				s_hour = Integer.valueOf(lstart_time_temp.substring(0,2));	//編集開始時刻からtimeの部分だけ抽出
				s_min = Integer.valueOf(lstart_time_temp.substring(3,5));
				
				e_month = Integer.valueOf(lend_date_temp.substring(0,4));		//編集終了日付からdateの部分だけ抽出
				e_year = Integer.valueOf(lend_date_temp.substring(5,7));
				e_day = Integer.valueOf(lend_date_temp.substring(8,10));
				e_hour = Integer.valueOf(lend_time_temp.substring(0,2));	//編集終了時刻からtimeの部分だけ抽出
				e_min = Integer.valueOf(lend_time_temp.substring(3,5));
	    	}
	        // Compares characters 0 to 4 first, then 5 to 7, then 8 to 10, then hour, then minute,
	        // deciding at the first field that differs; only a full match down to the minute gives
	        // DATE_EQUAL_ERROR.
	        if(leveryday_flag == false){	//毎日オンのとき以外
		        if (s_month == e_month) {						//開始日付が終了日付より前か(日付)
					if (s_year == e_year) {
						if (s_day == e_day) {
							if (s_hour == e_hour) {
								if (s_min < e_min) {
									error_no = DATE_TRUE;
								} else if (s_min == e_min) {
									error_no = DATE_EQUAL_ERROR;
								} else {
									error_no = DATE_OUT_ERROR;
									// NGダイアログ//おかしいよ
								}
							} else if (s_hour < e_hour) {
								error_no = DATE_TRUE;
							} else {
								error_no = DATE_OUT_ERROR;
								// NGダイアログ//おかしいよ
							}
						} else if (s_day < e_day) {
							error_no = DATE_TRUE;
						} else {
							error_no = DATE_OUT_ERROR;
							// NGダイアログ//おかしいよ
						}
					} else if (s_year < e_year) {
						error_no = DATE_TRUE;
					} else {
						error_no = DATE_OUT_ERROR;
						// NGダイアログ//おかしいよ
					}
				} else if (s_month < e_month) {
					error_no = DATE_TRUE;
				} else {
					error_no = DATE_OUT_ERROR;
					// NGダイアログ//おかしいよ
				}
	    	}else if(leveryday_flag == true){//毎日オンのとき(日付は見なくていい)

	            // Time-only comparison, e.g. 09:30 to 09:30 gives DATE_EQUAL_ERROR, 10:00 to 09:45
	            // gives DATE_OUT_ERROR, 09:30 to 09:45 gives DATE_TRUE.
	            if (s_hour == e_hour) {								//開始時刻が終了時間より前か(時間)
					if (s_min < e_min) {
						error_no = DATE_TRUE;
					} else if (s_min == e_min) {
						error_no = DATE_EQUAL_ERROR;
					} else {
						error_no = DATE_OUT_ERROR;
					}
				} else if (s_hour < e_hour) {
					error_no = DATE_TRUE;
				} else {
					error_no = DATE_OUT_ERROR;
				}
	    	}
    	}
        // DATE_TRUE when the schedule is off or the start is strictly earlier than the end.
        return error_no;
	}
}
