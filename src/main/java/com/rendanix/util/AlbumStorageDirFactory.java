/*
 * Abstract strategy that maps an album name to its storage directory.
 */
package com.rendanix.util;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
