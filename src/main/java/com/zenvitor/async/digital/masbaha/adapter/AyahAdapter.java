/*
 * Binds one RecyclerView row per ayah from three lists read at the same index. The first list's
 * size sets the row count, so the second and third must be at least as long. Subclasses change the
 * row's Arabic text, and whether the other two texts show, through the getArabicText and
 * isArabicOnly hooks. onBindViewHolder calls both hooks on every bind. Taps go to the Listener
 * with the row's current adapter position.
 */
package com.zenvitor.async.digital.masbaha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.async.digital.masbaha.R;
import com.zenvitor.async.digital.masbaha.quran.Ayah;

import java.util.List;

/**
 * Rows of ayahs from three parallel editions: row i shows the Arabic text of arabic[i] with
 * second[i] (transliteration) and third[i] (translation) below it. A tap reports the row.
 */
public class AyahAdapter extends RecyclerView.Adapter<AyahAdapter.ViewHolder> {

    private final Context context;
    private final List<Ayah> arabic;
    private final List<Ayah> second;
    private final List<Ayah> third;
    private final Listener listener;

    /**
     * The lists are kept, not copied, so changes made to them show only after the caller notifies
     * the adapter.
     */
    public AyahAdapter(Context context, List<Ayah> arabic, List<Ayah> second, List<Ayah> third, Listener listener) {
        this.context = context;
        this.arabic = arabic;
        this.second = second;
        this.third = third;
        this.listener = listener;
    }

    /**
     * The Arabic text shown in row position.
     */
    protected String getArabicText(int position) {
        return arabic.get(position).getText();
    }

    /**
     * Whether rows show the Arabic text alone, hiding the two other texts.
     */
    protected boolean isArabicOnly() {
        return false;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ayah, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // All three texts are set even when two are hidden, so a recycled row never keeps text
        // from another ayah when it shows them again.
        holder.arabicText.setText(getArabicText(position));
        holder.secondText.setText(second.get(position).getText());
        holder.thirdText.setText(third.get(position).getText());
        // GONE rather than INVISIBLE, so the hidden texts take no space in the row's layout.
        int visibility = isArabicOnly() ? View.GONE : View.VISIBLE;
        holder.secondText.setVisibility(visibility);
        holder.thirdText.setVisibility(visibility);
    }

    @Override
    public int getItemCount() {
        return arabic.size();
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface Listener {
        void onAyahClicked(int position);
    }

    /**
     * Holds the three text views of one row and reports taps on it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView arabicText;
        private final TextView secondText;
        private final TextView thirdText;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            arabicText = itemView.findViewById(R.id.ayah_arabic);
            secondText = itemView.findViewById(R.id.ayah_transliteration);
            thirdText = itemView.findViewById(R.id.ayah_translation);
            // ViewHolder is an inner class rather than static so this click handler can reach the
            // adapter's listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so a row that moved after binding reports
                    // its current place. While the row has no position this passes
                    // RecyclerView.NO_POSITION (-1) on unchanged.
                    listener.onAyahClicked(getBindingAdapterPosition());
                }
            });
        }
    }
}
