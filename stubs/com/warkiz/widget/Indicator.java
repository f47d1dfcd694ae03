// Stand-in for IndicatorSeekBar's Indicator (com.warkiz.widget): the bubble view that shows the progress text.
package com.warkiz.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class Indicator {
    private final TextView indicatorView;

    Indicator(Context context) {
        indicatorView = new TextView(context);
    }

    public View getContentView() {
        return indicatorView;
    }

    void setProgressText(String text) {
        indicatorView.setText(text);
    }
}
