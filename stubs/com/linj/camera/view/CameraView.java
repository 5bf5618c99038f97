/* Stand-in for the com.linj camera view library, which no registry serves: the preview surface
 * over android.hardware.Camera, with the flash mode and the camera in use. */
package com.linj.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	public enum FlashMode {
		ON, OFF
	}

	Camera camera;
	boolean isFrontCamera;
	FlashMode flashMode = FlashMode.OFF;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	/** Opens the back or front camera, if none is open, with the kept flash mode on the back one, and previews on this surface. */
	Camera openCamera() {
		if (camera == null) {
			camera = Camera.open(isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
			if (!isFrontCamera) {
				setFlashMode(flashMode);
			}
			try {
				camera.setPreviewDisplay(getHolder());
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.startPreview();
		}
		return camera;
	}

	void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	void setFlashMode(FlashMode flashMode) {
		this.flashMode = flashMode;
		Camera.Parameters parameters = openCamera().getParameters();
		parameters.setFlashMode(flashMode.name().toLowerCase());
		camera.setParameters(parameters);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
}
