/*
 * A camera screen, hosted as a support-library fragment, opens the device camera when its preview
 * surface is created, shows the preview turned 90 degrees, and releases the camera when the
 * surface is destroyed. Pictures come from the shutter button or from key broadcasts, and
 * BluetoothLeService.isTakePhoto is set while the view exists. Each capture plays a sound. A
 * worker thread then rotates the JPEG, saves it under DCIM/Camera, adds it to the media store and
 * posts a toast through the handler. Other buttons cycle three flash modes, swap between front and
 * back cameras, and open the gallery.
 */
package com.tornerio.boluke.lost;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TwoActivity1 extends Fragment
{

	@ViewInject(R.id.camera_play)
	private Button camera_play;
	@ViewInject(R.id.camera_light)
	private Button camera_light;
	private Camera camera;
	private View view;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private SurfaceCallBack surfaceCallBack;
	private Context context;
	private String tag = "TwoActivity";
	private MediaPlayer mediaPlayer;
	
	//闪光等级
	private int light_level;
	
	/**
	 * Time of the last key-down broadcast; the key-up case measures the hold from here.
	 */
	private long currentTime;
	
	/**
	 * Reads the key code from the extra: 1 and 2 record which key went down and when, and 0 means
	 * key-up. A hold over 400 ms is only logged, and a shorter one takes a picture with either
	 * key. For example, down at t and up at t+250 ms counts as a short press and calls
	 * takePicture.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			LogUtils.e("------收到按键的广播------>");
			int i = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA",-1);
			LogUtils.e(tag+"=======收到按键的广播值为=========>" + i);
			// -1 is the default that getIntExtra returns when the extra is absent.
			if (i != -1)
			{
				LogUtils.e("------------>"+i);
				switch(i)
				{
					case 1://左键按下
						currentTime = System.currentTimeMillis();
						currentKey = 1;
						break;
					case 2://右键按下
						currentTime = System.currentTimeMillis();
						currentKey = 2;
						break;
					// currentKey and currentTime are not reset here, so a key-up with no new
					// key-down is judged against the previous press.
					case 0://键弹起
						//如果按下时间超过400毫秒
						if ((System.currentTimeMillis() - currentTime) > 400)
						{
							//是左边按键
							if (currentKey == 1)
							{
									LogUtils.e("------这次是长按的左键------>");
							}
							//是右边按键
							if (currentKey == 2)
							{
									LogUtils.e("------这次是长按的右键------>");
							}
						}
						else
						{
							//是左边按键
							if (currentKey == 1)
							{
								//短按
								LogUtils.e("------这次是短按的左键------>");
								
								takePicture();
							}
							//是右边按键
							if (currentKey == 2)
							{
								//短按
								LogUtils.e("------这次是短按的右键------>");
								takePicture();
							}
						}
						break;
				}
			}else
			{
				LogUtils.e("------传过来的值为空------>");
			}
		}
	};
	/**
	 * 1 or 2 for the last key pressed, and -1 before any key has gone down.
	 */
	private byte currentKey = -1;
	/**
	 * 0 means the back camera is open and 1 the front. changeCamera flips it, and surfaceCreated
	 * sets it back to 0 when it opens a new camera.
	 */
	private int cameraPosition = 0;
	/**
	 * Set in takePicture and cleared at the end of onPictureTaken, so one capture runs at a time.
	 */
	private boolean isTakingPicture;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogUtils.e("---->"+tag+"---onCreateView---->");
		view = inflater.inflate(R.layout.tornerio_fragment_layout_two, container, false);
		ViewUtils.inject(this, view);
		context = getActivity();
		surfaceView = (SurfaceView) view.findViewById(R.id.camera_surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.setSizeFromLayout();
		surfaceCallBack = new SurfaceCallBack();
		// Opening the camera is left to the surface callbacks: surfaceCreated opens it and starts
		// the preview, and surfaceChanged applies the parameters.
		surfaceHolder.addCallback(surfaceCallBack);
		surfaceView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Tapping the preview only triggers autofocus with no callback, and does nothing
				// while no camera is open.
				if (camera != null)
				{
					camera.autoFocus(null);
				}
			}
		});
		//注册接受按键拍照的广播
		registerTakePicture();
		//动态改变按键的接受拍照的广播
		BluetoothLeService.isTakePhoto = true;
		return view;
	}

	/**
	 * 注册接受按键拍照的广播
	 */
	private void registerTakePicture()
	{
		// Every broadcast with this action reaches the receiver, which then filters on the key
		// value in its extra.
		IntentFilter filter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		getActivity().registerReceiver(broadcastReceiver, filter);
		LogUtils.e("------已经注册广播------>");
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		LogUtils.e("----->"+tag+"---onDestroyView--->");
		// Pairs with registerTakePicture in onCreateView, so key broadcasts are handled only while
		// the view exists.
		getActivity().unregisterReceiver(broadcastReceiver);
		//动态改变按键的接受拍照的广播
		BluetoothLeService.isTakePhoto = false;
		// A player exists only once a picture has been taken, since onPictureTaken creates it.
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
	}

	@OnClick(
	{R.id.camera_light, R.id.camera_chage, R.id.camera_openpic, R.id.camera_play, R.id.camera_set })
	private void onCLick(View view)
	{
		switch (view.getId())
		{
		case R.id.camera_light://闪光灯设置
			// Cycles 0, 1, 2, 0, meaning off, auto and on; the first press after start gives auto.
			light_level++;//级别
			if (light_level >= 3)
			{
				light_level = 0;
			}
			setFlashMode(light_level);
			break;
		case R.id.camera_chage:
			changeCamera();
			break;
		case R.id.camera_openpic:
			//点击按钮打开图库
			MediaScannerConnection.scanFile(context, new String[] {
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() +
					"/Camera" }, null, null);

			Intent i = new Intent(Intent.ACTION_VIEW,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivity(i);
			break;
		case R.id.camera_play://拍照
			LogUtils.e("------->差");
			takePicture();
			break;
		default:
			break;
		}
	}

	/**
	 * 切换摄像头
	 */
	private void changeCamera()
	{

		// Looks for the first camera facing the other way from cameraPosition, reopens on it with
		// the same surface, and stops. If no camera faces that way, the current one stays.
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0;i<cameraCount;i++)
		{
			Camera.getCameraInfo(i, cameraInfo);
			if(cameraPosition == 0){
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
				{
					// The open camera must be released before Camera.open can take another.
					camera.stopPreview();
					camera.release();
					camera = null;
					camera = Camera.open(i);
					try
					{
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					// The preview runs before setCameraParameters, whose autoFocus needs it.
					camera.startPreview();
					setCameraParameters();
					cameraPosition = 1;
					break;
				}
			}else
			{
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK)
				{
					camera.stopPreview();
					camera.release();
					camera = null;
					camera = Camera.open(i);
					try
					{
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					// The preview runs before setCameraParameters, whose autoFocus needs it.
					camera.startPreview();
					setCameraParameters();
					cameraPosition = 0;
					break;
				}
			}
		}
	}
	/**
	 * 设置闪光等级
	 * @param flashMode
	 */
	public void setFlashMode(int flashMode){
		// The switch reads the field light_level, and both callers pass that same value as the
		// argument. The button icon changes even if the camera then refuses the mode.
		Camera.Parameters parameters = camera.getParameters();
		//设置闪光的等级
		switch (light_level)
		{
			case 0:
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera_light.setBackgroundResource(R.drawable.camera_off);
				break;
			case 1:
				parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
				camera_light.setBackgroundResource(R.drawable.camera_auto);
				break;
			case 2:
				parameters.setFlashMode(Parameters.FLASH_MODE_ON);
				camera_light.setBackgroundResource(R.drawable.camera_on);
				break;
			default:
				break;
		}
		// A camera without that flash mode, such as a front camera with no flash, refuses it.
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(parameters.getFlashMode()))
		{
			camera.setParameters(parameters);
		}
	}
	/**
	 * 拍照方法
	 */
	private void takePicture()
	{
		// No new picture before the last one is taken: the preview is stopped until then.
		if (camera != null && !isTakingPicture)
		{
			// Raised before the call and lowered in MyPictureCallBack, so key or button presses
			// during a capture are ignored.
			isTakingPicture = true;
			//拍照
			camera.takePicture(null, null, new MyPictureCallBack());
		}
		
	}


	/**
	 * 创建文件夹方法
	 */
	private void CreateFile()
	{
		// mkdirs also creates any missing parent folders.
		File file = new File(ROOT_PATH);
		if (!file.exists())
		{
			boolean is = file.mkdirs();
			//创建文件夹是否成功
			if (is)
			{

				LogUtils.e("创建文件夹成功");
			}
		}else
		{
			LogUtils.e("---------文件夹已存在");
		}
	}

	/**
	 * Gives the current time as twelve digits, from two-digit year to seconds, followed by a
	 * space.
	 */
	private String getTime()
	{
		return new SimpleDateFormat("yyMMddHHmmss ").format(new Date());
	}

	/**
	 * 默认保存路径
	 */
	private final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";

	/**
	 * 回调
	 */
	private Handler handler = new Handler()
	{
		// The save thread sends what 0 after the media-store insert, so the toast is shown on this
		// handler's thread and not the worker.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				Toast toast = Toast.makeText(context, "拍照成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Receives the JPEG bytes, prepares the folder and file, plays the shutter sound, and hands
	 * the bytes to a worker thread. The preview then restarts at once, so the next shot does not
	 * wait for the save.
	 */
	public class MyPictureCallBack implements PictureCallback
	{

		@Override
		public void onPictureTaken(final byte[] data, Camera camera)
		{

			CreateFile();

			//时间格式化
			final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_hhmmss");

			//创建照片
			final File file = new File(ROOT_PATH + "/" + format.format(new Date()) + System.currentTimeMillis() + ".jpg");
			//判断文件是否存在
			if (!file.exists())
			{
				// The name joins the date, a 12-hour time and the epoch milliseconds, so two shots
				// in the same second still get different names.
				try
				{
					boolean is = file.createNewFile();
					if (is)
					{
						LogUtils.e("-----创建图片文件---->创建成功");
					}

				} catch (IOException e)
				{
					e.printStackTrace();
					LogUtils.e("-----创建图片文件---->创建失败");
				}
			}

			// The previous player is released first, so at most one player is held; onDestroyView
			// releases the last one.
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(getActivity(), R.raw.camera_take);
			mediaPlayer.start();
			//新建线程
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{

					//保存图片
					try
					{
						final Matrix matrix = new Matrix();
						matrix.reset();
						// This is the same quarter turn as setDisplayOrientation(90), so the saved
						// image is upright like the preview.
						matrix.postRotate(90.0f);//把图片旋转九十度
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						// Width and height swap: a 1920x1080 decode becomes a 1080x1920 bitmap.
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						
						final FileOutputStream outputStream = new FileOutputStream(file);
						outputStream.write(data);

						//把旋转后的图片写入文件
						final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						bos.close();

						outputStream.flush();
						outputStream.close();

						bitmap.recycle();

						//显示在相册中
						final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						final String IMAGE_MIME_TYPE = "image/*";
						// DATE_TAKEN takes the file's modification time in milliseconds, and SIZE
						// its length after both streams have closed.
						final ContentValues values = new ContentValues(6);
						values.put(MediaStore.Images.ImageColumns.TITLE, file.getPath());
						values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
						values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
						values.put(MediaStore.Images.ImageColumns.MIME_TYPE, IMAGE_MIME_TYPE);
						values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
						values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
						// context stays set after the fragment is detached, unlike getActivity()
						context.getContentResolver().insert(STORAGE_URI, values);

						// Sent only when every step above succeeded; an IOException skips the
						// toast.
						handler.sendEmptyMessage(0);

					} catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}

				}
			}).start();
			// The preview stops after takePicture, so it is restarted here before the flag allows
			// another capture.
			camera.stopPreview();
			camera.startPreview();
			isTakingPicture = false;
		}
	}

	/**
	 * 设置摄像头Parameters
	 */
	private void setCameraParameters()
	{

		Camera.Parameters parameters = camera.getParameters();

		//设置帧数
		List<Integer> list_framerate = parameters.getSupportedPreviewFrameRates();
		// Takes the middle supported rate: [15, 24, 30] gives index 1, which is 24, and [10, 15,
		// 24, 30] gives index 2, also 24.
		parameters.setPreviewFrameRate(list_framerate.get(list_framerate.size() / 2));

		parameters.setPictureFormat(PixelFormat.JPEG);  // Sets the image format for saving 

		// Display orientation is set on the camera itself, not through parameters, so it takes
		// effect even before setParameters.
		camera.setDisplayOrientation(90);
		//设置相机的清晰度  
		parameters.setJpegQuality(80);
		camera.autoFocus(null);
		camera.setParameters(parameters);

	}

	/**
	 * 预览界面回调
	 */
	private final class SurfaceCallBack implements Callback
	{

		/**
		 * Reuses a camera that is already open, and applies the current light_level so the chosen
		 * flash mode carries over to the new surface.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{

			try
			{
				//打开摄像头
				if (camera == null)
				{
					camera = Camera.open();
					// Camera.open() gives the back camera, with no picture being taken.
					cameraPosition = 0;
					isTakingPicture = false;
				}
				//将预览顺时针旋转90
				camera.setDisplayOrientation(90);
				//设置预览
				camera.setPreviewDisplay(holder);
				
				//闪光灯设置
				setFlashMode(light_level);
				//开启预览
				camera.startPreview();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		}

		/**
		 * Runs after surfaceCreated, so the camera is open and previewing when parameters and
		 * autofocus are applied.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			//设置摄像头参数
			setCameraParameters();

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{

			// With camera null, takePicture and preview taps do nothing until the surface is
			// created again and surfaceCreated reopens it.
			if (camera != null)
			{
				//清除预览回调
				camera.setPreviewCallback(null);
				//停止预览
				camera.stopPreview();
				//释放资源
				camera.release();
				camera = null;
				LogUtils.e("111111111111111111111");
				surfaceView = null;
			}

		}

	}

}
