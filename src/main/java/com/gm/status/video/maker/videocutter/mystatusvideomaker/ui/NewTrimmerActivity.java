/*
 * Hosts a K4LVideoTrimmer for one video and routes the trimmed clip on to preview or sharing.
 * onCreate reads the video path and an integer "type" from the launching intent and maps type to a
 * clip length limit in seconds. It stores that limit, the type and a target share package in the
 * "prefs" preferences, which the dialog and getResult read back later. For types 0 to 3 and 21 a
 * dialog offers trimming here or sending the whole video to BulkActivity. onTrimStarted shows a
 * blocking progress dialog, and getResult, cancelAction or onError closes it.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.gm.status.video.maker.videocutter.mystatusvideomaker.R;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.fancyDialogLib.FancyDialog;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.K4LVideoTrimmer;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.interfaces.OnK4LVideoListener;
import com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.videoTrimmer.interfaces.OnTrimVideoListener;

import java.io.File;

public class NewTrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener {
    private K4LVideoTrimmer mVideoTrimmer;
    private String path="";
    /**
     * Clip limit in seconds passed to the trimmer; the value 100000 also marks type 4 for
     * getResult.
     */
    private int duration ;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        // A policy built with no detections enabled replaces the process-wide VM policy, so no VM
        // violations are reported afterwards.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent intent = getIntent();
        if (intent != null) {
            // May be null if the extra is absent; that case is handled where the trimmer is
            // configured.
            path = intent.getStringExtra("EXTRA_VIDEO_PATH");
            // A missing "type" extra defaults to 0.
            int type = intent.getIntExtra("type",0);
            switch (type){
                case 0:
                    duration = 30;
                    // "max" is stored one below the limit, e.g. type 0 gives duration 30 and max
                    // 29; the dialog passes max to BulkActivity as "span".
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("max",duration-1).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("case",0).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putString("package","com.whatsapp").apply();
                    showDialogue(this);
                    break;
                case 1:
                    duration = 40;
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("max",duration-1).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("case",1).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putString("package","none").apply();
                    showDialogue(this);
                    break;
                case 2:
                    duration = 15;
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("max",duration-1).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("case",2).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putString("package","com.instagram.android").apply();
                    showDialogue(this);
                    break;
                case 3:
                    duration = 10;
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("max",duration-1).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("case",3).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putString("package","none").apply();
                    showDialogue(this);
                    break;
                case 4:
                    // Type 4 stores max equal to duration and shows no dialog, so the user goes
                    // straight to trimming; getResult sends its output to preview only.
                    duration = 100000;
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("max",duration).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("case",4).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putString("package","none").apply();
                    break;
                // Any type not listed leaves duration at 0 and writes nothing to prefs.
                case 21:
                    duration = 150;
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("max",duration-1).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putInt("case",21).apply();
                    getSharedPreferences("prefs",MODE_PRIVATE).edit().putString("package","none").apply();
                    showDialogue(this);
                    break;
            }
        }else {
            // Without an intent the path falls back to the storage root with a 10-second limit.
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
            duration = 10;
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));
        mVideoTrimmer = findViewById(R.id.timeLine);
        // The trimmer is set up only when both the view and a path exist; otherwise only a toast
        // is shown.
        if (mVideoTrimmer != null && path != null) {
            mVideoTrimmer.setMaxDuration(duration);
            // Trimmed files go to a folder named after app_name under external storage.
            mVideoTrimmer.setDestinationPath(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/");
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            // The path string is handed over as parsed; the Uri.fromFile branch is taken only when
            // parsing yields null.
            Uri uri = Uri.parse(path);
            if(uri!=null)
                mVideoTrimmer.setVideoURI(Uri.parse(path));
            else {
                mVideoTrimmer.setVideoURI(Uri.fromFile(new File(path)));
                Toast.makeText(this, "failed to parse path", Toast.LENGTH_SHORT).show();
            }
            mVideoTrimmer.setVideoInformationVisibility(true);
        }else
            Toast.makeText(this, "Video grabbing failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Negative starts BulkActivity and finishes; positive does nothing, so the user stays on the
     * trimmer. Builder errors are only logged.
     */
    private void showDialogue(NewTrimmerActivity mContext){
        try {
            new FancyDialog.Builder(mContext)
                    .setTitle("Share MODE")
                    .setMessage("select a mode to share your Video, Full video mode will crop full video in parts of "+duration +" seconds each")
                    .setPositiveBtnText("Trim Video")
                    .setNegativeBtnText("Full Video")
                    .isCancellable(false)
                    .setGifResource(R.drawable.gif1)
                    .isCancellable(true)
                    .OnNegativeClicked(()-> {
                        Intent bulkIntent = new Intent(getApplicationContext(), BulkActivity.class);
                        // span defaults to 40 if "max" was never written.
                        bulkIntent.putExtra("span",getSharedPreferences("prefs",MODE_PRIVATE).getInt("max",40));
                        // The video path is read from preferences under "EXTRA_VIDEO_PATH", not
                        // from the path field filled in onCreate.
                        bulkIntent.putExtra("EXTRA_VIDEO_PATH",getSharedPreferences("prefs",MODE_PRIVATE).getString("EXTRA_VIDEO_PATH", null));
                        startActivity(bulkIntent);
                        finish();
                    })
                    .OnPositiveClicked(() -> {

                    })
                    .build();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed here so the dialog window is not left attached to a destroyed activity.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {
        // A null URI or URI path is ignored, and the progress dialog is left as is.
        if(uri!=null && uri.getPath()!=null){
            try {
                mProgressDialog.cancel();
                // Type 4 opens preview only if the file exists; otherwise it returns with nothing
                // else done.
                if(duration==100000){
                    if(new File(uri.getPath()).exists()){
                        Intent previewIntent = new Intent(getApplicationContext(),PreviewActivity.class);
                        previewIntent.putExtra("path",uri.getPath());
                        startActivity(previewIntent);
                        finish();
                    }
                    return;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                // The package saved in onCreate picks the route; "none" means no specific target
                // app.
                final String sharePackage = getSharedPreferences("prefs",MODE_PRIVATE).getString("package","com.whatsapp");
                try {
                    File clip = new File(uri.getPath());
                    // A named package that is installed gets a share intent limited to it; a named
                    // package that is missing gets a toast and a chooser. Both start preview and
                    // finish first when the file exists, then still launch sharing with request
                    // code 101.
                    if (!sharePackage.equals("none")) {
                        if (isAppInstalled(sharePackage)) {
                            if (clip.exists()){
                                Intent previewIntent = new Intent(getApplicationContext(),PreviewActivity.class);
                                previewIntent.putExtra("path",uri.getPath());
                                startActivity(previewIntent);
                                finish();
                            }else
                                Toast.makeText(this, "file not found", Toast.LENGTH_SHORT).show();
                            share.setPackage(getSharedPreferences("prefs",MODE_PRIVATE).getString("package","com.whatsapp"));
                            // The content URI uses authority packageName + ".provider";
                            // getUriForFile throws for a file outside the provider's configured
                            // paths, and that exception is caught below.
                            share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getApplicationContext(),getPackageName()+".provider",clip));
                            startActivityForResult(share,101);
                        }
                        else {
                            if (clip.exists()){
                                Intent previewIntent = new Intent(getApplicationContext(),PreviewActivity.class);
                                previewIntent.putExtra("path",uri.getPath());
                                startActivity(previewIntent);
                                finish();
                            }else
                                Toast.makeText(this, "file not found", Toast.LENGTH_SHORT).show();
                            runOnUiThread(()-> Toast.makeText(this, "App not found please choose another app", Toast.LENGTH_SHORT).show());
                            share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getApplicationContext(),getPackageName()+".provider",clip));
                            startActivityForResult(Intent.createChooser(share,"Share using"),101);
                        }
                    } else {
                        // With package "none", preview is started with paths_status set to false,
                        // then a chooser is launched without waiting for a result.
                        if (clip.exists()) {
                            Intent previewIntent = new Intent(getApplicationContext(), PreviewActivity.class);
                            previewIntent.putExtra("paths_status", false);
                            previewIntent.putExtra("path", uri.getPath());
                            startActivity(previewIntent);
                            finish();
                        } else
                            Toast.makeText(this, "file not found", Toast.LENGTH_SHORT).show();
                        share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getApplicationContext(),getPackageName()+".provider",clip));
                        startActivity(Intent.createChooser(share,"Share using"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * getPackageInfo throws when the package is not found; any exception counts as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }
    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        mVideoTrimmer.destroy();
        finish();
    }
    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();
    }

    @Override
    public void onVideoPrepared() {
    }
}
