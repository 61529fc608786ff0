/*
 * Main menu screen. It builds a row of menu items from parallel string arrays chosen by
 * GlobalVariable.authorities. Clicking an item highlights it and swaps the content container to a
 * fragment instantiated from that item's handler class name. The n-th child of mMenuConten is
 * paired with the n-th entry of mMenuShowList, and selectedMenu survives recreation through the
 * saved instance state. The activity also finishes on a logout broadcast, registers the Pgyer
 * update check outside the landscape flavor, and attaches itself as DoorbellHttp's listener in
 * each onStart, logging in with the gateway ID when not already logged in.
 */
package com.dalravex.assistance.commom.baseactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pgyersdk.update.PgyUpdateManager;
import com.dalravex.assistance.BuildConfig;
import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.R;
import com.dalravex.assistance.my.equesdoorbeel.DoorbellHttp;
import com.dalravex.assistance_core.dbbean.IconStyleEntity;
import com.dalravex.assistance_core.dbbean.MenuEntity;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.utils.FontUtil;
import com.dalravex.assistance_core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 介绍：主菜单
 */
public class MainActivity extends BaseActivity implements DoorbellHttp.ListenerDoorbell {

    private LinearLayout mMenuConten;
    private View viewLine;
    private View selectView;
    private List<MenuEntity> mMenuList;
    private List<MenuEntity> mMenuShowList = new ArrayList<>();
    private FontUtil mFontUtil;
    private Fragment previousFragment = new Fragment();
    /**
     * -1 means nothing is selected yet. createMenu replaces it with the first shown item's index,
     * and a saved state may then overwrite that.
     */
    private int selectedMenu = -1;

    private DoorbellHttp doorbellHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVariable.isEnter=true;

        if ("landscape".equalsIgnoreCase(BuildConfig.FLAVOR)){
            setContentView(R.layout.activity_main_landscape);
        }else{
            setContentView(R.layout.activity_main);
        }

        mFontUtil= FontUtil.getInstance(this);
        mMenuList = initDate();
        mMenuConten = (LinearLayout) findViewById(R.id.menuContents);
        viewLine = findViewById(R.id.line);
        createMenu();

        // The restore happens after createMenu, so a value saved before recreation wins over the
        // default picked while building the menu.
        if (savedInstanceState != null) {//被意外回收
            selectedMenu = savedInstanceState.getInt("selectedMenu");
        }

        // This stays -1 only if no item was shown and nothing was saved. In that case no fragment
        // is put into the content area.
        if (selectedMenu != -1) {
            menuClick(mMenuConten.getChildAt(selectedMenu));
        }

        if (!"landscape".equalsIgnoreCase(BuildConfig.FLAVOR)){
            PgyUpdateManager.register(this, GlobalVariable.authorities);
        }

        startServiceReceiver();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows or hides the divider line and the menu bar together, for example View.GONE to give the
     * content the full screen.
     */
    public  void setVisibility(int vis) {
        viewLine.setVisibility(vis);
        mMenuConten.setVisibility(vis);
    }

