/*
 * Runs one HTTP request off the main thread and reports the text it read to a ResponseCallback on
 * the main thread. doInBackground stores the body it reads in the response field, and
 * onPostExecute ignores its result argument and inspects that field instead. A null or empty
 * response goes to onError with E002, a response containing a fixed error phrase goes to onError
 * with E003, and anything else goes to onResponse. POST sends the JSON body with a bearer token;
 * GET reads with 15-second timeouts.
 */
package http;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import mx.com.telvinix.pragaintegration.enums.ConnectionType;
import mx.com.telvinix.pragaintegration.enums.PragaErrorMessage;
import mx.com.telvinix.pragaintegration.utilities.Constants;

import params.RequestParams;
import praga.helpers.PragaUtils;

public class HttpRequestTask extends AsyncTask implements Constants {
    private RequestParams params;
    private ResponseCallback callback;
    private String body;
    private String baseUrl;
    private String response;
    private String endpoint;
    private ConnectionType connectionType;

    /**
     * Only stores the inputs; the request starts when the task is executed. response begins as an
     * empty string, which POST appends to.
     */
    public  HttpRequestTask(String body,String endpoint, String baseUrl, ConnectionType connectionType, ResponseCallback callback, RequestParams requestParams){
        PragaUtils.logDebug("Se somete post \n"+baseUrl+"\n"+endpoint+"\n"+body);
        this.body = body;
        this.baseUrl = baseUrl;
        this.callback = callback;
        this.connectionType = connectionType;
        this.endpoint = endpoint;
        this.params = requestParams;
        this.response = "";
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        if(this.connectionType == ConnectionType.POST) {
            URL object = null;
            OutputStreamWriter wr = null;
            BufferedReader rd = null;
            HttpURLConnection con = null;
            try {
                object = new URL(baseUrl + endpoint);
                con = (HttpURLConnection) object.openConnection();
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                // The getKeys endpoint is authorized with a token derived from the environment of
                // baseUrl; every other endpoint uses the token in params.
                if(!"administration/device/getKeys".equals(endpoint)) {
                    PragaUtils.logDebug("S - [redacted]");
                    con.setRequestProperty("Authorization", "Bearer " + params.getToken());
                }else{
                    PragaUtils.logDebug("N - [redacted]");
                    con.setRequestProperty("Authorization", "Bearer " + PragaUtils.getBearerToken(PragaUtils.environmentFromUrl(baseUrl)));
                }

                wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(body);
                wr.flush();

                int status= con.getResponseCode();
                PragaUtils.logDebug("status= " + status);
                // Bodies for 400, 401 and 404 come from the error stream; any other error status
                // makes getInputStream throw, which is caught below and leaves response as read so
                // far, usually empty.
                if(status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                   rd = new BufferedReader(new InputStreamReader((con.getErrorStream())));
                } else {
                   rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                }

                String line = "";
                while ((line = rd.readLine()) != null) {
                    // Lines are joined with no separator, so line breaks in a POST body are
                    // dropped.
                    response += line;
                }
            }catch (Exception ex){
                PragaUtils.logDebug("Error: " + ex);
                ex.printStackTrace();
            }finally {
                try {
                    if(wr != null) {
                        wr.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if(rd != null) {
                        rd.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }else if(this.connectionType == ConnectionType.GET){
            URL object = null;
            URLConnection con = null;
            BufferedReader rd = null;
            try {
                object = new URL(baseUrl+endpoint);
                con = object.openConnection();
                con.setConnectTimeout(15 * 1000); // 15 seconds
                con.setReadTimeout(15 * 1000);
                rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // If the body is empty, the first readLine returns null, response becomes null and
                // the loop is skipped, which later yields E002.
                response = rd.readLine();
                String line;
                while (response != null && (line = rd.readLine()) != null) {
                    response += "\n" + line;
                }
                rd.close();
                return  response;
            } catch (Exception  ex) {
                PragaUtils.logDebug("Error: " + ex);
                ex.printStackTrace();
            }finally {
                try {
                    if(rd != null) {
                        rd.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // POST always ends here with null, so the result passed on is unused; onPostExecute relies
        // on the response field.
        return null;
    }
    @Override
    protected void onPostExecute(Object result){
        super.onPostExecute(result);
        PragaUtils.logDebug("ServiceHelper response "+response);
        // Checks run in order, empty first and then the error phrase, so a body containing that
        // phrase never reaches onResponse.
        if(response == null || response.equals("")){
            callback.onError(PragaErrorMessage.PRAGA_E002);
        }else if(response.contains("Ha ocurrido un error al procesar su solicitud.")){
            callback.onError(PragaErrorMessage.PRAGA_E003);
        }else{
            callback.onResponse(response);
        }
    }
}
