/*
 * Drives the text search screen. Typing fetches suggestions on a background thread. A search
 * resets the shared options, the result list and the page counter, then pages load into a
 * three-column grid as the user nears its end. Tapping a result hands the same list object to
 * ImageDetailActivity through SetListClass, and the settings screen sends back replacement options
 * under request code 101. searchCount ties each page reply to the search that asked for it.
 */
package com.pelvelin.imagesearch.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelvelin.imagesearch.Adapter.ImageDataAdapter;
import com.pelvelin.imagesearch.AppPref;
import com.pelvelin.imagesearch.ImageSearch.ImageSearchClass;
import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.Model.SearchOptions;
import com.pelvelin.imagesearch.R;
import com.pelvelin.imagesearch.SetListClass;
import com.pelvelin.imagesearch.databinding.ActivityMainBinding;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Searches images by text: suggestions while typing, results in a staggered grid loaded page by
 * page, and search settings that filter the next search.
 */
public class SearchResultActivity extends AppCompatActivity {

    /**
     * The options of the current search, shared with SearchSetting.
     */
    public static SearchOptions options;

    public interface SuggestionQueryList {
        void getSuggestionList(ArrayList<String> list);
    }

    ActivityMainBinding mainBinding;
    AppPref appPref;
    ImageDataAdapter imageDataAdapter;
    ArrayList<ImageData> list = new ArrayList<>();
    ArrayList<String> suggestions = new ArrayList<>();
    ArrayAdapter<String> suggestionAdapter;
    /**
     * Next page to request: reset to 0 by search, and set to the reply's page plus one when
     * results arrive.
     */
    int page = 0;
    /**
     * True from a page request until its reply for the current search arrives, so scrolling cannot
     * request the same page twice in the meantime.
     */
    boolean loading = false;
    /**
     * Counts searches, so a page that arrives for an earlier search is dropped.
     */
    int searchCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        options = new SearchOptions();
        appPref = new AppPref(this);

        // The detail screen reads the results through SetListClass, not the intent; position is
        // the tapped grid index and becomes its starting page.
        imageDataAdapter = new ImageDataAdapter(list, this, position -> {
            SetListClass.setImageDataList(list);
            startActivity(new Intent(this, ImageDetailActivity.class).putExtra("searchOption", options).putExtra("currentPos", position));
        });
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mainBinding.imageRecyclerView.setLayoutManager(layoutManager);
        mainBinding.imageRecyclerView.setAdapter(imageDataAdapter);
        mainBinding.imageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Passing null lets the manager allocate one entry per column, and the largest
                // entry is the furthest item shown. Example: columns at 21, 23 and 22 give 23, and
                // with 29 items 23 >= 29 - 6 loads the next page.
                int[] last = layoutManager.findLastVisibleItemPositions(null);
                int lastVisible = 0;
                for (int position : last) {
                    lastVisible = Math.max(lastVisible, position);
                }
                // An empty list means no search has produced results yet, so scrolling alone never
                // loads a page.
                if (!loading && list.size() > 0 && lastVisible >= layoutManager.getItemCount() - 6) {
                    loadPage();
                }
            }
        });

        // The adapter wraps the suggestions list itself, so replies refill it in place and notify
        // the adapter instead of replacing the list.
        suggestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions);
        mainBinding.suggestionListView.setAdapter(suggestionAdapter);
        mainBinding.suggestionListView.setOnItemClickListener((parent, view, position, id) -> search(suggestions.get(position)));
        mainBinding.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSuggestions(s.toString().trim());
            }
        });
        mainBinding.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search and done keys both start a search; returning false leaves other
                // actions to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        mainBinding.searchSetting.setOnClickListener(v -> startActivityForResult(new Intent(this, SearchSetting.class), 101));

        // A "SearchString" extra starts a search as soon as the screen is built.
        String searchString = getIntent().getStringExtra("SearchString");
        if (searchString != null) {
            search(searchString);
        }
    }

    /**
     * The suggestion call blocks, so it runs on its own thread; its list is shown on the UI thread
     * while the text is still the keyword and not yet searched.
     */
    private void showSuggestions(String keyword) {
        // search sets options.query before it writes the text. The TextWatcher call caused by that
        // write therefore sees the same string and hides the list instead of fetching suggestions.
        if (keyword.isEmpty() || keyword.equals(options.query)) {
            mainBinding.suggestionListView.setVisibility(View.GONE);
            return;
        }
        new Thread(() -> {
            try {
                new ImageSearchClass().suggestionQueryList(keyword, result -> runOnUiThread(() -> {
                    // Drops a late reply, for example typing "ca" then "cat" and getting the "ca"
                    // reply last, or a reply for a query that has since been searched.
                    if (!keyword.equals(mainBinding.searchEditText.getText().toString().trim()) || keyword.equals(options.query)) {
                        return;
                    }
                    suggestions.clear();
                    suggestions.addAll(result);
                    suggestionAdapter.notifyDataSetChanged();
                    mainBinding.suggestionListView.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
                }));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    void search(String query) {
        query = query.trim();
        if (query.isEmpty()) {
            return;
        }
        options.query = query;
        mainBinding.searchEditText.setText(query);
        mainBinding.suggestionListView.setVisibility(View.GONE);
        appPref.addHistory(query);
        // A text search carries no hint, whatever the previous options held.
        options.similiarSearchHint = "";
        // Bumped before the list is cleared, so a page reply still in flight for the previous
        // search fails loadPage's check and is ignored.
        searchCount++;
        list.clear();
        page = 0;
        // Empties the grid at once instead of waiting for the first page to arrive.
        imageDataAdapter.notifyDataSetChanged();
        loadPage();
    }

    private void loadPage() {
        loading = true;
        imageDataAdapter.setLoadFinished(false);
        final int search = searchCount;
        ImageSearchClass searchClass = new ImageSearchClass();
        searchClass.setImageData((img, pos, id) -> {
            if (search != searchCount) {
                return;
            }
            // A null result still ends loading but leaves page unchanged, so the next scroll near
            // the end asks for the same page again.
            loading = false;
            if (img != null) {
                list.addAll(img);
                page = pos + 1;
            }
            imageDataAdapter.setLoadFinished(true);
            imageDataAdapter.notifyDataSetChanged();
        });
        searchClass.execute(options, page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result asking for a search replaces options; the returned object is a
        // deserialized copy and becomes the new shared instance.
        if (requestCode == 101 && data != null && data.getBooleanExtra("searchWithOptionFlag", false)) {
            options = (SearchOptions) data.getSerializableExtra("searchOption");
            search(options.query);
        }
    }

    @Override
    public void onBackPressed() {
        // Home refreshes its history only when the result carries data.
        setResult(103, getIntent());
        super.onBackPressed();
    }
}
