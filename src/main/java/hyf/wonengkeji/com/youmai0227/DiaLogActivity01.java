/*
 * Downloads an APK from the URL passed as the string extra "3" and hands it to the system
 * installer. onCreate finds the views and calls startDownload at once. startDownload checks the
 * URL, picks a target file and starts a worker thread. On that thread, download streams the
 * response into the file and posts progress to the UI thread, and on success installApk opens the
 * package through a FileProvider content URI. Any failure along the way ends in setFail, which
 * leaves the screen open with a failure message.
 */
package hyf.wonengkeji.com.youmai0227;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import hyf.wonengkeji.com.util.HyfToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的apk（extra "3" = apk_url），下载完成后请求系统安装。
 */
public class DiaLogActivity01 extends Activity {
    private TextView tv_progress;
    private ProgressBar progressBar;
    /**
     * Read once in onCreate; a null or empty value makes startDownload fail at once without
     * touching the network.
     */
    private String apkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dia_log01);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        apkUrl = getIntent().getStringExtra("3");
        startDownload();
    }

    /**
     * Only the back row is handled; any other view id falls through with no effect.
     */
    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    private void startDownload() {
        if (apkUrl == null || apkUrl.equals("")) {
            setFail();
            return;
        }
        tv_progress.setText("正在下载新版本...");
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal cache folder is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getCacheDir();
        }
        // The file name is fixed, so each download overwrites the previous APK instead of piling
        // up copies.
        final File apk = new File(dir, "youmai.apk");
        // Network I/O has to stay off the main thread, so every view change from here on is posted
        // back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(apk);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_progress.setText("下载完成");
                            installApk(apk);
                        }
                    });
                } catch (Exception e) {
                    // Any exception from download lands here, including the one thrown for a
                    // non-200 status, and becomes the failure message on the UI thread.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setFail();
                        }
                    });
                }
            }
        }).start();
    }

    private void download(File apk) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length. In that case the loop still
            // writes the file but never updates the bar or the percentage.
            final int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[8192];
                int n;
                int done = 0;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // Multiplying by 100L keeps the product in long. For 30,000,000 of
                        // 40,000,000 bytes done, 3,000,000,000 would overflow int, while the long
                        // math gives 75.
                        final int percent = (int) (done * 100L / total);
                        // One UI post per chunk of up to 8 KB; percent is final so each posted
                        // runnable keeps its own chunk's value.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(percent);
                                tv_progress.setText("正在下载新版本..." + percent + "%");
                            }
                        });
                    }
                }
            } finally {
                // Runs in finally, so a failed read or write still closes the file and the
                // response stream before the exception reaches startDownload.
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void installApk(File apk) {
        Uri uri = FileProvider.getUriForFile(this, "hyf.wonengkeji.com.youmai0227.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The installer gets read access to the content URI only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
            // Finishes only after the installer intent was started; if starting it throws, the
            // screen stays open and shows a toast instead.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            HyfToast.showToast(this, "无法打开安装程序");
        }
    }

    private void setFail() {
        tv_progress.setText("下载失败，请稍后重试");
        HyfToast.showToast(this, "下载失败，请稍后重试");
    }
}
