/*
 * Binds a list of Model_Record rows into a list view, showing each file name with a play button,
 * and plays the chosen file through one MediaPlayer shared by every row. getView gives each button
 * a BtnOnclick that carries its row position and file path. The click handler uses index_last and
 * isPlay to choose between starting, pausing, resuming or switching tracks, and the prepared and
 * completion listeners update that same state. When playback moves to another row, the old row
 * index goes to the UpdateCallback_Record so the host can refresh that row. releaseMusic has to
 * come last, because the released player is not reused.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tornerio.boluke.lost.R;
import com.tornerio.model.Model_Record;
import com.tornerio.set.UpdateCallback_Record;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.List;

public class MyBaseAdapter_Record extends BaseAdapter {

	/**
	 * Stored as given with no copy, so edits the caller makes to this list change what getCount
	 * and getView return.
	 */
	private List<Model_Record> list;
	private Context context;
	private LayoutInflater inflater;

	public MyBaseAdapter_Record(Context context, List<Model_Record> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Must be set before a tap on a different row while index_last still holds an earlier row,
	 * because BtnOnclick calls it without a null check.
	 */
	private UpdateCallback_Record updateCallback_Record;

	public UpdateCallback_Record getUpdateCallback_Record() {
		return updateCallback_Record;
	}

	public void setUpdateCallback_Record(
			UpdateCallback_Record updateCallback_Record) {
		this.updateCallback_Record = updateCallback_Record;
	}

	/**
	 * Row whose track was last prepared and started, or -1 when none. PreparedListener sets it,
	 * CompletionListener clears it, and BtnOnclick compares the tapped position against it.
	 */
	private int index_last = -1;

	/**
	 * One player for the whole list, so starting any row first stops whatever another row was
	 * playing.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();

	private int checkIndex = -1;

	@Override
	public int getCount() {
		// 返回数据的个数
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// 返回在position点的数据
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// 返回数据的位置
		return position;
	}

	/**
	 * True while the shared player is playing; on a repeat tap of the same row it decides pause
	 * versus resume.
	 */
	private boolean isPlay;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 设置显示在position的内容
		final Model_Record model_Record = list.get(position);
		// 动态的显示在listview中的每项中
		ViewHolder viewHolder;
		// Inflate and inject only for a fresh row; a recycled row reuses the holder stored in its
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.record_history_listview_item, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv.setText(model_Record.getFile_name());
		// A new listener is attached on every bind, so a recycled button carries this row's
		// position and path, not those of the row it showed before.
		viewHolder.btn_play.setOnClickListener(new BtnOnclick(position,model_Record.getFile_path(), viewHolder.btn_play));
		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.record_history_button)
		public Button btn_play;

		@ViewInject(R.id.record_history_textview)
		public TextView tv;
	}

	/**
	 * 播放按钮点击监听
	 */
	public class BtnOnclick implements View.OnClickListener {
		private int position;
		private String path;
		private Button btn_play;
		public BtnOnclick(int position, String path, Button btn_play) {
			this.position = position;
			this.path = path;
			this.btn_play = btn_play;
		}
		
		@Override
		public void onClick(View arg0) {
			LogUtils.e("-----position---->"+position+"---index_last--->"+index_last);
			//第一次为-1
			if(index_last == -1){
				startMusic(position, path, btn_play);
			}else{
				if(position == index_last){
					// Same row: isPlay decides whether the tap pauses or resumes from the current
					// position, and the button image is swapped to match.
					if(isPlay){
						pauseMusic();
						btn_play.setBackgroundResource(R.drawable.record_play);
					}else{
						mediaPlayer.start();
						isPlay = true;
						btn_play.setBackgroundResource(R.drawable.record_pause);
					}
				}else{
					// Example: with index_last 1, tapping row 3 passes 1 to the callback, then
					// stops the player and loads row 3's file; tapping row 3 again toggles pause
					// and resume.
					updateCallback_Record.updata_record(index_last);
					startMusic(position, path, btn_play);
				}
			}
		}
	}

	public void startMusic(int position, String path, Button btn_play) {
		// stopMusic clears isPlay only if the player was actually playing; play then resets the
		// player so a new data source can be set.
		stopMusic();
		play(position, path, btn_play);
	}
	
	private void play(int position, String path, Button btn_play) {
		try {
			// reset returns the player to the idle state, the only state in which setDataSource is
			// accepted.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new PreparedListener(position, btn_play));
			mediaPlayer.setOnCompletionListener(new CompletionListener(btn_play));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void stopMusic() {
		// Does nothing when the player is not playing, so isPlay is left untouched in that case
		// and a paused player is not stopped here.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			isPlay = false;
		}
	}

	/**
	 * Frees the player when the list's screen goes away.
	 */
	public void releaseMusic() {
		mediaPlayer.release();
	}

	public void pauseMusic() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			isPlay = false;
		}
	}

	/**
	 * 建立音频prepared监听事件
	 * 
	 */
	private class PreparedListener implements MediaPlayer.OnPreparedListener {
		private Button btn_play;
		private int position;
		
		
		public PreparedListener(int position, Button btn_play) {
			this.btn_play = btn_play;
			this.position = position;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Starts playback and records this row as the current one, so the next tap on the same
			// row toggles pause instead of reloading.
			mediaPlayer.start();
			isPlay = true;
			index_last = position;
			btn_play.setBackgroundResource(R.drawable.record_pause);
		}
	}

	/**
	 * 建立音频complete监听事件
	 * 
	 */
	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		private Button btn_play;

		public CompletionListener(Button btn_play) {
			this.btn_play = btn_play;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Resetting index_last to -1 makes the next tap on any row start fresh without calling
			// the update callback.
			isPlay = false;
			btn_play.setBackgroundResource(R.drawable.record_play);
			index_last = -1;
		}
	}
}
