package pelnotia.Chartz;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void leavingChangedSettingsRedrawsTheChartWithANewPermanentId() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        int mark = StandIn.mark();

        ActivityController<ChartSettings> settings = Robolectric.buildActivity(ChartSettings.class).setup();
        ((Spinner) settings.get().findViewById(R.id.spinnerOlay1)).setSelection(1);
        settings.pause();

        StandIn.await(mark, "POST /h-sc/ui?s= 200");
        StandIn.idleUntil(() -> prefs.getString("permParam", "p0").matches("p[1-9][0-9]*"));
        StandIn.await(mark, "GET /c-sc/sc?s=spy&p=D&b=5&g=0&i=" + prefs.getString("permParam", null) + " 200");
    }
}
