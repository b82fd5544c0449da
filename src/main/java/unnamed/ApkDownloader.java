/*
 * Downloads an update APK and starts its installation, either through the system DownloadManager
 * or through an in-app LiteHttp transfer on a worker thread, as chosen once in the constructor. On
 * the DownloadManager path, startDownload enqueues the request and saves its id to preferences,
 * and DownloadCompleteReceiver, registered by registerReceiver, installs the file when that id
 * finishes successfully. On the in-app path, the transfer's own completion callback installs the
 * file, and the isDownloading flag tracks the transfer. installApk launches the installer only for
 * a non-empty file whose signatures match the running app's, and isFinished reports the state of
 * whichever path is active.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.network.LiteHttp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 更新下载
 */

public class ApkDownloader {

    public static final String APK_SUFFIX = ".apk";

    public static final int MB_BYTES = 1024 * 1024;

    public static final int KB_BYTES = 1024;

    public static final String DOWNLOAD_ID_KEY = "downloadId";

    /**
     * Up to two decimals with trailing zeros dropped, so 1.5 prints as 1.5 and 2.0 as 2.
     */
    static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.##");

    public static final String DOWNLOAD_DIR = Environment.DIRECTORY_DOWNLOADS;

    private Context context;

    private DownloadManager downloadManager;

    private DownloadStatusQuery statusQuery;

    private DownloadCompleteReceiver receiver;

    /**
     * Id of the DownloadManager job to watch, persisted under DOWNLOAD_ID_KEY so that a new
     * instance keeps tracking a download enqueued earlier.
     */
    private long downloadId;

    private DownloadListener listener;

    /**
     * Name of the APK in the downloads directory, used both as the DownloadManager destination and
     * by getDestinationPath, so both paths write and install the same file.
     */
    private String fileName;

    /**
     * 是否使用系统下载管理器，默认不采用
     */
    private boolean useSystemManager = false;

    /**
     * Set and cleared only on the in-app path, and read by isFinished when DownloadManager is not
     * used.
     */
    private boolean isDownloading = false;

