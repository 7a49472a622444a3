/*
 * Shows the latest meter reading as large digits and receives new readings from ConnectService.
 * onCreate draws the first reading from the launching intent's "values" extra and then binds to
 * the service. Once connected, the activity gives its handler to the service and tells the main
 * screen's handler that it is showing. Readings then arrive as message 0 carrying a String array
 * of fields. The formatted PC7 texts are kept in static fields so a recreated activity redraws the
 * last reading; a key press clears them, and onDestroy reports the end and unbinds.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ConnectService;

public class DigitalActivity extends Activity{
	/**
	 * Service instance taken from the local binder; null until the connection callback runs and
	 * after an unexpected disconnect.
	 */
	private ConnectService mBoundService;
	/**
	 * Set as soon as binding is requested, so doUnbindService calls unbindService only after
	 * doBindService has run.
	 */
	private boolean mIsBound;
	String m_deviceName;
	String[] m_value_split;
	/**
	 * Main screen's handler, fetched from the service on connect; onDestroy uses it to announce
	 * that this screen is leaving.
	 */
	Handler m_mainHandler;
	Handler m_digitalHandler;
	/**
	 * Set whenever instance state is saved and cleared by any key press; being static, it outlives
	 * the activity instance.
	 */
	static boolean bIsRotate = false;
	TextView pc7_value;
	TextView pc7_Sub_value;
	TextView i0_value;
	TextView i0r_value;
	TextView volt_value;
	TextView i0r_text;
	TextView volt_text;
	TextView lpf_text;
	TextView function_text;
	
	/**
	 * Static so the last formatted PC7 reading survives a recreation such as a rotation; null
	 * means first open, and onCreate then falls back to the intent's values.
	 */
	static String saveValue = null;
	static String saveSubValue = null;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        Bundle extras = getIntent().getExtras();
        
        m_deviceName = extras.getString("deviceName");
        // The values extra is a comma-separated list; on first open, field 1 is shown as the main
        // reading and field 2, when present, as the sub reading.
        m_value_split = extras.getString("values").split(",");

        // Only the PC7 device name gets a layout and view lookups here; other names go straight to
        // binding.
        if (m_deviceName.equals("PC7")){
        	
        	setContentView(R.layout.digit_pc7);
        	pc7_value = (TextView) findViewById(R.id.pc7_value);
        	pc7_Sub_value = (TextView) findViewById(R.id.pc7_Sub_value);
        	lpf_text = (TextView) findViewById(R.id.lpf_text);
        	
        	//初回OPEN
        	if (saveValue == null){
        		pc7_value.setText(m_value_split[1]);
        	}else{
        		//再描画
        		pc7_value.setText(saveValue);
        	}
    		if (m_value_split.length > 2) {
    			//初回OPEN
    				if (saveSubValue == null){
    					pc7_Sub_value.setText(m_value_split[2]);
    				}else{
    					//再描画
    	        		pc7_Sub_value.setText(saveSubValue);
    				}
    		}
        }
        doBindService();
    }
    
    /**
     * BIND_AUTO_CREATE starts ConnectService if it is not running; mConnection receives the
     * service asynchronously, after this method returns.
     */
    void doBindService() {
    	bindService(new Intent( this, 
          ConnectService.class),
         mConnection,
         Context.BIND_AUTO_CREATE);
    	mIsBound = true;
    }

	void doUnbindService() {
    	if (mIsBound) {
       		unbindService(mConnection);
       		mIsBound = false;
    	}
	}
	
	 private ServiceConnection mConnection = new ServiceConnection() {
	        public void onServiceConnected(ComponentName className, IBinder service) {
	            // This is called when the connection with the service has been established, giving us the service object we can use to interact with the service.  Because we have bound to a explicit service that we know is running in our own process, we can cast its IBinder to a concrete class and directly access it.
		    mBoundService = ((ConnectService.MyServiceLocalBinder)service).getService();
		    // Readings can only reach this screen after this registration, so the first frame
		    // always comes from the intent or the saved static texts.
		    mBoundService.setDigitalHandler(digital_Handler);
	
		    m_mainHandler = mBoundService.getMain_handler();
		    // Tells the main screen that the digital view is active; DIGITAL_ACTIVITY_END in
		    // onDestroy is the matching signal.
		    m_mainHandler.obtainMessage(MainActivity.DIGITAL_ACTIVITY_TRUE).sendToTarget();
		}

	        public void onServiceDisconnected(ComponentName className) {
	            // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.  Because it is running in our same process, we should never see this happen.
	            mBoundService = null;
	        }
	 };
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saving state comes before a possible recreation, such as a rotation; the flag records
	    // that this happened.
	    bIsRotate = true;
 	}
	
	private Handler digital_Handler = new Handler() {
        @Override
        synchronized public void handleMessage(Message msg) {
            switch (msg.what) {
                default: {
                    break;
                }
                case 0: {
                	// The array replaces the one from the intent; its field layout depends on the
                	// device, as the two branches below show.
                	m_value_split = (String[]) msg.obj;
                	if (m_deviceName.equals("PC7")){
                		// Allows up to six integer and six fraction digits and drops trailing
                		// zeros, e.g. 1.500000 prints as 1.5.
                		DecimalFormat df = new DecimalFormat("######.######");  
                		// The main text is field 0, a space, field 2, then field 1; e.g.
                		// {"1.5","V","m"} gives "1.5 mV". If field 0 is neither OL nor numeric,
                		// the previous text is shown again.
                		if (m_value_split.length > 2){
	                		if (m_value_split[0].equals("OL")){
	                    		saveValue = "OL " + m_value_split[2] + m_value_split[1];
	                    	}else if (isDouble(m_value_split[0])) {
	                    		saveValue =  df.format(Double.parseDouble(m_value_split[0]))   + " " + m_value_split[2] + m_value_split[1];
	                    	}
	                		pc7_value.setText(saveValue);
	                		pc7_value.invalidate();
                		}
                		// Cleared on each message so a reading with fewer than six fields blanks
                		// the sub display instead of leaving an old value.
                		saveSubValue = "";	
                		if (m_value_split.length > 5){
	                    	if (m_value_split[3].equals("OL")){
	                    		saveSubValue = "OL " + m_value_split[5] + m_value_split[4];
	                    	}else if (isDouble(m_value_split[3])) {
	                    		saveSubValue = df.format(Double.parseDouble(m_value_split[3])) + " " + m_value_split[5] + m_value_split[4];
	                    	}
                    	}
                		pc7_Sub_value.setText(saveSubValue);
                		pc7_Sub_value.invalidate();
                	}else{
                		// Other devices: field 0 is the value and field 1 its unit; the number is
                		// printed with Java's default double formatting, not DecimalFormat.
                		if (m_value_split[0].equals("OL")){
                    		i0_value.setText("OL " + m_value_split[1]);
                    	}else{
                    		i0_value.setText((Double.parseDouble(m_value_split[0]))   + " " + m_value_split[1]);
                    	}
                    	// When the extra readings are present, fields 5 and 6 fill the mA and V
                    	// rows, and those rows are made visible.
                    	if (m_value_split.length > 4 && m_value_split[5] != null) {
	                    	i0r_text.setVisibility(View.VISIBLE);
	                    	i0r_value.setVisibility(View.VISIBLE);
	                    	volt_text.setVisibility(View.VISIBLE);
	                    	volt_value.setVisibility(View.VISIBLE);
	                    	
	        				if (m_value_split[5].equals("OL")){
	        					i0r_value.setText("OL  mA");
	        				} else {
	        					i0r_value.setText(Double.parseDouble(m_value_split[5]) + " " + " mA");					
	        				}
	        				
	        				if (m_value_split[6].equals("OL")){
	        					volt_value.setText("OL  V");
	        					
	        				} else {
	        					volt_value.setText(Double.parseDouble(m_value_split[6]) + " " + " V");					
	        				}
	        				
	        				if (m_value_split[4].equals("LPF_ON")){
	        					lpf_text.setText("LPF_ON");
	        				} else {
	        					lpf_text.setText("LPF_OFF");
	        				}
	        				
	        				// Field 3 picks the mode label: I0 stays I0, I0R_ALONE shows 1P, and
	        				// any other value shows 3P.
	        				if (m_value_split[3].equals("I0")){
	        					function_text.setText("I0");
	        				} else if (m_value_split[3].equals("I0R_ALONE")){
	        					function_text.setText("1P");
	        				} else {
	        					function_text.setText("3P");
	        				}
                    	 	i0r_value.invalidate();
                    	 	volt_value.invalidate();
                    	} else {
	        				if (m_value_split[4].equals("LPF_ON")){
	        					lpf_text.setText("LPF_ON");
	        				} else {
	        					lpf_text.setText("LPF_OFF");
	        				}
	        				
	        				if (m_value_split[3].equals("I0")){
	        					function_text.setText("I0");
	        				} else if (m_value_split[3].equals("I0R_ALONE")){
	        					function_text.setText("1P");
	        				} else {
	        					function_text.setText("3P");
	        				}
	                    	// GONE rather than INVISIBLE, so the hidden rows also give up their
	                    	// layout space.
	                    	i0r_text.setVisibility(View.GONE);
	                    	i0r_value.setVisibility(View.GONE);
	                    	volt_text.setVisibility(View.GONE);
	                    	volt_value.setVisibility(View.GONE);
                    	}
                	}
                    break;
                }
            }
        }
    };

	/**
	 * True when Double.parseDouble accepts the text, which includes forms such as "NaN"; "OL"
	 * gives false.
	 */
	public boolean isDouble(String val) {
		boolean bIsValidData = true;
		try {
			Double.parseDouble(val);
		} catch (NumberFormatException nfe) {
			bIsValidData = false;
		}
		return bIsValidData;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		// Any key press, not only Back, resets the flag and forgets the saved texts, so the next
		// open starts from the intent's values.
		bIsRotate = false;
		saveValue = null;
		saveSubValue = null;
		return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onDestroy() {
		// isFinishing is false when the activity is destroyed only to be recreated, so a rotation
		// sends no end message; unbinding happens on every destroy.
		super.onDestroy();
		// leaving the screen: the main screen stops sending readings to this one's handler
		if (isFinishing() && m_mainHandler != null) {
			m_mainHandler.obtainMessage(MainActivity.DIGITAL_ACTIVITY_END).sendToTarget();
		}
		doUnbindService();
	}

}
