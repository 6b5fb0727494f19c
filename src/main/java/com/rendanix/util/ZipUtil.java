/*
 * Compresses folders into zip archives on a background AsyncTask and reports back through
 * overridable hooks. Each constructor starts a task at once: one zips a single folder into one
 * file, the other works through a list of ZipData pairs in order. onZipCompressInit runs before
 * the work. Afterwards onZipResult receives the outcome, followed by onZipResultSuccess or
 * onZipResultFailure, and both of those end in onZipCompressEnd. Both tasks share the recursive
 * zip method, which names entries relative to the folder being compressed.
 */
package com.rendanix.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtil{
	
	/**
	 * Receives the raw outcome before the success or failure hook runs; it does nothing by
	 * default.
	 */
	public void onZipResult(boolean result) {
	}
	
	/**
	 * Both result hooks end in onZipCompressEnd, so an override that skips super also skips that
	 * end hook.
	 */
	public void onZipResultSuccess() {
		onZipCompressEnd();
	}
	
	public void onZipResultFailure() {
		onZipCompressEnd();
	}
	
	/**
	 * Only the list task calls this, before onZipResult, with the IOException raised while zipping
	 * or closing that stopped it.
	 */
	public void onZipCompressIOException(IOException e){
	}
	
	/**
	 * AsyncTask.execute runs onPreExecute, and so onZipCompressInit, synchronously inside this
	 * constructor, before a subclass's own fields are initialised.
	 */
	public ZipUtil(File appDir, File zipFile) throws IOException {
		new zipAsyncTask().execute(appDir, zipFile);	
	}
	
	public ZipUtil(ArrayList<ZipData> zipDataList) throws IOException {
		new zipDataListAsyncTask().execute(zipDataList);
	}
	
	/*
	 * Compacta recursivamente os arquivos da pasta no stream,
	 * com caminhos relativos a pasta base.
	 * 
	 */
	
	private void zip(File directory, File base, ZipOutputStream zos) throws IOException {
		// listFiles gives null for a path that is not a readable directory, and then nothing is
		// added.
		File[] files = directory.listFiles();
		// One 8 KB buffer is reused for every file copied at this level.
		byte[] buffer = new byte[8192];
		int read = 0;
		if (files != null){		
			for (int i = 0, n = files.length; i < n; i++) {
				if (files[i].isDirectory()) {
					// The same base is passed down, so files in subfolders keep their subfolder
					// path in the entry name.
					zip(files[i], base, zos);
				} else {
					FileInputStream in = new FileInputStream(files[i]);
					// Strips the base path and its separator: with base /a/b, the file
					// /a/b/c/d.jpg becomes entry "c/d.jpg"; empty folders produce no entry.
					ZipEntry entry = new ZipEntry(files[i].getPath().substring(base.getPath().length() + 1));
					zos.putNextEntry(entry);
					while (-1 != (read = in.read(buffer))) {
						zos.write(buffer, 0, read);
					}
					in.close();
				}
			}
		}
	}
	
	public void onZipCompressEnd(){}
	public void onZipCompressInit(){}
	
	private class zipAsyncTask extends AsyncTask<File, Void, Boolean> {
		@Override
		protected void onPostExecute(Boolean result) {
			onZipResult(result);
			if(result)
				onZipResultSuccess();
			else 
				onZipResultFailure();
			
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			onZipCompressInit();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(File... params) {
			// Each stage returns false on its first exception, so true comes only after close
			// succeeds.
			Boolean zipped = false;
			File appDirectory = params[0];
			File zipFile = params[1];
			ZipOutputStream zos = null;
			try {
				zos = new ZipOutputStream(new FileOutputStream(zipFile));
			} catch (FileNotFoundException e) {
				Log.e(getClass().getName(), "ERRO:" + e.getMessage());
				e.printStackTrace();
				return zipped;
			}

			try {
				zip(appDirectory, appDirectory, zos);
			} catch (IOException e) {
				Log.e(getClass().getName(), "ERRO:" + e.getMessage());
				e.printStackTrace();
				return zipped;
			}

			try {
				zos.close();
			} catch (IOException e) {
				Log.e(getClass().getName(), "ERRO:" + e.getMessage());
				e.printStackTrace();
				return zipped;
			}
			zipped = true;
			return zipped;
		}
	}

	private class zipDataListAsyncTask extends AsyncTask<ArrayList<ZipData>, Void, Boolean> {
		
		private IOException ioException;
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(ioException != null)
				onZipCompressIOException(ioException);
			onZipResult(result);
			if(result)
				onZipResultSuccess();
			else 
				onZipResultFailure();
			
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			onZipCompressInit();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(ArrayList<ZipData>... params) {
			Boolean zipped = false;
			// Pairs are handled in order; the first output that cannot be opened, or the first
			// IOException other than "No entries", ends the loop and leaves the later pairs
			// unprocessed.
			if(params != null){
				for(int i = 0; i < params[0].size(); i++){
					File appDirectory = params[0].get(i).fileIn;
					File zipFile = params[0].get(i).fileOut;
					ZipOutputStream zos = null;
					try {
						zos = new ZipOutputStream(new FileOutputStream(zipFile));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return zipped;
					}
					
					try {
						zip(appDirectory, appDirectory, zos);
						zos.close();
					} catch (IOException e) {
						// Pasta vazia: o close sem entradas gera "No entries"
						if(e.getMessage().equals("No entries"))
							continue;
						// Kept for onPostExecute, which hands it to onZipCompressIOException on
						// the main thread.
						ioException = e;
						return zipped;
					}
				}
				// Reached only after every pair was zipped or skipped as empty.
				zipped = true;
			}
			return zipped;
		}		
	}

}
