package app.iptv.core;

import java.util.Vector;

/** A Stalker-style portal VOD category, loaded page by page. */
public class VodCategory {
    public int id;
    public String title;
    /** 1 for a category behind the parental lock. */
    public int restricted;
    public int totalCount;
    public int pageSize;
    public Vector<VodItem> items = new Vector<VodItem>();
}
