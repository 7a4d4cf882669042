/*
 * Starts EasyTouchService with ACTION_START_FOREGROUND and finishes at once, so launching this
 * activity only starts the service and shows no screen.
 */
package oblevo.easytouchv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import oblevo.easytouchv.service.EasyTouchService;

public class ShowIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(ShowIconActivity.this, EasyTouchService.class);
        intent.setAction(EasyTouchService.ACTION_START_FOREGROUND);
        startService(intent);
        finish();
    }
}
