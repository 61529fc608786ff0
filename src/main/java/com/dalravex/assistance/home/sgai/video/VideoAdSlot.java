/*
 * Builds a small player inside the parent view that the listener provides: a black text area
 * stands for the picture, and a half-transparent bar at the bottom holds the play and full-screen
 * buttons. setmDeviceID fetches the stream address on a new thread and posts the answer to the
 * main thread, where it is shown and reported to the listener. A load counter shared by
 * setmDeviceID and stop lets only the newest load answer. destroy stops playback, leaves full
 * screen and removes the player from its parent.
 */
package com.dalravex.assistance.home.sgai.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravex.assistance.home.sgai.camera.CameraInfoManager;

/**
 * The live player built in AdSDKSlotListener.getAdParent(): asks the camera service for the chosen
 * camera's stream and shows which camera plays (a plain picture, no decoder). A tap on the picture
 * shows or hides the play / full-screen bar. Every callback comes on the main thread.
 */
public class VideoAdSlot {

    public interface AdSDKSlotListener {
        ViewGroup getAdParent();

        void onClickVideo(String url);

        void onAdVideoLoadComplete();

        void onAdVideoLoadFailed();

        void onClickFullScreen();

        void onBackToSmallScreen();

        void onClickVideoView(boolean isExtand);

        void onClickPlayBtn();

        void onAdVideoLoadSuccess();
    }

    private final CameraInfoManager mCameraInfoManager;
    private final AdSDKSlotListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout mPlayerView;
    private final TextView mVideoView;
    private final LinearLayout mControlBar;
    private final TextView mFullScreenBtn;
    private String mDeviceID;
    /** counts loads and stops, so that the answer of an older load is dropped */
    private int mLoadCount;
    private boolean isFullScreen;

    public VideoAdSlot(CameraInfoManager manager, AdSDKSlotListener listener) {
        mCameraInfoManager = manager;
        mListener = listener;
        // The views are made with the context of the parent from getAdParent, and the finished
        // player is added to getAdParent again at the end of the constructor.
        Context context = listener.getAdParent().getContext();
        mPlayerView = new FrameLayout(context);
        mVideoView = new TextView(context);
        mVideoView.setGravity(Gravity.CENTER);
        mVideoView.setTextColor(Color.WHITE);
        mVideoView.setBackgroundColor(Color.BLACK);
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExtand is true when the bar was hidden before this tap. The first tap shows
                // the bar and tells the listener true; a second tap hides it and reports false.
                boolean isExtand = mControlBar.getVisibility() != View.VISIBLE;
                mControlBar.setVisibility(isExtand ? View.VISIBLE : View.GONE);
                mListener.onClickVideoView(isExtand);
            }
        });
        mPlayerView.addView(mVideoView);
        // This must exist before addButton runs, because addButton adds each button to this bar.
        mControlBar = new LinearLayout(context);
        // ARGB: half-transparent black.
        mControlBar.setBackgroundColor(0x80000000);
        TextView playBtn = addButton(context, "播放");
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickPlayBtn();
                // Replays the last chosen camera with a fresh load. If no camera has been chosen
                // yet, only the listener hears the tap.
                if (mDeviceID != null) setmDeviceID(mDeviceID);
            }
        });
        mFullScreenBtn = addButton(context, "全屏");
        mFullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!isFullScreen);
            }
        });
        mPlayerView.addView(mControlBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        listener.getAdParent().addView(mPlayerView);
    }

    private TextView addButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(30, 20, 30, 20);
        mControlBar.addView(button);
        return button;
    }

    private void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        mFullScreenBtn.setText(fullScreen ? "退出全屏" : "全屏");
        // The player's context has to be an Activity, because full screen is set on that
        // activity's window.
        Activity activity = (Activity) mPlayerView.getContext();
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mListener.onClickFullScreen();
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mListener.onBackToSmallScreen();
        }
    }

    /** Plays the live stream of the camera with this device id. */
    public void setmDeviceID(final String deviceId) {
        mDeviceID = deviceId;
        // Each load takes a new number, and its answer is kept only if no later load or stop has
        // run. For example, loads of cameras A and then B take 1 and 2, so A's late answer sees 2
        // and is dropped.
        final int load = ++mLoadCount;
        mVideoView.setText("正在加载 " + deviceId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because getLiveStream waits on the network.
                final String url = mCameraInfoManager.getLiveStream(deviceId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != mLoadCount) return;
                        if (url != null) {
                            mVideoView.setText("直播 " + deviceId + "\n" + url);
                            mListener.onAdVideoLoadSuccess();
                        } else {
                            mVideoView.setText("加载失败 " + deviceId);
                            mListener.onAdVideoLoadFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /** Stops the stream; the play button starts it again. */
    public void stop() {
        // Raising the counter means a load still in flight is ignored when its answer arrives.
        mLoadCount++;
        mVideoView.setText("已停止 " + mDeviceID);
    }

    public void destroy() {
        stop();
        // Leaving full screen first clears the window flag and tells the listener before the
        // player is removed.
        if (isFullScreen) setFullScreen(false);
        ((ViewGroup) mPlayerView.getParent()).removeView(mPlayerView);
    }
}
