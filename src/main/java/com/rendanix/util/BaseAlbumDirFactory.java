/*
 * Builds an album path by joining the external storage root, the literal "/dcim/" segment and the
 * album name as plain strings, without creating anything on disk.
 */
package com.rendanix.util;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory{
	
    // Pasta padrao da camera no armazenamento externo
    private static final String CAMERA_DIR = "/dcim/";
    
    public File getAlbumStorageDir(String albumName) {
    	return new File (
    			Environment.getExternalStorageDirectory()
    			+ CAMERA_DIR
    			+ albumName);
         }
}
