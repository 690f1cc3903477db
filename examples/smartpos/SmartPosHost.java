package smartpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import mx.com.quavito.sdk.SmartApi;
import mx.com.quavito.sdk.models.BaseResponse;
import mx.com.quavito.sdk.utils.Constants;
import mx.com.quavito.smartpos.SmartEntryActivity;
import mx.com.quavito.smartpos.providers.SmartContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays the device's part for the Smart POS app stand-in under Robolectric: installs the app, and carries the
 * intent a host activity started to the app's entry activity and the app's answer back.
 */
public final class SmartPosHost {

    /** What the app answered to the request the host started. */
    public static final class Result {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        Result(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private SmartPosHost() {}

    /** Installs the app: its entry activity answers the SDK's intent, its content provider is registered. */
    public static void install(Context context) {
        Uri uri = Uri.parse(Constants.INSTANCE.getURI());
        ComponentName entry = new ComponentName(Constants.INSTANCE.getPACKAGE_NAME(), SmartEntryActivity.class.getName());
        IntentFilter filter = new IntentFilter(Constants.INSTANCE.getACTION());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(uri.getScheme());
        filter.addDataAuthority(uri.getHost(), null);
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addActivityIfNotPresent(entry);
        packageManager.addIntentFilterForActivity(entry, filter);
        Robolectric.setupContentProvider(SmartContentProvider.class, SmartContentProvider.AUTHORITY);
    }

    /** Runs the app on the next intent the host started for a result; null when it started none. */
    public static Result run(Activity host) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started == null) return null;
        ShadowActivity app = shadowOf(Robolectric.buildActivity(SmartEntryActivity.class, started.intent).create().get());
        return new Result(started.requestCode, app.getResultCode(), app.getResultIntent());
    }

    /** Runs the app and hands its answer to the SDK: the response {@code api.onResult} makes of it. */
    public static BaseResponse deliver(Activity host, SmartApi api) {
        Result result = run(host);
        return api.onResult(result.requestCode, result.resultCode, result.data);
    }
}
