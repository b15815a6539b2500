/*
 * Kotlin Function1 that takes a BluetoothDeviceInfo and returns Unit. It scans the activity's
 * deviceRows and, if no row has the same address, adds the device to devices and builds its row.
 */
package app.elvevia;

import app.gauge.BluetoothDeviceInfo;

import com.renrira.revwatch.SetupActivity;

import java.util.Iterator;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Called by DeviceDiscoveryReceiver for each device that discovery finds: a device whose address
 * is not listed yet (paired devices are listed first) is added to the setup device list.
 */
public final class DeviceFoundCallback extends Lambda implements Function1 {
	public final SetupActivity activity;

	public DeviceFoundCallback(SetupActivity activity) {
		super(1);
		this.activity = activity;
	}

	@Override
	public final Object invoke(Object obj) {
		BluetoothDeviceInfo device = (BluetoothDeviceInfo) obj;
		Iterator iterator = this.activity.deviceRows.iterator();
		while (iterator.hasNext()) {
			BluetoothDeviceInfo listed = (BluetoothDeviceInfo) ((Pair) iterator.next()).getSecond();
			// Only the address is compared, not the whole equals: a paired device seen again by
			// discovery, with paired false or another name, still counts as listed.
			if (listed.address.equals(device.address)) {
				return Unit.INSTANCE;
			}
		}
		this.activity.devices.add(device);
		this.activity.addDeviceRow(device);
		return Unit.INSTANCE;
	}
}
