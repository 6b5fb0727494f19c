/*
 * Three notifications for a scan: started, stopped, and failed with a message.
 */
package br.com.velvedor.ehookbluetooth.callback;

public interface ScanCallback {
    public void start();
    public void stop();
    public void onError(String message);
}
