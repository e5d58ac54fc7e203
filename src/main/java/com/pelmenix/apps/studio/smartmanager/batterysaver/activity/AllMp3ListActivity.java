package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * Lists the audio files of the media index, with the same selection and delete mode as the
 * document list.
 */
public class AllMp3ListActivity extends AppCompatActivity {

    ListView listView;
    AdView adView;
    LinearLayout deleteLayout;
    ImageView deleteIV;
    ImageView cancelIV;
    TextView selectAllTV;

    ArrayList<AppItem> audioList;
    AudioListAdapter adapter;
    InterstitialAd mInterstitialAd;

    boolean isAllSeleted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_mp3_list);

        AudioListAdapter.isDeleteSelected = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getResources().getString(cn.pedant.SweetAlert.R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView);
        deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
        deleteIV = (ImageView) findViewById(R.id.deleteIV);
        cancelIV = (ImageView) findViewById(R.id.cancelIV);
        selectAllTV = (TextView) findViewById(R.id.selectAllTV);
        adView = (AdView) findViewById(R.id.adView);

        audioList = new ArrayList<>();
        adapter = new AudioListAdapter(AllMp3ListActivity.this, audioList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                if (AudioListAdapter.isDeleteSelected) {
                    if (audioList.get(position).isSelected())
                        audioList.get(position).setIsSelected(false);
                    else
                        audioList.get(position).setIsSelected(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                deleteLayout.setVisibility(View.VISIBLE);
                audioList.get(position).setIsSelected(true);
                AudioListAdapter.isDeleteSelected = true;
                selectAllTV.setText("Select All");
                return false;
            }
        });

        deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(AllMp3ListActivity.this);
                builder.setTitle("Alert").setMessage("Are you sure to delete this file.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        for (int i = audioList.size() - 1; i >= 0; i--) {
                            if (audioList.get(i).isSelected()) {
                                File file = new File(audioList.get(i).getPath());
                                boolean isDeleted = CommonUtils.delete(AllMp3ListActivity.this, file);
                                if (isDeleted) {
                                    audioList.remove(i);
                                }
                            }
                        }
                        deleteLayout.setVisibility(View.GONE);
                        selectAllTV.setText("Select Multiple");
                        for (int i = 0; i < audioList.size(); i++) {
                            audioList.get(i).setIsSelected(false);
                        }
                        AudioListAdapter.isDeleteSelected = false;
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteLayout.setVisibility(View.GONE);
                        selectAllTV.setText("Select Multiple");
                        AudioListAdapter.isDeleteSelected = false;
                        for (int i1 = 0; i1 < audioList.size(); i1++) {
                            audioList.get(i1).setIsSelected(false);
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
                deleteLayout.setVisibility(View.GONE);
                selectAllTV.setText("Select Multiple");
                AudioListAdapter.isDeleteSelected = false;
                for (int i = 0; i < audioList.size(); i++) {
                    audioList.get(i).setIsSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        selectAllTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectAllTV.getText().toString().equals("Select Multiple")) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < audioList.size(); i++) {
                        audioList.get(i).setIsSelected(false);
                    }
                    selectAllTV.setText("Select All");
                    isAllSeleted = true;
                    AudioListAdapter.isDeleteSelected = true;

                } else {
                    if (isAllSeleted) {
                        for (int i = 0; i < audioList.size(); i++) {
                            audioList.get(i).setIsSelected(true);
                        }
                        selectAllTV.setText("UnSelect All");
                        isAllSeleted = false;
                    } else {
                        for (int i = 0; i < audioList.size(); i++) {
                            audioList.get(i).setIsSelected(false);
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
                findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            }
        });

        InterstitialAd();
    }

    private void InterstitialAd() {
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

    public void getAllAudio() {
        audioList.clear();
        String[] projection = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            AppItem audioItem = new AppItem();
            audioItem.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            audioItem.setIsSelected(false);
            audioItem.setId(0);
            audioList.add(audioItem);
        }
        cursor.close();
    }

    private class AudioLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            getAllAudio();
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            findViewById(R.id.porgressBar).setVisibility(View.GONE);

            if (audioList.size() > 0) {
                listView.setAdapter(adapter);
            } else {
                CommonUtils.Toast(AllMp3ListActivity.this, "No Audio Found");
            }
        }
    }

    @Override
    protected void onResume() {
        new AudioLoadTask().execute();
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        if (selectAllTV.getText().toString().equals("Select Multiple")) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                finish();
            }
        } else {

            deleteLayout.setVisibility(View.GONE);
            selectAllTV.setText("Select Multiple");

            AudioListAdapter.isDeleteSelected = false;
            for (int i = 0; i < audioList.size(); i++) {
                audioList.get(i).setIsSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
