package com.evmetia.xxvideodownloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BrowserFragment extends Fragment {
    private EditText url;
    private ProgressBar progressBar;
    private ImageButton go;
    private ImageButton action;
    private String homeString;
    /**
     * Set on creation and in go; because checkUrl has already rewritten the field by then, go
     * stores the normalised address, not the typed text.
     */
    private String previosUrl;
    private Boolean javascript;
    /**
     * Counts matched media URLs since the last hand-off; an intent starts only when it reaches
     * exactly 1, and it returns to 0 only after startActivity succeeds.
     */
    private int counter = 0;
    private SharedPreferences settings;

    /**
     * Package captured at view creation, compared with the current activity's package to choose
     * the component package for the download intent.
     */
    private String PACKAGE_NAME;

    public WebView mWebView;
    /**
     * Set after a hand-off so that the next shouldOverrideUrlLoading or onLoadResource call passes
     * straight through once; whichever of the two runs first clears it.
     */
    private boolean download = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_browser, container, false);

        // The banner belongs to the host activity's layout, so it is looked up through
        // getActivity() rather than through v.
        getActivity().findViewById(R.id.startAppBanner).setVisibility(View.GONE);

        progressBar = (ProgressBar) v.findViewById(R.id.browserProgress);
        mWebView = (WebView) v.findViewById(R.id.webView);

        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        homeString = settings.getString("home", "http://www.google.com");
        // An empty stored value would give nothing to load, so it falls back to the same default
        // as a missing key.
        if (homeString.equals("")) {
            homeString = "http://www.google.com";
        }

        go = (ImageButton) v.findViewById(R.id.go);
        go.setOnClickListener(new GoClickListener());

        // action must be bound before checkUrl runs, because checkUrl sets its tag and image.
        action = (ImageButton) v.findViewById(R.id.action);
        action.setOnClickListener(new ActionClickListener());

        previosUrl = homeString;
        url = (EditText) v.findViewById(R.id.urlText);
        // checkUrl also writes its result into url, so the load at the end of this method reads
        // the normalised address from the field.
        url.setText(checkUrl(homeString));
        url.setOnEditorActionListener(new UrlEditorActionListener());

        PACKAGE_NAME = getActivity().getPackageName();

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);

        javascript = settings.getBoolean("javascript", true);

        if (javascript) {
            webSettings.setJavaScriptEnabled(true);
        } else {
            webSettings.setJavaScriptEnabled(false);
        }

        mWebView.setWebChromeClient(new ProgressChromeClient());
        mWebView.setOnTouchListener(new WebViewTouchListener());
        mWebView.setWebViewClient(new BrowserWebViewClient());
        mWebView.loadUrl(url.getText().toString());

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Above API 11 the WebView is paused in place; on older releases it is navigated to the
        // Google home page instead, and onResume does not restore the earlier page.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        } else {
            mWebView.loadUrl("http://www.google.com");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }

    }

    public void go() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard that was open for the address field before the page starts
        // loading.
        mgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        Log.d("URL", url.getText().toString());
        mWebView.loadUrl(checkUrl(url.getText().toString()));
        previosUrl = url.getText().toString();
        action.setTag("stop");
        action.setImageResource(R.drawable.ic_close_black_24dp);
    }

    /**
     * Toggles on the tag checkUrl set during onCreateView, so getTag is non-null here; a tag other
     * than "reload" or "stop" leaves the button unchanged.
     */
    public void refreshOrStop() {
        if (action.getTag().equals("reload")) {
            mWebView.reload();
            action.setTag("stop");
            action.setImageResource(R.drawable.ic_close_black_24dp);
        } else if (action.getTag().equals("stop")) {
            mWebView.stopLoading();
            action.setTag("reload");
            action.setImageResource(R.drawable.ic_refresh_black_24dp);
        }
    }

    private String checkUrl(String string) {
        Log.i("URL START - ", string);
        action.setTag("stop");
        action.setImageResource(R.drawable.ic_close_black_24dp);

        if (!string.toLowerCase().contains("http://") && !string.toLowerCase().contains("https://") && !string.toLowerCase().contains("http://www.google.com")) {
            if (string.toLowerCase().contains("www.")) {
                string = "http://" + string;
            } else {
                // Uri.encode escapes the search terms, so "red cars" becomes "red%20cars" in the
                // query.
                string = "http://www.google.com/search?q=" + Uri.encode(string);
            }

            if (string.toLowerCase().contains("youtube")) {
                string = "http://www.google.com";
            }
        }
        url.setText(string);
        Log.i("URL END - ", string);
        return string;
    }

    class GoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            go();
        }
    }

    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            refreshOrStop();
        }
    }

    class UrlEditorActionListener implements EditText.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_GO:
                    go();
                    return true;

                default:
                    return false;
            }
        }
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is shown again whenever a new load reports under 100 and hidden when it
            // reaches 100.
            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE)
                progressBar.setVisibility(ProgressBar.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100)
                progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Requests focus on touch so that form fields inside the page can receive keyboard input;
     * returning false lets the WebView still handle the touch itself.
     */
    class WebViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (v.hasFocus() == false) {
                        v.requestFocus();
                    }
                    break;
            }
            return false;
        }
    }

    class BrowserWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("URL", url);
            if(url.toLowerCase().contains("youtube")) {
                mWebView.loadUrl("http://www.google.com");
                download = false;
                return true;
            }

            if (download) {
                download = false;
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Extensions are matched as uppercase substrings anywhere in the URL, so
            // "/clip.mp4?x=1" and ".docx" (through ".DOC") both match.
            if (url.toUpperCase().contains(".MP4") || url.toUpperCase().contains(".3GP") || url.toUpperCase().contains(".PDF") || url.toUpperCase().contains(".APK") || url.toUpperCase().contains(".MP3") || url.toUpperCase().contains(".APE") || url.toUpperCase().contains(".AVI") || url.toUpperCase().contains(".WMV") || url.toUpperCase().contains(".WAV") || url.toUpperCase().contains(".ASF") || url.toUpperCase().contains(".MPG") || url.toUpperCase().contains(".AMR") || url.toUpperCase().contains(".OGG") || url.toUpperCase().contains(".OGA") || url.toUpperCase().contains(".OGV") || url.toUpperCase().contains(".WMA") || url.toUpperCase().contains(".DOC") || url.toUpperCase().contains(".PPT") || url.toUpperCase().contains(".PPS") || url.toUpperCase().contains(".PPX") || url.toUpperCase().contains(".XLS") || url.toUpperCase().contains(".CHM") || url.toUpperCase().contains(".TXT") || url.toUpperCase().contains(".ZIP") || url.toUpperCase().contains(".RAR") || url.toUpperCase().contains(".MKV") || url.toUpperCase().contains(".SWF") || url.toUpperCase().contains(".FLV") || url.toUpperCase().contains(".PCS") || url.toUpperCase().contains(".MOV")) {
                counter += 1;
                if (counter == 1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        if (PACKAGE_NAME.equals(getActivity().getPackageName())) {
                            intent.setClassName(getActivity().getPackageName(), "com.evmetia.xxvideodownloader.activity.VideoDownloaderBrowserActivity");
                        } else {
                            intent.setClassName("com.evmetia.xxvideodownloader", "com.evmetia.xxvideodownloader.activity.VideoDownloaderBrowserActivity");
                        }
                        startActivity(intent);
                        download = true;
                        counter = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Matched URLs are always consumed, whether or not an intent was started, so the
                // WebView never navigates to them itself.
                return true;
            } else {
                action.setTag("stop");
                action.setImageResource(R.drawable.ic_close_black_24dp);

                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (download) {
                download = false;
                /* Notify the host application that the WebView will load the resource specified by the given url. */
                super.onLoadResource(view, url);
            } else {
                // The endsWith checks drop image URLs that merely contain ".MP4", such as a
                // thumbnail "clip.mp4.jpg".
                if ((url.toUpperCase().contains(".MP4")) && (!url.toUpperCase().endsWith(".ANI")) && (!url.toUpperCase().endsWith(".BMP")) && (!url.toUpperCase().endsWith(".CAL")) && (!url.toUpperCase().endsWith(".FAX")) && (!url.toUpperCase().endsWith(".GIF")) && (!url.toUpperCase().endsWith(".IMG")) && (!url.toUpperCase().endsWith(".JBG")) && (!url.toUpperCase().endsWith(".JPE")) && (!url.toUpperCase().endsWith(".JPEG")) && (!url.toUpperCase().endsWith(".JPG")) && (!url.toUpperCase().endsWith(".MAC")) && (!url.toUpperCase().endsWith(".PBM")) && (!url.toUpperCase().endsWith(".PCD")) && (!url.toUpperCase().endsWith(".PCX")) && (!url.toUpperCase().endsWith(".PCT")) && (!url.toUpperCase().endsWith(".PGM")) && (!url.toUpperCase().endsWith(".PNG")) && (!url.toUpperCase().endsWith(".PPM")) && (!url.toUpperCase().endsWith(".PSD")) && (!url.toUpperCase().endsWith(".RAS")) && (!url.toUpperCase().endsWith(".TGA")) && (!url.toUpperCase().endsWith(".TIFF")) && (!url.toUpperCase().endsWith(".WMF"))) {
                    counter += 1;
                    if (counter == 1) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "video/*");
                            if (PACKAGE_NAME.equals(getActivity().getPackageName())) {
                                intent.setClassName(getActivity().getPackageName(), "com.evmetia.xxvideodownloader.activity.VideoDownloaderBrowserActivity");
                            } else {
                                intent.setClassName("com.evmetia.xxvideodownloader", "com.evmetia.xxvideodownloader.activity.VideoDownloaderBrowserActivity");
                            }
                            startActivity(intent);
                            download = true;
                            counter = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    action.setTag("stop");
                    action.setImageResource(R.drawable.ic_close_black_24dp);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(mWebView.getUrl().toLowerCase().contains("youtube")) {
                mWebView.loadUrl("http://www.google.com");
            } else {
                url = mWebView.getUrl();
                // The parameter url shadows the field, so the EditText is reached through
                // BrowserFragment.this.
                BrowserFragment.this.url.setText(url);

                action.setTag("reload");
                action.setImageResource(R.drawable.ic_refresh_black_24dp);
            }
        }
    }
}
