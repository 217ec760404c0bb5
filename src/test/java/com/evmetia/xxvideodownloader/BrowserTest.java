/*
 * Robolectric tests of the in-app browser opened by home's browser button. They check the start
 * page and JavaScript setting, how the address box turns text into an address or a search, the
 * stop/reload button and progress bar, and that media links go to VideoDownloaderBrowserActivity
 * instead of being loaded. Each test accepts the disclaimer first and reads the fragment's WebView
 * through its shadow.
 */
package com.evmetia.xxvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.evmetia.xxvideodownloader.activity.PreferencesActivity;
import com.evmetia.xxvideodownloader.activity.VideoDownloaderBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private Activity activity;

    /** Starts the app and presses home's browser button. */
    private BrowserFragment openBrowser() throws Exception {
        // Without this the first-run disclaimer dialog would be up when the button is pressed.
        AppStart.disclaimerAccepted();
        activity = AppStart.launch().get();
        activity.findViewById(R.id.fab_browser).performClick();
        // The click's fragment transaction is committed asynchronously; idling the main looper
        // runs it so findFragmentByTag("BROWSER") finds the fragment.
        ShadowLooper.idleMainLooper();
        return (BrowserFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("BROWSER");
    }

    private String lastLoaded(BrowserFragment browser) {
        // The shadow records the last URL passed to loadUrl; no page is fetched.
        return shadowOf(browser.mWebView).getLastLoadedUrl();
    }

    @Test
    public void browserButtonReplacesHomeHidesBannerAndLoadsHomeWithJavascript() throws Exception {
        BrowserFragment browser = openBrowser();

        assertEquals(browser, ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(View.GONE, activity.findViewById(R.id.startAppBanner).getVisibility());
        // With no "home" preference the Google start page loads, and JavaScript is on by default.
        assertEquals("http://www.google.com", lastLoaded(browser));
        assertTrue(browser.mWebView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void javascriptFollowsTheSetting() throws Exception {
        // Written before the browser opens, since the test expects the value to be read when the
        // WebView is set up.
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putBoolean("javascript", false).commit();
        assertFalse(openBrowser().mWebView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void addressBoxTurnsTextIntoAddressesAndSearches() throws Exception {
        BrowserFragment browser = openBrowser();
        EditText box = (EditText) activity.findViewById(R.id.urlText);

        box.setText("cats");
        activity.findViewById(R.id.go).performClick();
        assertEquals("http://www.google.com/search?q=cats", lastLoaded(browser));

        box.setText("www.example.com");
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://www.example.com", lastLoaded(browser));

        box.setText("youtube cats");
        activity.findViewById(R.id.go).performClick();
        assertEquals("http://www.google.com", lastLoaded(browser));
    }

    @Test
    public void actionButtonProgressBarAndFinishedPageFollowTheLoad() throws Exception {
        BrowserFragment browser = openBrowser();
        WebView webView = browser.mWebView;
        View action = activity.findViewById(R.id.action);
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.browserProgress);

        // The button's tag holds its state: "stop" while loading and "reload" after a stop. A
        // press in "reload" state reloads once and goes back to "stop".
        assertEquals("stop", action.getTag());
        action.performClick();
        assertEquals("reload", action.getTag());
        action.performClick();
        assertEquals("stop", action.getTag());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A value below 100 sets the bar; 100 hides it; a later value below 100 shows it again.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 10);
        assertEquals(View.VISIBLE, progress.getVisibility());

        webView.loadUrl("http://www.example.com/page");
        // A finished page copies its URL into the address box and puts the button back to
        // "reload".
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.example.com/page");
        assertEquals("http://www.example.com/page", ((EditText) activity.findViewById(R.id.urlText)).getText().toString());
        assertEquals("reload", action.getTag());
    }

    @Test
    public void mediaLinksAreHandedToTheDownloadScreenInsteadOfLoaded() throws Exception {
        BrowserFragment browser = openBrowser();
        WebView webView = browser.mWebView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // true tells the WebView not to load the link; the intent carries it as data, and the last
        // loaded URL stays the start page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/v/clip.mp4"));
        Intent handOff = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDownloaderBrowserActivity.class.getName(), handOff.getComponent().getClassName());
        assertEquals("http://example.com/v/clip.mp4", handOff.getDataString());
        assertEquals("http://www.google.com", lastLoaded(browser));

        // The event right after a hand-off passes through; the next media resource is handed off.
        client.onLoadResource(webView, "http://example.com/next");
        // The match ignores case and the query string, so ".MP4?x=1" counts as media.
        client.onLoadResource(webView, "http://cdn.example.com/a.MP4?x=1");
        assertEquals("http://cdn.example.com/a.MP4?x=1", shadowOf(activity).getNextStartedActivity().getDataString());

        client.onLoadResource(webView, "http://example.com/other");
        // "poster.mp4.jpg" ends in .jpg and is not handed off, so no activity is started.
        client.onLoadResource(webView, "http://example.com/poster.mp4.jpg");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void plainPageLinksLoadAsUsual() throws Exception {
        BrowserFragment browser = openBrowser();
        WebView webView = browser.mWebView;

        // false lets the WebView load an ordinary page itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/page.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsButtonOpensTheSettingsWhoseHomePageTheBrowserLoads() throws Exception {
        AppStart.disclaimerAccepted();
        Activity home = AppStart.launch().get();
        home.findViewById(R.id.fab_settings).performClick();
        // The intent the settings button started is turned into a real activity so its preference
        // screen can be inspected.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        for (String key : new String[] {"home", "javascript", "downloadFolder"}) {
            assertTrue(key, settings.findPreference(key) != null);
        }
        ((EditTextPreference) settings.findPreference("home")).setText("http://www.example.org");

        // setText on the EditTextPreference stores the value in the default shared preferences,
        // which the browser opened afterwards loads as its start page.
        assertEquals("http://www.example.org", lastLoaded(openBrowser()));
    }
}
