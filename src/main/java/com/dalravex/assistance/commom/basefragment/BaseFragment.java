/*
 * Base for the app's fragments. On attach it keeps the host as an AppCompatActivity and gets the
 * shared FontUtil. When the host implements BackHandlerInterf, the fragment registers itself as
 * the selected back target, and does so again once its view is created. Subclasses can opt into a
 * transparent status bar by overriding fullScreen. They can run work on a private background
 * looper between startThread and stopThread, and read the status bar height to pad their layouts.
 */
package com.dalravex.assistance.commom.basefragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalravex.assistance.commom.interf.BackHandlerInterf;
import com.dalravex.assistance_core.utils.FontUtil;

public abstract class BaseFragment extends Fragment {

    protected BackHandlerInterf backHandler;
    public AppCompatActivity activity;
    protected Handler mHander;
    protected HandlerThread mhandlerThread = null;
    protected FontUtil fontUtil;
    /**
     * Posts to mHander reach the background thread only after this runs, and each call replaces
     * both fields.
     */
    protected void startThread() {
        mhandlerThread = new HandlerThread("handlerThread");
        mhandlerThread.start();
        mHander = new Handler(mhandlerThread.getLooper());
    }

    /**
     * Does nothing if the thread was never started; clearing the field lets a later startThread
     * create a fresh one.
     */
    protected void stopThread() {
        if (mhandlerThread != null) {
            mhandlerThread.getLooper().quit();
            mhandlerThread.quit();
            mhandlerThread.interrupt();
            mhandlerThread = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The window flags need API 21, so older devices keep their normal status bar even when
        // fullScreen returns true.
        if(fullScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View
                    .SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        activity = (AppCompatActivity) context;
        fontUtil=FontUtil.getInstance(activity);
        if(activity instanceof BackHandlerInterf){
            backHandler = (BackHandlerInterf) activity;
            backHandler.setSelectedBack(this);
        }
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registering again here makes the fragment whose view was created last the selected back
        // target.
        if(backHandler != null) {
            backHandler.setSelectedBack(this);
        }
    }

    protected int getStatusBarHeight() {
        int result = 0;

        // Returns 0 when the platform dimension cannot be found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected boolean fullScreen() {
        return false;
    }

    public boolean onPressBack() {
        return true;
    }

}
