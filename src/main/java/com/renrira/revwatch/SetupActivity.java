/*
 * A setup wizard that walks the user through choosing a connection mode, picking a Bluetooth
 * adapter from paired and discovered devices, running a connection test, and choosing a car brand
 * and model, then saves the result and opens the dashboard. stepIndex points into a step list that
 * depends on connectionMode: test mode keeps only three steps, while other modes use every
 * SetupStep entry. refreshStep redraws the step dots and panels, then starts the work for the step
 * it lands on, such as scanning, testing or building the brand and model lists. goForward and
 * updateNextButton apply the same gates, a selected device and a passed test. A discovery receiver
 * registered by scanForDevices is released by stopDiscovery, which runs when leaving the device
 * step and on destroy.
 */
package com.renrira.revwatch;

import androidx.core.content.ContextCompat;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleKt;

import app.databinding.SetupBinding;

import app.gauge.BluetoothDeviceInfo;
import app.gauge.BrandGauges;
import app.gauge.CarBrand;
import app.gauge.ConnectionConfig;
import app.gauge.ConnectionMode;
import app.gauge.VehicleProfile;

import app.elvevia.BaseThemedActivity;
import app.elvevia.ConnectionTestKt;
import app.elvevia.DeviceFoundCallback;
import app.elvevia.LetterScrollAction;
import app.elvevia.OptionClickListener;
import app.elvevia.SetupClickListener;
import app.elvevia.SetupStep;
import app.elvevia.ViewRunnable;

import app.prefs.SettingsStore;

import app.util.Dimensions;

