/*
 * Acts as a one-time gate before the home screen. On first run it shows the policy text, a link
 * that opens the policy page in a viewer app, and a Get Started button. Accepting saves a flag
 * through PrefsManager, and later launches skip straight to HomeActivity.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.prefs.PrefsManager;

public class privacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once accepted, the launcher goes straight on to the home screen.
        if (new PrefsManager(this).isPrivacyPolicyLinkChecked()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_privacy_policy);

        TextView text = (TextView) findViewById(R.id.text);
        findViewById(R.id.getStarted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsManager prefsManager = new PrefsManager(privacyPolicyActivity.this);

                // The flag is saved before leaving, so the next launch bypasses this screen even
                // if HomeActivity is closed at once.
                prefsManager.setPrivacyPolicyLinkChecked(true);
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
                // finish() drops this screen, so Back from the home screen does not return here.
                finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.linkTextView);
        textView.setText(Html.fromHtml("<p><u>Privacy Policy Terms and Conditions</u></p>"));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with ACTION_VIEW, so an outside app such as a browser shows the page and
                // this screen stays underneath.
                Uri uri = Uri.parse("https://policy.example/privacy");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

    }
}