    public ApkDownloader(Context context, String name) {
        this.context = context;
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.statusQuery = new DownloadStatusQuery(downloadManager);
        this.downloadId = PreferenceUtils.getLong(context, DOWNLOAD_ID_KEY);
        // A null or empty name falls back to the app name plus ".apk".
        this.fileName = TextUtils.isEmpty(name) ? this.context.getString(R.string.app_name) + APK_SUFFIX : name;
        // Overrides the field's false default, and the choice holds for the life of this instance.
        this.useSystemManager = DownloadManagerUtils.isAvailable(this.context);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The receiver exists only on the DownloadManager path, and unregisters itself when its
     * download ends. The in-app path installs from its own completion callback.
     */
    public void registerReceiver() {
        if (useSystemManager) {
            receiver = new DownloadCompleteReceiver();
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    public void startDownload(final String url) {
        // The public downloads directory is created if needed before either path writes into it;
        // the result of mkdirs is not checked.
        File downloadPath = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR);
        if (!(downloadPath.exists() && downloadPath.isDirectory())) {
            downloadPath.mkdirs();
        }

        if (useSystemManager) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(DOWNLOAD_DIR, fileName);
            request.setTitle(context.getString(R.string.app_name));
            request.setDescription(context.getString(R.string.app_name) + "下载中...");
            // The notification stays after completion, and the next line hides the file from the
            // Downloads app list.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            request.setMimeType("application/" + context.getPackageName() + ".download.file");
            // enqueue returns at once; completion arrives later as ACTION_DOWNLOAD_COMPLETE, which
            // is only seen if registerReceiver has been called.
            downloadId = downloadManager.enqueue(request);
            // Saved so that a later instance, through its constructor, can query and match this
            // download.
            PreferenceUtils.putLong(context, DOWNLOAD_ID_KEY, downloadId);
        } else {
            // Set before the thread starts so isFinished reports true at once, not only after the
            // first progress callback.
            isDownloading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new LiteHttp.Builder().method(LiteHttp.Method.GET).url(url)
                                .streamProvider(new LiteHttp.StreamProvider() {
                                    @Override
                                    public InputStream getInputStream() {
                                        return null;
                                    }

                                    @Override
                                    public OutputStream getOutputStream() {
                                        OutputStream outputStream = null;
                                        File file = new File(getDestinationPath());
                                        // If the file cannot be opened, null is returned and
                                        // isDownloading is cleared.
                                        try {
                                            // An existing file at this path is replaced.
                                            outputStream = new FileOutputStream(file);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            isDownloading = false;
                                        }
                                        return outputStream;
                                    }
                                })
                                .progressListener(new LiteHttp.ProgressListener() {
                                    @Override
                                    public void onProgress(OutputStream outputStream, InputStream inputStream, long totalSize, long transferredSize, int percentage) {
                                        // Re-set on every progress step; progress is only logged,
                                        // not passed to the listener.
                                        isDownloading = true;
                                        Logger.debug("total = " + totalSize + ", current = " + transferredSize + ", progress = " + percentage);
                                    }

                                    @Override
                                    public void onComplete() {
                                        isDownloading = false;
                                        File file = new File(getDestinationPath());
                                        // The finished file is made read-only before installApk
                                        // checks its size and signatures.
                                        file.setWritable(false);
                                        // Runs on the worker thread, and the listener is not
                                        // called on this path.
                                        installApk(context, getDestinationPath());
                                    }
                                })
                                .execute();
                    } catch (Exception e) {
                        // Any failure of the transfer ends here: it is printed, the flag is
                        // cleared and nothing is installed.
                        e.printStackTrace();
                        isDownloading = false;
                    }
                }
            }).start();
        }
    }

    /**
     * Joins the external storage root, the downloads directory name and fileName, giving for
     * example <root>/Download/<fileName>.
     */
    public String getDestinationPath() {
        return new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator)
                .append(DOWNLOAD_DIR)
                .append(File.separator)
                .append(fileName)
                .toString();
    }

    /**
     * Uses the largest unit the size reaches: 1536 bytes gives 1.5K, 2621440 gives 2.5M and 500
     * gives 500B, while zero or negative sizes give 0M.
     */
    public CharSequence formatSize(long bytes) {
        if (bytes <= 0) {
            return "0M";
        }
        if (bytes >= MB_BYTES) {
            return new StringBuilder(16)
                    .append(SIZE_FORMAT.format((double) bytes / MB_BYTES))
                    .append("M");
        }
        if (bytes >= KB_BYTES) {
            return new StringBuilder(16)
                    .append(SIZE_FORMAT.format((double) bytes / KB_BYTES))
                    .append("K");
        }
        return bytes + "B";
    }

    /**
     * Truncates toward zero and caps at 100: 30 of 120 gives 25%, 1 of 3 gives 33%, and any
     * non-positive input gives 0%.
     */
    public String formatProgress(long current, long total) {
        int progress = 0;
        if (current > 0 && total > 0) {
            progress = current > total ? 100 : (int) ((double) current / total * 100);
        }
        return new StringBuilder(16).append(progress).append("%").toString();
    }

    /**
     * Returns true while the download is still in progress: running, paused or pending in
     * DownloadManager, or the in-app flag set; a successful or failed download returns false.
     */
    public boolean isFinished() {
        if (useSystemManager) {
            int status = statusQuery.getStatus(downloadId);
            return status == DownloadManager.STATUS_RUNNING ||
                    status == DownloadManager.STATUS_PAUSED ||
                    status == DownloadManager.STATUS_PENDING;
        } else {
            return isDownloading;
        }
    }

    /**
     * 构建安装包文件名
     */
    public static String buildFileName(Context context, String version) {
        // For example, package a.b and version 1.2 give a.b_1.2.apk.
        return context.getPackageName() + "_" + version + APK_SUFFIX;
    }

    /**
     * 安装Apk
     */
    public static boolean installApk(Context context, String path) {
        boolean result = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        // The file must exist, be a regular non-empty file and carry the same signatures as this
        // app; otherwise nothing is launched and false is returned.
        if (file != null && file.length() > 0 && file.exists() && file.isFile()
                && hasAppSignature(context, path)) {
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start from a non-Activity context, such as the
            // receiver's or the worker thread's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = true;
        }
        return result;
    }

    /**
     * 安装包签名与当前应用签名一致
     */
    private static boolean hasAppSignature(Context context, String path) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Missing or empty signature data on either side counts as a mismatch.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order and duplicates do not matter; any exception, such as the
            // app's own package not being found, also returns false.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The id check ignores completion broadcasts for other downloads; one matching broadcast
     * unregisters the receiver whether the download succeeded or failed, and only a successful one
     * notifies the listener and installs.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields -1.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                // Its download has ended, so the receiver is no longer needed.
                ApkDownloader.this.context.unregisterReceiver(this);
                // On failure nothing more happens, and with the receiver gone no later broadcast
                // is handled.
                if (statusQuery.getStatus(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    String path = getDestinationPath();
                    if (listener != null) {
                        listener.onFinish();
                    }
                    installApk(context, path);
                }
            }
        }
    }

    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }

    /**
     * Called only on the DownloadManager path, just before installation starts.
     */
    public interface DownloadListener {
        void onFinish();
    }

}
