/*
 * Lists the gateways linked to the logged-in user and lets them switch to another. addView looks
 * up each linked gateway, skips those not found in the gateway table, and fills gateways and the
 * labels in the same order, so a list position indexes both. Picking the current gateway just
 * closes the screen; picking another runs the login for it on a background thread and, on success,
 * sets ControlFragment.isSwitch and finishes the activity on the UI thread.
 */
package com.dalravex.assistance.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance_core.dbbean.GatewayEntity;
import com.dalravex.assistance_core.dbbean.UserGateways;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance.login.LoginUtil;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.MessageManager;
import com.dalravex.assistance_core.manager.WorkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换网关：列出当前用户的网关，当前的打勾；选另一个则设为当前网关并载入它的配置，电器页随后重建。
 */
public class SwitchGatewayFragment extends BaseTitleFragment {
    private List<GatewayEntity> gateways = new ArrayList<>();

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
        showBackBtn(true);
        titleTextV.setText("切换网关");
        DBManager dbManager = AppContext.getDBManager();
        List<String> labels = new ArrayList<>();
        String current = AppContext.getZytInfo().getGwID();
        // Stays -1 when the current gateway is not among the user's gateways.
        int checked = -1;
        List userGateways = dbManager.queryUserGateways(WorkConfig.getValuesString(activity, WorkConfig.USER_NAME));
        // A null query result is treated as no gateways.
        if (userGateways != null) {
            for (Object o : userGateways) {
                GatewayEntity gateway = dbManager.queryGateway(((UserGateways) o).getGateway_uuid());
                if (gateway == null) {
                    continue;
                }
                if (gateway.getGateway_uuid().equals(current)) {
                    // Taken before the add, so it is this gateway's row; the third gateway found
                    // gets 2.
                    checked = gateways.size();
                }
                gateways.add(gateway);
                // Shown as label followed by the uuid in parentheses.
                labels.add(gateway.getLabel() + " (" + gateway.getGateway_uuid() + ")");
            }
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, labels));
        listView.setItemChecked(checked, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into gateways because both lists were filled
                // together.
                switchTo(gateways.get(position));
            }
        });
        container.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void switchTo(final GatewayEntity gateway) {
        // Same gateway as now: there is nothing to switch, so the screen just closes.
        if (gateway.getGateway_uuid().equals(AppContext.getZytInfo().getGwID())) {
            activity.finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 重新进入选中的网关：会话信息、WorkConfig、网关连接和它的配置
                MessageManager messageManager = AssistanceManager.getmAssistanceManager().getmZytCore().getmMessageManager();
                // Remote messaging is stopped before logging in again and restarted only if the
                // login reports an error.
                messageManager.stopRemote();
                final String msg = LoginUtil.getInstance().login(activity,
                        WorkConfig.getValuesString(activity, WorkConfig.USER_NAME),
                        WorkConfig.getValuesString(activity, WorkConfig.USER_PASSWORD), gateway.getGateway_uuid());
                // A non-null result is taken as an error text: the user sees it and stays on the
                // current gateway.
                if (msg != null) {
                    messageManager.startRemote();
                    ToastUtil.showMessage(msg);
                    return;
                }
                // The flag is written on this worker thread before the finish is posted to the UI
                // thread.
                ControlFragment.isSwitch = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }).start();
    }
}
