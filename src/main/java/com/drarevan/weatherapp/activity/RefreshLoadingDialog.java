package com.drarevan.weatherapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.weatherapp.R;

/**
 * The loading image and word shown while a refresh runs.
 */
public class RefreshLoadingDialog extends Dialog {

	public RefreshLoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setPadding(24, 24, 24, 24);
		ImageView image = new ImageView(getContext());
		image.setImageResource(R.drawable.refresh_loading_01);
		TextView text = new TextView(getContext());
		text.setText(R.string.loading);
		text.setPadding(24, 0, 0, 0);
		layout.addView(image);
		layout.addView(text);
		setContentView(layout);
	}
}
