/*
 * Lists the thirty juz of the Quran in a RecyclerView, each described by the surah and ayah where
 * it begins, and opens JuzActivity for the one tapped. The adapter gets the fixed table from
 * getList and reports taps back through onJuzClicked with a juz id.
 */
package com.zenvitor.async.digital.masbaha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.async.digital.masbaha.R;
import com.zenvitor.async.digital.masbaha.adapter.JuzAdapter;
import com.zenvitor.async.digital.masbaha.quran.Reference;

import java.util.ArrayList;
import java.util.List;

public class JuzListActivity extends AppCompatActivity implements JuzAdapter.Listener{

    private RecyclerView juzsRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juz_list);

        juzsRv = findViewById(R.id.juzs_rv);
        // This activity serves as both the context and the tap listener.
        JuzAdapter adapter = new JuzAdapter(this, getList(), this);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        juzsRv.setLayoutManager(manager);
        juzsRv.setAdapter(adapter);
    }

    @Override
    public void onJuzClicked(int juzId) {
        // Only the juz extra is set. JuzActivity therefore finds no juznum and opens its list at
        // the top.
        Intent intent = new Intent(this, JuzActivity.class);
        intent.putExtra("juz", juzId);
        startActivity(intent);
    }

    // Starting surah and ayah of each juz
    private List<Reference> getList() {
        // Thirty entries in juz order. Each start also marks where the previous juz ends; juz 2,
        // for example, runs from 2:142 to just before 2:253. Changing one entry therefore moves
        // two boundaries.
        List<Reference> juzs = new ArrayList<>();

        juzs.add(new Reference(1, 1));
        juzs.add(new Reference(2, 142));
        juzs.add(new Reference(2, 253));
        juzs.add(new Reference(3, 93));
        juzs.add(new Reference(4, 24));
        juzs.add(new Reference(4, 148));
        juzs.add(new Reference(5, 82));
        juzs.add(new Reference(6, 111));
        juzs.add(new Reference(7, 88));
        juzs.add(new Reference(8, 41));
        juzs.add(new Reference(9, 93));
        juzs.add(new Reference(11, 6));
        juzs.add(new Reference(12, 53));
        juzs.add(new Reference(15, 1));
        juzs.add(new Reference(17, 1));
        juzs.add(new Reference(18, 75));
        juzs.add(new Reference(21, 1));
        juzs.add(new Reference(23, 1));
        juzs.add(new Reference(25, 21));
        juzs.add(new Reference(27, 56));
        juzs.add(new Reference(29, 46));
        juzs.add(new Reference(33, 31));
        juzs.add(new Reference(36, 28));
        juzs.add(new Reference(39, 32));
        juzs.add(new Reference(41, 47));
        juzs.add(new Reference(46, 1));
        juzs.add(new Reference(51, 31));
        juzs.add(new Reference(58, 1));
        juzs.add(new Reference(67, 1));
        juzs.add(new Reference(78, 1));
        return juzs;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true for every item means the superclass never handles menu selections here.
        // The home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return true;
    }
}
