/*
 * Lists every image the media index reports in a grid, and lets the user open one or mark several
 * for deletion. onCreate wires the views and starts ImageLoadTask. Its background step fills the
 * static imageList through getAllMedia, and its main-thread step attaches the adapter that shares
 * that list. Selection mode is held in two places at once: the static
 * ImageListAdapter.isDeleteSelected flag and the label of selectAllTV. Back, the label's own taps
 * and leaveSelectionMode read or reset the two together. Leaving the screen goes through the
 * interstitial when one has loaded, because its close handler is what finishes the activity.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import com.pelmenix.apps.studio.smartmanager.batterysaver.adapters.ImageListAdapter;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of device images from MediaStore with the same multi-select delete mode as the video list.
 * A tap outside that mode opens the image in ZoomImageViewActivity.
 */
public class AllImageListActivity extends AppCompatActivity {
    /**
     * Replaced by a new list on each onCreate. The adapter and the click handlers work on this
     * same instance, and grid positions index straight into it.
     */
    public static ArrayList<AppItem> imageList;
    AdView adView;
    ImageListAdapter adapter;
    ImageView cancelIV;
    ImageView deleteIV;
    LinearLayout deleteLayout;
    GridView gridView;
    /**
     * Matters only while the label reads "Select All" or "UnSelect All": true means the next tap
     * on the label marks every item, false means the tap clears them all.
     */
    boolean isAllSeleted = true;
    InterstitialAd mInterstitialAd;
    TextView selectAllTV;

    /**
     * Builds the interstitial, starts loading it, and makes its close end the screen, so
     * onBackPressed can hand the exit to the ad once the ad has loaded.
     */
    private void InterstitialAd() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        requestNewInterstitial();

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
     * Runs on ImageLoadTask's background thread. It appends one unmarked item with id 1 for each
     * row of the external images table, taking the path from the DATA column.
     */
    public void getAllMedia() {
        String[] projection = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME };

