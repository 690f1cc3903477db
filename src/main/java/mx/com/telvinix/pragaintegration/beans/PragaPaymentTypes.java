/*
 * Holds one payment type as an id and a name, both strings; PragaHelperLogin fills them through
 * the setters while parsing the login response, and toString prints both.
 */
package mx.com.telvinix.pragaintegration.beans;

/**
 * Tipos de pago.
 */
public class PragaPaymentTypes {

    String id, name;
    public PragaPaymentTypes() {

    }
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "PragaPaymentTypes{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
