/*
 * Lists the .jpg files in the camera's image folder, newest first, and shows each one as a square,
 * center-cropped thumbnail in a grid; the header's back button closes the screen.
 */
package com.tornerio.camera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.linj.camera.view.CameraContainer;
import com.tornerio.boluke.lost.R;

import java.io.File;
import java.util.List;

/**
 * The album: the photos of the camera's folder in a grid, newest first.
 */
public class AlbumAty extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		findViewById(R.id.header_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// getFolderPath also creates the folder, so a missing folder gives an empty album rather
		// than a failure.
		List<File> files = FileOperateUtil.listFiles(
				FileOperateUtil.getFolderPath(this, FileOperateUtil.TYPE_IMAGE, CameraContainer.mSavePath), ".jpg");
		FileOperateUtil.sortList(files, false);
		final int size = getResources().getDimensionPixelSize(R.dimen.thumbnail_imageview_size);
		GridView gridView = (GridView) findViewById(R.id.albumview);
		// Resource id 0 is never used, because getView builds the ImageView itself.
		gridView.setAdapter(new ArrayAdapter<File>(this, 0, files) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of each side: a 4000x3000 photo becomes 1000x750, 1/16 of
				// the pixels, and each call decodes the file again.
				options.inSampleSize = 4;
				imageView.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath(), options));
				return imageView;
			}
		});
	}
}
