/*
 * Shows the bundled help page in a WebView, loading help.html when the default locale equals
 * Japanese-Japan and help-def.html otherwise. The screen is pinned to the orientation it opened
 * in, and the Back key releases that pin before finishing.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import jp.co.obronor.PC7DMM.R;

public class HelpDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.webhelp);
 
        WebView _webView = (WebView)findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        _webView.setWebViewClient(new WebViewClient());  
        
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            _webView.loadUrl("file:///android_asset/help.html");
        } else {
        	_webView.loadUrl("file:///android_asset/help-def.html");
        }
        Configuration config = getResources().getConfiguration();
        // Pinning the current orientation keeps a rotation from recreating the activity and
        // reloading the page.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if(e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	// Back resets the orientation request to unspecified before finishing; the event is
        	// still passed on to super.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        	finish();
        }
        return super.dispatchKeyEvent(e);
    }
}
