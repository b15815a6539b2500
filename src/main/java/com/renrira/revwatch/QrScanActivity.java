package com.renrira.revwatch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.elvevia.GenericClickListener;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a gauge face shared as a QR code: the camera's preview frames (NV21) are decoded with
 * zxing until one holds a QR code, whose text comes back as RESULT_OK with the "qr_text" extra.
 * The close button (GenericClickListener kind 0) finishes without a result.
 */
public final class QrScanActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public static final int CAMERA_REQUEST = 41;
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    public TextView hint;
    public boolean done;
    public final QRCodeReader reader = new QRCodeReader();
    public final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hint = (TextView) findViewById(R.id.qrHint);
        ((SurfaceView) findViewById(R.id.qrPreview)).getHolder().addCallback(this);
        findViewById(R.id.qrClose).setOnClickListener(new GenericClickListener(0, this));
        // The camera permission is asked once per opening; a refusal leaves the hint saying so.
        if (!hasCameraPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    public final boolean hasCameraPermission() {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            startCamera();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_REQUEST) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            hint.setText("Accès à la caméra refusé");
        }
    }

    @Override
    public final void onPause() {
        stopCamera();
        super.onPause();
    }

    /** Opens the back camera and streams its preview frames to onPreviewFrame. */
    public final void startCamera() {
        if (camera != null || done) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e("QrScan", "Camera open failed", e);
        }
        if (camera == null) {
            hint.setText("Caméra indisponible");
            return;
        }
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        attachPreview();
        camera.startPreview();
    }

    public final void stopCamera() {
        Camera c = camera;
        if (c == null) return;
        camera = null;
        c.setPreviewCallback(null);
        c.stopPreview();
        c.release();
    }

    public final void attachPreview() {
        if (camera == null || surfaceHolder == null) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Log.e("QrScan", "Preview display failed", e);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        attachPreview();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A resized surface is attached again and the preview restarted on it.
        surfaceHolder = holder;
        if (camera == null) return;
        camera.stopPreview();
        attachPreview();
        camera.startPreview();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /** Decodes one NV21 preview frame; the first QR code found ends the scan. */
    @Override
    public final void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null || cam == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        if (size == null || data.length < size.width * size.height) return;
        String text = decode(data, size.width, size.height);
        if (text == null) return;
        done = true;
        Intent result = new Intent();
        result.putExtra("qr_text", text);
        setResult(RESULT_OK, result);
        finish();
    }

    /** The luminance plane of the frame read as a QR code, or null when none is found. */
    public final String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