        Cursor mCursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, null);

        // The list as the scan starts: a scan still running for an earlier screen (one rotated
        // away) keeps adding to that screen's list, not to the new one.
        ArrayList<AppItem> list = imageList;
        // A null cursor makes moveToFirst throw, and an empty one makes the first getString throw.
        // The catch logs either case and the list keeps what it had, so an empty index ends with
        // the "No image found." toast.
        try {
            mCursor.moveToFirst();
            do {
                AppItem appItem = new AppItem();
                appItem.setPath(mCursor.getString(mCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                appItem.setId(1);
                appItem.setIsSelected(false);
                list.add(appItem);
            } while (mCursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor after a full scan and after a thrown read alike.
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Back, Cancel, the cancel icon and a finished delete all end selection mode with nothing
     * selected.
     */
    private void leaveSelectionMode() {
        deleteLayout.setVisibility(View.GONE);
        selectAllTV.setText("Select Multiple");
        // The adapter reads this static flag, so it is reset together with the label that
        // onBackPressed and selectAllTV test.
        ImageListAdapter.isDeleteSelected = false;
        for (int i = 0; i < imageList.size(); i++) {
            imageList.get(i).setIsSelected(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The label doubles as the mode flag. "Select Multiple" means there is no selection mode,
        // so back leaves the screen; any other label means back only ends the mode.
        if (selectAllTV.getText().toString().equals("Select Multiple")) {
            // When the ad shows, the screen finishes from the ad's onAdClosed handler rather than
            // here.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                finish();
            }
        } else {
            leaveSelectionMode();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_videos_list);
        // The flag is static, so a value left by an earlier instance would otherwise start this
        // screen in selection mode.
        ImageListAdapter.isDeleteSelected = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A fresh list for each creation. The adapter is built on it now but is attached to the
        // grid only once the scan has filled it.
        imageList = new ArrayList<>();
        adapter = new ImageListAdapter(this, imageList);
        gridView = (GridView) findViewById(R.id.grid_view);

        deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
        deleteIV = (ImageView) findViewById(R.id.deleteIV);
        cancelIV = (ImageView) findViewById(R.id.cancelIV);
        selectAllTV = (TextView) findViewById(R.id.selectAllTV);
        adView = (AdView) findViewById(R.id.adView);
        gridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Outside selection mode a tap opens the image by its path; inside it, the
                        // tap toggles that item's mark.
                        if (!ImageListAdapter.isDeleteSelected) {
                            Intent intent = new Intent(AllImageListActivity.this, ZoomImageViewActivity.class);
                            intent.putExtra("EXTRA_IMAGE_PATH", imageList.get(position).getPath());
                            startActivity(intent);
                        } else {
                            imageList.get(position).setIsSelected(!imageList.get(position).isSelected());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        this.gridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    // A long press enters selection mode with the pressed item already marked.
                    // Returning true consumes the press, so the plain click handler does not also
                    // toggle that item.
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                        gridView.smoothScrollToPosition(gridView.getFirstVisiblePosition());
                        imageList.get(position).setIsSelected(true);
                        deleteLayout.setVisibility(View.VISIBLE);
                        ImageListAdapter.isDeleteSelected = true;
                        selectAllTV.setText("Select All");
                        // Set so that the next tap on the label marks every item.
                        isAllSeleted = true;
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                });
        this.deleteIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AllImageListActivity.this);
                builder.setTitle("Alert")
                        .setMessage("Are you sure to delete this file.")
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Walks from the end so that a removal does not shift
                                        // items not yet checked. With items 1 and 3 of five
                                        // marked, item 3 goes first, and item 1 is still at index
                                        // 1 when the loop reaches it.
                                        for (int i2 = imageList.size() - 1; i2 >= 0; i2--) {
                                            if (imageList.get(i2).isSelected()) {
                                                File file = new File(imageList.get(i2).getPath());
                                                // A file that could not be deleted stays in the
                                                // list, and leaveSelectionMode below clears its
                                                // mark.
                                                if (CommonUtils.delete(AllImageListActivity.this, file)) {
                                                    imageList.remove(i2);
                                                }
                                            }
                                        }
                                        leaveSelectionMode();
                                        dialogInterface.dismiss();
                                    }
                                }
                        )
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Cancel also leaves selection mode and drops every mark,
                                        // rather than only closing the dialog.
                                        leaveSelectionMode();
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
                leaveSelectionMode();
            }
        }
        );
        this.selectAllTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The label has three states. "Select Multiple" enters the mode with nothing
                // marked. "Select All", with isAllSeleted true, marks every item and switches to
                // "UnSelect All". Otherwise every mark is cleared and the label goes back to
                // "Select All".
                if (selectAllTV.getText().toString().equals("Select Multiple")) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    for (int i3 = 0; i3 < imageList.size(); i3++) {
                        imageList.get(i3).setIsSelected(false);
                    }
                    selectAllTV.setText("Select All");
                    isAllSeleted = true;
                    ImageListAdapter.isDeleteSelected = true;
                    adapter.notifyDataSetChanged();
                } else if (isAllSeleted) {
                    for (int i2 = 0; i2 < imageList.size(); i2++) {
                        imageList.get(i2).setIsSelected(true);
                    }
                    selectAllTV.setText("UnSelect All");
                    isAllSeleted = false;
                } else {
                    for (int i = 0; i < imageList.size(); i++) {
                        imageList.get(i).setIsSelected(false);
                    }
                    selectAllTV.setText("Select All");
                    isAllSeleted = true;
                }
                adapter.notifyDataSetChanged();
            }
        }
        );
        // The grid has no adapter until this task's onPostExecute, so nothing is drawn or
        // clickable before the scan ends.
        new ImageLoadTask().execute();
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {

            // The banner's container is shown only once a banner has loaded.
            public void onAdLoaded() {
                findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            }
        });

        InterstitialAd();
    }

    /**
     * Up goes through onBackPressed, so it ends selection mode first, just as the back key does.
     * Every other item is also reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }
    }

    /**
     * onPreExecute shows a progress dialog that cannot be cancelled, doInBackground scans, and
     * onPostExecute then dismisses the dialog on the main thread. Because the adapter is attached
     * last, the grid reads the list only after the scan has stopped adding to it.
     */
    class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        protected Boolean doInBackground(Void... voidArr) {
            getAllMedia();
            return true;
        }

        protected void onPostExecute(Boolean bool) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (imageList.size() == 0) {
                CommonUtils.Toast(AllImageListActivity.this, "No image found.");
            }
            gridView.setAdapter(adapter);
        }

        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(AllImageListActivity.this);
            this.progressDialog.setMessage("Loading Images...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