import elm327.DeviceDiscoveryReceiver;
import elm327.DeviceScanner;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlin.coroutines.Continuation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.graphics.Typeface;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SetupActivity extends BaseThemedActivity {
	public SetupBinding binding;

	public DeviceDiscoveryReceiver discoveryReceiver;

	public DeviceScanner deviceScanner;

	/**
	 * Position in the step list for the current mode, not a SetupStep ordinal; in test mode index
	 * 1 is BRAND_SELECT.
	 */
	public int stepIndex;

	/**
	 * Reset to false each time runConnectionTest starts; goForward and updateNextButton block the
	 * test step until it is true.
	 */
	public boolean testPassed;

	public ConnectionMode connectionMode = ConnectionMode.BLUETOOTH;

	public VehicleProfile selectedModel;

	public CarBrand selectedBrand = CarBrand.FORD;

	/**
	 * Defaults to the first row added by addDeviceRow; scanForDevices does not clear it, so an
	 * earlier choice survives a rescan.
	 */
	public BluetoothDeviceInfo selectedDevice;

	/**
	 * Cleared at the start of each scan.
	 */
	public final ArrayList devices = new ArrayList();

	/**
	 * Each pair is a device row view and its BluetoothDeviceInfo; refreshDeviceSelection walks
	 * these pairs to highlight the selected device.
	 */
	public final ArrayList deviceRows = new ArrayList();

	public final ArrayList brandRows = new ArrayList();

	public final ArrayList modelRows = new ArrayList();

	/**
	 * Maps each mode button view to its ConnectionMode; it is built in onCreate before
	 * refreshModeSelection reads it.
	 */
	public Map modeViews;

	public SetupActivity() {
		// Placeholder until onCreate replaces it with the saved profile.
		this.selectedModel = VehicleProfile.DEFAULT;
	}

	/**
	 * Relies on the two-space indent that addSubheading puts at the start of each log line: the
	 * first "  " gains a cross, and the reason goes on a new line indented five spaces, so "  X"
	 * becomes "  ✗ X\n     reason".
	 */
	public static final void markFailed(final SetupActivity activity, final TextView textView, final String reason) {
		textView.setTextColor(ContextCompat.getColor(activity, R.color.setup_error));
		textView.setText(StringsKt.replaceFirst(textView.getText().toString(), "  ", "  \u2717 ", false) + "\n     " + reason);
	}

	/**
	 * Same anchor as markFailed, but it inserts a check mark and appends nothing.
	 */
	public static final void markSucceeded(final SetupActivity activity, final TextView textView) {
		textView.setTextColor(ContextCompat.getColor(activity, R.color.setup_success));
		textView.setText(StringsKt.replaceFirst(textView.getText().toString(), "  ", "  \u2713 ", false));
	}

	/**
	 * Calls updateNextButton without changing testPassed, so the next button stays in whatever
	 * state the test left it.
	 */
	public static final void showFailureStatus(final SetupActivity activity) {
		activity.binding.testProgress.setVisibility(View.GONE);
		activity.binding.testStatus.setText(activity.getString(R.string.setup_test_failed));
		activity.binding.testStatus.setTextColor(ContextCompat.getColor(activity, R.color.setup_error));
		activity.binding.retryButton.setVisibility(View.VISIBLE);
		activity.updateNextButton();
		activity.binding.rootView.performHapticFeedback(HapticFeedbackConstants.REJECT);
	}

	/**
	 * A view only counts as shown when it is VISIBLE and its alpha is above 0.5. For example, a
	 * view fading out at alpha 0.4 that is asked to hide is treated as already hidden and goes
	 * GONE at once, while the same view asked to show restarts its fade-in from alpha 0.
	 */
	public static void animateVisibility(final ImageView imageView, final boolean visible) {
		boolean shown = false;
		if (imageView.getVisibility() == View.VISIBLE && imageView.getAlpha() > 0.5F) {
			shown = true;
		}
		// Fade and scale up from half size over 200 ms.
		if (visible && shown == false) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setAlpha(0.0F);
			imageView.setScaleX(0.5F);
			imageView.setScaleY(0.5F);
			imageView.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(200L).start();
		} else if (visible == false && shown != false) {
			// Fade and shrink over 150 ms; the end action runs on this view once the animation
			// finishes.
			imageView.animate().alpha(0.0F).scaleX(0.5F).scaleY(0.5F).setDuration(150L).withEndAction(new ViewRunnable(imageView, 1)).start();
		} else if (visible) {
			// A fade-out still under way (or not yet started) would hide it again at its end.
			imageView.animate().cancel();
			imageView.setVisibility(View.VISIBLE);
			imageView.setAlpha(1.0F);
			imageView.setScaleX(1.0F);
			imageView.setScaleY(1.0F);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each row is 44 dp tall with the bold name on top; the address line is added only when the
	 * subtitle is not blank.
	 */
	public final void addDeviceRow(final BluetoothDeviceInfo deviceInfo) {
		final LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setGravity(Gravity.CENTER);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(this, 44));
		params.bottomMargin = Dimensions.dpToPx(this, 4);
		row.setLayoutParams(params);
		row.setBackgroundResource(R.drawable.bg_setup_option);
		row.setPadding(Dimensions.dpToPx(this, 10), Dimensions.dpToPx(this, 4), Dimensions.dpToPx(this, 10), Dimensions.dpToPx(this, 4));
		final TextView nameLabel = new TextView(row.getContext());
		nameLabel.setText(deviceInfo.name);
		nameLabel.setTextSize(11.0F);
		nameLabel.setTextColor(ContextCompat.getColor(nameLabel.getContext(), R.color.colorOnSurface));
		nameLabel.setTypeface(nameLabel.getTypeface(), Typeface.BOLD);
		nameLabel.setGravity(Gravity.CENTER);
		nameLabel.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		row.addView(nameLabel);
		final String address = deviceInfo.subtitle;
		if (StringsKt.isBlank(address) == false) {
			TextView addrLabel = new TextView(row.getContext());
			addrLabel.setText(address);
			addrLabel.setTextSize(8.0F);
			addrLabel.setTextColor(ContextCompat.getColor(addrLabel.getContext(), R.color.colorOnSurfaceMuted));
			addrLabel.setGravity(Gravity.CENTER);
			addrLabel.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			row.addView(addrLabel);
		}
		row.setOnClickListener(new OptionClickListener(this, deviceInfo, 4));
		this.binding.deviceList.addView(row);
		// Keeping the row paired with its device lets refreshDeviceSelection find the highlighted
		// row without reading the views.
		Pair deviceRow = new Pair(row, deviceInfo);
		this.deviceRows.add(deviceRow);
		// The first device listed wins by default; scanForDevices adds paired devices before
		// discovery starts, so they get picked before nearby ones.
		if (this.selectedDevice == null) {
			this.selectedDevice = deviceInfo;
		}
		this.refreshDeviceSelection();
		this.updateNextButton();
	}

	/**
	 * Headers go into the same container as the device rows but are not added to deviceRows, so
	 * selection refreshes never touch them.
	 */
	public final void addSectionHeader(final String title) {
		TextView headerLabel = new TextView(this);
		headerLabel.setText(title);
		headerLabel.setTextSize(9.0F);
		headerLabel.setTextColor(ContextCompat.getColor(headerLabel.getContext(), R.color.colorOnSurfaceMuted));
		headerLabel.setGravity(Gravity.START);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = Dimensions.dpToPx(this, 6);
		layoutParams.bottomMargin = Dimensions.dpToPx(this, 2);
		headerLabel.setLayoutParams(layoutParams);
		this.binding.deviceList.addView(headerLabel);
	}

	public final TextView addSubheading(final String label) {
		TextView line = new TextView(this);
		// The leading two spaces are the anchor that markFailed and markSucceeded replace.
		line.setText("  ".concat(label));
		line.setTextSize(10.0F);
		line.setTextColor(ContextCompat.getColor(line.getContext(), R.color.colorOnSurfaceMuted));
		line.setGravity(Gravity.START);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Dimensions.dpToPx(this, 3);
		line.setLayoutParams(params);
		line.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
		// The returned view lets the caller update the line's text and colour once its check
		// finishes.
		this.binding.testLog.addView(line);
		return line;
	}

	/**
	 * Starts from the saved dashboard config and hands ConnectionConfig.copy the wizard's mode,
	 * model and the selected device's address. The address is an empty string rather than null
	 * when no device is chosen.
	 */
	public final ConnectionConfig currentSetup() {
		ConnectionConfig config = SettingsStore.INSTANCE.loadDashboardConfig(this);
		BluetoothDeviceInfo device = this.selectedDevice;
		String address;
		if (device != null) {
			address = device.address;
		} else {
			address = null;
		}
		String deviceAddress = address == null ? "" : address;
		return ConnectionConfig.copy(config, this.connectionMode, this.selectedModel, null, deviceAddress, false, 10);
	}

	public final SetupStep currentStep() {
		List steps;
		// Test mode skips the device and connection steps.
		if (this.connectionMode == ConnectionMode.TEST) {
			steps = CollectionsKt.listOf(SetupStep.CONNECTION_TYPE, SetupStep.BRAND_SELECT, SetupStep.MODEL_SELECT);
		} else {
			steps = CollectionsKt.toList(SetupStep.getEntries());
		}
		// The list's get throws if stepIndex runs past the end for the current mode; refreshStep
		// clamps the index before reading it.
		return (SetupStep) steps.get(this.stepIndex);
	}

	public final void goBack() {
		if (this.stepIndex > 0) {
			// This check must run before the decrement, because currentStep reads stepIndex;
			// leaving the device step stops the scan.
			if (this.currentStep() == SetupStep.DEVICE_SELECT) {
				this.stopDiscovery();
			}

			--this.stepIndex;
			this.refreshStep();
		} else {
			// On the first step back is refused with a reject buzz and a toast, so the wizard
			// cannot be left this way.
			this.binding.rootView.performHapticFeedback(HapticFeedbackConstants.REJECT);
			Toast.makeText(this, "Terminez la configuration d'abord", Toast.LENGTH_SHORT).show();
		}
	}

	public final void goForward() {
		// The cases follow the ordinal of the current step: 1 is the step that refreshStep scans
		// on, 2 is the one it tests on, and 4 saves and leaves. In test mode the list skips
		// ordinals 1 and 2, so a single forward from index 0 lands on brand selection.
		switch (this.currentStep().ordinal()) {
			case 0:
				++this.stepIndex;
				this.refreshStep();
				break;
			case 1:
				// No device chosen: stay on the step. updateNextButton hides the button in this
				// state anyway.
				if (this.selectedDevice == null) {
					return;
				}

				// Discovery has to stop before the index moves on, just as in goBack.
				this.stopDiscovery();
				++this.stepIndex;
				this.refreshStep();
				break;
			case 2:
				if (this.testPassed == false) {
					return;
				}

				++this.stepIndex;
				this.refreshStep();
				break;
			case 3:
				++this.stepIndex;
				this.refreshStep();
				break;
			case 4:
				// Final step: the config built from currentSetup, with the selected model passed
				// again, is saved before the dashboard starts. finish removes the wizard, so back
				// from the dashboard does not return here.
				ConnectionConfig config = ConnectionConfig.copy(this.currentSetup(), null, this.selectedModel, null, null, true, 27);
				SettingsStore.INSTANCE.saveDashboardConfig(this, config);
				this.binding.rootView.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
				this.startActivity(new Intent(this, DashboardActivity.class));
				this.finish();
				break;
		}
	}

	public final void refreshStep() {
		List steps;
		if (this.connectionMode == ConnectionMode.TEST) {
			steps = CollectionsKt.listOf(SetupStep.CONNECTION_TYPE, SetupStep.BRAND_SELECT, SetupStep.MODEL_SELECT);
		} else {
			steps = CollectionsKt.toList(SetupStep.getEntries());
		}
		// The index can be past the end after a switch to the shorter test-mode list; for example,
		// index 4 clamps to 2, the model step.
		if (this.stepIndex >= steps.size()) {
			this.stepIndex = CollectionsKt.getLastIndex(steps);
		}

		// Step indicator dots
		this.binding.stepDots.removeAllViews();
		// The dots are rebuilt on every call, one per step in the current list, with the current
		// index drawn as the selected dot.
		int count = steps.size();
		for (int index = 0; index < count; index++) {
			View dot = new View(this);
			ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(Dimensions.dpToPx(this, 5), Dimensions.dpToPx(this, 5));
			if (index > 0) {
				params.setMarginStart(Dimensions.dpToPx(this, 6));
			}
			dot.setLayoutParams(params);
			dot.setBackgroundResource(index == this.stepIndex ? R.drawable.bg_dot_selected : R.drawable.bg_dot);
			this.binding.stepDots.addView(dot);
		}

		SetupBinding binding = this.binding;
		Pair[] stepPairs = new Pair[5];
		stepPairs[0] = new Pair(SetupStep.CONNECTION_TYPE, binding.stepConnectionType);
		stepPairs[1] = new Pair(SetupStep.DEVICE_SELECT, binding.stepDeviceSelect);
		stepPairs[2] = new Pair(SetupStep.CONNECTION_TEST, binding.stepConnectionTest);
		stepPairs[3] = new Pair(SetupStep.BRAND_SELECT, binding.stepBrand);
		stepPairs[4] = new Pair(SetupStep.MODEL_SELECT, binding.stepModel);
		// All five panels are listed whatever the mode, so panels for steps that test mode skips
		// are still hidden.
		Map stepViews = MapsKt.mapOf(stepPairs);
		SetupStep current = (SetupStep) steps.get(this.stepIndex);
		for (Map.Entry entry : (Set<Map.Entry>) stepViews.entrySet()) {
			SetupStep step = (SetupStep) entry.getKey();
			View stepView = (ViewGroup) entry.getValue();
			// The current panel slides in from 16 dp to the right while fading in over 200 ms.
			if (step == current) {
				stepView.setVisibility(View.VISIBLE);
				stepView.setAlpha(0.0F);
				stepView.setTranslationX(Dimensions.dpToPx(this, 16));
				stepView.animate().alpha(1.0F).translationX(0.0F).setDuration(200L).start();
				continue;
			}
			// Cancelling first keeps an in-flight fade-in from carrying on over a panel that is
			// being hidden, and resetting alpha and translation leaves it ready for its next
			// entry.
			stepView.animate().cancel();
			stepView.setVisibility(View.GONE);
			stepView.setAlpha(1.0F);
			stepView.setTranslationX(0.0F);
		}

		// The last step shows a check mark instead of an arrow, matching goForward's
		// save-and-finish on that step.
		this.binding.nextButton.setImageResource(this.stepIndex == CollectionsKt.getLastIndex(steps) ? R.drawable.ic_check : R.drawable.ic_arrow_right);
		animateVisibility(this.binding.backButton, this.stepIndex > 0);
		this.updateNextButton();

		// The work below runs on every entry to the step, so going back to the test step runs the
		// test again and lists are rebuilt from scratch.
		switch (current.ordinal()) {
			case 1:
				this.scanForDevices();
				break;
			case 2:
				this.runConnectionTest();
				break;
			case 3: {
				this.binding.brandList.removeAllViews();
				ArrayList brandRows = this.brandRows;
				brandRows.clear();
				// Brands are sorted by displayName with plain string comparison, which is
				// case-sensitive.
				List brands = CollectionsKt.sortedWith(CarBrand.entries,
						(Comparator<CarBrand>) (first, second) -> ComparisonsKt.compareValues(first.displayName, second.displayName));
				for (CarBrand brand : (List<CarBrand>) brands) {
					TextView brandLabel = new TextView(this);
					brandLabel.setText(brand.displayName);
					brandLabel.setTextSize(12.0F);
					brandLabel.setTextColor(ContextCompat.getColor(brandLabel.getContext(), R.color.colorOnSurface));
					brandLabel.setGravity(Gravity.CENTER);
					brandLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(this, 38));
					params.bottomMargin = Dimensions.dpToPx(this, 4);
					brandLabel.setLayoutParams(params);
					brandLabel.setBackgroundResource(R.drawable.bg_setup_option);
					brandLabel.setTypeface(brandLabel.getTypeface(), Typeface.BOLD);
					brandLabel.setPadding(Dimensions.dpToPx(this, 8), 0, Dimensions.dpToPx(this, 8), 0);
					brandLabel.setOnClickListener(new OptionClickListener(this, brand, 3));
					this.binding.brandList.addView(brandLabel);
					brandRows.add(new Pair(brandLabel, brand));
				}

				this.refreshBrandSelection();
				ArrayList letters = new ArrayList(CollectionsKt.collectionSizeOrDefault(brands, 10));
				Iterator iterator = brands.iterator();
				while (iterator.hasNext()) {
					// StringsKt.first throws on an empty string, so every brand displayName must
					// be non-empty.
					letters.add(Character.toUpperCase(StringsKt.first(((CarBrand) iterator.next()).displayName)));
				}
				// LinkedHashSet drops repeated letters but keeps the first-seen order, so sorted
				// "Audi", "BMW", "Bentley" give letters A, B.
				List distinctLetters = CollectionsKt.toList(new LinkedHashSet(letters));
				this.binding.brandSidebar.setLetters(distinctLetters);
				this.binding.brandSidebar.setOnLetterSelected(new LetterScrollAction(brands, this, 0));
				break;
			}
			case 4: {
				this.binding.modelList.removeAllViews();
				ArrayList modelRows = this.modelRows;
				modelRows.clear();
				// The sidebar action and refreshModelSelection both rely on this list's order, so
				// rows are added in exactly this order.
				ArrayList models = BrandGauges.profilesOf(this.selectedBrand);
				// Fall back to the brand's first model when the saved one belongs to another brand.
				if (this.selectedModel.brand != this.selectedBrand) {
					VehicleProfile firstModel = (VehicleProfile) CollectionsKt.firstOrNull(models);
					// A brand with no profiles falls back to VehicleProfile.DEFAULT.
					this.selectedModel = firstModel == null ? VehicleProfile.DEFAULT : firstModel;
				}
				for (VehicleProfile model : (ArrayList<VehicleProfile>) models) {
					TextView modelLabel = new TextView(this);
					modelLabel.setText(model.displayName);
					modelLabel.setTextSize(10.0F);
					modelLabel.setTextColor(ContextCompat.getColor(modelLabel.getContext(), R.color.colorOnSurface));
					modelLabel.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(this, 38));
					params.bottomMargin = Dimensions.dpToPx(this, 4);
					modelLabel.setLayoutParams(params);
					modelLabel.setBackgroundResource(R.drawable.bg_setup_option);
					modelLabel.setPadding(Dimensions.dpToPx(this, 8), 0, Dimensions.dpToPx(this, 8), 0);
					modelLabel.setOnClickListener(new OptionClickListener(this, model, 5));
					this.binding.modelList.addView(modelLabel);
					modelRows.add(new Pair(modelLabel, model));
				}

				this.refreshModelSelection();
				ArrayList letters = new ArrayList(CollectionsKt.collectionSizeOrDefault(models, 10));
				for (VehicleProfile model : (ArrayList<VehicleProfile>) models) {
					// Same first-letter rule as the brand sidebar: each model displayName must be
					// non-empty.
					letters.add(Character.toUpperCase(StringsKt.first(model.displayName)));
				}
				List distinctLetters = CollectionsKt.toList(new LinkedHashSet(letters));
				this.binding.modelSidebar.setLetters(distinctLetters);
				this.binding.modelSidebar.setOnLetterSelected(new LetterScrollAction(models, this, 1));
				break;
			}
		}
	}

	public final void runConnectionTest() {
		// Clearing the flag and calling updateNextButton hides the next button until the new run
		// passes.
		this.testPassed = false;
		this.binding.testLog.removeAllViews();
		this.binding.testProgress.setVisibility(View.VISIBLE);
		this.binding.testStatus.setText("");
		this.binding.retryButton.setVisibility(View.GONE);
		this.updateNextButton();
		// Both log lines are created on the main thread before the launch, so the test receives
		// ready views to mark.
		TextView bluetoothLine = this.addSubheading(this.getString(R.string.setup_test_bt_connect));
		TextView elmInitLine = this.addSubheading(this.getString(R.string.setup_test_elm_init));
		LifecycleCoroutineScope scope = LifecycleKt.getCoroutineScope(this.getLifecycle());
		// Runs on the IO dispatcher inside the lifecycle scope, so the job is cancelled when the
		// activity is destroyed.
		BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (testScope, continuation) -> ConnectionTestKt.testConnection(this, bluetoothLine, elmInitLine, (Continuation) continuation));
	}

	public final void scanForDevices() {
		// Rows from an earlier scan are dropped, but selectedDevice is kept.
		this.devices.clear();
		this.deviceRows.clear();
		this.binding.deviceList.removeAllViews();
		this.binding.deviceStatus.setText(this.getString(R.string.setup_scanning));
		this.binding.deviceStatus.setTextColor(ContextCompat.getColor(this, R.color.colorOnSurfaceMuted));
		this.binding.deviceStatus.setVisibility(View.VISIBLE);
		int sdkInt = Build.VERSION.SDK_INT;
		// From Android 12 both Bluetooth permissions are needed. If either is missing, both are
		// requested under code 501 and the scan stops here; onRequestPermissionsResult restarts it
		// once they are granted.
		if (sdkInt >= Build.VERSION_CODES.S) {
			boolean canConnect = ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
			boolean canScan = ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED;
			if (!canConnect || !canScan) {
				this.requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, 501);
				this.binding.deviceStatus.setText(this.getString(R.string.setup_bt_permission_needed));
				return;
			}
		}

		// Already paired devices
		DeviceScanner scanner = this.deviceScanner;
		List knownDevices = EmptyList.INSTANCE;
		// Below Android 12 no runtime permission is needed; a missing or disabled adapter leaves
		// the paired list empty.
		if (sdkInt < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(scanner.context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && adapter.isEnabled()) {
				Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
				ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(bondedDevices, 10));
				knownDevices = list;
				for (BluetoothDevice device : bondedDevices) {
					String name = device.getName();
					if (name == null) {
						name = "Inconnu";
					}
					String address = device.getAddress();
					// The address fills both the address and the subtitle, so each paired row
					// shows its MAC under the name.
					String subtitle = device.getAddress();
					list.add(new BluetoothDeviceInfo(name, address, subtitle, true));
				}
			}
		}

		if (!knownDevices.isEmpty()) {
			this.addSectionHeader(this.getString(R.string.setup_paired_devices));
			Iterator iterator = knownDevices.iterator();
			while (iterator.hasNext()) {
				this.addDeviceRow((BluetoothDeviceInfo) iterator.next());
			}
		}

		// Nearby devices found by discovery
		this.addSectionHeader(this.getString(R.string.setup_nearby_devices));
		DeviceScanner scanner1 = this.deviceScanner;
		DeviceFoundCallback onDeviceFound = new DeviceFoundCallback(this);
		Context context = scanner1.context;
		DeviceDiscoveryReceiver receiver;
		BluetoothAdapter adapter;
		// Discovery needs the scan permission on Android 12 and later plus an enabled adapter;
		// otherwise receiver stays null.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED)
				&& (adapter = BluetoothAdapter.getDefaultAdapter()) != null && adapter.isEnabled()) {
			receiver = new DeviceDiscoveryReceiver(onDeviceFound);
			context.registerReceiver(receiver, new IntentFilter("android.bluetooth.device.action.FOUND"));
			adapter.startDiscovery();
		} else {
			receiver = null;
		}
		// Stored so that stopDiscovery can later unregister it and cancel the discovery.
		this.discoveryReceiver = receiver;

		// The unavailable text appears only when there is neither a receiver nor a paired device;
		// otherwise the status keeps the scanning text.
		if (receiver == null && knownDevices.isEmpty()) {
			this.binding.deviceStatus.setText(this.getString(R.string.setup_bt_unavailable));
		} else {
			this.binding.deviceStatus.setText(this.getString(R.string.setup_scanning));
		}
	}

	/**
	 * Does nothing when no receiver is stored. Because it clears the field at the end, goBack,
	 * goForward and onDestroy can all call it without double work.
	 */
	public final void stopDiscovery() {
		DeviceDiscoveryReceiver receiver = this.discoveryReceiver;
		if (receiver != null) {
			Context context = this.deviceScanner.context;

			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				// The receiver may already be unregistered.
			}

			// Cancelling discovery needs the scan permission on Android 12 and later; without it
			// the receiver is still unregistered.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED) {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter != null) {
					adapter.cancelDiscovery();
				}
			}

			this.discoveryReceiver = null;
		}
	}

	/**
	 * Brands are enum values, so identity is enough to match the row.
	 */
	public final void refreshBrandSelection() {
		for (Pair row : (ArrayList<Pair>) this.brandRows) {
			((View) row.getFirst()).setSelected((CarBrand) row.getSecond() == this.selectedBrand);
		}
	}

	/**
	 * Uses equals rather than identity, so a device rebuilt by a rescan still matches the earlier
	 * selection.
	 */
	public final void refreshDeviceSelection() {
		for (Pair row : (ArrayList<Pair>) this.deviceRows) {
			((View) row.getFirst()).setSelected(Intrinsics.areEqual((BluetoothDeviceInfo) row.getSecond(), this.selectedDevice));
		}
	}

	public final void refreshModeSelection() {
		Map modeViews = this.modeViews;
		for (Map.Entry entry : (Set<Map.Entry>) modeViews.entrySet()) {
			((View) entry.getKey()).setSelected((ConnectionMode) entry.getValue() == this.connectionMode);
		}
	}

	public final void refreshModelSelection() {
		ArrayList models = BrandGauges.profilesOf(this.selectedBrand);
		int index = 0;
		// Rows are matched to models by position and compared by identity. modelRows must be built
		// from profilesOf of the same brand, in the same order. A row past the end of the list gets
		// null and stays unselected.
		for (Object row : this.modelRows) {
			((View) ((Pair) row).getFirst()).setSelected(CollectionsKt.getOrNull(models, index) == this.selectedModel);
			index++;
		}
	}

	/**
	 * Mirrors the gates in goForward: the device step needs a selection and the test step needs
	 * testPassed. Other steps are always enabled, and an unknown ordinal throws. A disabled button
	 * is hidden rather than greyed out.
	 */
	public final void updateNextButton() {
		ImageView nextButton = this.binding.nextButton;
		boolean enabled = true;
		switch (this.currentStep().ordinal()) {
			case 0:
				break;
			case 1:
				if (this.selectedDevice == null) {
					enabled = false;
				}
				break;
			case 2:
				enabled = this.testPassed;
				break;
			case 3:
			case 4:
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}

		animateVisibility(nextButton, enabled);
	}

	@Override
	public final void onBackPressed() {
		// Routes the system back action through the wizard, so it steps back instead of closing,
		// except that the first step refuses.
		this.goBack();
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		View view = this.getLayoutInflater().inflate(R.layout.activity_setup, null, false);
		this.binding = SetupBinding.bind(view);
		this.setContentView(this.binding.rootView);
		this.applyWindowStyle();
		// Must exist before refreshStep, because scanForDevices and stopDiscovery read its
		// context.
		this.deviceScanner = new DeviceScanner(this, 0);
		ConnectionConfig config = SettingsStore.INSTANCE.loadDashboardConfig(this);
		this.connectionMode = config.mode;
		// Mode, model and brand are seeded from the saved config, and the brand is taken from the
		// model so that the brand and model steps agree.
		this.selectedModel = config.vehicleProfile;
		this.selectedBrand = this.selectedModel.brand;
		SetupBinding binding = this.binding;
		Pair[] modePairs = new Pair[2];
		modePairs[0] = new Pair(binding.modeBluetooth, ConnectionMode.BLUETOOTH);
		modePairs[1] = new Pair(binding.modeTest, ConnectionMode.TEST);
		this.modeViews = MapsKt.mapOf(modePairs);
		for (Map.Entry entry : (Set<Map.Entry>) this.modeViews.entrySet()) {
			View modeView = (View) entry.getKey();
			ConnectionMode mode = (ConnectionMode) entry.getValue();
			modeView.setOnClickListener(new OptionClickListener(this, mode, 6));
		}

		this.refreshModeSelection();
		this.binding.backButton.setOnClickListener(new SetupClickListener(this, 0));
		this.binding.nextButton.setOnClickListener(new SetupClickListener(this, 1));
		this.binding.retryButton.setOnClickListener(new SetupClickListener(this, 2));
		// Shows the panel for stepIndex 0 and starts that step's work.
		this.refreshStep();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Releases a discovery receiver still registered if the activity is destroyed on the
		// device step.
		this.stopDiscovery();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 501 is the Bluetooth permission request made by scanForDevices.
		if (requestCode == 501) {
			// An empty result, from a cancelled request, counts as a denial.
			if (grantResults.length != 0) {
				boolean allGranted = true;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}

				// A rescan happens only if every permission was granted and the device step is
				// still showing. Any other outcome, including a grant after leaving the step, ends
				// at the denied status.
				if (allGranted && this.currentStep() == SetupStep.DEVICE_SELECT) {
					this.scanForDevices();
					return;
				}
			}

			this.binding.deviceStatus.setText(this.getString(R.string.setup_bt_permission_denied));
			this.binding.deviceStatus.setTextColor(ContextCompat.getColor(this, R.color.setup_error));
		}
	}
}
