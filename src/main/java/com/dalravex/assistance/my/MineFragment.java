/*
 * Menu of the mine section where every row opens the target at the same position. A target is
 * either the "logout" action, a fragment class name, or an activity class name with an optional
 * query string whose values are turned into typed intent extras. The back-stack listener added in
 * onCreateView and removed in onDestroyView keeps the list visible only while the back stack is
 * empty.
 */
package com.dalravex.assistance.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseFragment;
import com.dalravex.assistance.commom.util.PropertiesUtil;
import com.dalravex.assistance.commom.util.UIHelper;

/**
 * 我的：每项一行(R.array.mine_labels / mine_targets)，子页面在 fl_content_mine 中打开并加入回退栈；
 * 有子页面时隐藏列表。
 */
public class MineFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener {

    private ListView lvMine;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // The two arrays are read in parallel: the label at a position pairs with the target at
        // the same position, so both need the same length and order.
        final String[] labels = getResources().getStringArray(R.array.mine_labels);
        final String[] targets = getResources().getStringArray(R.array.mine_targets);
        lvMine = (ListView) view.findViewById(R.id.lv_mine);
        lvMine.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        lvMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                open(labels[position], targets[position]);
            }
        });
        // 子页面留在上次的(已移除的)容器里：重新进入时回到列表
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().addOnBackStackChangedListener(this);
        return view;
    }

    private void open(String label, String target) {
        if ("logout".equals(target)) {
            AppContext.getInstance().logout(getActivity());
            return;
        }
        // Splits on "?": part 0 is the class name, and later parts hold "&"-separated key=value
        // pairs.
        String[] parts = target.split("\\?");
        try {
            Class<?> cls = Class.forName(parts[0]);
            if (Fragment.class.isAssignableFrom(cls)) {
                // Fragment targets ignore both the query part and the label.
                UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, parts[0], null);
                return;
            }
            Intent intent = new Intent(getActivity(), cls).putExtra("label", label);
            for (int i = 1; i < parts.length; i++) {
                for (String pair : parts[i].split("&")) {
                    // Limit 2 keeps any further "=" inside the value. A value of "$name" becomes
                    // the config property "name", "true"/"false" a boolean, "-?digits" an int,
                    // anything else a string; e.g. "a=12&b=true" gives a=12 as int and b=true as
                    // boolean.
                    String[] kv = pair.split("=", 2);
                    if (kv[1].startsWith("$")) { // 设置项(config.properties)的值
                        intent.putExtra(kv[0], PropertiesUtil.getInstance(getActivity()).getProperty(kv[1].substring(1)));
                    } else if (kv[1].matches("true|false")) {
                        intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                    } else if (kv[1].matches("-?\\d+")) {
                        intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                    } else {
                        intent.putExtra(kv[0], kv[1]);
                    }
                }
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackStackChanged() {
        lvMine.setVisibility(getFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroyView();
    }
}
