/*
 * Serializable holder for an error: an identifier, a description and a flag saying whether an
 * error happened. Fields start null and false and change only through the setters; toString prints
 * all three.
 */
package mx.com.telvinix.pragaintegration.beans;

import java.io.Serializable;

/**
 * Bean para los errores.
 */
public class PragaError implements Serializable {

    private String id;
    private String description;
    /**
     * False by default, so a new instance reports no error until setError(true) is called.
     */
    private boolean error;

    public PragaError() {
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public boolean isError() {
        return error;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "PragaError{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", isError=" + error +
                '}';
    }
}
