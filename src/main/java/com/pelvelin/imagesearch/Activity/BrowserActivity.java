/*
 * Shows a web page inside a WebView for a URL passed in the launching intent's "URI" extra, with
 * toolbar actions to share it, copy it to the clipboard or open it in an outside browser. onCreate
 * binds the layout, sets up the toolbar, and then calls init, which reads the extra and loads the
 * page. The url field that init sets is what every menu action reads. Back presses and the
 * toolbar's navigation button both step back through the WebView's history before closing the
 * screen.
 */
package com.pelvelin.imagesearch.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.pelvelin.imagesearch.R;
import com.pelvelin.imagesearch.databinding.ActivityBrowserBinding;

public class BrowserActivity extends AppCompatActivity {

    ActivityBrowserBinding browserBinding;
    /**
     * Null until init finds the "URI" extra; each menu action checks it and does nothing while it
     * is null.
     */
    String url;
    ClipboardManager clipboardManager;
    ClipData clipData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        browserBinding= DataBindingUtil.setContentView(this,R.layout.activity_browser);
        // The binding must exist before the toolbar and WebView are touched, so these calls follow
        // setContentView.
        setUpToolbar();
        init();
    }

    private void setUpToolbar() {
        setSupportActionBar(browserBinding.toolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        browserBinding.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the arrow walks WebView history like the system
                // back key.
                onBackPressed();
            }
        });
    }
    /**
     * Loads every followed link in this same WebView and returns true, so navigation stays on this
     * screen instead of going to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }



    private void init(){
        clipboardManager=(ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().get("URI")!=null){
            // Appending an empty string turns whatever object the extra holds into its string
            // form.
            url=getIntent().getExtras().get("URI")+"";
            // The client is set before loadUrl so links on the first page already stay inside the
            // WebView.
            browserBinding.web.setWebViewClient(new MyBrowser());
            browserBinding.web.getSettings().setLoadsImagesAutomatically(true);
            browserBinding.web.getSettings().setJavaScriptEnabled(true);
            browserBinding.web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            browserBinding.web.loadUrl(url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browse_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share_url:
            if (url!=null) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                // Wrapped in a chooser so the user picks the receiving app each time.
                startActivity(Intent.createChooser(intent, "Share URL"));
            }
            return true;
            case R.id.action_copy_url:
                if (url!=null) {
                    clipData = ClipData.newPlainText("URL", this.url);
                    clipboardManager.setPrimaryClip(clipData);
                }
                return true;
            case R.id.action_open_browser:
                if (url!=null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only once the WebView has no earlier page to return to.
        if(browserBinding.web.canGoBack()) {
            browserBinding.web.goBack();
        } else {
            finish();
        }
    }
}
