/*
 * Picks the log folder on primary or secondary storage, lists its CSV logs in a chooser dialog and
 * parses the chosen one on a worker thread. It can also re-read slices of a log for the ring
 * buffers. Storage selection takes candidate mount points from getStoragePaths and uses isMounted
 * to drop any that are not currently mounted. Parsing recognizes two device types by a line whose
 * first field is one of two fixed names, and later rows are reformatted for that type. Results of
 * the dialog path reach MainActivity only as Handler messages, while getDiffDataRight and
 * getDiffDataLeft return their lists directly.
 */
package jp.co.obronor.PC7DMM.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.main.MainActivity;

public class SdcardLoad {

	/**
	 * Receives the WAITDIALOG_START and DISCONNECT messages and the DATALOAD_TRUE or
	 * DATALOAD_FAILURE result from the dialog path.
	 */
	Handler m_handler;
	MainActivity m_mainActivity;
	/**
	 * Display names for the dialog, filled by createDialog in reverse listing order; it stays null
	 * when the folder cannot be listed.
	 */
	String[] fileNames;
	/**
	 * When true, picking a file first asks for confirmation and sends DISCONNECT before loading.
	 */
	boolean connectFlag;
	SharedPreferences m_sharedPreferences;
	
	public SdcardLoad(MainActivity mainactivity, Handler mHandler,
			boolean communicationFlag, SharedPreferences sharedPreferences){
		m_mainActivity = mainactivity;
		m_handler = mHandler;
		connectFlag = communicationFlag;
		m_sharedPreferences = sharedPreferences;
	}
	
