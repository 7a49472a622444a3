/*
 * Polls the clock once a second on a supplied Handler to find when the selected saved schedule
 * starts or ends, then sends REC_START or REC_END to that Handler. Both timers read the schedule's
 * dates, times and everyday flag from SharedPreferences and build boundary strings from the first
 * 10 characters of a date and characters 11 to 16 of a time. These boundaries are compared with
 * the current time as plain strings, so both must share one fixed-width layout. The boundary
 * fields, repeatFlag and m_scheduleWait are shared by startTimer and endTimer, so the latest
 * call's values are the ones in use. timerEnd cancels the last posted check and drops the Handler,
 * so setHandler must run again before another timer is started.
 */
package jp.co.obronor.PC7DMM.main;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.widget.SdcardWidget;

public class ScheduleTimer {

    Runnable m_scheduleWait = null;
    SharedPreferences m_sharedPreferences;
    SdcardWidget sdcardWidget;
    Handler m_Handler;
    final int REPEAT_INTERVAL = 1000;    // ループ間隔[msec]
    boolean repeatFlag = true;           // ループのON/OFFフラグ
    String start_date_temp;
    String start_time_temp;
    String end_date_temp;
    String end_time_temp;
    /**
     * When true, only the time of day is taken from the saved schedule and the date comes from
     * getNowDate.
     */
    boolean everyday_flag_temp;

    public ScheduleTimer(SharedPreferences aPreferences, Handler hdr) {
        m_sharedPreferences = aPreferences;
        sdcardWidget = new SdcardWidget();
        m_Handler = hdr;
    }

    public void startTimer(final int dayCount, final MainActivity aActivity) {

        // Each schedule's settings are stored under keys ending in its number, for example
        // "schedule_start_time_no2" for schedule 2.
        int schedule_id = m_sharedPreferences.getInt("selectScheduleNo", 0);
        everyday_flag_temp = m_sharedPreferences.getBoolean("everyday_save_no" + schedule_id, false);
        start_date_temp = m_sharedPreferences.getString("schedule_start_date_no" + schedule_id, aActivity.getString(R.string.no_setting));
        start_time_temp = m_sharedPreferences.getString("schedule_start_time_no" + schedule_id, aActivity.getString(R.string.no_setting));
        end_date_temp = m_sharedPreferences.getString("schedule_end_date_no" + schedule_id, aActivity.getString(R.string.no_setting));
        end_time_temp = m_sharedPreferences.getString("schedule_end_time_no" + schedule_id, aActivity.getString(R.string.no_setting));

        // For an everyday schedule, each boundary becomes the date part of getNowDate(dayCount)
        // plus the saved HH:mm with seconds fixed at ":00", so a saved 09:30 becomes "<date>
        // 09:30:00".
        if(everyday_flag_temp) {
            if(dayCount>0){
                start_time_temp = sdcardWidget.getNowDate(dayCount).substring(0, 10) + " "
                        + start_time_temp.substring(11, 16) + ":00";
                end_time_temp = sdcardWidget.getNowDate(dayCount).substring(0, 10) + " "
                        + end_time_temp.substring(11, 16) + ":00";
            }else{
                //----- 日数指定がない場合は、日付のみ今日の日付にして保存
                start_time_temp = sdcardWidget.getNowDate(0).substring(0, 10) + " "
                        + start_time_temp.substring(11, 16) + ":00";
                end_time_temp = sdcardWidget.getNowDate(0).substring(0, 10) + " "
                        + end_time_temp.substring(11, 16) + ":00";
                // today's window is over: wait for the next day's
                if (end_time_temp.compareTo(sdcardWidget.getNowDate(0)) <= 0) {
                    // Today's end has passed, so both boundaries are rebuilt with dayCount 1. The
                    // return keeps this call from posting a second polling runnable.
                    startTimer(1, aActivity);
                    return;
                }
            }
        }else {
            // For a one-off schedule, the date part of the date setting is joined to the HH:mm of
            // the time setting with no seconds, which is why the poll below cuts the current time
            // to 16 characters.
            start_time_temp = start_time_temp.substring(11, 16);
            start_time_temp = start_date_temp.substring(0, 10) + " " + start_time_temp;
            end_time_temp = end_time_temp.substring(11, 16);
            end_time_temp = end_date_temp.substring(0, 10) + " " + end_time_temp;
        }

        // スケジュール受信の開始条件設定
        Runnable r = new Runnable() {
            @Override
            public void run() {

                String nowDate = sdcardWidget.getNowDate(0);
                if (!everyday_flag_temp) {
                    nowDate = nowDate.substring(0, 16);  // sec以降カット
                }
                // The window is half-open: recording starts when now is at or after start and
                // strictly before end, so a now equal to end does not start it.
                if (nowDate.compareTo(start_time_temp) >= 0 && nowDate.compareTo(end_time_temp) < 0) {
                    m_Handler.obtainMessage(MainActivity.REC_START).sendToTarget();
                    // After the first start notice the runnable stops re-posting itself, so
                    // REC_START is sent once.
                    repeatFlag = false;
                }
                if (repeatFlag) {
                    m_Handler.postDelayed(this, REPEAT_INTERVAL);
                }
            }
        };
        // The reference is kept so timerEnd can remove this runnable from the Handler queue.
        m_scheduleWait = r;
        m_Handler.postDelayed(r, REPEAT_INTERVAL);
    }

