/*
 * Forwards each LED setter and query one-to-one to a.LedController, built from the Context passed
 * in, adding no logic of its own.
 */
package led;

import android.content.Context;

public class LedController {
    /**
     * Created once in the constructor and used by every method.
     */
    private a.LedController leds;

    public LedController(Context context){
        leds = new a.LedController(context);
    }
    public void setBlueLed(boolean bln){
        leds.setBlue(bln);
    }
    public void setGreenLed(boolean bln){
        leds.setGreen(bln);
    }
    public  void setRedLed(boolean bln){
        leds.setRed(bln);
    }
    public void setYellowLed(boolean bln){
        leds.setYellow(bln);
    }
    public boolean isRedLedOn(){
        return leds.isRed();
    }
    public boolean isYellowLedOn(){
        return leds.isYellow();
    }
    public boolean isAllLedHidden(){
        return leds.isAllOff();
    }
    public boolean isAllLedShown(){
        return leds.isAllOn();
    }
    public boolean isBlueLedOn(){
        return leds.isBlue();
    }
    public boolean isGreenLedOn(){
        return leds.isGreen();
    }

}
