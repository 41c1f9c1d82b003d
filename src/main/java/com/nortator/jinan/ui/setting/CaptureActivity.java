/*
 * The camera is opened and set up in onResume and released in onPause, while the preview surface
 * arrives separately through the SurfaceHolder callbacks. The preview starts only once both the
 * camera and the surface exist, whichever comes second. Each preview frame is then handed to the
 * ZXing QR reader until one decodes. A decode sets the result and finishes the activity.
 */
package com.nortator.jinan.ui.setting;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nortator.jinan.R;
import com.nortator.jinan.ui.BaseActivity;

import java.io.IOException;
import java.util.List;

/**
 * 扫描二维码
 * Shows the camera preview and decodes each preview frame as a QR code. The first code read
 * finishes the activity with RESULT_OK and the code's text in the String extra "result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume checks it and surfaceCreated
     * checks camera, so startPreview runs once both are ready in either order.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    @Override
    public void initWidget() {
        setContentView(R.layout.capture_activity);
        surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onClickListener(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
        }
        // no back camera, or the camera is refused or busy
        if (camera == null) {
            // No setResult is made here, so the caller receives RESULT_CANCELED.
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            // Parameters are written back only when the focus mode changed; otherwise the camera's
            // defaults stay.
            camera.setParameters(parameters);
        }
        // the screen is portrait, the sensor landscape
        camera.setDisplayOrientation(90);
        // Registers this activity so that every preview frame reaches onPreviewFrame.
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared first so no frame is delivered to a camera being released.
            // Nulling the field keeps surfaceCreated from starting a preview on it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // On an IOException the failure is only logged, and the activity stays open without a
            // preview.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * The frame is NV21, whose first width * height bytes are the luminance the code is read from.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame, left 0 and top 0, so the code may be anywhere in the
        // picture; false keeps the image unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Frames already queued before finish() would otherwise decode again and set the
            // result a second time.
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Runs after both a hit and a miss, so no state from this frame carries into the next
            // decode.
            reader.reset();
        }
    }
}
