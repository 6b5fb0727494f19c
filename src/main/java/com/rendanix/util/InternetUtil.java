/*
 * Checks network connectivity off the main thread and reports back through overridable callbacks.
 * isOnline starts an AsyncTask that asks the ConnectivityManager for the active network. Its
 * onPostExecute passes the result to onCheckInternetResult, which dispatches to the success or
 * failure hook. The constructor taking a context starts the check at once, and the hooks run
 * later, after the task completes.
 */
package com.rendanix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

public abstract class InternetUtil  {
	
	public void onCheckInternetResult(boolean result)
	{
		if(result)
			onCheckInternetSuccess();
		else
			onCheckInternetFailure();
	}
	
	public void onCheckInternetSuccess(){}
	public void onCheckInternetFailure(){}
	
	private Context context;
	public InternetUtil(Context pContext)
	{
		this.context= pContext;
		isOnline();
	}
	public InternetUtil()
	{
		
	}
	
	public void isOnline() {
		new checkInternetAsyncTask().execute(this.context);
	}
	
	private class checkInternetAsyncTask  extends AsyncTask<Context, Void, Boolean>{
		@Override
		protected void onPostExecute(Boolean result) {
			onCheckInternetResult(result);
			super.onPostExecute(result);
		}
		
		@Override
		protected Boolean doInBackground(Context... params) {
			Boolean status = false;

			ConnectivityManager cm = (ConnectivityManager) params[0]
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// A network that is connected or still connecting counts as online; no active network
			// gives false.
			if ((netInfo != null) && (netInfo.isConnectedOrConnecting())) {
				status = true;
			}
			return status;
		}
	}
	
}
