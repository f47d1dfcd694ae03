package app.core;

import android.util.Log;
import android.view.View;

import b.c.a.c_2;

import com.dalvaria.meplayerib4k.MoviesOneActivity;
import com.staff.faciltv.R;

import org.json.JSONObject;

/**
 * Handles the movie-info body. It copies fields from "info" onto the activity, then shows saved
 * progress, the poster, the text fields and the rating.
 */
public class MovieInfoCallback implements b.b.b.q.b_2 {

    public final MoviesOneActivity activity;

    public MovieInfoCallback(MoviesOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object result) {
        String body = (String) result;
        try {
            JSONObject jObject = new JSONObject(body);
            try {
                JSONObject infoObject = jObject.getJSONObject("info");
                if (infoObject.has("movie_image")) {
                    activity.movieImage = infoObject.getString("movie_image");
                } else {
                    activity.movieImage = "n/a";
                }
                if (infoObject.has("genre")) {
                    activity.movieGenre = infoObject.getString("genre");
                } else {
                    activity.movieGenre = "n/a";
                }
                if (infoObject.has("plot")) {
                    activity.moviePlot = infoObject.getString("plot");
                } else {
                    activity.moviePlot = "n/a";
                }
                if (infoObject.has("cast")) {
                    activity.movieCast = infoObject.getString("cast");
                } else {
                    activity.movieCast = "n/a";
                }
                if (infoObject.has("rating")) {
                    activity.movieRating = infoObject.getString("rating");
                } else {
                    activity.movieRating = "n/a";
                }
                if (infoObject.has("director")) {
                    activity.movieDirector = infoObject.getString("director");
                } else {
                    activity.movieDirector = "n/a";
                }
                // The key here is lowercase "releasedate", unlike "releaseDate" in the series
                // response.
                if (infoObject.has("releasedate")) {
                    activity.releaseDate = infoObject.getString("releasedate");
                } else {
                    activity.releaseDate = "n/a";
                }
                if (infoObject.has("duration")) {
                    activity.movieDuration = infoObject.getString("duration");
                } else {
                    activity.movieDuration = "n/a";
                }
                // "age" is stored in movieSubtitle and shown in ageText.
                if (infoObject.has("age")) {
                    activity.movieSubtitle = infoObject.getString("age");
                } else {
                    activity.movieSubtitle = "n/a";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Progress is keyed by selectedTitle. When progressHelper is null, the bar and its
            // layout are left unchanged.
            try {
                if (activity.progressHelper != null) {
                    if (activity.progressHelper.getKeys().contains(activity.selectedTitle)) {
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
                // Here "n/a" also counts as no image, so an absent movie_image shows only the
                // placeholder.
                if (activity.movieImage != null && !activity.movieImage.isEmpty() && !activity.movieImage.equalsIgnoreCase("n/a")) {
                    c_2.a(activity).a(activity.movieImage).b(R.drawable.placeholderblue1).a(activity.posterImage);
                } else {
                    c_2.a(activity).a(Integer.valueOf(R.drawable.placeholderblue1)).a(activity.posterImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The title comes from selectedTitle, not from the response.
            activity.movieNameText.setText(activity.selectedTitle);
            activity.ageText.setText("" + activity.movieSubtitle);
            activity.genreText.setText(activity.movieGenre);
            activity.yearText.setText(activity.releaseDate);
            activity.lengthText.setText(activity.movieDuration);
            activity.directorText.setText("" + activity.movieDirector);
            activity.actorsText.setText("" + activity.movieCast);
            activity.descriptionText.setText(activity.moviePlot);
            try {
                Log.d("MoviesOneActivity", "onCreateView: " + activity.movieRating);
                // Same rating rule as the series page. The value is halved, so "8.0" gives 4.0.
                // Null, "null", empty or "N/A" gives 0.
                if (activity.movieRating == null || "null".equals(activity.movieRating) || activity.movieRating.isEmpty()) {
                    activity.ratingBar.setRating(0);
                } else {
                    if (!activity.movieRating.equalsIgnoreCase("N/A")) {
                        float ratingF = Float.parseFloat(activity.movieRating);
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
