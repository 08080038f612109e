/*
 * Runs an image search over HTTP on a background thread and passes the parsed results to the
 * GetImageData callback, together with the page number and the id given to the constructor. The
 * scheme, host, path, most query parameters and the request headers come from native methods in
 * native-lib. The caller passes a SearchOptions and a page number to execute. Each .rg_meta
 * element in the response HTML holds a JSON object, which Gson maps to SearchResponse and which is
 * then copied into ImageData. Two blocking helpers share the same lazily built OkHttpClient: one
 * fetches query suggestions and one extracts a related-image token, and both must run off the main
 * thread.
 */
package com.pelvelin.imagesearch.ImageSearch;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelvelin.imagesearch.Activity.SearchResultActivity;
import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.Model.SearchOptions;
import com.pelvelin.imagesearch.Model.SearchResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ImageSearchClass extends AsyncTask<Object,Void,ArrayList<ImageData>> {

    /**
     * Each native method returns a string used as a URL part, a query parameter name or value, or
     * a header value, and all of them need the static block below to have loaded the library
     * first.
     */
    public static native String sm();

    public static native String g();

    public static native String ss();

    public static native String qq();

    public static native String a1();

    public static native String a3();

    public static native String a2();

    public static native String a6();

    public static native String a7();

    public static native String a4();

    public static native String a5();

    public static native String a10();

    public static native String a8();

    public static native String a9();

    public static native String a11();

    public static native String a12();

    public static native String a13();

    public static native String a14();

    public static native String a16();

    public static native String a15();

    public static native String aRela();

    public static native String aRela1();

    static {
        // Runs once when the class is loaded, before any native method can be called.
        System.loadLibrary("native-lib");
    }

    String TAG = "ImageSearchClass";
    /**
     * Handed back unchanged to the callback so a caller can tell which request produced a result;
     * it stays empty with the no-argument constructor.
     */
    String id = "";
    GetImageData getImageData;
    /**
     * Static, so every instance and both helper methods share one client, built on first use by
     * clientBuilder.
     */
    private static OkHttpClient okHttpClient;
    Response response;

    public ImageSearchClass() {
    }

    public ImageSearchClass(String id) {
        this.id = id;
    }

    /**
     * img is empty after an IOException or an unreadable result entry, and null when the server
     * returns a non-success status.
     */
    public interface GetImageData {
        void getImageData(ArrayList<ImageData> img, int pos, String id);
    }

    /**
     * Must be set before execute, because onPostExecute calls the callback unconditionally.
     */
    public void setImageData(GetImageData setImageData) {
        this.getImageData = setImageData;
    }

    int pos;
    Iterator<Element> it;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ImageData> doInBackground(Object... params) {
        // params[0] must be a SearchOptions and params[1] an Integer page; these casts sit outside
        // the try, so wrong types are not turned into an empty list.
        SearchOptions searchOptions = (SearchOptions) params[0];
        pos = (int) params[1];
        try {
            return searchImageForQuery(searchOptions, pos);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(ArrayList<ImageData> it) {
        super.onPostExecute(it);
        // Runs on the UI thread and receives null when the server returned a non-success status.
        getImageData.getImageData(it, pos, id);
    }

    public ArrayList<ImageData> searchImageForQuery(SearchOptions searchOptions, int page) throws IOException {
        Locale locale = Locale.getDefault();


        // The page number feeds two parameters, the page itself and page * 100; page 2 sends 2 and
        // 200.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(sm())
                .host(g())
                .addPathSegment(ss())
                .addQueryParameter(qq(), searchOptions.query)
                .addQueryParameter(a1(), a3())
                .addQueryParameter(a2(),
                        locale.toString())
                .addQueryParameter(a6(), String.valueOf(page))
                .addQueryParameter(a7(), String.valueOf(page * 100))
                .addQueryParameter(a4(), a5())
                .addQueryParameter(a10(), "3")
                .addEncodedQueryParameter(a8(), a9())
                .addQueryParameter(a11(), a12());
        // Collect the optional filters into one comma-separated parameter
        boolean filterFlag = false;
        StringBuilder filterBuilder = new StringBuilder();
        if (!searchOptions.similiarSearchHint.isEmpty()) {
            filterFlag = true;
            filterBuilder.append(a13()).append(searchOptions.similiarSearchHint);
        }
        // Each filter is appended only when it is non-empty, with a comma before all but the
        // first; a type and a color alone give "type,color".
        if (!searchOptions.searchType.getValue().isEmpty()) {
            if (filterFlag) {
                filterBuilder.append(",");
            }
            filterFlag = true;
            filterBuilder.append(searchOptions.searchType.getValue());
        }
        if (!searchOptions.searchColor.getValue().isEmpty()) {
            if (filterFlag) {
                filterBuilder.append(",");
            }
            filterFlag = true;
            filterBuilder.append(searchOptions.searchColor.getValue());
        }
        if (!searchOptions.searchSize.getValue().isEmpty()) {
            if (filterFlag) {
                filterBuilder.append(",");
            }
            filterFlag = true;
            filterBuilder.append(searchOptions.searchSize.getValue());
        }
        if (!searchOptions.searchTime.getValue().isEmpty()) {
            if (filterFlag) {
                filterBuilder.append(",");
            }
            filterFlag = true;
            filterBuilder.append(searchOptions.searchTime.getValue());
        }
        if (!searchOptions.searchLicense.getValue().isEmpty()) {
            if (filterFlag) {
                filterBuilder.append(",");
            }
            filterBuilder.append(searchOptions.searchLicense.getValue());
            filterFlag = true;
        }
        if (filterFlag) {
            // Added in encoded form, so the joined filter string is sent as-is without
            // percent-encoding and its values must already be URL-safe.
            urlBuilder.addEncodedQueryParameter(a14(), filterBuilder.toString());
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .get()
                .header("User-Agent", a16())
                .header("Referer", a15())
                .build();

        // A blocking call; the 10-second call timeout set in clientBuilder covers the whole
        // exchange.
        response = clientBuilder().newCall(request).execute();
        ArrayList<ImageData> arrayList;
        if (response.isSuccessful()) {
            arrayList = new ArrayList<>();
            // string() reads the whole body and closes it.
            final String html = response.body().string();
            final Elements metaTags = Jsoup.parse(html).select("body").select(".rg_meta");
            Gson gson = new Gson();
            it = metaTags.iterator();
            while (it.hasNext()) {
                Element item = it.next();
                String rgMetaContent = item.text();
                // Malformed JSON makes Gson throw an unchecked exception, which doInBackground
                // turns into an empty page.
                SearchResponse searchResponse = gson.fromJson(rgMetaContent, SearchResponse.class);

                ImageData searchImageData = new ImageData();
                searchImageData.id = searchResponse.id;
                searchImageData.rid = searchResponse.rid;
                searchImageData.imageUrl = searchResponse.tu;
                searchImageData.oImageUrl = searchResponse.ou;
                // fromHtml turns tags and entities in the title into plain text.
                searchImageData.title = Html.fromHtml(searchResponse.pt).toString();
                searchImageData.mimetype = searchResponse.ity;

                // A missing or empty height or width becomes 0, while a non-numeric value throws
                // NumberFormatException.
                if (searchResponse.oh != null && !searchResponse.oh.isEmpty()) {
                    searchImageData.height = Integer.valueOf(searchResponse.oh);
                } else {
                    searchImageData.height = 0;
                }

                if (searchResponse.ow != null && !searchResponse.ow.isEmpty()) {
                    searchImageData.width = Integer.valueOf(searchResponse.ow);
                } else {
                    searchImageData.width = 0;
                }

                searchImageData.openUrl = searchResponse.ru;
                arrayList.add(searchImageData);
            }
            return arrayList;
        } else {
            // Closing the unread body frees the connection; returning null lets the callback tell
            // a server failure apart from an empty result list.
            response.body().close();
            return null;
        }
    }

    private static OkHttpClient clientBuilder() {
        // Created on the first call and reused afterwards, so every request shares the one timeout
        // setting.
        if (okHttpClient != null) {
            return okHttpClient;
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.callTimeout(10, TimeUnit.SECONDS);
        okHttpClient = clientBuilder.build();
        return okHttpClient;
    }

    /**
     * Fetches suggestions synchronously on the calling thread and passes them to the callback
     * there; element 1 of the returned JSON array must be an array of strings, so ["cat",["cat
     * toys","cat food"]] gives two entries.
     */
    public void suggestionQueryList(String keyword, SearchResultActivity.SuggestionQueryList run) throws IOException {

        ArrayList<String> queries = new ArrayList<>();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://www.google.com/complete/search?hl=en&output=firefox&q=");
        try {
            // UTF-8 is always supported in Java, so the catch does not run in practice.
            urlBuilder.append(URLEncoder.encode(keyword, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Request.Builder requestBuilder = new Request.Builder();
        Call call = clientBuilder().newCall(requestBuilder
                .url(urlBuilder.toString())
                .get()
                .build());

        Response response = call.execute();
        // A non-success status still calls the callback, with an empty list.
        if (response.isSuccessful()) {
            String body = response.body().string();
            JsonParser jsonParser = new JsonParser();
            JsonArray queryArray = jsonParser.parse(body).getAsJsonArray().get(1).getAsJsonArray();
            for (JsonElement q : queryArray) {
                queries.add(q.getAsString());
            }
        }
        response.body().close();

        // An IOException from the call skips this line and goes to the caller instead.
        run.getSuggestionList(queries);
    }

    /**
     * Returns the text between the last "rimg:" that has a later "&amp" and that "&amp". For
     * "rimg:AB&amp x rimg:CD&amp" the result is CD. Any exception or a missing match gives an
     * empty string.
     */
    public String getSimilarQuery(String rawQuery, String oImageUrl, String imageDocId) {
        String similarQuery = "";
        Request.Builder requestBuilder = new Request.Builder();
        // oImageUrl and rawQuery are percent-encoded, while imageDocId is appended as given.
        StringBuilder urlBuilder = new StringBuilder()
                .append(aRela())
                .append(Uri.encode(oImageUrl, "utf-8"))
                .append("&q=").append(Uri.encode(rawQuery, "utf-8"))
                .append("&docid=").append(imageDocId)
                .append(aRela1());
        try {
            Call call = clientBuilder().newCall(requestBuilder
                    .url(urlBuilder.toString())
                    .get()
                    .header("User-Agent", a16())
                    .header("Referer", a15())
                    .build());

            Response response = call.execute();

            if (response.isSuccessful()) {
                String html = response.body().string();
                // The greedy "^.+" backtracks from the end of the text, so the match lands on the
                // last usable "rimg:", and the lazy group then stops at the first "&amp" after it.
                Pattern pattern = Pattern.compile("^.+rimg:(.+?)&amp", Pattern.DOTALL);
                Matcher matcher = pattern.matcher(html);
                if (matcher.find()) {
                    similarQuery = matcher.group(1);
                }
            }
            response.body().close();
        } catch (Exception e) {
            return "";
        }
        return similarQuery;
    }
}
