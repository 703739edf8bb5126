/*
 * Binds one RecyclerView row per entry in starts. Row i is titled juz i + 1, and its start is
 * named by looking the surah number up in the surah_names array. The juz number comes from the
 * position, not from the data, so starts must be in juz order. A tap reports the juz number, again
 * the position plus one.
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
import com.zenvitor.async.digital.masbaha.quran.Reference;

import java.util.List;

/**
 * Rows of the juz list: row i is juz i + 1 with the surah and ayah it starts at. A tap reports
 * the juz number.
 */
public class JuzAdapter extends RecyclerView.Adapter<JuzAdapter.ViewHolder> {

    private final Context context;
    private final List<Reference> starts;
    private final Listener listener;
    /**
     * Read once here so each bind only indexes the array. Index surah - 1 because surah numbers
     * start at 1: surah 2 reads surahNames[1].
     */
    private final String[] surahNames;

    public JuzAdapter(Context context, List<Reference> starts, Listener listener) {
        this.context = context;
        this.starts = starts;
        this.listener = listener;
        this.surahNames = context.getResources().getStringArray(R.array.surah_names);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_juz, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Reference start = starts.get(position);
        // Position 0 shows the juz string, a space and 1.
        holder.title.setText(context.getString(R.string.juz) + " " + (position + 1));
        // juz_start takes three format arguments: the surah name, the surah number and the ayah
        // number. For example (surahNames[1], 2, 142) for a juz that starts at surah 2, ayah 142.
        holder.start.setText(context.getString(R.string.juz_start,
                surahNames[start.getSurah() - 1], start.getSurah(), start.getAyah()));
    }

    @Override
    public int getItemCount() {
        return starts.size();
    }

    /**
     * Receives the number (1 to 30) of the tapped juz.
     */
    public interface Listener {
        void onJuzClicked(int juzId);
    }

    /**
     * Holds the title and start views of one row and reports taps on it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView start;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.juz_title);
            start = itemView.findViewById(R.id.juz_start);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adds one to turn the zero-based position into a juz number. While the row
                    // has no position, NO_POSITION (-1) becomes 0.
                    listener.onJuzClicked(getBindingAdapterPosition() + 1);
                }
            });
        }
    }
}
