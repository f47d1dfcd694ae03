/*
 * Shows the app version and MAC ids, asks a server whether an update exists, and downloads and
 * installs an APK on request. onCreateView picks a TV, tablet or mobile layout, wires the update
 * button, and queues a GET whose response and error listeners are given this fragment.
 * showUpdateAvailable and showNoUpdate set the screen for each outcome. Pressing the button runs a
 * DownloadTask on downloadUrl once write-storage permission is held; otherwise it asks for the
 * permission, and onRequestPermissionsResult starts the task if it is granted. The task saves
 * app.apk under downloadPath and calls installApk, which on API 26 and later may first open the
 * unknown-sources setting and retry from onActivityResult.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.StringRequest;

import app.network.RequestQueueSingleton;
import app.util.LocaleHelper;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.staff.faciltv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateFragment extends Fragment {
    public TextView checkingText;
    /**
     * Kept here so the progress dialog's cancel button can reach and cancel the running task.
     */
    public DownloadTask downloadTask = null;
    /**
     * Passed as the only URL to DownloadTask.execute; it starts out empty.
     */
    public String downloadUrl = "";
    /**
     * Set by doInBackground to the external download directory with a trailing slash, so
     * installApk can append "app.apk" to it directly.
     */
    public String downloadPath = "";
    public DisplayMetrics displayMetrics;
    public RelativeLayout loadingLayout;
    public Button updateButton;
    public boolean isTablet;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        // The TV check comes first; isTablet only picks between the tablet and mobile layouts.
        int tv;
        if(HomeActivity.isAndroidTv((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE),
            this.displayMetrics.densityDpi)){
            tv =1;
        }else {
            tv=0;
        }
        View inflate = layoutInflater.inflate(tv==1?R.layout.fragment_fragment_update_tv:isTablet?R.layout.fragment_fragment_update:R.layout.fragment_fragment_update_mobile, viewGroup, false);
        TextView textView;
        TextView textView2;
        TextView textView3;
        try {
            this.updateButton = (Button) inflate.findViewById(R.id.getupdate_button);
            this.checkingText = (TextView) inflate.findViewById(R.id.update_checking_text);
            this.loadingLayout = (RelativeLayout) inflate.findViewById(R.id.update_loadinglayout);
            this.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Without the permission, the download waits until the user answers the
                        // system prompt.
                        if (UpdateFragment.checkStoragePermission(UpdateFragment.this)) {
                            UpdateFragment.this.downloadTask = new DownloadTask(UpdateFragment.this.getActivity());
                            UpdateFragment.this.downloadTask.execute(UpdateFragment.this.downloadUrl);
                        } else {
                            UpdateFragment.this.requestStoragePermission();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            textView = (TextView) inflate.findViewById(R.id.appversioninfo);
            textView2 = (TextView) inflate.findViewById(R.id.app_mac1);
            textView3 = (TextView) inflate.findViewById(R.id.app_mac2);
        } catch (Exception e) {
            // A failed lookup returns the bare view early, which skips the version and MAC texts,
            // the key listener and the update request.
            e.printStackTrace();
            return inflate;
        }
        try {
            // appVersion has to be set here first, because the update request URL below appends
            // it.
            AppConfig.appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            textView.setText(getResources().getString(R.string.application_version) + AppConfig.appVersion);
            String primaryMac = LocaleHelper.getPrimaryMac(getActivity());
            // Shows the primary MAC, or the no_macid_available text when it is null or empty. The
            // secondary MAC below follows the same rule.
            textView2.setText(primaryMac != null && !LocaleHelper.getPrimaryMac(getActivity()).isEmpty() ? "" + LocaleHelper.getPrimaryMac(getActivity()) : getResources().getString(R.string.no_macid_available));
            String secondaryMac = LocaleHelper.getSecondaryMac();
            textView3.setText(secondaryMac != null && !LocaleHelper.getSecondaryMac().isEmpty() ? "" + LocaleHelper.getSecondaryMac() : getResources().getString(R.string.no_macid_available));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.updateButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Reacts only to the left D-pad key going down (keycode 21, ACTION_DOWN 0) by
                    // moving focus to the settings list. It returns false in every case, so the
                    // event is never marked as consumed.
                    if (i != 21 || keyEvent.getAction() != 0) {
                        return false;
                    }
                    ((SettingActivity) UpdateFragment.this.getActivity()).focusSettingsList();
                    return false;
                }
            });
            // Method 0 is GET, and the version is appended directly to updateRequestUrl with no
            // separator.
            RequestQueueSingleton.getInstance(getActivity()).addToRequestQueue(new StringRequest(0, AppConfig.updateRequestUrl + AppConfig.appVersion, new UpdateResponseListener(this), new UpdateErrorListener(this)));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns true only when every listed permission is granted; the list holds just
     * write-storage, and 0 is PERMISSION_GRANTED.
     */
    public final boolean hasStoragePermission() {
        for (String str : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}) {
            if (getActivity().checkCallingOrSelfPermission(str) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Launches the package installer on the downloaded app.apk, choosing how to build its Uri by
     * API level.
     */
    public final void installApk() {
        try {
            Log.d("FragmentUpdate", "installApkProgramatically: " + this.downloadPath);
            // This intent opens this app's unknown-sources setting; it is used only on API 26 and
            // later, when installs are not yet allowed.
            Intent data = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES").setData(Uri.parse(String.format("package:%s", getActivity().getPackageName())));
            Intent intent2;
            if (Build.VERSION.SDK_INT >= 26) {
                Log.d("FragmentUpdate", "installApkProgramatically: called0");
                if (!getActivity().getPackageManager().canRequestPackageInstalls()) {
                    Log.d("FragmentUpdate", "installApkProgramatically: called1");
                    // Request code 79 makes onActivityResult call this method again, which reopens
                    // the setting if installs are still not allowed.
                    startActivityForResult(data, 79);
                    return;
                }
                Log.d("FragmentUpdate", "installApkProgramatically: called2");
                // Builds a content Uri from the FileProvider whose authority is the package name
                // plus ".provider". The read-grant flag added below lets the installer open the
                // file.
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName()+".provider", new File(this.downloadPath + "app.apk"));
                intent2 = new Intent("android.intent.action.VIEW",uri);
                intent2.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= 24) {
                intent2 = new Intent("android.intent.action.VIEW");
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.dalvaria.meplayerib4k.provider", new File(this.downloadPath + "app.apk"));
                intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Below API 24 a plain file Uri is used, built with the parent-and-child File
                // constructor.
                Uri fromFile = Uri.fromFile(new File(this.downloadPath, "app.apk"));
                intent2 = new Intent("android.intent.action.VIEW");
                intent2.setDataAndType(fromFile, "application/vnd.android.package-archive");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Request code 0 has no case in onActivityResult.
            startActivityForResult(intent2, 0);
        } catch (Exception e) {
            // Failures are only logged, so the user sees no message.
            Log.i("FragmentUpdate", "" + e.getMessage());
        }
    }

    /**
     * Request code 4123 links the user's answer to onRequestPermissionsResult. Below API 23
     * nothing is requested, because permissions are granted at install time.
     */
    @TargetApi(23)
    public final void requestStoragePermission() {
        String[] strArr = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(strArr, 4123);
        }
    }

    /**
     * Each view is null-checked because the fields stay null until onCreateView finds them.
     */
    public void showNoUpdate() {
        try {
            if (this.checkingText != null) {
                this.checkingText.setText(getResources().getString(R.string.no_update_available));
            }
            if (this.loadingLayout != null) {
                this.loadingLayout.setVisibility(8);
            }
            if (this.updateButton != null) {
                this.updateButton.setVisibility(8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same null checks, and here the button is made visible (0) and given the
     * update-available label.
     */
    public void showUpdateAvailable() {
        try {
            if (this.checkingText != null) {
                this.checkingText.setText(getResources().getString(R.string.update_is_available));
            }
            if (this.loadingLayout != null) {
                this.loadingLayout.setVisibility(8);
            }
            if (this.updateButton != null) {
                this.updateButton.setVisibility(0);
                this.updateButton.setText(getResources().getString(R.string.update_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the APK off the main thread. Its parameter is the URL, its progress values are
     * percent strings, and its result is the download path, "shut" when the server sends no
     * length, or null on error.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {
        public Context context;
        public ProgressDialog progressDialog;

        public DownloadTask(Context context2) {
            this.context = context2;
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so the dialog is dismissed
         * here too.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Dovrin", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }

        @Override
        public void onPreExecute() {
            // The horizontal style (1) with a maximum of 100 matches the percent values published
            // by doInBackground.
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage(UpdateFragment.this.getResources().getString(R.string.downloading_application));
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setProgressStyle(1);
            this.progressDialog.setMax(100);
            // The dialog is not cancelable, so its negative button (-2) is the only way out; that
            // button cancels the task through the fragment's downloadTask field.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setButton(-2, UpdateFragment.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    UpdateFragment.this.downloadTask.cancel(true);
                }
            });
            // If showing the dialog fails, the error is ignored and the download still runs.
            try {
                this.progressDialog.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strArr) {
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();
                int contentLength = httpURLConnection.getContentLength();
                // A length of -1 means the server sent no length. The download is then skipped,
                // because the percent calculation divides by this length.
                if (contentLength != -1) {
                    UpdateFragment.this.downloadPath = Environment.getExternalStorageDirectory() + "/download/";
                    Log.d("app Path", UpdateFragment.this.downloadPath);
                    File file = new File(UpdateFragment.this.downloadPath);
                    file.mkdirs();
                    File file2 = new File(file, "app.apk");
                    // Any earlier app.apk is deleted before the new one is written.
                    if (file2.exists()) {
                        file2.delete();
                    }
                    FileOutputStream fileOutputStream = null;
                    InputStream inputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file2);
                        inputStream = httpURLConnection.getInputStream();
                        byte[] bArr = new byte[1024];
                        long j = 0;
                        while (true) {
                            int read = inputStream.read(bArr);
                            // Checking isCancelled between reads stops the copy soon after the
                            // cancel button is pressed; the partial file is left on disk.
                            if (read == -1 || isCancelled()) {
                                break;
                            }
                            j += (long) read;
                            // The percent is computed in long arithmetic. With a contentLength of
                            // 2048, after the first 1024 bytes it is 100 * 1024 / 2048 = 50.
                            publishProgress("" + ((int) ((100 * j) / ((long) contentLength))));
                            fileOutputStream.write(bArr, 0, read);
                        }
                        fileOutputStream.close();
                        inputStream.close();
                    } finally {
                        if (fileOutputStream != null) {
                            try { fileOutputStream.close(); } catch (Exception ignored) { }
                        }
                        if (inputStream != null) {
                            try { inputStream.close(); } catch (Exception ignored) { }
                        }
                    }
                    // Installation starts only if the copy was not cancelled.
                    if (!isCancelled()) {
                        UpdateFragment.this.installApk();
                    }
                    return UpdateFragment.this.downloadPath;
                }
                return "shut";
            } catch (Exception e) {
                // Any URL or I/O error returns null, which onPostExecute turns into the
                // cannot-download toast.
                e.printStackTrace();
                return null;
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }

        @Override
        public void onProgressUpdate(String... strArr) {
            // Parses the percent string published by doInBackground.
            this.progressDialog.setProgress(Integer.parseInt(strArr[0]));
        }

        @Override
        public void onPostExecute(String str) {
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Dovrin", "Exception in on post execute . " + e.getLocalizedMessage());
            }
            // null, the text "null", an empty string and "shut" all count as failure and show a
            // short toast (0). A path result shows nothing.
            if (str == null || str.equalsIgnoreCase("null") || str.isEmpty() || str.equals("shut")) {
                Toast.makeText(UpdateFragment.this.getActivity(), UpdateFragment.this.getResources().getString(R.string.sorry_app_cannot_download_at_moment), 0).show();
            }
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // Only the unknown-sources settings result (code 79) retries the install, whatever its
        // result code.
        if (i == 79) {
            Log.d("FragmentUpdate", "onActivityResult: called ");
            installApk();
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // A grant (0) starts the same download as the button. A denial shows a toast only when the
        // system says a rationale should be shown; otherwise nothing happens.
        if (i == 4123) {
            if (iArr.length > 0 && iArr[0] == 0) {
                this.downloadTask = new DownloadTask(getActivity());
                this.downloadTask.execute(this.downloadUrl);
            } else if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.oops_you_denied_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static wrapper that the button's click listener calls to check storage permission.
     */
    public static boolean checkStoragePermission(UpdateFragment updateFragment) {
        return updateFragment.hasStoragePermission();
    }
}
