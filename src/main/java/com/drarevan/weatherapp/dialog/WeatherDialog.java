package com.drarevan.weatherapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.drarevan.weatherapp.R;

/**
 * The app's message dialogs: 0 the request timed out, 1 no network or the update failed, 2
 * location service off, 3 asks whether to use mobile data, 4 the favorites list is full.
 */
public class WeatherDialog {

	private Activity mActivity;
	private OnDialogListener dialogListener = null;

	public WeatherDialog(Activity activity) {
		mActivity = activity;
	}

	public void createDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		if (id == 0) {
			builder.setTitle(R.string.dialog_timeout_title).setMessage(R.string.dialog_timeout);
		} else if (id == 1) {
			builder.setTitle(R.string.dialog_network_title).setMessage(R.string.dialog_network);
		} else if (id == 2) {
			builder.setTitle(R.string.dialog_location_title).setMessage(R.string.dialog_location);
		} else if (id == 3) {
			builder.setTitle(R.string.dialog_gprs_title).setMessage(R.string.dialog_gprs);
			// Only OK goes on with the refresh over mobile data.
			builder.setNegativeButton(R.string.dialog_cancel, null);
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialogListener != null) {
						dialogListener.doUseGPRS();
					}
				}
			});
			builder.create().show();
			return;
		} else if (id == 4) {
			builder.setTitle(R.string.dialog_full_title).setMessage(R.string.dialog_full);
		} else {
			return;
		}
		builder.setPositiveButton(R.string.dialog_ok, null);
		builder.create().show();
	}

	public void setOnDialogListener(OnDialogListener listener) {
		dialogListener = listener;
	}

	public interface OnDialogListener {
		void doUseGPRS();
	}
}
