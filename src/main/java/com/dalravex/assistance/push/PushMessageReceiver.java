/*
 * Parses each push message's content as JSON and broadcasts it as "alarmMessage" with type, title
 * and content. Content that is not JSON is logged and dropped, with no broadcast. Messages of type
 * "2" are also placed first in a process-wide list and mark the app as having unread messages.
 */
package com.dalravex.assistance.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.CPushMessage;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.dalravex.assistance.commom.AppContext;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 推送消息接收：消息内容为 JSON {"type","content","url"}，转发为 "alarmMessage" 广播（type、tittle、content）；
 * 报警消息（type 为 "2"）保存下来供消息列表显示：{标题, 内容, 详情地址}，并记为未读。
 */
public class PushMessageReceiver extends MessageReceiver {
    /**
     * Newest first, since entries are inserted at index 0; single calls are synchronized, but
     * callers iterating it must lock the list themselves.
     */
    private static final List<String[]> alarmMessages = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Returns the shared list itself, so changes made by callers are seen by every other user.
     */
    public static List<String[]> getAlarmMessages() {
        return alarmMessages;
    }

    @Override
    protected void onMessage(Context context, CPushMessage message) {
        Log.d("PushMessageReceiver", message.getTitle() + "--" + message.getContent());
        JSONObject json;
        try {
            json = new JSONObject(message.getContent());
        } catch (Exception e) {
            Log.e("PushMessageReceiver", "bad push content", e);
            return;
        }
        // optString gives "" for a missing key, so type and content are never null below.
        String type = json.optString("type");
        String content = json.optString("content");
        if ("2".equals(type)) {
            alarmMessages.add(0, new String[]{message.getTitle(), content, json.optString("url")});
            AppContext.getInstance().setRead(false);
        }
        Intent intent = new Intent("alarmMessage");
        intent.putExtra("type", type);
        // Receivers must read the title under the key spelled "tittle", exactly as written here.
        intent.putExtra("tittle", message.getTitle());
        intent.putExtra("content", content);
        context.sendBroadcast(intent);
    }
}
