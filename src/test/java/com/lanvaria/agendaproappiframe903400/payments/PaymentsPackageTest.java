/*
 * Builds the payments package's native modules with a bare test React context and checks their
 * names.
 */
package com.lanvaria.agendaproappiframe903400.payments;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rn.ReactHost;

/** The package registers the four payment modules under the names JS finds them by. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsPackageTest {
    @Test
    public void createsTheFourModules() {
        List<String> names = new ArrayList<>();
        for (NativeModule module : new PaymentsPackage().createNativeModules(new ReactHost().context)) {
            names.add(module.getName());
        }
        // The list is compared in order, so createNativeModules must keep returning the modules in
        // this order.
        assertEquals(Arrays.asList("GetnetGMiniModule", "HaulmerModule", "NetpayModule", "SumUpModule"), names);
    }
}
