/*
 * Drives the app's main screen, where each saved city gets one horizontally scrolled page of
 * current weather. When the location preference is on, an extra location page sits at index 0. A
 * ViewFlipper switches between the search view (child 0), the city pages and a web view, and the
 * bottom bar slides a lifestyle or nearby panel over the pages or opens a popup. Several pieces of
 * state are shared: maps keyed by list position, a table of page views keyed by city id,
 * cityCount, currCityNum and currIndexButton. Refreshes run from refreshWeather through
 * adjustNetworkConnect into WeatherActionProvider, whose listener callbacks redraw the page, close
 * the progress dialog and notify the widget.
 */
package com.drarevan.weatherapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.MobileAds;
import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.dialog.WeatherDialog;
import com.drarevan.weatherapp.listener.WeatherLocationListener;
import com.drarevan.weatherapp.network.WeatherActionProvider;
import com.drarevan.weatherapp.network.WeatherNetWorkPosition;
import com.drarevan.weatherapp.network.WeatherNetWorkPosition.ErrorStatus;
import com.drarevan.weatherapp.provider.WeatherCityListRecentProvider;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;
import com.drarevan.weatherapp.util.WeatherUtil;
import com.drarevan.weatherapp.util.WidgetUtil;
import com.drarevan.weatherapp.view.WeatherCurrentView;
import com.drarevan.weatherapp.view.WeatherLifestyleView;
import com.drarevan.weatherapp.view.WeatherMoreView;
import com.drarevan.weatherapp.view.WeatherNearbyView;
import com.drarevan.weatherapp.view.WeatherSearchView;
import com.drarevan.weatherapp.widget.DragListView;
import com.drarevan.weatherapp.widget.ScrollLayout;
import com.revmob.RevMob;
import com.revmob.ads.fullscreen.RevMobFullscreen;

