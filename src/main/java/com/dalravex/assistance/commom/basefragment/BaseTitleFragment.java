/*
 * Base for screens with a plain title bar. It inflates a shared layout holding the toolbar, the
 * title, label and font controls, and a settings icon, then lets the subclass add its content to
 * the root view. It pads viewTop to the status bar height and applies the icon font. If
 * showBackBtn(true) came before view creation, it shows a back control that finishes the activity.
 * It also installs the toolbar as the support action bar, and getEncoding looks up code tables by
 * model name using the current user's token.
 */
package com.dalravex.assistance.commom.basefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.util.TypefaceUtil;
import com.dalravex.assistance_core.httpbaen.CodeBean;
import com.dalravex.assistance_core.httphelper.LoginHttp;

import java.util.Map;

public abstract class BaseTitleFragment extends BaseFragment {
    protected LinearLayout baseLl;
    protected Toolbar toolbar;
    protected TextView titleTextV,label_settingBtn,font_settingBtn,label_back_btn,font_back_btn;
    protected ImageView iconSetting;
    protected View viewTop;
    /**
     * Read only in onViewCreated, so set it earlier through showBackBtn.
     */
    private boolean isShow=false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView =(ViewGroup)inflater.inflate(R.layout.base_title_fragment, container, false);
        baseLl = (LinearLayout) rootView.findViewById(R.id.base_ll);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        titleTextV = (TextView)rootView.findViewById(com.dalravex.assistance.sgai.R.id.titleTextV);
        label_settingBtn = (TextView) rootView.findViewById(R.id.label_settingBtn);
        font_settingBtn = (TextView) rootView.findViewById(R.id.tv_font_setting);
        label_back_btn = (TextView) rootView.findViewById(R.id.label_back_btn);
        font_back_btn = (TextView) rootView.findViewById(R.id.font_back_btn);
        iconSetting = (ImageView)rootView.findViewById(R.id.icon_settiing);
        viewTop=rootView.findViewById(R.id.viewTop);

        // The subclass receives the root itself, so its views come after the shared header views
        // in the root's child order.
        addView(inflater, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setTitle("");
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes viewTop's parent is a LinearLayout; a status bar height of 0 collapses
        // the spacer.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) viewTop.getLayoutParams();
        params.height=getStatusBarHeight();
        viewTop.setLayoutParams(params);

        font_settingBtn.setTypeface(TypefaceUtil.getFontTypeface());
        font_back_btn.setTypeface(TypefaceUtil.getFontTypeface());
        if(isShow){
            font_back_btn.setVisibility(View.VISIBLE);
            font_back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }
    }

    public abstract void addView(LayoutInflater inflater, ViewGroup container);

    protected void showBackBtn(boolean isShow){
        this.isShow=isShow;
    }

    public void back(){
        activity.finish();
    }


    /**
     * Passes modelName and the token from AppContext.getZytInfo() to LoginHttp and returns its map
     * unchanged.
     */
    protected Map<String,CodeBean> getEncoding(String modelName){
        return LoginHttp.getInstance().getEncoding(modelName, AppContext.getZytInfo().getUserToken());
    }
}
