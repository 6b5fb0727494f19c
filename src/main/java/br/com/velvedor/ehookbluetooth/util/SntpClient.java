package br.com.velvedor.ehookbluetooth.util;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SntpClient - a simple SNTP client class for retrieving network time.
 */
public class SntpClient
{
    /**
     * Byte offsets of the 64-bit timestamps in the 48-byte NTP packet.
     */
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final int NTP_PACKET_SIZE = 48;

    private static final int NTP_PORT = 123;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;

    // Number of seconds between Jan 1, 1900 and Jan 1, 1970
    // 70 years plus 17 leap days
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    // system time computed from NTP server response
    private long ntpTime;

    // value of SystemClock.elapsedRealtime() corresponding to ntpTime
    private long responseRealtime;

    // round trip time in milliseconds
    private long roundTripDelay;

    /**
     * Sends an SNTP request to the given host and processes the response.
     *
     * @param ntpHost host name of the server.
     * @param timeout network timeout in milliseconds.
     * @return true if the transaction was successful.
     */
    public boolean requestTime(final String ntpHost, final int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(ntpHost);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            // set mode = 3 (client) and version = 3
            // mode is in low 3 bits of first byte
            // version is in bits 3-5 of first byte
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            // get current time and write it to the request packet
            final long requestTime = NtpTime.now();
            // Elapsed time is monotonic, so a wall-clock change during the request does not skew
            // the result.
            final long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);

            socket.send(request);

            // read the response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            final long responseTicks = SystemClock.elapsedRealtime();
            final long responseTime = requestTime + (responseTicks - requestTicks);

            // extract the results
            final long originateTime = readTimestamp(buffer, ORIGINATE_TIME_OFFSET);
            final long receiveTime = readTimestamp(buffer, RECEIVE_TIME_OFFSET);
            final long transmitTime = readTimestamp(buffer, TRANSMIT_TIME_OFFSET);
            // Round trip minus the time the server held the packet.
            final long delay = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            // receiveTime = originateTime + transit + skew
            // responseTime = transmitTime + transit - skew
            // clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2
            //             = ((transit + skew) + (skew - transit))/2
            //             = skew
            final long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2;

            // save our results - use the times on this side of the network latency
            // (response rather than request time)
            ntpTime = responseTime + clockOffset;
            responseRealtime = responseTicks;
            roundTripDelay = delay;
        }
        catch (Exception e) {
            // Any failure, timeout included, returns false and leaves ntpTime unchanged.
            Log.d("SntpClient", "request time failed: " + e);
            return false;
        }
        finally {
            if (null != socket) {
                // Closed on both success and failure paths.
                socket.close();
            }
        }

        return true;
    }

    /**
     * Returns the time computed from the NTP transaction.
     *
     * @return time value computed from NTP server response.
     */
    public long getNtpTime() {
        return ntpTime;
    }

    /**
     * Reads an unsigned 32 bit big endian number from the given offset in the buffer.
     */
    private long readUnsignedInt(byte[] buffer, int offset) {
        long b0 = buffer[offset];
        long b1 = buffer[offset+1];
        long b2 = buffer[offset+2];
        long b3 = buffer[offset+3];

        // convert signed bytes to unsigned values
        if ((b0 & 0x80) == 0x80)
            b0 = (b0 & 0x7F) + 0x80;
        if ((b1 & 0x80) == 0x80)
            b1 = (b1 & 0x7F) + 0x80;
        if ((b2 & 0x80) == 0x80)
            b2 = (b2 & 0x7F) + 0x80;
        if ((b3 & 0x80) == 0x80)
            b3 = (b3 & 0x7F) + 0x80;

        // For example, bytes 00 00 01 00 give 256.
        return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
    }

    private void writeTimestamp(byte[] buffer, int offset, long time) {
        // convert time to seconds.milliseconds since 1970
        long seconds = time / 1000;
        // For example, 1500 ms gives seconds 1 and milliseconds 500.
        long milliseconds = time - seconds * 1000;

        // write seconds since 1900
        long seconds1900 = seconds + OFFSET_1900_TO_1970;
        buffer[offset++] = (byte)(seconds1900 >> 24);
        buffer[offset++] = (byte)(seconds1900 >> 16);
        buffer[offset++] = (byte)(seconds1900 >> 8);
        buffer[offset++] = (byte)(seconds1900 >> 0);

        // write milliseconds as a fraction of a second (may lose resolution)
        long fraction = milliseconds * 0x1_0000_0000L / 1000;
        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);

        // low order bits can be random
        buffer[offset++] = (byte)(Math.random() * 255d);
    }

    private long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsignedInt(buffer, offset);
        long fraction = readUnsignedInt(buffer, offset+4);
        // The reverse of writeTimestamp, giving milliseconds since 1970; fraction 0x80000000 reads
        // as 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x1_0000_0000L);
    }
}
