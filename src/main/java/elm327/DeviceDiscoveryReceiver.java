/*
 * Receives Bluetooth discovery broadcasts and hands each newly seen device to the callback once,
 * as a BluetoothDeviceInfo. Only the device-found action is handled, and only when the intent
 * carries a device. Devices are de-duplicated by MAC address in a set that lives as long as the
 * receiver.
 */
package elm327;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.gauge.BluetoothDeviceInfo;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;

/**
 * Receiver qui filtre les intents ACTION_FOUND, dédoublonne par adresse MAC,
 * et notifie via callback.
 */
public final class DeviceDiscoveryReceiver extends BroadcastReceiver {
  
  public final Function1 callback;
  /**
   * Never cleared, so a device already reported stays ignored through later discovery runs that
   * use this same receiver instance.
   */
  public final LinkedHashSet seenAddresses = new LinkedHashSet();

  public DeviceDiscoveryReceiver(Function1 callback) {
    super();
    this.callback = callback;
  }
  
  @Override
  public final void onReceive(Context ctx, Intent intent) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    Intrinsics.checkNotNullParameter(intent, "intent");
    if (!Intrinsics.areEqual(intent.getAction(), "android.bluetooth.device.action.FOUND")) {
      return;
    } else {
      BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      if (device == null) {
        return;
      }
      // The duplicate check runs before the address is recorded, so only the first broadcast for
      // an address reaches the callback.
      if (this.seenAddresses.contains(device.getAddress())) {
        return;
      } else {
        String address = device.getAddress();
        Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
        this.seenAddresses.add(address);
        String name = device.getName();
        String displayName;
        // Devices that report no name, or whose name is not yet known, are shown as "Inconnu".
        if (name == null) {
          displayName = "Inconnu";
        } else {
          displayName = name;
        }

        String deviceAddress = device.getAddress();
        Intrinsics.checkNotNullExpressionValue(deviceAddress, "getAddress(...)");
        String deviceId = device.getAddress();
        Intrinsics.checkNotNullExpressionValue(deviceId, "getAddress(...)");
        // The MAC address is passed twice, as both the address and the id of the device info.
        BluetoothDeviceInfo info = new BluetoothDeviceInfo(displayName, deviceAddress, deviceId, false);
        this.callback.invoke(info);
      }
    }
  }
}
