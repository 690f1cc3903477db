/*
 * Parses a response listing transactions into four summary strings (code, message, sales counter,
 * sales) and a list of PragaTransaction objects. For each array entry it copies the keys that are
 * present onto a new transaction. It then derives a PragaTypeTransaction from the url, response
 * and status fields before adding the entry to the list. Any exception is caught and printed, so
 * parsing stops at the first failure and the object keeps what was set up to then.
 */
package mx.com.telvinix.pragaintegration.beans;

import java.io.Serializable;
import java.util.ArrayList;

import mx.com.telvinix.pragaintegration.enums.PragaTypeTransaction;

import praga.helpers.FieldFormatter;
import praga.helpers.PragaUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bean para listas de transacciones.
 */

public class PragaListTransaction implements Serializable {

    /**
     * Package-private and filled only by the constructor; there are no setters.
     */
    String code, message, salesCounter, sales;
    ArrayList<PragaTransaction> lisTransaction;

    public PragaListTransaction(String response) {
        try {
            JSONObject jsonO = new JSONObject(response);
            // These four keys and "transactions" are required: getString and getJSONArray throw
            // when one is missing. lisTransaction is then never created, so getLisTransaction
            // returns null.
            code = jsonO.getString("code");
            message = jsonO.getString("message");
            salesCounter = jsonO.getString("salesCounter");
            sales = jsonO.getString("sales");
            JSONArray array = jsonO.getJSONArray("transactions");
            this.lisTransaction = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject transaction = array.getJSONObject(i);
                // Logs each raw entry before it is converted.
                PragaUtils.logDebug("teansacton mas " + transaction.toString());
                PragaTransaction tran = new PragaTransaction();
                if (!transaction.isNull("membership")) {
                    tran.setMemberShip(transaction.getString("membership"));
                }
                if (!transaction.isNull("currency")) {
                    tran.setCurrency(transaction.getString("currency"));
                }
                if (!transaction.isNull("cardTypeName")) {
                    tran.setCcType(transaction.getString("cardTypeName"));
                }
                if (!transaction.isNull("card")) {
                    tran.setCardMasked(transaction.getString("card"));
                }
                if (!transaction.isNull("issuingBank")) {
                    tran.setCardBank(transaction.getString("issuingBank"));
                }
                if (!transaction.isNull("ccNumber")) {
                    tran.setCcNumber(transaction.getString("ccNumber"));
                }
                if (!transaction.isNull("product")) {
                    tran.setProduct(transaction.getString("product"));
                }
                if (!transaction.isNull("paymentType")) {
                    tran.setPaymentType(transaction.getString("paymentType"));
                }
                if (!transaction.isNull("success")) {
                    tran.setSuccess(transaction.getBoolean("success"));
                }
                if (!transaction.isNull("operationType")) {
                    tran.setOperationType(transaction.getString("operationType"));
                }
                if (!transaction.isNull("response")) {
                    tran.setResponse(transaction.getString("response"));
                }
                if (!transaction.isNull("auth")) {
                    tran.setAuth(transaction.getString("auth"));
                }
                if (!transaction.isNull("folio")) {
                    tran.setFolio(transaction.getString("folio"));
                }
                if (!transaction.isNull("amount")) {
                    // The amount goes through FieldFormatter.formatAmount before it is stored, so
                    // getAmount returns the formatter's output rather than the raw value.
                    tran.setAmount(new FieldFormatter().formatAmount(transaction.getString("amount")));
                }
                if (!transaction.isNull("reference")) {
                    tran.setReference(transaction.getString("reference"));
                }
                if (!transaction.isNull("serialNumber")) {
                    tran.setSerialNumber(transaction.getString("serialNumber"));
                }
                if (!transaction.isNull("status")) {
                    tran.setStatus(transaction.getString("status"));
                }
                if (!transaction.isNull("date")) {
                    tran.setDate(transaction.getString("date"));
                }
                if (!transaction.isNull("url")) {
                    // Only runs when "url" is present, and then prefers "urlComplete" when that
                    // key is present too. Example: url "a" with urlComplete "b" stores "b"; url
                    // "a" with urlComplete null stores "a"; with no url, neither key is read.
                    tran.setUrl(transaction.getString(transaction.isNull("urlComplete") ? "url" : "urlComplete"));
                }
                if (!transaction.isNull("source")) {
                    tran.setSource(transaction.getString("source"));
                }
                // A url marks a payment link whatever the response says, so this check must come
                // before the response checks.
                if (tran.getUrl() != null) {
                    tran.setPragaTypeTransaction(PragaTypeTransaction.PAYMENTLINK);
                } else {
                    // response must be set when there is no url. If it is absent, getResponse() is
                    // null and equals throws NullPointerException. The outer catch then ends the
                    // loop, and this entry and every later one are left out of the list.
                    if (tran.getResponse().equals("APROBADA")) {
                        tran.setPragaTypeTransaction(PragaTypeTransaction.SELL);
                    } else if (tran.getResponse().equals("refound")) {
                        // Status is read only for "refound" entries, and it must be non-null there
                        // for the same reason. Example: response "refound" with status "REVERSADA"
                        // becomes ERROR with its response rewritten to "reverso"; any other status
                        // gives CANCELLATION.
                        if (tran.getStatus().equals("REVERSADA")) {
                            tran.setPragaTypeTransaction(PragaTypeTransaction.ERROR);
                            tran.setResponse("reverso");
                        } else {
                            tran.setPragaTypeTransaction(PragaTypeTransaction.CANCELLATION);
                        }
                    } else if (tran.getResponse().contains("error") || tran.getResponse().contains("DENEGADA") || tran.getResponse().contains("REVERSADA")) {
                        // Matches substrings, not whole values, so "DENEGADA POR BANCO" also
                        // counts. A response that matches none of these cases leaves
                        // pragaTypeTransaction null.
                        tran.setPragaTypeTransaction(PragaTypeTransaction.ERROR);
                    }
                }
                lisTransaction.add(tran);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCode() {
        return code;
    }

    public ArrayList<PragaTransaction> getLisTransaction() {
        return lisTransaction;
    }

    public String getMessage() {
        return message;
    }

    public String getSales() {
        return sales;
    }

    public String getSalesCounter() {
        return salesCounter;
    }

    @Override
    public String toString() {
        return "PragaListTransaction{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", salesCounter='" + salesCounter + '\'' +
                ", sales='" + sales + '\'' +
                ", lisTransaction=" + lisTransaction +
                '}';
    }

}
