/*
 * Decides for each decoded reading whether it meets the alarm condition of the selected schedule,
 * and sends start or end mails when the alarm state changes. The constructor maps the four
 * condition labels from resources to codes 0 to 3. valueCheck rereads the schedule number,
 * condition, unit and limits from SharedPreferences on every call. It scales the reading to the
 * alarm unit through GetMaxScale and compares it with integer limits. alarmState carries across
 * calls so that each start or end mail goes out once per transition, and sendMail sends on a new
 * thread.
 */
package jp.co.obronor.PC7DMM.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.widget.SendMailThread;

public class AlarmCheck {

	/**
	 * Set true by a start mail and false by an end mail; it changes only on calls where recCheck
	 * is true.
	 */
	boolean alarmState = false;
	int max_num_temp;
	int min_num_temp;
	int fixUnitNum;
	/**
	 * Keys are label strings from resources; a stored condition that matches none of them means no
	 * monitoring.
	 */
	HashMap<String,Integer> conditionMap = new HashMap<String,Integer>();
	UnitCheck m_unitCheck;

	Context m_ctx;
	SharedPreferences m_sharedPreferences;
	String condition_temp;
	String unit_temp;
	Handler m_handler;

	GetMaxScale m_getMaxScale;

	public AlarmCheck(SharedPreferences sharedPreferences,
					Handler mHandler, Context ctx){
		m_sharedPreferences = sharedPreferences;
		m_ctx = ctx;
		// valueCheck rereads these values on every call, so the ones read here only last until the
		// first call.
		int selectScheduleNo = m_sharedPreferences.getInt("selectScheduleNo", 0);
		condition_temp = m_sharedPreferences.getString("conditionList_no" + selectScheduleNo, m_ctx.getString(R.string.no_setting));
		m_handler = mHandler;

		unit_temp = m_sharedPreferences.getString("unitList_no" + selectScheduleNo,
						m_ctx.getString(R.string.no_setting));

		m_getMaxScale = new GetMaxScale();

		conditionMap.put(m_ctx.getString(R.string.over),0);
		conditionMap.put(m_ctx.getString(R.string.under),1);
		conditionMap.put(m_ctx.getString(R.string.withinRange),2);
		conditionMap.put(m_ctx.getString(R.string.withoutRange),3);
	}

