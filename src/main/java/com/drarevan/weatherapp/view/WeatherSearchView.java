/*
 * Builds and runs a city search screen. Typing in the name box starts a short timer that queries a
 * local city provider. The search buttons start an online lookup whose results come back through
 * listener callbacks. Tapping a row saves the city in the recent-cities provider before reporting
 * it to the OnSearchListener. One DragListView shows either the recent list, through one cursor
 * adapter, or search results, through a second one, and isInFavoriteMode records which is shown.
 * The temperature unit, weekday display and slide switch are read from preferences and written
 * back when changed.
 */
package com.drarevan.weatherapp.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.activity.WeatherPreferences;
import com.drarevan.weatherapp.network.WeatherActionProvider;
import com.drarevan.weatherapp.provider.WeatherCityListLocalProvider;
import com.drarevan.weatherapp.provider.WeatherCityListOnlineProvider;
import com.drarevan.weatherapp.provider.WeatherCityListRecentProvider;
import com.drarevan.weatherapp.provider.WeatherCityNameLocalProvider;
import com.drarevan.weatherapp.util.WeatherUtil;
import com.drarevan.weatherapp.widget.DragListView;
import com.drarevan.weatherapp.widget.SwitchBtn;

import java.util.Timer;
import java.util.TimerTask;

public class WeatherSearchView {

	/**
	 * Passed both to the WeatherActionProvider constructor and to every searchCityList call made
	 * here.
	 */
	public static String TAG = "Search";

	Context mContext;
	View currView;
	private OnSearchListener searchListener = null;

	private SimpleCursorAdapter m_CityCursorAdapter;
	private SimpleCursorAdapter m_searchResultCursorAdapter;
	private Button searchWeb;
	private Button searchDoneBtn;
	private Button searchCancelBtn;
	private Button searchNetworkBtn;
	/**
	 * Latest text of the city name box, set on every edit and null until the first one; read by
	 * the search buttons, the highlight binder and the timer handler.
	 */
	String inputText;
	private DragListView m_CityList;
	private EditText m_CityName;
	private ImageView m_guidImage;
	private SwitchBtn slipswitch;
	private RadioGroup tempRadioGroup;
	private RadioGroup weekRadioGroup;
	private RadioButton tempcRadioBtn;
	private RadioButton tempfRadioBtn;
	private RadioButton weekonRadioBtn;
	private RadioButton weekoffRadioBtn;
	ViewFlipper flipper = null;
	/**
	 * Codes handled by doSearchAction; the item click sends ADD for a new recent row and
	 * ADD_REPEAT when the provider reports the city is already there.
	 */
	private int SEARCH_ACTION_ADD = 0;
	private int SEARCH_ACTION_DEL = 1;
	private int SEARCH_ACTION_SORT = 2;
	private int SEARCH_ACTION_ADD_REPEAT = 3;
	private int SEARCH_DONE = 4;

	/**
	 * Results of insertRecentToDatabase, chosen from the Uri the recent provider returns.
	 */
	private int RECENT_ADD = 0;
	private int RECENT_REPEAT = 1;
	private int RECENT_ERROR = 2;

	/**
	 * Overwritten on each result-row click: 9 while the switch is on, 10 otherwise.
	 */
	private int MAX_RECENT_CITY_COUNT = 10;

	/**
	 * True while the recent list is shown and false while search results are; the item click uses
	 * it to choose the cursor and whether to apply the size limit.
	 */
	private Boolean isInFavoriteMode = true;
	/**
	 * Pending timer for the delayed local query; each edit replaces it, and the handler cancels it
	 * once its task has fired.
	 */
	private Timer interval = null;

	private WeatherActionProvider actionSearchUpdateProvider;
	private WeatherActionProvider.OnlineSearchListener onlineSearchListener;

	public WeatherSearchView(Context context) {
		mContext = context;
		currView = LayoutInflater.from(mContext).inflate(
				R.layout.weather_search, null);
		initSearchView();
		// Must come after initSearchView, which creates the adapter and the list that this call
		// fills.
		getCityRecentFromLocalDatabase();
	}

	public View getView() {
		return currView;
	}

