/*
 * Fills a ListView with eighteen rows, three of them section headers, and rates each activity row
 * from the forecast rows stored for the current city. setData fills the backing lists. The adapter
 * shares those lists and builds each row on demand. It tells headers apart by their text. For an
 * activity row it queries WeatherForecastProvider, passes the cursor to the
 * WeatherLifestyleCalculate scorer chosen by position, and maps the score to a background and
 * label through one of five threshold helpers. The row order in setData, the position branches in
 * getView and the order of lifeStaId must stay in step.
 */
package com.drarevan.weatherapp.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;
import com.drarevan.weatherapp.util.WeatherLifestyleCalculate;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the lifestyle page for one city: a list of header rows and activity rows, each activity
 * row scored from the forecast stored for mCityId. The static fields are shared by every instance,
 * so creating another view replaces the context for all of them; each view keeps its own city.
 */
public class WeatherLifestyleView {

	/**
	 * Static so the static icon helpers can reach the context without an instance.
	 */
	static Context mContext = null;
	/**
	 * Read by the adapter when it builds a row, so rows built after setData changes it are scored
	 * for the new city.
	 */
	String mCityId = null;
	static String cityName = null;
	/**
	 * Rating backgrounds: the helpers use index 0 for the best or lowest-risk band and index 2 for
	 * the worst or highest-risk band.
	 */
	static int[] lifeBgId = { R.drawable.icon_a, R.drawable.icon_b,
			R.drawable.icon_c };
	/**
	 * Indexed by row position, one entry for each of setData's 18 rows. The entries at 0, 6 and 12
	 * sit on header rows, which never read this array; they keep each activity icon at its row's
	 * index, e.g. position 10 gets mosquito_risk.
	 */
	static int[] lifeStaId = { R.drawable.bicycle, R.drawable.bicycle,
			R.drawable.fishing, R.drawable.golf, R.drawable.run,
			R.drawable.hiking, R.drawable.beach_going, R.drawable.beach_going,
			R.drawable.dog_walking, R.drawable.kite_flying,
			R.drawable.mosquito_risk, R.drawable.outdoor_activity,
			R.drawable.arthritis_risk, R.drawable.arthritis_risk,
			R.drawable.asthma_risk, R.drawable.common_cold,
			R.drawable.flu_risk, R.drawable.migraine_risk };

	/**
	 * Optional; taps on the background layout are ignored until a listener is set.
	 */
	private OnLifestyleBgListener lifestyleBgListener = null;
	View currView = null;
	private RelativeLayout lifestyleBgLayout = null;
	private LinearLayout lifestyleTagLayout = null;
	private LinearLayout lifestyleListLayout = null;
	private ListView listView = null;
	/**
	 * list holds every row in display order; listTag holds the header texts, which getView matches
	 * against each row to choose the header layout.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> listTag = new ArrayList<String>();
	/**
	 * Static, so each new instance replaces this reference, though every ListView keeps the
	 * adapter it was given.
	 */
	private static GroupListAdapter adapter = null;

