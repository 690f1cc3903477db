/*
 * Registers four payment modules with React Native. The framework calls createNativeModules with
 * the app's ReactApplicationContext, and each module is built with that same context. The package
 * adds no views.
 */
package com.lanvaria.agendaproappiframe903400.payments;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lanvaria.agendaproappiframe903400.payments.getnet.GetnetGMiniModule;
import com.lanvaria.agendaproappiframe903400.payments.haulmer.HaulmerModule;
import com.lanvaria.agendaproappiframe903400.payments.netpay.NetpayModule;
import com.lanvaria.agendaproappiframe903400.payments.sumup.SumUpModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PaymentsPackage implements ReactPackage {
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native UI components are offered, so the list is empty.
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new list holding a new instance of each module; the type witness
        // fixes the element type as NativeModule.
        return Arrays.<NativeModule>asList(
                new GetnetGMiniModule(reactContext),
                new HaulmerModule(reactContext),
                new NetpayModule(reactContext),
                new SumUpModule(reactContext)
        );
    }
}
