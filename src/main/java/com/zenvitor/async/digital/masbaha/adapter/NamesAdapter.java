/*
 * Fills a RecyclerView grid whose cells pair a drawable resource ID from images with the label at
 * the same index in names. The cell count comes from images alone, so names must be at least as
 * long.
 */
package com.zenvitor.async.digital.masbaha.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.async.digital.masbaha.R;

import java.util.List;

/**
 * Grid cells for the names screen: cell i shows drawable images[i] above the label names[i].
 */
public class NamesAdapter extends RecyclerView.Adapter<NamesAdapter.ViewHolder> {

    private final List<Integer> images;
    private final List<String> names;

    public NamesAdapter(List<Integer> images, List<String> names) {
        this.images = images;
        this.names = names;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the parent's context because this adapter keeps none. attachToRoot false
        // lets RecyclerView add the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The Integer unboxes to the int resource-ID overload of setImageResource.
        holder.image.setImageResource(images.get(position));
        holder.label.setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Holds the image and label views of one cell.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView label;

        /**
         * Static, unlike the other adapters' holders, because it reports no taps and needs no
         * adapter state.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.name_image);
            label = itemView.findViewById(R.id.name_label);
        }
    }
}
