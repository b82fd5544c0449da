package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * Asks the server for the newest version of the app and compares it with this one. The listener
 * hears the result. With the prompt on (the default) a newer version is offered for download,
 * which ApkDownloader performs, and otherwise a toast says this version is the newest.
 */
public class UpdateChecker {

    public interface OnCheckListener {
        void onUpdateAvailable();

        void onNoUpdate();
    }

    /**
     * The newest version as the server describes it; url is where its APK is.
     */
    static class Version {
        int versionCode;
        String versionName;
        String content;
        String url;
    }

    private final Activity activity;
    private boolean promptEnabled = true;
    private OnCheckListener listener;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void setPromptEnabled(boolean promptEnabled) {
        this.promptEnabled = promptEnabled;
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the question; the answer comes later on the main thread. Without the prompt, errors
     * are silent too.
     */
    public void check() {
        new RequestBuilder<Response<Version>>().url(ApiUrls.buildUrl("/lt-interface/api/sys/getNewVersion"))
                .type(new TypeToken<Response<Version>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Version>>() {
                    @Override
                    public void onResponse(Response<Version> response) {
                        if (response.isSuccess()) {
                            onVersion(response.getData());
                        } else if (promptEnabled) {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler(promptEnabled))
                .build().send(activity.getClass().getSimpleName());
    }

    private void onVersion(final Version newest) {
        boolean newer = newest.versionCode > installedVersionCode();
        if (listener != null) {
            if (newer) {
                listener.onUpdateAvailable();
            } else {
                listener.onNoUpdate();
            }
        }
        if (!promptEnabled || activity.isFinishing()) {
            return;
        }
        if (!newer) {
            ToastUtils.show(R.string.update_latest);
            return;
        }
        new SimpleAlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.update_found, newest.versionName, newest.content))
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Context context = activity.getApplicationContext();
                        ApkDownloader downloader = new ApkDownloader(context, ApkDownloader.buildFileName(context, newest.versionName));
                        downloader.registerReceiver();
                        downloader.startDownload(ApiUrls.buildUrl(newest.url));
                        ToastUtils.show(R.string.update_downloading);
                    }
                })
                .setNegativeButton(R.string.negative, null)
                .create().show();
    }

    private int installedVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
