/*
 * A dialog preference for typing the part of a Gmail address before "@gmail.com". The dialog shows
 * an EditText next to a fixed "@gmail.com" label and pre-fills any saved value. On OK, the typed
 * text is passed to the change listener and then saved under this preference's key. The dialog
 * also registers itself as listener on the "myEditAddress" preference, so that preference's
 * summary shows the full address, or the no_setting text when the value is empty.
 */
package jp.co.obronor.PC7DMM.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.obronor.PC7DMM.R;

public class MyAddressEditActivity extends DialogPreference implements Preference.OnPreferenceChangeListener {
    private String preferenceValue = "";
    EditText myAddress;
    TextView gmail_address;
    SharedPreferences pref;

    DialogPreference myAddressEdit_dialog;

	public MyAddressEditActivity(Context context, AttributeSet attrs){
	    super(context, attrs);
        pref = getSharedPreferences();
	}

    public MyAddressEditActivity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        // The default comes from the XML default value as a string.
        return typedArray.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // A restored value falls back to the current field, which starts as an empty string.
        if (restorePersistedValue) {
            preferenceValue = this.getPersistedString(preferenceValue);
        } else {
            preferenceValue = (String) defaultValue;
            persistString(preferenceValue);
        }
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // This is fetched again because the three-argument constructor never sets pref.
        pref = getSharedPreferences();

        View view = inflater.inflate(R.layout.custom_dialog_myaddress, null);
        myAddress = (EditText) view.findViewById(R.id.editMyAddress);
		gmail_address =  (TextView) view.findViewById(R.id.gmailText);

        //プリファレンスリスナーの設定
        final String nowPref = getKey();
        // The listener goes on the preference with key "myEditAddress" in this hierarchy,
        // whichever preference opened the dialog.
        myAddressEdit_dialog = (DialogPreference) findPreferenceInHierarchy("myEditAddress");
        
        myAddressEdit_dialog.setOnPreferenceChangeListener(this);
        
        gmail_address.setText("@gmail.com");
		
        //アドレスが未設定なら空欄にする
        final String setting_address;
        setting_address = pref.getString(nowPref, getContext().getString(R.string.no_setting));
        // A stored no_setting placeholder is shown as an empty field rather than as text to edit.
        if(setting_address.equals(getContext().getString(R.string.no_setting))){
          myAddress.setText("");
        }else{
          myAddress.setText(setting_address);
        }
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && myAddress != null) {
            String newValue = myAddress.getText().toString();
            // callChangeListener runs onPreferenceChange below, which updates the summary and
            // returns true, so the value is then saved.
            if (callChangeListener(newValue)) {
                preferenceValue = newValue;
                // Only the typed part is saved, and the "@gmail.com" suffix is added only in the
                // summary.
                persistString(preferenceValue);
            }
        }
        super.onDialogClosed(positiveResult);
    }

    //プリファレンスの値が変更されたときに呼び出されるメソッド
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		//Preferenceのsummaryに値を表示する
		showDataUpdate(preference, newValue);
		
		return true;
	}
	
	//プリファレンスのsummaryに値を表示する
	public void showDataUpdate(Preference preference, Object newValue) {		
		final String dataValue = newValue.toString();
		
		if(dataValue.equals("")){
			preference.setSummary(getContext().getString(R.string.no_setting));
		}else{
			preference.setSummary(dataValue+"@gmail.com");
		}
	}
}
