/*
 * Shows the movie library as a grid beside a category list, and opens a detail screen for a tapped
 * movie after fetching its info from the portal. onCreate wires every listener. Category clicks,
 * search, sort choices and favourite or history edits all refill the one shared movieList in
 * place, then notify movieAdapter and update the "current / total" counter. Favourites and history
 * are stored as AppConfig.activePortalUrl followed by a stream id and are resolved through
 * Movie.byId, so entries for another portal, or for movies not loaded, are left out. Sorting
 * follows an order saved in SharedPreferences, and the clock line refreshes every 20 seconds until
 * onDestroy.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import app.util.LogUtil;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.StringListAdapter;
import app.core.adapter.ItemAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.model.Category;
import app.core.model.Movie;
import app.network.RequestQueueSingleton;

import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class MoviesMobileActivity extends AppCompatActivity {

    public RelativeLayout topLayout;
    public ListView categoryList;
    /**
     * Single backing list for the grid: every view clears and refills this Vector in place, then
     * calls movieAdapter.notifyDataSetChanged on the adapter built over it in onCreate.
     */
    public Vector<Movie> movieList = new Vector<Movie>();
    public GridView movieGrid;
    public ItemAdapter movieAdapter;
    /**
     * Form fields for the next get_vod_info request; each grid click replaces it with a fresh map
     * before calling fetchMovieInfo.
     */
    public HashMap<String, String> requestParams;
    /**
     * Category list position of the last click, passed to the detail screen as catIndex.
     */
    public int catIndex;
    public TextView dateTimeView;
    /**
     * Clock refresher that posts itself again every 20 seconds while destroyed is false.
     */
    public Runnable clockTask;
    /**
     * Set in onDestroy so clockTask stops rescheduling; a run already posted still executes once
     * more, then ends the chain.
     */
    public boolean destroyed;

    /**
     * Left number of the counter text. Loads, searches and removals set it to 1, while the
     * favourites and history click branches leave it as it was.
     */
    public int currentIndex = 0;
    public TextView countText;
    public int totalCount;
    public Button sortButton;
    public ImageButton searchButton;
    public EditText searchEditText;

    /**
     * The view that is showing decides the long-press dialog: history deletion when isHistoryView
     * is set, favourite removal when isFavouriteView is set, otherwise adding or removing a
     * favourite.
     */
    public boolean isHistoryView = false;
    public HistoryStore history;
    /**
     * True from a long press until a dialog button or a category selection clears it; grid clicks
     * are ignored meanwhile, so a long press does not also open the detail screen.
     */
    public boolean longPressed = false;
    public boolean isFavouriteView = false;
    /**
     * Stream id of the movie long-pressed last; the favourite dialog buttons read this field
     * rather than their own movie.
     */
    public String pendingStreamId = "";
    public boolean isTablet;

    /**
     * Static, so it is built once and then shared by later instances of this activity.
     */
    public static FavouritesStore favourites;


    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup of the activity then goes through the context LocaleHelper
        // returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The tablet or phone branch below comes from a boolean resource, which Android can vary
        // by device configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        setContentView(R.layout.activity_movies_mobile);
        TextView movieNameText, genreText, ageText, yearText, lengthText, 
		 directorText, castText, descriptionText;

		RatingBar ratingBar;
		ImageView poster;
        // Defined before the first clock update below posts it, so the delayed post never receives
        // a null task.
        clockTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                    String date = simpleDateFormat1.format(calendar.getTime());
                    String time = simpleDateFormat.format(calendar.getTime());
                    // The null check covers runs where the clock view was not found.
                    if (dateTimeView != null)
                        dateTimeView.setText(time + " | " + date);
                    // Posting from inside run forms the loop; once destroyed is true the chain
                    // ends after this update.
                    if (!destroyed)
                        new Handler().postDelayed(clockTask, 20000);
                } catch (Exception e) {
                    Log.d("Alex","Exception in setTime");
                }

            }
        };
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Loads a drawable resource through Glide as the top bar background; while it loads,
            // or if it fails, a solid setting colour shows instead.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {

                @Override
                public void onResourceReady(Object p1, Transition p2) {
                    topLayout.setBackground((Drawable) p1);
                }

                @Override
                public void onLoadStarted(Drawable p1) {
                    topLayout.setBackgroundColor(
                        ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                }

				@Override
				public void onLoadFailed(Drawable drawable) {
					topLayout.setBackgroundColor(
						ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
				}

				@Override
				public void onLoadCleared(Drawable drawable) {
				}
            });
        } catch (Exception e) {
            // If the Glide call itself throws, the same solid colour is set directly.
            topLayout
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        movieNameText = (TextView) findViewById(R.id.movie_name_is);
        genreText = (TextView) findViewById(R.id.genre);
        ageText = (TextView) findViewById(R.id.age);
        yearText = (TextView) findViewById(R.id.year);
        lengthText = (TextView) findViewById(R.id.length);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        directorText = (TextView) findViewById(R.id.director);
        castText = (TextView) findViewById(R.id.actors);
        descriptionText = (TextView) findViewById(R.id.description);
        poster = (ImageView) findViewById(R.id.poster);
        movieList.clear();
        
        // Tablets also hide the action bar and the system UI; both branches keep the screen on and
        // go full screen.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            // getActionBar can return null, hence the check.
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            // Sets the first clock text at once, then clockTask takes over 20 seconds later.
            dateTimeView = findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String date = simpleDateFormat1.format(calendar.getTime());
            String time = simpleDateFormat.format(calendar.getTime());
            dateTimeView.setText(time + " | " + date);
            new Handler().postDelayed(clockTask, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the soft keyboard closed when the screen opens, even though a search field is on
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (favourites == null) {
            favourites = new FavouritesStore(this);
        }
        history = new HistoryStore(this);
        refreshFavourites("no");

        sortButton = (Button) findViewById(R.id.sort_btn);
        // The sort dialog saves the choice and re-sorts the current list for each option except
        // default.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });

        categoryList = (ListView) findViewById(R.id.cat_list);
        movieGrid = (GridView) findViewById(R.id.vod_chan_list);
        countText = findViewById(R.id.channels_count);
        // These focus links let D-pad left and right move between the category list and the grid.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);
        categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.getCategoryTitles()));
        categoryList.requestFocus();
        // Position 3 is the first movie category, the same one whose movies fill the grid just
        // below, so the list and the grid agree at start.
        categoryList.setSelection(3);
        
        movieList.clear();
        // With no movie category the grid opens empty.
        try {
            Category defaultCategory = ChannelRepository.movieCategories.get(0);
            movieList.addAll(defaultCategory.movies);

            // Passes false because the adapter does not exist yet; the list is sorted before it is
            // handed over.
            sortMovies(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        movieAdapter = new ItemAdapter(this,R.layout.category_text_item96,movieList);
        movieAdapter.notifyDataSetChanged();
        movieGrid.setAdapter(movieAdapter);

        // Position 0: all movies, 1: favourites, 2: history, from 3 on: movie categories
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Clearing first means every branch only appends. For the async branches the
                    // grid stays empty until the task's onPostExecute runs.
                    movieList.clear();
                    catIndex = i;
                    if (i == 0) {
                        // Position 0 loads ChannelRepository.allMovies through AllMoviesLoadTask,
                        // which also resets both view flags and applies the sort order.
                        new AllMoviesLoadTask().execute();
                    } else if (i == 1) {
                        // favouriteStreamIds is rebuilt together with the list, so both match the
                        // store.
                        ChannelRepository.favouriteStreamIds.clear();
                        isHistoryView = false;
                        isFavouriteView = true;
                        Vector<String> favList = favourites.getAll();
                        for (String favImplode :
                                favList) {
                            try {
                                // Favourite entries are stored as AppConfig.activePortalUrl
                                // followed by the stream id. Entries without that prefix are
                                // skipped, and so are ids no longer present in Movie.byId.
                                if (favImplode.startsWith(AppConfig.activePortalUrl)) {
                                    if (Movie.byId.get(favImplode.substring(AppConfig.activePortalUrl.length())) != null) {
                                        movieList.add(Movie.byId.get(favImplode.substring(AppConfig.activePortalUrl.length())));
                                        ChannelRepository.favouriteStreamIds.add(Movie.byId.get(favImplode.substring(AppConfig.activePortalUrl.length())).id);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Favourites keep the stored order and are not passed through sortMovies.
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    } else if (i == 2) {
                        isHistoryView = true;
                        isFavouriteView = false;
                        try {
                            Vector<String> hisList = history.getAll();
                            // Walks the history from its last entry to its first, so the grid
                            // shows entries in the reverse of the order history.getAll returns
                            // them.
                            for (int x = hisList.size() - 1; x >= 0; x--) {
                                String hisString = hisList.get(x);
                                if (hisString.startsWith(AppConfig.activePortalUrl)) {
                                    if (Movie.byId.get(hisString.substring(AppConfig.activePortalUrl.length())) != null) {
                                        movieList.add(Movie.byId.get(hisString.substring(AppConfig.activePortalUrl.length())));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    } else {
                        isHistoryView = false;
                        isFavouriteView = false;
                        // Subtracting 3 skips the three fixed rows; for example, position 5 loads
                        // movieCategories.get(2).
                        final  Category category = ChannelRepository.movieCategories.get(i - 3);
                        //Loading category
                        if (category.categoryName.toLowerCase().contains("adults")
                                || category.categoryName.toLowerCase().contains("adult")) { //an adult category
                            showLockDialog(category);
                        } else {
                            // Other categories are appended and sorted in
                            // CategoryLoadTask.onPostExecute.
                            new CategoryLoadTask(category).execute();
                        }
                    }

                    try {
                        // Runs right after the branch above. totalCount is right for favourites
                        // and history, but it is 0 for the async and PIN branches, whose later
                        // code rewrites the counter.
                        totalCount = movieList.size();
                        if (countText != null)
                            countText.setText(currentIndex + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Selecting a category turns grid clicks back on.
                    longPressed = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Skips the click that can arrive after a long press on the same item.
                    if (longPressed) return;
                    // An index past the end of the list throws and is caught, so no request is
                    // sent.
                    final Movie movie = movieList.get(i);
                    // A new map for each click, which fetchMovieInfo captures, keeps a request
                    // already in flight from seeing these values.
                    requestParams = new HashMap<String, String>();
                    requestParams.clear();
                    // The portal username and password go in the form body, together with the
                    // get_vod_info action and the movie's id.
                    requestParams.put("username", AppConfig.portalUsername);
                    requestParams.put("password", AppConfig.portalPassword);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", movie.id);
                    fetchMovieInfo(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i,
                                           long l) {
                // Set before either dialog opens, so a click that follows this long press is
                // ignored; the dialog buttons clear it.
                longPressed = true;
                if (isHistoryView) {
                    final Movie movie = movieList.get(i);
                    //history view
                    if (movie == null) return false;
                    //show dialog
                    final Dialog dialog = new Dialog(MoviesMobileActivity.this);
                    final View dialogView = getLayoutInflater()
                            .inflate(R.layout.app_history_dialog, null);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView history_text = (TextView) dialogView.findViewById(R.id.history_text);
                    Button no = (Button) dialogView.findViewById(R.id.dialog_no);
                    Button yes = (Button) dialogView.findViewById(R.id.dialog_yes);
                    // Not cancelable, so only yes or no closes it, and both reset longPressed.
                    dialog.setCancelable(false);
                    String delHistoryText = getResources().getString(R.string.do_you_want_to_delete) + movie.name + getResources().getString(R.string.from_history);
                    history_text.setText(delHistoryText);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Removes the entry under the same prefixed key used when reading,
                                // then rebuilds the history grid in the same reversed order.
                                history.remove(AppConfig.activePortalUrl + movie.id);
                                movieList.clear();
                                Vector<String> hist = history.getAll();
                                for (int x = hist.size() - 1; x >= 0; x--) {
                                    String addedToList = hist.get(x);
                                    if (addedToList.startsWith(AppConfig.activePortalUrl)) {
                                        if (Movie.byId.get(addedToList.substring(AppConfig.activePortalUrl.length())) != null) {
                                            movieList.add(Movie.byId.get(addedToList.substring(AppConfig.activePortalUrl.length())));
                                        }
                                    }
                                }
                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    currentIndex = 1;
                                    totalCount = movieList.size();
                                    if (countText != null) {
                                        countText.setText(currentIndex + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                longPressed = false;
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                longPressed = false;
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    //favourite
                    final Movie movie = movieList.get(i);
                    if (movie == null) return false;
                    //show dialog
                    final Dialog dialog = new Dialog(MoviesMobileActivity.this);
                    final View dialogView = getLayoutInflater()
                            .inflate(R.layout.app_fav_dialog, null);
                    // Same no-title window and transparent background as the history dialog.
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView fav_text = (TextView) dialogView.findViewById(R.id.fav_text);
                    Button cancel = (Button) dialogView.findViewById(R.id.dialog_cancel);
                    Button okay = (Button) dialogView.findViewById(R.id.dialog_okay);
                    // Kept in a field that the button handlers read when clicked.
                    pendingStreamId = movie.id;
                    // In the favourites view the only action offered is removal.
                    if (isFavouriteView) {
                        dialog.setCancelable(false);
                        String favText = getResources().getString(R.string.do_you_want_to_remove) + movie.name + getResources().getString(R.string.from_favourites);
                        fav_text.setText(favText);
                        okay.setText(getResources().getString(R.string.remove));
                        okay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                /*
                                1) Remove selected item from favourites
                                2) clear the movie list and update with current one
                                 */
                                favourites.remove(AppConfig.activePortalUrl + pendingStreamId);
                                // After the removal, the favourites grid and favouriteStreamIds
                                // are rebuilt from the store, the same way as on a category click.
                                movieList.clear();
                                ChannelRepository.favouriteStreamIds.clear();
                                Vector<String> favList = favourites.getAll();
                                for (String fav :
                                        favList) {
                                    try {
                                        if (fav.startsWith(AppConfig.activePortalUrl)) {
                                            if (Movie.byId.get(fav.substring(AppConfig.activePortalUrl.length())) != null) {
                                                movieList.add(Movie.byId.get(fav.substring(AppConfig.activePortalUrl.length())));
                                                ChannelRepository.favouriteStreamIds.add(Movie.byId.get(fav.substring(AppConfig.activePortalUrl.length())).id);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("MoviesMobileActivity", "onClick: " + movieList.size());
                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                try {
                                    currentIndex = 1;
                                    totalCount = movieList.size();
                                    if (countText != null) {
                                        countText.setText(currentIndex + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                longPressed = false;
                                if (dialog.isShowing()) dialog.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressed = false;
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Outside the favourites view the dialog toggles membership: the text and
                        // button say remove when the prefixed id is already stored, and add
                        // otherwise.
                        dialog.setCancelable(false);
                        String favText = "", addRem = "";
                        Vector<String> favList = favourites.getAll();
                        if (favList.contains(AppConfig.activePortalUrl + pendingStreamId)) {//remove fav
                            favText = getResources().getString(R.string.do_you_want_to_remove) + movie.name + getResources().getString(R.string.from_favourites);
                            addRem = getResources().getString(R.string.remove);
                        } else {//add fav
                            favText = getResources().getString(R.string.do_you_want_to_add) + movie.name + getResources().getString(R.string.to_favourite);
                            addRem = getResources().getString(R.string.add);
                        }
                        fav_text.setText(favText);
                        okay.setText(addRem);
                        okay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String toastMessage = "";
                                // Membership is read again at click time, so the action matches
                                // the store at that moment rather than when the dialog opened.
                                Vector<String> favList = favourites.getAll();
                                if (favList.contains(AppConfig.activePortalUrl + pendingStreamId)) {//remove fav
                                    favourites.remove(AppConfig.activePortalUrl + pendingStreamId);
                                    toastMessage = getResources().getString(R.string.removed_from_favourites);
                                } else {//add fav
                                    favourites.add(AppConfig.activePortalUrl + pendingStreamId);
                                    toastMessage = getResources().getString(R.string.added_to_favourites);
                                }
                                Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_LONG)
                                        .show();
                                // Only the id set and the grid redraw are refreshed; movieList
                                // stays the same because this view is not the favourites list.
                                refreshFavourites("yes");
                                longPressed = false;
                                if (dialog.isShowing()) dialog.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressed = false;
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    dialog.show();
                }
                // Returning false leaves the long press unconsumed, which is why the click handler
                // checks longPressed.
                return false;
            }
        });

        movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        searchEditText = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        LinearLayout searchDialog = findViewById(R.id.search_dialog);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text shows a toast instead of searching.
                if (searchEditText != null && searchEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                } else {
                    filterMovies(searchEditText.getText().toString().trim());
                }
            }
        });
    }

    public final void filterMovies(String searchTerm) {
        // Guards direct calls with empty text; the search button already trims and rejects it.
        if (searchTerm.length() == 0) return;
        movieList.clear();
        // Searches all movies, not only the selected category, for a substring that ignores case,
        // so "man" finds both "Batman" and "MANDY". Results skip sortMovies, and the view flags
        // keep their previous values.
        for (Movie movie :
                ChannelRepository.allMovies) {
            if (movie.name.toLowerCase().contains(searchTerm.toLowerCase())) {
                movieList.add(movie);
            }
        }
        movieAdapter.notifyDataSetChanged();
        try {
            currentIndex = 1;
            totalCount = movieList.size();
            if (countText != null) {
                countText.setText(currentIndex + " / " + totalCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the parental PIN before an adult category is shown. The category click has already
     * cleared movieList, so cancelling leaves the grid empty, while a matching PIN appends the
     * category's movies without sorting them.
     */
    public void showLockDialog(final Category category) {
        try {
            final Dialog dialog = new Dialog(MoviesMobileActivity.this);
            final View dialogView = getLayoutInflater()
                    .inflate(R.layout.lock_dialog, null);
            final EditText lock_et = (EditText) dialogView.findViewById(R.id.lock_et);
            Button ok = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cancel = (Button) dialogView.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = "";
                    // Empty or whitespace-only input gets a toast. Otherwise the raw, untrimmed
                    // text is compared with AppConfig.parentPin, ignoring case.
                    if (lock_et.getText().toString().equals("") || lock_et.getText().toString().trim().isEmpty())
                        message = getResources().getString(R.string.field_cannot_empty);
                    else {
                        if (lock_et.getText().toString()
                                .equalsIgnoreCase(AppConfig.parentPin)) {//matched
                            // The dialog closes only on a match; a wrong PIN shows a toast and
                            // keeps it open for another try.
                            movieList.addAll(category.movies);
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.setSelection(0);
                            // The counter counts the unlocked list.
                            currentIndex = 1;
                            totalCount = movieList.size();
                            countText.setText(currentIndex + " / " + totalCount);
                            if (dialog.isShowing()) dialog.dismiss();
                            return;
                        } else {
                            message = getResources().getString(R.string.incorrect_pin);
                        }
                    }
                    Toast.makeText(MoviesMobileActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteStreamIds from the stored favourites that start with the
     * active portal URL and resolve in Movie.byId. A refreshList of "yes", in any letter case,
     * also redraws the grid. onCreate passes another value because the adapter does not exist yet
     * at that point.
     */
    public final void refreshFavourites(String refreshList) {

        try {
            // With no store yet, the id set is left untouched.
            if (favourites != null) {

                ChannelRepository.favouriteStreamIds.clear();
                Vector<String> favList = favourites.getAll();


                for (String fav : favList) {
                    try {
                        if (fav.startsWith(AppConfig.activePortalUrl)) {
                            if (Movie.byId
                                    .get(fav.substring(
                                            AppConfig.activePortalUrl.length())) != null) {
                                ChannelRepository.favouriteStreamIds.add(Movie.byId
                                        .get(fav.substring(
                                                AppConfig.activePortalUrl.length())).id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
			
            if (refreshList.equalsIgnoreCase("yes")) {
                Log.d("MoviesMobileActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteStreamIds.size());
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reorders movieList in place by the order saved under stb_sort_Pref_name; the default order
     * leaves the list as loaded. Each comparator returns 0 on a null field or a failure, so those
     * items compare as equal. Callers pass false when they notify the adapter themselves or run
     * before it exists.
     */
    public final void sortMovies(boolean refreshAdapter) {
        try {
            SharedPreferences prefs = getSharedPreferences(
                    "stb_sort_Pref", MODE_PRIVATE);
            String sortPref = prefs.getString("stb_sort_Pref_name", "stb_sort_default");
            if (sortPref.equals("stb_sort_default")) {

            } else if (sortPref.equals("stb_sort_latest")) {
                // Newest first: movie2's date is the left operand, so a later added date sorts
                // ahead of an earlier one. A value that does not match the MM-dd-yyyy hh:mm:ss
                // pattern throws, is caught and compares as equal.
                Collections.sort(movieList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        int result = 0;
                        try {
                            Movie movie1 = (Movie) o1;
                            Movie movie2 = (Movie) o2;
                            if (movie1.added != null && movie2.added != null) {
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                                Date firstDate = format.parse(movie2.added);
                                Date secondDate = format.parse(movie1.added);
                                result = firstDate.compareTo(secondDate);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            } else if (sortPref.equals("stb_sort_rating")) {
                Collections.sort(movieList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        int result = 0;
                        try {
                            Movie movie1 = (Movie) o1;
                            Movie movie2 = (Movie) o2;
                            if (movie1.rating != null && movie2.rating != null) {
                                // Ratings are compared as numbers in descending order, so "10"
                                // sorts ahead of "9.5", and a rating that is no number sorts
                                // last. Null ratings compare as equal.
                                result = Double.compare(LogUtil.ratingValue(movie2.rating), LogUtil.ratingValue(movie1.rating));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            } else if (sortPref.equals("stb_sort_ascending")) {
                Collections.sort(movieList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        int result = 0;
                        try {
                            Movie movie1 = (Movie) o1;
                            Movie movie2 = (Movie) o2;
                            if (movie1.name != null && movie2.name != null) {
                                // A to Z, ignoring case; the descending case swaps the operands to
                                // give Z to A.
                                result = movie1.name.compareToIgnoreCase(movie2.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            } else if (sortPref.equals("stb_sort_descending")) {
                Collections.sort(movieList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        int result = 0;
                        try {
                            Movie movie1 = (Movie) o1;
                            Movie movie2 = (Movie) o2;
                            if (movie1.name != null && movie2.name != null) {
                                result = movie2.name.compareToIgnoreCase(movie1.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            }
            if (refreshAdapter) {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly, and the key still goes on to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the requestParams captured from the last grid click to the portal's VOD API. A reply
     * with an info object and movie_data opens MoviesM3uDetailActivity with the parsed fields,
     * index and catIndex. Request code 7274 is the one onActivityResult checks, and failures are
     * only logged.
     */
    public final void fetchMovieInfo(final int index) {
        // Captured now because a later grid click assigns a new map to requestParams, while
        // getParams runs only when Volley sends the request.
        final Map<String, String> sentParams = requestParams;
        RequestQueueSingleton.getInstance(this).addToRequestQueue(new StringRequest(1,
            AppConfig.activePortalUrl + AppConfig.vodPlayerApiPath, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				String responseStr = (String)response;

                try {
                    Log.d("MoviesMobileActivity","onResponse: " + responseStr);
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // A reply without an info object throws here, and no detail screen opens.
                    JSONObject info = jsonObject.getJSONObject("info");
                    // Each info field defaults to the text "n/a", which is what the detail screen
                    // receives for any key the reply lacks.
                    String youtube = "n/a"
                            , movieImage = "n/a",  genre = "n/a",plot = "n/a", cast = "n/a"
                            , rating = "n/a", director = "n/a", releaseDate = "n/a"
                            , duration = "n/a";
					if(!info.has("youtube_trailer")){
						youtube = "n/a";
					}else{
						youtube = info.getString("youtube_trailer");
					}
					if(!info.has("movie_image")){
						movieImage = "n/a";
					}else{
						movieImage = info.getString("movie_image");
					}
					if(!info.has("genre")){
						genre = "n/a";
					}else{
						genre = info.getString("genre");
					}
					if(!info.has("plot")){
						plot = "n/a";
					}else{
						plot = info.getString("plot");
					}
					if(!info.has("cast")){
						cast = "n/a";
					}else{
						cast = info.getString("cast");
					}
					if(!info.has("rating")){
						rating = "n/a";
					}else{
						rating = info.getString("rating");
					}
					if(!info.has("director")){
						director = "n/a";
					}else{
						director = info.getString("director");
					}
					if(!info.has("releasedate")){
						releaseDate = "n/a";
					}else{
						releaseDate = info.getString("releasedate");
					}
					if(!info.has("duration")){
						duration = "n/a";
					}else{
						duration = info.getString("duration");
					}			
					// The backdrop falls back to the text "null" when the key is absent or its
					// first array element cannot be read as a string.
					String coverback = "null";
					try{
						coverback =	
						info.has("backdrop_path") ? 
						(String) info.getJSONArray("backdrop_path").get(0): "null";
					}catch(Exception e){
						e.printStackTrace();
					}
					// stream_id, name and container_extension are required; if one is missing the
					// call throws, the error is caught and the detail screen is not opened.
					JSONObject movie_data = jsonObject.getJSONObject("movie_data");
					String streamId = movie_data.getString("stream_id");
					String name = movie_data.getString("name");
					String ext = movie_data.getString("container_extension");

                    Intent detail = new Intent(MoviesMobileActivity.this,MoviesM3uDetailActivity.class);
                    detail.putExtra("movieImage",movieImage);
                    detail.putExtra("movieGenre",genre);
                    detail.putExtra("moviePlot",plot);
                    detail.putExtra("movieCast",cast);
                    detail.putExtra("movieRating",rating);
                    detail.putExtra("movieDirector",director);
                    detail.putExtra("releaseDate",releaseDate);
                    detail.putExtra("duration",duration);
                    detail.putExtra("coverback",coverback);
                    detail.putExtra("youtube",youtube);
                    detail.putExtra("streamId",streamId);
                    detail.putExtra("name",name);
                    detail.putExtra("streamExt",ext);
                    // isFav tells the detail screen whether the favourites list was showing.
                    detail.putExtra("isFav",isFavouriteView);
                    detail.putExtra("mIndex",index);
                    detail.putExtra("catIndex",catIndex);
                    // Started for a result, so onActivityResult can refresh favourites when the
                    // detail screen returns.
                    MoviesMobileActivity.this.startActivityForResult(detail,7274);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are only logged; the user sees no message.
				Log.d("MoviesMobileActivity", "Volley error : " + error.getMessage());
			}
		}) {
			@Override
			public Map<String, String> getParams() {
				// Copies the requestParams map as it was when this request was enqueued.
				// Returns null when no grid click has set the field yet.
				if (sentParams == null) return null;
				Map<String, String> params = new HashMap<String, String>();
				for (String key :
						sentParams.keySet()) {
					params.put(key, sentParams.get(key));
				}
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				// Form-encoding header for the key-value pairs that getParams supplies.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type","application/x-www-form-urlencoded");
				return headers;
			}
		});
    }

    @Override
    public void onDestroy() {
        // The clock loop ends at its next run.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Shows five checkboxes that act as a single choice, with the saved order checked. Each click
     * unchecks the others and saves its key with commit, which writes synchronously, so the
     * sortMovies call that follows reads the new key. The default option only saves its key, so
     * the current order stays until a list is loaded again.
     */
    public final void showSortDialog() {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sort_option_dialog_tv);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CheckBox defOpt = dialog.findViewById(R.id.p1_checkbox);
            CheckBox lateOpt = dialog.findViewById(R.id.p2_checkbox);
            CheckBox ratOpt = dialog.findViewById(R.id.p3_checkbox);
            CheckBox ascOpt = dialog.findViewById(R.id.p4_checkbox);
            CheckBox desOpt = dialog.findViewById(R.id.p5_checkbox);
            String sortedType = "";
            SharedPreferences prefs = getSharedPreferences(
                    "stb_sort_Pref", MODE_PRIVATE);
            sortedType = prefs.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("MoviesMobileActivity", "=>: " + sortedType);
            // An unknown saved value leaves every box unchecked.
            if (sortedType.equals("stb_sort_default")) {
                defOpt.setChecked(true);
            } else if (sortedType.equals("stb_sort_latest")) {
                lateOpt.setChecked(true);
            } else if (sortedType.equals("stb_sort_rating")) {
                ratOpt.setChecked(true);
            } else if (sortedType.equals("stb_sort_ascending")) {
                ascOpt.setChecked(true);
            } else if (sortedType.equals("stb_sort_descending")) {
                desOpt.setChecked(true);
            }

            defOpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    defOpt.setChecked(true);
                    lateOpt.setChecked(false);
                    ratOpt.setChecked(false);
                    ascOpt.setChecked(false);
                    desOpt.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    editor.commit();
                }
            });

            lateOpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lateOpt.setChecked(true);
                    defOpt.setChecked(false);
                    ratOpt.setChecked(false);
                    ascOpt.setChecked(false);
                    desOpt.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_latest");
                    editor.commit();
                    sortMovies(true);
                }
            });

            ratOpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ratOpt.setChecked(true);
                    defOpt.setChecked(false);
                    lateOpt.setChecked(false);
                    ascOpt.setChecked(false);
                    desOpt.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_rating");
                    editor.commit();
                    sortMovies(true);
                }
            });

            ascOpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ascOpt.setChecked(true);
                    defOpt.setChecked(false);
                    lateOpt.setChecked(false);
                    ratOpt.setChecked(false);
                    desOpt.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    editor.commit();
                    sortMovies(true);
                }
            });

            desOpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    desOpt.setChecked(true);
                    defOpt.setChecked(false);
                    lateOpt.setChecked(false);
                    ratOpt.setChecked(false);
                    ascOpt.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();
                    sortMovies(true);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills movieList in onPostExecute, on the main thread, and tells the adapter about the
     * change there.
     */
    public class AllMoviesLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] p1) {
            return null;
        }

        @Override
        public void onPostExecute(Object p1) {
            try {
                // Both view flags are reset here because the position 0 click branch does not
                // reset them.
                isHistoryView = false;
                isFavouriteView = false;
                movieList.addAll(ChannelRepository.allMovies);
                sortMovies(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
                // The counter counts the list this task filled.
                currentIndex = 1;
                totalCount = movieList.size();
                countText.setText(currentIndex + " / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one category's movies to movieList and sorts them in onPostExecute, on the main
     * thread, as AllMoviesLoadTask does for all movies. Unlike that task, it leaves isHistoryView
     * and isFavouriteView as the click handler set them.
     */
    public class CategoryLoadTask extends AsyncTask {

        public Category category;
        public CategoryLoadTask(Category category) {
            this.category = category;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] p1) {
            return null;
        }

        @Override
        public void onPostExecute(Object p1) {
            try {
                movieList.addAll(category.movies);
                sortMovies(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
                // The counter counts the list this task filled.
                currentIndex = 1;
                totalCount = movieList.size();
                countText.setText(currentIndex + " / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesMobileActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only results from the detail screen that fetchMovieInfo started are handled.
        if (requestCode == 7274) {

            try {
                // In the favourites view the grid is rebuilt from the store, so a movie that is no
                // longer stored drops out when the detail screen returns.
                if (isFavouriteView) {
                    // With no store, nothing is rebuilt.
                    if (favourites == null) return;

                    movieList.clear();
                    ChannelRepository.favouriteStreamIds.clear();
                    Vector<String> favList = favourites.getAll();
                    for (String fav :
                            favList) {
                        try {
                            if (fav.startsWith(AppConfig.activePortalUrl)) {
                                if (Movie.byId.get(fav.substring(AppConfig.activePortalUrl.length())) != null) {
                                    movieList.add(Movie.byId.get(fav.substring(AppConfig.activePortalUrl.length())));
                                    ChannelRepository.favouriteStreamIds.add(Movie.byId.get(fav.substring(AppConfig.activePortalUrl.length())).id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    movieAdapter.notifyDataSetChanged();
                    movieGrid.invalidate();
                    categoryList.clearFocus();
                    try {
                        currentIndex = 1;
                        totalCount = movieList.size();
                        if (countText != null) {
                            countText.setText(currentIndex + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                 // Other views keep their list and only refresh the favourite id set and redraw
                 // the grid.
                 refreshFavourites("yes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
