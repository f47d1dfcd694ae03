/*
 * Glide target that puts the loaded image on HomeActivity's topBackgroundLayout, which it reaches
 * through the BackgroundLoader passed in. While loading and after a failure it shows the solid
 * colorSettingBackground colour instead, so the layout never keeps an older image while a request
 * is running.
 */
package app.core;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.staff.faciltv.R;

import androidx.core.content.ContextCompat;

/**
 * Applies a loaded image to the home activity's topBackgroundLayout background.
 */
public class HomeBackgroundTarget extends CustomTarget
{
    public final HomeActivity.BackgroundLoader host;

    public HomeBackgroundTarget(HomeActivity.BackgroundLoader loader)
    {
        host = loader;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition)
    {
        // The cast expects the request to load a Drawable; any other resource type throws
        // ClassCastException here.
        Drawable background = (Drawable) resource;

        host.homeActivity.topBackgroundLayout.setBackground(background);
    }

    @Override
    public void onLoadStarted(Drawable placeholder)
    {
        // Ignores the given drawable and uses a solid colour from colorSettingBackground instead;
        // onLoadFailed below does the same.
        host.homeActivity.topBackgroundLayout.setBackgroundColor(
                ContextCompat.getColor(host.homeActivity, R.color.colorSettingBackground));
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable)
    {
        host.homeActivity.topBackgroundLayout.setBackgroundColor(
                ContextCompat.getColor(host.homeActivity, R.color.colorSettingBackground));
    }

    /**
     * Does nothing, so when Glide clears the request the layout keeps whatever background it last
     * received.
     */
    @Override
    public void onLoadCleared(Drawable placeholder)
    {
    }
}
