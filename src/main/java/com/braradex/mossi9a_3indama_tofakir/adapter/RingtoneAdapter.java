/*
 * Shows a list of Ringtone objects in a RecyclerView as either right-to-left list rows or cards.
 * The static MainActivity.playlistMode decides which, as view type 2 or 1. getItemViewType feeds
 * inflateViewHolder, and bindRingtone then fills the holder with a title, a thumbnail, a play or
 * stop state and a formatted duration. Clicks on a holder's buttons go to the single
 * OnItemClickListener with the adapter position and the clicked view.
 */
package com.braradex.mossi9a_3indama_tofakir.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braradex.mossi9a_3indama_tofakir.MainActivity;
import com.braradex.mossi9a_3indama_tofakir.R;
import com.braradex.mossi9a_3indama_tofakir.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds ringtones to either list rows or cards; the layout depends on MainActivity.playlistMode at
 * bind time.
 */
public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder> {
    private LayoutInflater inflater;
    /**
     * The list is held by reference, not copied. Changes made elsewhere need a notify call on this
     * adapter to show.
     */
    private List<Ringtone> ringtones;
    private OnItemClickListener listener;
    /**
     * Set again on every bind, so it only means the item currently being bound.
     */
    private Ringtone currentRingtone;
    private Context context;

    public RingtoneAdapter(ArrayList<Ringtone> songs, Context ctx) {
        ringtones = songs;
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item gets the same type, read when the RecyclerView asks. After playlistMode
        // changes, existing holders keep their old layout until they are recreated.
        if (MainActivity.playlistMode) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RingtoneViewHolder holder, int position) {
        bindRingtone(holder, position);
    }

    /**
     * viewType 2 inflates the list-row layout; any other value inflates the card layout. The type
     * is passed to the holder, which uses it to decide on the option button's listener.
     */
    public RingtoneViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType == 2) {
            v = inflater.inflate(R.layout.main_list_row_rtl, parent, false);
        } else {
            v = inflater.inflate(R.layout.main_card_row, parent, false);
        }
        return new RingtoneViewHolder(v, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindRingtone(final RingtoneViewHolder holder, int position) {
        currentRingtone = ringtones.get(position);
        holder.titleText.setText(currentRingtone.getName());
        if (holder.getItemViewType() == 2) {
            // A null or empty image name falls back to the bundled default list image. Otherwise
            // the file is loaded from the app's assets/images folder.
            if (currentRingtone.getImageFile() != null && !currentRingtone.getImageFile().equals("")) {
                Glide.with(context).load("file:///android_asset/images/" + currentRingtone.getImageFile()).asBitmap().placeholder(R.drawable.default_ringtone_img_list).centerCrop()
                        .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.thumbnail) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Wraps the decoded bitmap in a circular drawable, so list-row
                                // thumbnails show as circles instead of center-cropped squares.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.thumbnail.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                Glide.with(context).load(R.drawable.default_ringtone_img_list).asBitmap().placeholder(R.drawable.default_ringtone_img_list).centerCrop()
                        .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.thumbnail) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.thumbnail.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        } else {
            if (currentRingtone.getImageFile() != null && !currentRingtone.getImageFile().equals("")) {
                Glide.with(context).load("file:///android_asset/images/" + currentRingtone.getImageFile()).asBitmap().placeholder(R.drawable.default_ringtone_img_card).centerCrop()
                        .into(holder.thumbnail);
            } else {
                // The card fallback has no placeholder, because the resource it loads is the
                // default card image itself.
                Glide.with(context).load(R.drawable.default_ringtone_img_card).asBitmap().centerCrop()
                        .into(holder.thumbnail);
            }
        }
        // A playing ringtone shows a stop icon and the selected background; rebinding with
        // isPlaying false restores the play icon and normal background.
        if (currentRingtone.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.ic_stop_black_24dp);
            holder.cardContainer.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_view_selected_bg));
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play_arrow_24dp);
            holder.cardContainer.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_view_bg));
        }

        if (currentRingtone.getDuration() > 0) {
            // Duration is in milliseconds. For 75500 ms, seconds is 75 % 60 = 15 and minutes is 1,
            // shown as "01:15". For 3725000 ms it shows "62:05".
            int seconds = (currentRingtone.getDuration() / 1000) % 60;
            // Minutes get a leading zero below 10, like the seconds, and go on past 60.
            int minutes = currentRingtone.getDuration() / 60000;
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText((minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
        } else {
            // Zero or negative durations hide the label entirely instead of showing "00:00".
            holder.durationText.setVisibility(View.GONE);
        }
    }

    /**
     * The position passed is getAdapterPosition of the clicked holder. The view tells the play
     * button and the option button apart.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, View view);
    }

    public class RingtoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View rootView;
        private CardView cardContainer;
        private ImageView thumbnail;
        private TextView durationText;
        private TextView titleText;
        private ImageButton playButton;
        private ImageButton optionButton;

        public RingtoneViewHolder(View view, int type) {
            super(view);
            this.rootView = view;
            this.cardContainer = (CardView) view.findViewById(R.id.containerRingtone);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivRingtone);
            this.playButton = (ImageButton) view.findViewById(R.id.ibPlayer);
            this.optionButton = (ImageButton) view.findViewById(R.id.ibOption);
            this.durationText = (TextView) view.findViewById(R.id.tvDuration);
            this.titleText = (TextView) view.findViewById(R.id.tvTitle);
            // Only card holders (type 1) send option-button clicks to the listener. The play
            // button is wired for both layouts.
            if (type == 1) {
                this.optionButton.setOnClickListener(this);
            }
            this.playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(this.getAdapterPosition(), v);
        }
    }
}
