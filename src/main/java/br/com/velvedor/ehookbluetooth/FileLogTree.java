/*
 * Writes Timber log lines to hourly, size-capped text files in a folder under the public Downloads
 * directory, but only while the sendLogs preference is on. log builds each line from the tag, a
 * UTC timestamp and the message, and asks resolveLogFileName which file to append to. That method
 * remembers the current file name in shared preferences and rolls to a new numbered file for each
 * hour or once the file reaches 1 MiB. clearOldLogs keeps only the last maxLogFiles files in name
 * order.
 */
package br.com.velvedor.ehookbluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import br.com.velvedor.ehookbluetooth.util.EHookUtil;
import br.com.velvedor.ehookbluetooth.util.NtpTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

import timber.log.Timber;

public class FileLogTree extends Timber.DebugTree {
    private static final String logTag = FileLogTree.class.getSimpleName();
    public static final String logDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/eHookTrackerLogs";
    private Context context;
    private static double maxFileBytes = 1*1024*1024;
    public static double maxLogFiles = 100;
    public static boolean verboseLogging = false;

    public FileLogTree(Context context) {
        super();
        this.context = context;
    }

    /**
     * Names are a 13-character UTC hour prefix (yyyy-MM-dd HH), a dash, a three-digit counter and
     * .txt, 21 characters in all, and null is returned when the folder is absent. If the stored
     * name is from another hour, the folder is scanned for this hour's highest counter; if it is
     * from this hour, the counter grows only once that file reaches maxFileBytes.
     */
    public static String resolveLogFileName(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = sdf.format(NtpTime.now());
        File directory = new File(logDirectory);
        if (!directory.exists()) {
            return null;
        }
        SharedPreferences prefs = EHookUtil.getPreferences(context);
        String lastFileName = prefs.getString("lastFileName", (String) null);
        String currentFileName;
        if (lastFileName == null || !lastFileName.substring(0, 13).equals(date)) {
            String[] names = directory.list();
            if (names == null) {
                names = new String[0];
            }
            Arrays.sort(names);

            int maxLogNumber = -1;

            for (String name : names) {
                if (name.length() < 21 || !name.substring(0, 13).equals(date)) {
                    continue;
                }
                // substring(14, 17) is the three-digit counter. The highest counter is reused, not
                // incremented: files -000 and -002 for this hour lead to -002 again, and with
                // none, -000 is chosen.
                int logNumber = Integer.parseInt(name.substring(14, 16 + 1));
                if (maxLogNumber <= logNumber) {
                    maxLogNumber = logNumber;
                }
            }

            currentFileName = date + "-" + String.format("%03d", maxLogNumber < 0 ? 0 : maxLogNumber) + ".txt";
        } else {
            File f = new File(directory.getAbsolutePath() + File.separator + lastFileName);
            double bytes = f.length();
            if (bytes < maxFileBytes) {
                currentFileName = lastFileName;
            } else {
                String prefix = lastFileName.substring(0, 13);
                int logNumber = Integer.parseInt(lastFileName.substring(14, 16 + 1));
                // Example: a full -004 file rolls over to -005 with the same hour prefix.
                currentFileName = prefix + "-" + String.format("%03d", logNumber + 1) + ".txt";
            }
        }
        SharedPreferences.Editor e = prefs.edit();
        e.putString("lastFileName", currentFileName);
        // commit writes synchronously, so the next log call reads the name just chosen.
        e.commit();
        return currentFileName;
    }

    /**
     * For names following the resolveLogFileName pattern, sorted order is chronological, so
     * deleting from the start of the list removes the oldest: with 103 files and maxLogFiles 100,
     * the first 3 are deleted.
     */
    public static void clearOldLogs() {
        Timber.tag(logTag).d("Clearing logs");
        File directory = new File(logDirectory);
        if (!directory.exists()) {
            return;
        }
        String[] names = directory.list();
        if (names != null) {
            Arrays.sort(names);
            if (names.length > maxLogFiles) {
                int limit = 0;
                for(String s : names) {
                    if (limit++ < names.length - maxLogFiles) {
                        File f = new File(directory.getAbsolutePath() + "/" + s);
                        f.delete();
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        try {
            if(verboseLogging) {
                Log.d(logTag, "TimberLog tag: " + tag + "; message: " + message);
            }
            SharedPreferences p = EHookUtil.getPreferences(context);
            boolean sendLogs = p.getBoolean("sendLogs", false);
            if(!sendLogs) {
                return;
            }

            File logFile = new File(logDirectory);
            if (!logFile.exists()) {
                logFile.mkdir();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = sdf.format(NtpTime.now());
            String fileName = resolveLogFileName(context);
            logFile = new File(logDirectory + File.separator + fileName);
            logFile.createNewFile();
            if (!logFile.exists()) {
                return;
            }
            OutputStream os = new FileOutputStream(logFile, true);

            try {
                os.write((tag + " - " + date + " - " + message + "\n").getBytes());
            } finally {
                os.close();
            }
        } catch (Exception e) {
            Log.e(logTag, "Error while logging into file : " + e);
        }
    }

}
