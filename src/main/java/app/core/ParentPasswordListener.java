/*
 * Handles the save click on the parental-control form, reading the current-PIN and new-PIN fields
 * from the host ParentalControlFragment. It checks that both fields have content and that the
 * current PIN equals AppConfig.parentPin. When both checks pass it stores the trimmed new PIN both
 * in the "Preferences" file under "portalpass" and in AppConfig.parentPin. Each outcome ends in a
 * single toast with its message.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.staff.faciltv.R;

public class ParentPasswordListener implements View.OnClickListener
{
    public final ParentalControlFragment host;

    public ParentPasswordListener(
            ParentalControlFragment parentalControlFragment)
    {
        host = parentalControlFragment;
    }

    @Override
    public void onClick(View v)
    {
        // Short by default; only the wrong-PIN case switches to the long duration.
        int duration = Toast.LENGTH_SHORT;
        String message;
        Context context;

        // Both fields must be non-empty. A new value made only of spaces is treated as empty,
        // since it is stored after trim().
        if (host.parentPassEt.getText().toString().equals("")
                || host.parentPassEt.getText().toString().isEmpty()
                || host.newPassEt.getText().toString().equals("")
                || host.newPassEt.getText().toString().trim().isEmpty())
        {
            context = host.getActivity();
            message = host.getResources().getString(R.string.field_cannot_empty);
        }
        else
        {
            // The typed current PIN is compared exactly, without trimming, so " 1234" does not
            // match a stored "1234".
            if (!host.parentPassEt.getText().toString()
                    .equals(AppConfig.parentPin))
            {
                context = host.getActivity();
                message = host.getResources()
                        .getString(R.string.enter_correct_parent_password);
                duration = Toast.LENGTH_LONG;
            }
            else
            {
                SharedPreferences preferences = host.getActivity()
                        .getSharedPreferences("Preferences", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("portalpass",
                        host.newPassEt.getText().toString().trim());
                // The file is written before memory is updated, so both copies hold the same
                // trimmed PIN, and the next check in this process uses the new value at once.
                editor.commit();
                AppConfig.parentPin = host.newPassEt.getText().toString().trim();
                context = host.getActivity();
                message =
                        host.getResources().getString(R.string.password_updated_successfully);
            }
        }

        Toast.makeText(context, message, duration).show();
    }
}
