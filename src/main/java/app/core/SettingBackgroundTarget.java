/*
 * Glide target that puts the loaded image on the topRelativeLayout of the SettingActivity reached
 * through the SettingBackgroundLoader it was built with. While loading and after a failure it
 * shows the solid colorSettingBackground colour instead, in the same way as the home screen's
 * target.
 */
package app.core;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.staff.faciltv.R;

import androidx.core.content.ContextCompat;

public class SettingBackgroundTarget extends CustomTarget
{
    public final SettingBackgroundLoader host;

    public SettingBackgroundTarget(SettingBackgroundLoader host)
    {
        this.host = host;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition)
    {
        // The cast expects a Drawable; a request for another resource type throws
        // ClassCastException here.
        Drawable background = (Drawable) resource;
        host.settingActivity.topRelativeLayout.setBackground(background);
    }

    @Override
    public void onLoadStarted(Drawable placeholder)
    {
        // Ignores the given drawable and uses a solid colour from colorSettingBackground;
        // onLoadFailed below does the same.
        host.settingActivity.topRelativeLayout.setBackgroundColor(
                ContextCompat.getColor(host.settingActivity, R.color.colorSettingBackground));
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable)
    {
        host.settingActivity.topRelativeLayout.setBackgroundColor(
                ContextCompat.getColor(host.settingActivity, R.color.colorSettingBackground));
    }

    /**
     * Does nothing, so the layout keeps its last background after Glide clears the request.
     */
    @Override
    public void onLoadCleared(Drawable placeholder)
    {
    }
}
