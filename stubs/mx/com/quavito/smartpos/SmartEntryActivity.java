// Stand-in for the Smart POS payment app: its entry activity (action mx.com.quavito.smart.entry) answering the SDK.
package mx.com.quavito.smartpos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import mx.com.quavito.smartpos.providers.SmartContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the request (the INCOMING_MESSAGE extra, else the message stored in the provider), carries it out and
 * answers with a "data" extra: {"idReport": n, "data": {..., "code", "message"}}, the read band answer flat.
 */
public class SmartEntryActivity extends Activity {

    /** Track of the card the run swipes on the terminal's reader; null when no card is presented. */
    public static String cardBand;
    /** Number of the card the customer presents for a sale; null when no card is presented. */
    public static String card;

    private static final Map<String, JSONObject> SALES = new LinkedHashMap<>(); // by order id
    private static final Random RANDOM = new Random();
    private static int lastFolio = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("INCOMING_MESSAGE");
        if (message == null) message = storedMessage();
        JSONObject answer, reply;
        try {
            JSONObject request = new JSONObject(message);
            int idReport = request.getInt("idReport");
            answer = answer(idReport, request.opt("data"));
            reply = idReport == 11 ? answer : new JSONObject().put("idReport", idReport).put("data", answer);
        } catch (JSONException e) {
            answer = reply = failure("Solicitud inválida");
        }
        int result = "0".equals(answer.optString("code")) ? RESULT_OK : RESULT_CANCELED;
        setResult(result, new Intent().putExtra("data", reply.toString()));
        finish();
    }

    private String storedMessage() {
        Uri uri = Uri.parse("content://" + SmartContentProvider.AUTHORITY + "/message");
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    ? cursor.getString(cursor.getColumnIndexOrThrow(SmartContentProvider.COLUMN)) : "";
        }
    }

    private static synchronized JSONObject answer(int idReport, Object data) throws JSONException {
        JSONObject request = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        switch (idReport) {
            case 0: { // sale
                if (card == null) return failure("No se detectó tarjeta");
                double amount = request.getDouble("amount") + request.optDouble("tip", 0);
                JSONObject sale = new JSONObject()
                        .put("orderId", UUID.randomUUID().toString())
                        .put("folioNumber", String.valueOf(++lastFolio))
                        .put("authCode", String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)))
                        .put("amount", String.format(Locale.US, "%.2f", amount))
                        .put("spanRoute", card.substring(0, 6) + "******" + card.substring(card.length() - 4))
                        .put("transType", "VENTA")
                        .put("transDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                SALES.put(sale.getString("orderId"), sale);
                return approved(new JSONObject(sale.toString()), "Venta aprobada");
            }
            case 2: { // cancel
                JSONObject sale = SALES.get(request.optString("orderId"));
                if (sale == null) return failure("Orden no encontrada");
                if (sale.has("canceled")) return failure("La orden ya fue cancelada");
                sale.put("canceled", true);
                return approved(new JSONObject(sale.toString()).put("transType", "CANCELACION")
                        .put("authCode", String.format(Locale.US, "%06d", RANDOM.nextInt(1000000))), "Cancelación aprobada");
            }
            case 3: { // reprint
                JSONObject sale = SALES.get(request.optString("orderId"));
                if (sale == null) return failure("Orden no encontrada");
                return approved(new JSONObject(sale.toString()).put("reprintModule", "REIMPRESION"), "Voucher reimpreso");
            }
            case 4: { // print: a Base64 PNG
                byte[] png = Base64.decode(String.valueOf(data), Base64.DEFAULT);
                Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
                if (image == null) return failure("Imagen no válida");
                return approved(new JSONObject(), "Impreso " + image.getWidth() + "x" + image.getHeight());
            }
            case 5: case 6: case 7: case 8: // navigation keys, status bar, show navigation bar, show status bar
                return approved(new JSONObject().put("key", request.optInt("key")).put("enable", request.optBoolean("enable")),
                        request.optBoolean("enable") ? "Habilitado" : "Deshabilitado");
            case 9: { // check status by folio
                for (JSONObject sale : SALES.values()) {
                    if (sale.getString("folioNumber").equals(request.optString("folioId"))) {
                        return approved(new JSONObject(sale.toString()),
                                sale.has("canceled") ? "Transacción cancelada" : "Transacción aprobada");
                    }
                }
                return failure("Folio no encontrado");
            }
            case 10: { // settlement: closes the approved sales not yet settled
                int count = 0;
                double total = 0;
                for (JSONObject sale : SALES.values()) {
                    if (sale.has("canceled") || sale.has("settled")) continue;
                    sale.put("settled", true);
                    count++;
                    total += Double.parseDouble(sale.getString("amount"));
                }
                return approved(new JSONObject().put("count", count).put("total", String.format(Locale.US, "%.2f", total)),
                        "Cierre: " + count + " ventas, " + String.format(Locale.US, "%.2f", total));
            }
            case 11: // read band
                if (cardBand == null) return failure("No se detectó tarjeta").put("success", false);
                return approved(new JSONObject().put("value", cardBand).put("type", "BAND").put("success", true), "Banda leída");
            default:
                return failure("Operación no soportada");
        }
    }

    private static JSONObject approved(JSONObject answer, String message) throws JSONException {
        return answer.put("code", "0").put("message", message);
    }

    private static JSONObject failure(String message) {
        try {
            return new JSONObject().put("code", "1").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
