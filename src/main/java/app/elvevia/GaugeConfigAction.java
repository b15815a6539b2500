/*
 * Zero-argument callback tied to a gauge configuration activity that does one job chosen by
 * action: clearing one of four stored limits, launching the QR scanner, importing face text from
 * the clipboard, or, for any other value, opening a file picker. Each call returns Unit, so the
 * object can be passed wherever a Kotlin Function0 is expected.
 */
package app.elvevia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.Toast;

import com.renrira.revwatch.GaugeConfigActivity;
import com.renrira.revwatch.QrScanActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

public final class GaugeConfigAction extends Lambda implements Function0 {
    public final int action;
    public final GaugeConfigActivity activity;

    public GaugeConfigAction(GaugeConfigActivity activity, int action) {
        super(0);
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        GaugeConfigActivity gaugeConfigActivity = this.activity;
        switch (this.action) {
            case 0:
                // A null limit means unset; actions 0 to 3 clear warn-low, danger-low, warn-high
                // and danger-high in that order.
                gaugeConfigActivity.limitWarnLow = null;
                break;
            case 1:
                gaugeConfigActivity.limitDangerLow = null;
                break;
            case 2:
                gaugeConfigActivity.limitWarnHigh = null;
                break;
            case 3:
                gaugeConfigActivity.limitDangerHigh = null;
                break;
            case 4:
                // The scan result comes back through the launcher's registered callback, not
                // through this method.
                gaugeConfigActivity.scanQrLauncher.launch(new Intent(gaugeConfigActivity, QrScanActivity.class));
                break;
            case 5:
                ClipboardManager clipboardManager = gaugeConfigActivity.getSystemService(ClipboardManager.class);
                // Starts empty, so a missing service, clip, first item or text all end in the
                // toast branch.
                String text = "";
                if (clipboardManager != null) {
                    ClipData primaryClip = clipboardManager.getPrimaryClip();
                    if (primaryClip != null) {
                        ClipData.Item item = primaryClip.getItemAt(0);
                        if (item != null) {
                            CharSequence clipText = item.getText();
                            if (clipText != null) {
                                text = clipText.toString();
                            }
                        }
                    }
                }
                // Text made only of whitespace counts as empty and shows the toast instead of
                // being imported.
                if (text != null && !StringsKt.isBlank(text)) {
                    gaugeConfigActivity.importFaceText(text);
                    break;
                } else {
                    Toast.makeText(gaugeConfigActivity, "Presse-papiers vide", Toast.LENGTH_SHORT).show();
                    break;
                }
            default:
                // Any action outside 0 to 5 opens a picker that accepts every MIME type.
                gaugeConfigActivity.importFileLauncher.launch("*/*");
                break;
        }
        return Unit.INSTANCE;
    }
}
