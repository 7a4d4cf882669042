/*
 * Draws a bitmap fitted into the view and lets touch edit a crop rectangle held in bitmap pixels.
 * matrix maps bitmap to screen for drawing, inverse maps touches back, and fitBitmap rebuilds
 * both. ACTION_DOWN picks the edges, or the whole rectangle, to drag; ACTION_MOVE applies the
 * finger's travel with clamps that keep the rectangle inside the bitmap and at least MIN_SIZE on
 * each side.
 */
package oblevo.easytouchv.CropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop rectangle over it. Dragging near an edge or a
 * corner moves that edge or corner; dragging inside moves the whole rectangle. The rectangle starts
 * as the whole image and is kept in the bitmap's pixels.
 */
public class CropImageView extends View {
    /**
     * Grab distance in dp; each touch-down turns it into bitmap pixels.
     */
    private static final float EDGE_DP = 24f;
    private static final float MIN_SIZE = 8f;
    private Bitmap bitmap;
    private final RectF crop = new RectF();
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint framePaint = new Paint();
    /**
     * At most one of left/right and one of top/bottom is set, so a corner drag moves two edges;
     * dragMove excludes all four.
     */
    private boolean dragLeft, dragTop, dragRight, dragBottom, dragMove;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        fitBitmap();
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        Rect r = new Rect();
        // Each coordinate is rounded to the nearest integer; because the rectangle stays within
        // 0..width and 0..height, the cut never leaves the bitmap.
        crop.round(r);
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmap();
    }

    /** Fits the bitmap into the view; called whenever either of the two changes. */
    private void fitBitmap() {
        if (bitmap != null) {
            // CENTER keeps the aspect ratio: a 400×200 bitmap in a 1000×1000 view scales by 2.5 to
            // 1000×500 and sits 250 px from the top.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        RectF shown = new RectF();
        matrix.mapRect(shown, crop);
        canvas.save();
        // Dims only what lies outside the frame; save and restore stop the clip from hiding the
        // frame drawn next.
        canvas.clipOutRect(shown);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Converts the grab zone to bitmap pixels so MIN_SIZE and the clamps ignore zoom:
                // at density 2 the 48 px zone becomes 96 bitmap pixels when the bitmap is shown at
                // half size.
                float edge = inverse.mapRadius(EDGE_DP * getResources().getDisplayMetrics().density);
                dragLeft = Math.abs(p[0] - crop.left) < edge;
                dragRight = !dragLeft && Math.abs(p[0] - crop.right) < edge;
                dragTop = Math.abs(p[1] - crop.top) < edge;
                dragBottom = !dragTop && Math.abs(p[1] - crop.bottom) < edge;
                // A touch near no edge and outside the rectangle leaves every flag false, so the
                // moves that follow change nothing.
                dragMove = !(dragLeft || dragRight || dragTop || dragBottom) && crop.contains(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = p[0] - lastX;
                float dy = p[1] - lastY;
                if (dragMove) {
                    // The offset is clamped so the rectangle only slides until it meets the bitmap
                    // border: with left at 10, a dx of -30 moves it by -10.
                    crop.offset(clamp(dx, -crop.left, bitmap.getWidth() - crop.right), clamp(dy, -crop.top, bitmap.getHeight() - crop.bottom));
                }
                if (dragLeft) crop.left = clamp(crop.left + dx, 0, crop.right - MIN_SIZE);
                if (dragRight) crop.right = clamp(crop.right + dx, crop.left + MIN_SIZE, bitmap.getWidth());
                if (dragTop) crop.top = clamp(crop.top + dy, 0, crop.bottom - MIN_SIZE);
                if (dragBottom) crop.bottom = clamp(crop.bottom + dy, crop.top + MIN_SIZE, bitmap.getHeight());
                invalidate();
                break;
        }
        // Stored after every event, ACTION_DOWN included, so the first move measures from the
        // touch-down point.
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
