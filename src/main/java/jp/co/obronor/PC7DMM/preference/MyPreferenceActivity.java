/*
 * Shows the detail settings of one schedule, whose number arrives as the "scheduleNo" extra (0 if
 * absent) and is appended to each key; schedule 2, for example, uses "comment_no2" and
 * "mailsend_no2". onCreate builds the screen in code: a capture-interval row and an alarm row that
 * each open their own activity with the same schedule number, a comment text field and two
 * switches. onResume calls showDataUpdate, which rebuilds the capture, comment and alarm summaries
 * from stored keys. onPreferenceChange refreshes the comment summary as soon as the comment is
 * edited.
 */
package jp.co.obronor.PC7DMM.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import jp.co.obronor.PC7DMM.R;

public class MyPreferenceActivity extends PreferenceActivity implements
		OnPreferenceChangeListener {
	PreferenceScreen pAlermSetting;
	EditTextPreference pCommentSetting;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * The schedule number from the launching Intent, used as the suffix for the keys read or
	 * written here and passed on to the sub-activities.
	 */
	int select_scheduleNo;
	PreferenceScreen pTimeSetting;
	PreferenceScreen pCaptureSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyPreferenceActivity.this);

		// Intentから情報を取得する
		Intent intent = getIntent();
		select_scheduleNo = intent.getIntExtra("scheduleNo", 0);
		PreferenceScreen pScreen;
		pScreen = getPreferenceManager().createPreferenceScreen(this);
		pScreen.setTitle(getString(R.string.menu_detail_setting));
		setPreferenceScreen(pScreen);

		// 基本設定
		PreferenceCategory pCategory1 = new PreferenceCategory(this);
		pCategory1.setTitle(getString(R.string.basic_setting));
		pScreen.addPreference(pCategory1);

		// 自動保存間隔設定
		pCaptureSetting = getPreferenceManager().createPreferenceScreen(this);
		pCaptureSetting.setTitle(getString(R.string.setInterval));

		// 自動保存間隔
		String capture_num = sharedPreferences.getString(("captureNum_no" + select_scheduleNo),getString(R.string.no_setting));
		String capture_unit = sharedPreferences.getString(("captureUnit_no" + select_scheduleNo),getString(R.string.Shortest));
		if (capture_unit.equals(getString(R.string.Shortest))) {
			pCaptureSetting.setSummary(capture_unit);
		} else {
			pCaptureSetting.setSummary(capture_num + " " + capture_unit);
		}
		pCategory1.addPreference(pCaptureSetting);
		// Passes the schedule number on so that the capture screen works on the same schedule.
		pCaptureSetting.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent nextActivity = new Intent(MyPreferenceActivity.this,MyCapturePreferenceActivity.class);
						nextActivity.putExtra("scheduleNo", select_scheduleNo);
						startActivity(nextActivity);
						return true;
					}
				});
		
		// コメント
		pCommentSetting = new EditTextPreference(this);
		// Keyed per schedule, so the EditTextPreference persists the entered text under
		// comment_noN, the key that showDataUpdate reads.
		pCommentSetting.setKey("comment_no" + select_scheduleNo);
		pCommentSetting.setTitle(getString(R.string.comment));
		// Initial summary only; showDataUpdate replaces it with the stored comment or no_setting
		// in onResume.
		pCommentSetting.setSummary(getString(R.string.sanwaHamura));
		pCommentSetting.setDialogTitle(getString(R.string.setComment));
		pCommentSetting.setDialogMessage(getString(R.string.SetCommentWhenSaveData));
		pCommentSetting.setOnPreferenceChangeListener(this);
		pCategory1.addPreference(pCommentSetting);

		// アラート設定
		PreferenceCategory pCategory2 = new PreferenceCategory(this);
		pCategory2.setTitle(getString(R.string.SetAlarm));
		pScreen.addPreference(pCategory2);
		pAlermSetting = getPreferenceManager().createPreferenceScreen(this);
		pAlermSetting.setTitle(getString(R.string.SetAlarmValue));
		pCategory2.addPreference(pAlermSetting);
		// Passes the schedule number on so that the alarm screen works on the same schedule.
		pAlermSetting.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent nextActivity = new Intent(MyPreferenceActivity.this,MyAlarmPreferenceActivity.class);
						nextActivity.putExtra("scheduleNo", select_scheduleNo);
						startActivity(nextActivity);
						return true;
					}
				});

		// アラートチェック項目
		PreferenceCategory pCategory3 = new PreferenceCategory(this);
		pCategory3.setTitle(getString(R.string.SetOtherAlarm));
		pScreen.addPreference(pCategory3);
		// アラートメッセージの送信
		SwitchPreference mailSendCheckBox = new SwitchPreference(this);
		// Per-schedule switches stored as booleans under mailsend_noN and alert_save_noN, both off
		// by default. Nothing in this activity reads them back.
		mailSendCheckBox.setKey("mailsend_no" + select_scheduleNo);
		mailSendCheckBox.setTitle(getString(R.string.sendingMail));
		mailSendCheckBox.setDefaultValue(false);
		// With the disable-dependents state true, any preference made dependent on this switch is
		// disabled while the switch is on.
		mailSendCheckBox.setDisableDependentsState(true);
		pCategory3.addPreference(mailSendCheckBox);
		// イベントの保存
		SwitchPreference alertSaveCheckBox = new SwitchPreference(this);
		alertSaveCheckBox.setKey("alert_save_no" + select_scheduleNo);
		alertSaveCheckBox.setTitle(getString(R.string.eventSaving));
		alertSaveCheckBox.setDefaultValue(false);
		alertSaveCheckBox.setDisableDependentsState(true);
		pCategory3.addPreference(alertSaveCheckBox);

	}

	/**
	 * Rebuilds the three summaries from stored values. Missing keys read as no_setting, except the
	 * capture unit, which defaults to Shortest.
	 */
	public void showDataUpdate() {
		String capture_num = sharedPreferences.getString(("captureNum_no" + select_scheduleNo),getString(R.string.no_setting));
		String capture_unit = sharedPreferences.getString(("captureUnit_no" + select_scheduleNo),getString(R.string.Shortest));
		String comment = sharedPreferences.getString(("comment_no" + select_scheduleNo),getString(R.string.no_setting));
		String condition_temp = sharedPreferences.getString("conditionList_no" + select_scheduleNo,getString(R.string.no_setting));
		String unit_temp = sharedPreferences.getString("unitList_no" + select_scheduleNo,getString(R.string.no_setting));
		String max_num_temp = sharedPreferences.getString("max_alarm_num_no" + select_scheduleNo,getString(R.string.no_setting));
		String min_num_temp = sharedPreferences.getString("min_alarm_num_no" + select_scheduleNo,getString(R.string.no_setting));
		String summary_temp;

		// 自動保存間隔
		if (capture_num.equalsIgnoreCase(getString(R.string.no_setting)) && capture_num.equalsIgnoreCase("")) {
			pCaptureSetting.setSummary(getString(R.string.no_setting));
		} else if (capture_unit.equals(getString(R.string.Shortest))) {
			pCaptureSetting.setSummary(capture_unit);
		} else {
			pCaptureSetting.setSummary(capture_num + " " + capture_unit);
		}

		// コメント
		if (comment.equalsIgnoreCase(getString(R.string.no_setting)) || comment.equalsIgnoreCase("")) {
			pCommentSetting.setSummary(getString(R.string.no_setting));
		} else {
			pCommentSetting.setSummary(comment);
		}

		// アラーム設定
		if (condition_temp.equalsIgnoreCase(getString(R.string.no_setting))) {
			summary_temp = getString(R.string.no_setting);
		} else if (condition_temp.equalsIgnoreCase(getString(R.string.over))) {
			if (condition_temp.equalsIgnoreCase(getString(R.string.no_setting))|| unit_temp.equalsIgnoreCase(getString(R.string.no_setting))|| max_num_temp.equalsIgnoreCase(getString(R.string.no_setting))) {
				summary_temp = getString(R.string.no_setting);
			} else {
				// For example, condition over, max "30" and unit "V" give the condition label, the
				// over text, a new line, then the upper label followed by " 30 V".
				summary_temp = getString(R.string.condition) + " "+ condition_temp + "\n" + getString(R.string.upper)+ " " + max_num_temp + " " + unit_temp;
			}
		} else if (condition_temp.equalsIgnoreCase(getString(R.string.under))) {
			if (condition_temp.equalsIgnoreCase(getString(R.string.no_setting))|| unit_temp.equalsIgnoreCase(getString(R.string.no_setting))|| min_num_temp.equalsIgnoreCase(getString(R.string.no_setting))) {
				summary_temp = getString(R.string.no_setting);
			} else {
				summary_temp = getString(R.string.condition) + " " + condition_temp + "\n" + getString(R.string.lower)+ " " + min_num_temp + " " + unit_temp;
			}
		} else {
			if (condition_temp.equalsIgnoreCase(getString(R.string.no_setting))|| unit_temp.equalsIgnoreCase(getString(R.string.no_setting))|| min_num_temp.equalsIgnoreCase(getString(R.string.no_setting))|| max_num_temp.equalsIgnoreCase(getString(R.string.no_setting))) {
				summary_temp = getString(R.string.no_setting);
			} else {
				// Any other stored condition lists both bounds on separate lines, sharing the same
				// unit.
				summary_temp = getString(R.string.condition) + " " + condition_temp + "\n" + getString(R.string.upper)+ " " + max_num_temp + " " + unit_temp + "\n" + getString(R.string.lower) + " "+ min_num_temp + " " + unit_temp;
			}
		}
		pAlermSetting.setSummary(summary_temp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on each return, so values saved by the capture and alarm screens show without
		// rebuilding the screen.
		showDataUpdate();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Updates the summary right away, since onResume does not run when the edit dialog closes.
		// An empty entry shows no_setting.
		if (pCommentSetting == preference) {
			if (newValue.toString().equalsIgnoreCase("")) {
				pCommentSetting.setSummary(getString(R.string.no_setting));
			} else {
				pCommentSetting.setSummary(newValue.toString());
			}
		}
		// Returning true lets the EditTextPreference persist newValue under comment_noN.
		return true;
	}

}
