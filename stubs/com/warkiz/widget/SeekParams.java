// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget).
package com.warkiz.widget;

public class SeekParams {
    public int progress;
    public boolean fromUser;

    SeekParams() {
    }
}
