/*
 * Lets the user set an alarm rule for one schedule: a condition, a unit and upper and lower
 * thresholds. The rule is built as a preference screen in code and stored in the default shared
 * preferences under keys ending in the schedule number. onCreate takes a snapshot of the stored
 * values, builds the four preferences and enables only the fields the condition needs.
 * onPreferenceChange keeps the summaries and the enabled state in step as each value is saved. The
 * OK menu item runs allSettingCheck against the stored values and the unit ranges from addHashMap;
 * cancel and the back key can write the snapshot back, undoing edits already saved.
 */
package jp.co.obronor.PC7DMM.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.HashMap;

import jp.co.obronor.PC7DMM.R;

public class MyAlarmPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
    /**
     * Default shared preferences, the same store the keyed preferences below save into, so reading
     * it gives the latest accepted values.
     */
    SharedPreferences sharedPreferences;
    /**
     * Only assigned in settingReturn, where it writes the snapshot back.
     */
    SharedPreferences.Editor editor;
    
    /**
     * Select which variant confirmationDialog builds.
     */
    private static final int OK_BUTTON = 0;
    private static final int CANCEL_BUTTON = 1;
    /**
     * Result codes of allSettingCheck, turned into messages by ng_dialog; DATA_TRUE (0) means the
     * settings pass. DATA_NULL_ERROR shares the value 1 with CANCEL_BUTTON, but the two sets are
     * never compared with each other.
     */
    private static final int DATA_NULL_ERROR = 1;
    private static final int DATA_EQUAL_ERROR = 2;
    private static final int DATA_OUT_ERROR = 3;
    private static final int DATA_LIMIT_ERROR = 4;
    private static final int DATA_TRUE = 0;

    /**
     * Schedule number from the launching intent, 0 if absent; appended to every key so each
     * schedule keeps its own four values, e.g. schedule 3 uses conditionList_no3.
     */
    int select_scheduleNo;
    ListPreference conditionList;
    EditTextPreference max_alarm_num;
    EditTextPreference min_alarm_num;
    ListPreference unitList;
    /**
     * Values stored when the screen opened; showDataUpdate and allSettingCheck use same-named
     * locals, so these stay unchanged for settingReturn to restore on cancel.
     */
    String condition_temp, unit_temp, max_num_temp, min_num_temp;
    
    /**
     * Allowed threshold range per unit: map_max holds keys like V_max, map_min keys like V_min,
     * filled by addHashMap and read by getHashMap.
     */
    HashMap<String, Integer> map_max = new HashMap<String, Integer>();
    HashMap<String, Integer> map_min = new HashMap<String, Integer>();
    
    /**
     * Set by onPreferenceChange on any accepted edit; decides whether OK, cancel and back ask for
     * confirmation or just finish.
     */
    boolean settingChangeFlag = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fills the ranges that allSettingCheck looks up through getHashMap.
        addHashMap();   // 各ユニットの設定可能範囲をセットする関数
        
        select_scheduleNo = getIntent().getIntExtra("scheduleNo", 0);   // 選択したスケジュールNoを送ってくる
        // The four reads below form the snapshot settingReturn restores; a key never saved yields
        // the no-setting text, which settingReturn then writes back for it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);    //設定値保存のためsharedPreferencesを取得
        // 各設定項目に対する一時的な値を保存する変数
        condition_temp = sharedPreferences.getString("conditionList_no" + select_scheduleNo,
                getString(R.string.no_setting));
        unit_temp = sharedPreferences.getString("unitList_no" + select_scheduleNo,
                getString(R.string.no_setting));
        max_num_temp = sharedPreferences.getString("max_alarm_num_no" + select_scheduleNo,
                getString(R.string.no_setting));
        min_num_temp = sharedPreferences.getString("min_alarm_num_no" + select_scheduleNo,
                getString(R.string.no_setting));

        // Because the screen comes from this activity's preference manager, each keyed preference
        // added to it saves its value to the default shared preferences when a change is accepted.
        PreferenceScreen pScreen = getPreferenceManager().createPreferenceScreen(this); //PreferenceScreen要素の作成
        pScreen.setTitle(getString(R.string.detailAlarm));  //タイトルの表示
        setPreferenceScreen(pScreen);   //PreferenceScreenを適用

        // カテゴリごとに作成
        // 条件設定
        PreferenceCategory pCategory1 = new PreferenceCategory(this);   //PreferenceCategory要素(項目分け要素)を作成
        pCategory1.setTitle(getString(R.string.condition));
        pScreen.addPreference(pCategory1);  //要素を追加
        conditionList = new ListPreference(this);   //ListPreference要素を作成
        conditionList.setKey("conditionList_no" + select_scheduleNo);   //Preference用のkeyを設定
        conditionList.setTitle(getString(R.string.setCondition));   //メインウィンドウに表示されるタイトルを設定
        conditionList.setSummary("");   //メインウィンドウに表示されるサマリーを設定
        conditionList.setDialogTitle(getString(R.string.selectCondition));  //ダイアログのタイトルを設定
        conditionList.setEntries(R.array.less_than_array);  //選択肢を設定
        conditionList.setEntryValues(R.array.less_than_array_values);   //選択肢に対する値を設定
        conditionList.setOnPreferenceChangeListener(this);  //変更があったときにonPreferenceChangeを呼び出すように設定
        pCategory1.addPreference(conditionList);    //要素を追加
        // 単位設定
        PreferenceCategory pCategory2 = new PreferenceCategory(this);
        pCategory2.setTitle(getString(R.string.unit));
        pScreen.addPreference(pCategory2);
        unitList = new ListPreference(this);
        unitList.setKey("unitList_no" + select_scheduleNo);
        unitList.setTitle(getString(R.string.setUnit));
        unitList.setSummary("");
        unitList.setDialogTitle(getString(R.string.selectUnit));
        unitList.setEntries(R.array.pc7_unit_array);
        // Unit entry values are joined with _max and _min to look up ranges in allSettingCheck.
        unitList.setEntryValues(R.array.pc7_unit_array_values);
        unitList.setOnPreferenceChangeListener(this);
        pCategory2.addPreference(unitList);
        // 閾値設定
        PreferenceCategory pCategory3 = new PreferenceCategory(this);
        pCategory3.setTitle(getString(R.string.threshold));
        pScreen.addPreference(pCategory3);
        max_alarm_num = new EditTextPreference(this);
        max_alarm_num.setKey("max_alarm_num_no" + select_scheduleNo);
        max_alarm_num.setTitle(getString(R.string.setUpper));
        max_alarm_num.setSummary("");
        max_alarm_num.setDialogTitle(getString(R.string.inputUpper));
        max_alarm_num.setDialogMessage(getString(R.string.PleaseInputUpper));
        max_alarm_num.setOnPreferenceChangeListener(this);
        EditText max_settingET = max_alarm_num.getEditText();
        // Phone-style keypad with the signed flag so a minus sign can be typed; text that is not a
        // number can still be entered, which showDataUpdate clears and allSettingCheck rejects.
        max_settingET.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
        pCategory3.addPreference(max_alarm_num);
        min_alarm_num = new EditTextPreference(this);
        min_alarm_num.setKey("min_alarm_num_no" + select_scheduleNo);
        min_alarm_num.setTitle(getString(R.string.setLower));
        min_alarm_num.setSummary("");
        min_alarm_num.setDialogTitle(getString(R.string.inputLower));
        min_alarm_num.setDialogMessage(getString(R.string.PleaseInputLower));
        min_alarm_num.setOnPreferenceChangeListener(this);
        EditText min_settingET = min_alarm_num.getEditText();
        min_settingET.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
        pCategory3.addPreference(min_alarm_num);

        // Needs all three preferences to exist, so it runs last; it uses the stored condition so a
        // reopened screen shows the right fields enabled.
        enableChange(condition_temp);   //閾値の利用可否を制御
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)   //設定項目に変更があった場合
    {
        // Set even when the new value equals the old one.
        settingChangeFlag = true;   //設定変更フラグを立てる
        
        // 各設定項目の値が変更された場合にsummaryに反映
        if(preference == conditionList){
            // The summary shows the stored entry value, not the entry label.
            conditionList.setSummary(newValue.toString());
            // Re-evaluates the enabled fields at once, e.g. switching to under disables the upper
            // threshold.
            enableChange(newValue.toString());
        }else if(preference == unitList){
            unitList.setSummary(newValue.toString());
        }else if(preference == max_alarm_num){
            // An emptied threshold shows the no-setting text, though the empty string itself is
            // what gets saved.
            if (newValue.toString().equalsIgnoreCase("")){
                max_alarm_num.setSummary(getString(R.string.no_setting));
            }else{
                max_alarm_num.setSummary(newValue.toString());
            }
        }else if(preference == min_alarm_num){
            if (newValue.toString().equalsIgnoreCase("")){
                min_alarm_num.setSummary(getString(R.string.no_setting));
            }else{
                min_alarm_num.setSummary(newValue.toString());
            }
        }
        // Returning true lets the preference save newValue, so every edit reaches shared
        // preferences immediately and cancel has to undo it.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater(); //オプションメニューインフレータの作成
        // Supplies the menu_okbutton and menu_cancelbutton items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.schedule_menu, menu); //オプションメニューをセット
        return true;
    }
    
    @Override
    protected void onResume() //画面がonResumeされたとき（最初に表示された時も含む）
    {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so summaries show the stored
        // values instead of the empty ones set while building the screen.
        showDataUpdate(); //表示文字列の更新
    }

    public void showDataUpdate()    //表示文字列の更新
    {
        // 各設定項目から値を読み出す
        String condition_temp = sharedPreferences.getString("conditionList_no" + select_scheduleNo,
                getString(R.string.no_setting));
        String unit_temp = sharedPreferences.getString("unitList_no" + select_scheduleNo,
                getString(R.string.no_setting));
        String max_num_temp = sharedPreferences.getString("max_alarm_num_no" + select_scheduleNo,
                getString(R.string.no_setting));
        String min_num_temp = sharedPreferences.getString("min_alarm_num_no" + select_scheduleNo,
                getString(R.string.no_setting));
        // A threshold whose stored or default text doesn't parse as a number is reset; setText("")
        // also saves the empty string to the preference.
        try {
            // parseDouble accepts decimals like 1.5 here, but allSettingCheck later parses with
            // Integer.valueOf and rejects them.
            Double.parseDouble(max_num_temp);
        } catch (NumberFormatException e) { // 数値でなければ未設定に戻す
            max_num_temp = "";
            max_alarm_num.setText("");
        }
        try {
            Double.parseDouble(min_num_temp);
        } catch (NumberFormatException e) { // 数値でなければ未設定に戻す
            min_num_temp = "";
            min_alarm_num.setText("");
        }
        // Condition and unit summaries show the stored text, or the no-setting default, as is.
        conditionList.setSummary(condition_temp);   //各設定項目に読み出した値を設定する
        unitList.setSummary(unit_temp);
        if (min_num_temp.equalsIgnoreCase("")){
            min_alarm_num.setSummary(getString(R.string.no_setting));
        }else{
            min_alarm_num.setSummary(min_num_temp);
        }
        if (max_num_temp.equalsIgnoreCase("")){
            max_alarm_num.setSummary(getString(R.string.no_setting));
        }else{
            max_alarm_num.setSummary(max_num_temp);
        }
    }
    
    /**
     * Case-insensitive match against string resources: no setting disables the unit and both
     * thresholds, over enables only the upper value, under only the lower value, and any other
     * text, such as the range conditions, enables all three.
     */
    private void enableChange(String condition_no){ //条件設定の変更により閾値項目の有効無効の制御を行う
        if (condition_no.equalsIgnoreCase(getString(R.string.no_setting))){
            unitList.setEnabled(false);
            max_alarm_num.setEnabled(false);
            min_alarm_num.setEnabled(false);
        } else if (condition_no.equalsIgnoreCase(getString(R.string.over))){
            unitList.setEnabled(true);
            max_alarm_num.setEnabled(true);
            min_alarm_num.setEnabled(false);
        } else if (condition_no.equalsIgnoreCase(getString(R.string.under))){
            unitList.setEnabled(true);
            max_alarm_num.setEnabled(false);
            min_alarm_num.setEnabled(true);
        } else{
            unitList.setEnabled(true);
            max_alarm_num.setEnabled(true);
            min_alarm_num.setEnabled(true);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_okbutton) {
            int setting_state;
            try {
                // Integer.valueOf throws for a threshold like 1.5 or 12a; that case is reported as
                // a missing-value error.
                setting_state = allSettingCheck();
            } catch (NumberFormatException e) { // 閾値が整数でない
                setting_state = DATA_NULL_ERROR;
            }
            // Valid settings ask for confirmation only when something changed; otherwise the
            // screen just closes.
            if (setting_state == DATA_TRUE) {
                if(settingChangeFlag == true){
                    confirmationDialog(OK_BUTTON);
                }else{
                    finish();
                }
            } else {
                // Invalid settings keep the screen open and show the reason.
                ng_dialog(setting_state);
            }
        } else if (item.getItemId() == R.id.menu_cancelbutton){
            if(settingChangeFlag == true){
                confirmationDialog(CANCEL_BUTTON);
            }else{
                finish();
            }
        }
        // Returns true for any item, including ones not matched above.
        return true;
    }
    
    private int allSettingCheck() {
        // Checks the stored values, not the snapshot, since edits are saved as they are made.
        String condition_temp = sharedPreferences.getString(
                "conditionList_no" + select_scheduleNo,
                getString(R.string.no_setting));
        String unit_temp = sharedPreferences.getString(
                "unitList_no" + select_scheduleNo,
                getString(R.string.no_setting));
        String max_num_temp = sharedPreferences.getString(
                "max_alarm_num_no" + select_scheduleNo,
                getString(R.string.no_setting));
        String min_num_temp = sharedPreferences.getString(
                "min_alarm_num_no" + select_scheduleNo,
                getString(R.string.no_setting));
        // Only the thresholds the condition uses are checked; a no-setting or unrecognized
        // condition skips every check and returns DATA_TRUE.
        if (condition_temp.equalsIgnoreCase(getString(R.string.over))) {
            // 未設定チェック
            if (condition_temp.equalsIgnoreCase(getString(R.string.no_setting)) ||
                    unit_temp.equalsIgnoreCase(getString(R.string.no_setting)) ||
                    max_num_temp.equalsIgnoreCase(getString(R.string.no_setting)) ||
                    max_num_temp.equalsIgnoreCase("")) {
                return DATA_NULL_ERROR;
            }
            // ユニットに適した設定値チェック
            int unit_condition[] = getHashMap(unit_temp + "_max", unit_temp + "_min");
            if(unit_condition[0] < Integer.valueOf(max_num_temp) || unit_condition[1] > Integer.valueOf(max_num_temp)){
               return DATA_LIMIT_ERROR;
            }
        } else if (condition_temp.equalsIgnoreCase(getString(R.string.under))) {
            // 未設定チェック
            if (condition_temp.equalsIgnoreCase(getString(R.string.no_setting)) ||
                    unit_temp.equalsIgnoreCase(getString(R.string.no_setting)) ||
                    min_num_temp.equalsIgnoreCase(getString(R.string.no_setting)) ||
                    min_num_temp.equalsIgnoreCase("")) {
                return DATA_NULL_ERROR;
            }
            // ユニットに適した設定値チェック
            int unit_condition[] = getHashMap(unit_temp + "_max", unit_temp + "_min");
            if(unit_condition[0] < Integer.valueOf(min_num_temp) || unit_condition[1] > Integer.valueOf(min_num_temp)){
                return DATA_LIMIT_ERROR;
            }
        } else if(condition_temp.equalsIgnoreCase(getString(R.string.withinRange))
                 || condition_temp.equalsIgnoreCase(getString(R.string.withoutRange))){
            // 未設定チェック
            if (condition_temp.equalsIgnoreCase(getString(R.string.no_setting)) ||
                    unit_temp.equalsIgnoreCase(getString(R.string.no_setting)) ||
                    min_num_temp.equalsIgnoreCase(getString(R.string.no_setting)) ||
                    max_num_temp.equalsIgnoreCase(getString(R.string.no_setting)) ||
                    min_num_temp.equalsIgnoreCase("") ||
                    max_num_temp.equalsIgnoreCase("")) {
                return DATA_NULL_ERROR;
            }
            // Both range conditions apply the same rules: lower must be strictly below upper, then
            // both must fall inside the unit range. Example: lower 10 and upper 5 return
            // DATA_OUT_ERROR; lower 5 and upper 5 return DATA_EQUAL_ERROR.
            if(condition_temp.equalsIgnoreCase(getString(R.string.withinRange))){
                if(Integer.valueOf(min_num_temp) < Integer.valueOf(max_num_temp)){
                    // ユニットに適した設定値チェック
                    int unit_condition[] = getHashMap(unit_temp + "_max", unit_temp + "_min");
                    if(unit_condition[0] < Integer.valueOf(max_num_temp) || unit_condition[1] > Integer.valueOf(max_num_temp)
                            || unit_condition[0] < Integer.valueOf(min_num_temp) || unit_condition[1] > Integer.valueOf(min_num_temp)){
                       return DATA_LIMIT_ERROR;
                    }
                }else if(Integer.valueOf(min_num_temp).intValue() == Integer.valueOf(max_num_temp).intValue()){
                    return DATA_EQUAL_ERROR;
                }else{
                    return DATA_OUT_ERROR;
                }
            }else{
                // The out-of-range condition applies the same rules as withinRange.
                if(Integer.valueOf(min_num_temp) < Integer.valueOf(max_num_temp)){
                    // ユニットに適した設定値チェック
                    int unit_condition[] = getHashMap(unit_temp + "_max", unit_temp + "_min");
                    if(unit_condition[0] < Integer.valueOf(max_num_temp) || unit_condition[1] > Integer.valueOf(max_num_temp)
                            || unit_condition[0] < Integer.valueOf(min_num_temp) || unit_condition[1] > Integer.valueOf(min_num_temp)){
                       return DATA_LIMIT_ERROR;
                    }
                }else if(Integer.valueOf(min_num_temp).intValue() == Integer.valueOf(max_num_temp).intValue()){
                    return DATA_EQUAL_ERROR;
                }else{
                    return DATA_OUT_ERROR;
                }
            } 
        }
        return DATA_TRUE;
    }
    
    /**
     * Builds the OK or cancel confirmation; any other buttonNum shows nothing.
     */
    private void confirmationDialog(int buttonNum){ //okまたはcancelボタン用確認ダイアログ
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
        confirmationDialog.setIcon(android.R.drawable.ic_menu_help);
        confirmationDialog.setTitle(getString(R.string.confirmation));
        if(buttonNum == OK_BUTTON){
            confirmationDialog.setMessage(getString(R.string.save_check));
            confirmationDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    // No save step is needed because values were stored as they were edited.
                    finish();
                }
            });
            // The negative button only closes the dialog, leaving the screen open for more edits.
            confirmationDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {}
            });
            confirmationDialog.show();  
        }else if(buttonNum == CANCEL_BUTTON){  
            confirmationDialog.setMessage(getString(R.string.cancel_check));
            confirmationDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    // The restore runs before finish so the stored values match the snapshot when
                    // the screen closes.
                    settingReturn();    //保存された値で戻す
                    finish();
                }
            });
            confirmationDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {}
            });
            confirmationDialog.show();
        }
    }
    
    /**
     * Writes back the four values read in onCreate, including the no-setting text for keys that
     * were absent then; apply writes asynchronously.
     */
    private void settingReturn(){   //cancelが押され、終了する際に最初に保存された値に戻す処理
        editor = sharedPreferences.edit();
        editor.putString("conditionList_no" + select_scheduleNo, condition_temp);
        editor.putString("unitList_no" + select_scheduleNo, unit_temp);
        editor.putString("max_alarm_num_no" + select_scheduleNo, max_num_temp);
        editor.putString("min_alarm_num_no" + select_scheduleNo, min_num_temp);
        editor.apply();     
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) { //ハードキー（戻るキーを含む）が押された時に反応する
        // Only the key-down of back is handled here; other keys and actions go to the default
        // dispatch.
        if (e.getAction() == KeyEvent.ACTION_DOWN) {//キーが押下された
            if(e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Repeats from a held back key are ignored, so each press opens at most one dialog
                // or finishes once.
                if(e.getRepeatCount() > 0){
                    //押し続けの繰り返し→何もしない
                }else if(settingChangeFlag == true){
                    confirmationDialog(CANCEL_BUTTON);
                }else{
                    finish();
                }
                // Consuming the event stops the default back handling from closing the screen
                // without the restore prompt.
                return true;    //既定の戻る処理で終了させない
            }
        }    
        return super.dispatchKeyEvent(e);
    }
    
    /**
     * Maps an allSettingCheck code to a message; DATA_OUT_ERROR falls through to the last branch.
     */
    private void ng_dialog(int setting_state){ //設定に前後関係などおかしい部分があった際に、メッセージをだすダイアログを表示
        AlertDialog.Builder NGDialog = new AlertDialog.Builder(this);
        NGDialog.setIcon(R.drawable.ic_launcher);
        NGDialog.setTitle(getString(R.string.setting_error_title));
        if (setting_state == DATA_EQUAL_ERROR) {
            NGDialog.setMessage(getString(R.string.UpperAndLowerAreSame));
        } else if(setting_state == DATA_NULL_ERROR) {
         NGDialog.setMessage(getString(R.string.setting_error));
        } else if (setting_state == DATA_LIMIT_ERROR) {
            NGDialog.setMessage(getString(R.string.OutOfUsableRange));
        } else{
            NGDialog.setMessage(getString(R.string.UpperIsLowerThanLower));
        }
        // OK only dismisses, returning the user to the screen to correct values.
        NGDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {}
        });
        NGDialog.show();
    }
    
    /**
     * Each unit gets a max and a min entry under the unit name plus _max or _min; allSettingCheck
     * finds a unit's range only if its entry value matches one of these names.
     */
    public void addHashMap(){   // 各ユニットの設定可能範囲を登録する
        map_max.put("V_max", 2000);
        map_min.put("V_min", -2000);
        map_max.put("mV_max", 2000);
        map_min.put("mV_min", -2000);
        map_max.put("A_max", 1000);
        map_min.put("A_min", -1000);
        map_max.put("mA_max", 2000);
        map_min.put("mA_min", -2000);
        map_max.put("uA_max", 18000);
        map_min.put("uA_min", -18000);
        map_max.put("ohm_max", 2000);
        map_min.put("ohm_min", -2000);
        map_max.put("kohm_max", 2000);
        map_min.put("kohm_min", -2000);
        map_max.put("Mohm_max", 200);
        map_min.put("Mohm_min", -200);
        map_max.put("BUZ_max", 2000);
        map_min.put("BUZ_min", -2000);
        map_max.put("DIO_max", 120);
        map_min.put("DIO_min", -120);
        map_max.put("F_max", 2000);
        map_min.put("F_min", -2000);
        map_max.put("nF_max", 2000);
        map_min.put("nF_min", -2000);
        map_max.put("mF_max", 2000);
        map_min.put("mF_min", -2000);
        map_max.put("uF_max", 2000);
        map_min.put("uF_min", -2000);
        map_max.put("Hz_max", 2000);
        map_min.put("Hz_min", -2000);
        map_max.put("kHz_max", 2000);
        map_min.put("kHz_min", -120);
        map_max.put("MHz_max", 120);
        map_min.put("MHz_min", -120);
        map_max.put("Krpm_max", 2000);
        map_min.put("Krpm_min", -2000);
        map_max.put("oC_max", 2000);
        map_min.put("oC_min", -2000);
        map_max.put("oF_max", 2000);
        map_min.put("oF_min", -2000);
        map_max.put("%dt_max", 200);
        map_min.put("%dt_min", -200);
        map_max.put("%mA_max", 400);
        map_min.put("%mA_min", -400);
        map_max.put("dBm_max", 200);
        map_min.put("dBm_min", -200);
        map_max.put("OM(dBm)_max", 200000);
        map_min.put("OM(dBm)_min", -200000);
        map_max.put("kVR_max", 200000);
        map_min.put("kVR_min", -200000);
        map_max.put("VAR_max", 200000);
        map_min.put("VAR_min", -200000);
        map_max.put("VA_max", 200000);
        map_min.put("VA_min", -200000);
        map_max.put("nS_max", 200);
        map_min.put("nS_min", -200);
    }
    
    /**
     * Returns {max, min} for the given keys, e.g. ("V_max", "V_min") gives {2000, -2000}; a null
     * key leaves its slot at 0.
     */
    public int[] getHashMap(String key_max, String key_min){    // getter
        int[] unit_condition = new int[2];
        if(key_max != null){
            unit_condition[0] = map_max.get(key_max);
        }
        if(key_min != null){
            unit_condition[1] = map_min.get(key_min);
        }
        return unit_condition;
    }
}