import io.presage.Presage;
import io.presage.ads.PresageInterstitial;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class WeatherAppActivity extends Activity {

  private static final String TAG = "WeatherAppActivity";

  /**
   * Starts the weather and location fetches. Results come back only through the two listeners that
   * initActionProvider installs.
   */
  private WeatherActionProvider actionProvider = null;
  /**
   * Static so that barSelected and the other static code can reach it. taskHandler writes the
   * shown page's city name and last refresh time into this and into refreshTime.
   */
  public static TextSwitcher cityNameTextView;
  public static TextSwitcher refreshTime;
  private ViewFlipper viewFlipper;
  private ImageSwitcher backgroundLayout;
  /**
   * Shown before each fetch. Every success, error and timeout callback cancels it, and it is built
   * non-cancelable, so only those callbacks close it.
   */
  private RefreshLoadingDialog refreshProgressDialog;
  private WeatherDialog weatherDialog;
  private WeatherDialog.OnDialogListener dialogListener;
  /**
   * Popup opened by the "more" bar button. Its content is inflated once in initBarAction and
   * reused on every opening.
   */
  private PopupWindow pw;

  public static ImageView imageView2;
  public static ImageView imageView3;
  public static ImageView imageView4;
  public static ImageView imageView5;
  /**
   * Background type that was last drawn. changeBackground reloads the bitmap only when the type
   * differs from this value.
   */
  private int preBackgroundType = -1;
  public static ImageView refresh_img;

  public static RelativeLayout relative2;
  public static RelativeLayout relative3;
  public static RelativeLayout relative4;
  public static RelativeLayout relative5;

  /**
   * Which screen is in front: 0 search, 1 city pages, 2 lifestyle panel, 3 nearby panel, 4 web
   * view. Most click handlers test this value before acting.
   */
  static int currIndexButton = 0;
  static int lastIndexSelected = 1;

  /**
   * Launch counter stored under "run_count". A stored -1 means the rating prompt was answered for
   * good, and it then stays -1.
   */
  public int count = 0;
  private ScrollLayout scrollLayout;
  /**
   * Holds either the lifestyle view or the nearby view as its only child, and is slid down over
   * the city pages.
   */
  private static LinearLayout otherPageView;
  private WeatherSearchView searchView;
  private WeatherMoreView webView;
  private WeatherLifestyleView lifestyleView;
  private WeatherNearbyView nearbyView;

  /**
   * Key is the row position as a string ("0", "1", ...) in the recent-city table sorted by "num";
   * value is the city id. cityNameObjMap uses the same keys. These keys are list positions, not
   * page indexes.
   */
  HashMap<String, String> cityIdObjMap;
  HashMap<String, String> cityNameObjMap;

  /**
   * Maps a city id to its page view. The location page is stored under "-1" instead of its real
   * city id.
   */
  Hashtable<String, WeatherCurrentView> currObjTable;

  /**
   * Number of pages in scrollLayout, counting the location page when it is enabled.
   */
  private int cityCount;
  /**
   * Index of the page shown in scrollLayout. When the location preference is on, page 0 is the
   * location page and page n holds list entry n-1.
   */
  private int currCityNum;

  /**
   * Set when a lifestyle or nearby tap closed the panel that was already open. The click handler
   * passes it to barSelected, which then highlights the page button, and clears it afterwards.
   */
  private boolean isSame = false;
  /**
   * The first page message after creation skips the stale-data refresh, because onCreate has
   * already run that check.
   */
  private boolean isLaunch = true;
  /**
   * True while a panel slide animation runs. The bar buttons ignore taps during that time, so
   * animations cannot overlap.
   */
  private boolean isLifeNearAni = false;
  private int click = 0;
  /**
   * Receives page changes that sendMsg posts from a worker thread. The Handler is created with the
   * activity, so its views are touched on that thread.
   */
  private Handler taskHandler = new Handler() {
    public void handleMessage(Message msg) {
      Bundle data = msg.getData();
      int whichScreen = data.getInt("value");
      String cityName = null;
      String cityId = null;
      String refreshTimeStr = null;
      String updateTimeMillis = null;

      if (WeatherUtil.getDynamicFromPrefrence(mContext)) {
        if (whichScreen == 0) {
          cityId = "-1";
          cityName = WeatherUtil.getDynamicCityNameFromPrefrence(mContext);
          refreshTimeStr = WeatherPreferences.loadConfigurePref(mContext, "configure_gps_updatetime_prefix_");
          updateTimeMillis = WeatherPreferences.loadConfigurePref(mContext, "configure_gps_updatetimemillis_prefix_");
        } else {
          cityId = cityIdObjMap.get(String.valueOf(whichScreen - 1));
          cityName = cityNameObjMap.get(String.valueOf(whichScreen - 1));
          refreshTimeStr = WeatherUtil.getUpdatetimeByCityId(mContext, cityId);
          updateTimeMillis = WeatherUtil.getUpdatetimeMillisByCityId(mContext, cityId);
        }
      } else {
        cityId = cityIdObjMap.get(String.valueOf(whichScreen));
        cityName = cityNameObjMap.get(String.valueOf(whichScreen));
        refreshTimeStr = WeatherUtil.getUpdatetimeByCityId(mContext, cityId);
        updateTimeMillis = WeatherUtil.getUpdatetimeMillisByCityId(mContext, cityId);
      }
      // Saves the page so that onCreate can reopen it on the next launch.
      WeatherUtil.setCurrentPageToPrefrence(mContext, whichScreen);
      currCityNum = whichScreen;
      if (refreshTimeStr == null)
        refreshTimeStr = "--";

      cityNameTextView.setText(cityName);
      refreshTime.setText(refreshTimeStr);
      // changeBackground needs currCityNum to already hold the new page, and it is set just above.
      changeBackground(whichScreen);

      if (isLaunch) {
        isLaunch = false;
      } else {
        // Reloads when the page's last update is at least one hour old, as decided by
        // shouldRefresh.
        if (shouldRefresh(updateTimeMillis, System.currentTimeMillis())){
			WeatherUtil.VMwareLog("Tattoo","taskHandler refreshWeather");
			refreshWeather(true);
		}
      }
    }
  };

  private WeatherNearbyView.OnNearbyBgListener nearbyBgListener;
  private WeatherLifestyleView.OnLifestyleBgListener lifestyleBgListener;
  private WeatherMoreView.OnWebviewListener webviewListener;

  private ScrollLayout.OnScrollToScreenListener scrollListener;
  private WeatherSearchView.OnSearchListener searchListener;
  private WeatherActionProvider.OnUpdateActionListener actionUpdateListener;
  private WeatherActionProvider.OnGPSUpdateActionListener actionGPSUpdateListener;

  private PresageInterstitial adUnit;

  Context mContext;

  private RevMob revmob;
  private RevMobFullscreen fullscreen;

  final String rateUrl = "https://play.google.com/store/apps/details?id=com.drarevan.weatherapp";

  @Override
  protected void attachBaseContext(Context base) {
    // MultiDex.install runs in attachBaseContext, before onCreate, so classes in the secondary dex
    // files can be loaded once the activity starts running.
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Ends the analytics session that onCreate started.
    tracker.stopSession();
  }
  GoogleAnalyticsTracker tracker;
  DataReceiver dataReceiver;
  @Override
  protected void onStart() {
    // The receiver is registered in onStart and unregistered in onStop. Widget "AutoUpdateWeather"
    // broadcasts therefore reach the screen only while it is visible.
    dataReceiver = new DataReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("AutoUpdateWeather");
    this.registerReceiver(dataReceiver, intentFilter);
    super.onStart();
  }

  @Override
  protected void onStop() {
    this.unregisterReceiver(dataReceiver);
    super.onStop();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The init calls below depend on their order. initHashData fills the maps and cityCount that
    // initAllView and initViewGroup read, initBarAction sets the static bar views that barSelected
    // uses, and initDialog creates weatherDialog before any refresh can show it.
    super.onCreate(savedInstanceState);
    Presage.getInstance().setContext(getBaseContext());
    Presage.getInstance().start();
    MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));

      // On API 23 and later, requests phone-state, storage and fine-location permissions together,
      // but only when at least one of them is missing.
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
          String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
                  Manifest.permission.READ_EXTERNAL_STORAGE,
                  Manifest.permission.ACCESS_FINE_LOCATION
          };
          if(!hasPermissions(this, PERMISSIONS)){
              ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
          }
      }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Opens the system overlay-permission screen for this package. The intent is started from
        // the application context, so FLAG_ACTIVITY_NEW_TASK is required.
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }


    mContext = this.getApplicationContext();

    Thread.setDefaultUncaughtExceptionHandler(new ChewbaccaUncaughtExceptionHandler(getApplication().getBaseContext(), null));
    tracker = GoogleAnalyticsTracker.getInstance();

    tracker.startNewSession("UA-00000000-0", 50, this);
    tracker.trackPageView("/" + TAG);
    count = WeatherPreferences.loadConfigurePrefInt(mContext, "run_count");
    // Counting stops once the value is -1. Example: a stored 4 becomes 5, and from then on
    // onBackPressed shows the rating prompt.
    if (count != -1)
      count += 1;

    WeatherPreferences.saveConfigurePrefInt(mContext, count, "run_count");
    setContentView(R.layout.main);

    revmob = RevMob.start(this);
    fullscreen = revmob.createFullscreen(this, null);

    // Each launch resets the mobile-data consent, so the first refresh on mobile data asks again.
    gprsDialogState = 0;

    scrollLayout = (ScrollLayout) findViewById(R.id.curr_page_layout);
    otherPageView = (LinearLayout) findViewById(R.id.other_page_layout);
    viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
    refresh_img = (ImageView) findViewById(R.id.refresh_img);

    // Restores the page saved by taskHandler, addCity and the other writers.
    currCityNum = WeatherUtil.getCurrentPageFromPrefrence(mContext);

    currObjTable = new Hashtable<String, WeatherCurrentView>();
    refreshProgressDialog = new RefreshLoadingDialog(WeatherAppActivity.this);
    refreshProgressDialog.setCancelable(false);

    relative2 = (RelativeLayout) findViewById(R.id.relative_2);
    relative3 = (RelativeLayout) findViewById(R.id.relative_3);
    relative4 = (RelativeLayout) findViewById(R.id.relative_4);
    relative5 = (RelativeLayout) findViewById(R.id.relative_5);
    refresh_img.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
		WeatherUtil.VMwareLog("Tattoo","refresh_img refreshWeather");
        refreshWeather(true);
      }
    });

    initHashData();
    initViewSwitcher();
    initActionProvider();
    initBarAction();
    initAllView();
    initDialog();

            // With no pages the search view (child 0) opens first; otherwise the city pages (child
            // 1) open.
            if (cityCount == 0) {
                currIndexButton = 0;
                viewFlipper.setDisplayedChild(0);
            } else {
                currIndexButton = 1;
                viewFlipper.setDisplayedChild(1);
            }
            // Highlights the page button and hides the panel.
            barSelected(2, false);

			// Runs the same stale-data check as taskHandler for the restored page, using the same
			// page-to-list mapping. When the saved page has no city id, the method returns at that
			// point.
			if(cityCount != 0 || WeatherUtil.getDynamicFromPrefrence(mContext)){
				String cityId = null;
				String updateTime = null;
				if (WeatherUtil.getDynamicFromPrefrence(mContext)) {
					if (currCityNum == 0) {
						cityId = "-1";
						updateTime = WeatherPreferences.loadConfigurePref(mContext, "configure_gps_updatetimemillis_prefix_");
					} else {
						cityId = cityIdObjMap.get(String.valueOf(currCityNum - 1));
						if (cityId == null)
							return;
						WeatherUtil.VMwareLog("Tattoo", "onCreate cityid=" + cityId);
						updateTime = WeatherUtil.getUpdatetimeMillisByCityId(mContext, cityId);
					}
				} else {
					cityId = cityIdObjMap.get(String.valueOf(currCityNum));
					if (cityId == null)
						return;
					updateTime = WeatherUtil.getUpdatetimeMillisByCityId(mContext, cityId);
				}
				if (shouldRefresh(updateTime, System.currentTimeMillis())){
					WeatherUtil.VMwareLog("Tattoo","onCreate refreshWeather");
					refreshWeather(true);
				}
			}

          adUnit = new PresageInterstitial(this, "YOUR_PRESAGE_AD_UNIT_ID");

          adUnit.setPresageInterstitialCallback(presageInterstitialCallback);
          // Asks the interstitial to load. Its callback below only logs each stage.
          adUnit.load(3);

  }

    private static final int PERMISSION_ALL = 1;

    /**
     * Returns false as soon as one permission is not granted. A null context or a null array
     * returns true without checking anything.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
  private PresageInterstitial.PresageInterstitialCallback presageInterstitialCallback = new PresageInterstitial.PresageInterstitialCallback()
  {

    public void onAdAvailable()
    {
      Log.i("PRESAGE", "ad available");
    }

    public void onAdNotAvailable()
    {
      Log.i("PRESAGE", "no ad available");
    }

    public void onAdLoaded()
    {
      Log.i("PRESAGE", "an ad in loaded, ready to be shown");
    }

    public void onAdDisplayed()
    {
      Log.i("PRESAGE", "ad displayed");
    }

    public void onAdClosed()
    {
      Log.i("PRESAGE", "ad closed");
    }

    public void onAdError(int errorCode)
    {
      Log.i("PRESAGE", String.format("error with code %d", errorCode));
    }
  };

  /**
   * Rebuilds both maps from the recent-city provider, using cursor positions 0 to n-1 as keys.
   * cityCount becomes the row count, plus one when the location page is on. If the query returns
   * null, the maps stay empty and cityCount keeps its old value.
   */
  private void initHashData() {
   
    cityIdObjMap = new HashMap<String, String>();
    cityNameObjMap = new HashMap<String, String>();
    ContentResolver r = mContext.getContentResolver();

    Cursor c = r
            .query(WeatherCityListRecentProvider.CONTENT_URI, null, null, null, "num");
    if (c != null) {
      WeatherUtil.VMwareLog("Tattoo", "c.getCount=" + c.getCount());
      for (int i = 0; i < c.getCount(); i++) {
        if (c.moveToPosition(i)) {
          int cityIdColIndex = c.getColumnIndex("cityid");
          int cityNameColIndex = c.getColumnIndex("cityname");
          cityIdObjMap.put(String.valueOf(i), c.getString(cityIdColIndex));
          cityNameObjMap.put(String.valueOf(i), c.getString(cityNameColIndex));
        }
      }
      if(WeatherUtil.getDynamicFromPrefrence(mContext)){
        // Example: 3 saved cities with the location page on gives cityCount 4.
        cityCount = c.getCount() + 1;
      }else{
        cityCount = c.getCount();
      }
      c.close();
    }
  }

  private void initDialog() {
    weatherDialog = new WeatherDialog(WeatherAppActivity.this);
    // Called when the user agrees to use mobile data. State 1 makes adjustNetworkConnect allow
    // later mobile refreshes, and this refresh skips the network check entirely.
    dialogListener = new WeatherDialog.OnDialogListener() {

      @Override
      public void doUseGPRS() {
		WeatherUtil.VMwareLog("Tattoo","doUseGPRS refreshWeather");
        gprsDialogState = 1;
        refreshWeather(false);
      }
    };
    weatherDialog.setOnDialogListener(dialogListener);
  }

  private void initViewSwitcher() {
    // Each ViewSwitcher factory builds the child views the switcher alternates between. With fade
    // animations, a new text or background cross-fades over the old one.
    backgroundLayout = (ImageSwitcher) findViewById(R.id.curr_background_layout);
    backgroundLayout.setFactory(new ViewSwitcher.ViewFactory() {

      @Override
      public View makeView() {
        ImageView i = new ImageView(WeatherAppActivity.this);
        i.setScaleType(ImageView.ScaleType.FIT_XY);
        return i;
      }
    });
    backgroundLayout.setInAnimation(AnimationUtils.loadAnimation(
            WeatherAppActivity.this, android.R.anim.fade_in));
    backgroundLayout.setOutAnimation(AnimationUtils.loadAnimation(
            WeatherAppActivity.this, android.R.anim.fade_out));

    cityNameTextView = (TextSwitcher) findViewById(R.id.current_city);
    cityNameTextView.setFactory(new ViewSwitcher.ViewFactory() {

      @Override
      public View makeView() {
        TextView tv = new TextView(WeatherAppActivity.this);
        tv.setTextSize(20);
        tv.setTextColor(Color.WHITE);
        tv.setSingleLine(true);
        tv.setClickable(true);
        tv.setEllipsize(TruncateAt.END);
        tv.setShadowLayer(3, 1.2f, 1.2f, 0xbf000000);
        // Tapping the city name opens search, except when search is already in front.
        tv.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (currIndexButton != 0) {
              changeToSearchView();
            }
          }
        });
        return tv;
      }
    });
    cityNameTextView.setInAnimation(AnimationUtils.loadAnimation(
            WeatherAppActivity.this, android.R.anim.fade_in));
    cityNameTextView.setOutAnimation(AnimationUtils.loadAnimation(
            WeatherAppActivity.this, android.R.anim.fade_out));

    refreshTime = (TextSwitcher) findViewById(R.id.last_refresh_time);
    refreshTime.setFactory(new ViewSwitcher.ViewFactory() {

      @Override
      public View makeView() {
        TextView tv = new TextView(WeatherAppActivity.this);
        tv.setTextSize(15);
        tv.setTextColor(Color.WHITE);
        tv.setSingleLine(true);
        tv.setClickable(true);
        tv.setShadowLayer(3, 1.2f, 1.2f, 0xbf000000);
        // Tapping the refresh time starts a refresh that includes the network check.
        tv.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
		    WeatherUtil.VMwareLog("Tattoo","refresh label refreshWeather");
            refreshWeather(true);
          }
        });
        return tv;
      }
    });
    refreshTime.setInAnimation(AnimationUtils.loadAnimation(
            WeatherAppActivity.this, android.R.anim.fade_in));
    refreshTime.setOutAnimation(AnimationUtils.loadAnimation(
            WeatherAppActivity.this, android.R.anim.fade_out));
  }

  private void initAllView() {
    // The location page's key is "-1"; the panels take the located city's id.
    String currCityId = getCurrCityid();
    if ("-1".equals(currCityId))
      currCityId = WeatherUtil.getDynamicCityIdFromPrefrence(mContext);

    searchView = new WeatherSearchView(mContext);
    searchListener = new WeatherSearchView.OnSearchListener() {

      @Override
      public void doAdd(String cityId, String cityName, String countryCode) {
        Log.e(TAG,"###add city from search id->" + cityId + "##cityname->" + cityName);
        addCity(cityId, cityName);
        actionProvider
                .refreshWeatherInfo(mContext, cityId,
                        WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT);
      }

      @Override
      public void doUpdate(String cityId, String cityName, String countryCode) {
        addRepeatCity(cityId);
      }

      @Override
      public void doDel(final String cityName) {
        Log.e(TAG,"###del city from search ##");
        AlertDialog.Builder builder = new AlertDialog.Builder(
                WeatherAppActivity.this);
        builder.setMessage(R.string.dialog_del_description);
        builder.setTitle(R.string.dialog_del_title);
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                });
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    removeCity(cityName);
                  }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            dialog.cancel();
          }
        });
        builder.create().show();
      }

      @Override
      public void doSort(Context context, String pCityId, int pos, String curCityId, int curPos) {
        cityIdObjMap.clear();
        cityNameObjMap.clear();
        initHashData();
      }

      @Override
      public void doSetTemp() {
        if (cityCount != 0) {
          Enumeration<WeatherCurrentView> childView = currObjTable.elements();
          for (int i = 0; i < cityCount; i++) {
            WeatherCurrentView view = childView.nextElement();
            if (view != null)
              view.setTemp();
          }
        }
      }

      @Override
      public void doSetWeek() {
        if (cityCount != 0) {
          Enumeration<WeatherCurrentView> childView = currObjTable.elements();
          for (int i = 0; i < cityCount; i++) {
            WeatherCurrentView view = childView.nextElement();
            if (view != null)
              view.setWeek();
          }
        }
      }

      @Override
      public void doSetDynamic(boolean isDynamic) {
        dynamicByLocation(isDynamic);
      }

      @Override
      public void doDone() {
        if (DragListView.isSort) {
          scrollLayout.removeAllViews();
          initViewGroup();
          DragListView.isSort = false;
        }
        changeToTodayGroupView();
        barSelected(2, false);
      }

      @Override
      public void showRefreshDialog() {
        if (!refreshProgressDialog.isShowing())
          refreshProgressDialog.show();
      }

      @Override
      public void hideRefreshDialog() {
        if (refreshProgressDialog.isShowing())
          refreshProgressDialog.cancel();
      }

      @Override
      public void showWeatherDialog(int pos) {
        weatherDialog.createDialog(pos);
      }

    };
    searchView.setOnSearchListener(searchListener);
    // The search view becomes flipper child 0, ahead of the city pages.
    viewFlipper.addView(searchView.getView(), 0);

    // The web view, lifestyle view and nearby view all start with the current city. For the
    // location page that is the located city's id.
    webView = new WeatherMoreView(mContext, currCityId);
    // The web view is placed after the city pages. changeToWebview later removes it and appends it
    // to the end again.
    viewFlipper.addView(webView.getView(), 2);
    webviewListener = new WeatherMoreView.OnWebviewListener() {

      @Override
      public void doBack() {
        changeToTodayGroupView();
        barSelected(2, false);
      }
    };
    webView.setOnWebviewListener(webviewListener);

    lifestyleView = new WeatherLifestyleView(mContext, currCityId);
    lifestyleBgListener = new WeatherLifestyleView.OnLifestyleBgListener() {
      @Override
      public void doClicked() {
        if (currIndexButton != 0) {
          pullUpOtherView();
          currIndexButton = 1;
          barSelected(2, false);
        }
      }
    };
    lifestyleView.setOnLifestyleBgListener(lifestyleBgListener);

    nearbyView = new WeatherNearbyView(mContext, currCityId);
    nearbyBgListener = new WeatherNearbyView.OnNearbyBgListener() {
      @Override
      public void doClicked() {
        if (currIndexButton != 0) {
          pullUpOtherView();
          currIndexButton = 1;
          barSelected(2, false);
        }
      }
    };
    nearbyView.setOnNearbyBgListener(nearbyBgListener);

    initViewGroup();

    scrollListener = new ScrollLayout.OnScrollToScreenListener() {

      @Override
      public void doAction(final int whichScreen) {
		Log.e(TAG,"###snap to ->" + whichScreen);
		Log.e(TAG,"###citycount ->" + cityCount);
        if (cityCount != 0) {
          new Thread(new Runnable() {
            @Override
            public void run() {
              sendMsg(whichScreen);
            }
          }).start();
        }
      }
    };
    scrollLayout.setOnScrollToScreen(scrollListener);
    // Shows the restored page once the pages exist.
    scrollLayout.setToScreen(currCityNum);
  }

  /**
   * Adds the location page first, at index 0 and keyed "-1" in currObjTable, and then one page per
   * list entry. The loop bound leaves out the location page: with cityCount 4 and the location
   * page on, i runs from 0 to 2.
   */
  private void initViewGroup() {
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    boolean isAddGPSView = false;
    if(WeatherUtil.getDynamicFromPrefrence(mContext)){
      WeatherCurrentView currentView = null;
      currentView = new WeatherCurrentView(mContext,
              WeatherUtil.getDynamicCityIdFromPrefrence(mContext), WeatherUtil.getDynamicCityNameFromPrefrence(mContext),
              false);
      scrollLayout.addView(currentView.getView(), 0);
      currObjTable.put("-1", currentView);
      isAddGPSView = true;
    }
    for (int i = 0; i < cityCount - (isAddGPSView?1:0); i++) {
      WeatherCurrentView currentView = null;
      String cityId = cityIdObjMap.get(String.valueOf(i));
      String cityName = cityNameObjMap.get(String.valueOf(i));
      currentView = new WeatherCurrentView(mContext,
              cityId, cityName, false);
      WeatherUtil.VMwareLog("Tattoo", "cityId=" + cityId + ";cityName=" + cityName + ";cityCount=" + i);
      scrollLayout.addView(currentView.getView(), p);
      currObjTable.put(cityId, currentView);
    }
  }

  private void initBarAction() {
    // Sets up the bar buttons and the popup. It also assigns the static image views that
    // barSelected touches, so it must run before any barSelected call.
    ImageView addCityImg = (ImageView) findViewById(R.id.add_top);
    addCityImg.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (currIndexButton != 0) {
          changeToSearchView();
        }
      }
    });

    imageView2 = (ImageView) findViewById(R.id.current_location_iv);

    imageView3 = (ImageView) findViewById(R.id.life_index_iv);

    imageView4 = (ImageView) findViewById(R.id.nearby_iv);

    imageView5 = (ImageView) findViewById(R.id.more_iv);

    imageView2.setSelected(true);
    imageView2.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        // Acts only when search is not in front, no panel animation is running, and the pages are
        // not already showing.
        if (currIndexButton != 1 && !isLifeNearAni && currIndexButton != 0) {
          changeToTodayGroupView();
          barSelected(2, false);
          Log.e(TAG,"###Click imageView2###");
        }
      }
    });


    imageView3.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // changeToLifestyleView sets isSame when it closes an already open panel. barSelected
        // reads it right after, and it is then cleared for the next tap.
        if (!isLifeNearAni && currIndexButton != 0) {
          isLifeNearAni = true;
          changeToLifestyleView();
          barSelected(3, isSame);
          isSame = false;
          Log.e(TAG,"###Click imageView3###");
        }

      }
    });

    imageView4.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Same flow as the lifestyle button, but for the nearby panel and bar slot 4.
        if (!isLifeNearAni && currIndexButton != 0) {
          isLifeNearAni = true;
          Log.e(TAG,"###Click imageView4--3###");
          changeToNearbyView();
          Log.e(TAG,"###Click imageView4--2###");
          barSelected(4, isSame);
          isSame = false;
          Log.e(TAG,"###Click imageView4###");
        }
      }
    });

    final View view = this.getLayoutInflater().inflate(R.layout.weather_more_dialog, null);

    // The popup fills the screen and takes focus (fourth argument true). Together with
    // setOutsideTouchable, a touch outside it dismisses it.
    pw = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
    pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
    pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
    pw.setAnimationStyle(R.style.pwDialogCustom);
    pw.setOutsideTouchable(true);
    // When the popup closes and no panel is visible, the highlight returns to the page button,
    // unless search is in front.
    pw.setOnDismissListener(new OnDismissListener() {
      public void onDismiss() {
	    WeatherUtil.VMwareLog("Tattoo","pw OnDismissListener");
        if (otherPageView.getVisibility() != View.VISIBLE) {
          if(currIndexButton != 0) {
            currIndexButton = 1;
            barSelected(2, false);
          }
        }
      }
    });

    imageView5.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isLifeNearAni && currIndexButton != 0) {
          // Hides any panel and highlights "more". The popup is shown 200 pixels above the
          // button's drop-down position.
          otherPageView.setVisibility(View.INVISIBLE);
          barSelected(5, false);
          // do popwindow
          pw.showAsDropDown(imageView5, 0, -200);

          TextView goMore = (TextView) view.findViewById(R.id.goMore);
          TextView goAbout = (TextView) view.findViewById(R.id.goAbout);

          // The two entries are rebound each time the popup opens. Both close the popup, then open
          // the web view in mode 0 or mode 1.
          goMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              pw.dismiss();
              changeToWebview(0);
            }
          });
          goAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              pw.dismiss();
              changeToWebview(1);
            }
          });
        }
      }
    });

    RelativeLayout moreLayout = (RelativeLayout)view.findViewById(R.id.more_layout);
    WeatherUtil.VMwareLog("WeatherAppActivity", "moreLayout is " + moreLayout);
    // Tapping the popup's background layout closes it and moves the highlight back to the page
    // button.
    moreLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        WeatherUtil.VMwareLog("WeatherAppActivity", "more layout is clicked");
        if (currIndexButton != 0){
          currIndexButton = 1;
          barSelected(2, false);
          pw.dismiss();
        }
      }
    });
  }

  /**
   * Compares timestamps in milliseconds using whole hours from integer division. Example: a
   * difference of 3,599,999 ms gives 0 and false, while 3,600,000 ms gives 1 and true. Null, "" or
   * "--" mean no recorded update and return false, and a clock set backwards gives a negative
   * difference and false.
   */
  public static boolean shouldRefresh(String oldMillis,Long newMillis){
    if("".equals(oldMillis) || "--".equals(oldMillis) || null == oldMillis){
      return false;
    }else{
      Long oldL = Long.parseLong(oldMillis);
      WeatherUtil.VMwareLog("Tattoo",String.valueOf((newMillis-oldL)/(1000*60*60)));
      if((newMillis-oldL)/(1000*60*60) >= 1){
        return true;
      }else{
        return false;
      }
    }
  }

  /**
   * Puts the selected state and the pressed background on exactly one of the four bar slots (2 to
   * 5). When select_same is true, slot 2 is highlighted instead. Choosing slot 2 also hides the
   * panel. Any other value changes nothing.
   */
  public static void barSelected(int select,boolean select_same){
    if(select==2){
      imageView3.setSelected(false);
      relative3.setBackgroundResource(0);
      imageView4.setSelected(false);
      relative4.setBackgroundResource(0);
      imageView5.setSelected(false);
      relative5.setBackgroundResource(0);
      imageView2.setSelected(true);
      relative2.setBackgroundResource(R.drawable.pressed);
      otherPageView.setVisibility(View.INVISIBLE);
    }else if(select==3){
      if(select_same){
        imageView3.setSelected(false);
        relative3.setBackgroundResource(0);
        imageView4.setSelected(false);
        relative4.setBackgroundResource(0);
        imageView5.setSelected(false);
        relative5.setBackgroundResource(0);
        imageView2.setSelected(true);
        relative2.setBackgroundResource(R.drawable.pressed);
      }else{
        imageView2.setSelected(false);
        relative2.setBackgroundResource(0);
        imageView4.setSelected(false);
        relative4.setBackgroundResource(0);
        imageView5.setSelected(false);
        relative5.setBackgroundResource(0);
        imageView3.setSelected(true);
        relative3.setBackgroundResource(R.drawable.pressed);
      }
    }else if(select==4){
      if(select_same){
        imageView3.setSelected(false);
        relative3.setBackgroundResource(0);
        imageView4.setSelected(false);
        relative4.setBackgroundResource(0);
        imageView5.setSelected(false);
        relative5.setBackgroundResource(0);
        imageView2.setSelected(true);
        relative2.setBackgroundResource(R.drawable.pressed);
      }else{
        imageView3.setSelected(false);
        relative3.setBackgroundResource(0);
        imageView2.setSelected(false);
        relative2.setBackgroundResource(0);
        imageView5.setSelected(false);
        relative5.setBackgroundResource(0);
        imageView4.setSelected(true);
        relative4.setBackgroundResource(R.drawable.pressed);
      }
    }else if(select==5){
      if(select_same){
        imageView3.setSelected(false);
        relative3.setBackgroundResource(0);
        imageView4.setSelected(false);
        relative4.setBackgroundResource(0);
        imageView5.setSelected(false);
        relative5.setBackgroundResource(0);
        imageView2.setSelected(true);
        relative2.setBackgroundResource(R.drawable.pressed);
      }else{
        imageView3.setSelected(false);
        relative3.setBackgroundResource(0);
        imageView4.setSelected(false);
        relative4.setBackgroundResource(0);
        imageView2.setSelected(false);
        relative2.setBackgroundResource(0);
        imageView5.setSelected(true);
        relative5.setBackgroundResource(R.drawable.pressed);
      }
    }
  }

  private void initActionProvider() {
    // The listeners below run once per fetch result. Each one first closes the progress dialog and
    // then updates the page view found in currObjTable by city id.
    actionProvider = new WeatherActionProvider(mContext,"WeatherAppActivity");
    actionUpdateListener = new WeatherActionProvider.OnUpdateActionListener() {

      @Override
      public void doUpdate(String cityId) {
        WeatherUtil.VMwareLog("WeatherAppActivity", "###Update OK,cityId->" + cityId);
        if (refreshProgressDialog.isShowing())
          refreshProgressDialog.cancel();
        currObjTable.get(cityId).setWarningImgVisible(false);
        updateCityLayout(cityId);
        if (currIndexButton != 3) {
            WeatherUtil.cityChangeToWidget(mContext, "AppUpdateWeatherDB");
        }
      }

      @Override
      public void doUpdateError(String cityId) {
        WeatherUtil.VMwareLog("WeatherAppActivity","###Update Error,cityId->" + cityId);
        if (refreshProgressDialog.isShowing())
          refreshProgressDialog.cancel();
        if (currIndexButton != 3) {
          currObjTable.get(cityId).setWarningImgVisible(true);
          WeatherUtil.VMwareLog("bobo", "555555555555");
          weatherDialog.createDialog(1);
          WeatherUtil.cityChangeToWidget(mContext, "WidgetUpdateError");
        }

      }

      @Override
      public void doUpdateTimeout(String cityId) {
        // Stops the provider's fetch thread before reporting the timeout with dialog 0.
        actionProvider.killThread();
        WeatherUtil.VMwareLog("WeatherAppActivity", "###Update Timeout,cityId->" + cityId);
        if (refreshProgressDialog.isShowing())
          refreshProgressDialog.cancel();
        if (currIndexButton != 3) {
          currObjTable.get(cityId).setWarningImgVisible(true);
          weatherDialog.createDialog(0);
          WeatherUtil.cityChangeToWidget(mContext, "WidgetUpdateError");
        }
      }

      @Override
      public void doSearch() {
        WeatherUtil.VMwareLog("WeatherAppActivity", "###Search OK");
      }
    };
    actionProvider.setOnUpdateActionListener(actionUpdateListener);

   actionGPSUpdateListener = new WeatherActionProvider.OnGPSUpdateActionListener() {

      // Location results always go to the page stored under "-1". The city id received here is
      // passed on to updateGPSCityLayout.
      @Override
      public void doGPSUpdate(String cityId) {
        WeatherUtil.VMwareLog("Dynamic", "###Dynamic OK" + cityId);
        if (refreshProgressDialog.isShowing())
          refreshProgressDialog.cancel();
        currObjTable.get("-1").setWarningImgVisible(false);
        updateGPSCityLayout(cityId);
        WeatherUtil.cityChangeToWidget(mContext, "DynamicUpdated");
      }

      @Override
      public void doGPSUpdateError(String cityId) {
        WeatherUtil.VMwareLog("Dynamic", "###Dynamic error");
        if (refreshProgressDialog.isShowing())
          refreshProgressDialog.cancel();
        currObjTable.get("-1").setWarningImgVisible(true);
          weatherDialog.createDialog(0);
        WeatherUtil.cityChangeToWidget(mContext, "DynamicError");

      }

      @Override
      public void doGPSUpdateTimeout(String cityId) {
	    actionProvider.killThread();
        WeatherUtil.VMwareLog("Dynamic", "###Dynamic Timeout");
        if (refreshProgressDialog.isShowing())
          refreshProgressDialog.cancel();
          currObjTable.get("-1").setWarningImgVisible(true);
          weatherDialog.createDialog(0);
          WeatherUtil.cityChangeToWidget(mContext, "DynamicError");
      }
    };
    actionProvider.setOnGPSUpdateActionListener(actionGPSUpdateListener);

  }

  /**
   * Flips straight to child 0 without animation. The panel and any pending panel animation flag
   * are cleared first.
   */
  private void changeToSearchView() {
    WeatherUtil.VMwareLog("Tattoo","changeToSearchView aaaaaaaaaa");
    isLifeNearAni = false;
    otherPageView.setVisibility(View.INVISIBLE);
    currIndexButton = 0;
    viewFlipper.setDisplayedChild(0);
  }

  /**
   * Returns to the city pages from whatever is in front. From search (0) it slides forward to the
   * next child, from the web view (4) it slides back, and from a panel it slides the panel up. It
   * then scrolls to currCityNum. With no pages it does nothing, so search stays in front.
   */
  private void changeToTodayGroupView() {
    isLifeNearAni = false;
    if (cityCount == 0) {
      WeatherUtil.VMwareLog("Tattoo","changeToTodayGroupView cityCount 0 so return");
      return;
    } else if (currIndexButton == 0) {
      WeatherUtil.VMwareLog("Tattoo","changeToTodayGroupView currIndexButton is 0");
      setPrepareToRight();
      viewFlipper.showNext();
    } else if (currIndexButton == 4) {
      WeatherUtil.VMwareLog("Tattoo","changeToTodayGroupView currIndexButton is 4");
      setPrepareToLeft();
      viewFlipper.showPrevious();
    } else if (currIndexButton == 1) {
      // The pages are already in front: it only makes sure child 1 is displayed and skips the
      // scroll.
      WeatherUtil.VMwareLog("Tattoo","changeToTodayGroupView currIndexButton is 1 so return");
      viewFlipper.setDisplayedChild(1);
      return;
    } else {
      pullUpOtherView();
    }
    currIndexButton = 1;
    scrollLayout.setToScreen(currCityNum);
  }

  /**
   * Tapping while the lifestyle panel is open (2) closes it and sets isSame. Tapping while the
   * nearby panel is open (3) swaps the panel's content through an out-and-in animation. Otherwise
   * the panel slides down with the lifestyle view as its only child. After that, the panel is
   * given the current page's city.
   */
  private void changeToLifestyleView() {
    if (cityCount == 0)
      return;
    if (currIndexButton == 2) {
      currIndexButton = 1;
      isSame = true;
      pullUpOtherView();
      return;
    } else if (currIndexButton == 3) {
      pullUpAndDownOtherView("lifestyle");
    } else {
      pullDownOtherView();

      // VISIBLE is 0, while INVISIBLE and GONE are positive, so this line forces the panel visible
      // whenever it is hidden.
      if (otherPageView.getVisibility() > 0)
        otherPageView.setVisibility(View.VISIBLE);
      if (otherPageView.getChildCount() == 0 ||
              (!lifestyleView.getView().equals(otherPageView.getChildAt(0)))) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        otherPageView.removeAllViews();
        otherPageView.addView(lifestyleView.getView(), p);
      }
    }
    currIndexButton = 2;

	String currCityId = null;
	String currCityName = null;
	// Uses the same page-to-city mapping as taskHandler. The location page uses the located city's
	// id and name rather than "-1".
	if(WeatherUtil.getDynamicFromPrefrence(mContext)){
	  if(currCityNum == 0){
		currCityId = WeatherUtil.getDynamicCityIdFromPrefrence(mContext);
		currCityName = WeatherUtil.getDynamicCityNameFromPrefrence(mContext);
      }else{
        currCityId = cityIdObjMap.get(String.valueOf(currCityNum - 1));
		currCityName = cityNameObjMap.get(String.valueOf(currCityNum - 1));
      }
    }else{
      currCityId = cityIdObjMap.get(String.valueOf(currCityNum));
		currCityName = cityNameObjMap.get(String.valueOf(currCityNum));
    }
	if(null != currCityId && null != currCityName){
  lifestyleView.setData(currCityId, currCityName);
	}
   }

  /**
   * Mirror of changeToLifestyleView for the nearby panel, with states 2 and 3 swapped.
   */
  private void changeToNearbyView() {
    if (cityCount == 0)
      return;
    Log.e(TAG,"###Click imageView4-5###");
    if (currIndexButton == 3) {
      currIndexButton = 1;
      isSame = true;
      pullUpOtherView();
      return;
    } else if (currIndexButton == 2) {
      pullUpAndDownOtherView("nearby");
    } else {
      pullDownOtherView();
      if (otherPageView.getVisibility() > 0)
        otherPageView.setVisibility(View.VISIBLE);
      if (otherPageView.getChildCount() == 0 || !nearbyView.getView().equals(otherPageView.getChildAt(0))) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        otherPageView.removeAllViews();
        otherPageView.addView(nearbyView.getView(), p);
      }
    }
    currIndexButton = 3;
    Log.e(TAG,"###Click imageView4-6###");


	String currCityId = null;
	String currCityName = null;
	if(WeatherUtil.getDynamicFromPrefrence(mContext)){
	  if(currCityNum == 0){
		currCityId = WeatherUtil.getDynamicCityIdFromPrefrence(mContext);
		currCityName = WeatherUtil.getDynamicCityNameFromPrefrence(mContext);
      }else{
        currCityId = cityIdObjMap.get(String.valueOf(currCityNum - 1));
		currCityName = cityNameObjMap.get(String.valueOf(currCityNum - 1));
      }
    }else{
      currCityId = cityIdObjMap.get(String.valueOf(currCityNum));
		currCityName = cityNameObjMap.get(String.valueOf(currCityNum));
    }
	if(null != currCityId && null != currCityName){
	  Log.e(TAG,"###Click imageView4-7###");
  nearbyView.setData(currCityId, currCityName);
  Log.e(TAG,"###Click imageView4-8###");
	}
  }

  private void changeToWebview(int webType) {
    // Shows a fullscreen ad, then sets the "more" slot back to unselected.
    fullscreen.show();
    currIndexButton = 4;
    imageView5.setSelected(false);
    relative5.setBackgroundResource(0);
    // Mode 0 needs the current city and passes the located id for the location page. Mode 1 only
    // switches the view's mode.
    if (webType == 0) {
      String currCityId = null;
		if (WeatherUtil.getDynamicFromPrefrence(mContext)) {
			if (currCityNum == 0) {
				currCityId = WeatherUtil.getDynamicCityIdFromPrefrence(mContext);
			} else {
				currCityId = cityIdObjMap.get(String.valueOf(currCityNum - 1));
			}
    } else {
      currCityId = cityIdObjMap.get(String.valueOf(currCityNum));
    }
    // Removing the web view and adding it back puts it right after the pages child, so the
    // showNext below lands on it.
    viewFlipper.removeView(webView.getView());
    webView.setCurrView(webType);
    viewFlipper.addView(webView.getView());
	  WeatherUtil.VMwareLog("Tattoo","currCityId=" + currCityId);
    webView.setData(currCityId);
	} else {
		viewFlipper.removeView(webView.getView());
		webView.setCurrView(webType);
      viewFlipper.addView(webView.getView());
    }
    setPrepareToRight();
    viewFlipper.showNext();
  }

  /**
   * Appends a page for the city at the end and makes it current. The new entry's list key is the
   * page index, minus one when the location page is on. Example: location page plus 2 saved cities
   * gives cityCount 4, currCityNum 3 and key "2".
   */
  private void addCity(String cityId, String cityName) {
    if (cityId == null)
      return;
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    cityCount++;
    WeatherCurrentView currentView = new WeatherCurrentView(
            mContext, cityId, cityName, false);
    scrollLayout.addView(currentView.getView(), p);
    currObjTable.put(cityId, currentView);
    currCityNum = cityCount - 1;
    if (WeatherUtil.getDynamicFromPrefrence(mContext)) {
      cityIdObjMap.put(String.valueOf(currCityNum - 1), cityId);
      cityNameObjMap.put(String.valueOf(currCityNum - 1), cityName);
    } else {
      cityIdObjMap.put(String.valueOf(currCityNum), cityId);
      cityNameObjMap.put(String.valueOf(currCityNum), cityName);
    }
    WeatherUtil.setCurrentPageToPrefrence(mContext, currCityNum);
    changeToTodayGroupView();
    // The dialog stays up until the doAdd fetch reports back through the update listener.
    if (!refreshProgressDialog.isShowing())
      refreshProgressDialog.show();
    barSelected(2, false);
  }

  private void addRepeatCity(String cityId) {
    if (cityId == null)
      return;
    // getIndexByCityId gives the list position. Adding one skips past the location page when it is
    // present.
    currCityNum = WeatherUtil.getIndexByCityId(mContext,
            cityId);
    if (WeatherUtil.getDynamicFromPrefrence(mContext))
      currCityNum += 1;
    if (DragListView.isSort) {
      scrollLayout.removeAllViews();
      initViewGroup();
      DragListView.isSort = false;
    }
    changeToTodayGroupView();
    barSelected(2, false);
  }


  /**
   * Redraws the updated city's page. The background, however, is recomputed for the page that is
   * currently shown.
   */
  private void updateCityLayout(String cityId) {
    if (cityId == null)
      return;
    currObjTable.get(cityId).setData(cityId, false);
    changeBackground(currCityNum);
  }

  /**
   * Does nothing when the location page does not exist. Otherwise it fills that page with the
   * located city's data and redraws the background for page 0.
   */
  private void updateGPSCityLayout(String cityId) {
    if (cityId == null)
      return;
    WeatherUtil.VMwareLog("WeatherAppActivity", "Dynamic cityId-->" + cityId);
    WeatherCurrentView currentView = null;
    currentView = currObjTable.get("-1");
    if (currentView == null)
      return;
    currentView.setData(cityId, true);
    changeBackground(0);
  }

  /**
   * Finds the list position by name and reads the id from the map. It then deletes the city from
   * the recent list and from the forecast table, removes its page, and reloads the maps from the
   * table.
   */
  private void removeCity(String cityName) {
    int index = WeatherUtil.getIndexByCityName(mContext, cityName);
    String cityId = cityIdObjMap.get(String.valueOf(index));
    searchView.removeRecentFromDatabase(cityId);
    ContentResolver r = mContext.getContentResolver();
    r.delete(WeatherForecastProvider.CONTENT_URI, "cityid=?",
            new String[]{cityId});
    cityCount--;
    WeatherCurrentView currentView = currObjTable.get(cityId);
    scrollLayout.removeView(currentView.getView());
    currObjTable.remove(cityId);
    cityIdObjMap.clear();
    cityNameObjMap.clear();
    initHashData();
    // The shown city keeps its page: a page after the removed one moves back one, and so does the
    // last page when it was the one removed.
    int pageOffset = WeatherUtil.getDynamicFromPrefrence(mContext) ? 1 : 0;
    // Example without the location page: with pages A, B, C, removing B (index 1) while page 2 is
    // shown gives 2 > 1, so currCityNum becomes 1 and C stays on screen.
    if (currCityNum > index + pageOffset || (currCityNum >= cityCount + pageOffset && currCityNum > 0)) {
      currCityNum--;
      WeatherUtil.setCurrentPageToPrefrence(mContext, currCityNum);
    }
    // Notifies the widget that a saved city was removed.
    WeatherUtil.cityChangeToWidget(mContext, "FavoriteDBRemove");
  }

  /**
   * Sets the animation pair for a backward flip. setPrepareToRight below sets the pair for a
   * forward flip, and it must be set before showNext or showPrevious.
   */
  private void setPrepareToLeft() {
    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
            WeatherAppActivity.this, R.anim.left_fade_in));
    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
            WeatherAppActivity.this, R.anim.left_fade_out));
  }

  private void setPrepareToRight() {
    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
            WeatherAppActivity.this, R.anim.right_fade_in));
    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
            WeatherAppActivity.this, R.anim.right_fade_out));
  }

  /**
   * Looks up the shown page's background type through the same page-to-city mapping. Without the
   * location page, an index with no city returns without drawing. The bitmap is decoded and
   * replaced only when the type has changed, and a type not listed here falls back to the windy
   * image.
   */
  private void changeBackground(int whichScreen) {
    int background_type = 0;
    String id;
    boolean openDynamic = WeatherUtil.getDynamicFromPrefrence(mContext);
    if (!openDynamic) {
      id = cityIdObjMap.get(String.valueOf(whichScreen));
      if (id == null)
        return;
      background_type = currObjTable.get(id).getBackgroundType();
    } else if (whichScreen == 0) {
      background_type = currObjTable.get("-1").getBackgroundType();
    } else {
      background_type = currObjTable.get(
              cityIdObjMap.get(String.valueOf(whichScreen - 1))).getBackgroundType();
    }
    if (preBackgroundType != background_type) {
      int imgId = 0;
      preBackgroundType = background_type;
      if (background_type == WeatherCurrentView.BACKGROUND_TYPE_SUNNY) {
        imgId = R.drawable.sunny_background;
      } else if (background_type == WeatherCurrentView.BACKGROUND_TYPE_RAIN1) {
        imgId = R.drawable.rain_background_01;
      } else if (background_type == WeatherCurrentView.BACKGROUND_TYPE_RAIN2) {
        imgId = R.drawable.rain_background_02;
      } else if (background_type == WeatherCurrentView.BACKGROUND_TYPE_THUNDER1) {
        imgId = R.drawable.thunder_background_01;
      } else if (background_type == WeatherCurrentView.BACKGROUND_TYPE_THUNDER2) {
        imgId = R.drawable.thunder_background_02;
      } else if (background_type == WeatherCurrentView.BACKGROUND_TYPE_HOT) {
        imgId = R.drawable.hot_background;
      } else if (background_type == WeatherCurrentView.BACKGROUND_TYPE_NIGHT) {
        imgId = R.drawable.night_background;
      } else if (background_type == WeatherCurrentView.BACKGROUND_TYPE_SNOW1) {
        imgId = R.drawable.snow_background_01;
      } else if (background_type == WeatherCurrentView.BACKGROUND_TYPE_SNOW2) {
        imgId = R.drawable.snow_background_02;
      } else if (background_type == WeatherCurrentView.BACKGROUND_TYPE_FOG) {
        imgId = R.drawable.fog_background;
      } else if (background_type == WeatherCurrentView.BACKGROUND_TYPE_WINDY) {
        imgId = R.drawable.windy_background;
      } else {
        imgId = R.drawable.windy_background;
      }
      Bitmap bm = WeatherUtil.readBitMap(mContext, imgId);
      Drawable drawable = new BitmapDrawable(mContext.getResources(), bm);
      backgroundLayout.setImageDrawable(drawable);
    }
  }

  /**
   * State of the mobile-data consent prompt: 0 not asked yet, 2 asked with no consent, 1 accepted.
   * It is static and is reset to 0 in onCreate.
   */
  static int gprsDialogState = 0;

  /**
   * Saves the preference first, so that later lookups such as getCurrCityid use the new page
   * mapping. Enabling inserts the location page at index 0, makes it current, shows the progress
   * dialog and starts a location fetch.
   */
  private void dynamicByLocation(boolean isAddCity) {
    WeatherUtil.setDynamicFromPrefrence(mContext, isAddCity);
    if (isAddCity) {
      WeatherUtil.VMwareLog("Tattoo","daynamic start!");
      cityCount ++;
      WeatherCurrentView currentView = null;
      currentView = new WeatherCurrentView(mContext,
              null, null, true);
      scrollLayout.addView(currentView.getView(), 0);
      currObjTable.put("-1", currentView);
      currCityNum = 0;
      WeatherUtil.setCurrentPageToPrefrence(mContext, 0);
      
      if (!refreshProgressDialog.isShowing()) {
        refreshProgressDialog.show();
      }

      changeToTodayGroupView();
      barSelected(2, false);
      getLocalWeather();
    } else {
      // Disabling removes page 0 and its table entry, and moves currCityNum back by one so the
      // same city stays in view. It also clears the stored location update time and notifies the
      // widget.
      cityCount--;
      scrollLayout.removeViewAt(0);
      currObjTable.remove("-1");
      if(currCityNum != 0){
        currCityNum -- ;
      }
      WeatherUtil.setCurrentPageToPrefrence(mContext, currCityNum);
      WeatherUtil.setDynamicUpdateTimeMillisFromPrefrence(mContext, null);
      WeatherUtil.cityChangeToWidget(mContext, "DynamicDisabled");
    }
  }

  private void getLocalWeather() {
    WeatherNetWorkPosition position = WeatherNetWorkPosition.getInstance();
    // The location fix feeds a location-based weather fetch, and its result arrives through the
    // GPS listener. A location error stops the provider thread, marks the location page with a
    // warning and shows dialog 0.
    position.getLocation(mContext,
            true, new WeatherLocationListener() {
              @Override
              public void onLocationChanged(double latitude, double longitude) {
                if (actionProvider != null) {
				  WeatherUtil.VMwareLog("Tattoo","onLocationChanged refreshWeatherByDynamic");
                  actionProvider.refreshWeatherByDynamic(mContext, latitude,
                          longitude,
                          WeatherActionProvider.ACTION_TYPE_GPS_UPDATE_CURRENT);
                }
              }

              @Override
              public void onLocationError(ErrorStatus errorCode) {
	      			actionProvider.killThread();
                WeatherUtil.VMwareLog("Tattoo","Dynamic Timeout!!! error=" + errorCode);
                if (refreshProgressDialog.isShowing())
                  refreshProgressDialog.cancel();
      			  currObjTable.get("-1").setWarningImgVisible(true);
                weatherDialog.createDialog(0);
              }
            });
  }

  /**
   * Runs on the worker thread started by the scroll listener. It packs the page index under
   * "value", the key handleMessage reads.
   */
  private void sendMsg(int value) {
    Message message = new Message();
    Bundle data = new Bundle();
    data.putInt("value", value);
    message.setData(data);
    taskHandler.sendMessage(message);
  }

  /**
   * Slides the panel up. isLifeNearAni blocks the bar until the animation ends, and the end
   * callback hides the panel and closes the popup if it is open.
   */
  private void pullUpOtherView() {
    isLifeNearAni = true;
    Animation animation = AnimationUtils.loadAnimation(
            WeatherAppActivity.this, R.anim.top_fade_out);
    otherPageView.startAnimation(animation);
    animation.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        otherPageView.setVisibility(View.INVISIBLE);
        isLifeNearAni = false;
        if(pw.isShowing()){
          pw.dismiss();
        }
      }
    });
  }

  /**
   * Makes the panel visible as the slide-down starts and releases the bar lock when it ends.
   */
  private void pullDownOtherView() {
    isLifeNearAni = true;
    Animation animation = AnimationUtils.loadAnimation(
            WeatherAppActivity.this, R.anim.top_fade_in);
    otherPageView.startAnimation(animation);
    animation.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        otherPageView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        isLifeNearAni = false;
        if(pw.isShowing()){
          pw.dismiss();
        }
      }
    });
  }

  /**
   * Plays the panel's out animation, then swaps in the requested view as the in animation starts.
   * An unknown type releases the lock without swapping.
   */
  private void pullUpAndDownOtherView(final String type) {
    isLifeNearAni = true;
    final Animation animation_out = AnimationUtils.loadAnimation(
            WeatherAppActivity.this, R.anim.top_fade_out);

    final Animation animation_in = AnimationUtils.loadAnimation(
            WeatherAppActivity.this, R.anim.top_fade_in);
    otherPageView.startAnimation(animation_out);
    animation_out.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        otherPageView.startAnimation(animation_in);
        otherPageView.setVisibility(View.VISIBLE);
        if ("lifestyle".equals(type)) {
          if (otherPageView.getChildCount() == 0 ||
                  (!lifestyleView.getView().equals(otherPageView.getChildAt(0)))) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            otherPageView.removeAllViews();
            otherPageView.addView(lifestyleView.getView(), p);
          }
        } else if ("nearby".equals(type)) {
          if (otherPageView.getChildCount() == 0 ||
                  (!nearbyView.getView().equals(otherPageView.getChildAt(0)))) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            otherPageView.removeAllViews();
            otherPageView.addView(nearbyView.getView(), p);
          }
        } else {
          isLifeNearAni = false;
          return;
        }
        isLifeNearAni = false;
      }
    });
  }

  /**
   * Returns "-1" for the location page. Otherwise it returns the list entry's id, or null when the
   * page has no entry.
   */
  private String getCurrCityid() {
    String cityId;
    if (WeatherUtil.getDynamicFromPrefrence(mContext)) {
      if (currCityNum == 0)
        cityId = "-1";
      else
        cityId = cityIdObjMap.get(String.valueOf(currCityNum - 1));
    } else {
      cityId = cityIdObjMap.get(String.valueOf(currCityNum));
    }
    return cityId;
  }

  /**
   * The network check is skipped only after the user has accepted mobile data. The location page
   * needs a location provider, otherwise dialog 2 is shown, and it goes through getLocalWeather.
   * Every other page fetches by city id, and when the nearby panel is open its data is reloaded
   * too.
   */
  private void refreshWeather(boolean isNeedCheckNetwork) {
    WeatherUtil.VMwareLog("Tattoo", "in refresh......");
    if (isNeedCheckNetwork) {
      if (!adjustNetworkConnect())
        return;
    }
    if (!refreshProgressDialog.isShowing())
      refreshProgressDialog.show();

    String cityId = null;
    if (WeatherUtil.getDynamicFromPrefrence(mContext)) {
      if (currCityNum == 0) {
        if (!WeatherUtil.isLocationProviderEnabled(mContext)) {
          if (refreshProgressDialog.isShowing())
            refreshProgressDialog.cancel();
          weatherDialog.createDialog(2);
          return;
        }
        getLocalWeather();
        return;
      } else {
        cityId = cityIdObjMap.get(String.valueOf(currCityNum - 1));
      }
    } else {
      cityId = cityIdObjMap.get(String.valueOf(currCityNum));
    }

    actionProvider.refreshWeatherInfo(mContext, cityId,
            WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT);
		if(nearbyView != null && currIndexButton==3){
			nearbyView.needUpdate=false;
			nearbyView.updateNearbyData();
		}
  }

  /**
   * Decides whether a refresh may go ahead. On Wi-Fi: yes, unless the GPS page is shown with
   * location off. On mobile: the same location check, then the first call asks once (dialog 3) and
   * returns false, and later calls return true only if the user accepted. With no active network:
   * warning icon (when the page has a city) and dialog 1.
   */
  private boolean adjustNetworkConnect() {
    String cityId = getCurrCityid();
    ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
    if (activeNetInfo != null) {
      WeatherUtil.VMwareLog("WeatherAppActivity", "activeNetInfo.getTypeName()->" + activeNetInfo.getTypeName());
      // Compares the network type name in upper case, so its letter case does not matter.
      if ("WIFI".equals(activeNetInfo.getTypeName().toUpperCase())) {
        if (WeatherUtil.getDynamicFromPrefrence(mContext)) {
          if (currCityNum == 0) {
            if (!WeatherUtil.isLocationProviderEnabled(mContext)) {
                weatherDialog.createDialog(2);
              currObjTable.get(cityId).setWarningImgVisible(true);
              return false;
            } else {
              return true;
            }
          } else {
            return true;
          }
        } else {
          return true;
        }
      } else if ("MOBILE".equals(activeNetInfo.getTypeName().toUpperCase())) {
        if (WeatherUtil.getDynamicFromPrefrence(mContext)) {
          if (currCityNum == 0) {
            if (!WeatherUtil.isLocationProviderEnabled(mContext)) {
                weatherDialog.createDialog(2);
              currObjTable.get(cityId).setWarningImgVisible(true);
              return false;
            }
          }
        }
        // The first mobile-data refresh only asks. State 2 then refuses until the dialog's
        // doUseGPRS sets state 1.
        if (gprsDialogState == 0) {
          gprsDialogState = 2;
          weatherDialog.createDialog(3);
          return false;
        }
        if (gprsDialogState == 1) {
          return true;
        } else {
          return false;
        }
      }
    }
    if (cityId == null) {
      // No city on the current page: there is no warning to show, only the dialog.
    } else if (currCityNum == 0) {
      currObjTable.get(cityId).setWarningImgVisible(true);
    } else {
      currObjTable.get(cityId).setWarningImgVisible(true);
    }
    weatherDialog.createDialog(1);
    return false;
  }

  @Override
  public void onBackPressed() {
    // On the city pages, back finishes the activity. Once run_count has reached 5, it first asks
    // for a rating.
    count = WeatherPreferences.loadConfigurePrefInt(mContext, "run_count");
    if (currIndexButton == 1) {
      if ( count >= 5){
        new AlertDialog.Builder(this).setIcon(null)
                .setTitle(R.string.item_text2_1)
                .setMessage(R.string.rate_later_info)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            // -1 keeps the rating prompt from showing again
                            WeatherPreferences.saveConfigurePrefInt(mContext, -1, "run_count");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WeatherAppActivity.this.startActivity(intent);
                            finish();
                          }
                        })
                .setNegativeButton(R.string.rate_later,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            // Storing 0 restarts the count, so the prompt comes back after five
                            // more launches.
                            WeatherPreferences.saveConfigurePrefInt(mContext, 0, "run_count");
                            finish();
                          }
                        })
                .setNeutralButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                            WeatherPreferences.saveConfigurePrefInt(mContext, -1, "run_count");
                            finish();
                          }
                        })
                .show();
      }else{
        finish();
      }

    } else if (currIndexButton == 2 || currIndexButton == 3
            || currIndexButton == 4) {
      changeToTodayGroupView();
      barSelected(2, false);
    } else {
      // From search, back leaves only when there are no pages to return to.
      if(cityCount == 0){
        finish();
      }else{
        changeToTodayGroupView();
        barSelected(2, false);
      }
    }
  }

    @Override
    protected void onResume() {
        super.onResume();

    }
  /**
   * Receives the widget's "AutoUpdateWeather" broadcast, reads the widget's city id, and redraws
   * that page with its new data.
   */
  private class DataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      WeatherUtil.VMwareLog("Robin", "in data receiver, action: " + action + "; the current city num: " + currCityNum);

      if ("AutoUpdateWeather".equals(action)) {
        String cityId = WidgetUtil.getCityIdForWidget(context);
        WeatherUtil.VMwareLog("Robin", "data receive cityId-->" + cityId);
        // Applies the widget's update only while page 0 is shown. The view is looked up by the
        // widget's city id, or under "-1" when page 0 is the location page.
        if (currCityNum == 0) {
          WeatherCurrentView currentView = currObjTable.get(WeatherUtil.getDynamicFromPrefrence(context) ? "-1" : cityId);
          if (currentView == null)
            return;
          currentView.setData(cityId, true);
          changeBackground(0);
        } else if (currCityNum == -1) {
          WeatherCurrentView currentView = currObjTable.get("-1");
          if (currentView == null)
            return;
          currentView.setData(cityId, true);
          changeBackground(0);
        } else {
          return;
        }
      }
    }

  }

}