	/**
	 * The guide image stays until it is tapped once; the tap stores "NOT_FIRST_RUN" under
	 * "configure_first_run", so later instances find that value and hide the image without
	 * decoding the bitmap.
	 */
	private void initGuid() {
		m_guidImage = (ImageView) currView.findViewById(R.id.guideImage);
		m_guidImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (m_guidImage.getVisibility() != View.GONE) {
					m_guidImage.setVisibility(View.GONE);
					WeatherPreferences.saveConfigurePref(
							currView.getContext(), "NOT_FIRST_RUN",
							"configure_first_run");
				}
			}
		});
		if ("NOT_FIRST_RUN".equals(WeatherPreferences.loadConfigurePref(
				currView.getContext(), "configure_first_run"))) {
			m_guidImage.setVisibility(View.GONE);
		} else {
			m_guidImage.setImageBitmap(WeatherUtil.readBitMap(mContext,
					R.drawable.guider_en));
		}
	}

	private void initSearchView() {

		initGuid();

		searchWeb = (Button) currView.findViewById(R.id.btn_search);
		searchWeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Empty or never-edited input starts no search and leaves the list as it is.
				if (inputText == null || inputText.length() < 1)
					return;
				// Dropping the adapter clears the old rows while the refresh dialog is up; new
				// rows arrive through onlineSearchListener.doOnlineSearchUpdate.
				m_CityList.setAdapter(null);

				if (searchListener != null) {
					searchListener.showRefreshDialog();
				}

				actionSearchUpdateProvider.searchCityList(mContext, inputText,
						0, TAG, WeatherUtil.getSysLanguageId());
			}
		});

		searchCancelBtn = (Button) currView
				.findViewById(R.id.search_cancel_button);
		searchCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_CityName != null) {
					m_CityName.setText(null);
				}
				getCityRecentFromLocalDatabase();
				showFavoriteList();
			}
		});

		searchNetworkBtn = (Button) currView.findViewById(R.id.search_button);
		searchNetworkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Same steps as the searchWeb handler, so both buttons start the same online
				// search.
				if (inputText == null || inputText.length() < 1)
					return;
				m_CityList.setAdapter(null);

				if (searchListener != null) {
					searchListener.showRefreshDialog();
				}

				actionSearchUpdateProvider.searchCityList(mContext, inputText,
						0, TAG, WeatherUtil.getSysLanguageId());

			}
		});

		actionSearchUpdateProvider = new WeatherActionProvider(mContext, TAG);
		// Handles the outcome of searchCityList; every path closes the refresh dialog that the
		// search button opened.
		onlineSearchListener = new WeatherActionProvider.OnlineSearchListener() {

			@Override
			public void doOnlineSearchUpdate(String cityName) {
				WeatherUtil.VMwareLog("Robin", "onlineSearch finished, cityname: "
						+ cityName);

				ContentResolver r = mContext.getContentResolver();
				Cursor c = r.query(WeatherCityListOnlineProvider.CONTENT_URI,
						null, null, null, null);
				// With no rows the cursor is closed here, and the list stays without an adapter
				// because the button already cleared it.
				if (c.getCount() == 0) {
					WeatherUtil.VMwareLog("Robin", "onlineSearch count is null111");
					c.close();
					if (searchListener != null) {
						searchListener.hideRefreshDialog();
					}
				} else {
					// With rows, the cursor goes to the result adapter, which keeps it open as the
					// list's data.
					m_CityList.setAdapter(m_searchResultCursorAdapter);
					String[] from = new String[] { "cityname" };
					int[] to = new int[] { R.id.cityname };
					m_searchResultCursorAdapter.changeCursorAndColumns(c, from,
							to);

					if (searchListener != null) {
						searchListener.hideRefreshDialog();
					}
				}
			}

			@Override
			public void doOnlineSearchTimeout(String cityName) {
				// Stops the search thread before reporting dialog 0 for the timeout.
				actionSearchUpdateProvider.killThread();
				WeatherUtil.VMwareLog("Robin", "run in do onlinesearch timeout");
				if (searchListener != null) {
					searchListener.hideRefreshDialog();
					searchListener.showWeatherDialog(0);
				}
			}

			@Override
			public void doOnlineSearchError(String cityName) {
				WeatherUtil.VMwareLog("Robin", "run in do online search error");
				if (searchListener != null) {
					searchListener.hideRefreshDialog();
					// Dialog 1 is shown only when there is no connection; any other error just
					// closes the refresh dialog.
					if (!WeatherUtil.isConnectInternet(mContext)) {
						searchListener.showWeatherDialog(1);
					}
				}
			}
		};
		actionSearchUpdateProvider.setOnlineSearchListener(onlineSearchListener);

		searchDoneBtn = (Button) currView.findViewById(R.id.search_done_button);
		searchDoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before the listener handles the done action.
				imm.hideSoftInputFromWindow(m_CityName.getWindowToken(), 0);
				if (searchListener != null) {
					searchListener.doDone();
				}
			}
		});

		m_CityList = (DragListView) currView.findViewById(R.id.list);
		m_CityName = (EditText) currView.findViewById(R.id.city_name);
		m_CityCursorAdapter = new SimpleCursorAdapter(mContext,
				R.layout.weather_search_item, null, null, null);
		m_searchResultCursorAdapter = new SimpleCursorAdapter(mContext,
				R.layout.weather_search_result_item, null, null, null);

		slipswitch = (SwitchBtn) currView.findViewById(R.id.tb_switch);
		slipswitch.setImageResource(R.drawable.bkg_switch_on,
				R.drawable.bkg_switch_off, R.drawable.btn_slip);
		// State is restored from preferences before the listener is attached.
		slipswitch.setSwitchState(WeatherUtil
				.getDynamicFromPrefrence(mContext));
		slipswitch.setOnSwitchListener(new SwitchBtn.OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (searchListener != null) {
					searchListener.doSetDynamic(isSwitchOn);
				}
			}
		});

		tempRadioGroup = (RadioGroup) currView
				.findViewById(R.id.temp_radiobtn_group);
		tempcRadioBtn = (RadioButton) currView.findViewById(R.id.tempc_btn);
		tempfRadioBtn = (RadioButton) currView.findViewById(R.id.tempf_btn);

		// The checked buttons are set before the listener below is attached, so restoring them
		// cannot fire onCheckedChanged or save a preference.
		if ("C".equals(WeatherUtil.getTempCFFromPrefrence(mContext))) {
			tempcRadioBtn.setChecked(true);
		} else {
			tempfRadioBtn.setChecked(true);
		}
		tempRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Any checked id other than tempf_btn maps to "C".
						String tempTag = (checkedId == R.id.tempf_btn) ? "F" : "C";
						WeatherUtil.setTempCFFromPrefrence(mContext, tempTag);

						if (searchListener != null) {
							searchListener.doSetTemp();
						}

					}
				});

		weekRadioGroup = (RadioGroup) currView
				.findViewById(R.id.week_radiobtn_group);
		weekonRadioBtn = (RadioButton) currView.findViewById(R.id.weekon_btn);
		weekoffRadioBtn = (RadioButton) currView.findViewById(R.id.weekoff_btn);

		if ("On".equals(WeatherUtil.getWeekOnOffFromPrefrence(mContext))) {
			weekonRadioBtn.setChecked(true);
		} else {
			weekoffRadioBtn.setChecked(true);
		}
		weekRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Any checked id other than weekoff_btn maps to "On".
						String weekTag = (checkedId == R.id.weekoff_btn) ? "Off"
								: "On";
						WeatherUtil.setWeekOnOffFromPrefrence(mContext,
								weekTag);

						if (searchListener != null) {
							searchListener.doSetWeek();
						}

					}
				});

		// Highlights every occurrence of the typed text in the result names
		m_searchResultCursorAdapter
				.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
					public boolean setViewValue(View aView,
							Cursor aCursor, int aColumnIndex) {

						String cityName = aCursor.getString(aColumnIndex);
						if (cityName != null) {
							// Cuts at the last "()", so "Paris()" is shown as "Paris".
							if (cityName.contains("()")) {
								cityName = cityName.substring(0,
										cityName.lastIndexOf("()"));
							}
							TextView textView = (TextView) aView;
							// Null or blank input shows the plain name with no coloring.
							if (inputText == null
									|| TextUtils.isEmpty(inputText.trim())) {
								textView.setText(cityName);
							} else {
								// Both strings are lower-cased so matching ignores case, while the
								// spans are applied to the original name.
								String lowerDataString = cityName
										.toLowerCase();
								String colorString = inputText.trim()
										.toLowerCase();

								if (lowerDataString.contains(colorString)) {
									SpannableStringBuilder style = new SpannableStringBuilder(
											cityName);
									int startPos = 0;
									int strLength = colorString.length();
									// Each pass finds the next match at or after startPos, for
									// example name "Annan" and input "an": the match at 0 colors 0
									// to 2, the search from 1 finds 3 and colors 3 to 5, and the
									// search from 4 returns -1, ending the loop.
									do {
										startPos = lowerDataString.indexOf(
												colorString, startPos);
										if (-1 != startPos) {
											int endPos = startPos + strLength;
											ForegroundColorSpan colorSpan = new ForegroundColorSpan(
													0xff30b9e7);
											style.setSpan(colorSpan, startPos,
													endPos,
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											// Moving on by one, not by the match length, also
											// colors overlapping matches: "aa" in "aaa" colors 0
											// to 2 and 1 to 3.
											startPos = startPos + 1;
										}

									} while (-1 != startPos);
									textView.setText(style);
								} else {
									textView.setText(cityName);
								}
							}
						}

						// Returning true tells SimpleCursorAdapter that the view is already bound,
						// so it skips its own binding, even when the name is null.
						return true;
					}
				});

		m_CityName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Saved before the timer starts so that the handler and search buttons read the
				// newest text.
				inputText = editable.toString();

				// Cancelling the pending timer on each edit means only the last edit in a quick
				// burst leads to a local query.
				if (interval != null) {
					interval.cancel();
					interval = null;
				}
				interval = new Timer();
				// The task runs on the Timer's own thread after 5 ms, so it only posts a message
				// for taskHandler.
				interval.schedule(new interval_finish(), 5);
			}
		});

		m_CityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_CityName.getWindowToken(), 0);
				
				String cityId = null;
				String cityName = null;
				String countryCode = null;
				Cursor c;
				// In result mode a new city is refused once the recent list is full.
				if (!isInFavoriteMode) {
					WeatherUtil.VMwareLog("Robin", "is not in favorite mode , we are in result mode");
					ContentResolver r = mContext.getContentResolver();
					Cursor cursor = r.query(
							WeatherCityListRecentProvider.CONTENT_URI, null,
							null, null, null);
					int totleCityCount = cursor.getCount();
					cursor.close();
					if (SwitchBtn.isSwitchOn) {
						MAX_RECENT_CITY_COUNT = 9;
					} else {
						MAX_RECENT_CITY_COUNT = 10;
					}
					// For example, with the switch on and 9 recent rows, 9 >= 9, so dialog 4 is
					// shown and nothing is saved.
					if (totleCityCount >= MAX_RECENT_CITY_COUNT) {
						if (searchListener != null) {
							searchListener
									.showWeatherDialog(4);
						}
						return;
					}
					c = m_searchResultCursorAdapter.getCursor();
				} else {
					WeatherUtil.VMwareLog("Robin", "in favorite mode");
					c = m_CityCursorAdapter.getCursor();
				}

				// Reads the tapped row of the chosen cursor, finding each column by name.
				if (c.moveToPosition(position)) {
					int cityId_index = c.getColumnIndex("cityid");
					int cityName_index = c.getColumnIndex("cityname");
					int countryCode_index = c.getColumnIndex("countrycode");
					cityId = c.getString(cityId_index);
					cityName = c.getString(cityName_index);
					WeatherUtil.VMwareLog("Casey", "11111111111111111111111111cityName=" + cityName);
					if (cityName.contains("()")) {
						cityName = cityName.substring(0,
								cityName.lastIndexOf("()"));
					}
					countryCode = c.getString(countryCode_index);
				}
				// c is the shown adapter's cursor: it is left open for the list, and the adapter
				// closes it when its cursor is changed.
				cityName = getCityNameFromDb(cityId,cityName);
				WeatherUtil.VMwareLog("Casey", "ID%%%%%%->" + cityId + ";cityName=" + cityName);
				// The recent provider decides whether this is a new city or a repeat; on error the
				// method returns early and the typed text stays in the box.
				int insertOk = insertRecentToDatabase(cityId, cityName,
						countryCode);
				if (insertOk == RECENT_ADD) {
					doSearchAction(SEARCH_ACTION_ADD, cityId, cityName,
							countryCode);
				} else if (insertOk == RECENT_REPEAT) {
					doSearchAction(SEARCH_ACTION_ADD_REPEAT, cityId, cityName,
							countryCode);
				} else {
					return;
				}
				// Clearing the box fires afterTextChanged with empty text, and the timer then
				// restores the recent list and favorite mode.
				m_CityName.setText(null);
			}
		});
	}
	
	/**
	 * Keeps only the part of the name before the first comma, for example "Springfield, US"
	 * becomes "Springfield", then replaces it with the name stored for this city id in the local
	 * name provider, if a row exists.
	 */
	private String getCityNameFromDb(String ID,String cityName) {
		if (cityName.contains(",")) {
			cityName = cityName.substring(0, cityName.indexOf(","));
		}
		ContentResolver r = mContext.getContentResolver();
		Cursor c = r.query(WeatherCityNameLocalProvider.CONTENT_URI, null,
				"cityid=?", new String[] { ID }, null);
		if (c.getCount() != 0) {
			if (c.moveToFirst()) {
				int cityName_index = c.getColumnIndex("cityname");
				cityName = c.getString(cityName_index);
			}
		}
		c.close();
		return cityName;
	}

	/**
	 * The num value from WeatherUtil.getCityCount is stored with the row, and
	 * getCityRecentFromLocalDatabase sorts the recent list by that column.
	 */
	private int insertRecentToDatabase(String ID, String city_name,
			String country_code) {
		ContentResolver r = mContext.getContentResolver();
		int Num = WeatherUtil.getCityCount(mContext);
		ContentValues values = new ContentValues();
		values.put("cityid", ID);
		values.put("cityname", city_name);
		values.put("countrycode", country_code);
		values.put("num", Num);
		Uri uri = r.insert(WeatherCityListRecentProvider.CONTENT_URI, values);

		if (uri == null) {
			return RECENT_ERROR;
		} else {
			// The recent provider returns this fixed Uri to mark a duplicate, a null Uri for a
			// failed insert and any other Uri for a new row.
			if (Uri.parse("content://repeat").equals(uri)) {
				return RECENT_REPEAT;
			} else {
				return RECENT_ADD;
			}
		}
	}

	/**
	 * Deletes every recent row with this city id, then reloads the list so the adapter shows the
	 * change.
	 */
	public void removeRecentFromDatabase(String ID) {
		ContentResolver r = mContext.getContentResolver();
		r.delete(WeatherCityListRecentProvider.CONTENT_URI, "cityid=?",
				new String[] { ID });
		getCityRecentFromLocalDatabase();
	}

	/**
	 * Loads recent cities sorted by num into the favorite adapter; changeCursorAndColumns closes
	 * the cursor it replaces, and a null cursor leaves the list unchanged.
	 */
	private void getCityRecentFromLocalDatabase() {
		ContentResolver r = mContext.getContentResolver();
		Cursor cursor = r.query(WeatherCityListRecentProvider.CONTENT_URI,
				null, null, null, "num");
		if (cursor != null) {
			String[] from = new String[] { "cityname" };
			int[] to = new int[] { R.id.cityname };
			m_CityCursorAdapter.changeCursorAndColumns(cursor, from, to);
			m_CityList.setAdapter(m_CityCursorAdapter);
		}
	}

	/**
	 * Posts message 1 from the Timer thread so that the query and view changes run in taskHandler.
	 */
	private class interval_finish extends TimerTask {

		private interval_finish() {
		}

		public void run() {
			Message message = new Message();
			message.what = 1;
			taskHandler.sendMessage(message);
		}
	}

	/**
	 * Created while the view is constructed, so the no-argument Handler binds to that thread's
	 * looper, and handleMessage runs there, where the views can be changed.
	 */
	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The timer's one task has run; cancelling ends its thread.
				if (interval != null) {
					interval.cancel();
					interval = null;
				}
				getCityFromLocalDatabase(mContext, inputText);
				break;
			}
		}
	};

	/**
	 * Empty text restores the recent list and favorite mode; text that is blank after trimming
	 * changes nothing; any other text switches to result mode and shows matches from the local
	 * provider. Returns true on every path.
	 */
	private boolean getCityFromLocalDatabase(Context context, String newText) {
		ContentResolver r = context.getContentResolver();
		if (TextUtils.isEmpty(newText)) {
			getCityRecentFromLocalDatabase();
			showFavoriteList();
		} else {
			String strFilter = newText.trim();
			if (!TextUtils.isEmpty(strFilter)) {
				// The trimmed text is passed as the selection string, and the local provider
				// decides how it is matched.
				Cursor cursor = r.query(
						WeatherCityListLocalProvider.CONTENT_URI, null,
						strFilter, null, null);
				String[] from = new String[] { "cityname" };
				int[] to = new int[] { R.id.cityname };
				hideFavoriteList();
				m_searchResultCursorAdapter.changeCursorAndColumns(cursor, from,
						to);
				m_CityList.setAdapter(m_searchResultCursorAdapter);
			}
		}
		return true;
	}

	/**
	 * Turns an action code into the matching listener call; nothing happens while no listener is
	 * set.
	 */
	private void doSearchAction(int action, String ID, String city_name,
			String country_code) {
		if (searchListener != null) {
			if (action == SEARCH_ACTION_ADD) {
				searchListener.doAdd(ID, city_name, country_code);
			} else if (action == SEARCH_ACTION_ADD_REPEAT) {
				searchListener.doUpdate(ID, city_name, country_code);
			} else if (action == SEARCH_ACTION_DEL) {
				searchListener.doDel(ID);
			} else if (action == SEARCH_ACTION_SORT) {
				searchListener.doSort(mContext, country_code, action,
						country_code, action);
			} else if (action == SEARCH_DONE) {
				searchListener.doDone();
			}
		}
	}

	/**
	 * Also hands the listener to the DragListView.
	 */
	public void setOnSearchListener(OnSearchListener listener) {
		searchListener = listener;
		m_CityList.setListener(searchListener);
	}

	/**
	 * Shows the settings sections and the done button, and hides cancel; isInFavoriteMode makes
	 * later row taps read the recent cursor.
	 */
	public void showFavoriteList() {
		isInFavoriteMode = true;
		View locationView = currView.findViewById(R.id.location_layout);
		View tempView = currView.findViewById(R.id.temp_layout);
		View weekView = currView.findViewById(R.id.week_layout);
		View listTitleView = currView.findViewById(R.id.favorite_layout);

		locationView.setVisibility(View.VISIBLE);
		tempView.setVisibility(View.VISIBLE);
		weekView.setVisibility(View.VISIBLE);
		listTitleView.setVisibility(View.VISIBLE);
		searchDoneBtn.setVisibility(View.VISIBLE);
		searchCancelBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Opposite of showFavoriteList: hides the settings sections and done, and shows cancel, so
	 * that cancel can return to the recent list.
	 */
	public void hideFavoriteList() {
		isInFavoriteMode = false;
		View locationView = currView.findViewById(R.id.location_layout);
		View tempView = currView.findViewById(R.id.temp_layout);
		View weekView = currView.findViewById(R.id.week_layout);
		View listTitleView = currView.findViewById(R.id.favorite_layout);

		locationView.setVisibility(View.GONE);
		tempView.setVisibility(View.GONE);
		weekView.setVisibility(View.GONE);
		listTitleView.setVisibility(View.GONE);
		searchDoneBtn.setVisibility(View.INVISIBLE);
		searchCancelBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Callbacks for the actions of the search view.
	 */
	public interface OnSearchListener {
		public void showRefreshDialog();

		public void hideRefreshDialog();

		/**
		 * Ids sent from this class: 0 for an online timeout, 1 for an online error with no
		 * connection, 4 when the recent list is full.
		 */
		public void showWeatherDialog(int id);

		/**
		 * Called for a city newly added to the recent provider; doUpdate is called instead when
		 * the provider reports it already there.
		 */
		public void doAdd(String key, String cityname, String countryCode);

		public void doDel(String key);

		public void doSort(Context context, String key, int id, String key1,
				int id1);

		public void doUpdate(String key, String cityname, String countryCode);

		public void doSetDynamic(boolean isSwitchOn);

		public void doSetTemp();

		public void doSetWeek();

		public void doDone();
	}

}
