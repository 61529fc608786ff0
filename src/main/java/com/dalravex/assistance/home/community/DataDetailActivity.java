/*
 * Shows a pushed content page: the launching intent supplies a title, shown in the toolbar's text
 * view, and a URL, which is loaded into the WebView; the toolbar's up arrow finishes the activity.
 */
package com.dalravex.assistance.home.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalravex.assistance.R;

public class DataDetailActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_data);
        initView();
    }

    private void initView() {
        WebView webView = (WebView) findViewById(R.id.home_data_webView);
        String pushTitle = getIntent().getStringExtra("pushTitle");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Setting an empty title before setSupportActionBar keeps the activity label out of the
        // toolbar, so titleTextV is the only heading.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(com.dalravex.assistance.sgai.R.id.titleTextV);
        // A missing pushTitle extra gives null, which the TextView shows as empty text.
        titleText.setText(pushTitle);
        webView.loadUrl(getIntent().getStringExtra("contentUrl"));
    }
}