	public WeatherLifestyleView(final Context context, String cityId) {
		mContext = context;
		mCityId = cityId;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with no parent; the caller attaches the view returned by getView.
		currView = inflater.inflate(R.layout.weather_lifestyle, null);
		lifestyleBgLayout = (RelativeLayout) currView
				.findViewById(R.id.lifestyleBg_layout);
		lifestyleBgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lifestyleBgListener != null) {
					lifestyleBgListener.doClicked();
				}
			}
		});
		lifestyleTagLayout = (LinearLayout) currView
				.findViewById(R.id.lifestyleTag_layout);
		// An empty listener still makes the layout clickable, so it consumes its own taps; the
		// same holds for the list layout below.
		lifestyleTagLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		lifestyleListLayout = (LinearLayout) currView
				.findViewById(R.id.lifestyleList_layout);
		lifestyleListLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// The adapter wraps list and listTag themselves, so rows added by setData appear when the
		// ListView next asks the adapter for its rows.
		adapter = new GroupListAdapter(context, list, listTag);
		listView = (ListView) currView.findViewById(R.id.group_list);
		listView.setAdapter(adapter);

	}

	public View getView() {
		return currView;
	}

	public String getCityId() {
		return mCityId;
	}

	/**
	 * Does nothing when cityId is null. Each add places its row at the index that the getView
	 * branches and lifeStaId expect, and each header string goes into both lists so getView finds
	 * it in listTag.
	 */
	public void setData(String cityId, String cityName) {
		if (cityId != null) {

			mCityId = cityId;

			// Clears the rows so a repeated call does not append a second copy. listTag is not
			// cleared; header matching is unaffected because contains needs only one copy.
			list.removeAll(list);

			TextView cityNameView = (TextView) currView
					.findViewById(R.id.lifestyle_cityname);
			if (cityId != null) {
				cityNameView.setText(cityName + " ");
			}
			// Position 0, first header.
			list.add(mContext.getResources().getString(R.string.Sports));
			listTag.add(mContext.getResources().getString(R.string.Sports));
			list.add(mContext.getResources().getString(R.string.Biking));
			list.add(mContext.getResources().getString(R.string.Fishing));
			list.add(mContext.getResources().getString(R.string.Golf));
			list.add(mContext.getResources().getString(R.string.Jogging));
			list.add(mContext.getResources().getString(R.string.Hiking));
			list.add(mContext.getResources().getString(R.string.Outdoor));

			// Position 6, header; the lowercase outdoor string at position 11 is a separate
			// resource and an activity row.
			listTag.add(mContext.getResources().getString(R.string.Outdoor));
			list.add(mContext.getResources().getString(R.string.Beach));
			list.add(mContext.getResources().getString(R.string.dogWalking));
			list.add(mContext.getResources().getString(R.string.Kite));
			list.add(mContext.getResources().getString(R.string.mosquito));
			list.add(mContext.getResources().getString(R.string.outdoor));
			list.add(mContext.getResources().getString(R.string.Health));

			// Position 12, header; positions 13 to 17 follow.
			listTag.add(mContext.getResources().getString(R.string.Health));
			list.add(mContext.getResources()
					.getString(R.string.arthritis_daytime));
			list.add(mContext.getResources().getString(R.string.asthma));
			list.add(mContext.getResources().getString(R.string.cold));
			list.add(mContext.getResources().getString(R.string.Flu));
			list.add(mContext.getResources().getString(R.string.migraine));

		}
	}

	/**
	 * Does not reuse convertView: each call inflates a new layout and, for an activity row, runs a
	 * fresh provider query.
	 */
	private class GroupListAdapter extends ArrayAdapter<String> {

		private List<String> listTag = null;

		public GroupListAdapter(Context context, List<String> objects,
				List<String> objectsTag) {
			super(context, 0, objects);
			listTag = objectsTag;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so none can be selected or clicked.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Headers are detected by text equality, so an activity whose text equals a header's
			// would be drawn as a header.
			if (listTag.contains(getItem(position))) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.weather_lifestyle_tag, null);

			} else {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.weather_lifestyle_item, null);
				ImageView lifeBgIcon = (ImageView) view
						.findViewById(R.id.lifestyle_icon);
				TextView lifeValue = (TextView) view
						.findViewById(R.id.group_list_item_value);

				// One cursor per built row, covering all forecast rows with this city id; the
				// scorer receives it as is, and it is closed after the branch.
				ContentResolver cr = mContext.getContentResolver();
				Cursor weatherCursor = cr.query(
						WeatherForecastProvider.CONTENT_URI, null, "cityid=?",
						new String[] { mCityId }, null);

				// Header positions 0, 6 and 12 do not reach this branch. Any other position with
				// no branch skips scoring but still gets its icon and text.
				if (position == 1) {
					// bicycle
					int score = WeatherLifestyleCalculate.getBiking(mContext,
							mCityId, weatherCursor);
					setFirstLifestyleIcon(score, lifeBgIcon, lifeValue);

				} else if (position == 2) {
					// fishing
					int score = WeatherLifestyleCalculate.getFishing(mContext,
							mCityId, weatherCursor);
					setFirstLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 3) {
					// golf
					int score = WeatherLifestyleCalculate.getGolf(mContext,
							mCityId, weatherCursor);
					// Golf and kite flying use the second scale, where only a score of exactly 4
					// is fair.
					setSecondLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 4) {
					// jogging
					int score = WeatherLifestyleCalculate.getJogging(mContext,
							mCityId, weatherCursor);
					setFirstLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 5) {
					// hiking
					int score = WeatherLifestyleCalculate.getHiking(mContext,
							mCityId, weatherCursor);
					setThirdLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 7) {
					// beach going
					int score = WeatherLifestyleCalculate.getBeachgoing(
							mContext, mCityId, weatherCursor);
					setFirstLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 8) {
					// dog walking
					int score = WeatherLifestyleCalculate.getDogwalking(
							mContext, mCityId, weatherCursor);
					setThirdLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 9) {
					// kite flying
					int score = WeatherLifestyleCalculate.getKiteflying(
							mContext, mCityId, weatherCursor);
					setSecondLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 10) {
					// mosquito
					int score = WeatherLifestyleCalculate.getMosquito(mContext,
							mCityId, weatherCursor);
					// Mosquito is the only row on the fourth scale; the health rows below all use
					// the fifth.
					setFourthLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 11) {
					// outdoor activity
					int score = WeatherLifestyleCalculate.getOutdoor(mContext,
							mCityId, weatherCursor);
					setFirstLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 13) {
					// arthritis daytime
					int score = WeatherLifestyleCalculate
							.getArthritisdaytime(mContext, mCityId,
									weatherCursor);
					setFifthLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 14) {
					// asthma
					int score = WeatherLifestyleCalculate.getAsthma(mContext,
							mCityId, weatherCursor);
					setFifthLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 15) {
					// cold
					int score = WeatherLifestyleCalculate.getCold(mContext,
							mCityId, weatherCursor);
					setFifthLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 16) {
					// flu
					int score = WeatherLifestyleCalculate.getFlu(mContext,
							mCityId, weatherCursor);
					setFifthLifestyleIcon(score, lifeBgIcon, lifeValue);
				} else if (position == 17) {
					// migraine
					int score = WeatherLifestyleCalculate.getMigraine(mContext,
							mCityId, weatherCursor);
					setFifthLifestyleIcon(score, lifeBgIcon, lifeValue);
				}

				// Closed whether or not a branch matched.
				weatherCursor.close();
				// Same view id as lifeBgIcon, so the rating sets the background and the activity
				// picture is drawn on top of it.
				ImageView lifeStaIcon = (ImageView) view
						.findViewById(R.id.lifestyle_icon);

				// A position at or beyond lifeStaId's 18 entries throws
				// ArrayIndexOutOfBoundsException, which is logged; the icon then keeps only its
				// rating background.
				try {
					lifeStaIcon.setImageResource(lifeStaId[position]);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			TextView textView = (TextView) view
					.findViewById(R.id.group_list_item_text);
			textView.setText(getItem(position));

			view.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			return view;
		}
	}

	/**
	 * Scale for most activities: below 4 is poor, 4 or 5 is fair, 6 or more is excellent. For
	 * example, a biking score of 5 fails the first test, passes 3 < 5 < 6 and reads fair.
	 */
	private static void setFirstLifestyleIcon(int score, ImageView icon,
			TextView level) {

		if (score < 4) {
			icon.setBackgroundResource(lifeBgId[2]);
			level.setText(mContext.getResources().getString(R.string.poor));

		} else if (score > 3 && score < 6) {
			icon.setBackgroundResource(lifeBgId[1]);
			level.setText(mContext.getResources().getString(R.string.fair));

		} else {
			icon.setBackgroundResource(lifeBgId[0]);
			level.setText(mContext.getResources().getString(R.string.excellent));
		}
	}

	/**
	 * Narrower middle band: below 4 is poor, exactly 4 is fair, 5 or more is excellent, so a golf
	 * score of 5 already reads excellent.
	 */
	private static void setSecondLifestyleIcon(int score, ImageView icon,
			TextView level) {

		if (score < 4) {
			icon.setBackgroundResource(lifeBgId[2]);
			level.setText(mContext.getResources().getString(R.string.poor));

		} else if (score == 4) {
			icon.setBackgroundResource(lifeBgId[1]);
			level.setText(mContext.getResources().getString(R.string.fair));

		} else {
			icon.setBackgroundResource(lifeBgId[0]);
			level.setText(mContext.getResources().getString(R.string.excellent));
		}
	}

	/**
	 * Lower cut-offs, used for hiking and dog walking: below 3 is poor, 3 or 4 is fair, 5 or more
	 * is excellent.
	 */
	private static void setThirdLifestyleIcon(int score, ImageView icon,
			TextView level) {

		if (score < 3) {
			icon.setBackgroundResource(lifeBgId[2]);
			level.setText(mContext.getResources().getString(R.string.poor));

		} else if (score > 2 && score < 5) {
			icon.setBackgroundResource(lifeBgId[1]);
			level.setText(mContext.getResources().getString(R.string.fair));

		} else {
			icon.setBackgroundResource(lifeBgId[0]);
			level.setText(mContext.getResources().getString(R.string.excellent));
		}

	}

	/**
	 * Risk scale with the colours reversed: 5 or more is high (index 2), 2 to 4 is moderate, and
	 * 1 or less is low.
	 */
	private static void setFourthLifestyleIcon(int score, ImageView icon,
			TextView level) {
		if (score > 4) {
			icon.setBackgroundResource(lifeBgId[2]);
			level.setText(mContext.getResources().getString(R.string.high));

		} else if (score > 1 && score < 5) {
			icon.setBackgroundResource(lifeBgId[1]);
			level.setText(mContext.getResources().getString(R.string.moderate));

		} else {
			icon.setBackgroundResource(lifeBgId[0]);
			level.setText(mContext.getResources().getString(R.string.low));
		}
	}

	/**
	 * Health scale for the five rows from position 13 to 17: below 3 is low (index 0), 3 to 5 is
	 * moderate, 6 or more is high. For example, an asthma score of 6 fails both tests and reads
	 * high.
	 */
	private static void setFifthLifestyleIcon(int score, ImageView icon,
			TextView level) {
		if (score < 3) {
			icon.setBackgroundResource(lifeBgId[0]);
			level.setText(mContext.getResources().getString(R.string.low));

		} else if (score > 2 && score < 6) {
			icon.setBackgroundResource(lifeBgId[1]);
			level.setText(mContext.getResources().getString(R.string.moderate));

		} else {
			icon.setBackgroundResource(lifeBgId[2]);
			level.setText(mContext.getResources().getString(R.string.high));
		}
	}

	/**
	 * Implemented by the owner to react to a tap on the background layout.
	 */
	public interface OnLifestyleBgListener {
		public void doClicked();
	}

	/**
	 * A later call replaces the earlier listener; passing null turns the tap off again.
	 */
	public void setOnLifestyleBgListener(OnLifestyleBgListener listener) {
		lifestyleBgListener = listener;
	}

}
