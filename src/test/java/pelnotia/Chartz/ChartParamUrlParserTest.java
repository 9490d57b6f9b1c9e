/*
 * Checks ChartParamUrlParser against the default SharedPreferences. The first test covers which
 * query fragment getDataRangeParam builds from the stored range position and the period letter.
 * The second covers what setDirty leads to when no permanent id is known yet. Each test first
 * hands the preferences to the parser through the static setSharedPreferences, before getInstance
 * or the constructor is used.
 */
package pelnotia.Chartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartParamUrlParserTest {
    @Test
    public void dataRangeParamForPresetCustomAndUnknownPositions() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ChartParamUrlParser.setSharedPreferences(prefs);
        ChartParamUrlParser parser = ChartParamUrlParser.getInstance();

        // Daily position 3 is expected to give six months, as years, months and days fields.
        prefs.edit().putInt("spinnerDataRange", 3).commit();
        assertEquals("&yr=0&mn=6&dy=0", parser.getDataRangeParam("D"));

        // Position 8 switches to explicit start and end dates, read from the daily or weekly keys
        // by the period letter; "today" passes through as is.
        prefs.edit().putInt("spinnerDataRange", 8).putString("editFromDate", "2020-03-01").putString("editToDate", "today")
                .putInt("spinnerWeeklyDataRange", 8).putString("editFromWeeklyDate", "2018-01-01").putString("editToWeeklyDate", "2019-12-31")
                .commit();
        assertEquals("&st=2020-03-01&en=today", parser.getDataRangeParam("D"));
        assertEquals("&st=2018-01-01&en=2019-12-31", parser.getDataRangeParam("W"));

        // An unknown position such as 42 falls back to b=5&g=0, the same fragment the default
        // chart requests carry.
        prefs.edit().putInt("spinnerDataRange", 42).commit();
        assertEquals("&b=5&g=0", parser.getDataRangeParam("D"));
    }

    @Test
    public void aChangeBeforeAnyIdIsKnownStoresThePermanentIdTheServerGives() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ChartParamUrlParser.setSharedPreferences(prefs);

        new ChartParamUrlParser().setDirty();

        // The result of setDirty arrives through the main looper, so it is idled until isDirty
        // reads false. The stored id must then be "p" followed by a number without a leading zero.
        StandIn.idleUntil(() -> !prefs.getBoolean("isDirty", true));
        assertTrue(prefs.getString("permParam", "").matches("p[1-9][0-9]*"));
    }
}
