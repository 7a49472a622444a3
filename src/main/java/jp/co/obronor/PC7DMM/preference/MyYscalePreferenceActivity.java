/*
 * Lets the user set the maximum, minimum and unit of a Y-axis scale, stored in the default
 * SharedPreferences under y_scaleMax, y_scaleMin and y_scaleUnit. onCreate takes a snapshot of the
 * three stored values before building the screen, and each edit is saved by the preference widgets
 * as soon as the change listener accepts it. On leaving, changePreferenceCheck compares the stored
 * values with that snapshot. The OK menu item first runs consistency and shows ng_dialog on an
 * error code, while the cancel item and the back key offer to restore the snapshot through
 * settingReturn. The cancel and back exits write pYAutoScale as true whether or not they restore;
 * the OK exits do not.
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
import android.view.MenuItem;
import android.widget.EditText;

import jp.co.obronor.PC7DMM.R;

public class MyYscalePreferenceActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	// 解析する際のキャンセルボタンとOKボタン判別用の変数
	private static final int CANCEL_BUTTON = 1;
	/**
	 * Selects which variant confirmationDialog builds: a save confirmation for OK, or a
	 * discard-and-restore confirmation for the cancel item and the back key.
	 */
	private static final int OK_BUTTON = 0;

	// ミス入力を省くための状態変数
	private static final int SETTING_TRUE = 0;
	/**
	 * Codes returned by consistency, where SETTING_TRUE (0) means every check passed; the other
	 * three also pick the message shown by ng_dialog.
	 */
	private static final int SCALE_NOSETTING_ERROR = 1;
	private static final int SCALE_LARGER_ERROR = 2;
	private static final int SCALE_EQUAL_ERROR = 3;

	// プリファレンスに関する変数
	EditTextPreference y_scaleMax;
	EditTextPreference y_scaleMin;
	ListPreference y_scaleUnit;

	// SharedPreferenceに関する変数
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	// キャンセルボタンを押した際に設定内容を変更する前に戻すための変数
	String m_temp_scaleMax;
	/**
	 * Snapshot taken once in onCreate. changePreferenceCheck compares against it and settingReturn
	 * writes it back, so it must not be refreshed while the screen is open.
	 */
	String m_temp_scaleMin;
	String m_temp_selectUnit;

	// アプリ起動時に実行
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// SharedPreferenceに関わる変数を初期化
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// シェアドプリファレンスに保存された内容を取得
		m_temp_scaleMax = sharedPreferences.getString("y_scaleMax", getString(R.string.no_setting));
		// A missing key yields the no_setting text, so a later restore writes that text as the
		// stored value, and consistency then treats it as unset.
		m_temp_scaleMin = sharedPreferences.getString("y_scaleMin", getString(R.string.no_setting));
		m_temp_selectUnit = sharedPreferences.getString("y_scaleUnit", getString(R.string.no_setting));

		// preference_viewを生成
		PreferenceScreen pScreen = getPreferenceManager().createPreferenceScreen(this);

		pScreen.setTitle(getString(R.string.settingYAxisScale));
		setPreferenceScreen(pScreen);

		// 基本設定のプリファレンスカテゴリの設定
		PreferenceCategory pCategory1 = new PreferenceCategory(this);
		pCategory1.setTitle(getString(R.string.basic_setting));
		pScreen.addPreference(pCategory1);

		// 最大値の設定
		y_scaleMax = new EditTextPreference(this);
		y_scaleMax.setKey("y_scaleMax");
		y_scaleMax.setTitle(getString(R.string.maximum));
		y_scaleMax.setDialogTitle(getString(R.string.maximum));
		y_scaleMax.setDialogMessage(getString(R.string.setYAxisMax));
		y_scaleMax.setOnPreferenceChangeListener(this);

		// マックスのEditTextのプロパティを変更
		EditText maxet = y_scaleMax.getEditText();
		// The phone input class also offers symbols such as - and #, so entered text can fail to
		// parse as a number; consistency catches that.
		maxet.setInputType(InputType.TYPE_CLASS_PHONE);
		maxet.setTextSize(50);

		pCategory1.addPreference(y_scaleMax);

		// 最小値の設定
		y_scaleMin = new EditTextPreference(this);
		y_scaleMin.setKey("y_scaleMin");
		y_scaleMin.setTitle(getString(R.string.minimum));
		y_scaleMin.setDialogTitle(getString(R.string.minimum));
		y_scaleMin.setDialogMessage(getString(R.string.setYAxisMin));
		y_scaleMin.setOnPreferenceChangeListener(this);

		// ミニマムのEditTextのプロパティを変更
		EditText minet = y_scaleMin.getEditText();
		minet.setInputType(InputType.TYPE_CLASS_PHONE);
		minet.setTextSize(50);

		pCategory1.addPreference(y_scaleMin);

		// 単位の設定
		y_scaleUnit = new ListPreference(this);
		y_scaleUnit.setKey("y_scaleUnit");
		y_scaleUnit.setTitle(getString(R.string.unit));
		// Max and min get no summary here; showDataUpdate in onResume first fills all three from
		// storage.
		y_scaleUnit.setSummary("");
		y_scaleUnit.setDialogTitle(getString(R.string.selectUnit));
		// Entries are the labels shown, and entry values are what is stored; the summary shows the
		// stored value, not the label.
		y_scaleUnit.setEntries(R.array.pc7_unit_array);
		y_scaleUnit.setEntryValues(R.array.pc7_unit_array_values);
		y_scaleUnit.setOnPreferenceChangeListener(this);
		pCategory1.addPreference(y_scaleUnit);
	}

	// preference_viewのアクティビティ起動時に実行されるメソッド
	@Override
	protected void onResume() {
		super.onResume();
		showDataUpdate();
	}

	// シェアドプリファレンスに保存された値をプリファレンスに反映させるメソッド
	private void showDataUpdate() {
		String temp_maxScale = sharedPreferences.getString("y_scaleMax", getString(R.string.no_setting));
		String temp_minScale = sharedPreferences.getString("y_scaleMin", getString(R.string.no_setting));
		String temp_unit = sharedPreferences.getString("y_scaleUnit", getString(R.string.no_setting));
		y_scaleMax.setSummary(temp_maxScale);
		y_scaleMin.setSummary(temp_minScale);
		y_scaleUnit.setSummary(temp_unit);
	}

	// プリファレンスの値が変更されたイベントを検知する
	public boolean onPreferenceChange(Preference preference, Object newObject) {
		// Returning true lets the preference persist newObject at once. That is why the exit paths
		// compare and restore against the snapshot rather than decide whether to save. newObject
		// is the raw text or the list entry value.
		preference.setSummary(newObject.toString());
		return true;
	}

	// メニューが起動されたときに実行
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// メニューリソース(res/menu/schedule_menu.xml)をインフレート
		getMenuInflater().inflate(R.menu.schedule_menu, menu);
		return true;
	}

	// メニューアイテムが選択されたときに実行
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int check_state;

		// 選択されたメニューアイテムによって処理を分岐
		if (item.getItemId() == R.id.menu_okbutton) {
			check_state = consistency();

			// Only SETTING_TRUE passes. For example, max "10" and min "20" give
			// SCALE_LARGER_ERROR, and the screen stays open behind ng_dialog.
			if (check_state != SCALE_NOSETTING_ERROR
					&& check_state != SCALE_LARGER_ERROR
					&& check_state != SCALE_EQUAL_ERROR) {
				if (changePreferenceCheck()) {
					// スケール設定の保存確認ダイアログの呼び出し
					confirmationDialog(OK_BUTTON);
				} else {
					// Nothing changed since onCreate, so there is nothing to confirm.
					this.finish();
				}
			} else {
				// エラーダイアログの呼び出し
				ng_dialog(check_state);
			}
		} else if (item.getItemId() == R.id.menu_cancelbutton) {
			if (changePreferenceCheck()) {
				// スケール設定の保存確認ダイアログの呼び出し
				confirmationDialog(CANCEL_BUTTON);
			} else {
				// Unlike the no-change OK path, cancelling writes pYAutoScale as true even when
				// nothing changed.
				editor = sharedPreferences.edit();
				editor.putBoolean("pYAutoScale", true);
				editor.apply();
				this.finish();
			}
		}
		return true;
	}

	private void ng_dialog(int check_state) {
		AlertDialog.Builder NGDialog = new AlertDialog.Builder(this);
		NGDialog.setIcon(android.R.drawable.ic_dialog_alert);
		NGDialog.setTitle(getString(R.string.setting_error_title));

		// 表示するエラーメッセージを分岐させる
		if (check_state == SCALE_NOSETTING_ERROR) {
			NGDialog.setMessage(getString(R.string.setting_error));
		} else if (check_state == SCALE_LARGER_ERROR) {
			NGDialog.setMessage(getString(R.string.maxIsLowerThanMin));
		} else if (check_state == SCALE_EQUAL_ERROR) {
			NGDialog.setMessage(getString(R.string.maxIsSameAsMin));
		}

		// Dismissing only closes the dialog; the activity stays open so the values can be
		// corrected.
		NGDialog.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 何もしない
					}
				});
		NGDialog.show();
	}

	// アクティビティの終了が押された時のダイアログ
	private void confirmationDialog(int selectButton) {
		AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
		confirmationDialog.setIcon(android.R.drawable.ic_menu_help);
		confirmationDialog.setTitle(getString(R.string.confirmation));

		if (selectButton == OK_BUTTON) {
			confirmationDialog.setMessage(getString(R.string.save_check));
			confirmationDialog.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {
						// The values are already persisted by the preferences, so saving amounts
						// to finishing.
						public void onClick(DialogInterface dialog, int which) {
							// シェアードプリファレンスに変更したデータを反映させて、アクティビティを終了させる
							MyYscalePreferenceActivity.this.finish();
						}
					});
			confirmationDialog.setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 何もしない
						}
					});
			confirmationDialog.show();
		} else if (selectButton == CANCEL_BUTTON) {
			confirmationDialog.setMessage(getString(R.string.cancel_check));
			confirmationDialog.setPositiveButton(
					"OK", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// シェアドプリファレンスに変更したデータを反映させずに、シェアドプリファレンスの設定を呼び出したアクティビティのものに戻して終了させる
							settingReturn();
							MyYscalePreferenceActivity.this.finish();
						}
					});
			confirmationDialog.setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 何もしない
						}
					});
			confirmationDialog.show();
		}
	}

	// シェアードプリファレンスに変更が加えられたかを判定するメソッド
	private boolean changePreferenceCheck() {
		String temp_maxScale = sharedPreferences.getString("y_scaleMax", getString(R.string.no_setting));
		String temp_minScale = sharedPreferences.getString("y_scaleMin", getString(R.string.no_setting));
		String temp_unit = sharedPreferences.getString("y_scaleUnit", getString(R.string.no_setting));
		// equalsIgnoreCase is used, so stored "10" against snapshot "10" returns false, and a
		// difference only in letter case also counts as no change.
		if (temp_maxScale.equalsIgnoreCase(m_temp_scaleMax)
				&& temp_minScale.equalsIgnoreCase(m_temp_scaleMin)
				&& temp_unit.equalsIgnoreCase(m_temp_selectUnit)) {
			return false;
		} else {
			return true;
		}
	}

	// シェアードプリファレンスにPC7の設定を呼び出したアクティビティ起動時のデータを登録するメソッド
	private void settingReturn() {
		editor = sharedPreferences.edit();
		editor.putString("y_scaleMax", m_temp_scaleMax);
		editor.putString("y_scaleMin", m_temp_scaleMin);
		editor.putString("y_scaleUnit", m_temp_selectUnit);
		// Restoring also sets pYAutoScale, matching the no-change cancel path.
		editor.putBoolean("pYAutoScale", true);
		editor.apply();
	}

	// 端末の「戻るボタンが押された」ことを受け取れるメソッド
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getAction() == KeyEvent.ACTION_DOWN) {
			switch (e.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					// Holding the back key sends events with a repeat count above zero; only the
					// first press acts, so the dialog opens once.
					if (e.getRepeatCount() > 0) {
						// 押し続けの繰り返し→何もしない
					} else if (changePreferenceCheck()) {
						// スケール設定の保存確認ダイアログの呼び出し
						confirmationDialog(CANCEL_BUTTON);
					} else {
						editor = sharedPreferences.edit();
						editor.putBoolean("pYAutoScale", true);
						editor.apply();
						this.finish();
					}
					return true;	// 既定の戻る処理で終了させない
			}
		}
		// Other keys, and back events other than key-down, go to the default handling.
		return super.dispatchKeyEvent(e);
	}

	// 保存する設定内容に問題がないかをチェックするメソッド
	private int consistency () {
		int errorState = SETTING_TRUE;
		String temp_maxScale = sharedPreferences.getString("y_scaleMax", getString(R.string.no_setting));
		String temp_minScale = sharedPreferences.getString("y_scaleMin", getString(R.string.no_setting));
		String temp_unit = sharedPreferences.getString("y_scaleUnit", getString(R.string.no_setting));
		// 項目が未設定だったり空欄だったらエラーとして返す
		if (temp_maxScale.equalsIgnoreCase(getString(R.string.no_setting))
				|| temp_minScale.equalsIgnoreCase(getString(R.string.no_setting))
				|| temp_unit.equalsIgnoreCase(getString(R.string.no_setting))
				|| temp_maxScale.equalsIgnoreCase("")
				|| temp_minScale.equalsIgnoreCase("")
				|| temp_unit.equalsIgnoreCase("")) {
			errorState = SCALE_NOSETTING_ERROR;
		} else {
			try {
				// For example, max "10" and min "20" give 10 < 20, which is SCALE_LARGER_ERROR.
				// Max "5" and min "5.0" both parse to 5.0, which is SCALE_EQUAL_ERROR, although
				// the strings differ.
				if (Double.valueOf(temp_maxScale) < Double.valueOf(temp_minScale)) {
					// minのほうが大きい時
					errorState = SCALE_LARGER_ERROR;
				} else if (Double.valueOf(temp_maxScale).doubleValue() == Double.valueOf(temp_minScale).doubleValue()) {
					// maxとminが同じ時
					errorState = SCALE_EQUAL_ERROR;
				}
			} catch (NumberFormatException e) {
				// 数値でない入力（記号、マイナスのみなど）
				errorState = SCALE_NOSETTING_ERROR;
			}
		}

		// Returns SETTING_TRUE only when all three values are set, both numbers parse, and max is
		// strictly greater than min.
		return errorState;
	}
}
