package com.tutk.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * The phone's back camera for the QR scanner: shows its preview on a surface, hands single preview
 * frames to a handler, and switches the torch. init must run before get.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private final int screenHeight;
	private Camera camera;
	private Camera.Size previewSize;
	private boolean previewing;

	private CameraManager(Context context, int screenHeight) {
		this.context = context;
		this.screenHeight = screenHeight;
	}

	public static void init(Context context, int screenHeight) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext(), screenHeight);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera, if not yet open, on holder, with the preview size whose long side is
	 * closest to the screen height and the preview turned upright for the current display rotation.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		camera = Camera.open();
		if (camera == null) {
			throw new IOException("no back camera");
		}
		camera.setPreviewDisplay(holder);
		Camera.Parameters parameters = camera.getParameters();
		previewSize = parameters.getPreviewSize();
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (Math.abs(size.width - screenHeight) < Math.abs(previewSize.width - screenHeight)) {
				previewSize = size;
			}
		}
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		camera.setDisplayOrientation((info.orientation - rotation * 90 + 360) % 360);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what: obj the NV21 bytes, arg1 and arg2
	 * the frame's width and height.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
				}
			});
		}
	}

	public void openLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void offLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
