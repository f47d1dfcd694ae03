package app.core;

import android.graphics.drawable.Drawable;

import b.c.a.s.j.c_2;
import b.c.a.s.k.b_2;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.staff.faciltv.R;

import d.h.e.a;

/**
 * Applies a loaded image to the home activity's homeLayout background.
 */
public class HomeBackgroundTarget extends c_2
{
    public final HomeActivity.BackgroundLoader host;

    public HomeBackgroundTarget(HomeActivity.BackgroundLoader loader)
    {
        host = loader;
    }

    @Override
    public void a(Object resource, b_2 transition)
    {
        // The cast requires the resource to be a Drawable; anything else throws
        // ClassCastException.
        Drawable background = (Drawable) resource;

        host.homeActivity.homeLayout.setBackground(background);
    }

    @Override
    public void a(Drawable placeholder)
    {
        // Ignores the given drawable and uses a solid colour from colorSettingBackground instead;
        // b(Drawable) below does the same.
        host.homeActivity.homeLayout.setBackgroundColor(
                a.a(host.homeActivity, R.color.colorSettingBackground));
    }

    @Override
    public void b(Drawable errorDrawable)
    {
        host.homeActivity.homeLayout.setBackgroundColor(
                a.a(host.homeActivity, R.color.colorSettingBackground));
    }

    @Override
    public void c(Drawable placeholder)
    {
    }
}
