/*
 * Hosts a signature drawing area inflated from a layout and offers two actions: getSign reads the
 * drawn signature as a string from the PragaSignPath child and sends it to JavaScript as a
 * topChange event for this view's id, and clearSign wipes that canvas.
 */
package com.lanvaria.agendaproappiframe903400.payments.getnet.gmini_sign;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lanvaria.agendaproappiframe903400.R;

import mx.com.telvinix.pragaintegration.controller.PragaSignPath;

public class SignView extends LinearLayout {
    private Context context;

    public SignView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void init() {
        // Attaches the layout's children to this view, so the signView lookups in getSign and
        // clearSign only find a view once the constructor has run init.
        inflate(context, R.layout.getnet_gmini_sign, this);
    }

    public void getSign() {
        View view = findViewById(R.id.signView);
        PragaSignPath gmiSignView = findViewById(R.id.signView);

        WritableMap event = Arguments.createMap();
        event.putString("sign", gmiSignView.setCodeImage(view));
        // The cast needs a React context; SignViewManager builds this view with a
        // ThemedReactContext, which is one.
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(),"topChange", event);
    };

    public void clearSign() {
        PragaSignPath gmiSignView = findViewById(R.id.signView);
        gmiSignView.clearCanvas();
    }
}
