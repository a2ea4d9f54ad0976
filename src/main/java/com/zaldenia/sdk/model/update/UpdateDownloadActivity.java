/*
 * Downloads an update apk into the cache directory with OkHttp, showing percent progress, then
 * streams it into a PackageInstaller session and commits it. The download runs on OkHttp's
 * background thread. Every view change and the install step are posted through mainHandler to the
 * main thread. The installer reports back through a PendingIntent aimed at this activity, which
 * onNewIntent reads.
 */
package com.zaldenia.sdk.model.update;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads the bundle's download_link, showing progress, then hands the apk to the system installer. */
public class UpdateDownloadActivity extends CommonActivity<CommonPresenter> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView statusText;

    @Override
    protected Object getLayoutViewId() {
        return R.layout.activity_update_download;
    }

    @Override
    protected CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    protected void baseInit() {
        progressBar = findViewById(R.id.sp_download_progress);
        statusText = findViewById(R.id.sp_download_status);
        // Expects the intent to carry a Bundle under bundle that holds download_link; if either is
        // missing, this throws NullPointerException.
        String link = getIntent().getBundleExtra("bundle").getString("download_link");
        // The file name is fixed, so each download overwrites the previous file.
        File apk = new File(getCacheDir(), "update.apk");
        new OkHttpClient().newCall(new Request.Builder().url(link).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(R.string.sp_download_failed);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body(); OutputStream out = new FileOutputStream(apk)) {
                    // A non-2xx status becomes an IOException, so it takes the same path as a
                    // network failure and shows the failure text.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    copy(body.byteStream(), out, body.contentLength());
                    // Posted only after copy has written the whole file.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private void copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            done += n;
            // Integer percent of the reported length: 500,000 of 2,000,000 bytes gives 25. An
            // unknown length, which OkHttp reports as -1, keeps the value at 0.
            int percent = total > 0 ? (int) (done * 100 / total) : 0;
            // One post per buffer of up to 8 KiB, so a large file queues many small updates.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(percent);
                    statusText.setText(percent + "%");
                }
            });
        }
    }

    private void install(File apk) {
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        try {
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                // Writes the apk into the session under the name update.apk with its exact length.
                // This reuses copy, so the progress bar runs a second time for this step.
                try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                    copy(in, out, apk.length());
                    session.fsync(out);
                }
                Intent status = new Intent(this, UpdateDownloadActivity.class);
                // FLAG_MUTABLE lets the installer fill in its status extras, and using sessionId
                // as the request code gives each session its own PendingIntent.
                session.commit(PendingIntent.getActivity(this, sessionId, status, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
        } catch (IOException e) {
            statusText.setText(R.string.sp_download_failed);
        }
    }

    /** The installer's status: it may need the user to confirm. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the pending-user-action status is acted on: the system's confirmation screen
        // arrives as EXTRA_INTENT and is started. Other statuses are ignored.
        if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            startActivity((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
    }
}
