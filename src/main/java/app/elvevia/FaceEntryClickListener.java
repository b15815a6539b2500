/*
 * Handles taps on a face entry in the gauge editor. Action 0 deletes the face's file, and any
 * other action selects the face. Both paths end by refreshing the face picker and the preview, so
 * they match the current faceId.
 */
package app.elvevia;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.dsl.GaugeFaces;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.renrira.revwatch.GaugeConfigActivity;

import java.io.File;

public final class FaceEntryClickListener implements View.OnClickListener {

    public final int action;
    public final GaugeConfigActivity activity;
    public final FaceEntry entry;

    public FaceEntryClickListener(GaugeConfigActivity activity, FaceEntry entry, int action) {
        this.action = action;
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        FaceEntry faceEntry = this.entry;
        GaugeConfigActivity configActivity = this.activity;
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(configActivity, "this$0");
                Intrinsics.checkNotNullParameter(faceEntry, "$entry");
                view.performHapticFeedback(HapticFeedbackConstants.REJECT);
                // The file is the entry id plus ".face" inside the faces directory. The result of
                // delete is not checked, so a file that is already gone is silently ignored.
                File file = new File(GaugeFaces.facesDir(configActivity), faceEntry.id + ".face");
                file.delete();
                // If the deleted face was the selected one, the selection falls back to the first
                // key of faceSources. first throws if that map is empty.
                if (Intrinsics.areEqual(configActivity.faceId, faceEntry.id)) {
                    configActivity.faceId = (String) CollectionsKt.first(GaugeFaces.faceSources.keySet());
                }
                configActivity.refreshFacePicker();
                configActivity.updatePreview();
                break;
            default:
                Intrinsics.checkNotNullParameter(configActivity, "this$0");
                Intrinsics.checkNotNullParameter(faceEntry, "$entry");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                // Unlike deletion, selecting sets hasFaceId to true and also calls
                // updateNextButton before the preview.
                configActivity.faceId = faceEntry.id;
                configActivity.hasFaceId = true;
                configActivity.refreshFacePicker();
                configActivity.updateNextButton();
                configActivity.updatePreview();
                break;
        }
    }
}
