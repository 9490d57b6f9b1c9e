/*
 * Exercises MainActivity under Robolectric against the request log that StandIn reads. It covers
 * the first chart for spy, symbol suggestions, the Done action, the day/week toggle, the
 * quote-site buttons, the failure toasts and the state kept across recreation. Most tests take
 * StandIn.mark() before acting and then await one exact log line, so only requests made after the
 * mark count. Each awaited line holds the full query and the answered status. Background results
 * reach the views only while the main looper runs, which idleUntil does in a loop.
 */
package pelnotia.Chartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Collects the views whose text contains text, ignoring case. The first one in tree order is
     * returned, and no match throws IndexOutOfBoundsException. ChartSettingsTest uses it too.
     */
    static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void firstStartShowsSpyDailyAndItsChart() {
        // The mark is taken before the activity is built, because the first chart request begins
        // during setup.
        int mark = StandIn.mark();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With nothing stored, the symbol is spy and the toggle is unchecked, which the expected
        // request shows as daily, p=D.
        assertEquals("spy", ((MultiAutoCompleteTextView) activity.findViewById(R.id.symbolField)).getText().toString());
        assertFalse(((ToggleButton) activity.findViewById(R.id.dayWeekToggle)).isChecked());

        StandIn.await(mark, "GET /c-sc/sc?s=spy&p=D&b=5&g=0&i=p0 200");
        ImageView chart = activity.findViewById(R.id.imageView1);
        StandIn.idleUntil(() -> chart.getDrawable() != null);
        // A width of 760 shows that the decoded chart bitmap from the server reached the view.
        assertEquals(760, ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void typingListsSuggestionsAndChoosingOneLoadsItsChart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MultiAutoCompleteTextView field = activity.findViewById(R.id.symbolField);
        ListAdapter suggestions = field.getAdapter();
        // The mark is taken after setup, so the start-up chart request is not taken for one caused
        // by typing.
        int mark = StandIn.mark();

        field.requestFocus();
        // Two key presses type "ms". The suggestion request must carry that text with a limit of
        // 8.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        StandIn.idleUntil(() -> suggestions.getCount() > 0);
        StandIn.await(mark, "GET /j-ci/ci?&suggest=ms&limit=8&exchanges=any 200");
        // Six matches are expected for "ms". Each row shows the symbol, name and exchange in
        // separate columns.
        assertEquals(6, suggestions.getCount());
        View row = suggestions.getView(0, null, null);
        assertEquals("MSFT", ((TextView) row.findViewById(R.id.symbol_col)).getText().toString());
        assertEquals("Microsoft Corporation", ((TextView) row.findViewById(R.id.name_col)).getText().toString());
        assertEquals("NASDAQ", ((TextView) row.findViewById(R.id.exchange_col)).getText().toString());

        // onCommitCompletion acts on the list only while the drop-down is showing. Committing
        // position 0 puts MSFT in the field and loads its chart.
        field.showDropDown();
        field.onCommitCompletion(new CompletionInfo(0, 0, "MSFT"));

        assertEquals("MSFT", field.getText().toString());
        StandIn.await(mark, "GET /c-sc/sc?s=MSFT&p=D&b=5&g=0&i=p0 200");
    }

    @Test
    public void doneStripsSpacesAndReloadsAndLeavingSavesTheSymbol() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        MultiAutoCompleteTextView field = activity.findViewById(R.id.symbolField);
        int mark = StandIn.mark();

        // Leading, inner and trailing spaces and the newline are removed, leaving msft, which is
        // then selected from 0 to 4.
        field.setText(" ms ft\n");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("msft", field.getText().toString());
        assertEquals(0, field.getSelectionStart());
        assertEquals(4, field.getSelectionEnd());
        StandIn.await(mark, "GET /c-sc/sc?s=msft&p=D&b=5&g=0&i=p0 200");

        mark = StandIn.mark();
        // A new mark, so that the same msft line must be logged again, this time caused by Open.
        button(activity, "Open").performClick();
        StandIn.await(mark, "GET /c-sc/sc?s=msft&p=D&b=5&g=0&i=p0 200");

        // Done on an empty field brings back the last loaded symbol rather than loading nothing.
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("msft", field.getText().toString());

        // ibm is typed but not submitted, yet it is what the pause and stop save and what the next
        // activity shows.
        field.setText("ibm");
        controller.pause().stop();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("ibm", ((TextView) next.findViewById(R.id.symbolField)).getText().toString());
    }

    @Test
    public void toggleReloadsWeeklyThenDailyWithEachPeriodsRange() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Daily position 1 is expected to give one month, and weekly position 5 two years.
        prefs.edit().putInt("spinnerDataRange", 1).putInt("spinnerWeeklyDataRange", 5).commit();
        int mark = StandIn.mark();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(mark, "GET /c-sc/sc?s=spy&p=D&yr=0&mn=1&dy=0&i=p0 200");
        ToggleButton toggle = activity.findViewById(R.id.dayWeekToggle);
        mark = StandIn.mark();

        // The mark is not renewed, so each await needs a line that has not yet been logged after
        // it. The weekly and daily URLs differ, and the third request reflects the weekly position
        // just changed to 0.
        toggle.performClick();
        StandIn.await(mark, "GET /c-sc/sc?s=spy&p=W&yr=2&mn=0&dy=0&i=p0 200");
        toggle.performClick();
        StandIn.await(mark, "GET /c-sc/sc?s=spy&p=D&yr=0&mn=1&dy=0&i=p0 200");
        // The preferences are read again for each load, so changing them without reopening the
        // settings changes the next weekly request.
        prefs.edit().putInt("spinnerWeeklyDataRange", 0).commit();
        toggle.performClick();
        StandIn.await(mark, "GET /c-sc/sc?s=spy&p=W&yr=0&mn=1&dy=0&i=p0 200");
    }

    @Test
    public void quoteButtonsOpenTheirSitesForTheSymbol() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each button must start an ACTION_VIEW intent whose data is that site's URL built around
        // the current symbol, spy.
        Object[][] sites = {
                { R.id.finvizImgB, "http://finviz.com/quote.ashx?t=spy" },
                { R.id.openInsiderImgB, "http://openinsider.com/search?q=spy" },
                { R.id.bamsecImgB, "http://www.bamsec.com/entity-search/search?q=spy" },
                { R.id.yahooImgB, "http://finance.yahoo.com/q/ks?s=spy+Key+Statistics" },
                { R.id.cnnImgB, "http://money.cnn.com/quote/forecast/forecast.html?symb=spy" },
                { R.id.thestreetImgB, "http://www.thestreet.com/quote/spy.html" },
                { R.id.googleImgB, "http://www.google.com/finance?q=spy" },
                { R.id.morningstarImgB, "http://quotes.morningstar.com/stock/s?t=spy" } };

        for (Object[] site : sites) {
            activity.findViewById((Integer) site[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(site[1], intent.getDataString());
        }
    }

    @Test
    public void failuresShowToasts() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, setup must show the no-connection toast. The stored symbol nonet
        // lets the test spot any chart request made anyway.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("symbol", "nonet").commit();
        int mark = StandIn.mark();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No Internet Connection Detected!", ShadowToast.getTextOfLatestToast());

        // The network is restored before zzzz is submitted. The server does not know that symbol
        // and answers 404.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        MultiAutoCompleteTextView field = activity.findViewById(R.id.symbolField);
        field.setText("zzzz");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandIn.await(mark, "GET /c-sc/sc?s=zzzz&p=D&b=5&g=0&i=p0 404");
        // Charts are fetched one after another, so one asked for without a network would be logged by now.
        List<String> lines = StandIn.lines();
        assertFalse(String.join("\n", lines.subList(mark, lines.size())).contains("s=nonet"));
        // The 404 must turn into the server-problem toast once its result reaches the main thread.
        StandIn.idleUntil(() -> "Server problem detected, can't generate chart. Please try again later!"
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recreationKeepsTheFocusedFieldAndItsCursor() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MultiAutoCompleteTextView field = controller.get().findViewById(R.id.symbolField);
        field.requestFocus();
        // The cursor is put at 2 in the focused field. After recreate, the rebuilt field must hold
        // focus and the same cursor position.
        field.setSelection(2);
        // Robolectric's Activity.getCurrentFocus() answers only what its shadow was told.
        shadowOf(controller.get()).setCurrentFocus(field);

        // recreate destroys the activity and builds a new one from its saved instance state, so
        // controller.get() now returns the new instance.
        controller.recreate();

        MultiAutoCompleteTextView restored = controller.get().findViewById(R.id.symbolField);
        assertTrue(restored.isFocused());
        assertEquals(2, restored.getSelectionStart());
    }
}
