/*
 * Fills a TvSeriesOneActivity's detail screen from a series-info response body given as a JSON
 * string. Fields of the "info" object are copied onto the activity, and "n/a" stands in for any
 * absent key. The cover, text views and rating bar are then drawn from those fields. A resume row
 * follows: the series name is the key for the last season and episode in seriesHistoryStore, and
 * for the saved position in progressStore. Each stage catches and prints its own exceptions, so
 * later stages still run.
 */
package app.core;

import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.TvSeriesOneActivity;
import com.staff.faciltv.R;

import org.json.JSONObject;

public class SeriesInfoCallback implements Response.Listener {

    public final TvSeriesOneActivity activity;

    public SeriesInfoCallback(TvSeriesOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object result) {
        // The cast is outside every try block, so a non-String response throws ClassCastException
        // instead of being printed.
        String body = (String) result;
        try {
            JSONObject jObject = new JSONObject(body);
            try {
                JSONObject infoObject = jObject.getJSONObject("info");
                if (infoObject.has("name")) {
                    // The series "name" is stored in currentSeriesId. It is shown as the title and
                    // also used below as the lookup key for watch history and progress.
                    activity.currentSeriesId = infoObject.getString("name");
                } else {
                    activity.currentSeriesId = "n/a";
                }
                if (infoObject.has("cover")) {
                    activity.coverUrl = infoObject.getString("cover");
                } else {
                    activity.coverUrl = "n/a";
                }
                if (infoObject.has("genre")) {
                    activity.genre = infoObject.getString("genre");
                } else {
                    activity.genre = "n/a";
                }
                if (infoObject.has("plot")) {
                    activity.plot = infoObject.getString("plot");
                } else {
                    activity.plot = "n/a";
                }
                if (infoObject.has("cast")) {
                    activity.cast = infoObject.getString("cast");
                } else {
                    activity.cast = "n/a";
                }
                if (infoObject.has("rating")) {
                    activity.rating = infoObject.getString("rating");
                } else {
                    activity.rating = "n/a";
                }
                if (infoObject.has("director")) {
                    activity.director = infoObject.getString("director");
                } else {
                    activity.director = "n/a";
                }
                // The key here is "releaseDate" in camel case. A response that spells it
                // differently gets "n/a".
                if (infoObject.has("releaseDate")) {
                    activity.releaseDate = infoObject.getString("releaseDate");
                } else {
                    activity.releaseDate = "n/a";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Only null or empty fall back to the drawable-only load. A missing cover stored
                // as "n/a" still goes through the URL branch, with the placeholder set.
                if (activity.coverUrl != null && !activity.coverUrl.isEmpty()) {
                    Glide.with(activity).load(activity.coverUrl).placeholder(R.drawable.placeholderblue1).into(activity.posterImage);
                } else {
                    Glide.with(activity).load(Integer.valueOf(R.drawable.placeholderblue1)).into(activity.posterImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.movieNameText.setText(activity.currentSeriesId);
            // Series have no age or duration fields here, so these two views are blanked rather
            // than left with stale text.
            activity.ageText.setText("");
            activity.genreText.setText(activity.genre);
            activity.yearText.setText(activity.releaseDate);
            activity.lengthText.setText("");
            activity.directorText.setText("" + activity.director);
            activity.actorsText.setText("" + activity.cast);
            activity.descriptionText.setText(activity.plot);

            try {
                Log.d("TvSeriesOneActivity", "onCreateView: " + activity.rating);
                // Null, the literal string "null", an empty string and "N/A" in any case give 0
                // stars. Otherwise the value is halved, so "7.0" shows 3.5, and non-numeric text
                // is caught with the bar unchanged.
                if (activity.rating == null || "null".equals(activity.rating) || activity.rating.isEmpty()) {
                    activity.ratingBar.setRating(0);
                } else {
                    if (!activity.rating.equalsIgnoreCase("N/A")) {
                        float ratingF = Float.parseFloat(activity.rating);
                        ratingF = (ratingF / 2);
                        Log.d("TvSeriesOneActivity", "onCreateView: " + ratingF);
                        activity.ratingBar.setRating(ratingF);
                    } else {
                        activity.ratingBar.setRating(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The row is hidden and the bar reset before the history lookup. Each early return
                // below then leaves a clean state instead of values from an earlier series.
                activity.lastEpisodeLayout.setVisibility(View.GONE);
                activity.seriesProgressBar.setPadding(0, 0, 0, 0);
                activity.seriesProgressBar.setProgress(0);
                String lastWatchedSeasonId = activity.seriesHistoryStore.getLastSeason(activity.currentSeriesId);
                String lastWatchedEpisodeId = activity.seriesHistoryStore.getLastEpisode(activity.currentSeriesId);
                // Without both a last season and a last episode, the resume row stays hidden.
                if (lastWatchedSeasonId == null || lastWatchedSeasonId.isEmpty() || lastWatchedEpisodeId == null || lastWatchedEpisodeId.isEmpty()) {
                    return;
                }
                activity.lastEpisodeLayout.setVisibility(View.VISIBLE);
                try {
                    int seasonInt = Integer.parseInt(lastWatchedSeasonId);
                    String seasonString = lastWatchedSeasonId;
                    // Values under 10 get a leading zero, so season "3" and episode "12" give
                    // "S03E12". The stored text is padded rather than the parsed number, so "03"
                    // would become "003".
                    if (seasonInt < 10) {
                        seasonString = "0" + lastWatchedSeasonId;
                    }
                    int episodeInt = Integer.parseInt(lastWatchedEpisodeId);
                    String episodeString = lastWatchedEpisodeId;
                    if (episodeInt < 10) {
                        episodeString = "0" + lastWatchedEpisodeId;
                    }
                    activity.seasonEpisodeInfoText.setText("S" + seasonString + "E" + episodeString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String title = activity.currentSeriesId;
                    // The progress key is the name, season and episode joined with no separator.
                    // For example, "Show", "2" and "5" give "Show25".
                    String seriesId = title + lastWatchedSeasonId + lastWatchedEpisodeId;
                    Log.d("TvSeriesOneActivity", "getView: " + seriesId);
                    // With no progress store, the row stays visible and the bar stays at the 0 set
                    // above.
                    if (activity.progressStore == null) {
                        return;
                    }
                    if (activity.progressStore.getKeys().contains(seriesId)) {
                        long position = Long.parseLong(activity.progressStore.getPosition(seriesId));
                        long duration = Long.parseLong(activity.progressStore.getDuration(seriesId));
                        // Position and duration are stored as strings and parsed here. A
                        // non-numeric value is caught and the bar stays at 0.
                        int lastPosition = activity.progressCalculator.getProgressPercent(position, duration);
                        activity.seriesProgressBar.setProgress(lastPosition);
                        return;
                    }
                    activity.seriesProgressBar.setProgress(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
