/*
 * Launch entry that forwards to MainActivityV and finishes itself, so Back from the home screen
 * does not return here.
 */
package oblevo.easytouchv.acti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import oblevo.easytouchv.activity.MainActivityV;

/**
 * The launcher: opens the home screen and closes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivityV.class));
        finish();
    }
}
