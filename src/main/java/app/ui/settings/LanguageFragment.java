/*
 * Lists a fixed set of interface languages and, when one is tapped, saves its code under
 * "stblanguageis" in the private preferences file "stblanguagepref". It then applies that code
 * through LocaleHelper.setLocale and recreates the activity. onCreateView first rebuilds the
 * languages vector, then picks a TV, tablet or mobile layout and a matching row layout for the
 * LanguageAdapter that backs the ListView. The same vector feeds both the adapter and the click
 * listener, so list positions map straight to its entries.
 */
package app.ui.settings;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.adapter.LanguageAdapter;
import app.model.Language;
import app.util.LocaleHelper;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.staff.faciltv.R;

import java.util.Vector;

public class LanguageFragment extends Fragment {

    /**
     * Created anew in each onCreateView over the languages vector, with a row layout matching the
     * chosen screen layout.
     */
    public LanguageAdapter adapter;
    /**
     * Insertion order in loadLanguages is the order of the list rows, and click positions index
     * into this vector.
     */
    public Vector<Language> languages = new Vector<>();
    public DisplayMetrics displayMetrics;
    public boolean isTablet;


    public LanguageFragment() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Clears first so that running on every onCreateView, such as after recreate, does not append
     * duplicates; exactly three entries result.
     */
    public final void loadLanguages() {
        languages.clear();
        languages.add(new Language("English", "en"));
        languages.add(new Language("Arabic", "ar"));
        languages.add(new Language("Germany", "de"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stays null if anything before inflation throws, in which case onCreateView returns null.
        View view = null;
        try {
            loadLanguages();

            isTablet = getResources().getBoolean(R.bool.isTablet);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);


            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                view = inflater.inflate(R.layout.fragment_change_language_tv, container, false);
            } else if (isTablet) {
                view = inflater.inflate(R.layout.fragment_change_language, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_change_language_mobile, container, false);
            }
            ListView language_list = (ListView) view.findViewById(R.id.language_list);
            // Repeats the device test so the adapter row layout matches the screen layout chosen
            // above; both chains use the same TV, tablet, mobile order.
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                adapter = new LanguageAdapter(getActivity(), R.layout.multi_language_tv, languages);
            } else if (isTablet) {
                adapter = new LanguageAdapter(getActivity(), R.layout.multi_language_box, languages);
            } else {
                adapter = new LanguageAdapter(getActivity(), R.layout.multi_language_mobile, languages);
            }
            language_list.setAdapter(adapter);
            language_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(final AdapterView<?> parent, View v, final int position, long id) {
                    try {
                        SharedPreferences sharedPreferenceslt_API = getActivity().getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorltt_API = sharedPreferenceslt_API.edit();
                        // The saved code comes from the same vector the adapter displays, e.g.
                        // tapping row 1 stores "ar".
                        editorltt_API.putString("stblanguageis", languages.get(position).code);
                        editorltt_API.commit();
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended), Toast.LENGTH_SHORT).show();
                        LocaleHelper.setLocale(
                                getActivity(), languages.get(position).code).getResources();
                        // Runs after the synchronous commit, so the preference is already written
                        // when the activity and this fragment's view are rebuilt.
                        getActivity().recreate();


                    } catch (Exception ex) {
                        // Any failure while saving or switching locale is printed, and the click
                        // otherwise has no further effect.
                        ex.printStackTrace();
                    }


                }
            });

            // Only a D-pad left key-down calls focusSettingsList; returning false leaves normal
            // list navigation in place.
            language_list.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");

        }
    }
}
