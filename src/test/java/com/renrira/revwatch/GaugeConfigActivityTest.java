/*
 * Walks the gauge editor step by step as a user would. open() starts it with the page and cell the
 * dashboard sends and, for an occupied cell, the widget's key, face, unit and range. click()
 * asserts that a listener took the click and runs the main looper, row() finds a view by its text,
 * and finish() presses next until the activity ends and returns its result. The tests cover
 * choosing data and face, importing a face by QR code, clipboard or file, keeping limits and range
 * across steps, decimals under a French locale, and cancelling.
 */
package com.renrira.revwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.dsl.GaugeFaces;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gauge editor opened as the dashboard opens it for page 1, cell 2. */
@RunWith(RobolectricTestRunner.class)
public class GaugeConfigActivityTest {
    /**
     * Once imported, its name "Piste QR" gives the id piste_qr and the file faces/piste_qr.face.
     */
    static final String FACE = "@name \"Piste QR\"\nbg #101010\ntext \"$value\" size:12\n";

    static GaugeConfigActivity open(boolean occupied) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GaugeConfigActivity.class)
                .putExtra("page_index", 1).putExtra("cell_index", 2);
        if (occupied) {
            // The range fields, as the limits test shows, are minimum, maximum, warning low, a
            // field left empty throughout, warning high and danger high; an empty field is an
            // unset bound.
            intent.putExtra("widget_key", "oil_temp").putExtra("face_id", "thermo")
                    .putExtra("unit_key", "c").putExtra("range", "40.0,150.0,,,110.0,130.0");
        }
        return Robolectric.buildActivity(GaugeConfigActivity.class, intent).setup().get();
    }

    static void click(View view) {
        // performClick returns true only when a click listener ran, so clicking a view with no
        // listener fails the test here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The nearest clickable view holding a TextView with exactly this text (or that text view). */
    static View row(View root, String text) {
        // Depth-first: on a match it climbs the parents until one has a click listener, falling
        // back to the text view itself; it returns null when nothing in the tree matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.hasOnClickListeners() ? v : root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Each next press moves one step on, and the press on the last step finishes the activity.
     */
    static Intent finish(GaugeConfigActivity a) {
        while (!a.isFinishing()) click(a.nextButton);
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void typeAndSecondaryDataAreReturned() {
        GaugeConfigActivity a = open(false);
        // The third entry of the type list is the one that comes back as "rpm".
        click(a.typeList.getChildAt(2));
        assertTrue(a.typeList.getChildAt(2).isSelected());
        // The add row opens a dialog of data; picking one closes it and adds a row with that
        // data's name and unit to the type list.
        click(row(a.typeList, "+ Ajouter une donnée"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(row(dialog.getWindow().getDecorView(), "Vitesse"));
        assertFalse(dialog.isShowing());
        assertNotNull(row(a.typeList, "Vitesse (km/h)"));
        click(a.nextButton);
        // The second child of the face picker is a row of face cells, and its first cell is
        // picked.
        click(((ViewGroup) ((ViewGroup) a.facePickerList.getChildAt(1)).getChildAt(0)));
        Intent result = finish(a);
        assertEquals("rpm", result.getStringExtra("widget_key"));
        // The secondary comes back as "speed," in extra_bindings, next to the page and cell
        // indexes that were passed in.
        assertEquals("speed,", result.getStringExtra("extra_bindings"));
        assertEquals(1, result.getIntExtra("page_index", -1));
        assertEquals(2, result.getIntExtra("cell_index", -1));
    }

    @Test
    public void chosenFaceIsReturned() {
        GaugeConfigActivity a = open(true);
        click(a.nextButton);
        // The test expects the picker's row to follow faceSources order, so its second cell is the
        // second face id.
        Iterator<String> ids = GaugeFaces.faceSources.keySet().iterator();
        ids.next();
        String second = ids.next();
        FrameLayout cell = (FrameLayout) ((ViewGroup) a.facePickerList.getChildAt(1)).getChildAt(1);
        click(cell);
        assertEquals(second, a.faceId);
        assertTrue(((ViewGroup) a.facePickerList.getChildAt(1)).getChildAt(1).isSelected());
        assertEquals(second, finish(a).getStringExtra("face_id"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080 x 1920 phone
    public void limitsAndRangeAreKeptAcrossSteps() {
        GaugeConfigActivity a = open(true);
        click(a.nextButton);
        click(a.nextButton);
        // Two next presses reach the limits step, filled from the range extra with a warning high
        // of 110.
        assertEquals("110", a.limitWarnHighInput.getText().toString());
        // The toggle is clicked before the warning-low input is typed into.
        click(a.limitWarnLowToggle);
        a.limitWarnLowInput.setText("50");
        a.limitDangerHighInput.setText("135");
        click(a.nextButton);
        assertEquals("40", a.rangeMinInput.getText().toString());
        // Each bound takes its own height, not a half of the step's.
        View rangeStep = (View) a.rangeMinInput.getParent();
        assertTrue(a.rangeMaxInput.getBottom() * 2 < rangeStep.getHeight());
        a.rangeMinInput.setText("30");
        // Going back two steps and forward again must show the typed values, not the ones from the
        // intent.
        click(a.backButton);
        click(a.backButton);
        click(a.nextButton);
        assertEquals("50", a.limitWarnLowInput.getText().toString());
        click(a.nextButton);
        assertEquals("30", a.rangeMinInput.getText().toString());
        Intent result = finish(a);
        // 30 comes from the range step, 150 is unchanged, 50 and 135 were typed on the limits
        // step, and 110 is kept from the intent.
        assertEquals("30.0,150.0,50.0,,110.0,135.0", result.getStringExtra("range"));
        assertEquals("c", result.getStringExtra("unit_key"));
    }

    @Test
    public void decimalLimitsSurviveAFrenchLocale() {
        Locale saved = Locale.getDefault();
        // French formatting uses a decimal comma, the same character that separates the range
        // fields; the limit must still show 11.5 and the range must come back unchanged.
        Locale.setDefault(Locale.FRANCE);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GaugeConfigActivity.class)
                    .putExtra("widget_key", "voltage").putExtra("face_id", "defender")
                    .putExtra("unit_key", "v").putExtra("range", "10.5,15.5,11.5,,14.5,");
            GaugeConfigActivity a = Robolectric.buildActivity(GaugeConfigActivity.class, intent).setup().get();
            click(a.nextButton);
            click(a.nextButton);
            assertEquals("11.5", a.limitWarnLowInput.getText().toString());
            assertEquals("10.5,15.5,11.5,,14.5,", finish(a).getStringExtra("range"));
        } finally {
            // Restored so later tests run with the default locale.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void backAsksBeforeCancelling() {
        GaugeConfigActivity a = open(true);
        // With a widget present, back asks first: "Non" keeps the editor open and "Oui" finishes
        // it with RESULT_CANCELED.
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(row(dialog.getWindow().getDecorView(), "Non"));
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        click(row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Oui"));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        GaugeConfigActivity b = open(false);
        // For an empty cell, the back button on the first step finishes at once with
        // RESULT_CANCELED.
        click(b.backButton);
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }

    static void assertImported(GaugeConfigActivity a) {
        // An import counts as complete when the file is saved under faces/ with the id taken from
        // the name, that id is selected, the toast names the face and the picker lists it.
        assertTrue(new File(a.getFilesDir(), "faces/piste_qr.face").isFile());
        assertEquals("piste_qr", a.faceId);
        assertEquals("Cadran \"Piste QR\" importé", ShadowToast.getTextOfLatestToast());
        assertNotNull(row(a.facePickerList, "Piste QR"));
    }

    @Test
    public void qrCodeFromTheCameraIsImported() throws Exception {
        // The camera permission is granted first; the close test runs without it, and its scanner
        // has no camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GaugeConfigActivity a = open(true);
        click(a.nextButton);
        click(row(a.facePickerList, "+ Scanner un QR code"));
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(QrScanActivity.class.getName(), scan.getComponent().getClassName());

        QrScanActivity q = Robolectric.buildActivity(QrScanActivity.class, scan).setup().get();
        Camera camera = q.camera;
        Camera.Parameters params = camera.getParameters();
        // The preview size must match the 320 × 240 frames fed below.
        params.setPreviewSize(320, 240);
        camera.setParameters(params);
        // An NV21 frame is width × height bytes of luma plus half as many of chroma, 115200 here;
        // this blank one holds no code, so the scanner stays open.
        shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        assertFalse(q.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame(FACE, 320, 240));
        assertTrue(q.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());

        // The scanner's result intent is handed back to the editor as the answer to its request.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, shadowOf(q).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertImported(a);
    }

    @Test
    public void qrScannerCloseButtonCancels() {
        QrScanActivity q = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        assertEquals(null, q.camera);
        click(q.findViewById(R.id.qrClose));
        assertTrue(q.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
    }

    /** An NV21 preview frame showing the QR code of text, dark modules on a white ground. */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is the neutral value for the chroma bytes, leaving a gray-scale image; the loop
        // below overwrites every luma byte.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The 200-pixel code is centred, 60 across and 20 down in a 320 × 240 frame, with
                // white (255) around it and 0 for dark modules.
                int qx = x - (width - 200) / 2, qy = y - (height - 200) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < 200 && qy < 200 && qr.get(qx, qy);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void clipboardTextIsImported() {
        GaugeConfigActivity a = open(true);
        click(a.nextButton);
        click(row(a.facePickerList, "+ Coller depuis le presse-papiers"));
        // With nothing on the clipboard, the paste row only shows a toast and imports nothing.
        assertEquals("Presse-papiers vide", ShadowToast.getTextOfLatestToast());
        a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("face", FACE));
        click(row(a.facePickerList, "+ Coller depuis le presse-papiers"));
        assertImported(a);
    }

    @Test
    public void pickedFaceFileIsImported() {
        GaugeConfigActivity a = open(true);
        click(a.nextButton);
        Uri blank = Uri.parse("content://files/blank.face");
        Uri face = Uri.parse("content://files/piste.face");
        // One source holds only whitespace and the other the face; the first pick must be refused
        // with an empty-file toast.
        shadowOf(a.getContentResolver()).registerInputStream(blank, new ByteArrayInputStream(" \n".getBytes()));
        shadowOf(a.getContentResolver()).registerInputStream(face,
                new ByteArrayInputStream(FACE.getBytes(StandardCharsets.UTF_8)));

        click(row(a.facePickerList, "+ Importer un fichier .face"));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(blank));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fichier vide", ShadowToast.getTextOfLatestToast());

        click(row(a.facePickerList, "+ Importer un fichier .face"));
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(face));
        shadowOf(Looper.getMainLooper()).idle();
        assertImported(a);
    }

    @Test
    public void customFaceIsListedAndDeleted() throws Exception {
        // A face written straight into faces/ is listed by its name, and the second child of its
        // picker cell deletes both the file and the entry.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "faces/mine.face");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), FACE.getBytes(StandardCharsets.UTF_8));
        GaugeConfigActivity a = open(true);
        click(a.nextButton);
        FrameLayout cell = (FrameLayout) row(a.facePickerList, "Piste QR");
        click(cell.getChildAt(1));
        assertFalse(file.exists());
        assertEquals(null, row(a.facePickerList, "Piste QR"));
    }
}
