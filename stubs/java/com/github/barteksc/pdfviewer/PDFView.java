/*
 * Stand-in for android-pdf-viewer's PDFView, a PDF renderer that is not served here. It keeps only
 * the members the app calls: it opens the document with PDFBox (password included) and, instead of
 * rendering pages, shows a line naming the document and its page count. An unreadable document,
 * or one that needs a password it was not given, is reported through onError; the password case
 * with a message containing "Password", which the app's screens check for.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;

public class PDFView extends RelativeLayout {

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(null, bytes);
    }

    public class Configurator {
        private final File file;
        private final byte[] bytes;
        private String password = "";
        private OnErrorListener onErrorListener;

        private Configurator(File file, byte[] bytes) {
            this.file = file;
            this.bytes = bytes;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public void load() {
            removeAllViews();
            try (PDDocument document = file != null
                    ? PDDocument.load(file, password) : PDDocument.load(bytes, password)) {
                TextView page = new TextView(getContext());
                page.setText((file != null ? file.getName() : "PDF") + ": "
                        + document.getNumberOfPages() + " página(s)");
                addView(page);
            } catch (InvalidPasswordException e) {
                report(new Exception("Password required or incorrect password.", e));
            } catch (Exception e) {
                report(e);
            }
        }

        private void report(Throwable t) {
            if (onErrorListener != null) {
                onErrorListener.onError(t);
            }
        }
    }
}
