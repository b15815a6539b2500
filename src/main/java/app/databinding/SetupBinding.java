/*
 * Looks up every view of the setup layout once, in the constructor, and keeps them in final fields
 * so the wizard reads them without more findViewById calls. bind is the only way in: it casts the
 * root to LinearLayout and hands it to the constructor, which resolves each id through find. A
 * layout that lacks any of these ids fails at bind time rather than on first use.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrira.revwatch.R;
import com.renrira.revwatch.ui.LetterSidebar;

/**
 * View binding of the setup screen (layout activity_setup): one field per view the
 * wizard uses, rootView being the inflated root.
 */
public final class SetupBinding {
	public final LinearLayout rootView;
	public final LinearLayout stepDots;
	public final LinearLayout stepConnectionType;
	public final LinearLayout stepDeviceSelect;
	public final LinearLayout stepConnectionTest;
	public final LinearLayout stepBrand;
	public final LinearLayout stepModel;
	public final TextView modeBluetooth;
	public final TextView modeTest;
	public final TextView deviceStatus;
	public final LinearLayout deviceList;
	public final LinearLayout testLog;
	public final ProgressBar testProgress;
	public final TextView testStatus;
	public final TextView retryButton;
	public final ScrollView brandScroll;
	public final LinearLayout brandList;
	public final LetterSidebar brandSidebar;
	public final ScrollView profileScroll;
	public final LinearLayout modelList;
	public final LetterSidebar modelSidebar;
	public final ImageView backButton;
	public final ImageView nextButton;

	private SetupBinding(LinearLayout rootView) {
		this.rootView = rootView;
		this.stepDots = find(rootView, R.id.stepDots);
		this.stepConnectionType = find(rootView, R.id.stepConnectionType);
		this.stepDeviceSelect = find(rootView, R.id.stepDeviceSelect);
		this.stepConnectionTest = find(rootView, R.id.stepConnectionTest);
		this.stepBrand = find(rootView, R.id.stepBrand);
		this.stepModel = find(rootView, R.id.stepModel);
		this.modeBluetooth = find(rootView, R.id.modeBluetooth);
		this.modeTest = find(rootView, R.id.modeTest);
		this.deviceStatus = find(rootView, R.id.deviceStatus);
		this.deviceList = find(rootView, R.id.deviceList);
		this.testLog = find(rootView, R.id.testLog);
		this.testProgress = find(rootView, R.id.testProgress);
		this.testStatus = find(rootView, R.id.testStatus);
		this.retryButton = find(rootView, R.id.retryButton);
		this.brandScroll = find(rootView, R.id.brandScroll);
		this.brandList = find(rootView, R.id.brandList);
		this.brandSidebar = find(rootView, R.id.brandSidebar);
		this.profileScroll = find(rootView, R.id.profileScroll);
		this.modelList = find(rootView, R.id.modelList);
		this.modelSidebar = find(rootView, R.id.modelSidebar);
		this.backButton = find(rootView, R.id.backButton);
		this.nextButton = find(rootView, R.id.nextButton);
	}

	public static SetupBinding bind(View view) {
		// The root must be a LinearLayout; any other view fails here with ClassCastException
		// before any child is looked up.
		return new SetupBinding((LinearLayout) view);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, int id) {
		View view = root.findViewById(id);
		if (view == null) {
			// Lookups run in field order, so the first missing id stops binding; getResourceName
			// turns the int id into its name for the message.
			throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
		}
		return (T) view;
	}
}
