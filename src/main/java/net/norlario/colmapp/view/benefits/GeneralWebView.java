/*
 * Shows a web page in a WebView inside an activity whose title comes from the "categoryName" extra
 * and whose address comes from the "url" extra. onCreate wires the back button, enables
 * JavaScript, DOM storage and pinch zoom, and wipes WebView databases, cookies and the app cache.
 * It also installs a client that shows a blocking progress dialog while pages load, and turns on
 * cookie acceptance. The page itself is loaded later, in onResume, once per activity instance
 * thanks to the webLoaded flag. The static helpers clearCacheFolder, clearCache and clearCookies
 * do the wiping and accept any Context.
 */
package net.norlario.colmapp.view.benefits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import java.io.File;
import java.util.Date;
import java.util.Map;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.profile.AccountActivity;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.presenter.BenefitPresenter;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.orders.OrdersUtility;

public class GeneralWebView extends ColmappActivity {

    private static final String TAG = GeneralWebView.class.getName();

    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.goback)
    public ImageButton backButton;

    @BindView(R.id.mywebview)
    public WebView webView;

    /**
     * Set by validate() and read in onResume to choose between loading the page and prompting for
     * a registered ID.
     */
    boolean isValidated = false;
    /**
     * Guards onResume, so coming back to this activity from another screen or a dialog does not
     * load the URL again.
     */
    boolean webLoaded = false;
    /**
     * Read from the intent in onCreate and loaded in onResume; it stays null if the extra is
     * absent.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival_webview);
        presenter = new BenefitPresenter();
        setupPresenter();

        String categoryName= getIntent().getStringExtra("categoryName");
        // A missing or empty category name falls back to a fixed string resource.
        if(categoryName==null||categoryName.isEmpty()) {
           categoryName=getResources().getString(R.string.festivalPresidenteLabel);
        }
        title.setText(categoryName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        url = getIntent().getStringExtra("url");
        OrdersUtility.setOrdersCalled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Non-cancelable, so neither the back key nor an outside touch dismisses it; in this class
        // only onPageFinished dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Cargando...");
        progressDialog.show();

        // Wipes stored WebView data before the first load, so each visit starts without earlier
        // cookies or cached files; passing 0 days makes clearCache delete every entry modified
        // before now.
        deleteDatabase( "webview.db");
        deleteDatabase( "webviewCache.db");
        clearCookies(GeneralWebView.this);
        clearCache(GeneralWebView.this, 0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted:: view " + view + ", url: " + url + ", favicon: " + favicon);

                // Shows the dialog again for each new page start, because onPageFinished dismissed
                // it after the previous page.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading:: view " + view + ", url:" + url);
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished, url:" + url);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d(TAG, "onLoadResource, url:" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "onReceivedError:: errorCode:" + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);
                UIUtility.showAlertWithoutTheme(GeneralWebView.this, description, "Información");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload logs and then calls super, which passes main-frame errors on to the
                // alert in the overload above.
                Log.d(TAG, "onReceivedError:: request:" + request + ", error: " + error);
                super.onReceivedError(view, request, error);
            }
        });

        // Also drops the WebView's own cache, including disk files, since clearCache above only
        // prunes files under the app cache directory.
        webView.clearCache(true);


        CookieManager cookieManager = CookieManager.getInstance();
        // Before Lollipop, a CookieSyncManager instance has to exist before CookieManager persists
        // cookies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(GeneralWebView.this);
        }

        cookieManager.setAcceptCookie(true);
        // Third-party cookies are allowed explicitly on API levels above KitKat, where the
        // platform can block them by default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "SDk version above Kitkat, forcibly enabling ThirdPartyCookies");
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Marks the screen as allowed to load the page; onResume calls this right before checking the
     * flag.
     */
    protected void validate() {
        isValidated = true;
    }

    /**
     * Walks dir depth-first and deletes every file or folder whose last-modified time is older
     * than numDays days. It returns how many deletes succeeded, including those inside subfolders.
     * For example, numDays 2 puts the cutoff at now minus 172,800,000 ms, and numDays 0 puts it at
     * the current moment. A null or non-directory dir returns 0. An exception at one level, such
     * as listFiles returning null, is logged, and the count reached so far at that level is
     * returned.
     */
    static int clearCacheFolder(final File dir, final int numDays) {
        Log.d(TAG,"clearCacheFolder");
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {

                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("cache_log", String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }

    /*
     * Delete the files older than numDays days from the application cache
     * 0 means all files.
     */
    public static void clearCache(final Context context, final int numDays) {
        Log.d(TAG,"clearCache");
        Log.d(TAG, String.format("Starting cache prune, deleting files older than %d days", numDays));
        // Only the directory from context.getCacheDir() is pruned, and the returned count is used
        // just for logging.
        int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
        Log.d(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
        validate();
        if (isValidated){
            // The URL is loaded on the first resume only; later resumes keep the page already
            // shown.
            if (!webLoaded) {
                webView.loadUrl(url);
                webLoaded = true;
            }

        }else {
            // show message
            UIUtility.showAlertWithTwoButtons(this,
                    "Debe de tener una identificación registrada para poder realizar compras.",
                    "Identificación registrada",
                    "Aceptar",
                    new Callback() { @Override public void execute(Map<String, Object> params) {
                        // The accept button opens AccountActivity as a sub-activity carrying the
                        // "post_action" and "cedula" extras; the cancel button finishes this
                        // activity.
                        Intent accountIntent = new Intent(GeneralWebView.this, AccountActivity.class);
                        accountIntent.putExtra("post_action", "webview_activity");
                        accountIntent.putExtra("cedula","1");
                        UIUtility.startSubActivity(GeneralWebView.this, accountIntent);
                    }
                    },
                    "Cancelar",
                    new Callback() { @Override public void execute(Map<String, Object> params) {
                        finish();
                    }
                    });
        }
    }

    /**
     * Removes every cookie the WebView holds, using the API that matches the device's API level.
     */
    public static void clearCookies(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG,"Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP));
            // From Lollipop on, removal runs asynchronously with no callback, and flush writes the
            // emptied store to disk.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else
        {
            Log.d(TAG,"Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP));
            // Older releases need a sync manager running around the removal, and sync() pushes the
            // change to persistent storage.
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

}
