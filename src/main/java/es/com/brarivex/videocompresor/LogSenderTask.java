/*
 * Sends one log text to a remote HTTP endpoint in the background and hands the server's reply to
 * handleResponse on the main thread. doInBackground passes its parameters to sendLog, and the
 * resulting string, either the reply body or "error", arrives through onPostExecute.
 */
package es.com.brarivex.videocompresor;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LogSenderTask extends AsyncTask {

    /**
     * The log server's address; the system property videocompresor.logUrl points it elsewhere,
     * such as at the stand-in in stubs/logserver.
     */
    protected String endpointUrl = System.getProperty("videocompresor.logUrl", "http://www.logs-server.example/videocompres/enviar_mail.php");

    /**
     * Posts args[0] as the form field log_de_la_aplicacion_videocompres, URL-encoded as UTF-8, and
     * returns the reply lines, each followed by '\r', so a reply of "ok" comes back as "ok\r". Any
     * exception, including one from an empty args array, yields "error".
     */
    protected String sendLog(String... args){

        HttpURLConnection connection = null;
        try{

            URL url = new URL(endpointUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            // String.valueOf turns a null first argument into the text "null" instead of failing.
            dataOutputStream.writeBytes("log_de_la_aplicacion_videocompres="+URLEncoder.encode(String.valueOf(args[0]), "UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();

            InputStream inputStream = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer result = new StringBuffer();
            String line = "";

            while ((line = rd.readLine()) != null) {
                result.append(line);
                result.append('\r');
            }

            rd.close();

            return result.toString();

        }catch(Exception e){
            return "error";
        }finally{
            if (connection != null)
                connection.disconnect();  // cierra también sus flujos
        }

    }

    protected void handleResponse(String result){
        super.onPostExecute(result);
    }

    /**
     * The cast requires the parameters array to be a real String[], as in execute(new
     * String[]{text}).
     */
    protected Object doInBackground(Object[] args){
        return sendLog((String[])args);
    }

    protected void onPostExecute(Object result){
        handleResponse((String)result);
    }
}
