/*
 * Exercises the signature view and the CryptoUtils string cipher under Robolectric. The first test
 * lays the pad out at 300 by 150 and feeds it synthetic touches. It then checks what the pad
 * paints and exports, and that clearing resets it. drawn records draw calls through an overriding
 * Canvas instead of reading pixels. The second test checks that encryption gives uppercase hex
 * without a fixed fragment, that it round-trips, and that a changed tail decrypts to an empty
 * string.
 */
package praga.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

import crypto.CryptoUtils;
import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.controller.PragaSignPath;

/** The sign pad and CryptoUtils. */
@RunWith(RobolectricTestRunner.class)
public class SignAndCryptoTest {

    /**
     * Down time, event time and meta state are all 0. Calling onTouchEvent directly skips
     * dispatch, so only the view's own handling is tested.
     */
    private static void touch(View view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** What the pad draws: whether its stroke path is empty, and the dots it adds. */
    private static String drawn(PragaSignPath pad) {
        StringBuilder seen = new StringBuilder();
        // Only drawPath and drawPoint are overridden; other draw calls still go to the bitmap and
        // are not recorded.
        pad.draw(new Canvas(Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // An empty path adds nothing, so an untouched pad yields an empty string after
                // trim.
                seen.append(path.isEmpty() ? "" : "stroke ");
            }

            @Override
            public void drawPoint(float x, float y, Paint paint) {
                seen.append("dot ").append((int) x).append(',').append((int) y).append(' ');
            }
        });
        return seen.toString().trim();
    }

    @Test
    public void signPadDrawsClearsAndExportsHexOfABase64Png() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.getnet_gmini_sign);
        PragaSignPath pad = activity.findViewById(R.id.signView);
        // Exact measure specs and layout give the view the 300 by 150 size that the exported image
        // is checked against.
        pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 300, 150);
        assertTrue(pad.Empty());
        assertEquals("", drawn(pad));

        // A down, move and up gesture makes one stroke. The down and up at 200,40 with no move
        // gives a single dot, as the expected string shows.
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 90);
        touch(pad, MotionEvent.ACTION_UP, 120, 90);
        touch(pad, MotionEvent.ACTION_DOWN, 200, 40);
        touch(pad, MotionEvent.ACTION_UP, 200, 40);
        assertFalse(pad.Empty());
        assertEquals("stroke dot 200,40", drawn(pad));

        // The hex encodes the bytes of Base64 text. Base64 characters are ASCII below 0x80 and
        // never zero, so BigInteger.toByteArray adds no sign byte and loses no leading zero.
        String hex = pad.setCodeImage(pad);
        String base64 = new String(new BigInteger(hex, 16).toByteArray());
        assertTrue(base64.startsWith("iVBORw0KGgo"));
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(300, image.getWidth());
        assertEquals(150, image.getHeight());

        pad.clearCanvas();
        assertTrue(pad.Empty());
        assertEquals("", drawn(pad));
    }

    @Test
    public void cryptoUtilsRoundTripsAndRefusesWhatItDidNotMake() {
        // Built but not set up; it is passed only where CryptoUtils takes a Context.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // Holds non-ASCII characters, so the round trip also covers multi-byte text.
        String plain = "{\"token\":\"ak\",\"userId\":\"ñandú\"}";
        String cipher = CryptoUtils.encrypt(context, plain);
        assertTrue(cipher.matches("[0-9A-F]+"));
        assertFalse(cipher.contains("616B"));
        assertEquals(plain, CryptoUtils.decrypt(context, cipher));
        // Replacing the last hex byte with 00 must make decrypt return an empty string rather than
        // throw.
        assertEquals("", CryptoUtils.decrypt(context, cipher.substring(0, cipher.length() - 2) + "00"));
    }
}
