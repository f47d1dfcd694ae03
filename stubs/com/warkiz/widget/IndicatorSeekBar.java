// Stand-in for IndicatorSeekBar (com.warkiz.widget) on android.widget.SeekBar: float progress and max, the indicator text format, the seek listener and hideThumb.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Unlike the library's IndicatorSeekBar, which extends View, this one is a SeekBar with
 * whole-number progress.
 */
public class IndicatorSeekBar extends SeekBar {
    private final Indicator indicator;
    private String indicatorTextFormat = "${PROGRESS}";

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new Indicator(context);
    }

    public Indicator getIndicator() {
        return indicator;
    }

    /**
     * The value is rounded, so 2.6 becomes 3; the library keeps float progress.
     */
    public synchronized void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public synchronized void setMax(float max) {
        setMax(Math.round(max));
    }

    /** "${PROGRESS}" in the format stands for the progress value. */
    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        updateIndicator();
    }

    public void hideThumb(boolean hide) {
        if (getThumb() != null) {
            getThumb().setAlpha(hide ? 0 : 255);
        }
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIndicator();
                if (listener != null) {
                    SeekParams params = new SeekParams();
                    params.progress = progress;
                    params.fromUser = fromUser;
                    listener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    private void updateIndicator() {
        if (indicator != null) {
            indicator.setProgressText(indicatorTextFormat.replace("${PROGRESS}", String.valueOf(getProgress())));
        }
    }
}
