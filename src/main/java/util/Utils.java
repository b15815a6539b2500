/*
 * Opens the Bluetooth serial link to the chosen OBD adapter, running its checks in a fixed order:
 * the connect permission on API 31 and later, then an enabled adapter, then a valid bt_mac, then
 * the RFCOMM connect. Every failed check returns a TransportError at once instead of throwing, so
 * callers only need to branch on the TransportResult subtype. On success the connected socket is
 * handed to a SocketTransport inside TransportOpened, and this method does not close it.
 */
package util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.gauge.ConnectionConfig;

import elm327.AppLog;
import elm327.SocketTransport;
import elm327.TransportError;
import elm327.TransportOpened;
import elm327.TransportResult;

/**
 * Shared helpers.
 */
public final class Utils {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Utils() {
    }

    /**
     * Opens the Bluetooth SPP link to the adapter whose address is the config's bt_mac. Blocking:
     * call it off the main thread. Gives TransportOpened with the connected socket, or
     * TransportError with the reason shown to the user.
     */
    public static TransportResult openTransport(Context context, ConnectionConfig config) {
        // BLUETOOTH_CONNECT is checked only from API 31 on; below that the method goes straight to
        // the adapter.
        if (Build.VERSION.SDK_INT >= 31
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return new TransportError("Permission Bluetooth refusée");
        }
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        // A device without Bluetooth can give a null manager or a null adapter, and both end in
        // the same error as a disabled adapter.
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            return new TransportError("Bluetooth désactivé ou indisponible");
        }
        String mac = config.btMac;
        // checkBluetoothAddress accepts only the upper-case, colon-separated form such as
        // 00:11:22:33:44:55, so a lower-case address is also reported as no adapter chosen.
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return new TransportError("Aucun adaptateur OBD choisi");
        }
        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            // A running discovery slows the RFCOMM connection down.
            if (Build.VERSION.SDK_INT < 31
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                // Cancelling discovery needs BLUETOOTH_SCAN on API 31 and later; without that
                // permission the connect goes ahead and discovery is left as it is.
                adapter.cancelDiscovery();
            }
            socket = device.createRfcommSocketToServiceRecord(SocketTransport.SPP_UUID);
            // connect() blocks until the link is up; any failure lands in the catch below.
            socket.connect();
            AppLog.event("Socket connecte: " + mac);
            return new TransportOpened(new SocketTransport(socket));
        } catch (Exception e) {
            // socket is still null if getRemoteDevice or the socket creation threw, so only a
            // created socket is closed. A failing close is ignored so that the first error is the
            // one reported.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
            AppLog.event("Echec connexion " + mac + ": " + e.getMessage());
            // The exception message goes into the user-facing text; a null message shows as
            // "(null)" through string concatenation.
            return new TransportError("Connexion à l'adaptateur impossible (" + e.getMessage() + ")");
        }
    }
}
