/*
 * Builds the parental-control screen with a current-PIN field, a new-PIN field and a send button,
 * using a TV, tablet or mobile layout. The button gets a ParentPasswordListener, and all three
 * views get a PinKeyListener, each built with this fragment. focusIncompleteField moves focus to
 * the first field whose text is not exactly four characters, or to the button once both fields
 * are.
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

public class ParentalControlFragment extends Fragment {
    public EditText parentPassEt;
    public Button requestBut;
    public EditText newPassEt;

    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int tv;
        // The TV check comes first, so isTablet only picks between the tablet and mobile layouts
        // on devices not detected as a TV.
        if(HomeActivity.isAndroidTv((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE),displayMetrics.densityDpi)){
            tv =1;
        }else {
            tv=0;
        }

        View inflate = layoutInflater.inflate(tv==1?R.layout.fragment_parental_control_tv:isTablet?R.layout.fragment_parental_control:R.layout.fragment_parental_control_mobile, viewGroup, false);
        // If a lookup fails here, the exception is printed and the fields may stay null. The
        // second block then fails on a null field and is caught too, so the view is still
        // returned.
        try {
            this.parentPassEt = (EditText) inflate.findViewById(R.id.parent_pass_et);
            this.newPassEt = (EditText) inflate.findViewById(R.id.new_pass_et);
            this.requestBut = (Button) inflate.findViewById(R.id.req_send_button);
            this.requestBut.setOnClickListener(new ParentPasswordListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.parentPassEt.setOnKeyListener(new PinKeyListener(this));
            this.newPassEt.setOnKeyListener(new PinKeyListener(this));
            this.requestBut.setOnKeyListener(new PinKeyListener(this));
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

    public void focusIncompleteField() {
        try {
            // Does nothing until onCreateView has set both fields.
            if (this.parentPassEt != null && this.newPassEt != null) {
                // An empty field also has length 0, so every case reduces to a field whose length
                // is not 4. The current-PIN field gets focus whenever its length is not 4, and the
                // new-PIN field gets it otherwise. With lengths 3 and 4, or 3 and 2, the first
                // field is focused; with 4 and 2, the second is.
                if (this.parentPassEt.getText().toString().isEmpty() || this.parentPassEt.getText().length() != 4 || this.newPassEt.getText().toString().isEmpty() || this.newPassEt.getText().length() != 4) {
                    (this.parentPassEt.getText().length() != 4 && this.newPassEt.getText().length() == 4 ? this.parentPassEt : (this.parentPassEt.getText().length() != 4 || this.newPassEt.getText().length() == 4) ? this.parentPassEt : this.newPassEt).requestFocus();
                    return;
                }
                this.requestBut.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
