/*
 * Builds the sign pad view through its package and manager, draws a stroke with touch events, and
 * checks that getSign and clearSign work and that any other command throws.
 */
package com.lanvaria.agendaproappiframe903400.payments.getnet.gmini_sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.MotionEvent;

import com.facebook.react.bridge.ReadableMap;
import com.lanvaria.agendaproappiframe903400.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mx.com.telvinix.pragaintegration.controller.PragaSignPath;

import rn.ReactHost;

/** The sign pad view from its layout, its JS commands and its "topChange" event. */
@RunWith(RobolectricTestRunner.class)
public class SignViewManagerTest {
    private final ReactHost host = new ReactHost();
    private final SignViewManager manager = (SignViewManager) new SignViewPackage().createViewManagers(host.context).get(0);
    /**
     * View created by the host for tag 7; its events show up in host.lastEvent.
     */
    private final SignView view = host.view(manager, 7);

    private void touch(PragaSignPath pad, int action, float x, float y) {
        // Down and event times of 0 and no meta state; dispatching goes through the pad's normal
        // touch handling.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void getSignSendsThePadAsHexImageAndClearSignBlanksIt() {
        PragaSignPath pad = view.findViewById(R.id.signView);
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 200, 150);
        touch(pad, MotionEvent.ACTION_UP, 300, 100);
        assertFalse(pad.Empty());
        host.command(manager, view, "getSign");
        assertEquals("topChange", host.lastEvent().name);
        // The sign value is hex text of base64 text of a PNG, so decoding undoes the hex first and
        // then the base64.
        String hex = ((ReadableMap) host.lastEvent().data).getString("sign");
        byte[] base64 = new byte[hex.length() / 2];
        for (int i = 0; i < base64.length; i++) {
            base64[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The image is 480 by 300, not sized to the stroke, which spans 20 to 300.
        assertEquals(Arrays.asList(480, 300), Arrays.asList(image.getWidth(), image.getHeight()));

        host.command(manager, view, "clearSign");
        assertTrue(pad.Empty());
    }

    @Test
    public void unknownCommandThrows() {
        // saveSign is not a command the manager accepts.
        assertThrows(IllegalArgumentException.class, () -> host.command(manager, view, "saveSign"));
    }
}
