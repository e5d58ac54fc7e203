/*
 * Lists the .pdf, .txt and .log files that sit directly in the external storage directory and lets
 * the user select and delete them. Each onResume starts a DocumentLoadTask. It scans in the
 * background through GetAllDocumentFile and refills documentFileList on the UI thread. Selection
 * mode is kept in the static AudioListAdapter.isDeleteSelected flag and in the text of
 * selectAllTV, which acts as a three-state label: "Select Multiple" outside the mode, and "Select
 * All" or "UnSelect All" inside it. Deleting passes each selected file to CommonUtils.delete, and
 * only entries whose delete succeeded leave the list. A banner and an interstitial are handled as
 * in the app list screen.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelmenix.apps.studio.smartmanager.batterysaver.adapters.AudioListAdapter;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class AllDocumentListActivity extends AppCompatActivity {

    ListView listView;
    AdView adView;
    LinearLayout deleteLayout;
    ImageView deleteIV;
    ImageView cancelIV;
    TextView selectAllTV;

    ArrayList<AppItem> documentFileList;
    AudioListAdapter adapter;
    InterstitialAd mInterstitialAd;

    /**
     * While in selection mode, true means the next tap on selectAllTV selects every item and false
     * means it clears them. It is set back to true whenever the label becomes "Select All".
     */
    boolean isAllSeleted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_mp3_list);

        // The flag is static and shared by every use of AudioListAdapter, so it is cleared here
        // and a new screen starts outside selection mode.
        AudioListAdapter.isDeleteSelected = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView);
        deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
        deleteIV = (ImageView) findViewById(R.id.deleteIV);
        cancelIV = (ImageView) findViewById(R.id.cancelIV);
        selectAllTV = (TextView) findViewById(R.id.selectAllTV);
        adView = (AdView) findViewById(R.id.adView);

        documentFileList = new ArrayList<>();
        adapter = new AudioListAdapter(AllDocumentListActivity.this, documentFileList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Taps toggle selection only in selection mode; outside it a tap does nothing.
                if (AudioListAdapter.isDeleteSelected) {
                    if (documentFileList.get(position).isSelected())
                        documentFileList.get(position).setIsSelected(false);
                    else
                        documentFileList.get(position).setIsSelected(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // A long press enters selection mode with the pressed item already selected and
                // resets the bulk label to "Select All". Returning true consumes the press, so no
                // ordinary click follows it.
                deleteLayout.setVisibility(View.VISIBLE);
                documentFileList.get(position).setIsSelected(true);
                AudioListAdapter.isDeleteSelected = true;
                selectAllTV.setText("Select All");
                isAllSeleted = true;
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is deleted unless the user confirms with Ok.
                AlertDialog.Builder builder = new AlertDialog.Builder(AllDocumentListActivity.this);
                builder.setTitle("Alert").setMessage("Are you sure to delete this file.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The loop runs from last to first, so remove(i) only shifts items already
                        // visited. For example, with items 0, 1 and 2 selected it removes 2, then
                        // 1, then 0, and none is skipped. An item whose delete returns false stays
                        // in the list.
                        for (int i = documentFileList.size() - 1; i >= 0; i--) {
                            if (documentFileList.get(i).isSelected()) {
                                File file = new File(documentFileList.get(i).getPath());
                                boolean isDeleted = CommonUtils.delete(AllDocumentListActivity.this, file);
                                if (isDeleted) {
                                    documentFileList.remove(i);
                                }
                            }
                        }
                        // After deleting, the screen leaves selection mode. It hides the bar,
                        // resets the label, clears the selection on the remaining items and clears
                        // the static flag, all before the redraw.
                        deleteLayout.setVisibility(View.GONE);
                        selectAllTV.setText("Select Multiple");
                        for (int i = 0; i < documentFileList.size(); i++) {
                            documentFileList.get(i).setIsSelected(false);
                        }
                        AudioListAdapter.isDeleteSelected = false;
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel leaves selection mode in the same way but deletes nothing.
                        deleteLayout.setVisibility(View.GONE);
                        selectAllTV.setText("Select Multiple");
                        AudioListAdapter.isDeleteSelected = false;
                        for (int i1 = 0; i1 < documentFileList.size(); i1++) {
                            documentFileList.get(i1).setIsSelected(false);
                        }
                        adapter.notifyDataSetChanged();
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        cancelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel icon leaves selection mode without deleting, the same as the dialog's
                // Cancel button.
                deleteLayout.setVisibility(View.GONE);
                selectAllTV.setText("Select Multiple");
                AudioListAdapter.isDeleteSelected = false;
                for (int i = 0; i < documentFileList.size(); i++) {
                    documentFileList.get(i).setIsSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        selectAllTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label text drives this button. Starting from "Select Multiple", taps go to
                // "Select All" (mode on, nothing selected), then "UnSelect All" (all selected,
                // isAllSeleted false), then back to "Select All" (all cleared, isAllSeleted true).
                // These exact strings are compared here and in onBackPressed, so every place must
                // change together.
                if (selectAllTV.getText().toString().equals("Select Multiple")) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < documentFileList.size(); i++) {
                        documentFileList.get(i).setIsSelected(false);
                    }
                    selectAllTV.setText("Select All");
                    isAllSeleted = true;
                    AudioListAdapter.isDeleteSelected = true;

                } else {
                    if (isAllSeleted) {
                        for (int i = 0; i < documentFileList.size(); i++) {
                            documentFileList.get(i).setIsSelected(true);
                        }
                        selectAllTV.setText("UnSelect All");
                        isAllSeleted = false;
                    } else {
                        for (int i = 0; i < documentFileList.size(); i++) {
                            documentFileList.get(i).setIsSelected(false);
                        }
                        selectAllTV.setText("Select All");
                        isAllSeleted = true;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest adReq = adRequest.build();
        adView.loadAd(adReq);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad container is made visible only after a banner has loaded.
                findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            }
        });

        InterstitialAd();
    }

    /**
     * Interstitial ad
     */
    private void InterstitialAd() {
        // The close listener finishes the activity, so an interstitial shown from onBackPressed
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

    private void requestNewInterstitial() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Runs in DocumentLoadTask.doInBackground, so it builds a new list and leaves the shown
     * documentFileList alone.
     */
    public ArrayList<AppItem> GetAllDocumentFile() {

        ArrayList<AppItem> found = new ArrayList<>();

        // Only the top-level entries of the external storage directory are scanned, with no
        // subdirectories. Names are matched by case-sensitive suffix, so "a.PDF" is not listed.
        // Each match becomes an unselected AppItem with id 0 and the file's full path.
        File file = Environment.getExternalStorageDirectory();
        File[] files = file.listFiles();
        // listFiles() returns null when the directory cannot be read
        if (files == null) {
            return found;
        }

        for (File aFile : files) {

            if (!aFile.isDirectory() && (aFile.getName().endsWith(".pdf") || aFile.getName().endsWith(".txt")
                    || aFile.getName().endsWith(".log"))) {
                AppItem documentItem = new AppItem();
                documentItem.setPath(aFile.getPath());
                documentItem.setIsSelected(false);
                documentItem.setId(0);
                found.add(documentItem);
            }
        }
        return found;
    }

    private class DocumentLoadTask extends AsyncTask<String, Void, ArrayList<AppItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AppItem> doInBackground(String... aurl) {
            return GetAllDocumentFile();
        }

        @Override
        protected void onPostExecute(ArrayList<AppItem> found) {
            super.onPostExecute(found);
            // The progress bar is hidden whether or not any document was found.
            findViewById(R.id.porgressBar).setVisibility(View.GONE);
            // The shown list changes only here, on the UI thread, so repeated resumes replace the
            // files rather than add them twice.
            documentFileList.clear();
            documentFileList.addAll(found);
            adapter.notifyDataSetChanged();

            // The adapter is attached only when the list has entries; an empty result shows a
            // toast instead.
            if (documentFileList.size() > 0) {
                listView.setAdapter(adapter);
            } else {
                CommonUtils.Toast(AllDocumentListActivity.this, "No Document Found");
            }
        }
    }

    @Override
    protected void onResume() {
        // A load starts on every resume, and onPostExecute replaces the earlier contents.
        new DocumentLoadTask().execute();
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Back first leaves selection mode. Only outside it does back leave the screen, through
        // the interstitial (isLoaded() and show()) or a direct finish.
        if (selectAllTV.getText().toString().equals("Select Multiple")) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                finish();
            }
        } else {

            // Leaving selection mode here matches the cancel icon: the bar is hidden, the label is
            // reset, the flag is cleared and every item is unselected.
            deleteLayout.setVisibility(View.GONE);
            selectAllTV.setText("Select Multiple");

            AudioListAdapter.isDeleteSelected = false;
            for (int i = 0; i < documentFileList.size(); i++) {
                documentFileList.get(i).setIsSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so in selection mode it leaves the mode
                // rather than the screen. true is returned for every item.
                onBackPressed();
                break;
        }
        return true;
    }
}
