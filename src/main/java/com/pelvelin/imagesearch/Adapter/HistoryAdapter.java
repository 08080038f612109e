/*
 * Lists saved search-history strings taken from AppPref for one history type. For type 1 it caps
 * the list at six rows and, when any history exists, appends the localized "more" label, which
 * opens HistoryActivity. Any other tapped row opens SearchResultActivity with its text as
 * "SearchString", and both are started for a result with AppConstants.SEARCH. The delete icon
 * removes the entry from AppPref and from the local list, then animates its removal. When that
 * empties the stored history and the host is HomeActivity, the host is told so it can update its
 * message.
 */
package com.pelvelin.imagesearch.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvelin.imagesearch.Activity.HistoryActivity;
import com.pelvelin.imagesearch.Activity.HomeActivity;
import com.pelvelin.imagesearch.Activity.SearchResultActivity;
import com.pelvelin.imagesearch.AppConstants;
import com.pelvelin.imagesearch.AppPref;
import com.pelvelin.imagesearch.R;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    int type;
    /**
     * removeStrings collects every entry deleted through the delete icon. It is never cleared
     * here, so it lasts as long as the adapter.
     */
    ArrayList<String> strings,removeStrings=new ArrayList<>();
    Activity activty;
 AppPref appPref;

    public HistoryAdapter(Activity activty, AppPref appPref, int type) {
        this.activty = activty;
        this.type=type;
        this.appPref=appPref;
        strings=new ArrayList<>();
        // setStrings on the next line rebuilds strings from scratch, so the list's final contents
        // come from that call.
        strings.addAll(appPref.getHistory(type));
        setStrings();

    }

    /**
     * Assigns a fresh list instead of clearing the old one, so a list obtained earlier from
     * getStrings keeps its old contents. Example, type 1: with three stored entries the result is
     * four strings, the last being "more". With no entries nothing is appended. The adapter is not
     * notified here.
     */
    public void setStrings() {
        this.strings=new ArrayList<>();
        ArrayList<String> arrayList= appPref.getHistory(type);
        strings.addAll(arrayList);
        // type 1 lists get a trailing "more" entry that opens the full history
        if(this.type==1)
        {
            if(arrayList.size()>0)
            {
                strings.add(activty.getResources().getString(R.string.more));
            }
        }
    }

    public ArrayList<String>getStrings()
    {
        return strings;
    }
    /**
     * removeAll drops every occurrence of each given string. No notify call follows, so the caller
     * must refresh the view.
     */
    public void removeStrings(ArrayList<String> strings)
    {
        this.strings.removeAll(strings);
    }


    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_holder,parent,false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        holder.historyText.setText(strings.get(position));
        if(type==1)
        {
            // The last displayed row is bold and has no delete icon. Other rows reset the typeface
            // and show the icon again, because recycled holders may carry the bold style from an
            // earlier bind.
            if(position==getItemCount()-1)
            {
                holder.historyText.setTypeface(holder.historyText.getTypeface(), Typeface.BOLD);
                holder.deleteHistory.setVisibility(View.INVISIBLE);
            }
            else {
                holder.historyText.setTypeface(null);
                holder.deleteHistory.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Type 1 shows at most six rows. For example, nine strings give a count of 6 and eight
        // rows fewer are hidden. Other types show every string, and a null list gives 0.
        if(strings!=null) {
            int count= 0;
            if(type==1)
            {
                if(strings.size()>6) {
                    count = 6;
                }
                else {
                    count=strings.size();
                }
            }
            else {
                count=strings.size();
            }
            return count;
        }
        else {
            return 0;
        }

    }
    /**
     * One listener serves both the whole row and the delete icon, and onClick tells them apart by
     * view id.
     */
    public class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView historyText;
        ImageView deleteHistory;
        public HistoryHolder(View itemView) {
            super(itemView);
            historyText=itemView.findViewById(R.id.historyText);
            deleteHistory=itemView.findViewById(R.id.deleteHistory);
            itemView.setOnClickListener(this);
            deleteHistory.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.deleteHistory:
                    // The entry is removed from AppPref before the local list, and
                    // notifyItemRemoved follows the list removal so the RecyclerView animates the
                    // change.
                    appPref.removeHistory(strings.get(getAdapterPosition()));
                    removeStrings.add(strings.get(getAdapterPosition()));
                    strings.remove(getAdapterPosition());
                    notifyItemRemoved(getAdapterPosition());
                    // Re-reads stored history and reacts only when it has become empty. The empty
                    // list is passed to HomeActivity.setMessageVisibllity.
                    if(appPref.getHistory(type).size()==0)
                    {
                        if(activty instanceof HomeActivity)
                        {
                            ((HomeActivity)activty).setMessageVisibllity(appPref.getHistory(type));
                        }
                    }
                       break;
                       default:

                       // In type 1 the last entry is "more" and opens the full history. Both
                       // branches use request code SEARCH.
                       if(type==1&&getAdapterPosition()==strings.size()-1)
                       {
                           activty.startActivityForResult(new Intent(activty,HistoryActivity.class),AppConstants.SEARCH);
                       }
                       else {
                           activty.startActivityForResult(new Intent(activty, SearchResultActivity.class).putExtra("SearchString", strings.get(getAdapterPosition())), AppConstants.SEARCH);
                       }

                       break;
            }
        }
    }
    public interface HistoryRecyclerClick{
        void onClick(String string);
    }

}
