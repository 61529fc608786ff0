/*
 * Builds the appliances screen: a strip of space labels above a ViewPager, with one page per space
 * row from the database. Page 0 is always a ShortcutControlListFragment and every later page a
 * SpaceControlListFragment, each told its position and space name. Tapping a label moves the
 * pager; selecting a page highlights its label, records it in AbstractControlFragment.currentView
 * and broadcasts "dalravex.devices.readall" with that position. onCreate resets the shared page
 * flags and loads the spaces before onCreateView uses them.
 */
package com.dalravex.assistance.control;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance_core.dbbean.SpacesEntity;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.ZytCore;

import java.util.List;

/**
 * 电器页：我的收藏 + 每个有设备的区域一页，上方是区域名条。
 */
public class ControlFragmentContent extends Fragment {
    private List spaces;
    private LinearLayout spaceStrip;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 新建的页都还没读过状态
        AbstractControlFragment.isFirst = true;
        AbstractControlFragment.currentView = 0;
        ZytCore zytCore = AssistanceManager.getmAssistanceManager().getmZytCore();
        // Page i shows spaces.get(i), so the order of this list is the page order.
        spaces = zytCore.getmDBManager().getSpacesList(zytCore.getmZytInfo().getGwID(), true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.control_content, container, false);
        spaceStrip = (LinearLayout) rootView.findViewById(R.id.space_strip);
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.control_pager);
        for (int i = 0; i < spaces.size(); i++) {
            TextView label = new TextView(getContext());
            label.setText(((SpacesEntity) spaces.get(i)).getLabel());
            label.setGravity(Gravity.CENTER);
            label.setPadding(30, 20, 30, 20);
            // Copied to a final local so each click listener keeps its own index.
            final int position = i;
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            spaceStrip.addView(label);
        }
        // Highlights the first label to match the pager's starting page, for which no
        // page-selected event arrives.
        selectLabel(0);
        // 每个区域的页都留着：页的列表只在新建时读入，放掉的视图回来就是空的
        viewPager.setOffscreenPageLimit(spaces.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = position == 0 ? new ShortcutControlListFragment() : new SpaceControlListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                // This name is what AbstractControlFragment compares with
                // GlobalVariable.ShortcutId and uses to query the page's devices.
                bundle.putString("space", ((SpacesEntity) spaces.get(position)).getName());
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return spaces.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectLabel(position);
                // Each page change asks the newly shown page to read its devices; only the
                // starting page relies on the LOAD_VIEW path instead.
                AbstractControlFragment.currentView = position;
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                Intent intent = new Intent("dalravex.devices.readall");
                intent.putExtra("bundle", bundle);
                getActivity().sendBroadcast(intent);
            }
        });
        return rootView;
    }

    /**
     * Colours the label at position blue and every other one grey; an out-of-range position leaves
     * them all grey.
     */
    private void selectLabel(int position) {
        for (int i = 0; i < spaceStrip.getChildCount(); i++) {
            ((TextView) spaceStrip.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#387EF5") : Color.parseColor("#666666"));
        }
    }
}
