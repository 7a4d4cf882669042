package oblevo.easytouchv.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;

import oblevo.easytouchv.R;
import oblevo.easytouchv.acti.ExitActivity;
import oblevo.easytouchv.adapter.ThemeAdapter;

/**
 * Home screen: starts the touch, opens the photo theme screen, and offers a grid of ready pad
 * themes.
 */
public class MainActivityV extends Activity {
    /** Name of the SharedPreferences file that holds the chosen pad and icon. */
    public static final String APPLOCK = "APPLOCK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnstart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTouch();
            }
        });
        findViewById(R.id.btnphototheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivityV.this, MyPhotoThemeActivity.class));
            }
        });

        final ArrayList themes = new ArrayList(Arrays.asList(R.drawable.theme1, R.drawable.theme2, R.drawable.theme3, R.drawable.theme4));
        GridView grid = findViewById(R.id.gvthemes);
        grid.setAdapter(new ThemeAdapter(this, R.layout.theme_item_layout, themes));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored photo is removed so that the pad shows the theme instead.
                getSharedPreferences(APPLOCK, MODE_PRIVATE).edit()
                        .putString("type_pad", "from_theme")
                        .putInt("theme_pad", (Integer) themes.get(position))
                        .remove("image_data_pad")
                        .apply();
                startTouch();
            }
        });
    }

    /**
     * Shows the touch through ShowIconActivity, or asks for the permission to draw over other apps
     * first.
     */
    private void startTouch() {
        if (Settings.canDrawOverlays(this)) {
            startActivity(new Intent(this, ShowIconActivity.class));
        } else {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitActivity.class));
        finish();
    }
}
