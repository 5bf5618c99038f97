/*
 * Lets the user give one device a custom name and picture, keyed by the address in the launching
 * intent. dataInit sets address_blue and the shared picture file from that address, then fills the
 * form from any matching database row; every later step depends on those two fields. Tapping
 * set_photo first creates the directory and an empty file, then a dialog sends the user to the
 * gallery or the camera. Either result goes to the system crop activity, whose thumbnail replaces
 * the preview. Saving updates the matching row, or inserts one, with the typed name and the file
 * path, then returns RESULT_OK.
 */
package com.tornerio.boluke.lost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.model.Model_Device;
import com.tornerio.xutils.Xutils_DBUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Lets the user set a name and picture for the device whose address arrives in the
 * "device_address" extra. The picture lives at path_picture/<address>.png, and the database row
 * is keyed by device_address.
 */
public class SetDetailActivtiy extends Activity {

	private Context context;
	private Bitmap bitmap;
	/**
	 * Base directory for device pictures; createFile builds the same path again, so the two must
	 * stay equal for the picture file to land in a directory that exists.
	 */
	private final String path_picture = Environment
			.getExternalStorageDirectory() + "/tornerio";
	/**
	 * Request codes told apart in onActivityResult: camera 1, gallery 2, crop 3.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	@ViewInject(R.id.all_title_name)
	private TextView tv_name;
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	@ViewInject(R.id.imageview_photo)
	private ImageView img_photo;
	private File tempFile;
	private String[] items;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	private File file;
	private String address_blue;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setdetail);
		items = new String[] {
				getString(R.string.choose_the_local_image),
				getString(R.string.Photograph) };
		// Injection needs the layout set above and must run before titleInit and dataInit, which
		// use the injected views.
		ViewUtils.inject(this);
		context = this;
		titleInit();
		dataInit();
		MyApplication.activityList.add(this);
	}

	private void dataInit() {
		Intent intent = getIntent();
		address_blue = intent.getStringExtra("device_address");
		LogUtils.e("----------------->" + address_blue);
		// For address "AA:BB" this gives path_picture + "/AA:BB.png". The camera, the crop output
		// and the saved row all use this same File.
		file = new File(path_picture + "/" + address_blue + ".png");
		LogUtils.e("----------------->" + file.getPath());
		try {
			List<Model_Device> list = Xutils_DBUtils.getDBUtils(context)
					.findAll(
							Selector.from(Model_Device.class).where(
									"device_address", "=", address_blue));
			// Only the first matching row is used; with no row the form stays empty and no picture
			// is loaded.
			if (list != null && list.size() != 0) {
				// A null name_rename becomes the text "null" here, which the save handler maps
				// back to the unnamed string.
				et_name.setText("" + list.get(0).getName_rename());
				// decodeFile returns null for a missing, empty or unreadable file, so the preview
				// is then cleared.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				img_photo.setImageBitmap(bitmap);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.set_photo })
	private void setphoto(View view) {
		switch (view.getId()) {
		case R.id.set_photo:
			createFile();
			showDialog();
			break;

		default:
			break;
		}
	}

	private void createFile() {
		File file_d = new File(Environment.getExternalStorageDirectory()
				+ "/tornerio");
		// mkdirs also builds missing parent directories. A failure is only logged; createNewFile
		// below then throws, and that exception is caught.
		if (!file_d.exists()) {
			boolean isCreate = file_d.mkdirs();
			if (isCreate) {
				LogUtils.e("feitu文件夹创建成功");
			} else {
				LogUtils.e("创建失败");
			}
		}
		// The empty file gives the camera and crop a target path; an existing picture is left as
		// it is.
		if (!file.exists()) {
			try {
				file.createNewFile();
				LogUtils.e("jpg文件创建成功");
			} catch (IOException e) {
				e.printStackTrace();
				LogUtils.e("jpg文件创建失败");
			}
		}
	}

	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.set_head)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							gallery();
							break;
						case 1:
							camera();
							break;

						default:
							break;
						}
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera() {
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			// Without mounted storage the camera starts with no output file, and its result then
			// only shows a toast.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only null data is checked here, not resultCode, so any gallery result that carries data
		// goes on to crop.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到所选图片的Uri
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// A cancelled camera leaves only the empty file that createFile made: nothing to crop.
			if (hasSdcard()) {
				tempFile = new File(file.getPath());
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(context,
						R.string.did_not_find_memory_card_store_photos, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// The "data" extra holds the cropped thumbnail requested with return-data. A
				// cancelled crop can deliver null data or no bitmap; both keep the current image.
				bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {
					img_photo.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 裁剪图片的方法
	private void crop(Uri uri) {
		// 裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置可裁剪的
		intent.putExtra("crop", "true");
		// 裁剪的宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// 裁剪后输出的宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		// 裁剪传图片的路径output是定义好的传入路径，也就是要覆盖的路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// return-data makes the crop activity put the bitmap in the "data" extra that
		// onActivityResult reads, besides writing to EXTRA_OUTPUT.
		intent.putExtra("return-data", true);
		// 需要返回值，跳转到本页面的onActivityResult方法
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 判断SD卡是否可用
	private boolean hasSdcard() {
		// True only when external storage is mounted read-write; read-only storage counts as
		// unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void titleInit() {
		tv_name.setText(R.string.Setting);
		btn_right.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setText(R.string.save);
	}

	@OnClick({ R.id.all_title_back, R.id.all_title_button_store })
	private void onClick_title(View view) {
		switch (view.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.all_title_button_store:
			try {
				// The lookup is repeated at save time. If a row exists it is updated in place;
				// otherwise a new row keyed by address_blue is saved.
				List<Model_Device> list = Xutils_DBUtils.getDBUtils(context)
						.findAll(
								Selector.from(Model_Device.class).where(
										"device_address", "=", address_blue));
				if (list != null && list.size() != 0) {
					Model_Device device = list.get(0);
					String name = et_name.getText().toString();
					// getText().toString() is never null, so only the exact text "null" is
					// replaced; any other text, empty included, is stored as typed.
					if (name == null || "null".equals(name)) {
						name = getString(R.string.unnamed);
					}
					device.setName_rename(name);
					// The path is stored even when no picture was picked on this visit, so the
					// file it names may be empty.
					device.setPath_drawable(file.getPath());
					Xutils_DBUtils.getDBUtils(context).update(device);
				} else {
					LogUtils.e("---------->没有设置自定义图片和名字");
					Model_Device device = new Model_Device();
					device.setDevice_address(address_blue);
					String name = et_name.getText().toString();
					if (name == null || "null".equals(name)) {
						name = getString(R.string.unnamed);
					}
					device.setName_rename(name);
					device.setPath_drawable(file.getPath());
					Xutils_DBUtils.getDBUtils(context).save(device);
				}

				LogUtils.e("-------保存--->" + file.getPath());
				// The result is set only after the write succeeds; on DbException the screen stays
				// open with no result set.
				setResult(RESULT_OK);
				finish();
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
