/*
 * Plays one camera's live stream at a time and lets the user switch cameras from a menu. The
 * camera list is read once in onCreate. onStart then builds a VideoAdSlot, which places its player
 * in play_view through getAdParent, and selects camera selectItem. Slot callbacks show or hide the
 * toolbar and set isStop, which onStop reads to decide whether to stop playback, so a full-screen
 * stream keeps playing when this fragment stops. The slot is destroyed with the view and rebuilt
 * by the next onStart.
 */
package com.dalravex.assistance.home.sgai.camera;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.noober.menu.FloatMenu;
import com.noober.menu.MenuItem;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.basefragment.BaseFragment;
import com.dalravex.assistance.home.sgai.video.VideoAdSlot;
import com.dalravex.assistance_core.dbbean.DevicesEntity;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayOnlineFragment extends BaseFragment implements VideoAdSlot.AdSDKSlotListener {
    protected Toolbar toolbar;
    protected ImageView icon_settiing;
    private VideoAdSlot mVideoAdSlot;
    private CameraInfoManager mCameraInfoManager;
    private List<DevicesEntity> mCameraList;
    /**
     * True except between onClickFullScreen and onBackToSmallScreen; onStop stops the stream only
     * while it is true.
     */
    private boolean isStop = true;
    private LinearLayout top_toolbar_layout;
    private LinearLayout bg_image_layout;
    private ViewGroup mViewGroup;
    /**
     * Index into mCameraList of the camera being played. It outlives the view, so a rebuilt slot
     * plays the same camera again.
     */
    private int selectItem = 0;
    protected TextView titleTextV;
    protected View viewTop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraInfoManager = new CameraInfoManager();
        mCameraList = mCameraInfoManager.getCameraDevicesList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_camera_sgai, container, false);
        viewTop = view.findViewById(R.id.viewTop);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        viewTop.setLayoutParams(layoutParams);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleTextV = (TextView) view.findViewById(com.dalravex.assistance.sgai.R.id.titleTextV);
        top_toolbar_layout = (LinearLayout) view.findViewById(R.id.top_toolbar_layout);
        icon_settiing = (ImageView) view.findViewById(R.id.icon_settiing);
        icon_settiing.setImageResource(R.mipmap.home_more);
        icon_settiing.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                popWindow(v);
            }
        });
        bg_image_layout = (LinearLayout) view.findViewById(R.id.bg_image_layout);
        mViewGroup = (ViewGroup) view.findViewById(R.id.play_view);
        // The background image shows until checkCamer picks a camera, and it stays if the camera
        // list is empty.
        bg_image_layout.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle("");
        toolbar.setVisibility(View.VISIBLE);
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The slot is built once per view, and only when at least one camera exists. With an empty
        // list no player is made and the background image stays.
        if (mVideoAdSlot == null && mCameraList.size() > 0) {
            mVideoAdSlot = new VideoAdSlot(mCameraInfoManager, this);
            checkCamer(true,selectItem);
        }
    }

    /**
     * Builds one menu item per camera, in list order, so a clicked position is also the index into
     * mCameraList. View.getDisplay needs API 17, hence the annotation here and on the click
     * handler.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void popWindow(View view) {
        Point p = new Point();
        view.getDisplay().getSize(p);
        int width = p.x;
        // p.x keeps the full display width while p.y is replaced, so the point passed to show lies
        // at the right edge, getStatusBarHeight() + 56 down.
        p.y = getStatusBarHeight() + 56;
        FloatMenu menu = new FloatMenu(getActivity(), view);
        List<MenuItem> list = new ArrayList<>();
        for (int i = 0; i < mCameraList.size(); i++) {
            MenuItem item = new MenuItem();
            item.setItem(mCameraList.get(i).getLabel());
            list.add(item);
        }
        // Menu width is a third of the display: a 1080-pixel-wide display gives 360.
        menu.items(list, width / 3);
        menu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View item, int position) {
                // Picking the camera that is already playing does nothing, so its stream is not
                // restarted.
                if (position != selectItem) {
                    checkCamer(false, position);
                }
            }
        });
        menu.show(p);
    }

    /**
     * Switches playback to the camera at position. Callers pass an index from mCameraList and call
     * this only once mVideoAdSlot exists. isInit is true for the first pick from onStart, when
     * nothing is playing yet, so stop is skipped; a menu pick stops the current stream before the
     * new device id is set.
     */
    private void checkCamer(boolean isInit,int position) {
        selectItem = position;
        titleTextV.setText(mCameraList.get(selectItem).getLabel());
        //重置
        bg_image_layout.setVisibility(View.GONE);
        if (!isInit) mVideoAdSlot.stop();
        mVideoAdSlot.setmDeviceID(mCameraList.get(selectItem).getInside_id());
        // With a single camera there is nothing to switch to, so the menu icon is hidden.
        if (mCameraList.size() == 1) {
            icon_settiing.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        // A full-screen stream (isStop false) is left playing.
        if (isStop && mVideoAdSlot != null) mVideoAdSlot.stop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The player lives in this view's play_view: a new view gets a new player in onStart,
        // which selects selectItem again.
        if (mVideoAdSlot != null) mVideoAdSlot.destroy();
        mVideoAdSlot = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // onDestroyView has usually already destroyed and cleared the slot, so this acts only when
        // the slot is still set.
        if (mVideoAdSlot != null) mVideoAdSlot.destroy();
        super.onDestroy();
    }

    @Override
    public ViewGroup getAdParent() {
        // Returns play_view, the container in which the slot places its player.
        return mViewGroup;
    }

    @Override
    public void onClickVideo(String url) {

    }

    @Override
    public void onAdVideoLoadComplete() {

    }

    @Override
    public void onAdVideoLoadFailed() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickFullScreen() {
        // Keeps onStop from stopping the stream while it plays full screen.
        isStop = false;
    }

    @Override
    public void onBackToSmallScreen() {
        isStop = true;
    }

    @Override
    public void onClickVideoView(boolean isExtand) {
        // The toolbar follows the player's controls: it is shown when they expand and hidden
        // otherwise, and it is hidden again when play is pressed.
        if (isExtand) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickPlayBtn() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onAdVideoLoadSuccess() {

    }
}
