/*
 * Downloads one URL to a file in the first writable storage directory, while a modal progress
 * dialog is shown and a partial wake lock keeps the CPU running. The constructor builds the dialog
 * and starts the background transfer at once. Results reach only DownloadTaskComplete, with the
 * saved path, and DownloadTaskErro, with an error text, both on the UI thread. Their bodies here
 * are empty, so a subclass overrides them to act on the outcome. The transfer records its URL,
 * which lets doDownloadTask run it again after a first attempt has begun.
 */
package com.portal.ability.internet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class DownloadTask {
	private PowerManager.WakeLock mWakeLock;
	private Context context;
	private ProgressDialog mProgressDialog;
	private String mMsg;
	private String mMmArquivo;
	/**
	 * Set by the background step from its argument and null until a run reaches that point, so
	 * doDownloadTask does nothing before then.
	 */
	private String mUrl = null;
	private String pathfile;

	public DownloadTask(Context context,String Url,String mensagePatiente,String nombreDeArchivo) {
	    this.context = context;
		this.mMsg = mensagePatiente;
		this.mMmArquivo = nombreDeArchivo;

		this.mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(mensagePatiente);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		// AsyncTask runs onPreExecute synchronously inside execute, so the dialog is shown and the
		// wake lock taken before this constructor returns.
		new mDownloadTask().execute(Url);
	}

	public void DownloadTaskComplete(String pathFile){

	};

	public void DownloadTaskErro(String msgError){

	};

	public void doDownloadTask(){
		if (mUrl != null) {
			new mDownloadTask().execute(mUrl);
		}
	}

	private class mDownloadTask extends AsyncTask<String,Integer,String> {
		private boolean writeToFile(String data,Context context) {
			try {
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE));
				outputStreamWriter.write(data);
				outputStreamWriter.close();
				return true;
			} catch (IOException e) {
				Log.e("Exception", "File write failed: " + e.toString());
				return false;
			}
		}

		/**
		 * Tries, in order, the shared external storage root, the app's external files dir, the
		 * internal files dir, the app data dir and the external cache. It returns the first that
		 * exists and is writable, with a trailing slash, or null when none qualifies.
		 */
		public String getDir() {
			File dirFile = context.getExternalCacheDir();
			File dirFile2 = context.getDataDir();
			File dirFile3 = context.getFilesDir();
			File dirFile4 = context.getExternalFilesDir(null);
			File dirFile5 = Environment.getExternalStorageDirectory();
			if ((dirFile5.exists()) && (dirFile5.canWrite())) {
				return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			}
			else if ((dirFile4.exists()) && (dirFile4.canWrite())) {
				return context.getExternalFilesDir(null) + "/";
			}
			else if ((dirFile3.exists()) && (dirFile3.canWrite())) {
				return context.getFilesDir() + "/";
			}
			else if ((dirFile2.exists()) && (dirFile2.canWrite())) {
				return context.getDataDir() + "/";
			}
			else if ((dirFile.exists()) && (dirFile.canWrite())) {
				return context.getExternalCacheDir() + "/";
			}
			else {
				return null;
			}
		}

		@Override
		protected String doInBackground(String... pathUrl) {
			InputStream inputStream = null;
			OutputStream outputStream = null;
			HttpURLConnection httpConnection = null;

			try {
				URL url = new URL(pathUrl[0]);
				mUrl = pathUrl[0];
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.connect();

				//Verificamos si la respuesta del servidor fue OK
				if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					//INVOCA EL METODO ERROR PASS LA EXEPSION
				  String mError= "Server returned HTTP " + httpConnection.getResponseCode() + " " + httpConnection.getResponseMessage();
				  // Any status other than 200 is returned as text, for example "Server returned
				  // HTTP 404 Not Found", which onPostExecute hands to DownloadTaskErro.
				  return mError;
				}
				// Content length is -1 when the server omits it; progress updates are then skipped
				// and the dialog stays indeterminate.
				int arquivoLen = httpConnection.getContentLength();

				pathfile = getDir() + "/" + mMmArquivo;

				if (pathfile == null) {
					cancel(true);
					return null;
				}

				inputStream = httpConnection.getInputStream();
				outputStream = new FileOutputStream(pathfile);

				byte[] buffer = new byte[4096];
				long total = 0;
				int count;
				// Copies in 4096-byte chunks and checks for cancellation before each write, so a
				// cancelled task stops partway through the file.
				while ((count = inputStream.read(buffer)) != -1) {
					if (isCancelled()) {
						inputStream.close();
						return  null;
					}
					total += count;
					//Actualiza el nivel del progreso
					if (arquivoLen > 0) {
						// Percent done, computed in long arithmetic so large files do not
						// overflow: 2048 of 8192 bytes gives 25.
						publishProgress((int) (total * 100 / arquivoLen));
					}
					outputStream.write(buffer, 0, count);
				}
			} catch (Exception e) {
				// Any exception becomes its text and is reported as an error; only a null return
				// from this method signals success.
				return e.toString();
			} finally {
				// Streams are closed and the connection dropped on every path out of the try,
				// including early returns.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ignored) {

					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignored) {

					}
				}

				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}
			// No se han producido errores
			return null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PowerManager mPowerManager =(PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			// The wake lock taken here is released in onPostExecute.
			mWakeLock.acquire();

			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			//Cambia a un indicador determinado
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Releases the lock and closes the dialog before calling back, then sends a non-null
			// result to the error hook and null to the completion hook with the saved path.
			mWakeLock.release();
			mProgressDialog.dismiss();
			if (result != null) {
				DownloadTaskErro(result);
			} else {
				DownloadTaskComplete(pathfile);
			}
		}
	};
}
