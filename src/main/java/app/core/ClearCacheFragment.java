/*
 * Settings page with one button that wipes the app's stored state. Clicking it clears the two live
 * caches and fourteen SharedPreferences files, deletes the cache directory, the .apk files in the
 * external download folder and the top-level entries of the files directory. A progress dialog
 * then stays for three seconds before a toast reports that all data was refreshed. The layout is
 * chosen in the order TV, then tablet, then mobile, and key presses on the button go to a
 * PinKeyListener built with this fragment. focusClearButton lets the host activity move focus onto
 * the button once the view exists.
 */
package app.core;

import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import player.shared.common.storage.LiveCategoryCache;
import player.shared.common.storage.LiveChannelCache;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.staff.faciltv.R;

import java.io.File;

public class ClearCacheFragment extends Fragment
{

    /**
     * Both cleaners are created from the activity in onCreateView, before the click listener is
     * attached, and are used only by that listener.
     */
    public LiveCategoryCache cacheCleaner;
    public LiveChannelCache storageCleaner;
    public boolean isTablet;
    public Button clearCacheButton;
    public DisplayMetrics displayMetrics;
    public ClearCacheFragment()
    {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View contentView;
        // Read from a resource, so it depends on the device configuration; a device that
        // isAndroidTv accepts gets the TV layout even when this flag is true.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // Fills in densityDpi, which isAndroidTv uses together with the UI mode to decide which
        // layout to inflate.
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(
                Context.UI_MODE_SERVICE);
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi))
        {
            contentView = inflater
                    .inflate(R.layout.fragment_clear_cache_tv, container,
                            false);
        }
        else if (isTablet)
        {
            contentView = inflater.inflate(R.layout.fragment_clear_cache,
                    container, false);
        }
        else
        {
            contentView = inflater.inflate(
                    R.layout.fragment_clear_cache_mobile, container, false);
        }

        cacheCleaner = new LiveCategoryCache(getActivity());
        storageCleaner = new LiveChannelCache(getActivity());
        @SuppressWarnings("unused")
        InputMethodManager ipp = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        clearCacheButton = (Button) contentView
                .findViewById(R.id.clear_cache_btn);

        try
        {
            // Kept in its own try so that a failure in building the key listener still lets the
            // click listener be attached below.
            clearCacheButton.setOnKeyListener(new PinKeyListener(this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        clearCacheButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                try
                {
                    // Each cleaner is checked for null separately, so a missing one skips only its
                    // own clearing and the rest of the wipe still runs.
                    if (cacheCleaner != null)
                    {
                        cacheCleaner.clearCategories();
                    }
                    if (storageCleaner != null)
                    {
                        storageCleaner.clearChannels();
                    }
                    // Clearing MainScreenPreferences and liveplayerPreferences1 returns those
                    // settings pages to their defaults (italic style, liveexoplayer1). Clearing
                    // Preferences also drops the stored portalpass, and loginauthprefs is emptied
                    // as well.
                    SharedPreferences pref2 = getActivity().getSharedPreferences(
                            "sortContentPreferences", 0);
                    SharedPreferences pref3 = getActivity().getSharedPreferences(
                            "LiveScreenPreferences", 0);
                    SharedPreferences pref4 = getActivity().getSharedPreferences(
                            "Preferences", 0);
                    SharedPreferences pref5 = getActivity().getSharedPreferences(
                            "StbHwPreferences", 0);
                    SharedPreferences pref6 = getActivity().getSharedPreferences(
                            "livetvPreferences", 0);
                    SharedPreferences pref7 = getActivity().getSharedPreferences(
                            "vodPreferences", 0);
                    SharedPreferences pref8 = getActivity().getSharedPreferences(
                            "liveplayerPreferences1", 0);
                    SharedPreferences pref9 = getActivity().getSharedPreferences(
                            "playerPreferences", 0);
                    // "Preferences" is opened a second time here; clearing it again has no further
                    // effect beyond the clear on pref4.
                    SharedPreferences pref10 = getActivity().getSharedPreferences(
                            "Preferences", 0);
                    SharedPreferences pref11 = getActivity().getSharedPreferences(
                            "MainScreenPreferences", 0);
                    SharedPreferences pref12 = getActivity().getSharedPreferences(
                            "SortManagementPref", 0);
                    SharedPreferences pref13 = getActivity().getSharedPreferences(
                            "stblanguagepref", 0);
                    SharedPreferences pref14 = getActivity().getSharedPreferences(
                            "loginauthprefs", 0);
                    SharedPreferences pref15 = getActivity().getSharedPreferences(
                            "backgroundPref", 0);
                    // apply() updates the in-memory values at once and writes to disk in the
                    // background, so later reads in this process already see empty files while the
                    // writes may still be pending.
                    pref2.edit().clear().apply();
                    pref3.edit().clear().apply();
                    pref4.edit().clear().apply();
                    pref5.edit().clear().apply();
                    pref6.edit().clear().apply();
                    pref7.edit().clear().apply();
                    pref8.edit().clear().apply();
                    pref9.edit().clear().apply();
                    pref10.edit().clear().apply();
                    pref11.edit().clear().apply();
                    pref12.edit().clear().apply();
                    pref13.edit().clear().apply();
                    pref14.edit().clear().apply();
                    pref15.edit().clear().apply();
                    try
                    {
                        // Removes the cache directory itself as well as its contents.
                        // deleteRecursively stops at the first entry it can't delete, and any
                        // exception is swallowed, so the steps below still run.
                        deleteRecursively(getActivity().getCacheDir());
                    }
                    catch (Exception ignored)
                    {
                    }
                    try
                    {
                        // If the download folder is missing it is only created, leaving nothing to
                        // delete. Otherwise only direct entries whose names end in ".apk" are
                        // removed; the match is case-sensitive, so "update.APK" stays, and
                        // subfolders are not searched.
                        String storagePath = Environment
                                .getExternalStorageDirectory() +
                                "/download/";
                        File apkDir = new File(storagePath);
                        if (!apkDir.exists())
                        {
                            apkDir.mkdirs();
                        }
                        else
                        {
                            File[] apkFiles = apkDir.listFiles();
                            if (apkFiles != null)
                            {
                                for (int i = 0; i < apkFiles.length; i++)
                                    if (apkFiles[i].getName()
                                            .endsWith(".apk"))
                                    {
                                        apkFiles[i].delete();
                                    }
                            }
                        }
                    }
                    catch (Exception ignored)
                    {
                    }
                    try
                    {
                        // Deletes only the direct children of the files directory; File.delete
                        // fails on a non-empty folder, so subfolders that still hold files remain.
                        String path = getActivity().getFilesDir().getAbsolutePath();
                        File file = new File(path);
                        if (file.exists())
                        {
                            File[] lists = file.listFiles();
                            if (lists != null)
                            {
                                for (int i2 = 0; i2 < lists.length; i2++)
                                    lists[i2].delete();
                            }
                        }
                        // All deletion above has already run when the dialog appears. The dialog
                        // stays for a fixed 3000 ms, and then the toast reports completion.
                        final ProgressDialog dialog2 = new ProgressDialog(
                                getActivity());
                        dialog2.setMessage(
                                getResources().getString(R.string.refreshing_please_wait));
                        dialog2.setIndeterminate(false);
                        dialog2.setCancelable(true);
                        dialog2.show();
                        // The toast takes the application's context, which outlasts this page.
                        final Context appContext = getActivity().getApplicationContext();
                        // The Handler is bound to the looper of the thread running onClick, the
                        // main thread, so the runnable runs there after the delay and uses only
                        // the captured dialog and application context.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The dialog can be cancelled by the user before the delay ends,
                                // so it is dismissed only if still showing; the toast appears
                                // either way.
                                if (dialog2.isShowing())
                                {
                                    ProgressDialog progressDialog = dialog2;

                                    if (progressDialog != null)
                                    {
                                        progressDialog.dismiss();
                                    }
                                }
                                Toast.makeText(appContext, appContext.getString(
                                        R.string.all_data_refreshed),
                                        Toast.LENGTH_LONG).show();
                            }
                        }, 3000L);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    // An exception in the outer steps, for example while opening a preferences
                    // file, skips every step after it; the file steps have their own catches and
                    // don't stop one another.
                    e.printStackTrace();
                }
            }
        });
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Deletes depth-first and returns true only if everything was removed. A folder's children are
     * deleted first, and the first failure returns false and leaves the folder in place; the
     * folder is removed only after all of its children are gone. Example: dir holding a.txt and
     * sub/b.txt deletes a.txt, then b.txt, then sub, then dir. A null or non-existent path returns
     * false. If list() returns null, the loop throws NullPointerException, which the cache step's
     * catch absorbs.
     */
    public static boolean deleteRecursively(File fileOrDirectory)
    {
        if ((fileOrDirectory != null) && (fileOrDirectory.isDirectory()))
        {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteRecursively(new File(fileOrDirectory,
                        children[i]));
                if (!success)
                {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        }
        if ((fileOrDirectory != null) && (fileOrDirectory.isFile()))
        {
            return fileOrDirectory.delete();
        }
        return false;
    }

    /**
     * If called before onCreateView has found the button, the field is null and the resulting
     * exception is printed instead of propagating.
     */
    public void focusClearButton()
    {
        try
        {
            clearCacheButton.requestFocus();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
