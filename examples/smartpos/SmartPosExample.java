/*
 * Runs three requests through the Smart POS SDK in turn: a sale, a print of its receipt and a
 * status check. Each doTrans starts the app's entry activity for a result. SmartPosHost.deliver
 * runs that activity and turns its answer into a response through api.onResult, so each request is
 * delivered before the next one is made.
 */
package smartpos;

import android.app.Activity;

import com.google.gson.Gson;

import mx.com.quavito.sdk.IPage;
import mx.com.quavito.sdk.SmartApi;
import mx.com.quavito.sdk.SmartApiFactory;
import mx.com.quavito.sdk.models.BaseResponse;
import mx.com.quavito.sdk.models.CheckStatusRequest;
import mx.com.quavito.sdk.models.PrintRequest;
import mx.com.quavito.sdk.models.SaleRequest;
import mx.com.quavito.sdk.models.SaleResponse;
import mx.com.quavito.smartpos.SmartEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A sale, its receipt printed, and its status checked, against the Smart POS app stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartPosExample {

    @Test
    public void saleReceiptAndStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartPosHost.install(activity);
        SmartApi api = SmartApiFactory.INSTANCE.createSmartApi(activity);

        SmartEntryActivity.card = "5555444433332222"; // the customer's card on the terminal
        api.doTrans(new SaleRequest("example", 249.90, 25.0, null, null, null, null, null, null, null, null, null,
                null, null, null, null));
        // The cast holds only if the app answered the sale; the folio, auth code and amount read
        // below come from this response.
        SaleResponse sale = (SaleResponse) show("sale", SmartPosHost.deliver(activity, api));

        IPage page = api.createPage();
        // Each row is one receipt line of two text units; the header's second unit is empty.
        String[][] receipt = {{"TIENDA DE EJEMPLO", ""}, {"Folio", sale.getFolioNumber()},
                {"Autorizacion", sale.getAuthCode()}, {"Total", "$" + sale.getAmount()}};
        for (String[] row : receipt) {
            IPage.ILine line = page.addLine();
            for (String text : row) {
                IPage.ILine.IUnit unit = page.createUnit();
                unit.setText(text);
                line.addUnit(unit);
            }
        }
        api.doTrans(new PrintRequest("example", page));
        show("print", SmartPosHost.deliver(activity, api));

        api.doTrans(new CheckStatusRequest("example", sale.getFolioNumber()));
        show("check status", SmartPosHost.deliver(activity, api));
    }

    /**
     * Prints the response's class name and its Gson JSON, and returns the same response so a
     * caller can keep it.
     */
    private static BaseResponse show(String what, BaseResponse response) {
        System.out.println(what + ": " + response.getClass().getSimpleName() + " " + new Gson().toJson(response));
        return response;
    }
}
