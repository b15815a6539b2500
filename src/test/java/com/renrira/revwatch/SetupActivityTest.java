/*
 * Clicks through SetupActivity's wizard as a user would, driving the views in its binding and
 * running posted UI work with idle(). Before each test, the stored preferences are cleared, both
 * Bluetooth permissions are granted and the default adapter is turned on. The steps are connection
 * type, device selection, connection test, brand and model, and test mode skips the device and
 * test steps. The connection test opens the link and initialises the ELM327 on an IO thread, so
 * awaitTestEnd alternates sleeping and idling until the progress indicator hides. Finishing saves
 * a ConnectionConfig marked complete and opens the dashboard.
 */
package com.renrira.revwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gauge.ConnectionConfig;
import app.gauge.ConnectionMode;
import app.gauge.VehicleProfile;
import app.prefs.SettingsStore;
import app.util.Dimensions;
import com.renrira.revwatch.ui.LetterSidebar;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import stubs.Elm327StandIn;

/** The setup wizard as the app runs it: SetupActivity with its layout, clicked through. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
	/**
	 * Used to grant the permissions, to deny them, and as the permissions array passed to
	 * onRequestPermissionsResult.
	 */
	static final String[] BT_PERMISSIONS = {"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};

	@Before
	public void freshInstallWithBluetoothOn() {
		// SettingsStore keeps its preferences for the process, which outlives each test's app.
		SettingsStore.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BT_PERMISSIONS);
		// With the adapter off, the device step has nothing to scan. Tests that need that case
		// turn it off themselves.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	static SetupActivity start() {
		return Robolectric.buildActivity(SetupActivity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		// The click is refused unless the view is visible, so a test cannot press a button the
		// wizard has hidden.
		assertEquals("clicked view shown", View.VISIBLE, view.getVisibility());
		view.performClick();
		// Listeners often post their UI changes, so the main looper is run after each click before
		// anything is checked.
		idle();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Touches the sidebar on the given letter, as a finger does. */
	static void touchLetter(LetterSidebar sidebar, char letter) {
		int index = sidebar.letters.indexOf(letter);
		// The touch lands at the vertical centre of the letter's equal slot. For example, with 8
		// letters, 'M' at index 3 and a height of 800 px, y = 800 × 3.5 / 8 = 350.
		float y = sidebar.getHeight() * (index + 0.5F) / sidebar.letters.size();
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point make one tap. x is the middle of the sidebar.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sidebar.getWidth() / 2F, y, 0));
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, sidebar.getWidth() / 2F, y, 0));
	}

	@Test
	public void testModeLeavesOutDeviceAndTestSteps() {
		SetupActivity activity = start();
		click(activity.binding.modeTest);
		assertTrue(activity.binding.modeTest.isSelected());
		assertFalse(activity.binding.modeBluetooth.isSelected());
		click(activity.binding.nextButton);
		assertEquals(View.VISIBLE, activity.binding.stepBrand.getVisibility());
		assertEquals(View.GONE, activity.binding.stepDeviceSelect.getVisibility());
		// Test mode leaves three steps, and the step indicator shows one dot for each.
		assertEquals(3, activity.binding.stepDots.getChildCount());
	}

	@Test
	public void pairedAndDiscoveredDevicesAreListedOnceAndSelectable() {
		BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:1D:A5:68:98:8B");
		shadowOf(paired).setName("OBDII");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
		SetupActivity activity = start();
		click(activity.binding.nextButton);
		LinearLayout list = activity.binding.deviceList;
		// Child 0 is the paired-devices heading, and each device row holds its name and then its
		// address.
		assertEquals(activity.getString(R.string.setup_paired_devices), text(list.getChildAt(0)));
		assertEquals("OBDII", text(((ViewGroup) list.getChildAt(1)).getChildAt(0)));
		assertEquals("00:1D:A5:68:98:8B", text(((ViewGroup) list.getChildAt(1)).getChildAt(1)));
		// A single paired device is selected without a tap, and opening the step also starts
		// discovery.
		assertTrue(list.getChildAt(1).isSelected());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

		BluetoothDevice nearby = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		// The nearby device is found twice and the paired device is found again. Neither repeat
		// may add a row.
		for (BluetoothDevice found : Arrays.asList(nearby, nearby, paired)) {
			activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
			idle();
		}
		// The count of 4 shows that only one nearby device row, with its heading, was added to the
		// two earlier rows.
		assertEquals(4, list.getChildCount());
		// A found device without a name is shown as "Inconnu".
		assertEquals("Inconnu", text(((ViewGroup) list.getChildAt(3)).getChildAt(0)));
		click(list.getChildAt(3));
		assertTrue(list.getChildAt(3).isSelected());
		assertFalse(list.getChildAt(1).isSelected());
		// Tapping a row moves the selection away from the paired device, and currentSetup reports
		// the tapped device's address.
		assertEquals("66:77:88:99:AA:BB", activity.currentSetup().btMac);
	}

	@Test
	public void withoutPermissionTheStatusSaysSoAndGrantingRescans() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(BT_PERMISSIONS);
		SetupActivity activity = start();
		click(activity.binding.nextButton);
		assertEquals(activity.getString(R.string.setup_bt_permission_needed), text(activity.binding.deviceStatus));
		// -1 is PackageManager.PERMISSION_DENIED for both permissions. The status turns into the
		// denied message in the error colour.
		activity.onRequestPermissionsResult(501, BT_PERMISSIONS, new int[]{-1, -1});
		assertEquals(activity.getString(R.string.setup_bt_permission_denied), text(activity.binding.deviceStatus));
		assertEquals(activity.getColor(R.color.setup_error), activity.binding.deviceStatus.getCurrentTextColor());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BT_PERMISSIONS);
		// 0 is PERMISSION_GRANTED. Granting restarts the scan, and the list, with no bonded
		// devices, opens with the nearby heading.
		activity.onRequestPermissionsResult(501, BT_PERMISSIONS, new int[]{0, 0});
		assertEquals(activity.getString(R.string.setup_scanning), text(activity.binding.deviceStatus));
		assertEquals(activity.getString(R.string.setup_nearby_devices), text(activity.binding.deviceList.getChildAt(0)));
	}

	/** Lets the connection test run on its IO thread while the main looper runs its UI steps. */
	static void awaitTestEnd(SetupActivity activity) throws InterruptedException {
		// The deadline is 30 s, and each pass sleeps so the IO thread can progress, then idles so
		// its posted UI steps run. The assert after the loop fails if the progress indicator is
		// still showing.
		long end = System.currentTimeMillis() + 30000;
		while (activity.binding.testProgress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("test ended", View.GONE, activity.binding.testProgress.getVisibility());
	}

	@Test
	public void connectionTestPassesAgainstAnElm327AndMovesOn() throws Exception {
		Elm327StandIn.pairAndPlugIn(BluetoothAdapter.getDefaultAdapter(), "00:1D:A5:68:98:8B");
		SetupActivity activity = start();
		click(activity.binding.nextButton);
		// The second Next, on the device step with the paired adapter selected, starts the
		// connection test.
		click(activity.binding.nextButton);
		awaitTestEnd(activity);
		LinearLayout log = activity.binding.testLog;
		// A passed line starts with two spaces and a check mark, followed by the step's label.
		assertEquals("  \u2713 " + activity.getString(R.string.setup_test_bt_connect), text(log.getChildAt(0)));
		assertEquals("  \u2713 " + activity.getString(R.string.setup_test_elm_init), text(log.getChildAt(1)));
		assertEquals(activity.getString(R.string.setup_test_success), text(activity.binding.testStatus));
		assertEquals(activity.getColor(R.color.setup_success), activity.binding.testStatus.getCurrentTextColor());
		// After a success the wizard moves on to the brand step by itself, once 800 ms of looper
		// time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(View.VISIBLE, activity.binding.stepBrand.getVisibility());
	}

	@Test
	public void leavingJustAfterTheLinkOpensClosesIt() throws Exception {
		// Only the socket is kept. The test checks that leaving the screen closes it.
		Elm327StandIn adapter = Elm327StandIn.pairAndPlugIn(BluetoothAdapter.getDefaultAdapter(), "00:1D:A5:68:98:8B");
		BluetoothSocket socket = adapter.socket();
		ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
		click(controller.get().binding.nextButton);
		click(controller.get().binding.nextButton);
		// The UI steps after the link opens are left queued: the screen goes first.
		long end = System.currentTimeMillis() + 10000;
		// This loop idles only until the socket connects, then stops. The test thread sleeps just
		// 1 ms per pass so it catches that moment soon after the link opens.
		while (!socket.isConnected() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(1);
		}
		controller.pause().stop().destroy();
		// Closing happens off the main thread, so the loop keeps idling until the socket reports
		// closed or the shared deadline passes.
		while (socket.isConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertFalse(socket.isConnected());
	}

	@Test
	public void connectionTestFailsAgainstAnotherAdapterAndRetryTriesAgain() throws Exception {
		Elm327StandIn.pairAndPlugIn(BluetoothAdapter.getDefaultAdapter(), "00:1D:A5:68:98:8B", "HC-05", "HC-05 SPP");
		SetupActivity activity = start();
		click(activity.binding.nextButton);
		click(activity.binding.nextButton);
		awaitTestEnd(activity);
		LinearLayout log = activity.binding.testLog;
		assertEquals("  \u2713 " + activity.getString(R.string.setup_test_bt_connect), text(log.getChildAt(0)));
		// A failed line uses a cross mark, then the reason on a new line indented by five spaces.
		assertEquals("  \u2717 " + activity.getString(R.string.setup_test_elm_init) + "\n     "
				+ activity.getString(R.string.setup_test_unknown_device), text(log.getChildAt(1)));
		assertEquals(activity.getString(R.string.setup_test_failed), text(activity.binding.testStatus));
		assertEquals(activity.getColor(R.color.setup_error), activity.binding.testStatus.getCurrentTextColor());
		// After a failure Next is hidden, so the only way forward is Retry.
		assertEquals(View.GONE, activity.binding.nextButton.getVisibility());

		// No adapter on Retry: opening the link fails on the first line.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		click(activity.binding.retryButton);
		awaitTestEnd(activity);
		// Retry replaces the log rather than adding to it: two lines, the first now a failed link.
		assertEquals(2, log.getChildCount());
		assertTrue(text(log.getChildAt(0)).startsWith("  \u2717 " + activity.getString(R.string.setup_test_bt_connect) + "\n     "));
		assertEquals(View.VISIBLE, activity.binding.retryButton.getVisibility());
	}

	@Test
	public void brandAndModelAreChosenWithTheLetterSidebars() {
		SetupActivity activity = start();
		click(activity.binding.modeTest);
		click(activity.binding.nextButton);
		// The sidebar lists the distinct initials of the brands, in list order.
		assertEquals(Arrays.asList('A', 'F', 'H', 'M', 'R', 'S', 'T', 'V'), activity.binding.brandSidebar.letters);
		touchLetter(activity.binding.brandSidebar, 'M');
		// The second of looper time lets the smooth scroll run. computeScroll then applies the
		// scroller's final position to scrollY.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.binding.brandScroll.computeScroll();
		// Mazda is the fourth row; each row takes 42 dp.
		assertEquals(3 * Dimensions.dpToPx(activity, 42), activity.binding.brandScroll.getScrollY());
		assertEquals("Mazda", text(activity.binding.brandList.getChildAt(3)));

		// Tapping a brand row selects that brand for the model step.
		click(activity.binding.brandList.getChildAt(2));
		assertEquals("Honda", text(activity.binding.brandList.getChildAt(2)));
		click(activity.binding.nextButton);
		LinearLayout models = activity.binding.modelList;
		// The model step shows two models with the first selected. Its sidebar letters follow list
		// order, S then C, and are not sorted.
		assertEquals(2, models.getChildCount());
		assertEquals("S2000", text(models.getChildAt(0)));
		assertTrue(models.getChildAt(0).isSelected());
		assertEquals(Arrays.asList('S', 'C'), activity.binding.modelSidebar.letters);
		click(models.getChildAt(1));
		// Tapping the second model changes selectedModel and moves the highlight to it.
		assertEquals(VehicleProfile.HONDA_CIVIC_TYPE_R, activity.selectedModel);
		assertTrue(models.getChildAt(1).isSelected());
	}

	@Test
	public void finishStoresTheConfigAndOpensTheDashboard() {
		SetupActivity activity = start();
		click(activity.binding.modeTest);
		click(activity.binding.nextButton);
		// Row 9 of the brand list is the brand whose model is stored below as the Golf GTI.
		click(activity.binding.brandList.getChildAt(9));
		click(activity.binding.nextButton);
		// The first Next opens the model step, and the second, from the last step, finishes the
		// wizard.
		click(activity.binding.nextButton);

		ConnectionConfig config = SettingsStore.INSTANCE.loadDashboardConfig(activity);
		assertEquals(ConnectionMode.TEST, config.mode);
		assertEquals(VehicleProfile.VOLKSWAGEN_GOLF_GTI, config.vehicleProfile);
		// Test mode stores an empty device address.
		assertEquals("", config.btMac);
		assertTrue(config.setupComplete);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		// The wizard finishes itself once it has opened the dashboard.
		assertTrue(activity.isFinishing());
		// The next start from the launcher goes straight to the dashboard.
		MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(DashboardActivity.class.getName(), shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheFirstStepOnlyWarns() {
		SetupActivity activity = start();
		// Back is handled by the activity itself. On the first step it only shows a toast, and
		// neither finishes nor changes step.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals("Terminez la configuration d'abord", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.binding.stepConnectionType.getVisibility());
	}
}
