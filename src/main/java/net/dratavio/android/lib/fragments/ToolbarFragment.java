/*
 * Inflates the toolbar layout and gives each of its buttons an action. The flash button toggles
 * the camera flash through the CameraManager singleton, and it is hidden when the device reports
 * no flash. The history and favorites buttons both open HistoryActivity and differ only in the
 * onlyFavorites extra. The scan button starts CaptureActivity, unless the host already is one. The
 * create and settings buttons open a web page and SettingsActivity. Each listener calls
 * getActivity() when clicked, so it uses whichever activity hosts the fragment at that moment.
 */
package net.dratavio.android.lib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import net.dratavio.android.R;
import net.dratavio.android.lib.HistoryActivity;
import net.dratavio.android.lib.SettingsActivity;
import net.dratavio.android.lib.Utils;
import net.dratavio.common.android.lib.zxing.CaptureActivity;
import net.dratavio.common.android.lib.zxing.camera.CameraManager;

public class ToolbarFragment extends Fragment {
	Activity activity;
	/**
	 * Kept as a field so the anonymous click listener can update this same button's selected state
	 * after toggling.
	 */
	ImageButton flash;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.toolbar_fgm, container, false);

		activity = getActivity();
		ImageButton btnCamera = (ImageButton) view.findViewById(R.id.scan);
		flash = (ImageButton) view.findViewById(R.id.flash);	
		// The flash listener is attached only when the device has a flash; otherwise the button is
		// removed from the layout (GONE), so it takes up no space and can never be clicked.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			flash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// toggleFlash returns the flash state after the toggle; mirroring it into the
					// selected state lets a state-list drawable show on or off.
					boolean newState = CameraManager.get().toggleFlash(null);
					flash.setSelected(newState);
				}
			});		
		} else {
			flash.setVisibility(View.GONE);
		}
		
		Button btnCreate = (Button) view.findViewById(R.id.create);
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openWeb(getActivity(), "http://www.codes.example");
			}
		});

		ImageButton btnHistory = (ImageButton) view.findViewById(R.id.crono);
		btnHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// onlyFavorites false asks HistoryActivity for the full history; the favorites
				// button below builds the same intent with true.
				Intent histoAct = new Intent(getActivity(), HistoryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("onlyFavorites", false);
	        	// CLEAR_TOP finishes any activities above an existing HistoryActivity in the task
	        	// instead of stacking a second copy; NEW_TASK is added on every navigation intent
	        	// in this fragment.
	        	histoAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	histoAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				histoAct.putExtras(bundle);
				startActivity(histoAct);				
			}
		});
		
		ImageButton btnFavorite = (ImageButton) view.findViewById(R.id.favorite);
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the history button except onlyFavorites is true, so the two entries
				// share one activity.
				Intent histoAct = new Intent(getActivity(), HistoryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("onlyFavorites", true);
	        	histoAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	histoAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				histoAct.putExtras(bundle);
				startActivity(histoAct);	
			}
		});
		
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Already on the scanner: just explain the icon
				if (getActivity() instanceof CaptureActivity)
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.app_name)
							.setMessage(R.string.camIconText)
							.setPositiveButton(
									getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The OK button only closes the dialog; nothing else
											// changes.
											dialog.dismiss();
										}
									}).create().show();
				else {
					// Opening the scanner from any other screen uses the same CLEAR_TOP and
					// NEW_TASK pair as the other buttons.
					Intent cameraAct = new Intent(getActivity(), CaptureActivity.class);
		        	cameraAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	cameraAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(cameraAct);
				}
			}
		});
		
		ImageButton btnSettings = (ImageButton) view.findViewById(R.id.settings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent settings = new Intent(getActivity(), SettingsActivity.class);
	        	settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(settings);
			}
		});

		return view;
	}
}
