/*
 * Runs a capture flow in one activity whose three fragments, a CameraFragment, a CropFragment and
 * a ResultFragment, share a single frame container. onCreate locks portrait, checks camera and
 * image-read permissions and either posts a delayed task or asks for them, and
 * onRequestPermissionsResult posts the same task unless the camera was refused. The show methods
 * switch screens by hiding and showing fragments that are added once, so each keeps its view and
 * state. A gallery result stored in photoUri is pushed to the CropFragment, and the result
 * launcher and back callback are made at construction.
 */
package com.syvorio.barosem.view.ocr;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvorio.barosem.R;

import app.ocr.MultiTaskRunnable;

import app.base.BaseActivity;
import app.helper.WindowHelper;

import app.camera.OcrClickListener;
import app.camera.OcrTabsKt;
import app.camera.CameraFragment;
import app.camera.CropFragment;
import app.camera.ResultFragment;

import callbacks.ResultHandler;

public final class OcrActivity extends BaseActivity {
    public static final int FLAG_NONE;
    public FragmentTransaction fragmentTransaction;
    public ConstraintLayout layoutRoot;
    public Uri photoUri;
    public Uri cropUri;
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to this activity's own request.
     */
    public final int permissionRequestCode;
    public final Point displaySize;
    public final Point cropSize;
    /**
     * Holds the CameraFragment; the three buttons each bind a listener to it with codes 1, 2 and
     * 3.
     */
    public final CameraFragment ocrFragment;
    /**
     * Holds the CropFragment; onActivityResult reruns its hidden-state hook when photoUri changes.
     */
    public final CropFragment cameraFragment;
    public final ResultFragment resultFragment;
    public final String photoFileName;
    public final String cropFileName;
    /**
     * Stays -1 until assigned and is returned as "ORIENTATION" when the camera permission is
     * refused.
     */
    public int orientation;
    public String pageName;
    public final ActivityResultLauncher activityLauncher;
    public final OcrBackCallback backPressedCallback;

    static {
        FLAG_NONE = 0;
    }

    public OcrActivity() {
        super();
        this.permissionRequestCode = 10000;
        this.displaySize = new Point();
        this.cropSize = new Point();
        this.ocrFragment = new CameraFragment();
        this.cameraFragment = new CropFragment();
        this.resultFragment = new ResultFragment();
        this.photoFileName = "AIMATH_PHOTO.JPG";
        this.cropFileName = "AIMATH_CROP.JPG";
        this.orientation = -1;
        this.pageName = "";
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ResultHandler resultHandler = new ResultHandler(4, this);
        // Registration happens here because launchers must be registered before the activity is
        // started.
        this.activityLauncher = registerForActivityResult(contract, resultHandler);
        // Registered with the dispatcher in onCreate, not here.
        this.backPressedCallback = new OcrBackCallback(this, 2);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String android = Build.MODEL;
        if (android.indexOf("sdk") > -1) {
            // isEmulator is inherited; an emulator model name containing "sdk" sets it.
            this.isEmulator = true;
        }
        // Color 0 is fully transparent, so the window draws no background of its own behind the
        // fragments.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowHelper.hideSystemBars(this.getWindow());
        int configuration = this.getResources().getConfiguration().orientation;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_ocr);

        Intent intent = this.getIntent();
        int cameraPermission = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
        int storagePermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        // READ_MEDIA_IMAGES exists from API 33; below that it counts as 0 (PERMISSION_GRANTED), so
        // only the camera and storage checks decide.
        int permission = Build.VERSION.SDK_INT >= 33
                ? ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES")
                : 0;
        // -1 is PERMISSION_DENIED; with nothing denied, the task runs 300 ms later on the main
        // thread, otherwise the delayed task is left to onRequestPermissionsResult.
        if (cameraPermission != -1 && storagePermission != -1 && permission != -1) {
            new Handler(Looper.getMainLooper()).postDelayed(new MultiTaskRunnable(this, 6, intent), 300L);
        } else {
            // Asks for the full set in one request; the answer comes back tagged with
            // permissionRequestCode.
            this.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES"}, this.permissionRequestCode);
        }
        View layoutView = findViewById(R.id.layout);
        this.layoutRoot = ((ConstraintLayout) layoutView);

        View imageView = findViewById(R.id.imageView);
        ImageView image = (ImageView) imageView;

        View button = findViewById(R.id.btn1);
        ((Button) button).setOnClickListener(new OcrClickListener(this.ocrFragment, 1));

        button = findViewById(R.id.btn2);
        ((Button) button).setOnClickListener(new OcrClickListener(this.ocrFragment, 2));

