/*
 * Lists saved search history in a vertical RecyclerView through a HistoryAdapter built from
 * AppPref, reusing the downloaded-images layout under a "Search History" title. Leaving by the
 * back key or the toolbar up arrow sets result code 103 with the starting intent before the
 * activity closes.
 */
package com.pelvelin.imagesearch.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvelin.imagesearch.Adapter.HistoryAdapter;
import com.pelvelin.imagesearch.AppPref;
import com.pelvelin.imagesearch.R;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {

    HistoryAdapter historyAdapter;
    AppPref appPref;
    @Override
    public boolean onSupportNavigateUp() {
        // Routes the up arrow through onBackPressed so it returns the same result code.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_downloaded_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Search History");
        setSupportActionBar(toolbar);

        appPref = new AppPref(this);
        RecyclerView recyclerViewDownload = findViewById(R.id.downloadImageRecyclerView);
        recyclerViewDownload.setLayoutManager(new LinearLayoutManager(this));
        // Passes 2 as the third argument, where HomeActivity passes 1; only HistoryAdapter decides
        // what that changes.
        historyAdapter = new HistoryAdapter(this,appPref,2);
        recyclerViewDownload.setAdapter(historyAdapter);
    }



    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives code 103.
        setResult(103,getIntent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }
}
