package pelnotia.Chartz;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartSettingsTest {
    @Test
    public void opensWithResourceDefaults() {
        ChartSettings settings = Robolectric.buildActivity(ChartSettings.class).setup().get();

        assertEquals("Exp. Moving Avg", ((Spinner) settings.findViewById(R.id.spinnerOlay1)).getSelectedItem());
        assertEquals("21", ((EditText) settings.findViewById(R.id.editOlay1)).getText().toString());
        assertEquals("RSI", ((Spinner) settings.findViewById(R.id.spinnerInd1)).getSelectedItem());
        assertEquals("7,4", ((EditText) settings.findViewById(R.id.editInd2)).getText().toString());
    }
}
