package led;

import android.app.ActivityManager;
import android.content.Context;

public class LedController {
    private ActivityManager activityManager;

    public LedController(android.content.Context context){
        activityManager = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
    }
    public void setBlueLed(boolean bln){
        activityManager.showBlue(bln);
    }
    public void setGreenLed(boolean bln){
        activityManager.showGreen(bln);
    }
    public  void setRedLed(boolean bln){
        activityManager.showRed(bln);
    }
    public void setYellowLed(boolean bln){
        activityManager.showYellow(bln);
    }
    public boolean isRedLedOn(){
        return activityManager.isRedLedShow();
    }
    public boolean isYellowLedOn(){
        return activityManager.isYellowLedShow();
    }
    public boolean isAllLedHidden(){
        return activityManager.isAllLedHide();
    }
    public boolean isAllLedShown(){
        return activityManager.isAllLedShow();
    }
    public boolean isBlueLedOn(){
        return activityManager.isBlueLedShow();
    }
    public boolean isGreenLedOn(){
        return activityManager.isGreenLedShow();
    }

}
