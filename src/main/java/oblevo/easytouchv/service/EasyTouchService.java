/*
 * Runs as a foreground service that places a tappable icon in an overlay window and, on tap, a
 * second overlay showing the pad image. Both images come from the APPLOCK preferences: the icon
 * from a saved file when type_icon is from_photo, the pad from a Base64 photo, a drawable id or
 * the default. The WindowManager and both views live in fields, and a null view field means that
 * view is not attached, which showTouch, togglePad and onDestroy all rely on.
 */
package oblevo.easytouchv.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import oblevo.easytouchv.ImageSave.ImageSaver;
import oblevo.easytouchv.R;
import oblevo.easytouchv.activity.MainActivityV;

/**
 * Runs in the foreground and shows the touch button over other apps. A tap on the button opens the
 * pad, a second tap closes it. Each start reloads the chosen icon and pad images.
 */
public class EasyTouchService extends Service {
    public static final String ACTION_START_FOREGROUND = "oblevo.easytouchv.foregroundservice.action.startforeground";
    private static final String CHANNEL_ID = "easy_touch";
    private static final int NOTIFICATION_ID = 1;
    private WindowManager windowManager;
    private ImageView touchButton;
    private ImageView pad;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart delivers a null intent, and any other action is ignored, so only
        // the explicit start shows anything.
        if (intent != null && ACTION_START_FOREGROUND.equals(intent.getAction())) {
            // Goes foreground before the permission check, so the notification appears even when
            // the overlay cannot be drawn.
            startForeground(NOTIFICATION_ID, buildNotification());
            if (Settings.canDrawOverlays(this)) {
                showTouch();
            }
        }
        return START_STICKY;
    }

    private Notification buildNotification() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        // Creating a channel with an existing id leaves it as it was, so repeating this on each
        // start creates no duplicates.
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.touch_running))
                .build();
    }

    /** Adds the button the first time; later starts only reload the images. */
    private void showTouch() {
        if (touchButton == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            touchButton = new ImageView(this);
            touchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePad();
                }
            });
            windowManager.addView(touchButton, overlayParams(56, Gravity.TOP | Gravity.START));
        }
        SharedPreferences sp = getSharedPreferences(MainActivityV.APPLOCK, MODE_PRIVATE);
        Bitmap icon = null;
        // A missing or undecodable file leaves icon null, which falls back to the default drawable
        // below.
        if (sp.getString("type_icon", "").equals("from_photo")) {
            icon = new ImageSaver(this).setFileName("myImage.png").setDirectoryName("images").load();
        }
        if (icon != null) {
            touchButton.setImageBitmap(icon);
        } else {
            touchButton.setImageResource(R.drawable.image);
        }
        // An open pad is refreshed too, so a new choice shows without closing it.
        if (pad != null) {
            loadPad();
        }
    }

    private void togglePad() {
        if (pad == null) {
            pad = new ImageView(this);
            pad.setScaleType(ImageView.ScaleType.FIT_XY);
            loadPad();
            windowManager.addView(pad, overlayParams(280, Gravity.CENTER));
        } else {
            // Setting pad back to null marks it closed for the next toggle, showTouch and
            // onDestroy.
            windowManager.removeView(pad);
            pad = null;
        }
    }

    private void loadPad() {
        SharedPreferences sp = getSharedPreferences(MainActivityV.APPLOCK, MODE_PRIVATE);
        String type = sp.getString("type_pad", "");
        String photo = sp.getString("image_data_pad", "");
        // A from_photo type with an empty photo falls through to the default image.
        if (type.equals("from_photo") && !photo.isEmpty()) {
            byte[] bytes = Base64.decode(photo, Base64.DEFAULT);
            pad.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else if (type.equals("from_theme")) {
            // The stored int is a drawable resource id, as MainActivityV writes it; a missing one
            // falls back to the default image.
            pad.setImageResource(sp.getInt("theme_pad", R.drawable.image));
        } else {
            pad.setImageResource(R.drawable.image);
        }
    }

    private WindowManager.LayoutParams overlayParams(int sizeDp, int gravity) {
        // Converts dp to pixels: 56 dp at density 2.0 gives 112 px; the cast drops any fraction.
        int size = (int) (sizeDp * getResources().getDisplayMetrics().density);
        // Not focusable, so key input keeps going to the app underneath; the translucent format
        // lets transparent parts of the images show through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    @Override
    public void onDestroy() {
        // Views still attached are removed so the overlays go away with the service.
        if (pad != null) {
            windowManager.removeView(pad);
        }
        if (touchButton != null) {
            windowManager.removeView(touchButton);
        }
        super.onDestroy();
    }
}
