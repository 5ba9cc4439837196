/*
 * Downloads an app update APK from the URL given to newInstance and, when complete, hands it to
 * the system package installer. The user cannot dismiss the dialog. It first makes sure storage
 * write permission is held, then runs DownloadApkTask, whose background loop posts percentages
 * through mHandler to handleMessage for the text and progress bar. An install starts only if the
 * download reached 100 percent and the file is signed like the running app. Every other outcome
 * reports a message through the host's Callback and dismisses the dialog.
 */
package com.garlavo.android.cntv.fragment.component;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.fragment.CNTVBaseDialogFragment;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeDialogFragment extends CNTVBaseDialogFragment implements Handler.Callback {
    /**
     * Identifies this fragment's own request in onRequestPermissionsResult.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 101;

    private static final String KEY_EXTRA_URL = "UpgradeDialogFragment.KEY.EXTRA.URL";

    private DownloadApkTask mDownloadApkTask;

    /**
     * Created with no explicit Looper, so it handles messages on the looper of the thread that
     * constructs the fragment; the background loop uses it to move progress onto that thread.
     */
    private Handler mHandler = new Handler(this);

    private ProgressBar mProgress;
    private TextView mText;

    /**
     * Cast unconditionally in onAttach, so the host must implement Callback or attaching throws
     * ClassCastException.
     */
    private Callback mCallback;

    /**
     * Create the fragment through this factory, because the download reads its URL from the
     * arguments set here.
     */
    public static UpgradeDialogFragment newInstance(String url) {
        UpgradeDialogFragment fragment = new UpgradeDialogFragment();
        // Together with onCreateDialog, this keeps back presses and outside taps from closing the
        // dialog, so it ends only through an install or a failure.
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(KEY_EXTRA_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upgrade_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        // Without the permission the download does not start here; onRequestPermissionsResult
        // starts it once the permission is granted.
        int permissionResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            mDownloadApkTask = new DownloadApkTask(getArguments().getString(KEY_EXTRA_URL));
            mDownloadApkTask.execute();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // an interrupted permission request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mDownloadApkTask = new DownloadApkTask(getArguments().getString(KEY_EXTRA_URL));
                mDownloadApkTask.execute();
            } else {
                // On denial no download runs; the failure is reported and the dialog closes.
                mCallback.onUpgradeAppFailed(getString(R.string.UPGRADE_APP_PERMISSION_DENY));
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Null when permission was never granted, or when the dialog closed before the result
        // arrived.
        if (mDownloadApkTask != null) {
            mDownloadApkTask.destroy();
        }
        super.onDestroyView();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean handleMessage(Message msg) {
        // arg1 carries the 0 to 100 percentage computed in doInBackground; returning true marks
        // the message as handled.
        mText.setText(msg.arg1 + "%");
        mProgress.setProgress(msg.arg1);
        return true;
    }

    private void initComponent(View contentView) {
        mText = (TextView) contentView.findViewById(R.id.text);
        mProgress = (ProgressBar) contentView.findViewById(R.id.progress);
    }

    private class DownloadApkTask extends BaseTask<Integer> {

        private String mApkUrl;
        private String mSavePath;
        private String mApkName;

        /**
         * Example: a package name of a.b saves the download as a.b.apk in the save path, so each
         * download uses the same file name.
         */
        public DownloadApkTask(String apkUrl) {
            super();
            mApkUrl = apkUrl;
            mSavePath = DeviceUtil.getSavePath();
            mApkName = String.format("%s.apk", getContext().getPackageName());
        }

        @Override
        protected boolean onPreExecute(boolean forceRefresh) {
            return true;
        }

        @Override
        protected Integer doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // Stays 0 after an early IOException and below 100 unless the full length was read,
            // and onPostExecute treats both as failure.
            int progress = 0;

            InputStream is = null;
            FileOutputStream fos = null;
            URL url;
            try {
                url = new URL(mApkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                // This is -1 when the server sends no length, and then progress stays 0 during the
                // loop.
                int length = conn.getContentLength();
                is = conn.getInputStream();

                File file = new File(mSavePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(mSavePath, mApkName);

                // an already downloaded apk that is at least the configured version is not fetched again
                if (apkFile.exists()) {
                    PackageManager packageManager = getContext().getPackageManager();
                    PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_ACTIVITIES);
                    if (archiveInfo != null) {
                        int localVersionCode = archiveInfo.versionCode;
                        // Example: local versionCode 12 with proVersion 13 deletes the file and
                        // downloads it again, while a proVersion of 12 or less returns 100 at
                        // once. An unparsable proVersion becomes -1, so any readable local apk is
                        // reused. An unreadable file is not deleted here.
                        int remoteVersionCode = ParseUtil.parseInt(ConfigManager.getValue("proVersion"), -1);
                        if (localVersionCode >= remoteVersionCode) {
                            return 100;
                        } else {
                            apkFile.delete();
                        }
                    }
                }

                // Opening the stream truncates any existing file, so a stale or unreadable apk is
                // overwritten.
                fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[1024];

                while (true) {
                    int numRead = is.read(buf);
                    // The loop also stops once the dialog is closed (the download starts before it
                    // is resumed). The partial file stays and progress stays below 100, so
                    // onPostExecute reports failure instead of installing.
                    if (numRead != -1 && UpgradeDialogFragment.this.isAdded()) {
                        count += numRead;
                        // Example: 512 of 2048 bytes gives 25. The value reaches 100 only when
                        // count equals the reported content length, or when the stream ends and
                        // no length was reported, which is what onPostExecute requires.
                        progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                        // Each read of up to 1024 bytes posts one message, before that chunk is
                        // written.
                        Message msg = Message.obtain();
                        msg.arg1 = progress;
                        mHandler.sendMessage(msg);
                        fos.write(buf, 0, numRead);
                    } else {
                        // A stream that ends with a known length keeps its computed percentage,
                        // which is 100 only if every byte arrived.
                        if (numRead == -1 && length < 0) {
                            progress = 100;
                        }
                        break;
                    }
                }

            } catch (IOException e) {
                // An I/O failure is only logged; the progress reached so far is returned, and
                // onPostExecute rejects anything below 100.
                e.printStackTrace();
            } finally {
                // Both streams are closed whether the loop finished, broke early or threw.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return progress;
        }

        @Override
        protected void onError(TaskError error, boolean forceRefresh) {
            // Every task error gives the same failure message and closes the dialog.
            mCallback.onUpgradeAppFailed(getString(R.string.UPGRADE_APP_FAILED));
            dismissAllowingStateLoss();
        }

        @Override
        protected void onPostExecute(Integer result, boolean forceRefresh) {
            // Both checks must pass: 100 covers a reused or fully read file, and the signature
            // check covers what the file contains.
            if (result != null && result == 100 && isSignedAsInstalledApp(new File(mSavePath, mApkName))) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The installer is started as a new task, and the host activity finishes right
                // after.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.parse("file://" + new File(mSavePath, mApkName).toString()),
                        "application/vnd.android.package-archive");
                getActivity().startActivity(i);
                getActivity().finish();
            } else {
                mCallback.onUpgradeAppFailed(getString(R.string.UPGRADE_APP_FAILED));
                dismissAllowingStateLoss();
            }
        }

        private boolean isSignedAsInstalledApp(File apkFile) {
            Context context = getContext();
            // The context is null once the fragment is detached, and the apk is then refused.
            if (context == null) {
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            // A file that cannot be parsed, has no signatures or names a different package is
            // refused.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            try {
                PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // Signatures are compared as sets, so order does not matter but both sides must
                // hold the same ones. Example: installed {A} against archive {A, B} fails.
                return installedInfo.signatures != null
                        && new HashSet<>(Arrays.asList(installedInfo.signatures)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
            } catch (PackageManager.NameNotFoundException e) {
                // If the running app's own package info cannot be found, the apk is refused.
                return false;
            }
        }
    }

    /**
     * The host implements this; it receives a message from the string resources when permission is
     * denied or the upgrade cannot be installed.
     */
    public interface Callback {
        void onUpgradeAppFailed(String errorMessage);
    }
}
