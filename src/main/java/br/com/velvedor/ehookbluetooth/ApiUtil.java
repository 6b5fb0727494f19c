package br.com.velvedor.ehookbluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.util.Base64;

import br.com.velvedor.ehookbluetooth.model.Datapoint;
import br.com.velvedor.ehookbluetooth.util.EHookUtil;
import br.com.velvedor.ehookbluetooth.util.Errors;
import br.com.velvedor.ehookbluetooth.util.NtpTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Builds the JSON bodies for status, reporter info, datapoints and logs, and posts them
 * gzip-compressed to URLs that postJson decrypts from the byte arrays below.
 */
public class ApiUtil {
    /**
     * When false, a log file is deleted after a 200 response. When true, it is renamed with a
     * "-sent" suffix, which the "sent" name filter in sendLogs then skips.
     */
    private static boolean renameSentLogs = false;

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    // key placeholder
    private static final byte[] baseUrlBytes = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Each endpoint's URL in encrypted form, passed to postJson as urlEncoded and decrypted there
     * with EHookUtil.decryptAes.
     */
    private static final byte[] reporterInfoBytes = new byte[]{-115,47,100,-47,-111,-55,22,36,-43,73,-120,104,-46,12,-61,48,11,29,20,-21,42,61,-14,-91,26,44,-95,-44,87,-45,-50,-105,23,60,-41,-18,5,1,-14,7,112,120,-81,11,117,29,20,114,-114,16,-27,-113,-65,-83,6,-14,-116,87,58,69,73,-42,34,54};
    private static final byte[] statusBytes = new byte[]{-115,47,100,-47,-111,-55,22,36,-43,73,-120,104,-46,12,-61,48,11,29,20,-21,42,61,-14,-91,26,44,-95,-44,87,-45,-50,-105,-109,51,-66,6,-96,-55,-40,82,-105,98,58,-84,-61,-6,-109,-63};
    private static final byte[] datapointsBytes = new byte[]{-115,47,100,-47,-111,-55,22,36,-43,73,-120,104,-46,12,-61,48,11,29,20,-21,42,61,-14,-91,26,44,-95,-44,87,-45,-50,-105,-8,-4,102,55,86,-74,-25,-8,49,-110,-30,-83,-89,120,-12,59,-8,-32,-13,58,-34,-79,14,-69,66,-119,50,-12,79,-109,20,117};
    private static final byte[] logsBytes = new byte[]{-115,47,100,-47,-111,-55,22,36,-43,73,-120,104,-46,12,-61,48,11,29,20,-21,42,61,-14,-91,26,44,-95,-44,87,-45,-50,-105,89,-28,-126,101,-95,98,-79,-106,109,113,-72,-23,54,17,-81,81};

