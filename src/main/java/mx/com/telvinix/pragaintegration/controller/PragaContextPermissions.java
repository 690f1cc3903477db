/*
 * Activity that asks the user for one of two sets of runtime permissions and reports the outcome
 * to a PermissionListener. The listener lives in a static field, so every instance shares it.
 * Either the one-argument constructor or a "listener" Intent extra sets it. onCreate reads the
 * "action" extra and asks the system, using request code 100 for "general" and 101 for "audio".
 * onRequestPermissionsResult maps the code back to Permissions.GENERAL or AUDIO, tells the
 * listener whether the request was granted, and then finishes the activity.
 */
package mx.com.telvinix.pragaintegration.controller;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import mx.com.telvinix.pragaintegration.enums.Permissions;

import praga.helpers.PragaUtils;

public class PragaContextPermissions extends AppCompatActivity {
    private String action;
    /**
     * Static, so a listener stored through the constructor on one instance is seen by the instance
     * Android creates when the activity is started.
     */
    private static PermissionListener listener;

    /**
     * Android instantiates activities through this no-argument constructor.
     */
    public PragaContextPermissions() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null){

            action = intent.getStringExtra("action");
            // A listener carried in the Intent replaces the shared one; without the extra the
            // shared listener is kept.
            if (intent.hasExtra("listener"))
                listener = intent.getParcelableExtra("listener");
            if(action.equals("general")){

                PragaUtils.logDebug("Se piden permisos de geo y phone");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT}, 100);

            }else if(action.equals("audio")){

                PragaUtils.logDebug("Se piden permisos de audio");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 101);
            }

        }
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PragaUtils.logDebug("onRequestPermissionsResult "+requestCode);
        if(requestCode == 100) {
            // Result indexes follow the order of the array requested in onCreate. Bluetooth
            // connect exists from SDK 31 (Android 12) only; older versions always deny it.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || grantResults[2] == PackageManager.PERMISSION_GRANTED))) {
                if(listener!= null){
                    listener.onPermissionResult(true, Permissions.GENERAL);
                }
            }else {
                if (listener != null) {
                    listener.onPermissionResult(false, Permissions.GENERAL);
                }
            }
            // Finishing right after the callback closes this screen once the result has been
            // delivered; code 101 below does the same.
            finish();
        }else if(requestCode == 101){
            // The audio request covers only one permission. An empty result array, which the
            // system returns when a request is interrupted, counts as denied.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if(listener!= null){
                    listener.onPermissionResult(true, Permissions.AUDIO);
                }
            }else{
                if (listener != null) {
                    listener.onPermissionResult(false, Permissions.AUDIO);
                }
            }
            finish();
        }
    }

    /**
     * Creates an object only to store the shared listener; the static field keeps it for whichever
     * instance later handles the permission result.
     */
    public PragaContextPermissions(PermissionListener permListener){
        listener = permListener;
    }
}
