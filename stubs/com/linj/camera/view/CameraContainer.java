/* Stand-in for the com.linj camera view library, which no registry serves: the camera screen's
 * view. It previews through CameraView, saves photos as JPEG into the photo folder of mSavePath,
 * and records video with MediaRecorder. */
package com.linj.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tornerio.camera.FileOperateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraContainer extends FrameLayout {

	public interface TakePictureListener {
		void onTakePictureEnd(Bitmap bm);

		void onAnimtionEnd(Bitmap bm, boolean isVideo);
	}

	/** The root folder of the photos and videos. */
	public static String mSavePath = "test";

	private final CameraView cameraView;
	private MediaRecorder mediaRecorder;
	private String videoPath;

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		cameraView = new CameraView(context);
		addView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void takePicture(final TakePictureListener listener) {
		cameraView.openCamera().takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				try {
					File file = File.createTempFile("IMG_", ".jpg",
							new File(FileOperateUtil.getFolderPath(getContext(), FileOperateUtil.TYPE_IMAGE, mSavePath)));
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				camera.startPreview();
				listener.onTakePictureEnd(bitmap);
				listener.onAnimtionEnd(bitmap, false);
			}
		});
	}

	/** Starts recording a video into the video folder; false when the recorder fails. */
	public boolean startRecord() {
		Camera camera = cameraView.openCamera();
		camera.unlock();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		videoPath = new File(FileOperateUtil.getFolderPath(getContext(), 0, mSavePath),
				System.currentTimeMillis() + ".mp4").getPath();
		mediaRecorder.setOutputFile(videoPath);
		mediaRecorder.setPreviewDisplay(cameraView.getHolder().getSurface());
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			return true;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
			camera.lock();
			return false;
		}
	}

	/** Stops a running recording and hands the listener a thumbnail of that video. */
	public void stopRecord(TakePictureListener listener) {
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
			cameraView.camera.lock();
			listener.onAnimtionEnd(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND), true);
		}
	}

	public boolean isRecording() {
		return mediaRecorder != null;
	}

	/** The container takes photos and records video in either mode: the caller's buttons choose. */
	public void switchMode(int mode) {
	}

	/** Changes between the back and the front camera. */
	public void switchCamera() {
		cameraView.releaseCamera();
		cameraView.isFrontCamera = !cameraView.isFrontCamera;
		cameraView.openCamera();
	}

	public boolean getmIsFrontCamera() {
		return cameraView.isFrontCamera;
	}

	public CameraView.FlashMode getFlashMode() {
		return cameraView.flashMode;
	}

	public void setFlashMode(CameraView.FlashMode flashMode) {
		cameraView.setFlashMode(flashMode);
	}
}
