/*
 * Lets the user review and change five image search filters (type, color, size, time, license) and
 * hands the result back to the screen that opened it. The filters live in the static
 * SearchResultActivity.options object. onCreate reads each filter's current value into a row of
 * searchDataList, and the RecyclerView draws those rows. Tapping a row opens a single-choice
 * dialog that writes the picked enum back into that shared object and refreshes the row. Leaving
 * through back, up or the "search with option" button returns the options and searchWithOptionFlag
 * with result code 101.
 */
package com.pelvelin.imagesearch.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvelin.imagesearch.Model.Enum.SearchColor;
import com.pelvelin.imagesearch.Model.Enum.SearchLicense;
import com.pelvelin.imagesearch.Model.Enum.SearchSize;
import com.pelvelin.imagesearch.Model.Enum.SearchTime;
import com.pelvelin.imagesearch.Model.Enum.SearchType;
import com.pelvelin.imagesearch.R;

import java.util.ArrayList;

public class SearchSetting extends AppCompatActivity {

    RecyclerView searchOptionRecyclerView;

    /**
     * Row order is significant: a row's list index is its adapter position, and searchType
     * switches on that position, so index 0 must stay Type, 1 Color, 2 Size, 3 Time and 4 License.
     */
    ArrayList<SearchData> searchDataList = new ArrayList<>();
    /**
     * Set to true only by the searchWithOption click; plain back or toolbar up leaves it false, so
     * the caller can tell "apply and search" apart from simply leaving.
     */
    boolean searchWithOptionFlag = false;

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through onBackPressed so that the result intent is set before the
        // activity finishes.
        onBackPressed();
        return super.onSupportNavigateUp();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Search Settings");
        setSupportActionBar(toolbar);

