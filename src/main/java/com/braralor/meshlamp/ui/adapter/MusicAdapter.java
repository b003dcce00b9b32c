/*
 * Binds each MusicInfo to a row of title and artist, colours the title by whether its index equals
 * selectedPosition, and turns row taps into positions for the ItemSelectListener. The list is held
 * by reference, so a caller that changes it must call a notify method; setSelectedPosition does
 * this for the whole list.
 */
package com.braralor.meshlamp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.mesh.europole.R;

import java.util.List;

import unnamed.MusicInfo;

/**
 * The music page's track list; the selected (playing) track is shown in the accent colour.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    public Context context;
    public List<MusicInfo> musicList;
    public ItemSelectListener itemSelectListener;
    /**
     * -1 matches no row, so no title is highlighted until a track is selected.
     */
    public int selectedPosition = -1;

    public MusicAdapter(Context context, List<MusicInfo> musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /** Marks the track at position (-1 for none) and redraws the list. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The whole list is redrawn because both the old and the new selected row change colour.
        notifyDataSetChanged();
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder, int position) {
        MusicInfo music = musicList.get(position);
        holder.titleText.setText(music.title);
        holder.artistText.setText(music.artist);
        // Both colours are set on every bind because holders are reused; setting only the accent
        // would leave it on recycled rows.
        holder.titleText.setTextColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.color_accent : R.color.text_dark));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not captured at bind time, so it stays right
                // after rows move; NO_POSITION occurs during a pending layout change and is
                // ignored.
                int current = holder.getAdapterPosition();
                if (itemSelectListener != null && current != RecyclerView.NO_POSITION) {
                    itemSelectListener.onItemSelected(current);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return musicList == null ? 0 : musicList.size();
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView artistText;

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_item_music_title);
            artistText = itemView.findViewById(R.id.tv_item_music_artist);
        }
    }
}
