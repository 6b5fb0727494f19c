/*
 * Room entity for one 44-character hex payload, split at construction into a manufacturer id,
 * group id and cipher block, then given RSSI, a location and a device id before toJson renders it
 * as a metric record. toJson refuses records that are invalid or have no location.
 */
package br.com.velvedor.ehookbluetooth.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.location.Location;
import android.support.annotation.NonNull;

import br.com.velvedor.ehookbluetooth.util.NtpTime;

import java.util.Locale;

@Entity(tableName = "EHookDatapoint")
public class Datapoint {

    @PrimaryKey
    @NonNull
    public String payload;

    public long manufacturerId;
    public long groupId;
    public String cipherBlock;
    public long dateTime;

    public double lat;
    public double lon;
    public double accuracy;
    public long dateTimeLocation;

    public String imei;
    public int rssi;

    @Ignore
    private boolean valid;

    public Datapoint(String payload) {
        this.payload = payload;
        valid = true;
        // Any other length marks the datapoint invalid and leaves the parsed fields at defaults.
        if (44 != payload.length()) {
            valid = false;
            return;
        }
        // Characters 0-3 and 4-11 are parsed as hex, e.g. a payload starting "0059000000ff" gives
        // manufacturerId 89 and groupId 255; non-hex characters throw NumberFormatException.
        manufacturerId = Long.parseLong(payload.substring(0, 4), 16);
        groupId = Long.parseLong(payload.substring(4, 12), 16);
        cipherBlock = payload.substring(12, 44);
        dateTime = NtpTime.now();
        dateTimeLocation = 0;
    }

    @Ignore
    public String toJson() throws Exception {
        if (!valid) {
            throw new Exception("Invalid payload " + payload);
        }
        // dateTimeLocation stays 0 until setLocation runs, so 0 means no location.
        if (0 == dateTimeLocation) {
            throw new Exception("Location not provided");
        }

        // Timestamps go out in seconds (1500000000123 ms becomes 1500000000); Locale.US keeps a
        // dot as decimal separator in lat, lon and accuracy.
        return String.format(Locale.US, "{\"metric\": \"ehook.geolocation\", \"value\": \"%s\", \"timestamp\": \"%d\", \"tags\": {\"lat\": %f, \"lon\": %f, \"geo_accuracy\": %f, \"geo_timestamp\": %d, \"user_id\": \"%s\", \"group_id\": %d, \"manufacturer_id\": %d, \"rssi\": %d}}",
                this.cipherBlock, dateTime/1000, lat, lon, accuracy, dateTimeLocation/1000, imei, groupId, manufacturerId, rssi);
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setLocation(Location location) {
        lat = location.getLatitude();
        lon = location.getLongitude();
        accuracy = location.getAccuracy();
        dateTimeLocation = NtpTime.toCorrectedTime(location.getTime());
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

}
