/*
 * Caches bitmaps as PNG files in an imgs folder under the app cache directory and reads them back
 * by name. saveImage and getImage both build the path as getDirImgs() + "/" + name + ".png", so a
 * name given to one finds the file the other wrote. Both treat a zero-length file as damaged.
 */
package com.portal.ability.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageIo {
    private Context context;

    public ImageIo(Context context) {
        this.context = context;
    }

    /**
     * Creates only the last folder level with mkdir and returns the absolute path whether or not
     * that call succeeded; a failed creation shows up later as an exception that saveImage
     * catches.
     */
    private String getDirImgs() {
        File dir = new File(context.getCacheDir().getAbsolutePath()+"/imgs/");
        if (!dir.exists()) {
            dir.mkdir();
            return dir.getAbsolutePath();
        } else {
            return dir.getAbsolutePath();
        }
    }

    public void saveImage(String nameImgJPEG, Bitmap img) {
        FileOutputStream fileOS = null;
        try {
            // The ".png" suffix is always appended, so the name "a" becomes imgs/a.png.
            File file = new File(this.getDirImgs() + "/" + nameImgJPEG + ".png");
            // An existing file is only rewritten when it is empty
            if (file.exists()) {
                // A non-empty file keeps its old content and the call returns without writing, so
                // a second save under the same name leaves the first image in place.
                if (file.length() == 0) {
                    Log.e("SaveErro", "imagem corrompida ou deletada");
                    file.delete();
                    fileOS = new FileOutputStream(file);
                    int w = img.getWidth();
                    int h = img.getHeight();
                    Bitmap out = Bitmap.createScaledBitmap(img, w, h, true);
                    // createScaledBitmap at the source width and height gives a same-size bitmap.
                    // PNG is lossless, so the quality argument 0 does not lower quality.
                    out.compress(Bitmap.CompressFormat.PNG, 0, fileOS);
                    fileOS.flush();
                    fileOS.close();
                }
            } else {
                fileOS = new FileOutputStream(file);
                int w = img.getWidth();
                int h = img.getHeight();
                Bitmap out = Bitmap.createScaledBitmap(img, w, h, true);
                out.compress(Bitmap.CompressFormat.PNG, 0, fileOS);
                fileOS.flush();
                fileOS.close();
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, and the caller gets no sign that nothing was
            // written.
            Log.e("ImgErro", "salvar a imagem");
        } finally {
            if (fileOS != null) {
                try {
                    fileOS.close();
                } catch (Exception e) {
                    Log.e("ImgErro", "fechar a imagem");
                }
            }
        }
    }

    /**
     * Returns null for a missing file, for a zero-length file (which is also deleted) and when
     * decoding throws; BitmapFactory.decodeFile itself returns null for data it cannot decode.
     */
    public Bitmap getImage(String nameImgJPEG) {
        File file = new File(this.getDirImgs() + "/" + nameImgJPEG + ".png");
        if (file.exists()) {
            if (file.length() == 0) {
                Log.e("ImgGetImageErro", "imagem corrompida ou deletada");
                file.delete();
                return null;
            } else {
                try {
                    Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath());
                    return bit;
                } catch (Exception e) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }
}
