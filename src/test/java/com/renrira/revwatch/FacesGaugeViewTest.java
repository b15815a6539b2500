/*
 * Renders GaugeView into a 400-pixel square bitmap with native graphics and checks pixels at known
 * spots of a face. draw() measures, lays out and draws the view at SIZE. pixel() turns a dial
 * fraction and a radius in percent into bitmap coordinates, and assertColor allows a small
 * tolerance. The other tests cover face variables recomputed for each reading, element alpha on
 * every drawn piece, and the danger pulse after a detach and reattach.
 */
package com.renrira.revwatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.dsl.DslParser;
import app.dsl.GaugeFaces;
import app.gauge.Thresholds;

import com.renrira.revwatch.ui.GaugeView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A built-in face drawn by GaugeView with a reading and limits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacesGaugeViewTest {
    /**
     * Face coordinates are percents of this side, so 1% is 4 pixels.
     */
    private static final int SIZE = 400;

    @Test
    public void ferrariFaceShowsReadingAndZones() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        GaugeView gauge = new GaugeView(ctx, null);
        gauge.setFaceDef(GaugeFaces.findFace(ctx, "ferrari"));
        gauge.setFormattedValue("6000");
        gauge.setUnitLabel("tr/min");
        // 6000 on 0..8000 is 0.75 of the dial; warning from 6500 (0.8125), danger from 7000 (0.875).
        gauge.setReading(6000.0, 0.0, 8000.0, 0xFFFF0000, new Thresholds(null, null, 6500.0, 7000.0));
        Bitmap bitmap = draw(gauge);
        // The PNG is only written out to be looked at; nothing reads it back.
        File png = new File(System.getProperty("user.dir"), "target/faces-gauge-ferrari.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Reading: the needle points at 0.75, the progress arc is lit up to it, its track after it.
        assertColor(0xFFCC0000, pixel(bitmap, 0.75, 25));
        // Radius 25% falls on the needle; at 43% the arc is lit at 0.51, before the reading, and
        // shows its track at 0.79, after it.
        assertColor(0xFFCC0000, pixel(bitmap, 0.51, 43));
        assertColor(0xFF1A0808, pixel(bitmap, 0.79, 43));
        // Zones from the limits on the outer band: normal, then warning, then danger.
        assertColor(0xFF1A1A1A, pixel(bitmap, 0.31, 45.25));
        // 0.85 lies between 0.8125 and 0.875, so it is in the warning zone; 0.95 is past 0.875, in
        // danger.
        assertColor(0xFF2A200A, pixel(bitmap, 0.85, 45.25));
        assertColor(0xFF3A0808, pixel(bitmap, 0.95, 45.25));
    }

    @Test
    public void combinedFaceVariablesFollowEachReading() {
        GaugeView gauge = new GaugeView(RuntimeEnvironment.getApplication(), null);
        // The rect is $half × 2 = progress × 100 percent wide: at 20 of 0..100 that is 20%, or 80
        // px, so x = 70 is inside it.
        gauge.setFaceDef(DslParser.INSTANCE.parse("@var $half = $progress * 50\nrect 0 0 $half*2 100 fill:#00FF00"));
        Thresholds none = new Thresholds(null, null, null, null);
        gauge.setReading(20.0, 0.0, 100.0, 0xFFFF0000, none);
        assertColor(0xFF00FF00, draw(gauge).getPixel(70, 200));
        // The next frame refills the same variable map with the new value.
        gauge.setReading(70.0, 0.0, 100.0, 0xFFFF0000, none);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // needle animation
        // At 70 the rect reaches 280 px, so x = 270 is green only if $half was recomputed for the
        // new reading.
        assertColor(0xFF00FF00, draw(gauge).getPixel(270, 200));
    }

    @Test
    public void elementAlphaHoldsOnEveryColouredPiece() {
        GaugeView gauge = new GaugeView(RuntimeEnvironment.getApplication(), null);
        // Every piece is drawn at alpha 0.5, about 128 of 255, over a transparent background, so
        // the check reads that alpha back directly.
        gauge.setFaceDef(DslParser.INSTANCE.parse("bg #00000000\ndigital_bar 2 2 30 8 4 1 fill:#FF0000 alpha:0.5\n"
                + "gradient_ring 50 15 12 6 0 360 8 from:#00FF00 to:#00FF00 alpha:0.5\n"
                + "sweep_ticks 85 15 12 2 6 start:0 sweep:180 w:3 on:#FF0000 alpha:0.5\n"
                + "zone_arc 20 60 12 0 360 4 normal:#FFFF00 alpha:0.5\n"
                + "zone_arc 60 60 12 0 360 4 normal:#FFFF00 alpha:0.5 corner:50\n"
                + "dot 85 85 8 fill:#FF0000 alpha:0.5 glow:2 glow_color:#0000FF"));
        gauge.setReading(50.0, 0.0, 100.0, 0xFFFF0000, new Thresholds(null, null, null, null));
        Bitmap bitmap = draw(gauge);
        // Bar segment, ring, first tick, round zone arc, rounded zone ring, dot over its glow.
        int[][] points = {{4, 6}, {59, 15}, {94, 15}, {32, 60}, {72, 60}, {85, 85}};
        for (int[] p : points) {
            // Points are in percent: 59 × 400 / 100 = 236 pixels.
            int alpha = Color.alpha(bitmap.getPixel(p[0] * SIZE / 100, p[1] * SIZE / 100));
            // The dot at x 85 sits over its glow, which adds coverage, so its upper bound is 220
            // instead of 160.
            assertTrue(p[0] + "," + p[1] + " alpha " + alpha, alpha > 100 && alpha < (p[0] == 85 ? 220 : 160));
        }
    }

    @Test
    public void dangerPulseRunsAgainWhenTheGaugeIsShownAgain() {
        // The gauge is put in a real activity window so it is attached and detached like a view on
        // screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        GaugeView gauge = new GaugeView(activity, null);
        frame.addView(gauge);
        // 7500 is past the danger limit of 7000, which starts the pulse.
        gauge.setReading(7500.0, 0.0, 8000.0, 0xFFFF0000, new Thresholds(null, null, 6500.0, 7000.0));
        assertTrue(gauge.dangerAnimator.isRunning());
        frame.removeView(gauge);
        frame.addView(gauge);
        assertTrue(gauge.dangerAnimator.isRunning());
    }

    private static Bitmap draw(GaugeView gauge) {
        // An EXACTLY spec makes the view SIZE by SIZE whatever it would ask for.
        int spec = View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY);
        gauge.measure(spec, spec);
        gauge.layout(0, 0, SIZE, SIZE);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixel at a dial position (0..1 of -225..45 degrees) and a radius in % of the face. */
    private static int pixel(Bitmap bitmap, double fraction, double radiusPct) {
        // Fraction 0 sits at -225° and 1 at 45°, with y growing downward; 0.75 gives -22.5°, so at
        // radius 25% (100 px) the point is (292, 161).
        double angle = Math.toRadians(-225 + fraction * 270);
        double r = radiusPct * SIZE / 100.0;
        return bitmap.getPixel((int) (SIZE / 2.0 + r * Math.cos(angle)), (int) (SIZE / 2.0 + r * Math.sin(angle)));
    }

    private static void assertColor(int expected, int actual) {
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        // The red, green and blue differences may add up to 12, and the pixel must be fully
        // opaque; the expected alpha is not compared.
        assertTrue(String.format("expected #%08X, got #%08X", expected, actual), d <= 12 && Color.alpha(actual) == 255);
    }
}
