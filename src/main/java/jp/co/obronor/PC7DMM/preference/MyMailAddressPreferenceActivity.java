/*
 * Builds the mail sending settings screen, with a masked password item created in code and an
 * address item loaded from the edit_address XML under the key "myEditAddress". Both stored values
 * are copied at start so they can be written back. The OK and Cancel menu items decide whether
 * anything changed by comparing the stored values with these copies. The Back key uses
 * settingChangeFlag instead, which any accepted edit sets. OK also requires both values to be
 * non-empty; if that check fails, an error dialog is shown and the screen stays open.
 */
package jp.co.obronor.PC7DMM.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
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

//メール送信先設定
public class MyMailAddressPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;//値の保存

	EditTextPreference pMyPassward;
	DialogPreference pMyAddress;

	PreferenceCategory pCategory1;

	// ボタン設定
	private static final int OK_BUTTON = 0;
	private static final int CANCEL_BUTTON = 1;

	/**
	 * Snapshot from onCreate; when a key was never stored it holds the no_setting text, which
	 * settingReturn then writes back.
	 */
	String tmp_myAddress;//変更前の設定値
	String tmp_myPassward;

	/**
	 * Used only by the Back key path; the menu items use changePreferenceCheck instead.
	 */
	boolean settingChangeFlag = false;

	String no_setting;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		no_setting = getString(R.string.no_setting);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		tmp_myAddress = sharedPreferences.getString("myEditAddress", no_setting);
		tmp_myPassward = sharedPreferences.getString("myPassward", no_setting);

		PreferenceScreen pScreen = getPreferenceManager().createPreferenceScreen(this);//スクリーンの作成
		pScreen.setTitle(R.string.mail_send_title);
		setPreferenceScreen(pScreen);

		//初期設定
		pCategory1 = new PreferenceCategory(this);
		pCategory1.setTitle(R.string.basic_setting);
		pScreen.addPreference(pCategory1);


		//自分のGmail Passward
		pMyPassward = new EditTextPreference(this);
		pMyPassward.setKey("myPassward");
		pMyPassward.setTitle(R.string.mail_pass_title);
		pMyPassward.setSummary(no_setting);
		pMyPassward.setDialogTitle(R.string.mail_pass_title);
		pMyPassward.setDialogMessage(R.string.mail_pass);
		pMyPassward.setOnPreferenceChangeListener(this);
		EditText pass_settingEditText = pMyPassward.getEditText();
		// The password variation hides the typed characters in the edit box.
		pass_settingEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//パスワードとして
		pCategory1.addPreference(pMyPassward);

		// Preferenceを起動する
		addPreferencesFromResource(R.xml.edit_address);

		// The cast assumes the XML entry with this key is a DialogPreference; the lookup must come
		// after addPreferencesFromResource has loaded it.
		pMyAddress = (DialogPreference) findPreference("myEditAddress");
		pMyAddress.setKey("myEditAddress");
		pMyAddress.setOnPreferenceChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		//ラベルの表示更新
		showDataUpdate();
	}

	public void showDataUpdate(){

		String myAddress = sharedPreferences.getString("myEditAddress", no_setting);
		// When the address is set, the summary shows the stored local part plus "@" and the
		// gmailAddress text.
		if (myAddress.equalsIgnoreCase("") || myAddress.equalsIgnoreCase(getString(R.string.no_setting))) {
			pMyAddress.setSummary(no_setting);
		} else {
			pMyAddress.setSummary(myAddress + "@" + getString(R.string.gmailAddress));
		}

		String myPass = sharedPreferences.getString("myPassward", no_setting);
		// Any non-empty stored password shows the pass_inv label instead of the password itself.
		if (myPass.equalsIgnoreCase("")) {
			pMyPassward.setSummary(no_setting);
		} else {
			pMyPassward.setSummary(getString(R.string.pass_inv));
		}
	}


	@Override
	public boolean onPreferenceClick(Preference preference) {
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object obj) {

		// Set before the value is stored, so the flag is true even if the new value matches the
		// old one.
		settingChangeFlag = true;

		//自分のメールアドレス
		if(pMyAddress == pref){
			// The summary is built from the incoming value, because it has not been stored yet
			// when this runs.
			String address = obj.toString();
			if(! address.equalsIgnoreCase("")){
				pMyAddress.setSummary(obj.toString());
			}else {
				pMyAddress.setSummary(no_setting);
			}

		} else if(pMyPassward == pref){
			//自分のPassward
			String pass = obj.toString();
			// An empty password shows no_setting; any other value shows only the masked label.
			if(! pass.equalsIgnoreCase("")){
				pMyPassward.setSummary(getString(R.string.pass_inv));
			}else {
				pMyPassward.setSummary(no_setting);
			}
		}

		return true;
	}

	/**
	 * Returns true when either stored value differs from its snapshot; the local strings hide the
	 * preference fields of the same names.
	 */
	private boolean changePreferenceCheck() {
		// メールアドレスが変更されたかどうかのチェック
		String pMyAddress = sharedPreferences.getString("myEditAddress",	no_setting);
		String pMyPassward = sharedPreferences.getString("myPassward",no_setting);

		boolean checkFlag = true;

		// The comparison ignores letter case, so a change that only alters case counts as no
		// change.
		if (pMyAddress.equalsIgnoreCase(tmp_myAddress) && pMyPassward.equalsIgnoreCase(tmp_myPassward)) {
			checkFlag = false;

		} else {
			checkFlag = true;
		}

		return checkFlag;
	}

	//Activityを終了するかの確認ダイアログ
	private void confirmationDialog(int buttonNum){
		AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
		confirmationDialog.setIcon(android.R.drawable.ic_menu_help);
		confirmationDialog.setTitle(getString(R.string.confirmation));

		// The values are already stored, so confirming OK only finishes.
		if(buttonNum == OK_BUTTON){
			confirmationDialog.setMessage(getString(R.string.save_check));
			confirmationDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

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
			// Confirming Cancel restores both snapshot values before finishing.
			confirmationDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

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
		// Writes both keys in one edit, so the address and the password are restored together.
		editor = sharedPreferences.edit();
		editor.putString("myEditAddress", tmp_myAddress);
		editor.putString("myPassward",tmp_myPassward);
		editor.apply();

	}

	//Backキー押下時、変更があれば確認ダイアログを表示
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				// Repeated key-down events from a held key are ignored, so only one dialog opens
				// for one press.
				if(event.getRepeatCount() > 0){
					//押し続けの繰り返し→何もしない
				} else if(settingChangeFlag){
					confirmationDialog(CANCEL_BUTTON);
				} else {
					finish();
				}
				return true;//既定の戻る処理で終了させない
			}
		}

		return super.dispatchKeyEvent(event);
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
		//okボタンの場合
		if(item.getItemId() == R.id.menu_okbutton){//okボタン
			//設定が正確か確認
			if(allSettingCheck()){//OKの場合
				// After validation passes, the confirmation appears only when the stored values
				// differ from the snapshot.
				if(changePreferenceCheck()){//変更あり→変更確認ダイアログ表示
					confirmationDialog(OK_BUTTON);
				} else {
					finish();//変更なし→そのままActivity終了
				}
			}else {
				ng_dialog();//入力エラーダイアログ表示
			}
			//cancelボタンの場合
		} else if(item.getItemId() == R.id.menu_cancelbutton){//cancelボタン
			// Cancel uses the same snapshot comparison as OK, so if both values were set back to
			// their old text it finishes without asking.
			if(changePreferenceCheck()){//変更あり→変更確認ダイアログ表示
				confirmationDialog(CANCEL_BUTTON);
			} else {
				finish();//変更なし→そのままActivity終了
			}
		}
		return true;
	}


	//設定が正しく行われているか確認
	private boolean allSettingCheck(){
		boolean nextSetMode = false;

		// an unset value reads as empty, so it fails the check like a cleared one
		String myAddress = sharedPreferences.getString("myEditAddress", "");
		String myPassward = sharedPreferences.getString("myPassward", "");
		// For example, an address "abc" with an empty password fails here, and ng_dialog is shown.
		if (myAddress.equalsIgnoreCase("") || myPassward.equalsIgnoreCase("")) {
			nextSetMode = false;
		} else {
			nextSetMode = true;
		}

		return nextSetMode;

	}


	/**
	 * The error dialog always shows the same message, and its OK button only closes it.
	 */
	private void ng_dialog(){
		//入力エラーダイアログ
		AlertDialog.Builder NGDialog = new AlertDialog.Builder(MyMailAddressPreferenceActivity.this);
		NGDialog.setIcon(R.drawable.ic_launcher);
		NGDialog.setTitle(R.string.setting_error_title);
		NGDialog.setMessage(R.string.setting_error);
		NGDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		NGDialog.show();

	}

}
