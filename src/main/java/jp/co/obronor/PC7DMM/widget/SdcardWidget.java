/*
 * Creates one Shift_JIS CSV log file in the storage folder that SdcardLoad's dialog also lists. It
 * writes a header naming the device and an optional comment, then appends measurement lines until
 * sdcardClose. All setup happens in sdCardInit, called from the constructors. If primary external
 * storage is not mounted or opening fails, the writer stays null and each write and close method
 * returns without doing anything.
 */
package jp.co.obronor.PC7DMM.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.obronor.PC7DMM.R;

public class SdcardWidget {
	
    File file; 
    String filePath;
    /**
     * Null until sdCardInit opens the file; the null checks in the write methods depend on this.
     */
    BufferedWriter bw=null;
    Context m_ctx;
	
	public SdcardWidget(boolean recMode, String deviceName, String comment, SharedPreferences sharedPreferences, Context ctx){
		sdCardInit(recMode, deviceName, comment, false, sharedPreferences, ctx);
	}
	
	public SdcardWidget(boolean recMode, String deviceName, String comment,boolean alarmFlag, SharedPreferences sharedPreferences, Context ctx){
		sdCardInit(recMode, deviceName, comment, alarmFlag, sharedPreferences, ctx);
	}
	
	/**
	 * Leaves the writer null, so writes and close do nothing; getNowDate still works.
	 */
	public SdcardWidget(){
		
	}
	
	public void sdCardInit(boolean recMode, String deviceName, String comment, boolean alarmFlag, SharedPreferences sharedPreferences, Context ctx){
		m_ctx = ctx;
		String SUBDIR_NAME;
        String storagePath;
        
        if(sharedPreferences.getBoolean("pSaveSelect", false)){
        	SUBDIR_NAME = "Sanwa_Log_external/PC7";
        	List<String> storageList = SdcardLoad.getStoragePaths();
            storageList.remove(Environment.getExternalStorageDirectory().getPath());
            for (int i = 0; i < storageList.size(); i++) {
            	if(!SdcardLoad.isMounted(storageList.get(i))){
            		storageList.remove(i--);
            	}
            }
            if(storageList.size() > 0){
            	storagePath = storageList.get(0);
            }else{
                storagePath = Environment.getExternalStorageDirectory().getPath();
            }
        }else{
        	SUBDIR_NAME = "Sanwa_Log_internal/PC7";
            storagePath = Environment.getExternalStorageDirectory().getPath();
        }
        
		String sd = Environment.getExternalStorageState(); //SDカードがマウントされていないと動かさない
        if (sd.equals(Environment.MEDIA_MOUNTED)){ 
        	try{
        		filePath = storagePath + "/" + SUBDIR_NAME;
        		file = new File(filePath);
        		file.mkdirs();
        		
        		// Non-recording mode always reuses tempFile.csv.
        		if(recMode==false){
            		filePath += "/tempFile.csv";
            	}else{
            		// In the timestamp yyyy/MM/dd HH:mm:ss, colons become underscores; it is split
            		// at the space and the date at the slashes. This gives yyyy + Year + MM +
            		// Month + dd + Day + HH_mm_ss.csv, with the three unit words taken from string
            		// resources, and alarmFlag adds the !EVENT! prefix.
            		String saveStart = getNowDate(0);
                	saveStart = saveStart.replace(":", "_");
                	String[] name = saveStart.split(" ");
                	String[] years = name[0].split("/"); 
                	String Y = m_ctx.getString(R.string.Year);
                	String M = m_ctx.getString(R.string.Month);
                	String D = m_ctx.getString(R.string.Day);
                	if(alarmFlag == false){
	                	filePath += "/" + years[0] + Y + years[1] + M + years[2] + D 
	                			+ name[1] + ".csv";
                	}else{
                		filePath += "/" + "!EVENT!" + years[0] + Y + years[1] + M + years[2] + D
                				+ name[1] + ".csv";
                	}            		
            	}
        		
        		file = new File(filePath);
        		// An existing readable file is deleted so the header starts a fresh file; the
        		// append mode below matters only when an existing file is kept.
        		if(checkBeforeReadfile(file)){
					file.delete();
					file.getParentFile().mkdir();
				}else{
					file.getParentFile().mkdir();
				}
        		try {		
					FileOutputStream fos = new FileOutputStream(file, true);
					OutputStreamWriter osw = null;
					
					try {				
						osw = new OutputStreamWriter(fos, "Shift_JIS");	// as SdcardLoad reads it
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					bw = new BufferedWriter(osw);		
					try {
						// The [Comment] section is written for any non-null comment, so an empty
						// string still produces it.
						if(comment == null){
							bw.write("[Device name]" + "\n" + deviceName + "\n"
							+ "\n" + "[Measured value]" + "\n");
						}else{
							bw.write("[Device name]" + "\n" + deviceName + "\n"
									+ "\n" + "[Comment]\n"
									+ comment + "\n" + "\n" + "[Measured value]" + "\n");
						}

						bw.flush();
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();	// no file: the writes below are skipped
				} catch (SecurityException e){
					e.printStackTrace();
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void sdcardWrite(Long data_no, String data_date, String data_value, String data_unit){
		// Each write is flushed at once, so rows reach storage even if close is never called.
		if (bw == null) return;
		try {
			bw.write(data_no + "," + data_date
					+ "," + data_value + "," + data_unit);
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void sdcardWrite_700(Long data_no, String data_date, String data_value1, String data_unit1, String data_value2, String data_unit2){
		if (bw == null) return;
		try {
			bw.write(data_no + "," + data_date
					+ "," + data_value1 + "," + data_unit1 + "," + data_value2 + "," + data_unit2);
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	public void sdcardWrite_I0R100(Long data_no, String data_date, String data_value, String data_unit, String lpf, String extra1, String extra2, String extra3){
		if (bw == null) return;
		try {
			bw.write(data_no + "," + data_date
					+ "," + data_value + "," + data_unit + "," + lpf + "," + extra1 + "," + extra2 + "," + extra3);
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void sdcardClose(){
		if (bw == null) return;
		try {
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	public void deleteFile(){
		file.delete();
	}
	
	public String getNowDate(int dayCount){
		// dayCount shifts the time by whole days in milliseconds, so 1 adds 86,400,000 and 0 gives
		// the current local time.
		final int dayMillis = 1000*60*60*24;
		final Calendar calendar = Calendar.getInstance();
		final SimpleDateFormat format = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
    	
	    final Calendar nowCal = new GregorianCalendar();
	    long baseNowTime     = nowCal.getTimeInMillis()+(dayCount*dayMillis);	

	    calendar.setTimeInMillis(baseNowTime); 
		String nowData = format.format(calendar.getTime());
		
		return nowData;
	}
	
	/**
	 * True only for an existing regular file that can be read.
	 */
	private static boolean checkBeforeReadfile(File file){
		if (file.exists()){
			if (file.isFile() && file.canRead()){
				return true;
			}
		}
		return false;
	}
}
