package praga.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigInteger;

import crypto.CryptoUtils;
import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.controller.PragaSignPath;

/** P18 the sign pad, C1 CryptoUtils. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignAndCryptoTest {

    private static void touch(View view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Stroke colour (blue) rather than the white background. */
    private static boolean inked(Bitmap image, int x, int y) {
        int pixel = image.getPixel(x, y);
        return Color.red(pixel) < 128 && Color.blue(pixel) > 200;
    }

    @Test
    public void signPadDrawsClearsAndExportsHexOfABase64Png() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.getnet_gmini_sign);
        PragaSignPath pad = activity.findViewById(R.id.signView);
        pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 300, 150);
        assertTrue(pad.Empty());

        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 90);
        touch(pad, MotionEvent.ACTION_UP, 120, 90);
        touch(pad, MotionEvent.ACTION_DOWN, 200, 40);
        touch(pad, MotionEvent.ACTION_UP, 200, 40);
        assertFalse(pad.Empty());

        String hex = pad.setCodeImage(pad);
        String base64 = new String(new BigInteger(hex, 16).toByteArray());
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(300, image.getWidth());
        assertEquals(150, image.getHeight());
        assertTrue(inked(image, 20, 20) && inked(image, 120, 90) && inked(image, 200, 40));
        assertEquals(Color.WHITE, image.getPixel(250, 130));

        pad.clearCanvas();
        assertTrue(pad.Empty());
    }

    @Test
    public void cryptoUtilsRoundTripsAndRefusesWhatItDidNotMake() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        String plain = "{\"token\":\"ak\",\"userId\":\"ñandú\"}";
        String cipher = CryptoUtils.encrypt(context, plain);
        assertTrue(cipher.matches("[0-9A-F]+"));
        assertFalse(cipher.contains("616B"));
        assertEquals(plain, CryptoUtils.decrypt(context, cipher));
        assertEquals("", CryptoUtils.decrypt(context, cipher.substring(0, cipher.length() - 2) + "00"));
    }
}
