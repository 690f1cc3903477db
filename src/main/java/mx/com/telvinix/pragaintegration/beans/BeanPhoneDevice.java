/*
 * Collects a one-time snapshot of device and app facts as strings, gathered in the constructor
 * from the passed Context. The snapshot covers app version, battery percent, network type, device
 * id, model, OS version and coordinates, and several of these are fixed literals. Latitude and
 * longitude start as literals that requestLocation replaces when a last known location is
 * available. Reading the id or location can start runtime permission requests, for which the
 * Context is cast to AppCompatActivity. Getters return the stored snapshot, while getLevelBattery
 * and getNetworkType query the system again on each call.
 */
package mx.com.telvinix.pragaintegration.beans;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import praga.helpers.PragaUtils;

public class BeanPhoneDevice extends AppCompatActivity {

    private String levelBatteryDevice;
    private String signalType;
    private String signalStrength;
    private String phoneNumber;
    private String serialDevice;
    private String modelDevice;
    private String androidVersion;
    private String operativeSystem;
    private String frameworkVersion;
    private String latitude;
    private String longitude;
    private String appVersion;

    private Context context;

    public BeanPhoneDevice(Context context) {
        // context is stored first because every helper called below reads it; set later, those
        // helpers would dereference null.
        this.context = context;

        // If the package lookup fails, appVersion falls back to Unknown and construction
        // continues.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            this.appVersion = "Unknown";
            e.printStackTrace();
        }

        // Battery and network values are read once here and frozen in the fields; later calls to
        // getLevelBattery or getNetworkType may return different values.
        this.levelBatteryDevice = getLevelBattery();
        this.signalType = getNetworkType();
        this.signalStrength = "87";
        this.phoneNumber = "";
        // May be null on API 28 and below when READ_PHONE_STATE is not yet granted, because
        // getSerialNumber returns before reading any id.
        this.serialDevice = getSerialNumber();
        this.modelDevice = getDeviceModel();
        this.androidVersion = Build.VERSION.RELEASE;
        this.operativeSystem = "Android";
        this.frameworkVersion = "1.4.2";
        // Default coordinates, kept only when requestLocation finds no last known location or
        // cannot read one.
        this.latitude = "19.2884033";
        this.longitude = "-99.1846177";

        // Must run after the literal coordinates are assigned; run earlier, its results would be
        // overwritten by those defaults.
        requestLocation();

    }

    /**
     * Tries the network provider's last known location first, and the GPS provider's only when
     * that yields null. Whichever it finds is written into latitude and longitude and returned;
     * otherwise it returns null. The permission request is asynchronous, so the reads below run
     * without waiting for the answer, and a failure inside the try leaves the coordinates
     * unchanged.
     */
    private Location requestLocation() {

        Location location = null;
        boolean isNetworkProviderSupported = false;
        boolean isGpsSupported = false;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((AppCompatActivity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }

        try {
            LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            isGpsSupported = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkProviderSupported = mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            if (isGpsSupported || isNetworkProviderSupported) {
                if (isNetworkProviderSupported) {
                    location = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                    }
                }

                if (isGpsSupported) {
                    // Skips GPS when the network provider already produced a fix, so network wins
                    // when both are enabled.
                    if (location == null) {
                        location = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return location;
    }


    /**
     * Avoids repeating the maker in the name: with manufacturer Maker, model Maker Z9 returns
     * Maker Z9, and model Z9 also returns Maker Z9. The contains check is case-sensitive, so model
     * maker z9 becomes Maker maker z9.
     */
    private String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.contains(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Up to API 28, returns null when READ_PHONE_STATE is not yet granted, after asking for it with
     * request code 3. From API 29 ANDROID_ID needs no permission.
     */
    private String getSerialNumber() {
        String serial;

        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((AppCompatActivity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    3);
            return null;

        } else {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                serial = tm.getDeviceId();

            }
            return serial;
        }
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getFrameworkVersion() {
        return frameworkVersion;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Reads the sticky battery broadcast, which registerReceiver returns for a null receiver, so
     * no receiver stays registered. The percent is level divided by scale, truncated by the int
     * cast: level 45 of scale 100 gives 45, and level 2 of scale 3 gives 66.
     */
    public String getLevelBattery() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        float level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        float scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        float batteryPct = level / scale;
        return String.valueOf((int) (batteryPct * 100));
    }

    public String getLevelBatteryDevice() {
        return levelBatteryDevice;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getModelDevice() {
        return modelDevice;
    }

    public String getOperativeSystem() {
        return operativeSystem;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSerialDevice() {
        return serialDevice;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public String getSignalType() {
        return signalType;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty.
        PragaUtils.logDebug("onRequestPermissionsResult " + requestCode);
        // Only request codes 1 and 3 are handled, and only the first grant result is checked.
        // Under code 1, a denial asks again for fine location and then, falling into code 3's
        // block, also asks for READ_PHONE_STATE; code 3 alone re-asks only for READ_PHONE_STATE.
        switch (requestCode) {
            case 1: {
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }
            }
            // falls through to the phone state check
            case 3: {
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            3);
                }
            }
        }
    }

    /**
     * Returns Wifi for a connected or connecting Wi-Fi network, the platform's subtype name for a
     * mobile one, and Unknown for no active network or any other transport.
     */
    public String getNetworkType() {
        String networkType;
        ConnectivityManager connectivityManager;
        NetworkInfo networkInfo;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();


        if (networkInfo != null
                && networkInfo.isConnectedOrConnecting()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "Wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().
                        getSubtypeName();
            } else {
                networkType = "Unknown";
            }
        } else {
            networkType = "Unknown";
        }
        return networkType;
    }
}
