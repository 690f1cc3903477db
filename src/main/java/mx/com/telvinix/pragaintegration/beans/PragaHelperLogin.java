/*
 * Builds the logged-in user's profile from a login response and keeps the user name and password
 * passed in alongside the parsed fields. The constructor stores the two arguments first. It then
 * reads each profile key only when present and not JSON null, builds a list of payment types from
 * a nested array, and picks up errorCode and message last. Every parse failure is caught and
 * printed, so the caller gets an object that may be only partly filled. There are getters but no
 * setters, so the fields are fixed after construction.
 */
package mx.com.telvinix.pragaintegration.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Datos del usuario una vez logueado.
 */
public class PragaHelperLogin {

    /**
     * The response key is "taxType", but the field and its getter are spelled taxtType.
     */
    private String user, password, id, taxtType, name, middleName, lastName, mothersName, commercialName,
            cellPhone, rfc, email, idSeller;
    /**
     * Stays null, not empty, when the response has no paymentTypes key or that key is JSON null;
     * an empty array gives an empty list.
     */
    private ArrayList<PragaPaymentTypes> paymentTypes;
    private String errorCode, message;

    public PragaHelperLogin(String response, String user, String password) {
        // Assigned before parsing, so these two values are kept even when the response cannot be
        // parsed.
        this.user = user;
        this.password = password;
        try {

            JSONObject jsonO = new JSONObject(response);

            if (!jsonO.isNull("id")) {
                this.id = jsonO.getString("id");
            }
            if (!jsonO.isNull("taxType")) {
                this.taxtType = jsonO.getString("taxType");
            }
            if (!jsonO.isNull("name")) {
                this.name = jsonO.getString("name");
            }
            if (!jsonO.isNull("middleName")) {
                this.middleName = jsonO.getString("middleName");
            }
            if (!jsonO.isNull("lastName")) {
                this.lastName = jsonO.getString("lastName");
            }
            if (!jsonO.isNull("mothersName")) {
                this.mothersName = jsonO.getString("mothersName");
            }
            if (!jsonO.isNull("commercialName")) {
                this.commercialName = jsonO.getString("commercialName");
            }
            if (!jsonO.isNull("cellPhone")) {
                this.cellPhone = jsonO.getString("cellPhone");
            }
            if (!jsonO.isNull("rfc")) {
                this.rfc = jsonO.getString("rfc");
            }
            if (!jsonO.isNull("email")) {
                this.email = jsonO.getString("email");
            }
            if (!jsonO.isNull("paymentTypes")) {
                JSONArray arrayPaymentTypes = jsonO.getJSONArray("paymentTypes");
                this.paymentTypes = new ArrayList<>();
                for (int i = 0; i < arrayPaymentTypes.length(); i++) {
                    JSONObject paymentType = arrayPaymentTypes.getJSONObject(i);
                    PragaPaymentTypes pragaPaymentTypes = new PragaPaymentTypes();
                    // Each entry must hold an "id" object with a string "idPaymentType" and a
                    // string "name". A missing key throws and ends the loop, keeping the entries
                    // added so far. Example: {"id":{"idPaymentType":"3"},"name":"Tarjeta"} becomes
                    // a PragaPaymentTypes with id "3" and name "Tarjeta".
                    pragaPaymentTypes.setId(paymentType.getJSONObject("id").getString("idPaymentType"));
                    pragaPaymentTypes.setName(paymentType.getString("name"));
                    this.paymentTypes.add(pragaPaymentTypes);
                }
            }
            // Read after the payment types, so a failure inside that loop leaves errorCode and
            // message null even if the response carried them.
            if (!jsonO.isNull("errorCode")) {
                this.errorCode = jsonO.getString("errorCode");
            }
            if (!jsonO.isNull("message")) {
                this.message = jsonO.getString("message");
            }


        } catch (Exception e) {
            // Catches Exception, not only JSONException, so failures in the payment-type loop are
            // caught here too.
            e.printStackTrace();
        }
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getCommercialName() {
        return commercialName;
    }

    public String getEmail() {
        return email;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getId() {
        return id;
    }

    public String getIdSeller() {
        return idSeller;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMessage() {
        return message;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getMothersName() {
        return mothersName;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public ArrayList<PragaPaymentTypes> getPaymentTypes() {
        return paymentTypes;
    }

    public String getRfc() {
        return rfc;
    }

    public String getTaxtType() {
        return taxtType;
    }

    public String getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "PragaHelperLogin{" +
                "user='" + user + '\'' +
                ", password='" + password + '\'' +
                ", id='" + id + '\'' +
                ", taxtType='" + taxtType + '\'' +
                ", name='" + name + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", mothersName='" + mothersName + '\'' +
                ", commercialName='" + commercialName + '\'' +
                ", cellPhone='" + cellPhone + '\'' +
                ", rfc='" + rfc + '\'' +
                ", email='" + email + '\'' +
                ", idSeller='" + idSeller + '\'' +
                ", paymentTypes=" + paymentTypes +
                ", errorCode=" + errorCode +
                ", message=" + message +
                '}';
    }

}