    /**
     * Returns null when there is no IMEI or the built text does not parse. Every value is written
     * as a quoted string, booleans and numbers included. Values are concatenated unescaped, so a
     * quote inside one makes parsing fail and yields null.
     */
    static String buildStatusJson(Context context) {
        String userId = EHookUtil.getImei(context);
        if(userId == null) {
            return null;
        }

        try {
            StringBuilder data = new StringBuilder("{");
            data.append("\"user_id\": \"" + userId + "\",");

            boolean wifi = EHookUtil.isWifiConnected(context);
            data.append("\"wifi\": \"" + wifi + "\",");

            boolean bluetooth = EHookUtil.isBeaconAvailable(context);
            data.append("\"bluetooth\": \"" + bluetooth + "\",");

            Location loc = GpsLocationManager.getLastLocation();
            if (loc != null) {
                data.append("\"lat\": \"" + loc.getLatitude() + "\",");
                data.append("\"lon\": \"" + loc.getLongitude() + "\",");
                data.append("\"geo_accuracy\": \"" + loc.getAccuracy() + "\",");
                // Location time is in milliseconds; dividing by 1000 sends seconds, e.g.
                // 1500000000123 becomes 1500000000.
                data.append("\"geo_timestamp\": \"" + loc.getTime()/1000 + "\",");
            }

            SharedPreferences preferences = EHookUtil.getPreferences(context);
            int total_datapoints = 0;
            // getInt throws ClassCastException when the key holds another type; the count then
            // stays 0.
            try {
                total_datapoints = preferences.getInt("totalDatapoints", 0);
            } catch (Exception e) {
                // ignore
            }

            long last_datapoint = 0;
            try {
                // The 1000 ms default divides to 1, so a device with no stored datapoint reports
                // "1" instead of "0".
                last_datapoint = preferences.getLong("lastDatapoint", 1000) / 1000;
            } catch (Exception e) {
                // ignore
            }

            data.append("\"total_datapoints\": \"" + total_datapoints + "\",");
            // The last field has no trailing comma, so any new field must be appended above it.
            data.append("\"last_datapoint\": \"" + last_datapoint + "\"");
            data.append("}");

            // validates the JSON
            JSONObject jsonObj = new JSONObject(data.toString());
            return data.toString();
        } catch (JSONException ex) {
            Timber.tag("ApiUtil").d("JSONException thrown: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Never returns null, and a datapoint whose toJson throws is left out. Throws
     * NoLocationException when nothing was serialized, including an empty array, and
     * NoPermissionException when the result does not parse.
     */
    static String buildDataPointsJson(Context context, Datapoint[] datapoints) {
        HashMap<Object, Object> request = new HashMap<>();
        StringBuilder data = new StringBuilder("[");
        Boolean first = true;
        int count = 0;

        for (Datapoint dp: datapoints) {
            try {
                if (first) {
                    first = false;
                } else {
                    data.append(",");
                }
                data.append(dp.toJson());
                count++;
            } catch (Exception e) {
            }
        }
        data.append("]");

        Timber.tag("ApiUtil").d("Finished processing datapoints");

        if (count == 0) {
            Timber.tag("ApiUtil").d("Nothing to send");
            // DataSenderJob treats this exception as nothing to send and leaves its send loop.
            throw new Errors.NoLocationException();
        }
        Timber.tag("ApiUtil").d("Sending: " + data);

        try {
            // validates the JSON
            JSONArray jsonArray = new JSONArray(data.toString());
            return data.toString();
        } catch (JSONException ex) {
            Timber.tag("ApiUtil").d(ex);
            throw new Errors.NoPermissionException();
        }
    }

    /**
     * Builds a new client per call, with 60 s timeouts and redirects followed. Throws
     * NullPointerException when the URL cannot be decrypted. The caller owns the returned Response
     * and must close it.
     */
    private static Response postJson(Context context, byte[] urlEncoded, String json) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.protocols(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2));
        builder.connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true);
        OkHttpClient client = builder.build();

        String url = EHookUtil.decryptAes(baseUrlBytes, urlEncoded);
        if (url == null) {
            throw new NullPointerException();
        }
        Timber.tag("ApiUtil").d("url: " + url);

        SharedPreferences preferences = EHookUtil.getPreferences(context);
        String eHookSecret = preferences.getString("apiSecret", "");

        byte[] data = json.getBytes("UTF-8");
        long begin = NtpTime.now();

        Timber.tag("ApiUtil").d("Preparing to gzip data");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream gzipOut = new GzipLevelStream(baos, 5);
        gzipOut.write(data);
        // Closing writes the gzip trailer, so size() and toByteArray() must come after it or the
        // body is cut short.
        gzipOut.close();
        long elapsed = NtpTime.now() - begin;
        int sizeDataOut = data.length;
        int gzipSize = baos.size();
        // Integer percentage, e.g. 2000 bytes gzipped to 500 logs 25%. The callers here never pass
        // empty JSON, so sizeDataOut is not zero.
        Timber.tag("ApiUtil").d("data gzipped in " + elapsed + " ms, from " + sizeDataOut + " bytes to " + gzipSize + " bytes (" + (gzipSize * 100/sizeDataOut) + "%) compressionLevel: " + 5);

        // Content-Type stays JSON while Content-Encoding declares the gzip layer, so the server
        // must inflate the body before parsing it.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, baos.toByteArray());
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/vnd.coldchain.v1+json")
                .addHeader("Content-Encoding", "gzip")
                .post(body);
        String apiKey = preferences.getString("apiKey", null);
        String apiSecret = preferences.getString("apiSecret", null);
        // Basic auth is added only when both key and secret are stored; otherwise the request goes
        // out without an Authorization header.
        if (apiKey != null && apiSecret != null) {
            String credentialsAux = apiKey + ":" + apiSecret;
            // NO_WRAP keeps the encoded value on one line, since a line break inside a header
            // value would split the header.
            String credentials = new String(android.util.Base64.encodeToString(credentialsAux.getBytes("UTF-8"), android.util.Base64.NO_WRAP));
            requestBuilder.addHeader("Authorization", "Basic " + credentials);
        }
        return client.newCall(requestBuilder.build()).execute();
    }

