/*
 * Receives a request's outcome: the response text, or an error code on failure.
 */
package http;

import mx.com.telvinix.pragaintegration.enums.PragaErrorMessage;

public interface ResponseCallback {
    void onResponse(String response);

    void onError(PragaErrorMessage error);
}