	/**
	 * Returns false while the reading meets the condition. Returns true otherwise, including every
	 * case where monitoring is skipped. recCheck gates both the mails and any change to
	 * alarmState. intentNowData is read as value in slot 0, unit in slot 1 and prefix in slot 2.
	 */
	public boolean valueCheck(String[] intentNowData, boolean recCheck){
		int selectScheduleNo = m_sharedPreferences.getInt("selectScheduleNo", 0);
		condition_temp = m_sharedPreferences.getString("conditionList_no" + selectScheduleNo, m_ctx.getString(R.string.no_setting));

		// conditionMap に無い条件＝「設定無し」には監視しないようにスルーリターンする
		if(conditionMap.get(condition_temp) == null){
			// conditionMap にない場合であっても、条件が無選択状態ではないときもある
			if(!condition_temp.equals(m_ctx.getString(R.string.no_setting))){
				// A stored condition that is neither a known label nor the no-setting label is
				// reset to no-setting, so later calls take the plain skip path.
				SharedPreferences.Editor editor = m_sharedPreferences.edit();
				editor.putString("conditionList_no" + selectScheduleNo,m_ctx.getString(R.string.no_setting));
				editor.apply();
			}
			// 監視をスキップするだけなので、記録条件をtrueにする
			return true;
		}

		String[] tempData = intentNowData;
		// An empty unit or an OL value is not compared, and alarmState is left as it is, so an
		// open alarm stays open.
		if(tempData[1].equals("") || tempData[0].equals("OL")){
			//計測できていない状態なので、スルーリターンする
			return true;
		}

		// 記録条件で指定している単位
		unit_temp = m_sharedPreferences.getString("unitList_no" + selectScheduleNo,
						m_ctx.getString(R.string.no_setting));
		// the unit family follows the alarm unit, which may change while connected
		m_unitCheck = new UnitCheck();
		m_unitCheck.integrityCheck(unit_temp);
		fixUnitNum = m_getMaxScale.getNowUnitNo(unit_temp);

		// 測定データの表記単位からインデックスを算出し、二つのインデックス差から大元の単位との接頭辞の違いを算出し
		// 倍数算出をする
		float tempFloat = m_getMaxScale.getFinalValue(fixUnitNum - m_getMaxScale.getNowUnitNo(tempData[2] + tempData[1]),
														tempData[0]);

		Date date = new Date();
		// The time is taken once, so the start and end texts carry the same stamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String todayDate = sdf.format(date);

		String startAlarmTitle = m_ctx.getString(R.string.putInAlarm);
		String startAlarmStr = todayDate + " " + startAlarmTitle + "\n";
		String endAlarmTitle = m_ctx.getString(R.string.putOutAlarm);
		String endAlarmStr = todayDate + " " + endAlarmTitle +"\n";

		// 単位情報の整合性チェックをする 条件が「値無し」、あるいは単位が「設定無し」の場合は監視をスルーリターンする
		if(m_unitCheck.integrityCheck(tempData[1]) == false ||
		   unit_temp.equals(m_ctx.getString(R.string.no_setting)) ||
		   condition_temp.equals(m_ctx.getString(R.string.no_setting))){

			// A skip here still closes an open alarm with an end mail, for example when the
			// setting is cleared or the units no longer match.
			if(alarmState && recCheck){
				// メール送信
				sendMail(endAlarmStr + tempData[0] + tempData[2] + tempData[1],endAlarmTitle);
				alarmState = false;
			}
			// 監視をスキップするだけなので、記録条件をtrueにする
			return true;
		}

		// Each case returns false while the condition holds and otherwise breaks out. Limits must
		// be whole numbers: a stored limit such as 10.5 fails checkIntNum and turns monitoring
		// off.
		switch(conditionMap.get(condition_temp)){
			// 以上の設定値の場合 over
			case 0:
				String alarmNum;
				// max値を取得する
				alarmNum = m_sharedPreferences.getString("max_alarm_num_no" + selectScheduleNo, m_ctx.getString(R.string.no_setting));
				if(!checkIntNum(alarmNum)){
					// 「設定無し」の場合は監視しない
					return true;
				}
				// The limit is inclusive: with max 10, a scaled reading of 10.0 alarms and 9.9
				// does not.
				max_num_temp = Integer.valueOf(alarmNum);

				// alarmState：アラーム状態。初期状態：false, アラーム状態：true
				if(max_num_temp <= tempFloat){
					// alarm 監視対象のデータがアラーム状態ではなく、記録するデータの場合
					if(!alarmState && recCheck){
						// メール送信 + 検出状態時、送信してから初めての時
						sendMail(startAlarmStr + tempData[0] + tempData[2] + tempData[1], startAlarmTitle);
						alarmState = true;
					}
					return false;
				}
				else{
					// alarm 監視対象のデータがアラーム状態で、記録をやめるべきデータの場合
					if(alarmState && recCheck){
						// メール送信
						sendMail(endAlarmStr + tempData[0] + tempData[2] + tempData[1],endAlarmTitle);
						alarmState = false;
					}
				}
				break;
			// 以下の設定値の場合 under
			case 1:
				// min値を取得する
				alarmNum = m_sharedPreferences.getString("min_alarm_num_no" + selectScheduleNo, m_ctx.getString(R.string.no_setting));
				if(!checkIntNum(alarmNum)){
					// 「設定無し」の場合は監視しない
					return true;
				}
				min_num_temp = Integer.valueOf(alarmNum);

				// Also inclusive: with min 5, a reading of 5.0 alarms and 5.1 does not.
				if(min_num_temp >= tempFloat){
					if(!alarmState && recCheck){
						sendMail(startAlarmStr + tempData[0] + tempData[2] + tempData[1], startAlarmTitle);
						alarmState = true;
					}
					return false;
				}
				else{
					if(alarmState && recCheck){
						sendMail(endAlarmStr + tempData[0] + tempData[2] + tempData[1],endAlarmTitle);
						alarmState = false;
					}
				}
				break;
			// 範囲内の場合 within
			case 2:
				alarmNum = m_sharedPreferences.getString("max_alarm_num_no" + selectScheduleNo, m_ctx.getString(R.string.no_setting));
				if(!checkIntNum(alarmNum)){
					// 「設定無し」の場合は監視しない
					return true;
				}
				max_num_temp = Integer.valueOf(alarmNum);

				alarmNum = m_sharedPreferences.getString("min_alarm_num_no" + selectScheduleNo, m_ctx.getString(R.string.no_setting));
				if(!checkIntNum(alarmNum)){
					// 「設定無し」の場合は監視しない
					return true;
				}
				min_num_temp = Integer.valueOf(alarmNum);

				// Both bounds are inclusive: with min 5 and max 10, readings from 5.0 to 10.0
				// alarm, and a min above the max never alarms.
				if((max_num_temp >= tempFloat) && (min_num_temp <= tempFloat)){
					if(!alarmState && recCheck){
						sendMail(startAlarmStr + tempData[0] + tempData[2] + tempData[1], startAlarmTitle);
						alarmState = true;
					}
					return false;
				}
				else{
					// alarm 監視対象のデータがアラーム状態で、記録をやめるべきデータの場合
					if(alarmState && recCheck){
						// メール送信
						sendMail(endAlarmStr + tempData[0] + tempData[2] + tempData[1],endAlarmTitle);
						alarmState = false;
					}
				}
				break;
			// 範囲外の場合 without
			case 3:
				alarmNum = m_sharedPreferences.getString("max_alarm_num_no" + selectScheduleNo, m_ctx.getString(R.string.no_setting));
				if(!checkIntNum(alarmNum)){
					// 「設定無し」の場合は監視しない
					return true;
				}
				max_num_temp = Integer.valueOf(alarmNum);

				alarmNum = m_sharedPreferences.getString("min_alarm_num_no" + selectScheduleNo, m_ctx.getString(R.string.no_setting));
				if(!checkIntNum(alarmNum)){
					// 「設定無し」の場合は監視しない
					return true;
				}
				min_num_temp = Integer.valueOf(alarmNum);

				// The comparisons are strict, so the bounds count as inside: with min 5 and max
				// 10, readings of 4.9 and 10.1 alarm but 5.0 does not.
				if((max_num_temp < tempFloat) ||
					(min_num_temp > tempFloat)){
					if(!alarmState && recCheck){
						sendMail(startAlarmStr + tempData[0] + tempData[2] + tempData[1], startAlarmTitle);
						alarmState = true;
					}
					return false;
				}
				else{
					if(alarmState && recCheck){
						sendMail(endAlarmStr + tempData[0] + tempData[2] + tempData[1],endAlarmTitle);
						alarmState = false;
					}
				}
				break;
			default:
				return true; //getが例外なものが取れた場合はtrueリターン
		}

		if(alarmState && recCheck){
			// メール送信
			sendMail(endAlarmStr + tempData[0] + tempData[2] + tempData[1],endAlarmTitle);
			alarmState = false;
		}
		return true;
	}

