/*
 * Custom View that works as a signature pad. Touch events build a single Path of smoothed strokes
 * and a list of single-tap points, and onDraw paints both with a round-capped stroke. Events run
 * in the order down, move, up through startStroke, extendStroke and finishStroke, which share
 * lastX, lastY and moved. The blank field records whether the pad has been touched since
 * construction or clearCanvas. Separate helpers draw comma-separated text as gray lines on a
 * bitmap with swapped dimensions, and setCodeImage turns a view's drawing cache into a hex string.
 */
package mx.com.telvinix.pragaintegration.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class PragaSignPath extends View {

    /**
     * Any touch event clears blank, and only clearCanvas resets it. moved tells finishStroke
     * whether the current gesture was a tap.
     */
    private boolean blank = true, moved = false;
    private TextView hintView = null;
    private Paint paint;
    private Canvas canvas;
    /**
     * Offscreen 480x800 bitmap behind the canvas field; finishStroke copies the path into it.
     */
    private Bitmap bitmap;
    private Path path;
    private float lastX, lastY;
    /**
     * Positions of gestures that had no ACTION_MOVE; onDraw draws each one as a point.
     */
    private List<PointF> points;
    public PragaSignPath(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xFF0000EE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2);
        bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        path = new Path();
        points = new ArrayList<>();
    }
    private Bitmap getViewBitmap(View v) {
        // Enabling and building the cache makes getDrawingCache return a bitmap of the view's
        // current content.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    public String BitMapToString (Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT wraps the
        // encoded output into lines.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * True from construction until the first touch event, and true again after clearCanvas.
     */
    public boolean Empty() {
        return blank;
    }

    public void clearCanvas(){
        blank = true;
        path = new Path();
        points.clear();
        // With the path and points dropped, the redraw shows an empty pad, and the hint becomes
        // visible again.
        invalidate();
        if (hintView != null)
            hintView.setVisibility(View.VISIBLE);

    }

    public Bitmap init (String text, PragaSignPath padView) {
        Bitmap immutableBitmap = null;

        // Null or empty text returns null and leaves the background unchanged.
        if((text!=null)&&(!text.equalsIgnoreCase(""))){

            Bitmap bitmapt = Bitmap.createBitmap(480, 1200, Bitmap.Config.ARGB_8888);
            // The 480x1200 source comes back from mark as a 1200x480 bitmap, which becomes the
            // pad's background.
            Bitmap mutableBitmap = mark(bitmapt, text);

            // reference the image that you want to show as the background image for the view
            BitmapDrawable background = new BitmapDrawable(getResources(), mutableBitmap);

            // add the image to the view in the background position
            immutableBitmap = Bitmap.createBitmap(480, 1200, Bitmap.Config.ARGB_8888);
            padView.setBackground(background);

        }

        // The returned bitmap is a separate blank 480x1200 one, not the background.
        return immutableBitmap;
    }

    /**
     * Copies src onto a bitmap with width and height swapped, then writes each comma-separated
     * part of watermark as a gray 34 px line at x 100. Baselines start at w - 350 and move down 34
     * px per part, so for a 480-wide src three parts land at y 130, 164 and 198.
     */
    public Bitmap mark(Bitmap src, String watermark) {

        int w = src.getWidth();
        int h = src.getHeight();

        Paint bgPaint = new Paint();
        // change visibility of the background color
        bgPaint.setColor(Color.TRANSPARENT);

        // width and height are swapped in the result bitmap
        Bitmap result = Bitmap.createBitmap(h, w, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        Paint paint = new Paint();
        //text color
        paint.setColor(Color.GRAY);
        //text size
        paint.setTextSize(34);
        paint.setAntiAlias(true);
        paint.setUnderlineText(false);

        // The band spans y from w*0.75 to w (360 to 480 when w is 480) across the full new width,
        // and is painted with a transparent color.
        canvas.drawRect(0, (int) (w - w * 0.25), h, w, bgPaint);

        //More than one line
        String[] arrMultiline = watermark.split(",");

        int margin = 350;

        for(int i = 0; i < arrMultiline.length; i++) {
            canvas.drawText(arrMultiline[i], 100, (w - margin), paint);
            margin -= 34;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas){
        canvas.drawColor(0xAAAAAA);
        // Strokes come from the path; taps are drawn afterwards from the points list.
        canvas.drawPath(path, paint);
        if(points.size()>0) {
            for (PointF point : points)
                canvas.drawPoint(point.x, point.y, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w,h,oldw,oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        float eventX = 0, eventY = 0;
        eventX = event.getX();
        eventY = event.getY();
        // Every action, including those that fall to the default branch, marks the pad as signed.
        blank = false;
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startStroke(eventX,eventY);
                invalidate();
                // Returning true on ACTION_DOWN is what lets the view receive the move and up
                // events that follow.
                return true;

            case MotionEvent.ACTION_MOVE:
                extendStroke(eventX,eventY);
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                return true;

            default:
                // Other actions are consumed without changing the path.
                return true;
        }
    }

    /**
     * Works like init on a 480x800 source but without the empty-text check. The background becomes
     * the 800x480 result of mark, and the method returns a separate blank 480x800 bitmap.
     */
    public Bitmap setBackgroundText(String text, PragaSignPath padView){
        // create a mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

        Bitmap mutableBitmap = mark(bitmap, text);

        // reference the image that you want to show as the background image for the view
        BitmapDrawable background = new BitmapDrawable(getResources(), mutableBitmap);

        // add the image to the view in the background position
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        padView.setBackground(background);

        return b;

    }

    public String setCodeImage (View capturedImage) {
        Bitmap bitmap = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
        // Captures the given view, which may be this pad, from its drawing cache; the capture is
        // then encoded as PNG, then Base64, then hex.
        Bitmap imageToConv = getViewBitmap(capturedImage);
        String base64 = BitMapToString(imageToConv);
        return toHex(base64);
    }

    /**
     * The hint view is hidden when a stroke starts and shown again by clearCanvas.
     */
    public void setHintTxt(TextView hint){
        hintView = hint;
    }

    /**
     * Like mark, but on its own blank 480x800 source with 36 px text. The 800x480 result is
     * returned, not set as a background, and three parts get baselines at 480 - 164 = 316, then
     * 352 and 388.
     */
    public Bitmap setWatermark(String textToWrite){
        // create a mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Paint bgPaint = new Paint();
        // change visibility of the background color
        bgPaint.setColor(Color.TRANSPARENT);

        // width and height are swapped in the result bitmap
        Bitmap result = Bitmap.createBitmap(h, w, bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        //text color
        paint.setColor(Color.GRAY);
        //text size
        paint.setTextSize(36);
        paint.setAntiAlias(true);
        paint.setUnderlineText(false);

        canvas.drawRect(0, (int) (w - w * 0.25), h, w, bgPaint);

        String[] arrMultiline = textToWrite.split(",");

        int margin = 164;

        for(int i = 0; i < arrMultiline.length; i++) {
            canvas.drawText(arrMultiline[i], 100, (w - margin), paint);
            margin -= 36;
        }

        return result;
    }

    public String toHex(String text) {
        // BigInteger reads the bytes as a big-endian two's-complement number. Base64 characters
        // are ASCII, so the first byte is below 0x80 and the value is positive. Empty text gives a
        // zero-length array, which BigInteger rejects with NumberFormatException.
        BigInteger bigInteger = new BigInteger(text.getBytes());

        // %040x pads with leading zeros to at least 40 hex digits; for example, the text "AB" has
        // bytes 0x41 0x42 and becomes 4142 padded to 40 characters.
        return String.format("%040x", bigInteger);
    }

    private void startStroke(float x, float y){
        blank = false;
        moved = false;
        // Each stroke starts a new subpath of the same Path, so earlier strokes stay on screen.
        path.moveTo(x,y);
        lastX = x;
        lastY = y;
        if (hintView != null)
            hintView.setVisibility(View.INVISIBLE);
        // Turns off a drawing cache that an earlier getViewBitmap capture of this view left
        // enabled.
        if(isDrawingCacheEnabled())
            setDrawingCacheEnabled(false);
    }

    private void extendStroke(float x, float y){
        blank = false;
        // moved becomes true on any ACTION_MOVE, even one below the 4 px threshold.
        moved = true;
        float dx = Math.abs(x-lastX);
        float dy = Math.abs(y-lastY);
        // Movement under 4 px on both axes is ignored, and lastX/lastY stay put. From (10,10), an
        // event at (16,11) passes (dx 6) and adds a curve with control point (10,10) ending at the
        // midpoint (13,10.5); lastX/lastY then become (16,11).
        if(dx >= 4 || dy >=4){
            path.quadTo(lastX,lastY,(x+lastX)/2, (y+lastY)/2);
            lastX=x;
            lastY=y;
        }
    }

    private void finishStroke(){
        blank = false;
        // The stroke ends at the last accepted point rather than at the ACTION_UP position.
        path.lineTo(lastX,lastY);
        // Also copies the whole path, with every stroke so far, into the offscreen bitmap.
        canvas.drawPath(path,paint);
        // A gesture without any ACTION_MOVE counts as a tap and is kept as a point for onDraw.
        if(!moved){
            PointF newPoint = new PointF(lastX,lastY);
            points.add(newPoint);
        }
    }
}
