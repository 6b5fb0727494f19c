/*
 * Pairs a source folder with the zip file it is compressed into, logging both absolute paths on
 * creation.
 */
package com.rendanix.util;

import android.util.Log;

import java.io.File;

public class ZipData {

	public ZipData(File pFileIn, File pFileOut){
		Log.e("Path", pFileIn.getAbsolutePath() );
		Log.e("Path", pFileOut.getAbsolutePath() );
		this.fileIn = pFileIn;
		this.fileOut = pFileOut;
	}
	public File fileIn;
	public File fileOut;
}