	// 数値に変換可能な数字のみの文字列か判断する
	private boolean checkIntNum(String num){
		// Tells a stored limit apart from the no-setting label. A leading sign is accepted;
		// decimals and numbers outside the int range are not.
		boolean isInt = false;
		try {
			// 変換できなかったときは例外となり "false" を返す
			Integer.parseInt(num);
			isInt = true;
		} catch (NumberFormatException e) {
		}
		return isInt;
	}

	/**
	 * Does nothing unless the mail flag of the selected schedule is set. The recipients come from
	 * a comma-separated preference, and one mail is sent to each entry.
	 */
	public void sendMail(String message, String mailTitle){
		// アラーム状態のアラームメール送信フラグがtrueの場合のみ送信する
		int selectScheduleNo = m_sharedPreferences.getInt("selectScheduleNo", 0);
		boolean sendMailFlag = m_sharedPreferences.getBoolean("mailsend_no" + selectScheduleNo, false);
		if(sendMailFlag){
			String myAddress = m_sharedPreferences.getString("myEditAddress","") + "@gmail.com";
			String myPassward = m_sharedPreferences.getString("myPassward","");
			final String[] split = m_sharedPreferences.getString("checkdRegisteredAddress","").split(",");

			Runnable runnable = new Runnable() {

				public void run() {
					//alarm 受け取りアドレスが未設定の場合は送信しない
					if(split[0].equals(m_ctx.getString(R.string.no_setting))){
						return;
					}
					// 複数アドレスに送信する
					for(int i = 0; i < split.length; i++){
						Log.d("mailsend", "mailsend"+ i);
						SendMailThread sendMail = new SendMailThread(m_handler,myAddress,myPassward,split[i],message,mailTitle);
						// Each run() call is made on this worker thread in turn, one recipient
						// after another.
						sendMail.run();
					}
				}
			};

			// valueCheck returns without waiting for the mails to go out.
			Thread worker = new Thread(runnable);
			worker.start();
		}
	}
}
