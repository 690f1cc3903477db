/*
 * Switches four indicator LEDs by broadcasting one Android intent per colour, each with a boolean
 * extra. It also keeps the last requested state of each colour, so the getters and the all-on and
 * all-off checks answer without asking the device.
 */
package a;

import android.content.Context;
import android.content.Intent;

public class LedController {
    private Context context;
    /**
     * All four flags start false, so isAllOff is true until a setter is called.
     */
    private boolean blueOn;
    private boolean yellowOn;
    private boolean greenOn;
    private boolean redOn;

    public LedController(Context context) {
        this.context = context;
    }

    public void setBlue(boolean open) {
        // The flag is stored before the broadcast, so it holds the requested state whether or not
        // any receiver acts on the intent.
        this.blueOn = open;
        Intent intent = new Intent("sim.com.ACTION_SHOW_BLUE");
        intent.putExtra("showBlue", open);
        this.context.sendBroadcast(intent);
    }

    public void setYellow(boolean open) {
        this.yellowOn = open;
        Intent intent = new Intent("sim.com.ACTION_SHOW_YELLOW");
        intent.putExtra("showYellow", open);
        this.context.sendBroadcast(intent);
    }

    public void setGreen(boolean open) {
        this.greenOn = open;
        Intent intent = new Intent("sim.com.ACTION_SHOW_GREEN");
        intent.putExtra("showGreen", open);
        this.context.sendBroadcast(intent);
    }

    public void setRed(boolean open) {
        this.redOn = open;
        Intent intent = new Intent("sim.com.ACTION_SHOW_RED");
        intent.putExtra("showRed", open);
        this.context.sendBroadcast(intent);
    }

    /**
     * True only when all four were last set on. Any mix of on and off gives false here and in
     * isAllOff.
     */
    public boolean isAllOn() {
        if ((((this.blueOn && this.yellowOn) && this.greenOn) && this.redOn) == true) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAllOff() {
        if (((!this.blueOn && !this.yellowOn) && !this.greenOn) && !this.redOn) {
            return true;
        }
        return false;
    }

    public boolean isBlue() {
        return this.blueOn;
    }

    public boolean isYellow() {
        return this.yellowOn;
    }

    public boolean isGreen() {
        return this.greenOn;
    }

    public boolean isRed() {
        return this.redOn;
    }
}
