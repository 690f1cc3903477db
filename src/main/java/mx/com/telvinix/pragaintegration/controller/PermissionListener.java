/*
 * Callback that receives a grant result for one Permissions group; it is Parcelable so an
 * implementation can travel as an Intent extra.
 */
package mx.com.telvinix.pragaintegration.controller;

import android.os.Parcelable;

import mx.com.telvinix.pragaintegration.enums.Permissions;

public interface PermissionListener extends Parcelable {

    void onPermissionResult(boolean permitsGranted, Permissions permission);
}
