/*
 * Runs a camera screen as a fragment: the surface callbacks open the camera when the preview
 * surface appears, set its parameters when the surface changes and release it when the surface
 * goes. Buttons cycle the flash among off, auto and on, switch between back and front cameras,
 * open the gallery, or take a picture. A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroyView, turns remote key press and release events into a picture on a
 * short right-key press. Each capture plays a sound, then a background thread rotates, saves and
 * registers the JPEG and posts to a handler that shows a toast. The camera field is shared by all
 * these paths and is null before the surface is created and after it is destroyed.
 */
package com.tornerio.boluke.lost;

import android.app.Activity;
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
import android.view.SurfaceView;
import android.view.View;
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

/**
 * Also sets BluetoothLeService.isTakePhoto to true while its view exists and back to false when
 * the view is destroyed.
 */
public class TwoActivity extends Fragment {
	
	private Context context;
	private String tag = "TwoActivity";
	private View view;
	private SurfaceView surfaceView;
	private Camera camera;
    private SurfaceHolder surfaceHolder;
    private SurfaceCallBack surfaceCallBack;
    
    @ViewInject(R.id.camera_light)
    private Button camera_light;								//切换闪光灯
    @ViewInject(R.id.camera_play)
    private Button camera_play;     							//拍照
	
    private MediaPlayer mediaPlayer;
    /**
     * Flash state cycled by the flash button: 0 is off, 1 is auto and 2 is on; it starts at 0 and
     * is reapplied to the camera in surfaceCreated.
     */
    private int light_level;	//手电筒标志
	
