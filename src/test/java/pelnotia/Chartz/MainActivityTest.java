package pelnotia.Chartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.MultiAutoCompleteTextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartShowsSpyDaily() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("spy", ((MultiAutoCompleteTextView) activity.findViewById(R.id.symbolField)).getText().toString());
        assertFalse(((ToggleButton) activity.findViewById(R.id.dayWeekToggle)).isChecked());
    }
}
