/*
 * Shows the stored comma-separated list of registered mail addresses as up to five checkboxes, and
 * keeps two preferences in step with them: the joined list of checked addresses under
 * "checkdRegisteredAddress", and the address list itself under "registeredAddress". onCreate
 * splits the stored list and binds address y to checkbox y (keys "mailAddress1" to
 * "mailAddress5"), and onPreferenceChange rebuilds the checked list on every toggle. The options
 * menu opens a multi-choice delete dialog whose confirm button calls mailAddressClear. That method
 * rewrites both preferences, moves each remaining checkbox state to its new position and recreates
 * the activity, so onCreate rebuilds the screen from the saved list.
 */
package jp.co.obronor.PC7DMM.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import jp.co.obronor.PC7DMM.R;

public class MySendMailSelectActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	//同時に登録できる最大アドレス数
	private static final int max_mailaddress_registered = 5;

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	String registeredAddress;//登録されているメールアドレス
	String[] addressList;//メモリに格納されているメールアドレスが入った配列
	String[] addressCheckNum;//各メールアドレスに対応するチェックボックスの番号が入った配列
	String no_setting ;
	/**
	 * Number of addresses actually shown; 0 when nothing usable is stored, which also hides the
	 * options menu and limits the loop in onPreferenceChange.
	 */
	int addressListLength;
	/**
	 * Menu kept from onCreateOptionsMenu so mailAddressClear can empty it once the last address is
	 * deleted.
	 */
	Menu deleteItem;
	
	PreferenceCategory pCategory1;
	CheckBoxPreference mailAddress1, mailAddress2, mailAddress3, mailAddress4, mailAddress5;
	/**
	 * The five checkboxes in key order: index y holds key "mailAddress"+(y+1), and address y of
	 * the list is shown on checkList[y].
	 */
	CheckBoxPreference[] checkList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //数ヶ国対応
        no_setting = getString(R.string.no_setting);
        
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        checkList = new CheckBoxPreference[5];
        
        mailAddress1 = new CheckBoxPreference(this);
        mailAddress2 = new CheckBoxPreference(this);
        mailAddress3 = new CheckBoxPreference(this);
        mailAddress4 = new CheckBoxPreference(this);
        mailAddress5 = new CheckBoxPreference(this);
        
        mailAddress1.setKey("mailAddress1");
        mailAddress2.setKey("mailAddress2");
        mailAddress3.setKey("mailAddress3");
        mailAddress4.setKey("mailAddress4");
        mailAddress5.setKey("mailAddress5");
        
        mailAddress1.setOnPreferenceChangeListener(this);
        mailAddress2.setOnPreferenceChangeListener(this);
        mailAddress3.setOnPreferenceChangeListener(this);
        mailAddress4.setOnPreferenceChangeListener(this);
        mailAddress5.setOnPreferenceChangeListener(this);
        
        checkList[0]=mailAddress1;
        checkList[1]=mailAddress2;
        checkList[2]=mailAddress3;
        checkList[3]=mailAddress4;
        checkList[4]=mailAddress5;

        //メールアドレスをstring配列で取得
        registeredAddress = sharedPreferences.getString("registeredAddress", no_setting);
        addressList = registeredAddress.split(",");
        
        // With nothing stored, the default no_setting text comes back as the single element. After
        // every address has been deleted the stored value is "", which splits to one empty
        // element. Both cases count as zero addresses.
        if(addressList[0].equals("")||addressList[0].equals(getString(R.string.no_setting))){//データ保存されていなかった場合
        	addressListLength=0;
        }else{//データ保存されていた場合
        	addressListLength = addressList.length;
        }

	    //preferenceScreenを追加
	    PreferenceManager pManager = getPreferenceManager();
	    PreferenceScreen pScreen = pManager.createPreferenceScreen(this);
	    pScreen.setTitle(getString(R.string.selectSendAddress));

	    setPreferenceScreen(pScreen);

	    //カテゴリの作成
	    pCategory1 = new PreferenceCategory(this);
	    pCategory1.setTitle(getString(R.string.registeredAddress));
        pScreen.addPreference(pCategory1);
        
	    if(addressListLength!=0){//登録されたアドレスがある場合
	        // addressListLength 数分チェックボックスを設置
	        addressCheckNum =new String[addressListLength];
	        for(int y=0; y<addressListLength; y++){
	        	// The address text becomes the title, and onPreferenceChange later reads addresses
	        	// back from these titles rather than from addressList.
	        	checkList[y].setTitle(addressList[y]);
		        pCategory1.addPreference(checkList[y]);
		        // Starts as the identity mapping (position y to checkbox y); mailAddressClear uses
		        // it to find the checkbox of each address.
		        addressCheckNum[y]=String.valueOf(y);
	        }
	      
	    }else{//登録されたアドレスがない場合
	    	// Placeholder row shown in place of checkboxes when no address is registered.
	    	PreferenceScreen spaceScreen = pManager.createPreferenceScreen(this);
	    	spaceScreen.setTitle(getString(R.string.nonRegisteredAddress));
	    	pCategory1.addPreference(spaceScreen);
	    }
	     
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    	String checkedAddress = getString(R.string.no_setting);
    	
    	// Starts from the persisted states, because the change listener fires before the toggled
    	// box saves its new value; the loop below then overrides the toggled box with newValue.
    	boolean[] checkedList={sharedPreferences.getBoolean("mailAddress1", false),sharedPreferences.getBoolean("mailAddress2", false),sharedPreferences.getBoolean("mailAddress3", false),
    			sharedPreferences.getBoolean("mailAddress4", false),sharedPreferences.getBoolean("mailAddress5", false)};
    	
		for(int i=0;i<checkList.length;i++){
    		if(preference == checkList[i]){
    			checkedList[i]=((Boolean) newValue).booleanValue();
    		}
    	}
    	
    	// Joins the titles of checked boxes in list order. For example, with addresses a,b,c and
    	// boxes 1 and 3 checked, the result is "a,c". With none checked the no_setting text is
    	// stored, and only the first addressListLength boxes count.
    	for(int y=0; y<addressListLength; y++){
    		if(checkedList[y]){
    			if(checkedAddress.equals(getString(R.string.no_setting))){
    				checkedAddress = checkList[y].getTitle().toString();
    			}else{
    				checkedAddress = checkedAddress+","+checkList[y].getTitle().toString();
    			}
    		}
    	}
    	
        editor = sharedPreferences.edit();
        editor.putString("checkdRegisteredAddress", checkedAddress);
	    editor.apply();
    	
        // Returning true lets the checkbox accept and persist the new state.
        return true;
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            super.onCreateOptionsMenu(menu);
            deleteItem = menu;
            MenuInflater inflator = getMenuInflater();
            inflator.inflate(R.menu.mail_delete_menu, menu);

            // Returning false keeps the delete menu from being shown when no address is
            // registered.
            if(addressListLength!=0){
    			  return true;
    		  }else{
    			  return false;
    		  }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        
        if(item.getItemId() == R.id.menu_item01){
        	// One slot per checkbox; the dialog's index which is the position in addressList.
        	boolean[] deleteSchedule={false,false,false,false,false};
        	for(int i=0; i<addressList.length; i++){
        		deleteSchedule[i]=false;
        	}
        	// アラートダイアログのタイトルを設定します
        	alertDialogBuilder.setTitle(getString(R.string.selectDeleteAddress));
        	// アラートダイアログの選択肢を設定します
        	alertDialogBuilder.setMultiChoiceItems(addressList, null, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					deleteSchedule[which]=isChecked;
				}
			});
        	// アラートダイアログのPositiveButtonが押された時の動作を登録します
        	alertDialogBuilder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mailAddressClear(addressList,deleteSchedule);
				}
			});
        	// アラートダイアログのNegativeButtonが押された時の動作を登録します
        	alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
        	
        	AlertDialog alertDialog = alertDialogBuilder.create();
        	// アラートダイアログを表示します
        	alertDialog.show();
        }
		return true;
    }

    
              
    //押下したリストの設定値をクリア
    private void mailAddressClear(String[] addressList_l, boolean[] deleteSchedule){
        
     	String newRegisteredAddress = "";//削除後に残るメールアドレス
    	String newRegisteredNum = "";//削除後に残るメールアドレスのチェックボックス番号
    	String toastText ="";
    	// Set when position 0 is deleted, so the next kept address starts the new strings instead
    	// of being appended after a comma.
    	boolean firstDelete =false;

    	for(int i=0; i<addressList_l.length; i++){
    		if(!deleteSchedule[i]){//削除対象以外をデータ更新
    			// Example with a,b,c where a is deleted: i=0 sets firstDelete, i=1 starts the
    			// strings as "b" and "1", and i=2 appends to give "b,c" and "1,2".
    			if(i!=0&&!firstDelete){
        	    	newRegisteredAddress = newRegisteredAddress+","+addressList_l[i];
        	    	newRegisteredNum = newRegisteredNum+","+addressCheckNum[i];
    			}else{
        			newRegisteredAddress = addressList_l[i];
        			newRegisteredNum = addressCheckNum[i];
        			firstDelete=false;
    			}
    		}else{
    			toastText = toastText + addressList_l[i] + "\n";
    			checkList[Integer.parseInt(addressCheckNum[i])].setChecked(false );//削除したデータのチェック状態を解除
    			// Called directly because setChecked does not go through the change listener. Each
    			// call forces only the given box to false and takes the other boxes from their
    			// stored values.
    			onPreferenceChange(checkList[Integer.parseInt(addressCheckNum[i])], false);//送信先の一覧からも外す
    			pCategory1.removePreference(checkList[Integer.parseInt(addressCheckNum[i])]);//削除したデータをカテゴリーから削除

    			if(i==0){//先頭が削除される場合
    				firstDelete=true;
    			}
    		}
    	}

    	if(!newRegisteredAddress.equals("")){//登録用のデータが存在する場合
        	// The two arrays stay aligned: addressCheckNum[k] is the checkbox that showed
        	// addressList[k] before the deletion.
        	addressList = newRegisteredAddress.split(",");
        	addressCheckNum = newRegisteredNum.split(",");
    	}else{ //データを全部削除した場合
    		
    	    PreferenceManager pManager = getPreferenceManager();
	    	PreferenceScreen spaceScreen = pManager.createPreferenceScreen(this);
	    	spaceScreen.setTitle(getString(R.string.nonRegisteredAddress));
		    pCategory1.addPreference(spaceScreen);
		    // Clearing the kept menu removes the delete item now that nothing is left to delete.
		    deleteItem.clear();
    	}//end if
    	Toast.makeText(this, toastText + getString(R.string.beDeleted), Toast.LENGTH_LONG).show();
    	
        editor = sharedPreferences.edit();
        editor.putString("registeredAddress", newRegisteredAddress);
        // 残ったアドレスのチェック状態を、次に並ぶチェックボックスの番号へ移す
        for(int y=0; y<checkList.length; y++){
        	// Box y+1 takes the state of the box that showed the address now at position y. In the
        	// a,b,c example, mailAddress1 gets checkbox 2's state, mailAddress2 gets checkbox 3's,
        	// and 3 to 5 become false. With everything deleted, all five become false.
        	editor.putBoolean("mailAddress" + (y+1), !newRegisteredAddress.equals("") && y < addressCheckNum.length
        			&& checkList[Integer.parseInt(addressCheckNum[y])].isChecked());
        }
	    editor.apply();
	    // recreate reruns onCreate, which rebuilds the titles from the saved list so that checkbox
	    // keys and persisted states line up again.
	    recreate();//詰めた並びで画面を作り直す

    }
}