	/**
	 * Time in milliseconds of the last key press; a release event measures the press length
	 * against it.
	 */
	private long currentTime;
	
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.e("------收到按键的广播------>");
			// The extra carries a key event: 1 or 2 marks a press of the left or right key, 0 a
			// release, and a missing extra falls back to -1 and is only logged.
			int number =  intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", -1);
			if(number!=-1){
				LogUtils.e("------------>"+number);
				switch (number) {
				// A release longer than 500 ms counts as a long press; for example, a press at
				// 1000 ms and a release at 1300 ms gives 300 ms, a short press, which takes a
				// picture only when key 2 was pressed.
				case 0:
					//判断是长按还是短按
					if(System.currentTimeMillis()-currentTime>500){
						if(currentKey==1){
						LogUtils.e("------这次是长按的左键------>");
						}
						if(currentKey==2){
						LogUtils.e("------这次是长按的右键------>");
						}
					}else{
						if(currentKey==1){
						LogUtils.e("------这次是短按的左键------>");
						}
						if(currentKey==2){
						LogUtils.e("------这次是短按的右键------>");
						//右边的短按--->拍照
						takePicture();
						}
					}
					break;
				// The press only records the time and key; the decision waits for the release.
				case 1:
					//记录按下时间
					currentTime = System.currentTimeMillis();
					currentKey = 1;
					break;
				case 2:
					currentTime = System.currentTimeMillis();
					currentKey = 2;
					break;
				default:
					break;
				}
			}else{
				LogUtils.e("------传过来的值为空------>");
			}
		}
	};
	/**
	 * Starts at -1, so a release that arrives before any press matches neither key and logs
	 * nothing.
	 */
	private byte currentKey=-1;
	/**
	 * 0 means the back camera is open and 1 the front one; changeCamera flips it.
	 */
	private int cameraPosition = 0;
	/**
	 * Set when a capture starts and cleared in the picture callback, so repeated presses do not
	 * start a second takePicture meanwhile.
	 */
	private boolean isTakingPicture;
    /**
     * Folder where captures are saved, under external storage; CreateFile creates it on demand.
     */
    private final String ROOT_PATH= Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera";
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.e("----->"+tag+"---onActivityCreated--->");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("----->"+tag+"---onAttach--->");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		LogUtils.e("----->"+tag+"---onCreate--->");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e("----->"+tag+"---onDestroy--->");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.e("----->"+tag+"---onDetach--->");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.e("----->"+tag+"---onPause--->");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e("----->"+tag+"---onResume--->");
		
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.e("----->"+tag+"---onStart--->");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.e("----->"+tag+"---onStop--->");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.e("---->"+tag+"---onCreateView---->");
		view = inflater.inflate(R.layout.tornerio_fragment_layout_two, container ,false);
			ViewUtils.inject(this, view);
			context = getActivity();
			surfaceView = (SurfaceView) view.findViewById(R.id.camera_surface);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	//设置该属性Camera API 则会设置为推送缓冲区而自己不维护缓冲区
			surfaceHolder.setKeepScreenOn(true);									//屏幕保持高亮
			surfaceHolder.setSizeFromLayout();										//Surface尺寸由布局决定
			//加载监听
			surfaceCallBack = new SurfaceCallBack();
			surfaceHolder.addCallback(surfaceCallBack);
			
			// Tapping the preview triggers a focus pass with no callback; taps are ignored while
			// no camera is open.
			surfaceView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != camera) {
			            camera.autoFocus(null);
			        }
				}
			});
			// The receiver is registered once per view, matching the single unregister in
			// onDestroyView.
			registerTakePicture();
		//告诉服务正在拍照
		BluetoothLeService.isTakePhoto = true;
		return view;
	}
	private void registerTakePicture(){
		IntentFilter intentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		// Registered on the activity, so it keeps firing until unregistered there, even if the
		// fragment is gone.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		LogUtils.e("------已经注册广播------>");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.e("----->"+tag+"---onDestroyView--->");
		getActivity().unregisterReceiver(broadcastReceiver);
		//告诉服务拍照结束
		BluetoothLeService.isTakePhoto = false;
		// Frees the shutter-sound player left from the last capture.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
    @OnClick({R.id.camera_light, R.id.camera_chage, R.id.camera_openpic, R.id.camera_play, R.id.camera_set})
    private void onCLick(View view){
    	switch (view.getId()) {
    	//闪光灯切换
		case R.id.camera_light:
			// Cycles 0 to 1 to 2, then back to 0; for example, pressing at level 2 gives 3, which
			// wraps to 0 (off).
			light_level++;
			if(light_level>=3){
				light_level=0;
			}
			setFlashMode(light_level);
			break;
		case R.id.camera_chage:			//切换摄像头
			changeCamera();
			break;
		//打开相册
		case R.id.camera_openpic:
			//进入相册
			MediaScannerConnection.scanFile(context, new String[] { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera" }, null, null);
			// The folder is scanned first, so recent captures can show up before the gallery is
			// opened on the shared image collection.
			Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivity(intent);
			break;
		case R.id.camera_play:
			LogUtils.e("------->差");
			takePicture();			//拍照	
			break;
		default:
			break;
		}
    }
    
    /**
     * 这个取决于手机有与没有
     * 第一 能不能运行
     * 第二 运行效果怎么样
     */
    private void changeCamera(){
    	// Expects the camera to be open already, since the old one is stopped and released before
    	// the new one is opened.
    	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    	 int cameraCount = Camera.getNumberOfCameras();
    	 //得到摄像头的个数
        for (int i = 0; i < cameraCount; i++) {

            Camera.getCameraInfo(i, cameraInfo);// 得到每一个摄像头的信息
            // Scans the cameras in index order for the first one facing the other way; if none
            // exists, the current camera is kept and cameraPosition is unchanged.
            if (cameraPosition == 0) {				//当前是后面
                // 现在是后置，变更为前置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 代表摄像头的方位，CAMERA_FACING_FRONT前置      CAMERA_FACING_BACK后置
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    camera = Camera.open(i);// 打开当前选中的摄像头
                    try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
                    // 通过surfaceview显示取景画面
                    // The preview runs before setCameraParameters, whose autoFocus needs it.
                    camera.startPreview();
                    setCameraParameters();
                    cameraPosition = 1;
                    break;
                }

            } else {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                    // 现在是前置， 变更为后置
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    camera = Camera.open(i);// 打开当前选中的摄像头
                    
                    try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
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
     * The mode comes from the light_level field, not from the argument; both callers pass
     * light_level, so the two agree.
     */
    public void setFlashMode(int flashMode){
		Camera.Parameters parameters = camera.getParameters();
		switch (light_level) {
		//0关 1自动 2开
		case 0:
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera_light.setBackgroundResource(R.drawable.camera_off);
			break;
		case 1:
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			camera_light.setBackgroundResource(R.drawable.camera_auto);
			break;
		case 2:
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			camera_light.setBackgroundResource(R.drawable.camera_on);
			break;
		default:
			break;
		}
		// A camera without that flash mode, such as a front camera with no flash, refuses it.
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(parameters.getFlashMode())) {
			camera.setParameters(parameters);
		}
    }
	/**
	 * Created without an explicit looper, so it runs on the thread that builds the fragment; the
	 * writer thread sends it message 0 to show the success toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast toast = Toast.makeText(context,"拍照成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			default:
				break;
			}
		};
	};
    private void takePicture(){
    	// No new picture before the last one is taken: the preview is stopped until then.
    	if(camera!=null&&!isTakingPicture){
    		isTakingPicture = true;
    		// Only the JPEG callback is given; no shutter or raw callbacks are used.
    		camera.takePicture(null, null, new MyPictureCallBack());
    	}
    }
    public  class MyPictureCallBack implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			// Ensures ROOT_PATH exists before the file is created in it.
			CreateFile();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
			// The name is the formatted date and time followed directly by the epoch milliseconds,
			// so two captures in the same second still get different names.
			final File file = new File(ROOT_PATH+"/"+dateFormat.format(new Date())+System.currentTimeMillis()+".jpg");
			if(!file.exists()){
				try {
					 boolean is = file.createNewFile();
					 if(is){
						 LogUtils.e("-----创建图片文件---->创建成功");
					 }
				} catch (IOException e) {
					e.printStackTrace();
					LogUtils.e("-----创建图片文件---->创建失败");
				}
			}
			//播放一个拍照声音,然后之后启动一个线程 不影响主线程的运作
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			// A new player is created for each shot after the previous one is released, so at most
			// one is held at a time.
			mediaPlayer = MediaPlayer.create(getActivity(), R.raw.camera_take);
			mediaPlayer.start();
			// Decoding, encoding and the MediaStore insert run off the callback thread; data and
			// file are final so the thread can use them.
			new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						//创建一个矩阵改变照片角度
						Matrix matrix = new Matrix();
					    matrix.reset();
					    matrix.postRotate(90);
					    Bitmap myBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					    // Rotating by 90 degrees matches the preview's display orientation of 90
					    // set in setCameraParameters.
					    myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(data);
						//压缩图片
					    BufferedOutputStream bos = 
					    		new BufferedOutputStream(new FileOutputStream(file));  
					    // Opening this second stream truncates the file that fos just wrote, so
					    // the saved file holds the rotated bitmap re-encoded at quality 100.
					    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
					    bos.flush();
					    bos.close();
						//释放资源,将bitmap的内存置空
						fos.flush();
						fos.close();
						myBitmap.recycle();
						//添加到系统文件  让其会被系统文件扫描到  
						ContentValues image = new ContentValues(6);
					    Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					    String IMAGE_MIME_TYPE = "image/*";
					    image.put(MediaStore.Images.Media.TITLE, file.getPath());  
					    image.put(MediaStore.Images.Media.DISPLAY_NAME,file.getName());  
					    // Uses the file's modification time, set by the writes just made, as the
					    // time taken.
					    image.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());  
					    image.put(MediaStore.Images.Media.MIME_TYPE, IMAGE_MIME_TYPE);
					    image.put(MediaStore.Images.Media.DATA, file.getPath());  
					    image.put(MediaStore.Images.Media.SIZE, file.length());  
					    // context stays set after the fragment is detached, unlike getActivity()
					    context.getContentResolver().insert(STORAGE_URI, image);
					    handler.sendEmptyMessage(0);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				
			}).start();
			//重新预览
			camera.stopPreview();																										 
			// The preview stops when a picture is taken, so it is restarted here for the next
			// shot.
			camera.startPreview();
			// Cleared right after the preview restarts, while the writer thread may still be
			// saving, so a new capture can start during that save.
			isTakingPicture = false;
		}
    }
/**
 * mkdirs also creates missing parent folders; an existing folder is left alone and only logged.
 */
private void CreateFile(){
		//不存在文件夹创建
		File file = new File(ROOT_PATH); 
		if(!file.exists()){
			boolean is = file.mkdirs();
			if(is){
				LogUtils.e("创建文件夹成功");
			}
		}else{
			LogUtils.e("---------文件夹已存在");
		}
	}
    private String getTime(){
    	// Yields twelve digits, year first with 24-hour time, followed by a trailing space.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss ");
    	return dateFormat.format(new Date());
    }
	private void setCameraParameters(){
	    Camera.Parameters parameters = camera.getParameters();
	    List<Integer> list_framerate = parameters.getSupportedPreviewFrameRates();	//列出支持的帧率
		// Picks the middle supported rate; for example, a list of 5 rates gives index 5/2 = 2, the
		// third entry.
		parameters.setPreviewFrameRate(list_framerate.get(list_framerate.size()/2));
		parameters.setPictureFormat(PixelFormat.JPEG);		//设置图片格式
		camera.setDisplayOrientation(90);//实现90度旋转拍摄
		parameters.setJpegQuality(80);
		// Focus is requested before the new parameters are applied.
		camera.autoFocus(null);
		camera.setParameters(parameters);
  		
    }
	/**
	 * Owns the camera's lifetime: it opens the camera, configures it and releases it as the
	 * surface appears, changes and is destroyed.
	 */
	private final class SurfaceCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// An already open camera, such as one from changeCamera, is reused rather than
				// reopened.
				if(camera==null){
					camera = Camera.open();
					// Camera.open() gives the back camera, with no picture being taken.
					cameraPosition = 0;
					isTakingPicture = false;
				}
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
				// Reapplies the current flash level to the camera.
				setFlashMode(light_level);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Runs on every surface size or format change, so the parameters are reapplied each
			// time.
			setCameraParameters();
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			 if (camera != null) {
				 	// The preview callback is removed before stopping and releasing, and camera is
				 	// nulled so later taps and captures see no camera.
				 	camera.setPreviewCallback(null);
			        camera.stopPreview();
			        camera.release();
			        camera = null;
			        LogUtils.e("111111111111111111111");
		        	surfaceView = null;
			    }
		}
	}
}
