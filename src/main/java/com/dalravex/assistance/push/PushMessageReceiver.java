package com.dalravex.assistance.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 推送消息接收：转发为 "alarmMessage" 广播（type、tittle、content），
 * 报警消息（type 为 "2"）保存下来供消息列表显示：{标题, 内容, 详情地址 url}。
 */
public class PushMessageReceiver extends MessageReceiver {
    private static final List<String[]> alarmMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static List<String[]> getAlarmMessages() {
        return alarmMessages;
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.d("PushMessageReceiver", title + "--" + summary + "--" + extraMap);
        String type = extraMap.get("type");
        if ("2".equals(type)) {
            alarmMessages.add(0, new String[]{title, summary, extraMap.get("url")});
        }
        Intent intent = new Intent("alarmMessage");
        intent.putExtra("type", type);
        intent.putExtra("tittle", title);
        intent.putExtra("content", summary);
        context.sendBroadcast(intent);
    }
}