        LinearLayout searchWithOption = findViewById(R.id.searchWithOption);
        searchWithOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before onBackPressed so that the extra written there already
                // carries true.
                searchWithOptionFlag = true;
                onBackPressed();
            }
        });

        // Each value column shows the localized label of the current option, from getString on the
        // enum's resource key; searchType later compares these labels to decide which dialog item
        // starts checked.
        searchDataList.add(new SearchData(R.drawable.type,"#daeaea","Type",getString(SearchResultActivity.options.searchType.getKey())));
        searchDataList.add(new SearchData(R.drawable.color,"#ffd7d4","Color",getString(SearchResultActivity.options.searchColor.getKey())));
        searchDataList.add(new SearchData(R.drawable.size,"#ffebd4","Size",getString(SearchResultActivity.options.searchSize.getKey())));
        searchDataList.add(new SearchData(R.drawable.time,"#f4d8e8","Time",getString(SearchResultActivity.options.searchTime.getKey())));
        searchDataList.add(new SearchData(R.drawable.license,"#d8d6e3","License",getString(SearchResultActivity.options.searchLicense.getKey())));

        searchOptionRecyclerView = findViewById(R.id.searchOptionRecyclerView);

        // The adapter reads searchDataList directly, so a change to a SearchData object shows only
        // after notifyItemChanged on that position.
        searchOptionRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        searchOptionRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SearchOptionHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.image_search_option_list,parent,false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Colors are stored as hex strings and turned into ints here; for example
                // "#daeaea" parses to 0xFFDAEAEA, an opaque pale grey-blue.
                if (holder instanceof SearchOptionHolder){
                    ((SearchOptionHolder) holder).cvIcon.setCardBackgroundColor(Color.parseColor(searchDataList.get(position).color));
                    ((SearchOptionHolder) holder).ivIcon.setImageDrawable(getDrawable(searchDataList.get(position).icon));
                    ((SearchOptionHolder) holder).key.setText(searchDataList.get(position).name);
                    ((SearchOptionHolder) holder).value.setText(searchDataList.get(position).value);
                }
            }

            @Override
            public int getItemCount() {
                return searchDataList.size();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The launching intent is reused as the result, so any extras it already had go back along
        // with searchOption and searchWithOptionFlag.
        Intent intent =getIntent();
        intent.putExtra("searchOption",SearchResultActivity.options);
        intent.putExtra("searchWithOptionFlag",searchWithOptionFlag);
        // Result code 101 is fixed, and the caller must compare against the same value.
        setResult(101,intent);
        super.onBackPressed();
    }

    /**
     * Holds one row: a drawable id, a hex background color, a row title and the label of the
     * current value; value is the only field changed after construction, when a dialog item is
     * picked.
     */
    public class SearchData{
        int icon;
        String color;
        String name;
        String value;

        public SearchData(int icon, String color, String name, String value) {
            this.icon = icon;
            this.color = color;
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Binds the views of one option row and turns a tap on the row into the option dialog for that
     * row's position.
     */
    public class SearchOptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView key,value;
        CardView cvIcon;
        ImageView ivIcon;

        public SearchOptionHolder(@NonNull View itemView) {
            super(itemView);

            key = itemView.findViewById(R.id.key);
            value = itemView.findViewById(R.id.value);
            cvIcon = itemView.findViewById(R.id.cvIcon);
            ivIcon = itemView.findViewById(R.id.ivIcon);

            itemView.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so it matches the row as it is bound at
            // that moment.
            searchType(searchDataList.get(getAdapterPosition()),getAdapterPosition());
        }

        // Shows a single-choice dialog for the option at the given row and stores the pick in the shared search options
        private void searchType(SearchData data, int adapterPosition) {

            // Every array starts empty because the dialog listener needs a final copy of each one;
            // only the switch case for the tapped row swaps in the real values().
            SearchType[] finalSearchTypes =new SearchType[0];
            SearchColor[] finalSearchColors = new SearchColor[0];
            SearchSize[] finalSearchSizes = new SearchSize[0];
            SearchTime[] finalSearchTimes = new SearchTime[0];
            SearchLicense[] finalSearchLicenses = new SearchLicense[0];

            final CharSequence[] finalItems;
            // Stays 0 when no label matches the row's value, so the first choice shows as checked
            // by default.
            int checkedItem=0;

            switch (adapterPosition) {
                case 0: {
                    finalSearchTypes = SearchType.values();
                    CharSequence[] items = new CharSequence[finalSearchTypes.length];
                    int n = 0;

                    // Labels are built in values() order, so dialog index n maps to enum constant
                    // n; for example, if the row shows the third constant's label, checkedItem
                    // becomes 2 and that entry starts selected.
                    for (SearchType options : finalSearchTypes) {
                        // Matching ignores case, so a label that differs from the row value only
                        // by letter case still counts as current.
                        if (getString(options.getKey()).equalsIgnoreCase(data.value)) {
                            checkedItem = n;
                        }
                        items[n] = getString(options.getKey());
                        n++;
                    }
                    finalItems = items;
                    break;
                }

                case 1: {
                    finalSearchColors = SearchColor.values();
                    CharSequence[] items = new CharSequence[finalSearchColors.length];

                    int n = 0;
                    for (SearchColor options : finalSearchColors) {
                        if (getString(options.getKey()).equalsIgnoreCase(data.value)) {
                            checkedItem = n;
                        }
                        items[n] = getString(options.getKey());
                        n++;
                    }
                    finalItems = items;
                    break;
                }

                case 2: {
                    finalSearchSizes = SearchSize.values();
                    CharSequence[] items = new CharSequence[finalSearchSizes.length];
                    int n = 0;
                    for (SearchSize options : finalSearchSizes) {
                        if (getString(options.getKey()).equalsIgnoreCase(data.value)) {
                            checkedItem = n;
                        }
                        items[n] = getString(options.getKey());
                        n++;
                    }
                    finalItems = items;
                    break;
                }

                case 3: {
                    finalSearchTimes = SearchTime.values();
                    CharSequence[] items = new CharSequence[finalSearchTimes.length];
                    int n = 0;
                    for (SearchTime options : finalSearchTimes) {
                        if (getString(options.getKey()).equalsIgnoreCase(data.value)) {
                            checkedItem = n;
                        }
                        items[n] = getString(options.getKey());
                        n++;
                    }
                    finalItems = items;
                    break;
                }

                case 4: {
                    finalSearchLicenses = SearchLicense.values();
                    CharSequence[] items = new CharSequence[finalSearchLicenses.length];
                    int n = 0;
                    for (SearchLicense options : finalSearchLicenses) {
                        if (getString(options.getKey()).equalsIgnoreCase(data.value)) {
                            checkedItem = n;
                        }
                        items[n] = getString(options.getKey());
                        n++;
                    }
                    finalItems = items;
                    break;
                }

                // Reached only for a position outside 0–4, which the five-row list does not
                // produce; finalItems still needs a value because it is final.
                default:finalItems = null;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(SearchSetting.this);
            builder.setTitle(data.name);

            // The switch reassigns the original arrays, so they are not effectively final; these
            // one-time copies let the anonymous listener capture them.
            final SearchLicense[] finalSearchLicenses1 = finalSearchLicenses;
            final SearchTime[] finalSearchTimes1 = finalSearchTimes;
            final SearchSize[] finalSearchSizes1 = finalSearchSizes;
            final SearchColor[] finalSearchColors1 = finalSearchColors;
            final SearchType[] finalSearchTypes1 = finalSearchTypes;

            // The item index the dialog passes back indexes both finalItems and the matching enum
            // array, because both were filled in the same order.
            builder.setSingleChoiceItems(finalItems, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    // Updating the row's SearchData and notifying only that position redraws just
                    // the tapped row with its new label.
                    data.value = finalItems[item].toString();
                    searchOptionRecyclerView.getAdapter().notifyItemChanged(adapterPosition
                    );
                    // Writes the chosen constant into the shared options object that onBackPressed
                    // returns, so a pick takes effect without any separate save step.
                    switch (adapterPosition){
                        case 0:SearchResultActivity.options.searchType =finalSearchTypes1[item];break;
                        case 1:SearchResultActivity.options.searchColor= finalSearchColors1[item];break;
                        case 2:SearchResultActivity.options.searchSize= finalSearchSizes1[item];break;
                        case 3:SearchResultActivity.options.searchTime= finalSearchTimes1[item];break;
                        case 4:SearchResultActivity.options.searchLicense= finalSearchLicenses1[item];break;
                    }
                }
            }).show();
        }
    }
}