        button = findViewById(R.id.btn3);
        ((Button) button).setOnClickListener(new OcrClickListener(this.ocrFragment, 3));

        // Bound to the activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        this.getOnBackPressedDispatcher().addCallback(this, this.backPressedCallback);
    }

    /**
     * Hides the two other fragments if they were added, adds this one on first use, and shows it;
     * fragments are never removed, so switching back restores their state. Each call replaces
     * fragmentTransaction with a new transaction.
     */
    public final void showOcrFragment() {
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = supportFragmentManager.beginTransaction();

        if (this.cameraFragment.isAdded()) {
            this.fragmentTransaction.hide(this.cameraFragment);
        }
        if (this.resultFragment.isAdded()) {
            this.fragmentTransaction.hide(this.resultFragment);
        }
        if (!this.ocrFragment.isAdded()) {
            this.fragmentTransaction.add(R.id.frameLayout, this.ocrFragment);
        }
        this.fragmentTransaction.show(this.ocrFragment);
        // Allowing state loss, a call after onSaveInstanceState does not throw.
        this.fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Same hide-add-show sequence as showOcrFragment, with the CropFragment held in cameraFragment
     * as the visible one.
     */
    public final void showCameraFragment() {
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = supportFragmentManager.beginTransaction();

        if (this.ocrFragment.isAdded()) {
            this.fragmentTransaction.hide(this.ocrFragment);
        }
        if (this.resultFragment.isAdded()) {
            this.fragmentTransaction.hide(this.resultFragment);
        }
        if (!this.cameraFragment.isAdded()) {
            this.fragmentTransaction.add(R.id.frameLayout, this.cameraFragment);
        }
        this.fragmentTransaction.show(this.cameraFragment);
        this.fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Same sequence again, leaving only the ResultFragment visible.
     */
    public final void showResultFragment() {
        FragmentManager supportFragmentManager2 = this.getSupportFragmentManager();
        this.fragmentTransaction = supportFragmentManager2.beginTransaction();

        if (this.ocrFragment.isAdded()) {
            this.fragmentTransaction.hide(this.ocrFragment);
        }
        if (this.cameraFragment.isAdded()) {
            this.fragmentTransaction.hide(this.cameraFragment);
        }
        if (!this.resultFragment.isAdded()) {
            this.fragmentTransaction.add(R.id.frameLayout, this.resultFragment);
        }
        this.fragmentTransaction.show(this.resultFragment);
        this.fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop screen's gallery pick replaces the picture it shows; a cancelled pick changes nothing.
        if (requestCode == OcrTabsKt.REQUEST_CODE_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            this.photoUri = data.getData();
            // Called directly, with no fragment transaction, so the CropFragment handles the new
            // photoUri as if it had just been shown.
            this.cameraFragment.onHiddenChanged(false);
        }
    }

    @Override
    public final void finish() {
        super.finish();
        // Run after finish so the closing activity uses no exit animation.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Toast duration 1 is LENGTH_LONG. A refused camera ends the activity at once; a refused
        // image permission only shows a toast (the camera-denied text) and the loop goes on.
        if (requestCode == this.permissionRequestCode) {
            int length = permissions.length;
            for (int index = 0; index < length; ++index) {
                if ("android.permission.CAMERA".equals(permissions[index]) && grantResults[index] == -1) {
                    Toast.makeText(this, this.getString(R.string.permission_camera_deny), 1).show();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("ORIENTATION", this.orientation);
                    resultIntent.putExtra("PAGE", "/selectLearning");
                    // -1 is RESULT_OK, so the caller gets a normal result pointing it to
                    // "/selectLearning" with the current orientation; the return skips the delayed
                    // task.
                    this.setResult(-1, resultIntent);
                    this.finish();
                    return;
                }
                // Checks the image-read permission used by this API level: READ_EXTERNAL_STORAGE
                // below 33, READ_MEDIA_IMAGES from 33.
                if (Build.VERSION.SDK_INT < 33
                        ? "android.permission.READ_EXTERNAL_STORAGE".equals(permissions[index]) && grantResults[index] == -1
                        : "android.permission.READ_MEDIA_IMAGES".equals(permissions[index]) && grantResults[index] == -1) {
                    Toast.makeText(this, this.getString(R.string.permission_camera_deny), 1).show();
                }
            }

            // Reached only when the camera was not refused; posts the same 300 ms task as onCreate
            // with the launching intent.
            new Handler(Looper.getMainLooper()).postDelayed(new MultiTaskRunnable(this, 6, getIntent()), 300L);
        }
    }
}
