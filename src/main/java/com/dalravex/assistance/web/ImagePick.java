/*
 * Lets a web page pick an image through a two-item dialog: take a photo into a new cache file, or
 * pick one from the gallery. The host Activity must pass its onActivityResult here, and only on
 * RESULT_OK, and then receives the Uri through MyUri. The photo field links show() to
 * onActivityResult, so the same instance must handle both. Cancelling the dialog calls MyDismiss
 * instead.
 */
package com.dalravex.assistance.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dalravex.assistance.GlobalVariable;

import java.io.File;

/**
 * 网页选图：拍照或从相册选择；取消时调 MyDismiss
 */
public class ImagePick {

    /**
     * The host uses these codes to route results here, so they must not clash with its other
     * request codes.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_ALBUM = 102;

    private final Activity activity;
    private MyDismiss cancel;
    /**
     * Set only when the camera is chosen and never cleared, so a later camera result refers to the
     * most recent capture file.
     */
    private File photo;

    public interface MyDismiss {
        void dismiss();
    }

    public interface MyUri {
        void getUri(Uri uri);
    }

    public ImagePick(Activity activity) {
        this.activity = activity;
    }

    public void setCancel(MyDismiss cancel) {
        this.cancel = cancel;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // A millisecond timestamp name gives each capture its own file in the
                            // external cache directory.
                            photo = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? FileProvider.getUriForFile(activity, GlobalVariable.authorities, photo) : Uri.fromFile(photo);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            activity.startActivityForResult(intent, REQUEST_CAMERA);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (cancel != null) {
                            cancel.dismiss();
                        }
                    }
                })
                .show();
    }

    /** 只在 RESULT_OK 时调用 */
    public void onActivityResult(int requestCode, int resultCode, Intent data, MyUri cb) {
        if (requestCode == REQUEST_CAMERA && photo != null) {
            cb.getUri(Uri.fromFile(photo));
        } else {
            // Gallery results give data.getData(); any other request code or null data passes
            // null, so cb is called in every case.
            cb.getUri(requestCode == REQUEST_ALBUM && data != null ? data.getData() : null);
        }
    }
}