    public void endTimer(final int dayCount, final MainActivity aActivity) {

        int schedule_id = m_sharedPreferences.getInt("selectScheduleNo", 0);

        everyday_flag_temp = m_sharedPreferences.getBoolean("everyday_save_no" + schedule_id, false);

        start_date_temp = m_sharedPreferences.getString("schedule_start_date_no" + schedule_id, aActivity.getString(R.string.no_setting));
        start_time_temp = m_sharedPreferences.getString("schedule_start_time_no" + schedule_id, aActivity.getString(R.string.no_setting));
        end_date_temp = m_sharedPreferences.getString("schedule_end_date_no" + schedule_id, aActivity.getString(R.string.no_setting));
        end_time_temp = m_sharedPreferences.getString("schedule_end_time_no" + schedule_id, aActivity.getString(R.string.no_setting));

        if(everyday_flag_temp) {
            // Only the end boundary is rebuilt here, with the same date-plus-HH:mm:00 layout that
            // startTimer uses for everyday schedules.
            end_time_temp = sdcardWidget.getNowDate(dayCount).substring(0, 10) + " "
                    + end_time_temp.substring(11, 16) + ":00";
        }else {
            end_time_temp = end_time_temp.substring(11, 16);
            end_time_temp = end_date_temp.substring(0, 10) + " " + end_time_temp;
        }

        // スケジュール終了の終了条件設定
        Runnable r = new Runnable() {
            @Override
            public void run() {

                String nowDate = sdcardWidget.getNowDate(0);
                if (!everyday_flag_temp) {
                    nowDate = nowDate.substring(0, 16);  // sec以降カット
                }
                // There is no lower bound, so an end time already in the past fires REC_END on the
                // first tick, one second after endTimer.
                if (nowDate.compareTo(end_time_temp) >= 0) {
                    m_Handler.obtainMessage(MainActivity.REC_END).sendToTarget();  // スケジュール終了を通知
                    Log.d("m_Handler", m_Handler+" ScheduleTimer");
                    repeatFlag = false;
                }
                if (repeatFlag) {
                    m_Handler.postDelayed(this, REPEAT_INTERVAL);
                }
            }
        };
        m_scheduleWait = r;
        m_Handler.postDelayed(r, REPEAT_INTERVAL);
    }

    public void setHandler(Handler hdr){
        m_Handler = hdr;
        Log.d("m_Handler", m_Handler+" ScheduleTimer SET");
    }

    public void timerEnd(){
        // With nothing posted yet, the Handler is kept.
        if(m_scheduleWait != null) {
            m_Handler.removeCallbacks(m_scheduleWait);
            // The Handler is cleared, so startTimer or endTimer would post to null unless
            // setHandler is called first.
            m_Handler = null;
        }
    }
}
