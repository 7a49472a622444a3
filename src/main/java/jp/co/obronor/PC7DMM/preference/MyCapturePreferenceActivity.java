/*
 * Builds the interval settings screen for one schedule, with an interval count and a time unit
 * stored in the default shared preferences under "captureNum_no" and "captureUnit_no" plus the
 * schedule number. Both values are copied when the activity is created, so that Cancel or Back can
 * write them back. Each edit is stored by the preference framework as soon as onPreferenceChange
 * returns true, and the edit sets settingChangeFlag. The OK menu item first runs allSettingCheck,
 * then either shows a confirmation dialog or finishes. Summaries are refreshed by showDataUpdate
 * on resume and by onPreferenceChange on each edit.
 */
package jp.co.obronor.PC7DMM.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import jp.co.obronor.PC7DMM.R;

//一定間隔記録時間設定
public class MyCapturePreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	/**
	 * Default shared preferences, shared with the preference items below, because both write the
	 * same keys.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;//値の保存
	EditTextPreference pCaptureNum;//時間間隔入力
	ListPreference pCaptureUnit;//時間単位入力

	/**
	 * Set by any accepted edit and never cleared, so one edit followed by a change back to the old
	 * value still counts as a change.
	 */
	boolean settingChangeFlag = false;//設定が変更されたかの判定

	/**
	 * Suffix for both preference keys; it defaults to 0 when the caller passes no "scheduleNo"
	 * extra.
	 */
	int select_scheduleNo;//どのスケジュールを設定するか
	/**
	 * Values read before any edit, used only by settingReturn; when a key was never stored these
	 * hold the default strings, so a restore writes those strings instead of removing the key.
	 */
	String capture_num_temp;
	String capture_unit_temp;

	/**
	 * Results of allSettingCheck; ng_dialog matches its message on the literal values 1 to 4.
	 */
	private final int SETTING_TRUE = 0;//設定が正しいときのフラグ
	private final int SETTING_SPACE = 1;//入力がないときのフラグ
	private final int SETTING_SEC_ERROR = 2;//範囲外入力のときのフラグ
	private final int SETTING_MIN_ERROR = 3;
	private final int SETTING_HOUR_ERROR = 4;

	/**
	 * Chooses the message and the positive action in confirmationDialog.
	 */
	private static final int OK_BUTTON = 0;//各ボタンの生成順番
	private static final int CANCEL_BUTTON = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent=getIntent();//前アクティビティからスケジュールNo.を取得
		select_scheduleNo = intent.getIntExtra("scheduleNo",0);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Snapshot taken before the screen is built, so it reflects the values as they were when
		// the screen opened.
		capture_num_temp = sharedPreferences.getString("captureNum_no" + select_scheduleNo, getString(R.string.no_setting));
		capture_unit_temp = sharedPreferences.getString("captureUnit_no" + select_scheduleNo, getString(R.string.Shortest));

		PreferenceScreen pScreen = getPreferenceManager().createPreferenceScreen(this);//スクリーンの作成
		pScreen.setTitle(getString(R.string.detailInterval));
		setPreferenceScreen(pScreen);

		//初期設定のカテゴリ
		PreferenceCategory pCategory1 = new PreferenceCategory(this);
		pCategory1.setTitle(getString(R.string.setInterval));
		pScreen.addPreference(pCategory1);


		//時間間隔入力
		pCaptureNum = new EditTextPreference(this);//入力窓
		// The key binds this item to the same stored value that showDataUpdate and allSettingCheck
		// read.
		pCaptureNum.setKey("captureNum_no" + select_scheduleNo);
		pCaptureNum.setTitle(getString(R.string.interval));
		pCaptureNum.setDialogTitle(getString(R.string.setInterval));
		pCaptureNum.setDialogMessage(getString(R.string.inputValue));
		pCaptureNum.setOnPreferenceChangeListener(this);
		EditText min_settingET = pCaptureNum.getEditText();
		min_settingET.setInputType(InputType.TYPE_CLASS_PHONE);//キーボードを数字入力用に
		min_settingET.setTextSize(50);//文字の大きさ
		// Clears the edit box. With a key set, the dialog normally fills the box from the stored
		// value when it opens.
		min_settingET.setText("");
		DigitsKeyListener digitsKeyListener = new DigitsKeyListener(false,false);//マイナス、小数点設定不可
		min_settingET.setKeyListener(digitsKeyListener);
		pCategory1.addPreference(pCaptureNum);

		//時間単位入力
		pCaptureUnit = new ListPreference(this);
		pCaptureUnit.setKey("captureUnit_no" + select_scheduleNo);
		pCaptureUnit.setTitle(getString(R.string.unit));
		pCaptureUnit.setSummary("");
		pCaptureUnit.setDialogTitle(getString(R.string.selectInterval));
		pCaptureUnit.setEntries(R.array.capture_unit_array);
		pCaptureUnit.setEntryValues(R.array.capture_unit_array_values);//Listpreferenceの場合上と合わせて値を返す
		pCaptureUnit.setOnPreferenceChangeListener(this);
		pCategory1.addPreference(pCaptureUnit);
	}

	public void showDataUpdate(){

		// An unset key falls back to the no_setting text, and an empty string is also shown as
		// no_setting.
		String capture_num = sharedPreferences.getString("captureNum_no" + select_scheduleNo, getString(R.string.no_setting));
		if (capture_num.equalsIgnoreCase("")) {
			pCaptureNum.setSummary(getString(R.string.no_setting));
		} else {
			pCaptureNum.setSummary(capture_num);
		}

		//間隔設定できる状態にする
		String capture_unit = sharedPreferences.getString("captureUnit_no" + select_scheduleNo, getString(R.string.Shortest));
		// In the Shortest unit the count is not used, so its entry is disabled; allSettingCheck
		// skips validation in the same case.
		if(capture_unit.equals(getString(R.string.Shortest))){
			pCaptureNum.setEnabled(false);
		}
		else{
			pCaptureNum.setEnabled(true);
		}

		pCaptureUnit.setSummary(capture_unit);
	}

	@Override
	protected void onResume() {
		super.onResume();

		//間隔表示更新
		showDataUpdate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		//メニューの生成
		getMenuInflater().inflate(R.menu.schedule_menu, menu);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_okbutton){//okボタン
			//設定が正確か確認
			int checkState = allSettingCheck();
			// Only a valid setting reaches the change test; an invalid one shows an error dialog
			// and keeps the activity open.
			if(checkState == SETTING_TRUE){
				if(settingChangeFlag){
					confirmationDialog(OK_BUTTON);//変更あり→変更確認ダイアログ表示
				} else {
					finish();//変更なし→そのままActivity終了
				}
			}else {
				ng_dialog(checkState);//入力エラーダイアログ表示
			}
		} else if(item.getItemId() == R.id.menu_cancelbutton){//cancelボタン
			if(settingChangeFlag){
				confirmationDialog(CANCEL_BUTTON);//変更あり→変更確認ダイアログ表示
			} else {
				finish();//変更なし→そのままActivity終了
			}
		}
		return true;
	}

	/**
	 * Shows an error message picked by checkState; it is only called with non-zero codes, so a
	 * code of 0 would show a dialog with a title but no message.
	 */
	private void ng_dialog(int checkState){
		//入力エラーダイアログ
		AlertDialog.Builder NGDialog = new AlertDialog.Builder(MyCapturePreferenceActivity.this);
		NGDialog.setIcon(R.drawable.ic_launcher);
		NGDialog.setTitle(getString(R.string.setting_error_title));

		if(checkState == 1){//空欄
			NGDialog.setMessage(getString(R.string.setting_error));
		} else if(checkState == 2){//秒
			NGDialog.setMessage(getString(R.string.setIntervalWithinRangeMin));
		} else if(checkState == 3){//分
			NGDialog.setMessage(getString(R.string.setIntervalWithinRangeMin));
		} else if(checkState == 4){//時間
			NGDialog.setMessage(getString(R.string.setIntervalWithinRangeHour));
		}
		// The OK button only closes the dialog, so the user stays on the screen to correct the
		// input.
		NGDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		NGDialog.show();

	}
	//Backキー押下時、変更があれば確認ダイアログを表示
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				// A held Back key sends repeated ACTION_DOWN events; ignoring repeats keeps one
				// press from opening several dialogs.
				if(event.getRepeatCount() > 0){
					//押し続けの繰り返し→何もしない
				} else if(settingChangeFlag){
					//設定変更あり→変更確認ダイアログ表示
					confirmationDialog(CANCEL_BUTTON);
				} else {
					//設定変更なし→そのままこのActivity終了
					finish();
				}
				// Consuming the key stops the default Back handling from finishing the activity
				// without the change check.
				return true;//既定の戻る処理で終了させない
			}
		}

		return super.dispatchKeyEvent(event);
	}

	//設定が正しく行われているか確認
	private int allSettingCheck(){
		int num = SETTING_TRUE;

		// Reads the stored values rather than the widgets, because edits are already stored by the
		// time the OK item can be tapped.
		String capture_num = sharedPreferences.getString("captureNum_no" + select_scheduleNo, getString(R.string.no_setting));
		String capture_unit = sharedPreferences.getString("captureUnit_no" + select_scheduleNo, getString(R.string.Shortest));

		//一括設定以外
		if(!capture_unit.equals(getString(R.string.Shortest))){
			// A count that was never set, or was cleared to empty, or a unit stored as no_setting
			// counts as missing input.
			if(capture_num.equalsIgnoreCase(getString(R.string.no_setting)) || capture_num.equalsIgnoreCase("") || capture_unit.equalsIgnoreCase(getString(R.string.no_setting))){
				num = SETTING_SPACE;//未設定の場合
			}else{
				//秒
				if(capture_unit.equals(getString(R.string.Second))){
					// Second and Minute both accept 1 to 60; for example a count of "75" with unit
					// Second gives 75 > 60, so the result is SETTING_SEC_ERROR.
					if(Integer.parseInt(capture_num) == 0 || Integer.parseInt(capture_num)>60){//0秒か、60秒より多い場合
						num = SETTING_SEC_ERROR;
					}
				}
				//分
				else if(capture_unit.equals(getString(R.string.Minute))){
					if(Integer.parseInt(capture_num) == 0 || Integer.parseInt(capture_num)>60){//0分か、60分より多い場合
						num = SETTING_MIN_ERROR;
					}
				}
				//時間
				else if(capture_unit.equals(getString(R.string.Hour))){
					// Hour accepts only 1; for example "2" gives 2 > 1, so the result is
					// SETTING_HOUR_ERROR.
					if(Integer.parseInt(capture_num) > 1 || Integer.parseInt(capture_num) == 0){//0時間か、1時間より多い場合
						num = SETTING_HOUR_ERROR;
					}
				}
			}
		}

		return num;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object obj) {

		// Only this flag drives the Back and Cancel checks in this activity; stored values are not
		// compared with the snapshot.
		settingChangeFlag = true;//設定が変更されたのでフラグ変更

		//時間間隔の変化→サマリの変化
		if(pCaptureNum == pref){
			// obj is the new value before it is stored, so the summary is built from obj and not
			// read back from the preferences.
			if(obj.toString().equals("") || obj.toString().equals(getString(R.string.no_setting))){
				pCaptureNum.setSummary(getString(R.string.no_setting));
			}else{
				pCaptureNum.setSummary(obj.toString());
			}
		}else if(pCaptureUnit == pref){
			// Applies the same enable rule as showDataUpdate at once, so the count field changes
			// state as soon as a unit is picked.
			if(obj.toString().equals(getString(R.string.Shortest))){
				pCaptureNum.setEnabled(false);
			}
			else{
				pCaptureNum.setEnabled(true);
			}
			pCaptureUnit.setSummary(obj.toString());
		}

		// Returning true lets the framework store the new value; false would reject it.
		return true;
	}

	//Activityを終了するかの確認ダイアログ
	private void confirmationDialog(int buttonNum){
		AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(MyCapturePreferenceActivity.this);
		confirmationDialog.setIcon(android.R.drawable.ic_menu_help);
		confirmationDialog.setTitle(getString(R.string.confirmation));

		// For OK the values are already stored, so confirming only finishes, and the negative
		// button just closes the dialog.
		if(buttonNum == OK_BUTTON){
			confirmationDialog.setMessage(getString(R.string.save_check));
			confirmationDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//何もせずActivity終了
					finish();
				}
			});
			confirmationDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {


				}
			});
			confirmationDialog.show();

		} else if(buttonNum == CANCEL_BUTTON){
			confirmationDialog.setMessage(getString(R.string.cancel_check));
			// For Cancel, confirming writes the snapshot back before finishing, which undoes every
			// edit made on this screen.
			confirmationDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//もとの設定値に戻す
					settingReturn();
					finish();
				}
			});
			confirmationDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			confirmationDialog.show();
		}
	}


	//もとの設定値に戻す
	private void settingReturn(){
		editor = sharedPreferences.edit();
		editor.putString("captureNum_no" + select_scheduleNo, capture_num_temp);
		editor.putString("captureUnit_no" + select_scheduleNo, capture_unit_temp);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a screen that reads them after finish sees the restored values.
		editor.apply();

	}

}
