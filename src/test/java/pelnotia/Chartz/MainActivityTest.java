package pelnotia.Chartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartShowsSpyDailyAndItsChart() {
        int mark = StandIn.mark();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("spy", ((MultiAutoCompleteTextView) activity.findViewById(R.id.symbolField)).getText().toString());
        assertFalse(((ToggleButton) activity.findViewById(R.id.dayWeekToggle)).isChecked());

        StandIn.await(mark, "GET /c-sc/sc?s=spy&p=D&b=5&g=0&i=p0 200");
        ImageView chart = activity.findViewById(R.id.imageView1);
        StandIn.idleUntil(() -> chart.getDrawable() != null);
        assertEquals(760, ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void typingListsSuggestionsAndChoosingOneLoadsItsChart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MultiAutoCompleteTextView field = activity.findViewById(R.id.symbolField);
        ListAdapter suggestions = field.getAdapter();
        int mark = StandIn.mark();

        field.requestFocus();
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        StandIn.idleUntil(() -> suggestions.getCount() > 0);
        StandIn.await(mark, "GET /j-ci/ci?&suggest=ms&limit=8&exchanges=any 200");
        assertEquals(6, suggestions.getCount());
        View row = suggestions.getView(0, null, null);
        assertEquals("MSFT", ((TextView) row.findViewById(R.id.symbol_col)).getText().toString());
        assertEquals("Microsoft Corporation", ((TextView) row.findViewById(R.id.name_col)).getText().toString());
        assertEquals("NASDAQ", ((TextView) row.findViewById(R.id.exchange_col)).getText().toString());

        field.showDropDown();
        field.onCommitCompletion(new CompletionInfo(0, 0, "MSFT"));

        assertEquals("MSFT", field.getText().toString());
        StandIn.await(mark, "GET /c-sc/sc?s=MSFT&p=D&b=5&g=0&i=p0 200");
    }
}
