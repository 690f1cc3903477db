/*
 * Exposes SignView to React Native under the name SignViewManager. It creates one SignView per
 * component instance, registers the native topChange event that SignView emits, and routes the
 * string commands getSign and clearSign to the matching methods on the target view.
 */
package com.lanvaria.agendaproappiframe903400.payments.getnet.gmini_sign;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

import javax.annotation.Nonnull;

public class SignViewManager extends SimpleViewManager<SignView> {
    public static final String REACT_CLASS = "SignViewManager";
    ReactApplicationContext mCallerContext;

    public SignViewManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    public SignView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new SignView(reactContext);
    }

    @Nullable
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Registers topChange, the exact name SignView.getSign passes to receiveEvent, as a
        // bubbling event, so the two strings must stay in step.
        return MapBuilder.<String, Object>builder()
                .put(
                        "topChange",
                        MapBuilder.of(
                                "sign","onChange"
                        )
                )
                .build();
    }

    @Override
    public void receiveCommand(@Nonnull SignView root, String commandId, @androidx.annotation.Nullable ReadableArray args) {
        Assertions.assertNotNull(root);
        // args must be non-null even though neither command reads it, so callers have to pass an
        // array, which may be empty.
        Assertions.assertNotNull(args);
        switch (commandId) {
            case "getSign":
                root.getSign();
                break;
            case "clearSign":
                root.clearSign();
                break;
            default:
                // Any other command name throws instead of being silently ignored.
                throw new IllegalArgumentException(String.format("Unsupported command %s received by %s.", commandId, getClass().getSimpleName()));
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
