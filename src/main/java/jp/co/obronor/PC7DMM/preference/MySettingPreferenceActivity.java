/*
 * Lists five schedule slots as rows titled "No.1" to "No.5". Each row's summary is built from that
 * slot's start, end and capture-interval preferences, whose keys end in "_no1" to "_no5". Tapping
 * a row opens MyPreferenceActivity for that slot, passing the 1-based slot number both as an
 * intent extra and in this activity's private preferences. onResume calls showDataUpdate so the
 * summaries reflect edits made on the detail screen. The options menu opens a multi-choice dialog
 * that resets the selected slots through settingClear.
 */
package jp.co.obronor.PC7DMM.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import jp.co.obronor.PC7DMM.R;

public class MySettingPreferenceActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	
	SharedPreferences sharedPreferences;
	/**
	 * Rows for slots 1 to 5; array index i is slot i+1 in every preference key.
	 */
	PreferenceScreen[] scheduleList = new PreferenceScreen[5];
	
	SharedPreferences.Editor editor; 
	int select_scheduleNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        select_scheduleNo =intent.getIntExtra("scheduleNo",0);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

	    //preferenceScreenを追加
	    PreferenceManager pManager = getPreferenceManager();
	    PreferenceScreen pScreen = pManager.createPreferenceScreen(this);
	    pScreen.setTitle(getString(R.string.scheduleMethodSetup));
	    setPreferenceScreen(pScreen);

	    PreferenceCategory pCategory1 = new PreferenceCategory(this);
	    pCategory1.setTitle(getString(R.string.scheduleList));
	    pScreen.addPreference(pCategory1);

	    PreferenceScreen pSchedule_no1 = pManager.createPreferenceScreen(this);
	    PreferenceScreen pSchedule_no2 = pManager.createPreferenceScreen(this);
	    PreferenceScreen pSchedule_no3 = pManager.createPreferenceScreen(this);
	    PreferenceScreen pSchedule_no4 = pManager.createPreferenceScreen(this);
	    PreferenceScreen pSchedule_no5 = pManager.createPreferenceScreen(this);
	 
	    scheduleList[0]=pSchedule_no1;
	    scheduleList[1]=pSchedule_no2;
	    scheduleList[2]=pSchedule_no3;
	    scheduleList[3]=pSchedule_no4;
	    scheduleList[4]=pSchedule_no5;
	    
	    String start_date,start_time,end_date,end_time,capture_num,capture_unit;


	    // These first summaries use the raw stored strings; onResume follows onCreate, and its
	    // call to showDataUpdate replaces them with the trimmed and validated format.
	    int scheduleList_length=scheduleList.length;
	    for(int i=0;i<scheduleList_length;i++){
	    	scheduleList[i].setTitle("No."+(i+1));
	    	scheduleList[i].setKey("schedule_no"+(i+1));
	   
			start_date=sharedPreferences.getString("schedule_start_date_no"+(i+1), getString(R.string.no_setting));
			start_time=sharedPreferences.getString("schedule_start_time_no"+(i+1), getString(R.string.no_setting));
			end_date=sharedPreferences.getString("schedule_end_date_no"+(i+1), getString(R.string.no_setting));
			end_time=sharedPreferences.getString("schedule_end_time_no"+(i+1), getString(R.string.no_setting));
			capture_num=sharedPreferences.getString("captureNum_no"+(i+1), getString(R.string.no_setting));
			// The unit defaults to the Shortest text, and with that unit the number is left out of
			// the interval line.
			capture_unit=sharedPreferences.getString("captureUnit_no"+(i+1), getString(R.string.Shortest));

			if(capture_unit.equals(getString(R.string.Shortest))){
				scheduleList[i].setSummary(    
						getString(R.string.startDate)+"  "+start_date+" "+start_time+"\n"+getString(R.string.endDate)+"  "+end_date + " "+ end_time +  "\n" +
					  getString(R.string.interval) + "  "+ capture_unit );	
			}else{
					scheduleList[i].setSummary(    
							getString(R.string.startDate)+"  "+start_date+" "+start_time+"\n"+getString(R.string.endDate)+"  "+end_date + " "+ end_time +  "\n" +
						  getString(R.string.interval) +"  "+ capture_num + " "+capture_unit);
			}
			scheduleList[i].setOnPreferenceClickListener(this);
	 	    pCategory1.addPreference(scheduleList[i]);
	    }
    }	
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		int scheduleNo=0;
		for (int i=0 ; i <scheduleList.length ; i++){
			if(scheduleList[i]==preference){
				// Slot numbers are 1-based; a preference that is not in the list leaves 0.
				scheduleNo=i+1;
			}
		}
    	Intent nextActivity =new Intent(this,MyPreferenceActivity.class);
    	nextActivity.putExtra("scheduleNo", scheduleNo);
    	// commit saves synchronously, before the next activity is started.
    	getPreferences(MODE_PRIVATE).edit().putInt("scheduleNo", scheduleNo).commit();
    	
    	startActivity(nextActivity);
		return true;
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	  showDataUpdate();
    }
    
    
    /**
     * Recomputes every row's summary from the current preferences. A slot with the everyday flag
     * shows only times, and any other slot shows dates and times. If any required value still
     * equals the no_setting text (compared ignoring case), the whole summary is just no_setting,
     * which also keeps the substring calls away from that text.
     */
    public void showDataUpdate(){
	    String start_date,start_time,end_date,end_time,capture_num,capture_unit;
	    boolean everyday_flag;

	    int scheduleList_length=scheduleList.length;
	    for(int i=0;i<scheduleList_length;i++){
	    	scheduleList[i].setTitle("No."+(i+1));
	    	scheduleList[i].setKey("schedule_no"+(i+1));
	  
	    	start_date=sharedPreferences.getString("schedule_start_date_no"+(i+1), getString(R.string.no_setting));
			start_time=sharedPreferences.getString("schedule_start_time_no"+(i+1), getString(R.string.no_setting));
			end_date=sharedPreferences.getString("schedule_end_date_no"+(i+1), getString(R.string.no_setting));
			end_time=sharedPreferences.getString("schedule_end_time_no"+(i+1), getString(R.string.no_setting));
			capture_num=sharedPreferences.getString("captureNum_no"+(i+1), getString(R.string.no_setting));
			capture_unit=sharedPreferences.getString("captureUnit_no"+(i+1), getString(R.string.Shortest));
			
			everyday_flag = sharedPreferences.getBoolean("everyday_save_no"+(i+1),false);
			
			if(everyday_flag){	//everydayにチェックが入っている場合
				if(start_time.equalsIgnoreCase(getString(R.string.no_setting))||end_time.equalsIgnoreCase(getString(R.string.no_setting))|| capture_unit.equalsIgnoreCase(getString(R.string.no_setting))){
					scheduleList[i].setSummary(getString(R.string.no_setting));
				}else{
					// Keeps characters 11 to 15 of each stored time value, so the stored string
					// must hold at least 16 characters; dates are not shown for everyday slots.
					start_time = start_time.substring(11, 16);
					end_time = end_time.substring(11, 16);
					
					if(capture_unit.equals(getString(R.string.Shortest))){			
						scheduleList[i].setSummary(    
								getString(R.string.everyday) +"\n"+
								getString(R.string.startTime)+"  "+start_time+"\n"+getString(R.string.endTime)+"  "+end_time + "\n" +
								getString(R.string.interval) + "  "+ capture_unit );	
					}else{
						scheduleList[i].setSummary(    
								getString(R.string.everyday) +"\n"+
								getString(R.string.startTime)+"  "+start_time+"\n"+getString(R.string.endTime)+"  "+end_time + "\n" +
								getString(R.string.interval) +"  "+ capture_num + " "+capture_unit);
					}
				}
				
			}else if(!everyday_flag){	//everydayにチェックが入っていない場合
				
				// Unlike the everyday case, both dates must also be set here.
				if(start_time.equalsIgnoreCase(getString(R.string.no_setting))||start_date.equalsIgnoreCase(getString(R.string.no_setting))||
					end_time.equalsIgnoreCase(getString(R.string.no_setting))||end_date.equalsIgnoreCase(getString(R.string.no_setting))|| 
					capture_unit.equalsIgnoreCase(getString(R.string.no_setting))){
					
					scheduleList[i].setSummary(getString(R.string.no_setting));
				}else{
					// Dates keep their first 11 characters and times keep characters 11 to 15, so
					// a stored date needs at least 11 characters and a stored time at least 16.
					start_date = start_date.substring(0, 11);
					start_time = start_time.substring(11, 16);
					end_date = end_date.substring(0, 11);
					end_time = end_time.substring(11, 16);
					
					if(capture_unit.equals(getString(R.string.Shortest))){
						scheduleList[i].setSummary(    
								getString(R.string.startDate)+"  "+start_date+" "+start_time+"\n"+getString(R.string.endDate)+"  "+end_date + " "+ end_time +  "\n" +
								getString(R.string.interval) + "  "+ capture_unit );	
					
					}else{
						scheduleList[i].setSummary(    
								getString(R.string.startDate)+"  "+start_date+" "+start_time+"\n"+getString(R.string.endDate)+"  "+end_date + " "+ end_time +  "\n" +
								getString(R.string.interval) +"  "+ capture_num + " "+capture_unit);
					}
				}
			}
	    }
    }
    
    
    //アクションバーのメニュー表示処理
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            super.onCreateOptionsMenu(menu);
            MenuInflater inflator = getMenuInflater();
            inflator.inflate(R.menu.schedule_delete_menu, menu);
            // The menu is always shown, whether or not any slot is set.
            return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Dialog position which maps to slot which+1, the same index used by scheduleList and
        // settingClear.
        CharSequence scheduleno[] = new CharSequence[] {"No1", "No2", "No3", "No4", "No5"};
        // Shared by both listeners: the item listener records ticks, and the delete button reads
        // them.
        final boolean[] deleteSchedule={false,false,false,false,false};
      
        // アラートダイアログのタイトルを設定します
        alertDialogBuilder.setTitle(getString(R.string.selectScheduleToDelete));
        // アラートダイアログの選択肢を設定します
        alertDialogBuilder.setMultiChoiceItems(scheduleno, null, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				deleteSchedule[which]=isChecked;
			}
		});
        // アラートダイアログのPositiveButtonが押された時の動作を登録します
        alertDialogBuilder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each ticked slot has its preferences reset, and its summary is set directly
				// rather than waiting for showDataUpdate. Example: ticking No1 and No3 gives
				// toastText "1,3,". With nothing ticked, the toast still appears with an empty
				// list.
				int deleteSchedule_length = deleteSchedule.length;
				String toastText ="";
				for(int i=0;i<deleteSchedule_length;i++){
					if(deleteSchedule[i]){
						settingClear(i);
						scheduleList[i].setSummary(getString(R.string.no_setting));
						toastText=toastText + (i+1) + ",";
					}
				}
			    Toast.makeText(MySettingPreferenceActivity.this, getString(R.string.scheduleNo)+toastText+ " " + getString(R.string.beDeleted), Toast.LENGTH_LONG).show();
			}
		});
        // アラートダイアログのNegativeButtonが押された時の動作を登録します
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
        
        AlertDialog alertDialog = alertDialogBuilder.create();
        // アラートダイアログを表示します
        alertDialog.show();

		return true;
    }

    
    //押下したリストの設定値をクリア
    private void settingClear(int scheduleNo){
    	// Converts the 0-based dialog index to the 1-based suffix used in the keys.
    	int schedule_no = scheduleNo+1;
    	
        // Writes the values showDataUpdate treats as unset: the date and time keys get the
        // no_setting text and the unit gets Shortest, so the row summary becomes no_setting. The
        // other per-slot keys are reset to empty strings, no_setting or false. apply saves
        // asynchronously.
        editor = sharedPreferences.edit();
        editor .putBoolean("everyday_save_no"+schedule_no, false);
	    editor.putString("schedule_start_date_no"+schedule_no, getString(R.string.no_setting));
	    editor.putString("schedule_start_time_no"+schedule_no, getString(R.string.no_setting));
	    editor.putString("schedule_end_date_no"+schedule_no, getString(R.string.no_setting));
	    editor.putString("schedule_end_time_no"+schedule_no, getString(R.string.no_setting));
	    editor.putString("captureNum_no"+schedule_no, "");
	    editor.putString("captureUnit_no"+schedule_no, getString(R.string.Shortest));
	    editor.putString("comment_no"+schedule_no, "");
	    editor.putString("conditionList_no"+schedule_no, getString(R.string.no_setting));
	    editor.putString("unitList_no"+schedule_no, getString(R.string.no_setting));
	    editor.putString("max_alarm_num_no"+schedule_no, "");	  
	    editor.putString("min_alarm_num_no"+schedule_no, "");
	    editor.putBoolean("mailsend_no"+schedule_no, false);
	    editor.putBoolean("alert_save_no"+schedule_no, false);
	    editor.putBoolean("alert_show_no"+schedule_no, false);
	    editor.apply();

    }
}