	/**
	 * Reads candidate mount points from vold.fstab: for each line starting with dev_mount or
	 * fuse_mount, the third space-separated token is taken and duplicates are skipped. Returns an
	 * empty list when the file does not exist, and an opening FileNotFoundException is rethrown
	 * unchecked. A new list is built on each call, so callers may remove from it.
	 */
	public static List<String> getStoragePaths() {
		List<String> mountList = new ArrayList<String>();
		File mountFile = new File("/system/etc/vold.fstab");
        if(mountFile.exists()){
            Scanner scanner = null;
            try {
                scanner = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")){
                        String mountpoint = line.split(" ")[2];
                        if(!mountList.contains(mountpoint))
                            mountList.add(mountpoint);
                    }
                }
            } catch(FileNotFoundException e){
                throw new RuntimeException(e);
            } finally{
                if(scanner != null){
                    scanner.close();
                }
            }
        }
        return mountList;
	}
	
	/**
	 * Returns true as soon as any line of /proc/mounts contains mountPoint as a substring, so the
	 * match is not limited to the mount-point column.
	 */
	public static boolean isMounted(String mountPoint){
		boolean isMounted = false;
        File mountFile = new File("/proc/mounts");

        Scanner scanner = null;
        try {
            scanner = new Scanner(new FileInputStream(mountFile));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if(line.contains(mountPoint)){
                    isMounted = true;
                    break;
                }
            }
        } catch(FileNotFoundException e){
            throw new RuntimeException(e);
        } finally{
            if(scanner != null){
                scanner.close();
            }
        }
        return isMounted;
	}
	
	/**
	 * Leaves every field unset; the static helpers and the two getDiffData methods use none of
	 * them, unlike createDialog.
	 */
	public SdcardLoad(){}
	
	public AlertDialog.Builder createDialog(){
				
    	String SUBDIR_NAME;
        String storagePath;

        // The pSaveSelect preference chooses secondary storage: the first still-mounted fstab
        // mount point other than primary external storage, or primary storage when none remains.
        // SdcardWidget makes the same choice, so the dialog lists the folder it writes to.
        if(m_sharedPreferences.getBoolean("pSaveSelect", false)){
        	SUBDIR_NAME = "Sanwa_Log_external/PC7";
        	List<String> storageList = getStoragePaths();
            storageList.remove(Environment.getExternalStorageDirectory().getPath());
            for (int i = 0; i < storageList.size(); i++) {
            	if(!isMounted(storageList.get(i))){
            		// Decrementing i re-checks the element that shifts into this slot; with [A, B,
            		// C] and B unmounted, B is removed and the next check is C at index 1.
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
        String listPath = storagePath + "/" + SUBDIR_NAME;
        // Null when the folder is missing or cannot be listed.
        final File[] listIndex = new File(listPath).listFiles();
        
        if(listIndex != null){
        	fileNames = new String[listIndex.length];
        	for (int i =0; listIndex.length>i; i++){
        		// Fills names from the end of the listing, so entry i matches
        		// listIndex[length-1-i]; with three files, item 0 shows listIndex[2]. runLoadFile
        		// uses the same mirrored index.
        		String[] tempSplit = listIndex[listIndex.length-1-i].toString().split("/");
        		fileNames[i] =  tempSplit[tempSplit.length-1];
        	}
        }

        AlertDialog.Builder abg = new AlertDialog.Builder(m_mainActivity);
		abg.setIcon(R.drawable.ic_launcher);
		abg.setTitle(m_mainActivity.getString(R.string.selectReadingFile));
		abg.setItems(fileNames,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, final int which) {
				if (connectFlag){
					AlertDialog.Builder abg3 = new AlertDialog.Builder(m_mainActivity);
					abg3.setIcon(R.drawable.ic_launcher);
					abg3.setTitle(m_mainActivity.getString(R.string.confirmDeleteData));
					abg3.setMessage(m_mainActivity.getString(R.string.confirmDaleteComment));
					abg3.setPositiveButton("OK",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int whichButton){
							// The disconnect request is queued before the load starts, so the
							// handler receives it first.
							m_handler.obtainMessage(MainActivity.DISCONNECT).sendToTarget();
							runLoadFile(listIndex, which);
						}
					});
					abg3.setNegativeButton(m_mainActivity.getString(R.string.cancel),
							null);					
					abg3.create().show();
				}else{
					runLoadFile(listIndex, which);
				}
			}
			
			private void runLoadFile(final File[] listIndex, final int which){
				// The int 1 is passed as the message's obj, boxed to an Integer.
				m_handler.obtainMessage(MainActivity.WAITDIALOG_START, 1).sendToTarget();
				
				Runnable runnable = new Runnable(){
					public void run() {
						String[] fileName = listIndex[listIndex.length-1-which].toString().split("/");
				    	try {
							FileInputStream loadStream = new FileInputStream(listIndex[listIndex.length-1-which]);
							LineNumberReader nr = new LineNumberReader(new InputStreamReader(loadStream, "Shift_JIS"));
							String string = null;
							String deviceName = null;
							int loadCount = 0;
							
							ArrayList<String> fileArray = new ArrayList<String>(); 
							// The result list starts with the file name, then holds each device
							// name line met and one reformatted line per data row.
							fileArray.add(fileName[fileName.length-1]);
							while((string = nr.readLine())!=null){
								String[] tempData;
								
								tempData = string.split(",");
								
								// A line whose first field is a device name sets the format for
								// all following rows until another such line appears.
								if (tempData[0].equals("PC7") || tempData[0].equals("I0R-100")){
									deviceName = tempData[0];
									fileArray.add(deviceName);
								}
								
								if(tempData.length >= 6 && deviceName != null){
									if(deviceName.equals("PC7")){
										// For the first device type, six fields a,b,c,d,e,f become
										// "a,b c,d e,f", joining fields 1-2 and 3-4 with a space;
										// any extra fields are dropped.
										string = tempData[0] + "," 
											+ tempData[1] + " " + tempData[2] + ","
											+ tempData[3] + " " + tempData[4] + ","
											+ tempData[5];
										fileArray.add(string);
										loadCount++;
									}else if(deviceName.equals("I0R-100")){
										if(tempData.length >= 7){
											// For the second device type, fields f0 to f6 become
											// "f0,f2 f3,f1,f6" when f4 is the literal text null,
											// otherwise "f0,f2 f3,f1,f6,f4 f5".
											if(tempData[4].equals("null")){
												string = tempData[0] + "," 
												+ tempData[2] + " " + tempData[3] + ","
												+ tempData[1] + ","
												+ tempData[6];
											}else{
												string = tempData[0] + ","
												+ tempData[2] + " " + tempData[3] + ","
												+ tempData[1] + ","										
												+ tempData[6] + ","
												+ tempData[4] + " " + tempData[5];
											}
											fileArray.add(string);
											loadCount++;	
										}
									}
								}
							}					
							
							nr.close();
							// Success needs at least one parsed data row; a file with only headers
							// reports failure.
							if(loadCount >0){
								m_handler.obtainMessage(MainActivity.DATALOAD_TRUE, fileArray).sendToTarget();
							}else{
								m_handler.obtainMessage(MainActivity.DATALOAD_FAILURE).sendToTarget();
							}
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// Each read error is sent as DATALOAD_FAILURE rather than rethrown,
							// since the worker thread has no caller to receive it.
							m_handler.obtainMessage(MainActivity.DATALOAD_FAILURE).sendToTarget();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							m_handler.obtainMessage(MainActivity.DATALOAD_FAILURE).sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							m_handler.obtainMessage(MainActivity.DATALOAD_FAILURE).sendToTarget();
						}
					}
				};
				Thread worker = new Thread(runnable);
				worker.start();				
			}
		});
		abg.setNegativeButton(m_mainActivity.getString(R.string.cancel),null);
		abg.setCancelable(false);
		abg.create();
		// Returns the builder, not a shown dialog; the caller must show it.
		return abg;
	}
	
	/**
	 * Collects up to deleteSize reformatted rows whose zero-based data-row index is greater than
	 * dataBottomNo - deleteSize, and stops once that many are found. For example, dataBottomNo 100
	 * and deleteSize 10 return rows 91 to 100. Row formats match createDialog, except the first
	 * device type needs only four fields and becomes "f0,f1 f2,f3". Read errors are printed, and
	 * whatever was collected is returned.
	 */
	public ArrayList<String> getDiffDataRight(int dataBottomNo, int deleteSize, String filePath){ //右側のリングバッファを読み込む
		ArrayList<String> diffListString = new ArrayList<String>();
		
    	try {
			FileInputStream loadStream = new FileInputStream(filePath);
			LineNumberReader nr = new LineNumberReader(new InputStreamReader(loadStream, "Shift_JIS"));
			String string = null;
			String deviceName = null;
			int loadCount = 0;
			int tempDeleteSize = deleteSize;
			
			// A deleteSize of 0 ends the loop after the first read and returns an empty list.
			while(((string = nr.readLine())!=null) && (tempDeleteSize !=0)){
				String[] tempData;
				
				tempData = string.split(",");
				
				if (tempData[0].equals("PC7") || tempData[0].equals("I0R-100")){
					deviceName = tempData[0];
				}
				
				// Lines with fewer than two fields, such as the bracketed section headers, are
				// neither converted nor counted.
				if(tempData.length >= 2 && deviceName != null){
					if(deviceName.equals("PC7") && tempData.length >= 4){
						string = tempData[0] + "," 
							+ tempData[1] + " " + tempData[2] + ","
							+ tempData[3];
						if(loadCount>(dataBottomNo - deleteSize)){
							diffListString.add(string);
							tempDeleteSize--;
						}
						loadCount++;
					}else if(deviceName.equals("I0R-100") && tempData.length >= 7){
						if(tempData[4].equals("null")){
							string = tempData[0] + "," 
							+ tempData[2] + " " + tempData[3] + ","
							+ tempData[1] + ","
							+ tempData[6];
						}else{
							string = tempData[0] + ","
							+ tempData[2] + " " + tempData[3] + ","
							+ tempData[1] + ","										
							+ tempData[6] + ","
							+ tempData[4] + " " + tempData[5];
						}						
						if(loadCount>(dataBottomNo - deleteSize)){
							diffListString.add(string);
							tempDeleteSize--;
						}
						loadCount++;
					}
				}
			}	

			nr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return diffListString;
	}
	
	/**
	 * Parses like getDiffDataRight but takes rows whose index is greater than dataTopNo: dataTopNo
	 * 50 and deleteSize 5 yield rows 51 to 55. The file is reopened and scanned from the start on
	 * every call.
	 */
	public ArrayList<String> getDiffDataLeft(int dataTopNo, int deleteSize, int receiveBufPoint, String filePath){ //左側のリングバッファを読み込む
		ArrayList<String> diffListString = new ArrayList<String>();
		
    	try {
			FileInputStream loadStream = new FileInputStream(filePath);
			LineNumberReader nr = new LineNumberReader(new InputStreamReader(loadStream, "Shift_JIS"));
			String string = null;
			String deviceName = null;
			int loadCount = 0;
			int tempDeleteSize = deleteSize;
			while(((string = nr.readLine())!=null) && (tempDeleteSize !=0)){
				String[] tempData;
				
				tempData = string.split(",");
				
				if (tempData[0].equals("PC7") || tempData[0].equals("I0R-100")){
					deviceName = tempData[0];
				}
				
				if(tempData.length >= 2 && deviceName != null){
					if(deviceName.equals("PC7") && tempData.length >= 4){
						string = tempData[0] + "," 
							+ tempData[1] + " " + tempData[2] + ","
							+ tempData[3];
						if(loadCount>(dataTopNo)){
							diffListString.add(string);
							tempDeleteSize--;
						}
						loadCount++;
					}else if(deviceName.equals("I0R-100") && tempData.length >= 7){
						if(tempData[4].equals("null")){
							string = tempData[0] + "," 
							+ tempData[2] + " " + tempData[3] + ","
							+ tempData[1] + ","
							+ tempData[6];
						}else{
							string = tempData[0] + ","
							+ tempData[2] + " " + tempData[3] + ","
							+ tempData[1] + ","										
							+ tempData[6] + ","
							+ tempData[4] + " " + tempData[5];
						}						
						if(loadCount>(dataTopNo)){
							diffListString.add(string);
							tempDeleteSize--;
						}
						loadCount++;
					}
				}
			}	

			nr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return diffListString;
	}
}
