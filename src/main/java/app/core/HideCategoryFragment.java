/*
 * Shows a page whose only visible control is a button relabeled Manage Categories, because
 * pinEditText is hidden on creation. The layout is chosen in TV, tablet, mobile order. A
 * ManageCategoriesClickListener handles the button, and PinKeyListener instances are attached to
 * both the field and the button. focusInitialField focuses the field unless it holds exactly four
 * characters, in which case it focuses the button.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.staff.faciltv.R;

public class HideCategoryFragment extends Fragment {
    public EditText pinEditText;
    public Button manageCategoriesButton;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        int layout;
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi))
            layout = R.layout.fragment_hide_cat_tv;
        else if (isTablet)
            layout = R.layout.fragment_hide_cat;
        else
            layout = R.layout.fragment_hide_cat_mobile;
        View view = inflater.inflate(layout, container, false);
        try {
            pinEditText = (EditText) view.findViewById(R.id.parent_pass_et);
            pinEditText.setVisibility(View.GONE);
            manageCategoriesButton = (Button) view.findViewById(R.id.req_send_button);
            manageCategoriesButton.setText("Manage Categories");

            // The listener receives this fragment instance; pinEditText and manageCategoriesButton
            // are public fields it can read.
            manageCategoriesButton.setOnClickListener(new ManageCategoriesClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This separate try lets the view still be returned after a failed lookup above. If
        // pinEditText is null here, the first call throws and neither key listener is set.
        try {
            pinEditText.setOnKeyListener(new PinKeyListener(this));
            manageCategoriesButton.setOnKeyListener(new PinKeyListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void focusInitialField() {
        try {
            // The field is null before onCreateView runs or if its lookup failed; in that case
            // nothing is focused.
            if (pinEditText == null) {
                return;
            }
            // Example: an empty field or "123" keeps focus on the field, while "1234" moves it to
            // the button.
            if (pinEditText.getText().toString().isEmpty() || pinEditText.getText().length() != 4) {
                pinEditText.requestFocus();
                return;
            }
            manageCategoriesButton.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
