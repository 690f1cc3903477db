/*
 * Requests the app's runtime permissions in one batch and reports a single combined result. The
 * caller passes a PermissionListener as the "action" extra. onCreate builds the list, adding
 * Bluetooth scan and connect only on Android 12 and later. When the answer for request code 200
 * arrives, the listener gets true only if every permission was granted, tagged
 * Permissions.GENERAL, and the activity then closes.
 */
package mx.com.telvinix.pragaintegration.controller

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import mx.com.telvinix.pragaintegration.enums.Permissions
import praga.helpers.PragaUtils

class PragaActivityPermissions : AppCompatActivity() {

    /**
     * Lets onRequestPermissionsResult ignore answers to other requests.
     */
    private val requestCode = 200

    private lateinit var listenerPermissionsListener: PermissionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the caller did not supply the "action" extra.
        listenerPermissionsListener = intent.getParcelableExtra<PermissionListener>("action")!!

        // Construir el arreglo de permisos
        val permissions = mutableListOf<String>()
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist as runtime permissions only from API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        permissions.add(Manifest.permission.READ_PHONE_STATE)
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)


        // Solicitar permisos
        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PragaUtils.logDebug("onRequestPermissionsResult ${requestCode} - ${permissions}")
        if (requestCode == this.requestCode) {
            // An interrupted request gives an empty result, which counts as denied.
            val permission = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            listenerPermissionsListener.onPermissionResult(permission, Permissions.GENERAL)
            // Closes this activity after reporting, returning control to the caller.
            onBackPressed()
        }
    }
}
