/*
 * Screen that shows a live back-camera preview on a TextureView and, on the shutter tap, writes
 * the JPEG to a timestamped file and finishes with its path as the result. The camera is opened in
 * onResume, either directly or once the surface exists, and released in onPause, so it is held
 * only while the screen is in front. openCamera and takePicture both go through the single camera
 * field, which is null whenever no camera is open.
 */
package com.bratetec.smartstore.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.TextureView;
import android.view.View;

import com.bratetec.smartstore.R;
import com.bratetec.smartstore.StorePaths;
import com.bratetec.smartstore.uicomponent.AutoFitTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview with a shutter. The JPEG is saved under StorePaths.imageDir and its path goes back
 * as the extra "picPath", with result code 1 for the ID card ("is_take_identification") and 2 for
 * the face.
 */
public class CustomCameraActivity extends AppCompatActivity {

    private AutoFitTextureView textureView;
    private Camera camera;
    private boolean isTakeIdentification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);
        // An absent extra means false, so a caller that passes nothing gets result code 2.
        isTakeIdentification = getIntent().getBooleanExtra("is_take_identification", false);
        textureView = findViewById(R.id.textureView);
        findViewById(R.id.btn_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface may already exist when coming back from the background.
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            // Releasing frees the camera for other apps; onResume opens it again.
            camera.release();
            camera = null;
        }
    }

    private void openCamera(SurfaceTexture surface) {
        // Guards against a second Camera.open while this screen already holds the camera.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // The screen is portrait, the sensor landscape.
            camera.setDisplayOrientation(90);
            // Turned upright, the preview's height runs across the screen.
            Camera.Size size = camera.getParameters().getPreviewSize();
            // For example, a 1920x1080 preview becomes a 1080:1920 ratio for the portrait view.
            textureView.setAspectRatio(size.height, size.width);
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is given, so data arrives as compressed JPEG bytes that are
        // written unchanged.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File dir = new File(StorePaths.imageDir);
                dir.mkdirs();
                // Millisecond timestamps name the files, so each shot gets its own file in the
                // folder.
                File file = new File(dir, System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    Intent intent = new Intent();
                    intent.putExtra("picPath", file.getAbsolutePath());
                    // On IOException no result is set, so the caller sees RESULT_CANCELED with no
                    // data.
                    setResult(isTakeIdentification ? 1 : 2, intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Finishes on success and failure alike; onPause releases the camera on the way
                // out.
                finish();
            }
        });
    }
}
