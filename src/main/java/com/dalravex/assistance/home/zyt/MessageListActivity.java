/*
 * Shows the alarm messages kept by PushMessageReceiver as a two-line list under the title "报警消息",
 * and opens DataDetailActivity for the message tapped. Each message is a string array: entry 0 is
 * the title, entry 1 is the second line, and entry 2 is the content address passed on. For any
 * "fragment" value other than "sgailist", the list stays empty and the tv_empty view shows
 * instead.
 */
package com.dalravex.assistance.home.zyt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.home.community.DataDetailActivity;
import com.dalravex.assistance.push.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表："fragment" 为 "sgailist" 时列出收到的报警消息，点击一条打开详情。
 */
public class MessageListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title view is looked up through the R class of the sgai package, not this module's
        // R.
        TextView titleText = (TextView) findViewById(com.dalravex.assistance.sgai.R.id.titleTextV);
        titleText.setText("报警消息");

        final List<String[]> messages = new ArrayList<>();
        if ("sgailist".equals(getIntent().getStringExtra("fragment"))) {
            messages.addAll(PushMessageReceiver.getAlarmMessages());
        }
        List<String> items = new ArrayList<>();
        for (String[] message : messages) {
            // Rows are built in the same order as messages, so a row's position is also its index
            // in messages.
            items.add(message[0] + "\n" + message[1]);
        }
        ListView listView = (ListView) findViewById(R.id.lv_message);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped message's title goes as pushTitle and its entry 2 as contentUrl.
                Intent intent = new Intent(MessageListActivity.this, DataDetailActivity.class);
                intent.putExtra("pushTitle", messages.get(position)[0]);
                intent.putExtra("contentUrl", messages.get(position)[2]);
                startActivity(intent);
            }
        });
    }
}
