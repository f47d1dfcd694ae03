/*
 * Fills a MoviesOneActivity's detail screen from a movie-info response body given as a JSON
 * string. Fields of the "info" object are copied onto the activity, and "n/a" stands in for any
 * absent key. The poster, text views and rating bar are then rendered from those activity fields.
 * The saved playback percentage for the selected title comes from the activity's progressHelper
 * and progressTracker. Each stage has its own try block, so a failure in one stage is printed and
 * the later stages still run.
 */
package app.core;

import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.MoviesOneActivity;
import com.staff.faciltv.R;

import org.json.JSONObject;

public class MovieInfoCallback implements Response.Listener {

    public final MoviesOneActivity activity;

    public MovieInfoCallback(MoviesOneActivity activity) {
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
                // A missing "info" object jumps to the catch below without touching any field. The
                // later stages then render whatever values the activity fields already held, which
                // may be null.
                JSONObject infoObject = jObject.getJSONObject("info");
                if (infoObject.has("movie_image")) {
                    activity.movieImageUrl = infoObject.getString("movie_image");
                } else {
                    // "n/a" is a sentinel: the poster stage tests for it, and the rating stage
                    // tests for it case-insensitively.
                    activity.movieImageUrl = "n/a";
                }
                if (infoObject.has("genre")) {
                    activity.movieGenreText = infoObject.getString("genre");
                } else {
                    activity.movieGenreText = "n/a";
                }
                if (infoObject.has("plot")) {
                    activity.moviePlotText = infoObject.getString("plot");
                } else {
                    activity.moviePlotText = "n/a";
                }
                if (infoObject.has("cast")) {
                    activity.movieCastText = infoObject.getString("cast");
                } else {
                    activity.movieCastText = "n/a";
                }
                if (infoObject.has("rating")) {
                    activity.movieRatingText = infoObject.getString("rating");
                } else {
                    activity.movieRatingText = "n/a";
                }
                if (infoObject.has("director")) {
                    activity.movieDirectorText = infoObject.getString("director");
                } else {
                    activity.movieDirectorText = "n/a";
                }
                if (infoObject.has("releasedate")) {
                    activity.releaseDateText = infoObject.getString("releasedate");
                } else {
                    activity.releaseDateText = "n/a";
                }
                if (infoObject.has("duration")) {
                    activity.movieDurationText = infoObject.getString("duration");
                } else {
                    activity.movieDurationText = "n/a";
                }
                if (infoObject.has("age")) {
                    // The "age" key is stored in movieSubtitleText, and that field is what ageText
                    // shows further down.
                    activity.movieSubtitleText = infoObject.getString("age");
                } else {
                    activity.movieSubtitleText = "n/a";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The progress bar is left alone when progressHelper is null. It shows a percentage
            // only when the store has an entry keyed by the selected title; otherwise it is reset
            // to 0 and hidden.
            try {
                if (activity.progressHelper != null) {
                    if (activity.progressHelper.getKeys().contains(activity.selectedTitle)) {
                        // Position and duration are stored as strings. A non-numeric value throws
                        // here and is caught, so the bar keeps its previous progress and
                        // visibility.
                        long position = Long.parseLong(activity.progressHelper.getPosition(activity.selectedTitle));
                        long duration = Long.parseLong(activity.progressHelper.getDuration(activity.selectedTitle));
                        int percent = activity.progressTracker.getProgressPercent(position, duration);
                        activity.progressBar.setProgress(percent);
                        activity.progressLayout.setVisibility(View.VISIBLE);
                    } else {
                        activity.progressBar.setProgress(0);
                        activity.progressLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Only a real URL is loaded, with the placeholder shown while it loads. A null,
                // empty or "n/a" value loads the placeholder drawable alone.
                if (activity.movieImageUrl != null && !activity.movieImageUrl.isEmpty() && !activity.movieImageUrl.equalsIgnoreCase("n/a")) {
                    Glide.with(activity).load(activity.movieImageUrl).placeholder(R.drawable.placeholderblue1).into(activity.posterImage);
                } else {
                    Glide.with(activity).load(Integer.valueOf(R.drawable.placeholderblue1)).into(activity.posterImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            activity.movieNameText.setText(activity.selectedTitle);
            // Concatenating with "" turns a null field into the text "null" instead of passing
            // null to setText.
            activity.ageText.setText("" + activity.movieSubtitleText);
            activity.genreText.setText(activity.movieGenreText);
            activity.yearText.setText(activity.releaseDateText);
            activity.lengthText.setText(activity.movieDurationText);
            activity.directorText.setText("" + activity.movieDirectorText);
            activity.actorsText.setText("" + activity.movieCastText);
            activity.descriptionText.setText(activity.moviePlotText);
            try {
                Log.d("MoviesOneActivity", "onCreateView: " + activity.movieRatingText);
                // Null, the literal string "null", an empty string and "N/A" in any case all give
                // 0 stars. Any other value must parse as a float.
                if (activity.movieRatingText == null || "null".equals(activity.movieRatingText) || activity.movieRatingText.isEmpty()) {
                    activity.ratingBar.setRating(0);
                } else {
                    if (!activity.movieRatingText.equalsIgnoreCase("N/A")) {
                        float ratingF = Float.parseFloat(activity.movieRatingText);
                        // The value is halved before it is shown, so a rating of "8.4" becomes
                        // 4.2. Non-numeric text throws NumberFormatException, which is caught and
                        // leaves the bar unchanged.
                        ratingF = (ratingF / 2);
                        Log.d("MoviesOneActivity", "onCreateView: " + ratingF);
                        activity.ratingBar.setRating(ratingF);
                    } else {
                        activity.ratingBar.setRating(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