    private void startServiceReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("dalravex.logout");
        registerReceiver(receiver,intentFilter);
    }
    /**
     * Finishes this activity on the "dalravex.logout" broadcast. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("dalravex.logout")){
                Log.e("TEST","MainActivity reciver");
                finish();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so the listener is re-attached each time the
        // activity comes back. Login is only attempted when equesIsLogin reports false.
        doorbellHttp=DoorbellHttp.getInstance(this);
        doorbellHttp.setListenerDoorbell(this);
        if (!doorbellHttp.equesIsLogin()) {
            String strGwID= AssistanceManager.getmAssistanceManager().getmZytCore().getmZytInfo().getGwID();
            doorbellHttp.login(strGwID);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("selectedMenu", selectedMenu);
        LogUtil.e("MainActivity","onSaveInstanceState");
    }

    private void createMenu() {
        mMenuShowList.clear();
        for (int i = 0; i < mMenuList.size(); i++) {
            MenuEntity menu = mMenuList.get(i);
            if (!menu.is_pad()) {
                mMenuShowList.add(menu);
                // The first item that passes the is_pad filter becomes the default selection.
                if (selectedMenu == -1) {
                    selectedMenu = i;
                }
                RelativeLayout item = (RelativeLayout) getLayoutInflater().inflate(R.layout.menu_item, mMenuConten, false);
                // Each item gets weight 1.0 with wrap_content, so the items share the bar's free
                // space equally. For example, four items get a quarter each.
                item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                TextView textview = (TextView) item.findViewById(R.id.menuImage);
                IconStyleEntity menuIcon=mFontUtil.getMenuIcon(menu.getIcon());
                textview.setText(mFontUtil.getIcon(menuIcon.getNews_image()));
                textview.setTextColor(mFontUtil.getColor(menuIcon.getDef_color()));
                // iconfont字体设置
                textview.setTypeface(mFontUtil.getmTypeface());

                TextView textV = (TextView) item.findViewById(R.id.menuTextV);
                textV.setTextColor(mFontUtil.getColor(menuIcon.getDef_color()));
                textV.setText(menu.getLabel());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The child index is used as the position in mMenuShowList, which holds
                        // because items are added to both in the same order.
                        selectedMenu = mMenuConten.indexOfChild(v);
                        menuClick(v);
                    }
                });
                // 添加每一项
                mMenuConten.addView(item);
            }
        }
    }

    private void menuClick(final View v) {
        // Tapping the already selected item does nothing, so its fragment is not replaced again.
        if (v == selectView) {
            return;
        }
        selectView = v;
        String fragmentTag = null;
        // Recolours every item: the tapped one turns blue and the rest return to their icon
        // style's default colour.
        for (int j = 0; j < mMenuShowList.size(); j++) {
            MenuEntity menuEntity = mMenuShowList.get(j);
            IconStyleEntity menuIcon=mFontUtil.getMenuIcon(menuEntity.getIcon());
            TextView img = (TextView) mMenuConten.getChildAt(j).findViewById(R.id.menuImage);
            TextView textV = (TextView) mMenuConten.getChildAt(j).findViewById(R.id.menuTextV);
            if(v == mMenuConten.getChildAt(j)) {
                // The handler string is a Fragment class name and doubles as the fragment tag.
                fragmentTag = menuEntity.getHandler();
                img.setTextColor(getResources().getColor(R.color.common_blue_font_color));
                textV.setTextColor(getResources().getColor(R.color.common_blue_font_color));
            } else {
                img.setTextColor(mFontUtil.getColor(menuIcon.getDef_color()));
                textV.setTextColor(mFontUtil.getColor(menuIcon.getDef_color()));
            }
        }
        // Stays null when v is not one of the menu's children, and then nothing is replaced.
        if (fragmentTag != null) {
            replaceFragment(fragmentTag);
        }
    }

    private List<MenuEntity> initDate() {
        List<MenuEntity> mList = new ArrayList<>();
        // The icons and labels arrays are indexed with the fragments array's index. Each must have
        // at least as many entries as fragments, or the loop throws
        // ArrayIndexOutOfBoundsException.
        if (GlobalVariable.authorities.equals(GlobalVariable.authoritiesSgai)){
            Resources resource = this.getResources();
            String[] fragments = resource.getStringArray(R.array.sgai_fragments);
            String[] icons= resource.getStringArray(R.array.sgai_icons);
            String[] labels=resource.getStringArray(R.array.sgai_labels);
            for (int j = 0; j < fragments.length; j++) {
                MenuEntity menu = new MenuEntity();
                menu.setIcon(icons[j]);
                menu.setHandler(fragments[j]);
                menu.setLabel(labels[j]);
                mList.add(menu);
            }
        }else{
            Resources resource = this.getResources();
            String[] fragments = resource.getStringArray(R.array.zyt_fragments);
            String[] icons= resource.getStringArray(R.array.zyt_icons);
            String[] labels=resource.getStringArray(R.array.zyt_labels);
            for (int j = 0; j < fragments.length; j++) {
                MenuEntity menu = new MenuEntity();
                menu.setIcon(icons[j]);
                menu.setHandler(fragments[j]);
                menu.setLabel(labels[j]);
                mList.add(menu);
            }
        }

        return mList;
    }

    private void replaceFragment(final String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Reuses a fragment already registered under this tag, such as one restored after
        // recreation. Otherwise it creates one by class name. replace removes whatever currently
        // sits in R.id.contents.
        Fragment f = manager.findFragmentByTag(tag);
        if (f == null) {
            f = Fragment.instantiate(this, tag);
        }
        transaction.replace(R.id.contents, f, tag);
        transaction.commit();
    }

    private void addFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Fragment f = manager.findFragmentByTag(tag);
        if (f == null) {
            f = Fragment.instantiate(this, tag);
        }

        // Unlike replaceFragment, this keeps earlier fragments alive. It hides the previous
        // fragment, then adds f on first use or only shows it afterwards.
        if (!f.isAdded()) {
            transaction.hide(previousFragment).add(R.id.contents, f, tag);
        } else {
            transaction.hide(previousFragment).show(f);
        }

        // Remembered so the next call knows which fragment to hide.
        previousFragment = f;
        transaction.commit();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * These DoorbellHttp callbacks only log what they receive.
     */
    @Override
    public void onDisconnect(int result) {
        Log.e("Stone","onDisconnect(MainActivity.java:199)-->>"+result);
    }

    @Override
    public void onPingPong(int result) {
        Log.e("Stone","onPingPong(MainActivity.java:204)-->>"+result);
    }

    @Override
    public void onMeaasgeResponse(JSONObject response) {
        Log.e("Stone","onMeaasgeResponse(MainActivity.java:207)-->>"+response.toString());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call made from onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
