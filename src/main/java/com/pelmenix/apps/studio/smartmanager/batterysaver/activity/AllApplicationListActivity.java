/*
 * Lists the device's installed apps, leaving out system apps and this app, and opens the system
 * app-details screen for a tapped entry. Each onResume starts an ApplicationLoadTask: its
 * background step builds a fresh list through getintalledApps, and its UI-thread step copies that
 * list into apksList, which the adapter shows. The static AppListAdapter.isDeleteSelected flag
 * decides whether a tap opens details or toggles the item's selection. A banner ad is loaded when
 * the activity is created. An interstitial is loaded once and shown on back, and closing it
 * finishes the activity.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelmenix.apps.studio.smartmanager.batterysaver.adapters.AppListAdapter;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.helper.ListViewHelper;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AllApplicationListActivity extends AppCompatActivity {

	ListView listView;
	AdView adView;

	/**
	 * Handed to the adapter at creation and afterwards only cleared and refilled in place;
	 * onActivityResult also treats request codes as positions in it.
	 */
	ArrayList<AppItem> apksList;
	AppListAdapter adapter;

	InterstitialAd mInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_apps_list);

		// The flag is static, so it is shared by every use of AppListAdapter; clearing it here
		// means taps on a new screen start out opening app details.
		AppListAdapter.isDeleteSelected = false;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setTitle(getResources().getString(R.string.app_name));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listView);
		adView = (AdView) findViewById(R.id.adView);

		apksList = new ArrayList<>();
		adapter = new AppListAdapter(AllApplicationListActivity.this,apksList);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// getPath holds a package name here, as set in getintalledApps, so the data URI
				// reads like package:com.example.app.
				if (!AppListAdapter.isDeleteSelected)
				{
					Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.setData(Uri.parse("package:"
							+ apksList.get(position).getPath()));
					startActivity(i);
				}
				else
				{
					// In selection mode a tap flips the item's selected state, and
					// notifyDataSetChanged redraws the row.
					if (apksList.get(position).isSelected())
						apksList.get(position).setIsSelected(false);
					else
						apksList.get(position).setIsSelected(true);
					adapter.notifyDataSetChanged();
				}
			}
		});

		AdRequest.Builder adRequest =  new AdRequest.Builder();
		AdRequest adReq = adRequest.build();
		adView.loadAd(adReq);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The ad container is made visible only after a banner has actually loaded.
				findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
			}
		});

		InterstitialAd();
	}

	/**
	 * Interstitial ad
	 */
	private void InterstitialAd() {
		// The close listener set below finishes the activity, so an ad shown from onBackPressed
		// ends the screen once it is dismissed.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

		requestNewInterstitial();

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				finish();
			}
		});
	}

	/**
	 * Formats a number with at most two decimal places.
	 */
	public static String floatForm (double d)
	{
		// Trailing zeros are dropped and at most two decimals are kept, e.g. 1.5 gives "1.5", 2.0
		// gives "2" and 1.23456 gives "1.23".
		return new DecimalFormat("#.##").format(d);
	}

	private void requestNewInterstitial() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		AdRequest adRequest = adRequestBuilder.build();
		mInterstitialAd.loadAd(adRequest);
	}

	public String formatSize(long size) {
		String suffix = null;
		// Units are powers of 1024; EB is 1024^6 = 2^60, which still fits in a long.
		final long KB = 1024;
		final long MB = KB * KB;
		final long GB = KB * MB;
		final long TB = KB * GB;
		final long PB = KB * TB;
		final long EB = KB * PB;
		// Each branch picks the largest unit not above size, e.g. 1536 gives 1536 / 1024 = 1.5, so
		// "1.5 Kb". A negative size takes the first branch, e.g. -5 gives "-5 byte".
		if (size < KB)
			return floatForm(size)+" byte";
		else if ((size >= KB) && (size < MB))
			suffix = floatForm((double) size / KB)+" Kb";

				else if ((size >= MB) && (size < GB))
			suffix = floatForm((double) size / MB)+" Mb";

			else if ((size >= GB) && (size < TB))
			suffix = floatForm((double) size / GB)+" Gb";

		else if ((size >= TB) && (size < PB))
			suffix = floatForm((double) size / TB)+" Tb";

		else if ((size >= PB) && (size < EB))
			suffix = floatForm((double) size / PB)+" Pb";

			else if (size >= EB)
			suffix = floatForm((double) size / EB)+" Eb";
		else
			return "???";
		return suffix;
	}

	/**
	 * Builds a new list of the installed apps and leaves out this app's own package. It is called
	 * from ApplicationLoadTask.doInBackground, so it leaves the shown apksList alone.
	 */
	public ArrayList<AppItem> getintalledApps() {

		ArrayList<AppItem> found = new ArrayList<>();
		List<ApplicationInfo> packs = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo applicationInfo : packs) {
			if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1
					&& (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1
					&& !applicationInfo.packageName.equals(getPackageName())
					) {
				// Each kept package becomes an unselected AppItem with id 0 and the package name
				// as its path, which the click listener later uses for the details URI.
				AppItem appItem = new AppItem();
				appItem.setPath(applicationInfo.packageName);
				appItem.setIsSelected(false);
				appItem.setId(0);

				PackageManager pManager = getApplicationContext().getPackageManager();
				Drawable icon = pManager.getApplicationIcon(applicationInfo);

				// If the label lookup throws NameNotFoundException, the item is still added with
				// its icon and an empty name.
				try {
					ApplicationInfo ai = pManager.getApplicationInfo(applicationInfo.packageName, PackageManager.GET_META_DATA);
					String applicationName = pManager.getApplicationLabel(ai).toString();
					appItem.setAppname(applicationName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					appItem.setAppname("");
				}

				appItem.setAppicon(icon);

				found.add(appItem);
			}
		}
		return found;
	}

	private class ApplicationLoadTask extends AsyncTask<String, Void, ArrayList<AppItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<AppItem> doInBackground(String... aurl) {
			return getintalledApps();
		}

		@Override
		protected void onPostExecute(ArrayList<AppItem> found) {
			super.onPostExecute(found);
			// The progress bar is hidden whether or not any app was found.
			findViewById(R.id.porgressBar).setVisibility(View.GONE);
			// The shown list changes only here, on the UI thread.
			apksList.clear();
			apksList.addAll(found);
			adapter.notifyDataSetChanged();

			// The adapter is attached only when the list has entries; an empty result shows a
			// toast instead.
			if (apksList.size() > 0) {
				listView.setAdapter(adapter);
				ListViewHelper.getListViewSize(listView);
			} else {
				CommonUtils.Toast(AllApplicationListActivity.this, "No Application Found");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		CommonUtils.logCatMsg("requestCode "+ requestCode);
		// The request code is read as a position in apksList, and only codes below its size are
		// handled. RESULT_OK removes that entry, which shifts every later position down by one.
		if (requestCode < apksList.size()) {
			if (resultCode == RESULT_OK) {
				CommonUtils.logCatMsg("onActivityResult: user accepted the (un)install");
				apksList.remove(requestCode);
				adapter.notifyDataSetChanged();
			}
			else if (resultCode == RESULT_CANCELED) {
				CommonUtils.logCatMsg("onActivityResult: user canceled the (un)install");
			}
			else if (resultCode == RESULT_FIRST_USER) {
				CommonUtils.logCatMsg("onActivityResult: failed to (un)install");
			}
		}
	}

	@Override
	protected void onResume() {
		// A load starts on every resume, so coming back from the details screen rebuilds the list.
		new ApplicationLoadTask().execute();
		super.onResume();
	}

	@Override
	public void onBackPressed () {

		// When an interstitial is loaded, it is shown and finishing is left to its close listener.
		// Otherwise the activity finishes here.
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
		else
		{
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow goes through onBackPressed, so it also shows a loaded interstitial.
				// true is returned for every item, whether or not it was handled.
				onBackPressed();
				break;
		}
		return true;
	}
}
