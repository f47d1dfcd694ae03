/*
 * Binds each row by testing the item's runtime type, so one adapter serves lists of any of the
 * four model types. A view holder, made once per inflated view, records which layout family was
 * found. For each item the values are first gathered into number, program, name, image and
 * favourite, and then written only to the views that exist.
 */
package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ChannelRepository;
import app.core.model.Channel;
import app.core.model.Channel2;
import app.core.model.Movie;
import app.core.model.SeriesItem;

import com.bumptech.glide.Glide;
import com.staff.faciltv.R;

import java.util.List;
import java.util.Vector;

/**
 * Rows of portal channels (Channel), M3U entries (Channel2), portal movies (Movie) and portal
 * series (SeriesItem), in the row layout the screen passes: a channel row (channel_number,
 * channel_logo, channel_name, channel_program, channel_fav), a poster cell (poster_img,
 * poster_title, poster_fav) or a catch-up cell (channel_logo, channel_name). Views a layout
 * lacks are skipped. The favourite mark shows when the item's key is in the favourite list that
 * its screen keeps in ChannelRepository.
 */
public class ItemAdapter extends ArrayAdapter<Object> {
    /**
     * The layout resource inflated for every new row.
     */
    public int layout;

    @SuppressWarnings("unchecked")
    public ItemAdapter(Context context, int layout, Vector<?> items) {
        // The unchecked cast only changes the static type, so a vector of any model type can back
        // this Object adapter.
        super(context, layout, (List<Object>) items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // View lookups run only when a row is inflated; recycled rows take the holder back from
        // their tag.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.number = (TextView) view.findViewById(R.id.channel_number);
            holder.program = (TextView) view.findViewById(R.id.channel_program);
            holder.name = (TextView) view.findViewById(R.id.channel_name);
            holder.image = (ImageView) view.findViewById(R.id.channel_logo);
            holder.favourite = (ImageView) view.findViewById(R.id.channel_fav);
            holder.placeholder = R.drawable.placefinal2;
            // A layout without channel_name counts as a poster cell; the catch-up cell has
            // channel_name, so it keeps the channel ids and the placefinal2 placeholder.
            if (holder.name == null) {
                holder.name = (TextView) view.findViewById(R.id.poster_title);
                holder.image = (ImageView) view.findViewById(R.id.poster_img);
                holder.favourite = (ImageView) view.findViewById(R.id.poster_fav);
                holder.placeholder = R.drawable.placeholderblue1;
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Object item = getItem(position);
        // Default number is the 1-based position, e.g. position 0 shows "1"; only Channel rows
        // replace it with their own num.
        String number = String.valueOf(position + 1);
        String program = "";
        String name;
        String image;
        boolean favourite;
        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            name = channel.name;
            image = channel.logoUrl;
            number = channel.number;
            program = channel.currentProgram == null ? "" : channel.currentProgram;
            // Portal channels never show the favourite mark here.
            favourite = false;
        } else if (item instanceof Channel2) {
            Channel2 channel = (Channel2) item;
            name = channel.name;
            image = channel.logo;
            // An M3U entry counts as favourite when its name is in any of four favourite lists.
            favourite = ChannelRepository.favouriteIds.contains(name) || ChannelRepository.favouriteNames.contains(name)
                    || ChannelRepository.favouriteChIds.contains(name) || ChannelRepository.favouriteChannelNames.contains(name);
        } else if (item instanceof Movie) {
            Movie movie = (Movie) item;
            name = movie.name;
            image = movie.logo;
            // A movie is matched by its stream id against two favourite lists.
            favourite = ChannelRepository.favouriteIds.contains(movie.id) || ChannelRepository.favouriteStreamIds.contains(movie.id);
        } else {
            // Any item that is not one of the first three types is cast here, so another type
            // throws ClassCastException.
            SeriesItem series = (SeriesItem) item;
            name = series.name;
            image = series.cover;
            favourite = ChannelRepository.favouriteSeriesIds.contains(series.seriesId)
                    || ChannelRepository.favouriteChannelIds.contains(series.seriesId);
        }
        if (holder.number != null) {
            holder.number.setText(number);
        }
        if (holder.program != null) {
            holder.program.setText(program);
        }
        // Set without a null check, so every layout passed needs channel_name or poster_title.
        holder.name.setText(name);
        if (holder.image != null) {
            // The holder's placeholder shows until Glide has loaded the image.
            Glide.with(getContext()).load(image).placeholder(holder.placeholder).into(holder.image);
        }
        if (holder.favourite != null) {
            // GONE lets the row close the space the mark would take.
            holder.favourite.setVisibility(favourite ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * Views found once per inflated row, plus the placeholder drawable fitting that layout.
     */
    public static class ViewHolder {
        public TextView number;
        public TextView name;
        public TextView program;
        public ImageView image;
        public ImageView favourite;
        public int placeholder;
    }
}
