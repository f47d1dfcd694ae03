package app.core;

import android.graphics.drawable.Drawable;

import b.c.a.s.j.c_2;
import b.c.a.s.k.b_2;

import com.staff.faciltv.R;

import d.h.e.a;

/**
 * Same pattern as HomeBackgroundTarget, but it targets the setting activity's topRelativeLayout.
 */
public class SettingBackgroundTarget extends c_2
{
    public final SettingBackgroundLoader host;

    public SettingBackgroundTarget(SettingBackgroundLoader host)
    {
        this.host = host;
    }

    @Override
    public void a(Object resource, b_2 transition)
    {
        // The cast requires the resource to be a Drawable; anything else throws
        // ClassCastException.
        Drawable background = (Drawable) resource;
        host.settingActivity.topRelativeLayout.setBackground(background);
    }

    @Override
    public void a(Drawable placeholder)
    {
        // Ignores the given drawable and uses a solid colour from colorSettingBackground;
        // b(Drawable) below does the same.
        host.settingActivity.topRelativeLayout.setBackgroundColor(
                a.a(host.settingActivity, R.color.colorSettingBackground));
    }

    @Override
    public void b(Drawable errorDrawable)
    {
        host.settingActivity.topRelativeLayout.setBackgroundColor(
                a.a(host.settingActivity, R.color.colorSettingBackground));
    }

    @Override
    public void c(Drawable placeholder)
    {
    }
}
