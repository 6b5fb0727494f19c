/*
 * Sends a form-encoded HTTP POST on an AsyncTask as soon as an instance is built, and reports back
 * through overridable hook methods. The constructor starts the task and a watchdog thread. The
 * task's doInBackground runs httpResquetPost, and its result reaches onHttpClientPostResult
 * through onPostExecute. After 15 seconds the watchdog disconnects the shared httpClient
 * connection and cancels the task, so onCancelled calls onHttpClientPostTimeOut. Both the result
 * path and the timeout path end in onHttpClientPostEnd unless a subclass override skips super.
 */
package com.portal.ability.internet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public abstract class HttpClientPost {
    /**
     * Written by the background request and read by the watchdog thread, hence volatile; it is
     * null before the connection opens and after a timeout.
     */
    volatile HttpURLConnection httpClient;
    private String URL_WS = "";
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.2; en-us; DROID2 GLOBAL Build/S273) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    private static final String PARAM_POST = "POST";
    private static final String PARAM_USER_AGENT = "User-Agent";
    private static final String PARAM_CODE_TEXT = "UTF-8";
    private static final String PARAM_ACCEPT_LANGUAGE = "Accept-Language";

    /**
     * Both cancelTask and onCancelled set this to null, so later reads may find null.
     */
    private volatile httpResquetPostTask insthttpResquetPostTask;

    public HttpClientPost(ArrayList<DataPost> parametrosPost,String url) {
        URL_WS = url;
        insthttpResquetPostTask = new httpResquetPostTask();
        // execute runs onPreExecute synchronously on the calling thread, so
        // onHttpClientPostInializedResult fires before a subclass constructor body has run.
        insthttpResquetPostTask.execute(parametrosPost);


        // cancela a requisição se não terminar em 15 segundos
        Thread objThrTimeOut = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get throws on timeout, cancellation, interruption or a failure inside the
                    // task, and each of these takes the timeout path below.
                    insthttpResquetPostTask.get(15, TimeUnit.SECONDS);
                } catch (Exception err) {
                    Log.d(getClass().getName().toString(), "TimeOut");
                    try {
                        // Copied to a local so a concurrent null assignment cannot land between
                        // the check and the disconnect.
                        HttpURLConnection conn = httpClient;
                        if (conn!=null) {
                            conn.disconnect();
                        }
                        cancelTask();
                        httpClient=null;
                    }catch (Exception err1){
                        Log.d(getClass().getName().toString(),err1.getMessage());
                    }
                }
            }


        });
        objThrTimeOut.start();
    }

    public void onProgressHttpClientPostResult(int iProgress){

    }

    /**
     * An override that skips super never reaches onHttpClientPostEnd on success; r is null when
     * the task was given a null list.
     */
    public void onHttpClientPostResult(DataPostResult r) {//chamado por onPostExecute com o resultado da requisição
        onHttpClientPostEnd();
    }

    public void onHttpClientPostInializedResult() {
    }

    public void onHttpClientPostEnd() {

    }

    public void onHttpClientPostTimeOut(){
        onHttpClientPostEnd();
    }

    public void cancelTask() {
        try {
            // Any exception here is swallowed, such as the field having already been set to null
            // by onCancelled.
            insthttpResquetPostTask.cancel(true);
            insthttpResquetPostTask = null;
        } catch (Exception e) {

        }
    }

    public void shutdownConnection(){
        if (httpClient!=null){
            try {
                httpClient.disconnect();
            }catch (Exception err){

            }
        }
    }

    private DataPostResult httpResquetPost(ArrayList<DataPost> parametrosPost) {//executa a requisição HTTP (chamado por doInBackground)
        StringBuilder sbParams = new StringBuilder("");

        for (int i = 0; i < parametrosPost.size(); i++) {
            // Every pair, the first included, gets a leading ampersand, and the name is sent
            // unencoded; for pairs a=1 and b=x y the body is &a=1&b=x+y.
            sbParams.append("&" + parametrosPost.get(i).name + "=");
            try {
                sbParams.append(URLEncoder.encode(parametrosPost.get(i).value, PARAM_CODE_TEXT));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the value is dropped but its name= part stays in the body.
                e.printStackTrace();
            }

        }
        int iErroHttp = 0;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) new URL(URL_WS).openConnection();
            httpClient = conn;
            conn.setRequestMethod(PARAM_POST);
            conn.setRequestProperty(PARAM_USER_AGENT, USER_AGENT);
            conn.setRequestProperty(PARAM_ACCEPT_LANGUAGE, PARAM_CODE_TEXT);
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            try {
                wr.write(sbParams.toString());
                wr.flush();
            } finally {
                wr.close();
            }
            iErroHttp = conn.getResponseCode();
            // HttpURLConnection throws IOException here for error statuses, so those responses end
            // in the failure result with their code logged.
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer sb = new StringBuffer();
            String line = "";
            try {
                while ((line = rd.readLine()) != null) {
                    // Every line, the last included, gets a trailing newline, so a one-line body
                    // abc becomes abc followed by a newline.
                    sb.append(line + '\n');
                }
            } finally {
                rd.close();
            }
            String result = sb.toString();

            return new DataPostResult(true, result, null);
        } catch (IOException e) {
            Log.e("URL de einvio: ", URL_WS);
            Log.e("HTTP-POST", "FAIL!");
            // iErroHttp stays 0 when the failure happened before a status was read.
            Log.e("HTTP-POST", "LOG: " + e.getMessage() + " ErroCode: " + iErroHttp);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, so the connection is closed before the result
                // leaves this method.
                conn.disconnect();
            }
        }
        return new DataPostResult(false, null, null);
    }

    public class httpResquetPostTask extends AsyncTask<ArrayList<DataPost>, Integer, DataPostResult> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.e("P",""+values[0]);
            onProgressHttpClientPostResult(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {//resultado inicial é chamado nessa func
            onHttpClientPostInializedResult();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(DataPostResult dataPostResult) {//esse metodo <onPostExecute> é sempre executado após doInBackground e ao final dessa rotina apenas é apresentado o resultado
            onHttpClientPostResult(dataPostResult);
            super.onPostExecute(dataPostResult);
        }

        @Override
        protected void onCancelled() {
            Log.d(getClass().getName().toString(), "onCancelled");
            // Runs on the main thread after cancel(true) in place of onPostExecute, so a cancelled
            // request reports only through the timeout hook.
            insthttpResquetPostTask = null;
            onHttpClientPostTimeOut();
            super.onCancelled();
        }

        @Override
        protected DataPostResult doInBackground(ArrayList<DataPost>... params) {//executa a requisição HTTP em uma thread separada.
            if (params[0] != null) {
                return httpResquetPost(params[0]);
            } else {
                // A null list yields a null result, which onPostExecute passes on unchanged.
                return null;
            }
        }
    }


}