    /**
     * Every key is read before commit, so one missing or mistyped key throws JSONException and
     * none of the settings are saved. The consumer is started or stopped before commit, once all
     * other keys have parsed.
     */
    static void applyRemoteConfig(Context context, String argsJson) {
        try {
            JSONObject jsonArgs = new JSONObject(argsJson);

            SharedPreferences.Editor editor = EHookUtil.getPreferences(context).edit();
            editor.putBoolean("sendLogs", jsonArgs.getBoolean("slg"));
            editor.putBoolean("useMobileNetwork", jsonArgs.getBoolean("umn"));
            editor.putInt("eHookInterval", jsonArgs.getInt("ehi"));
            editor.putInt("sendDataInterval", jsonArgs.getInt("sdi"));
            editor.putInt("statusInterval", jsonArgs.getInt("sti"));

            editor.putInt("gpsDefaultPriority", jsonArgs.getInt("gla"));
            editor.putInt("gpsDefaultInterval", jsonArgs.getInt("gli"));
            editor.putInt("gpsOnReadPriority", jsonArgs.getInt("gha"));
            editor.putInt("gpsOnReadInterval", jsonArgs.getInt("ghi"));

            editor.putBoolean("eHookEnabled", jsonArgs.getBoolean("ehs"));
            // Acts only on a change. It starts the consumer when enabled and not running, and
            // stops the library when disabled and running. The same config applied twice does
            // nothing.
            if (jsonArgs.getBoolean("ehs") && EHookLib.getEHookConsumer() == null) {
                EHookLib.initEHookConsumer();
            } else if (!jsonArgs.getBoolean("ehs") && EHookLib.getEHookConsumer() != null) {
                EHookLib.terminateEHookLib();
            }

            editor.commit();
        } catch (JSONException ex) {
            Timber.tag("ApiUtil").d("JSONException thrown: " + ex.getMessage());
        }
    }

