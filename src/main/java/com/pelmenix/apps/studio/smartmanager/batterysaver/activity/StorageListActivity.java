/*
 * Shows how much space images, videos, audio, documents and installed app packages take, plus a
 * few device facts, and lets each category row open its own list screen. onCreate wires the
 * toolbar, the row clicks and the collapsing title, and fills the device panel once. Every
 * onResume starts a LoadSizesTask, which zeroes the shared long totals, runs the five scanners off
 * the main thread and formats their results into the String fields on the main thread.
 * onPostExecute then copies those strings into the TextViews and hides the progress bar. The
 * scanners add into the long fields, so their results are only correct after that reset.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;

import java.io.File;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class StorageListActivity extends AppCompatActivity {

    /**
     * Bound in onCreate and written only by onPostExecute, so a size row keeps its layout text
     * until the first load finishes.
     */
    TextView imagesSizeTv, videoSizeTv, docomentSizeTv, appSizeTv, mp3SizeTv;

    Toolbar toolbar;


    /**
     * These totals are only ever added to; each load zeroes them first, or each return to the
     * screen would stack onto the last count.
     */
    long ImagesSize = 0;
    long documentSize = 0;
    long mp3Size = 0;
    long videosize = 0;
    long allApkSize = 0;

    /**
     * Formatted totals handed from the Runnable queued in doInBackground to onPostExecute, which
     * only reads them.
     */
    String imagesSize = "";
    String videoSize = "";
    String docomentSize = "";
    String appSize = "";
    String mp3size = "";

    private void BatteryInfo() {
        new SpannableStringBuilder();

    }
    /**
     * Fills the device panel once, from onCreate. Model, hardware, release and brand come from
     * android.os.Build; RAM and storage are the strings held in HomeActivity's static fields at
     * that moment; resolution comes from getScreenResolution. The ""+ prefix turns each value into
     * a String, so a null Build field shows as "null".
     */
    private void DeviceInformation() {
        TextView deviceName =(TextView) findViewById(R.id.deviceName);
        TextView hardware=(TextView) findViewById(R.id.hardwareName);
        TextView ram=(TextView) findViewById(R.id.ramName);
        TextView storage=(TextView) findViewById(R.id.storageName);
        TextView resolution=(TextView) findViewById(R.id.screenResolutionName);
        TextView version=(TextView) findViewById(R.id.versionName);
        TextView brand=(TextView) findViewById(R.id.brandName);
        deviceName.setText(""+android.os.Build.MODEL);
        hardware.setText(""+android.os.Build.HARDWARE);
        ram.setText(HomeActivity.totalRam);
        storage.setText(HomeActivity.totalMemory);
        resolution.setText(""+getScreenResolution());
        version.setText(""+ android.os.Build.VERSION.RELEASE);
        brand.setText(""+android.os.Build.BRAND);


    }
    /**
     * Reads the default display's metrics and returns width before height in pixels, e.g. a 1080
     * by 1920 screen gives "1080x1920".
     */
    private String getScreenResolution() {

        // define display object
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // define DisplayMetrics object
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // get display metrics
        display.getMetrics(displayMetrics);
        // get width and height
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // return width and height
        return (width + "x" + height);
    }

    /**
     * Adds the on-disk length of every installed package's sourceDir, system apps included, into
     * allApkSize and returns the running total. File.length() gives 0 for a missing file, so such
     * an app adds nothing.
     */
    private long GetAllApkFileSize() {
        PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInformation : applications) {
            File file = new File(applicationInformation.sourceDir);
            allApkSize += file.length();
        }

        return allApkSize;
    }

    /**
     * Looks only at the top level of external storage, not inside folders, and matches the endings
     * case-sensitively: "notes.txt" counts, but "Report.PDF" and "a.pdf" inside a "docs" folder do
     * not.
     */
    private long GetAllDocumentFileSize() {
        // Exctract files from path
        File f = new File(String.valueOf(Environment.getExternalStorageDirectory()));
        File file[] = f.listFiles();
        // listFiles() returns null when the storage cannot be read; nothing is counted then.
        if (file == null) {
            return documentSize;
        }

        for (File files : file) {
            // Check if file extension is .pdf, .txt or .log
            if ((!files.isDirectory()) && (files.getName().endsWith(".pdf") || files.getName().endsWith(".txt") || files.getName().endsWith(".log"))) {
                documentSize = documentSize + (files.length());
            }
        }
        return documentSize;
    }

    private long GetAllVideoFileSize() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
        };
        Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        try {
            // With no rows, or a null cursor, the first read throws and the catch turns that into
            // a result of 0; otherwise the do-while visits each row once, starting from the first.
            c.moveToFirst();
            do {
                String fileLocation = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                File file = new File(fileLocation);
                videosize += file.length();
            } while (c.moveToNext());
        } catch (Exception e) {
            CommonUtils.logCatMsg("Error in Video size List " + e.getMessage());
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return videosize;
    }

    /**
     * Adds the length of the file at each image row's DATA path. moveToNext starts from before the
     * first row, so the loop reads row one first and stops on false after the last.
     */
    private long getAllImageSize() {
        Uri uri;
        Cursor cursor;
        int column_index_data;
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        cursor = getContentResolver().query(uri, projection, null,
                null, null);


        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);

            File fileImage = new File(absolutePathOfImage);
            ImagesSize = ImagesSize + fileImage.length();


        }
        cursor.close();
        return ImagesSize;

    }

    /**
     * Finds audio by folder rather than by row: MediaStore audio rows only supply the set of
     * folders holding audio, then every file in those folders whose name contains a listed
     * extension is summed, whether MediaStore indexed it or not.
     */
    private long listAudioFileSize() {
        File file_names[];
        String[] files = null;

        Uri Audioexternalpath = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] audioprojection = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.MIME_TYPE};
        // A TreeSet drops repeated folders, so ten songs in one album folder make that folder
        // scanned once and no file counted twice.
        SortedSet<String> dirList = new TreeSet<String>();
        Cursor cursor = null;
        if (Audioexternalpath != null) cursor = getContentResolver().query(Audioexternalpath,
                audioprojection, null, null, null);

        // collect the folders that contain audio files
        if (cursor != null) if (cursor.moveToFirst()) do {

            String temp = cursor.getString(0);
            // Cuts the path at its last slash, e.g. "/sdcard/Music/a.mp3" gives "/sdcard/Music".
            String tempdir = temp.substring(0, temp.lastIndexOf("/"));
            try {
                dirList.add(tempdir);
            } catch (Exception e) {
            }
        }
        while (cursor.moveToNext());
        if (cursor != null) cursor.close();

        String[] tempdirlist = new String[dirList.size()];
        dirList.toArray(tempdirlist);
        int i = 0;
        while (i < dirList.size()) {
            File dirfile = new File(tempdirlist[i]);
            file_names = dirfile.listFiles();
            // listFiles() returns null for a folder that is gone or unreadable; such a folder is
            // skipped.
            if (file_names != null) {
                for (File file : file_names) {
                    try {
                        // Uses contains, not endsWith, so "track.mp3.part" also counts; only
                        // all-lower and all-upper spellings match, so "a.Mp3" does not.
                        if (file.getName().contains(".mp3") || file.getName().contains(".MP3") || file.getName().contains(".3gp") || file.getName().contains(".3GP") || file.getName().contains(".wav") || file.getName().contains(".WAV") || file.getName().contains(".aac") || file.getName().contains(".AAC") || file.getName().contains(".m4a") || file.getName().contains(".M4A") || file.getName().contains(".ogg") || file.getName().contains(".OGG")) {
                            mp3Size = mp3Size + file.length();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            i++;
        }
        return mp3Size;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        imagesSizeTv = (TextView) findViewById(R.id.imagesSize);
        videoSizeTv = (TextView) findViewById(R.id.vidoesSize);
        docomentSizeTv = (TextView) findViewById(R.id.dacomentSize);
        appSizeTv = (TextView) findViewById(R.id.applicationSize);
        mp3SizeTv = (TextView) findViewById(R.id.audioSize);


        // Each size row opens the list screen for its category; the intent carries no extras.
        findViewById(R.id.videoSizeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StorageListActivity.this, AllVideosListActivity.class));
            }
        });
        findViewById(R.id.imagesLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StorageListActivity.this, AllImageListActivity.class));
            }
        });
        findViewById(R.id.audioLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StorageListActivity.this, AllMp3ListActivity.class));
            }
        });
        findViewById(R.id.dacomentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StorageListActivity.this, AllDocumentListActivity.class));
            }
        });
        findViewById(R.id.applicationLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StorageListActivity.this, AllApplicationListActivity.class));
            }
        });

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);


        // show the title only while the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // -1 marks the range as not yet read, so it is fetched once on the first callback.
            // verticalOffset runs from 0 when expanded down to minus the range when collapsed: a
            // range of 300 with an offset of -300 sums to 0 and shows the title.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("Free Up Space");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        // Device facts are set once here, unlike the sizes, which reload on each onResume.
        DeviceInformation();

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        // A new task runs on every resume, so returning from a list screen recounts; onPreExecute
        // shows the progress bar until onPostExecute hides it.
        new LoadSizesTask().execute();

        super.onResume();
    }

    /**
     * The String type parameters carry nothing: no arguments are passed and doInBackground returns
     * null.
     */
    private class LoadSizesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Loads run one after another, so each one zeroes the totals before it adds to them.
            ImagesSize = 0;
            documentSize = 0;
            mp3Size = 0;
            videosize = 0;
            allApkSize = 0;

            // The scans run here, off the main thread. Only the formatting, which constructs a
            // HomeActivity, runs on the main thread; that Runnable is queued before the task's
            // result, so the strings are set before onPostExecute reads them.
            final long images = getAllImageSize(), mp3 = listAudioFileSize(),
                    documents = GetAllDocumentFileSize(), videos = GetAllVideoFileSize(), apps = GetAllApkFileSize();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imagesSize = new HomeActivity().formatSize(images);
                    mp3size = new HomeActivity().formatSize(mp3);
                    docomentSize = new HomeActivity().formatSize(documents);
                    videoSize = new HomeActivity().formatSize(videos);
                    appSize = new HomeActivity().formatSize(apps);


                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String aLong) {

            // The bar is hidden first, then the five strings set by the queued Runnable are shown.
            findViewById(R.id.porgressBar).setVisibility(View.GONE);
            imagesSizeTv.setText(imagesSize);
            videoSizeTv.setText(videoSize);
            docomentSizeTv.setText(docomentSize);
            appSizeTv.setText(appSize);
            mp3SizeTv.setText(mp3size);

            super.onPostExecute(aLong);
        }

        @Override
        protected void onPreExecute() {
            findViewById(R.id.porgressBar).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
