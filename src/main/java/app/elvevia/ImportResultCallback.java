/*
 * Receives results from two import routes into the gauge editor and passes any non-blank face text
 * to importFaceText. Mode 0 handles an ActivityResult that carries the text in the "qr_text"
 * extra. Any other mode handles a content Uri, reading the whole document as UTF-8. The Uri route
 * also shows a short toast for an empty file or a read error.
 */
package app.elvevia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import com.renrira.revwatch.GaugeConfigActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ImportResultCallback implements ActivityResultCallback {
    public final GaugeConfigActivity activity;
    public final int mode;

    public ImportResultCallback(GaugeConfigActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.mode) {
            case 0:
                ActivityResult result = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // Cancelled results, a missing intent and blank text
                // import nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    String text = intent != null ? intent.getStringExtra("qr_text") : null;
                    if (text != null && !StringsKt.isBlank(text)) {
                        this.activity.importFaceText(text);
                    }
                }
                break;
            default:
                // A null Uri means nothing was picked, and the callback returns without a toast.
                Uri uri = (Uri) obj;
                GaugeConfigActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (uri != null) {
                    // try-with-resources closes the stream even when reading or importing throws.
                    // openInputStream may return null, which is treated the same as empty text.
                    try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
                        // The whole document is read into one string through an 8192-character
                        // buffer.
                        String fileText = stream != null ? TextStreamsKt.readText(new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192)) : null;
                        if (fileText != null && !StringsKt.isBlank(fileText)) {
                            activity.importFaceText(fileText);
                        } else {
                            // Blank or missing content imports nothing and shows the empty-file
                            // toast instead.
                            Toast.makeText(activity, "Fichier vide", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception lands here, including ones thrown inside importFaceText.
                        // It is logged under the "FaceImport" tag and its message is shown in the
                        // toast.
                        Log.e("FaceImport", "File read failed", e);
                        Toast.makeText(activity, "Erreur de lecture: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