    /**
     * True only for HTTP 200. On 200 the body is applied as remote config unless syncConfig is
     * false (default true). The response is closed on every path that obtained one.
     */
    static boolean sendStatus(Context context) {
        Timber.tag("ApiUtil").d("Sending Status HTTP request");

        boolean sentSuccessfully = false;
        String json = buildStatusJson(context);
        Response response = null;

        if (json == null) {
            return false;
        }
        Timber.tag("ApiUtil").d("Sending status: " + json);

        try {
            response = postJson(context, statusBytes, json);
            if (response.code() == 200) {
                Timber.tag("ApiUtil").d("Response: " + response);
                sentSuccessfully = true;

                SharedPreferences preferences = EHookUtil.getPreferences(context);
                if (preferences.getBoolean("syncConfig", true)) {
                    // The body can be consumed only once, so it is read into a string before use.
                    String argsJson = response.body().string();
                    Timber.tag("ApiUtil").d("Receiving config: " + argsJson);
                    applyRemoteConfig(context, argsJson);
                }
            } else {
                Timber.tag("ApiUtil").d("ResponseError: " + response.body().toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null) {
            response.close();
        }
        return sentSuccessfully;
    }

    /**
     * Returns null with no IMEI or when the text does not parse. The alias field is present only
     * when deviceName is stored.
     */
    static String buildReporterInfoJson(Context context) {
        SharedPreferences preferences = EHookUtil.getPreferences(context);
        String userId = EHookUtil.getImei(context);

        if(userId == null) {
            return null;
        }

        String deviceName = preferences.getString("deviceName", null);
        try {
            StringBuilder data = new StringBuilder("{");
            data.append("\"user_id\": \"" + userId + "\",");
            if (deviceName != null) {
                data.append("\"alias\": \"" + deviceName + "\",");
            }
            data.append("\"brand\": \"" + Build.BRAND + "\",");
            data.append("\"model\": \"" + Build.MODEL + "\",");
            data.append("\"release\": \"" +  Build.VERSION.RELEASE + "\",");
            data.append("\"sdk\": \"" +  Build.VERSION.SDK_INT + "\",");
            data.append("\"lib\": \"1.10.3-rc0\"");
            data.append("}");

            // validates the JSON
            JSONObject jsonObj = new JSONObject(data.toString());
            return data.toString();
        } catch (JSONException ex) {
            Timber.tag("ApiUtil").d("JSONException thrown: " + ex.getMessage());
        } catch (NullPointerException ex) {
            Timber.tag("ApiUtil").d("NullPointerException thrown: " + ex.getMessage());
        }
        return null;
    }

    /**
     * On 200 this stores lastReporterInfo in NTP time. DataSenderJob resends once that is over 24
     * h old, so a failed send is retried on its next round.
     */
    static void sendReporterInfo(Context context) {
        Timber.tag("ApiUtil").d("Sending ReporterInfo HTTP request");

        String json = buildReporterInfoJson(context);
        if (json == null) {
            return;
        }

        try {
            Timber.tag("ApiUtil").d("Sending user info: " + json);
            Response response = postJson(context, reporterInfoBytes, json);
            if (response.code() == 200) {
                Timber.tag("ApiUtil").d("Response: " + response);
                SharedPreferences.Editor editor = EHookUtil.getPreferences(context).edit();
                editor.putLong("lastReporterInfo", NtpTime.now());
                editor.commit();
            } else {
                Timber.tag("ApiUtil").d("ResponseError: " + response.body().toString());
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            Timber.tag("ApiUtil").d("NullPointerException thrown: " + ex.getMessage());
        }
    }

    /**
     * Returns 0 when nothing is pending, otherwise the number of datapoints fetched. Rows are
     * deleted only after a 200, so any failure throws NoPermissionException and leaves them for
     * the next attempt.
     */
    static int sendDataPoints(Context context) {
        Timber.tag("ApiUtil").d("Sending DataPoints HTTP request");

        Datapoint[] datapoints = EHookLib.getDatabase().getDao().getAll();
        String json = null;
        try {
            json = buildDataPointsJson(context, datapoints);
        } catch (Errors.NoLocationException | Errors.NoPermissionException ex) {
            Timber.tag("ApiUtil").d("Thrown: " + ex.getMessage());
        }
        if (json == null) {
            return 0;
        }

        Timber.tag("ApiUtil").d("Sending: " + json);
        try {
            // Re-parsing reserializes the array compactly before posting.
            JSONArray jsonObj = new JSONArray(json);
            Response response = postJson(context, datapointsBytes, jsonObj.toString());
            if (response.code() != 200) {
                Timber.tag("ApiUtil").d("ResponseError: " + response.body().toString());
                response.close();
                throw new Errors.NoPermissionException();
            }
            Timber.tag("ApiUtil").d("Response: " + response);
            Timber.tag("ApiUtil").d("ResponseBody: " + response.body().bytes());
            EHookLib.getDatabase().getDao().delete(datapoints);

            response.close();
            return datapoints.length;
        } catch (IOException | JSONException ex) {
            Timber.tag("ApiUtil").d(ex);
            throw new Errors.NoPermissionException();
        }
    }

    /**
     * Uploads at most six log files per call, in sorted name order. It skips names containing
     * "sent", the file currently being written, and names shorter than 21 characters. Characters
     * 0–9 of the name become date, 11–12 hour and 14–16 part.
     */
    static void sendLogs(Context context) {
        Timber.tag("ApiUtil").d("Sending Logs HTTP request");

        int maxSend = 5;
        int sent = 0;
        String userId = EHookUtil.getImei(context);
        if(userId == null) {
            return;
        }
        File dir = new File(FileLogTree.logDirectory);
        if (!dir.exists()) {
            return;
        }
        String[] fileList = dir.list();
        Arrays.sort(fileList);
        String currentLogFileName = FileLogTree.resolveLogFileName(context);

        for (String fileName: fileList) {
            // sent is counted when a file is read, not when its POST succeeds, and the loop breaks
            // once sent reaches 6.
            if (sent > maxSend) {
                break;
            }
            if (fileName.contains("sent") ||
                    fileName.equals(currentLogFileName) ||
                    fileName.length() < 21) {
                continue;
            }

            File file = new File(dir.getAbsolutePath() + "/" + fileName);
            FileInputStream fileInput = null;
            StringBuilder data = new StringBuilder("{");
            try {
                fileInput = new FileInputStream(file);
                // The whole file is loaded at once; an OutOfMemoryError skips just this file.
                byte[] bytes = new byte[(int) file.length()];
                fileInput.read(bytes);

                String encoded = new String(android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT));
                data.append("\"user_id\": \"" + userId + "\",");
                data.append("\"date\": \"" + fileName.substring(0, 10) + "\",");
                data.append("\"hour\": \"" + fileName.substring(11, 13) + "\",");
                data.append("\"part\": \"" + fileName.substring(14, 17) + "\",");
                // Logged before the log field is appended, so file contents stay out of the debug
                // log.
                Timber.tag("ApiUtil").d("Sending: " + data);
                data.append("\"log\": \"" + encoded + "\"");
                data.append("}");
                sent++;
            } catch (OutOfMemoryError ex) {
                Timber.tag("ApiUtil").d("OutOfMemoryError thrown: " + ex.getMessage());
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            try {
                JSONObject jsonObj = new JSONObject(data.toString());

                Response response = postJson(context, logsBytes, jsonObj.toString());
                if (response.code() == 200) {
                    Timber.tag("ApiUtil").d("Response: " + response);
                    if (renameSentLogs) {
                        // The new name contains "sent", so later runs skip it.
                        File newFile = new File(dir.getAbsolutePath() + "/" + fileName.replace(".txt", "-sent.txt"));
                        if (file.exists()) {
                            file.renameTo(newFile);
                        }
                    } else {
                        Timber.tag("ApiUtil").d("Removing log file: " + fileName);
                        // Only a 200 removes the file; any other outcome keeps it for the next
                        // call.
                        file.delete();
                    }
                } else {
                    Timber.tag("ApiUtil").d("ResponseError: " + response.body().toString());
                }
                response.close();

            } catch (OutOfMemoryError ex) {
                Timber.tag("ApiUtil").d("OutOfMemoryError thrown: " + ex.getMessage());
            } catch (JSONException ex) {
                Timber.tag("ApiUtil").d("JSONException thrown: " + ex.getMessage());
            } catch (NullPointerException ex) {
                Timber.tag("ApiUtil").d("NullPointerException thrown: " + ex.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GZIPOutputStream takes no level parameter, so this sets the level on its protected Deflater.
     * That has to happen before the first write.
     */
    private static class GzipLevelStream extends GZIPOutputStream {
        public GzipLevelStream(OutputStream out, int compressionLevel) throws IOException {
            super(out);
            setCompressionLevel(compressionLevel);
        }

        public void setCompressionLevel(int level) {
            def.setLevel(level);
        }
    }
}
