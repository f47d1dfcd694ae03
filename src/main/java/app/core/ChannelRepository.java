package app.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import app.core.model.Category;
import app.core.model.Category2;
import app.core.model.CategoryItem;
import app.core.model.Channel;
import app.core.model.Channel2;
import app.core.model.ChannelGroup;
import app.core.model.Movie;
import app.core.model.Season;
import app.core.model.SeriesCategory;
import app.core.model.SeriesItem;
import app.core.model.VodCategory;

/**
 * The loaded content of the active source, one list per data set. HomeActivity's portal chains
 * fill the portal lists (visible categories, and through the models' parse methods every
 * stream); M3uPlaylistLoader fills the M3U lists. The screens read them and build their category
 * rows with the getters below, whose fixed first rows match the positions the screens test.
 */
public class ChannelRepository {
    /** Portal live, VOD and series categories that are not hidden, in reply order. */
    public static Vector<Category2> liveCategories = new Vector<Category2>();
    public static Vector<Category> movieCategories = new Vector<Category>();
    public static Vector<SeriesCategory> seriesCategories = new Vector<SeriesCategory>();

    /** Every portal live stream, movie and series, in reply order. */
    public static Vector<Channel> channels = new Vector<Channel>();
    public static Vector<Movie> allMovies = new Vector<Movie>();
    public static Vector<SeriesItem> allSeries = new Vector<SeriesItem>();

    /** M3U entries and groups of the live, movie and series sections, in playlist order. */
    public static Vector<Channel2> m3uLiveItems = new Vector<Channel2>();
    public static Vector<ChannelGroup> m3uLiveGroups = new Vector<ChannelGroup>();
    public static Vector<Channel2> m3uMovieItems = new Vector<Channel2>();
    public static Vector<CategoryItem> m3uMovieGroups = new Vector<CategoryItem>();
    public static Vector<Channel2> m3uSeriesItems = new Vector<Channel2>();
    public static Vector<VodCategory> m3uSeriesGroups = new Vector<VodCategory>();

    /** Seasons of the series open in the detail screen, by season number. */
    public static Map<Integer, Season> seasons = new HashMap<Integer, Season>();

    /**
     * Favourite keys of the open screen, rebuilt by that screen from its favourites store and
     * read by its list adapter to mark the rows.
     */
    public static Vector<String> favouriteIds = new Vector<String>();
    public static Vector<String> favouriteNames = new Vector<String>();
    public static Vector<String> favouriteChIds = new Vector<String>();
    public static Vector<String> favouriteChannelIds = new Vector<String>();
    public static Vector<String> favouriteChannelNames = new Vector<String>();
    public static Vector<String> favouriteSeriesIds = new Vector<String>();
    public static Vector<String> favouriteStreamIds = new Vector<String>();

    /** Empties the portal lists and the seasons; the M3U lists are emptied by their callers. */
    public static void clearAll() {
        liveCategories.clear();
        movieCategories.clear();
        seriesCategories.clear();
        channels.clear();
        allMovies.clear();
        allSeries.clear();
        seasons.clear();
    }

    /** M3U live rows: Favourites, History, then the groups. */
    public static Vector<String> getCategoryNames() {
        Vector<String> names = new Vector<String>();
        names.add("Favourites");
        names.add("History");
        for (ChannelGroup group : m3uLiveGroups) {
            names.add(group.name);
        }
        return names;
    }

    /** The M3U live rows of getCategoryNames, with the lock icon on adult groups. */
    public static Vector<app.core.CategoryItem> getCategories() {
        Vector<app.core.CategoryItem> items = new Vector<app.core.CategoryItem>();
        for (String name : getCategoryNames()) {
            items.add(new app.core.CategoryItem(name, name.toLowerCase().contains("adult") ? 1 : 0));
        }
        return items;
    }

    /** Portal live rows: Favourites, History, then the visible categories, adult ones locked. */
    public static Vector<app.core.CategoryItem> getLiveCategoryItems() {
        Vector<app.core.CategoryItem> items = new Vector<app.core.CategoryItem>();
        items.add(new app.core.CategoryItem("Favourites", 0));
        items.add(new app.core.CategoryItem("History", 0));
        for (Category2 category : liveCategories) {
            items.add(new app.core.CategoryItem(category.categoryName, category.categoryName.toLowerCase().contains("adult") ? 1 : 0));
        }
        return items;
    }

    /** Catch-up rows: All, then the visible live categories; getCategoryIds lines up with it. */
    public static Vector<String> getCatchUpCategoryNames() {
        Vector<String> names = new Vector<String>();
        names.add("All");
        for (Category2 category : liveCategories) {
            names.add(category.categoryName);
        }
        return names;
    }

    /** Ids of the getCatchUpCategoryNames rows ("" for All). */
    public static Vector<String> getCategoryIds() {
        Vector<String> ids = new Vector<String>();
        ids.add("");
        for (Category2 category : liveCategories) {
            ids.add(category.categoryId);
        }
        return ids;
    }

    /** Portal VOD rows: All, Favourites, History, then the visible categories. */
    public static Vector<String> getCategoryTitles() {
        Vector<String> names = new Vector<String>();
        names.add("All");
        names.add("Favourites");
        names.add("History");
        for (Category category : movieCategories) {
            names.add(category.categoryName);
        }
        return names;
    }

    /** Portal series rows: All, Favourites, History, then the visible categories. */
    public static Vector<String> getSeriesCategoryNames() {
        Vector<String> names = new Vector<String>();
        names.add("All");
        names.add("Favourites");
        names.add("History");
        for (SeriesCategory category : seriesCategories) {
            names.add(category.categoryName);
        }
        return names;
    }

    /** M3U movie rows: Favourites, History, then the groups. */
    public static Vector<String> categoryNames() {
        Vector<String> names = new Vector<String>();
        names.add("Favourites");
        names.add("History");
        for (CategoryItem group : m3uMovieGroups) {
            names.add(group.name);
        }
        return names;
    }

    /** M3U series rows: Favourites, History, then the groups. */
    public static Vector<String> getSeriesGroupNames() {
        Vector<String> names = new Vector<String>();
        names.add("Favourites");
        names.add("History");
        for (VodCategory group : m3uSeriesGroups) {
            names.add(group.name);
        }
        return names;
    }
}
