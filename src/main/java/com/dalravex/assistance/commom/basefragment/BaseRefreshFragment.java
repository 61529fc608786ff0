/*
 * Base for pull-to-refresh screens. It inflates a shared layout with a toolbar, a title and
 * settings controls, and the subclass places its content inside the SwipeRefreshLayout through
 * addView. Half a second after each swipe it calls refresh. Once the view exists it pads viewTop
 * to the status bar height and applies the icon font; if showBackBtn(true) was called earlier, it
 * also shows a back control that finishes the activity. After the activity is created, the toolbar
 * becomes its support action bar with an empty title.
 */
package com.dalravex.assistance.commom.basefragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.util.TypefaceUtil;
import com.dalravex.assistance_core.utils.FontUtil;

/**
 * Description 可以下拉刷新的Fragment基类
 */
public abstract  class BaseRefreshFragment extends BaseFragment {
    protected LinearLayout baseLl;
    protected SwipeRefreshLayout mPtrFrame;
    protected TextView titleTextV,label_settingBtn,font_settingBtn,fontBack,labelBack;
    protected TextView tvAllChoose,tvDeleatChoose;
    protected LinearLayout llChoose;
    /**
     * Read only in onViewCreated, so showBackBtn must be called before the view is created to take
     * effect.
     */
    private boolean isShow=false;
    protected Toolbar toolbar;
    protected View viewTop;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fontUtil=FontUtil.getInstance(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_refresh, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        baseLl = (LinearLayout) rootView.findViewById(R.id.base_ll);
        mPtrFrame = (SwipeRefreshLayout) rootView.findViewById(R.id.ptrFrame_home_page);
        titleTextV = (TextView)rootView.findViewById(com.dalravex.assistance.sgai.R.id.titleTextV);
        label_settingBtn = (TextView) rootView.findViewById(R.id.label_settingBtn);
        font_settingBtn = (TextView) rootView.findViewById(R.id.tv_font_setting);
        fontBack = (TextView) rootView.findViewById(R.id.font_back_btn);
        labelBack = (TextView) rootView.findViewById(R.id.label_back_btn);
        tvAllChoose =(TextView)rootView.findViewById(R.id.all_choose);
        tvDeleatChoose = (TextView)rootView.findViewById(R.id.deleat_choose);
        llChoose = (LinearLayout)rootView.findViewById(R.id.ll_choose);
        viewTop=rootView.findViewById(R.id.viewTop);
        mPtrFrame.setColorSchemeResources(R.color.blue, R.color.green, R.color.yellow, R.color.red);
        // refresh runs on the main thread 500 ms after the gesture, and the spinner is not stopped
        // here, so the subclass must call setRefreshing(false) on mPtrFrame to hide it.
        mPtrFrame.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                },500);
            }
        });
        // Subclass content goes inside the refresh layout, which starts a pull only when that
        // content is scrolled to its top.
        addView(inflater, mPtrFrame);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty title is set before setSupportActionBar so the activity label does not show
        // next to titleTextV.
        toolbar.setTitle("");
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes viewTop sits in a LinearLayout; its height becomes the status bar
        // height so content starts below it.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) viewTop.getLayoutParams();
        params.height=getStatusBarHeight();
        viewTop.setLayoutParams(params);

        fontBack.setTypeface(TypefaceUtil.getFontTypeface());
        font_settingBtn.setTypeface(TypefaceUtil.getFontTypeface());
        font_settingBtn.setTextColor(Color.parseColor("#FFFFFF"));
        if(isShow){
            fontBack.setVisibility(View.VISIBLE);
            fontBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }
    }

    public void showBackBtn(boolean isShow){
        this.isShow=isShow;
    }

    /**
     * Ends the whole host activity, not just this fragment.
     */
    public void back(){
        activity.finish();
    }


    public abstract void addView(LayoutInflater inflater, ViewGroup container);

    public abstract void refresh();
}
