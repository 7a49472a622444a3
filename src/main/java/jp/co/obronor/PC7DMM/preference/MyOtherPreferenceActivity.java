/*
 * Builds in code a settings screen for graph colours, Y-axis scaling, mail addresses and the save
 * location, and keeps the row summaries in step with the default SharedPreferences. onCreate
 * assembles the rows once. onResume then calls showDataUpdate, which reads the stored values,
 * rebuilds the colour, scale and mail summaries, writes the joined list of ticked recipients under
 * "checkAddress" and calls mailMaxRegisteredCheck to enable or disable adding addresses. Clicks on
 * the mail rows open other settings activities or the system email picker, and onActivityResult
 * appends the picked address to the comma-joined "registeredAddress" list. Colour changes are
 * copied to separate keys that showDataUpdate reads back.
 */
package jp.co.obronor.PC7DMM.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.widget.Toast;

import jp.co.obronor.PC7DMM.R;

/**
 * Acts as its own change and click listener, so the handlers below tell rows apart by comparing
 * the Preference argument against these fields.
 */
public class MyOtherPreferenceActivity extends PreferenceActivity implements
		OnPreferenceChangeListener, OnPreferenceClickListener {
	ListPreference pGraphLineColor, pWindowColor;
	SwitchPreference pSaveSelect, pYAutoScale;
	PreferenceScreen pMyAddress,
			addMailaddress, pSendMailAddress;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	EditTextPreference pAddSendAddress;

	/**
	 * no_setting caches the text of R.string.no_setting and serves both as the fallback for
	 * missing keys and as the sentinel that the summary code compares against.
	 */
	String myGraphLineColor, myBackgroundColor, no_setting;
	/**
	 * Set when a change to manual opens the Y-scale screen, and cleared by a change to automatic.
	 * A further change to manual while it is set clears it instead of relaunching.
	 */
	boolean firstIntentFlag = false;

	@SuppressWarnings("deprecation")
	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		no_setting = getString(R.string.no_setting);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(MyOtherPreferenceActivity.this);

		PreferenceScreen pScreen;
		// Built in code rather than inflated from XML. The keyed switches and lists persist under
		// their keys in the same default SharedPreferences that showDataUpdate reads.
		pScreen = getPreferenceManager().createPreferenceScreen(this);
		pScreen.setTitle(R.string.other_title);
		setPreferenceScreen(pScreen);

		// 表示設定
		// グラフの設定
		PreferenceCategory pCategory1 = new PreferenceCategory(this);
		pCategory1.setTitle(R.string.graph_title);
		pScreen.addPreference(pCategory1);

		// 背景色を変更
		pWindowColor = new ListPreference(this);
		pWindowColor.setKey("pWindowColor");
		pWindowColor.setTitle(R.string.window_color);
		// The summary starts as the Black label, and showDataUpdate replaces it in onResume with
		// the stored choice.
		pWindowColor.setSummary(getString(R.string.Black));
		pWindowColor.setDefaultValue(getString(R.string.Black));
		pWindowColor.setDialogTitle(getString(R.string.selectingBackgroudColor));
		// Labels come from color_array and stored values from color_array_values. newValue in
		// onPreferenceChange is the entry value, and that value becomes the summary.
		pWindowColor.setEntries(R.array.color_array);
		pWindowColor.setEntryValues(R.array.color_array_values);
		pWindowColor.setOnPreferenceChangeListener(this);
		pCategory1.addPreference(pWindowColor);

		pGraphLineColor = new ListPreference(this);
		pGraphLineColor.setKey("pGraphLineColor");
		pGraphLineColor.setTitle(R.string.line_color);
		pGraphLineColor.setSummary(getString(R.string.Yellow));
		pGraphLineColor.setDialogTitle(getString(R.string.selectingLineColor));
		pGraphLineColor.setDefaultValue(getString(R.string.Yellow));
		pGraphLineColor.setEntries(R.array.color_array);
		pGraphLineColor.setEntryValues(R.array.color_array_values);
		pGraphLineColor.setOnPreferenceChangeListener(this);
		pCategory1.addPreference(pGraphLineColor);

		pYAutoScale = new SwitchPreference(this);
		pYAutoScale.setKey("pYAutoScale");
		pYAutoScale.setTitle(R.string.y_scale_title);
		pYAutoScale.setSwitchTextOn(R.string.auto);
		pYAutoScale.setSwitchTextOff(R.string.manual);
		// Turning this switch off (manual) makes onPreferenceChange open the Y-scale screen.
		// showDataUpdate sets its checked state from the stored key.
		pYAutoScale.setDefaultValue(true);
		pYAutoScale.setOnPreferenceChangeListener(this); //外部からチェックを変更された時
		pCategory1.addPreference(pYAutoScale);

		// メール設定
		PreferenceCategory pCategory2 = new PreferenceCategory(this);
		pCategory2.setTitle(R.string.mail_setting);
		pScreen.addPreference(pCategory2);
		// A nested screen used only as a clickable row: onPreferenceClick opens
		// MyMailAddressPreferenceActivity, and the summary shows the stored Gmail address.
		pMyAddress = getPreferenceManager().createPreferenceScreen(this);
		pMyAddress.setTitle(R.string.sendmail_setting);
		pMyAddress.setKey("pMyAddress");
		pMyAddress.setOnPreferenceClickListener(this);
		pCategory2.addPreference(pMyAddress);

		// 送信先メールアドレスを登録
		addMailaddress = getPreferenceManager().createPreferenceScreen(this);
		addMailaddress.setTitle(R.string.sendmail_add);
		addMailaddress.setDefaultValue("");
		addMailaddress.setKey("pAddSendAddress");
		addMailaddress.setOnPreferenceClickListener(this);
		pCategory2.addPreference(addMailaddress);

		//送信先メールアドレス選択項目選択（チェックボックス表示）
		pSendMailAddress = getPreferenceManager().createPreferenceScreen(this);
		pSendMailAddress.setKey("pSendMailAddress");
		pSendMailAddress.setTitle(R.string.sendmail_select);
		pSendMailAddress.setSummary(R.string.no_select);
		pSendMailAddress.setOnPreferenceChangeListener(this); //外部からチェックを変更された時
		pSendMailAddress.setOnPreferenceClickListener(this); //クリックされた時
		pCategory2.addPreference(pSendMailAddress); //項目追加

		// 保存先設定
		PreferenceCategory pCategory3 = new PreferenceCategory(this);
		pCategory3.setTitle(getString(R.string.settingSaveDestination));
		pScreen.addPreference(pCategory3);
		// On shows the external label and off the internal one. The default is internal.
		pSaveSelect = new SwitchPreference(this);
		pSaveSelect.setKey("pSaveSelect");
		pSaveSelect.setTitle(R.string.save_select);
		pSaveSelect.setSwitchTextOn(R.string.external_info);
		pSaveSelect.setSwitchTextOff(R.string.internal_info);
		pSaveSelect.setDefaultValue(false);
		pSaveSelect.setOnPreferenceChangeListener(this);
		pCategory3.addPreference(pSaveSelect);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including after the sub-activities and the email
		// picker, so summaries and the add limit reflect what those screens stored.
		showDataUpdate();
	}

	/**
	 *  sharedPreferenceから表示させている項目の情報を引っ張ってくる
	 */
	@SuppressLint("CommitPrefEdits")
	public void showDataUpdate() {
		//Y軸スケール
		Boolean y_scaleState = sharedPreferences.getBoolean("pYAutoScale", false);
		pYAutoScale.setChecked(y_scaleState);
		// Manual scaling shows the stored limits: y_scaleMax "100", y_scaleMin "0" and y_scaleUnit
		// "V" give the maximum label plus " 100V", a new line, then the minimum label plus " 0V".
		// Missing values show no_setting in their place.
		if (!y_scaleState) {
			String maxScale = sharedPreferences.getString("y_scaleMax", no_setting);
			String minScale = sharedPreferences.getString("y_scaleMin", no_setting);
			String unitScale = sharedPreferences.getString("y_scaleUnit", no_setting);
			pYAutoScale.setSummary(getString(R.string.maximum) + " " + maxScale
						+ unitScale + "\n" + getString(R.string.minimum) + " " + minScale + unitScale);
		}else{
			// Automatic scaling shows no summary.
			pYAutoScale.setSummary(null);
		}
		
		// Gmailメールアドレス表示
		String myAddress = sharedPreferences.getString("myEditAddress", no_setting);
		// The stored value is only the part before "@", and the domain comes from
		// R.string.gmailAddress. An empty or unset value shows no_setting.
		if (!myAddress.equalsIgnoreCase("") && !myAddress.equalsIgnoreCase(getString(R.string.no_setting))) {
			pMyAddress.setSummary(myAddress + "@" + getString(R.string.gmailAddress));
		} else {
			pMyAddress.setSummary(no_setting);
		}

		// 登録されているメールアドレス
		String registeredAddress = "";
		// registeredAddress is a comma-joined list, and mailAddress1 to mailAddress5 flag which
		// positions are ticked. For example, "a@x,b@y,c@z" with flags 2 and 3 set yields
		// "b@y\nc@z".
		String addressList[] = sharedPreferences.getString("registeredAddress", no_setting).split(",");
		boolean addressCheckList[] = {
				sharedPreferences.getBoolean("mailAddress1", false),
				sharedPreferences.getBoolean("mailAddress2", false),
				sharedPreferences.getBoolean("mailAddress3", false),
				sharedPreferences.getBoolean("mailAddress4", false),
				sharedPreferences.getBoolean("mailAddress5", false) };
		// Counts the appended addresses so that the first one gets no leading newline.
		int checkAddressLength = 0;
		for (int i = 0; i < addressList.length; i++) {
			if (addressCheckList[i]) {
				if (checkAddressLength == 0) {
					registeredAddress += addressList[i];
				} else {
					registeredAddress += "\n" + addressList[i];
				}
				checkAddressLength++;
			}
		}
		// Stores the ticked list as newline-joined text under "checkAddress", rewritten on each
		// refresh. An empty string means none are ticked.
		editor = sharedPreferences.edit();
		editor.putString("checkAddress", registeredAddress);
		editor.apply();

		if (registeredAddress.equals("")) {
			pSendMailAddress.setSummary(no_setting);
		} else {
			pSendMailAddress.setSummary(registeredAddress);
		}

		// 線の色
		String myLineColor = sharedPreferences.getString("myGraphLineColor",no_setting);
		if (!myLineColor.equalsIgnoreCase("") && !myLineColor.equalsIgnoreCase(getString(R.string.no_setting))) {
			pGraphLineColor.setSummary(myLineColor);
		} else {
			pGraphLineColor.setSummary(getString(R.string.Yellow));
		}
		// 背景色
		String myBackColor = sharedPreferences.getString("myBackgroundColor", no_setting);
		if (!myBackColor.equalsIgnoreCase("") && !myBackColor.equalsIgnoreCase(getString(R.string.no_setting))) {
			pWindowColor.setSummary(myBackColor);
		} else {
			pWindowColor.setSummary(getString(R.string.Black));
		}
		// Re-evaluated on each refresh, so an address added through the picker, which only writes
		// the list, updates the add row's enabled state once onResume runs.
		mailMaxRegisteredCheck(); // メールアドレスの登録可否判定
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// メールアドレス登録の成功・失敗文字列
		if (preference == pAddSendAddress) {
			if (!newValue.toString().equals("")) {
				pAddSendAddress.setDefaultValue("");
				String temp_registeredAddress = sharedPreferences.getString("registeredAddress", "");
				String new_addressList = "";
				// 登録済みのアドレスがあるときは末尾に追加する
				if (!temp_registeredAddress.equals("")&& !temp_registeredAddress.equals(getString(R.string.no_setting))) {
					new_addressList = temp_registeredAddress + getString(R.string.comma)
							+ newValue.toString();
				} else {
					new_addressList = newValue.toString();
				}
				editor = sharedPreferences.edit();
				editor.putString("registeredAddress", new_addressList);
				editor.apply();
				Toast.makeText(MyOtherPreferenceActivity.this, newValue.toString()
						+ getString(R.string.registration_success),Toast.LENGTH_SHORT).show();
				mailMaxRegisteredCheck();
			} else {
				Toast.makeText(MyOtherPreferenceActivity.this,R.string.registration_failure, Toast.LENGTH_SHORT)
						.show();
			}
			
			//pYAutoScale自動（Y軸スケール）
		} else if (preference == pYAutoScale){
			//自動の場合
			if ((boolean) newValue) {
				// Automatic scaling clears the flag and the manual-limit summary.
				firstIntentFlag = false;
				pYAutoScale.setSummary(null);
			//手動で1回目（スケールダイアログを表示させる）
			} else if (!firstIntentFlag){
				// The first change to manual opens MyYscalePreferenceActivity to enter the limits.
				// The switch still changes, because the method returns true.
				firstIntentFlag = true;
				Intent otherIntent = new Intent(this,MyYscalePreferenceActivity.class);
				startActivity(otherIntent);
			//手動で2回目以降
			}else{
				// A manual change while the flag is set does not reopen the screen and resets the
				// flag.
				firstIntentFlag = false;
			}
			
		//グラフの線の色
		} else if (preference == pGraphLineColor) {
			// The summary updates at once, and the value is also copied to "myGraphLineColor", the
			// key showDataUpdate reads on later visits.
			preference.setSummary(newValue.toString());
			editor = sharedPreferences.edit();
			editor.putString("myGraphLineColor", newValue.toString());
			editor.apply();
			
		//グラフの画面の色
		} else if (preference == pWindowColor) {
			preference.setSummary(newValue.toString());
			editor = sharedPreferences.edit();
			editor.putString("myBackgroundColor", newValue.toString());
			editor.apply();
		}
		// Always accepts the change, so the framework persists newValue under the row's key. Rows
		// with no branch here, such as pSaveSelect, rely on that alone.
		return true;
	}

	/** メールアドレスの登録上限5件に達したときの制限処理 */
	private void mailMaxRegisteredCheck() {
		// Counts entries by splitting on ",". Five or more entries, e.g. "a,b,c,d,e", disable the
		// add row, and fewer re-enable it.
		String addressList[] = sharedPreferences.getString("registeredAddress",no_setting).split(",");
		if (addressList.length > 4) {
			addMailaddress.setEnabled(false);
		} else {
			addMailaddress.setEnabled(true);
		}
	}

	/**
	 * @param pref クリックされた項目
	 */
	@Override
	public boolean onPreferenceClick(Preference pref) {
		//メール設定
		if (pref == pMyAddress) {
			Intent otherIntent = new Intent(this,MyMailAddressPreferenceActivity.class);
			startActivity(otherIntent);
		} else if (pref == pSendMailAddress) {
			Intent otherIntent = new Intent(this,MySendMailSelectActivity.class);
			startActivity(otherIntent);
		} else if (pref == addMailaddress) {
			// Opens the system picker over email rows of the contacts provider. The result returns
			// to onActivityResult under PICK_CONTACT.
			Intent intent = new Intent(Intent.ACTION_PICK, Email.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACT);
		}
		// Returning true marks the click as handled for every row, including rows that no branch
		// matches.
		return true;
	}

	/**
	 * Request code that ties the email picker's result to its branch in onActivityResult.
	 */
	private static final int PICK_CONTACT = 3;

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		/** メールアドレスアプリと連携して取得したアドレス情報を登録 */
		case (PICK_CONTACT):
			// Cancelled picks are ignored. On success, the returned URI names the chosen email
			// row.
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				// managedQuery leaves the cursor's lifecycle to the activity. Only the first row
				// is read, and an empty cursor registers nothing.
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					// Email.DATA is the address column of the chosen row.
					String name = c.getString(c.getColumnIndex(Email.DATA));
					String temp_registeredAddress = sharedPreferences.getString("registeredAddress", "");
					String new_addressList = "";
					// Appends with the R.string.comma separator, unless the stored list is empty
					// or holds the no_setting text, in which case the picked address starts a new
					// list.
					if (!temp_registeredAddress.equals("")&& !temp_registeredAddress.equals(getString(R.string.no_setting))) {
						new_addressList = temp_registeredAddress+ getString(R.string.comma) + name;
					} else {
						new_addressList = name;
					}
					editor = sharedPreferences.edit();
					editor.putString("registeredAddress", new_addressList);
					editor.apply();

					Toast.makeText(this, name + getString(R.string.registration_success), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
	}
}
