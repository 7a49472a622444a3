/*
 * A dialog-based preference that edits one date-and-time value, stored as a "yyyy/MM/dd HH:mm"
 * string under its own key. When the dialog opens, it shows only the date picker if the key
 * contains "date", otherwise only the time picker if it contains "time". Both pickers are filled
 * from the stored string, or from the current time when nothing is set. On a positive close both
 * pickers are read back and formatted, so the field that was not shown keeps its earlier value.
 * The preference registers itself as its own change listener, which replaces its title with the
 * date part or the time part of the new value.
 */
package jp.co.obronor.PC7DMM.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.obronor.PC7DMM.R;

//日付設定
public class MyDatePreferenceActivity extends DialogPreference implements Preference.OnPreferenceChangeListener{

	// DatePicker ダイアログに表示する DatePicker
	private DatePicker datePicker;
	// TimePicker ダイアログに表示する TimePicker
	private TimePicker timePicker;

	/**
	 * Cached string form of the stored value, in the same "yyyy/MM/dd HH:mm" format.
	 */
	private String preferenceValue = "";
	private Context m_ctx;

	SharedPreferences pref;

	DialogPreference start_date_dialog;//start_dateSetのpreferenceKey
	DialogPreference start_time_dialog;//start_timeSetのpreferenceKey
	DialogPreference end_date_dialog;//end_dateSetのpreferenceKey
	DialogPreference end_time_dialog;//end_timeSetのpreferenceKey

	//孫クラスvisible変更時の値
	static final int VISIBLE_NUM = 0;
	/**
	 * Same values as View.VISIBLE (0) and View.GONE (8).
	 */
	static final int GONE_NUM = 8;



	public MyDatePreferenceActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Context used in onCreateDialogView to read the no_setting text.
		pref = getSharedPreferences();

		m_ctx = context;

	}

	public MyDatePreferenceActivity(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {

		// Takes the android:defaultValue attribute as a string, which onSetInitialValue then
		// persists when there is no stored value.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {

		// With a stored value, the persisted string is read, with the current cached value ("" at
		// first) as the fallback; otherwise the default from XML is used and written at once.
		if (restorePersistedValue) {
			preferenceValue = this.getPersistedString(preferenceValue);
		} else {
			preferenceValue = (String) defaultValue;
			this.persistString(preferenceValue);
		}
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//ベースとなるデータを準備
		pref = getSharedPreferences();

		View view = inflater.inflate(R.layout.custom_dialog_day_picker, null);	//xmlをviewにする

		datePicker = (DatePicker) view.findViewById(R.id.datePicker1);  //ベースデータにある各項目を取り出す
		timePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		// DateFormat で表されるフォーマットからの適切な datePicker , timePicker を設定

		datePicker.setCalendarViewShown(false); // カレンダーの表示を無効化
		timePicker.setIs24HourView(true); // 24時間表示

		String nowPref = this.getKey();//"start_date_no""start_time_no""end_date_no""end_time_no"のどれか
		// The key's name alone decides which picker is visible; a key that contains neither word
		// leaves both pickers visible.
		if(nowPref.indexOf("date") !=-1){//日付系の場合は日付のみ表示
			datePicker.setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.GONE);
		}else if(nowPref.indexOf("time") !=-1){//時間系の場合は時間のみ表示
			datePicker.setVisibility(View.GONE);
			timePicker.setVisibility(View.VISIBLE);
		}

		//各preferencekeyの設定
		start_date_dialog = (DialogPreference) findPreferenceInHierarchy(nowPref);//設定する時間
		start_date_dialog.setOnPreferenceChangeListener(this);

		// When the key is unset, the no_setting text is returned, and the current time is then
		// formatted in the same pattern so that the parse below succeeds.
		String setting_num = pref.getString(nowPref, m_ctx.getString(R.string.no_setting));
		if (setting_num.equals(m_ctx.getString(R.string.no_setting))) {//初期値が設定されていない場合
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			setting_num = sdf.format(date);
		}

		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		try {
			Date date = df.parse(setting_num);
			// Date.getYear counts years from 1900, so 1900 is added back; Date and DatePicker both
			// count months from 0, so the month is passed unchanged.
			datePicker.updateDate( date.getYear() + 1900, date.getMonth(), date.getDate() );
			timePicker.setCurrentHour(date.getHours());
			timePicker.setCurrentMinute(date.getMinutes());
		} catch (ParseException e) {

		}

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {


		// datePicker is only set once the dialog view has been created, so a close before that
		// stores nothing.
		if (positiveResult && datePicker != null) {
			Date date = new Date(
					datePicker.getYear() - 1900, datePicker.getMonth(),
					datePicker.getDayOfMonth(), timePicker.getCurrentHour() , timePicker.getCurrentMinute());

			DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			String newValue = df.format(date);

			// The value is persisted only when the listener accepts it, and here the listener
			// always returns true after updating the title.
			if (callChangeListener(newValue)) { // リスナーに新しい値を伝える
				preferenceValue = newValue;
				persistString(preferenceValue);	// 新しいプリファレンスの値を保存

			}

		}
		// The superclass call still runs on a negative result, which leaves the stored value
		// unchanged.
		super.onDialogClosed(positiveResult);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue){
		showDataUpdate(preference,newValue);
		return true;
	}

	public void showDataUpdate(Preference preference, Object newValue){

		//項目名に設定値を表示
		String nowPref = this.getKey();
		String text = newValue.toString();
		if(nowPref.indexOf("date") !=-1){//日付系の場合
			// In "yyyy/MM/dd HH:mm" the indices 0 to 10 cover the ten date characters plus the
			// separating space.
			text = text.substring(0, 11);//日付までを抜き取り
		}else if(nowPref.indexOf("time") !=-1){//時間系の場合
			// Indices 11 to 15 are the "HH:mm" part, five characters.
			text = text.substring(11, 16);//時間を抜き取り
		}
		SpannableString title1 = new SpannableString(text);
		title1.setSpan(new RelativeSizeSpan(1.7f), 0, title1.length(), 0);//入力値の文字の大きさ

		preference.setTitle(title1);

	}



}
