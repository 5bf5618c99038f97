/*
 * Settings screen fragment: it shows the app version, the app-password status and a no-disturb
 * toggle, and opens a separate activity for each other settings row. onCreate loads the no-disturb
 * flag from the private preferences file sharepreforence_name. onCreateView injects the views and
 * fills in the title, the version and the toggle from that flag. onResume re-reads the password
 * flag each time the fragment returns to the front, so a change made in AppPassword shows on
 * return. The toggle writes back to the is_open_distrub key, the only value this fragment stores.
 */
package com.tornerio.boluke.lost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tornerio.set.AppPassword;
import com.tornerio.set.Introduction;
import com.tornerio.set.Record;
import com.tornerio.set.Regard;
import com.tornerio.set.SetLongClick;
import com.tornerio.set.SetMapChange;
import com.tornerio.set.SwitchLanguage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FourActivity extends Fragment {

	@ViewInject(R.id.four_togglebutton_NO_disturbing)
	private Button tb_no_distrubing;
	
	@ViewInject(R.id.set_version_textview)
	private TextView tv_version;

	@ViewInject(R.id.all_title_name)
	private TextView tv_name;
	
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	
	@ViewInject(R.id.tv_password_status)
	private TextView tv_password_status;

	private Context context;
	
	/**
	 * Cached copy of the is_open_distrub preference; showViewToDisturing flips it and writes it
	 * back, so the cache and the stored value stay equal.
	 */
	private boolean isNoDistrub;

	private int mNoDistrub;
	
	private String tag = "FourActivity";

	/**
	 * Assigned in onCreate, which the fragment lifecycle runs before onResume reads from it.
	 */
	private SharedPreferences sharedPreferences;

	private View view;

	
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
		// The file name and the ifsetapppassword key are shared with LogoActivity, which reads
		// that key from the same file; renaming either splits the two screens' state.
		sharedPreferences = getActivity().getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE);
		// Defaults to false when the key has never been written, so a fresh install starts with
		// no-disturb off.
		isNoDistrub = sharedPreferences.getBoolean("is_open_distrub", false);
		LogUtils.e("----->"+tag+"---onCreate--->");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e("----->"+tag+"---onDestroy--->");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.e("----->"+tag+"---onDestroyView--->");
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
		// Read on every resume rather than cached, so returning from AppPassword shows the new
		// state without rebuilding the view.
		boolean ifsetpassword = sharedPreferences.getBoolean("ifsetapppassword",false);
		if (ifsetpassword) {
			tv_password_status.setText(R.string.has_opened);
		} else {
			tv_password_status.setText(R.string.has_closed);
		}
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogUtils.e("---->"+tag+"---onCreateView---->");
		view = inflater.inflate(R.layout.tornerio_fragment_layout_four, container, false);
		// Injection must run before titleInit and the setText calls below, since those fields stay
		// null until ViewUtils fills them from this layout.
		ViewUtils.inject(this, view);
		// Kept for the confirmation dialog built in showViewToDisturing, which needs an activity
		// context.
		context= getActivity();
		titleInit();
		tv_version.setText(getVersion());
		// The selected state stands for on and mirrors the flag loaded in onCreate.
		tb_no_distrubing.setSelected(isNoDistrub);
		return view;
	}
	
	public String getVersion() {
		try {
			PackageManager manager = getActivity().getPackageManager();
			// versionName comes from the installed package; any exception, such as the package not
			// being found, falls back to a localized placeholder string.
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return getString(R.string.did_not_get_to_version_number);
		}
	}
	
	@OnClick({R.id.four_togglebutton_NO_disturbing,R.id.set_app_password,R.id.set_language_change,R.id.set_map_change,R.id.set_device_double_tap,R.id.set_record,R.id.instructions,R.id.set_regard,R.id.set_no_disturb})
	private void onClick(View view){
		// Each settings row id opens its own activity, while the toggle id is handled in place.
		switch(view.getId()){
		case R.id.four_togglebutton_NO_disturbing:
			showViewToDisturing();
			LogUtils.e("-------->怎么样");
			break;
		case R.id.set_app_password:
			startActivity(new Intent(getActivity(),AppPassword.class));
			break;
		case R.id.set_language_change:
			startActivity(new Intent(getActivity(),SwitchLanguage.class));
			break;
		case R.id.set_map_change:
			startActivity(new Intent(getActivity(),SetMapChange.class));
			break;
		case R.id.set_device_double_tap:
			startActivity(new Intent(getActivity(),SetLongClick.class));
			break;
		case R.id.set_record:
			startActivity(new Intent(getActivity(),Record.class));
			break;
		case R.id.instructions:
			startActivity(new Intent(getActivity(),Introduction.class));
			break;
		case R.id.set_regard:
			startActivity(new Intent(getActivity(),Regard.class));
			break;
		}
	}
	
	private void showViewToDisturing() {
		// Turning off needs no confirmation: the flag is cleared, committed synchronously and the
		// toggle deselected at once.
		if(isNoDistrub){
			isNoDistrub = !isNoDistrub;
			getActivity().getSharedPreferences("sharepreforence_name",Context.MODE_PRIVATE).edit()
			.putBoolean("is_open_distrub", isNoDistrub).commit();
			tb_no_distrubing.setSelected(isNoDistrub);
			LogUtils.e("-----发送是否成功或失败----->"+isNoDistrub);
		}else{
			// Turning on asks first; nothing is stored until the positive button is pressed, so
			// cancelling or dismissing leaves the flag false.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.notDisturbMessate);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sets true explicitly rather than negating, because this runs later, when the
					// dialog button is pressed, and only the off-to-on path reaches it.
					isNoDistrub = true;
					getActivity().getSharedPreferences("sharepreforence_name",Context.MODE_PRIVATE)
					.edit().putBoolean("is_open_distrub", isNoDistrub).commit();
					tb_no_distrubing.setSelected(true);
					LogUtils.e("-----发送是否成功或失败----->"+isNoDistrub);
				}
			});
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					LogUtils.e("-----setOnDismissListener----->");
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Reuses the shared title bar with this screen's name and hides its back and store buttons.
	 */
	private void titleInit() {
		tv_name.setText(R.string.Setting);
		btn_right.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);
	}

	@OnClick({R.id.all_title_back,R.id.all_title_button_store})
	private void onClick_title(View view) {
		switch (view.getId()) {
		}
	}
}
