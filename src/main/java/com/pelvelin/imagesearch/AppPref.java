/*
 * Persists user settings in SharedPreferences across two separate files. Static methods read and
 * write the rate-us and terms-accepted booleans in the userPref file through the application
 * context. An instance keeps search history in the IMAGE_SEARCH_APP file as a single Gson-encoded
 * JSON array of strings, oldest first. addHistory and removeHistory load that array with
 * getHistory(0), change the list, and rewrite the whole array through saveHistory, which uses
 * apply.
 */
package com.pelvelin.imagesearch;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppPref {
    public static final String PREFS_NAME = "IMAGE_SEARCH_APP";

    public static final String DATA_HISTORY = "data_history";

    Context context;
    SharedPreferences settings;
    /**
     * Created once in the constructor and reused by every history save.
     */
    SharedPreferences.Editor editor;

    /**
     * Names the file that holds the two boolean flags; history is kept in PREFS_NAME instead.
     */
    static final String MyPref = "userPref";
    static final String IS_RATEUS = "IS_RATEUS";
    static final String IS_TERMS_ACCEPT = "IS_TERMS_ACCEPT";

    public static boolean IsRateUS(Context context) {

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_RATEUS, false);
    }

    /**
     * Writes through commit, so the value is on disk before the method returns.
     */
    public static void setIsRateus(Context context, boolean IsReview) {

        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_RATEUS, IsReview);
        editor.commit();
    }

    public static boolean IsTermsAccept(Context context) {

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_TERMS_ACCEPT, false);
    }

    public static void setIsTermsAccept(Context context, boolean IsReview) {

        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_TERMS_ACCEPT, IsReview);
        editor.commit();
    }

    public AppPref(Context context) {
        this.context = context;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    public void saveHistory(List<String> data) {

        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString(DATA_HISTORY, json);
        editor.apply();
    }

    /**
     * Returns the query when it is stored. An empty or already present query returns an empty
     * string, and an existing entry is not moved. When 100 entries are stored, adding one removes
     * index 0, the oldest, so the list stays at 100.
     */
    public String addHistory(String query) {
        if (!query.isEmpty()) {
            List<String> data = getHistory(0);
            if (data == null) {
                data = new ArrayList<>();
            }
            if (!data.contains(query)) {
                data.add(query);
                if (data.size() > 100) {
                    data.remove(0);
                }
                saveHistory(data);
                return query;
            }
        }
        return "";
    }

    /**
     * Removes the first equal entry and saves the list even when nothing matched.
     */
    public void removeHistory(String query) {

        ArrayList<String> data = getHistory(0);
        if (data != null){

            data.remove(query);
            saveHistory(data);
        }
    }

    /**
     * Type 1 gives the newest five; for example, stored a..f gives f,e,d,c,b. Type 2 gives all
     * entries newest first, and any other type keeps stored order. Each call returns a new list,
     * so callers may change it.
     */
    public  ArrayList<String> getHistory(int type){
        List<String> data = new ArrayList<>();
        if (settings.contains(DATA_HISTORY)) {
            String jsonFav = settings.getString(DATA_HISTORY, null);
            Gson gson = new Gson();
            String[] favoriteItems = gson.fromJson(jsonFav,
                    String[].class);

            data = Arrays.asList(favoriteItems);
            data = new ArrayList<>(data);
            if (type == 1) {
                Collections.reverse(data);

                if (data.size() > 5){

                    return new ArrayList<>(data.subList(0, 5));
                }
                return new ArrayList<>(data);
            }
            else if (type == 2) {
                // Newest first
                Collections.reverse(data);
            }
        }
        return new ArrayList<>(data);
    }
}
