/*
 * Lists every video the media store reports on external storage in a grid, plays one on tap, and
 * lets the user mark several and delete them. onCreate wires the views and listeners, then
 * VideoLoadTask fills the static videoList through getAllMedia off the main thread and attaches
 * the adapter once that is done. Selection mode is held in three places that move together: the
 * text of selectAllTV, the static VideoListAdapter.isDeleteSelected flag, and each item's selected
 * mark. Each way out of selection mode resets all three. Leaving the screen from normal mode goes
 * through an interstitial ad, and closing that ad finishes the activity.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelmenix.apps.studio.smartmanager.batterysaver.adapters.VideoListAdapter;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class AllVideosListActivity extends AppCompatActivity {
    /**
     * Static and replaced with a fresh list in each onCreate; the adapter, the grid listeners and
     * the load task all read this same list.
     */
    public static ArrayList<AppItem> videoList;
    AdView adView;
    VideoListAdapter adapter;
    ImageView cancelIV;
    ImageView deleteIV;
    LinearLayout deleteLayout;
    GridView gridView;
    /**
     * Only matters in selection mode: true means the next tap on the label selects every item,
     * false means it clears them.
     */
    boolean isAllSeleted = true;
    InterstitialAd mInterstitialAd;
    TextView selectAllTV;

    /**
     * Creates the interstitial and starts loading it at once, so it may be ready by the time the
     * user backs out; the activity finishes only from onAdClosed when the ad is shown.
     */
    private void InterstitialAd() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        requestNewInterstitial();

        // Only the close event is handled, so a failed load never finishes the activity;
        // onBackPressed finishes directly when no ad is loaded.
        mInterstitialAd
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Runs on the load task's worker thread and only reads the path column, giving every item the
     * same id and an unselected mark.
     */
    public void getAllMedia() {
        String[] projection = { MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME };

        Cursor mCursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, null);

        // The list as the scan starts: a scan still running for an earlier screen (one rotated
        // away) keeps adding to that screen's list, not to the new one.
        ArrayList<AppItem> list = videoList;
        try {
            // With no rows, moveToFirst fails and the first getString throws; a null cursor throws
            // here too. The catch swallows both, so the list just stays empty and the task reports
            // no videos.
            mCursor.moveToFirst();
            do {
                AppItem appItem = new AppItem();
                appItem.setPath(mCursor.getString(mCursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                appItem.setId(1);
                appItem.setIsSelected(false);
                list.add(appItem);
            } while (mCursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Back means two things: in selection mode it only leaves that mode, and otherwise it leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        // The label text doubles as the mode flag: "Select Multiple" is only shown outside
        // selection mode.
        if (selectAllTV.getText().toString().equals("Select Multiple")) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                finish();
            }
        } else {
            // Leaves selection mode by hiding the delete bar, restoring the label, clearing the
            // shared flag and clearing every mark, then redraws.
            deleteLayout.setVisibility(View.GONE);
            selectAllTV.setText("Select Multiple");
            VideoListAdapter.isDeleteSelected = false;
            for (int i = 0; i < videoList.size(); i++) {
                videoList.get(i).setIsSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_videos_list);
        // Reset here because the flag is static and would otherwise keep a previous screen's
        // selection mode.
        VideoListAdapter.isDeleteSelected = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter below is built on this list while it is still empty; the load task fills it
        // later.
        videoList = new ArrayList<>();
        adapter = new VideoListAdapter(this, videoList);
        gridView = (GridView) findViewById(R.id.grid_view);

        deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
        deleteIV = (ImageView) findViewById(R.id.deleteIV);
        cancelIV = (ImageView) findViewById(R.id.cancelIV);
        selectAllTV = (TextView) findViewById(R.id.selectAllTV);
        adView = (AdView) findViewById(R.id.adView);
        gridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Taps open a player outside selection mode and toggle the item's mark inside
                    // it.
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (!VideoListAdapter.isDeleteSelected) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(videoList.get(position).getPath()));
                            // setDataAndType replaces the data given to the constructor and sets
                            // the type to "video/mp4" for every file, whatever its real format.
                            intent.setDataAndType(Uri.parse(videoList.get(position).getPath()),
                                    "video/mp4");
                            startActivity(intent);
                        } else {
                            if (videoList.get(position).isSelected()) {
                                CommonUtils.logCatMsg("Work... " + position);
                                videoList.get(position).setIsSelected(false);
                            } else {
                                videoList.get(position).setIsSelected(true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        this.gridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    // A long press enters selection mode with the pressed item already marked,
                    // even when the mode is already on.
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                        gridView.smoothScrollToPosition(gridView.getFirstVisiblePosition());
                        videoList.get(position).setIsSelected(true);
                        deleteLayout.setVisibility(View.VISIBLE);
                        VideoListAdapter.isDeleteSelected = true;
                        selectAllTV.setText("Select All");
                        // The label now reads "Select All", so the next tap on it must select
                        // everything; this keeps the flag in step with the label.
                        isAllSeleted = true;
                        adapter.notifyDataSetChanged();
                        // Returning true consumes the press, so the normal item click does not
                        // also run and toggle the mark back off.
                        return true;
                    }
                });
        this.deleteIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AllVideosListActivity.this);
                builder.setTitle("Alert")
                        .setMessage("Are you sure to delete this file.")
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Walks backwards so that removing an item never shifts
                                        // the indexes still to be visited. For example, with items
                                        // 1 and 3 marked in a list of five, 3 is removed first and
                                        // index 1 still points at the same item.
                                        for (int i2 = videoList.size() - 1; i2 >= 0; i2--) {
                                            if (videoList.get(i2).isSelected()) {
                                                File file = new File(videoList.get(i2).getPath());
                                                // An item leaves the list only when its file was
                                                // deleted; files that fail stay listed and are
                                                // unmarked by the loop below.
                                                if (CommonUtils.delete(AllVideosListActivity.this, file)) {
                                                    videoList.remove(i2);
                                                }
                                            }
                                        }
                                        deleteLayout.setVisibility(View.GONE);
                                        selectAllTV.setText("Select Multiple");
                                        for (int i3 = 0; i3 < videoList.size(); i3++) {
                                            videoList.get(i3).setIsSelected(false);
                                        }
                                        VideoListAdapter.isDeleteSelected = false;
                                        adapter.notifyDataSetChanged();
                                        dialogInterface.dismiss();
                                    }
                                }
                        )
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    // Cancelling the dialog also ends selection mode and drops
                                    // every mark, just as the cancel icon does.
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        deleteLayout.setVisibility(View.GONE);
                                        selectAllTV.setText("Select Multiple");
                                        VideoListAdapter.isDeleteSelected = false;
                                        for (int i2 = 0; i2 < videoList.size(); i2++) {
                                            videoList.get(i2).setIsSelected(false);
                                        }
                                        adapter.notifyDataSetChanged();
                                        dialogInterface.dismiss();
                                    }
                                }
                        );
                builder.create().show();
            }
        }
        );
        this.cancelIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteLayout.setVisibility(View.GONE);
                selectAllTV.setText("Select Multiple");
                VideoListAdapter.isDeleteSelected = false;
                for (int i = 0; i < videoList.size(); i++) {
                    videoList.get(i).setIsSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        }
        );
        // The label cycles through three states: "Select Multiple" enters selection mode with
        // nothing marked and shows "Select All"; that marks every item and shows "UnSelect All";
        // that clears every mark and shows "Select All" again.
        this.selectAllTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (selectAllTV.getText().toString().equals("Select Multiple")) {
                    // Entering selection mode from the label starts with every mark cleared,
                    // unlike a long press, which marks the pressed item.
                    deleteLayout.setVisibility(View.VISIBLE);
                    for (int i3 = 0; i3 < videoList.size(); i3++) {
                        videoList.get(i3).setIsSelected(false);
                    }
                    selectAllTV.setText("Select All");
                    isAllSeleted = true;
                    VideoListAdapter.isDeleteSelected = true;
                    adapter.notifyDataSetChanged();
                } else if (isAllSeleted) {
                    for (int i2 = 0; i2 < videoList.size(); i2++) {
                        videoList.get(i2).setIsSelected(true);
                    }
                    selectAllTV.setText("UnSelect All");
                    isAllSeleted = false;
                } else {
                    for (int i = 0; i < videoList.size(); i++) {
                        videoList.get(i).setIsSelected(false);
                    }
                    selectAllTV.setText("Select All");
                    isAllSeleted = true;
                }
                // Every branch changes marks or the mode, so the grid is redrawn each time.
                adapter.notifyDataSetChanged();
            }
        }
        );
        // Loads the videos before the banner and the interstitial are requested; the task's own
        // callbacks run on the main thread.
        new VideoLoadTask().execute();
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // The ad container stays hidden until a banner has actually loaded.
        adView.setAdListener(new AdListener() {

            public void onAdLoaded() {
                findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            }
        });

        InterstitialAd();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Every item other than the toolbar up arrow is also reported handled.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }
    }

    /**
     * Shows a blocking progress dialog, scans the media store on a worker thread, then hands the
     * filled list to the grid.
     */
    class VideoLoadTask extends AsyncTask<Void, Void, Boolean> {
        Cursor cursor;
        ProgressDialog progressDialog;

        protected Boolean doInBackground(Void... voidArr) {
            getAllMedia();
            return true;
        }

        /**
         * The grid gets its adapter only here, after the list is complete, so it is never drawn
         * from a half-filled list.
         */
        protected void onPostExecute(Boolean bool) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // An empty list, including one left by a failed query, only shows a toast; the grid is
            // still attached and stays empty.
            if (videoList.size() == 0) {
                CommonUtils.Toast(AllVideosListActivity.this, "No video found.");
            }
            gridView.setAdapter(adapter);
        }

        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(AllVideosListActivity.this);
            this.progressDialog.setMessage("Loading Videos...");
            // Not cancelable, so the user cannot touch the grid until the scan finishes.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
