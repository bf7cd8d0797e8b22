/*
 * Holds two pages, a web view of today's forecast link and an about page, and returns whichever
 * one currView points to. The constructor inflates both pages, wires their controls and starts
 * loading an interstitial ad, which is requested again after each close. While the web page is
 * current, setData loads the todayweatherurl column of the city's first forecast row. The about
 * page lists a version row and rows whose taps open store, mail or site intents. Both back buttons
 * report to the OnWebviewListener; the web page's back button also shows the interstitial when one
 * is loaded.
 */
package com.drarevan.weatherapp.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.activity.WeatherAppActivity;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherMoreView {

	Context mContext = null;
	String versionName = null;
	OnWebviewListener webviewListener = null;
	/**
	 * Loaded at construction and reloaded after every close, so a later back press can show it.
	 */
	InterstitialAd mInterstitialAd = null;

	View currView = null;
	View moreView = null;
	View aboutView = null;
	Button moreBack = null;
	Button aboutBack = null;
	WebView webView = null;

	/**
	 * initMoreview must run while currView is still moreView, because it looks up its views
	 * through currView. initAboutview then sets currView to aboutView, so getView returns the
	 * about page. The setData call here loads nothing until setCurrView(0) is called and setData
	 * runs again.
	 */
	public WeatherMoreView(Context context, String cityId) {
		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		moreView = inflater.inflate(R.layout.weather_webview, null);
		aboutView = inflater.inflate(R.layout.weather_about, null);
		currView = moreView;
		Button button = (Button) currView.findViewById(R.id.moreBack);
		// initMoreview later sets another listener on this same button, replacing this one.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
		mInterstitialAd = new InterstitialAd(mContext);
		mInterstitialAd.setAdUnitId(mContext.getResources().getString(
				R.string.interstitial_ad_unit_id));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();

		initMoreview();
		initAboutview();
		setData(cityId);

	}

	public View getView() {
		return currView;
	}

	/**
	 * 0 selects the web page and 1 the about page; any other value keeps the current page.
	 */
	public void setCurrView(int page) {
		if (page == 0) {
			currView = moreView;
		} else if (page == 1) {
			currView = aboutView;
		}
	}

	@SuppressWarnings("deprecation")
	private void initAboutview() {
		currView = aboutView;

		aboutBack = (Button) currView.findViewById(R.id.aboutBack);
		aboutBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No null check: setOnWebviewListener must have been called before either back
				// button is tapped.
				webviewListener.doBack();
			}

		});

		ListView setting_list = (ListView) currView
				.findViewById(R.id.about_setting_list);

		try {
			// Stays null if the lookup throws; SimpleAdapter then shows an empty second line on
			// the version row.
			versionName = mContext.getPackageManager().getPackageInfo(
					"com.drarevan.weatherapp", 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView titleText = (TextView) currView.findViewById(R.id.about_title);
		titleText.setText(mContext.getResources().getString(R.string.about_title));

		// Five rows, each a map whose item_text1 and item_text2 values the adapter copies into
		// R.id.item_text and R.id.item_text_2; row 0 carries the version.
		List<Map<String, Object>> settinglist = new ArrayList<Map<String, Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		Map<String, Object> map2 = new HashMap<String, Object>();
		Map<String, Object> map3 = new HashMap<String, Object>();
		Map<String, Object> map4 = new HashMap<String, Object>();
		Map<String, Object> map5 = new HashMap<String, Object>();

		map1.put("item_text1",
				mContext.getResources().getString(R.string.item_text1_1));
		map2.put("item_text1",
				mContext.getResources().getString(R.string.item_text2_1));
		map3.put("item_text1",
				mContext.getResources().getString(R.string.item_text3_1));
		map4.put("item_text1",
				mContext.getResources().getString(R.string.item_text4_1));
		map5.put("item_text1",
				mContext.getResources().getString(R.string.item_text5_1));
		
		map1.put("item_text2", versionName);
		map2.put("item_text2",
				mContext.getResources().getString(R.string.item_text2_2));
		map3.put("item_text2",
				mContext.getResources().getString(R.string.item_text3_2));
		map4.put("item_text2",
				mContext.getResources().getString(R.string.item_text4_2));
		map5.put("item_text2",
				mContext.getResources().getString(R.string.item_text5_2));
		
		settinglist.add(map1);
		settinglist.add(map2);
		settinglist.add(map3);
		settinglist.add(map4);
		settinglist.add(map5);
		
		SimpleAdapter adapter = new SimpleAdapter(mContext, settinglist,
				R.layout.weather_about_item, new String[] { "item_text1",
						"item_text2" }, new int[] { R.id.item_text,
						R.id.item_text_2 });

		setting_list.setAdapter(adapter);

		setting_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0, the version row, falls to default and does nothing; the other rows map to
				// goToUrl codes that differ from their positions.
				switch (position) {
				case 1:
					// store page
					goToUrl(3);
					break;
				case 2:
					// feedback mail
					goToUrl(2);
					break;
				case 3:
					// vendor site
					goToUrl(0);
					break;
				case 4:
					// AccuWeather site
					goToUrl(1);
					break;
				default:
					break;
				}

			}
		});

		// Banner on the about page, requested once when the page is built.
		AdView mAdView = (AdView) currView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Each intent gets FLAG_ACTIVITY_NEW_TASK because mContext may not be an Activity, and
	 * starting an activity from a non-Activity context needs that flag. Codes other than 0 to 3 do
	 * nothing.
	 */
	protected void goToUrl(int link) {
		if (link == 0) {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.vendor.example/"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);

		} else if (link == 1) {

			Intent i = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://www.accuweather.com/"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);

		} else if (link == 2) {

			Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("mailto:helpdesk@vendor.example"));
			emailIntent.putExtra(Intent.EXTRA_EMAIL, "helpdesk@vendor.example");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext
					.getResources().getString(R.string.feedback_subject));
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Guarded because startActivity throws when no app handles mailto; the failure is
			// logged and nothing opens.
			try {
				mContext.startActivity(emailIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (link == 3) {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.drarevan.weatherapp"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	}

	private void initMoreview() {
		webView = (WebView) currView.findViewById(R.id.webView);

		moreBack = (Button) currView.findViewById(R.id.moreBack);
		moreBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webviewListener.doBack();
				// Shown only when loaded; otherwise this press passes without an ad.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();

				}
				WeatherAppActivity.barSelected(2, false);
			}

		});

		// Returning false lets the WebView load followed links itself instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return false;
			}
		});

	}

	/**
	 * Loads only while the web page is current; with a null id or no forecast rows, the page stays
	 * as it was.
	 */
	public void setData(String cityId) {
		if (cityId != null && currView.equals(moreView)) {
			ContentResolver cr = mContext.getContentResolver();
			Cursor cursor = cr.query(WeatherForecastProvider.CONTENT_URI, null,
					"cityid=?", new String[] { cityId }, null);

			if (cursor.getCount() == 0) {
				cursor.close();
			} else {

				// Read before the cursor is closed, since its data cannot be read afterwards.
				String linkUrl = getWeatherInfoString(cursor,
						"todayweatherurl");
				cursor.close();
				webView.loadUrl(linkUrl);

			}

		}
	}

	/**
	 * Reads the column from the first row, or returns null when the cursor is empty; an unknown
	 * column name gives index -1.
	 */
	private String getWeatherInfoString(Cursor cursor, String columnsName) {
		String retString = null;
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(columnsName);
			retString = cursor.getString(columnIndex);
		}

		return retString;
	}

	/**
	 * Each load builds a fresh request; the ad listener calls this again after every close.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}

	public interface OnWebviewListener {
		void doBack();

	}

	/**
	 * Must be called before either back button is tapped; a later call replaces the listener.
	 */
	public void setOnWebviewListener(OnWebviewListener listener) {
		webviewListener = listener;
	}

}
