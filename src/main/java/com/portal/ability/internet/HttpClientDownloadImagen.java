/*
 * Fetches an image URL on a background AsyncTask and reports the outcome to overridable hooks on
 * the UI thread. The constructor starts the task at once. The worker decodes the download into a
 * bitmap through HttpClient.downloadFile and converts it back to bytes. onHttpClientImagenResult
 * then receives those bytes with a flag that is true only for a non-empty array.
 */
package com.portal.ability.internet;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.portal.ability.utils.ByteUtil;

abstract public class HttpClientDownloadImagen {
    private String URL;

    private httpRequestPostTask insthttpRequestPostTask;

    /*
    * Esta función devuelve el resultado de la descarga.
    * */
    public void onHttpClientImagenResult(byte[] response,Boolean respuesta) {
        // The default result hook chains to onHttpClientImagenEnd, so an override keeps that end
        // step only by calling super.
        onHttpClientImagenEnd();
    };

    public void onHttpClientImagenInializedResult() {

    };

    /* Devuelve el resultado del progreso de la descarga*/
    public void onProgressHttpClientImagenResult(int progress) {

    }

    public void onHttpClientImagenEnd() {

    };

    public void cancelTask(){
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no result
        // hook runs.
        insthttpRequestPostTask.cancel(true);
    }
    public HttpClientDownloadImagen(String url) {
        URL =  url;

        insthttpRequestPostTask = new httpRequestPostTask();
        // onPreExecute runs synchronously inside execute, so onHttpClientImagenInializedResult
        // fires before this constructor returns.
        insthttpRequestPostTask.execute(url);
    }

   /**
    * Subclase que ejecutara en segundo plano por asyncTask.
    */
    private class httpRequestPostTask extends AsyncTask<String, Integer, byte[]> {
        @Override
        protected void onProgressUpdate(Integer... Integer) {
            Log.e("P",""+Integer[0]);
            onProgressHttpClientImagenResult(Integer[0]);

            super.onProgressUpdate(Integer);
        }

        @Override
        protected void onPreExecute() {
            onHttpClientImagenInializedResult();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(byte[] result) {
            Boolean success=false;

            if (result != null) {
                if(result.length > 0){
                    success=true;
                    onHttpClientImagenResult(result,success);
                }else {
                    onHttpClientImagenResult(result,success);
                }
            }else {
                    onHttpClientImagenResult(result,success);
                }

            super.onPostExecute(result);
        }

        @Override
        protected byte[] doInBackground(String... params) {
            byte[] result;

            // A null URL skips the request and yields a null result, which onPostExecute reports
            // as failure.
            if (params[0] != null) {
                result = httpRequestPost(params[0]);
                return result;
            }
            return null;
        }
    };

    /**
     *Función para realizar la petición.
     */
    private byte[] httpRequestPost(String webServiceUrl) {
        byte[] bytes;
        try {
            Bitmap bitmap = HttpClient.downloadFile(webServiceUrl);
            // A failed or undecodable download gives a null bitmap, which maps to null bytes.
            if(bitmap != null){
               bytes = ByteUtil.getBytes(bitmap);
            }else {
                bytes = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HTTP-POST", "IMAGEN DOWNLOAD FAIL");
            bytes = null;
        }
        return bytes;
    }
}
