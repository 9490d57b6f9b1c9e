/*
 * Drives the ChartSettings activity under Robolectric. It checks the defaults from resources, how
 * the activity is opened from MainActivity and closed again, and how spinner choices fill argument
 * fields and lock or unlock the date fields. It also checks what leaving the activity writes to
 * the default SharedPreferences and requests from the server. Network effects are checked through
 * the log lines that StandIn reads and waits for.
 */
package pelnotia.Chartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChartSettingsTest {
    /**
     * The return type is inferred from the caller's assignment, so an id of a different view class
     * fails with a ClassCastException at that assignment.
     */
    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void choose(Activity activity, int spinnerId, int position) {
        ((Spinner) view(activity, spinnerId)).setSelection(position);
        // Spinner selection callbacks can be delivered through the main looper, so without idling,
        // the argument and date fields could still show the previous choice when the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int editId) {
        return ((EditText) view(activity, editId)).getText().toString();
    }

    @Test
    public void opensWithResourceDefaults() {
        ChartSettings settings = Robolectric.buildActivity(ChartSettings.class).setup().get();

        // With nothing stored beforehand, overlay 1 and indicator 1 must open on these entries,
        // and their argument fields on these texts.
        assertEquals("Exp. Moving Avg", ((Spinner) view(settings, R.id.spinnerOlay1)).getSelectedItem());
        assertEquals("21", text(settings, R.id.editOlay1));
        assertEquals("RSI", ((Spinner) view(settings, R.id.spinnerInd1)).getSelectedItem());
        assertEquals("7,4", text(settings, R.id.editInd2));
    }

    @Test
    public void opensFromTheChartAndClosesByMenuKeyOrMenuItem() {
        // The Settings button, the menu key and the action_settings item are each expected to
        // start ChartSettings. getNextStartedActivity takes one intent off the queue per call, so
        // each assertion sees only the start just caused.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.button(main, "Settings").performClick();
        assertEquals(ChartSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(ChartSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(ChartSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Inside ChartSettings, the same key and menu item close the screen instead, which shows
        // as isFinishing.
        ChartSettings byKey = Robolectric.buildActivity(ChartSettings.class).setup().get();
        byKey.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(byKey.isFinishing());
        ChartSettings byItem = Robolectric.buildActivity(ChartSettings.class).setup().get();
        shadowOf(byItem).clickMenuItem(R.id.action_settings);
        assertTrue(byItem.isFinishing());
    }

    @Test
    public void choicesFillArgumentsAndOnlyCustomUnlocksDates() {
        ChartSettings settings = Robolectric.buildActivity(ChartSettings.class).setup().get();

        // Picking an entry fills its default arguments: position 1 of overlay 2 gives "20,2", and
        // position 0 of indicator 3 leaves the field empty.
        choose(settings, R.id.spinnerOlay2, 1);
        assertEquals("20,2", text(settings, R.id.editOlay2));
        choose(settings, R.id.spinnerInd3, 0);
        assertEquals("", text(settings, R.id.editInd3));

        // Each row holds a range spinner followed by its from and to date fields, daily first,
        // then weekly.
        int[][] ranges = { { R.id.spinnerDataRange, R.id.editFromDate, R.id.editToDate },
                           { R.id.spinnerWeeklyDataRange, R.id.editFromWeeklyDate, R.id.editToWeeklyDate } };
        // Position 8, the custom range, is what makes the date fields focusable. Moving to
        // position 7 must make them non-focusable again.
        for (int[] range : ranges) {
            assertFalse(view(settings, range[1]).isFocusable());
            choose(settings, range[0], 8);
            assertTrue(view(settings, range[1]).isFocusable());
            assertTrue(view(settings, range[2]).isFocusable());
            choose(settings, range[0], 7);
            assertFalse(view(settings, range[2]).isFocusable());
        }

        // Focusing a date field shows the format hint as its error, and moving focus to the other
        // date field must clear it.
        choose(settings, R.id.spinnerDataRange, 8);
        EditText from = view(settings, R.id.editFromDate);
        from.requestFocus();
        assertEquals("Date format: \n\"yyyy-mm-dd\" or \"today\"", from.getError().toString());
        view(settings, R.id.editToDate).requestFocus();
        assertNull(from.getError());
    }

    @Test
    public void leavingChangedStoresEveryChoiceAndReopensWithThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

        ActivityController<ChartSettings> first = Robolectric.buildActivity(ChartSettings.class).setup();
        // Daily position 4 is expected to be stored as the position itself and as years 1, months
        // 0.
        choose(first.get(), R.id.spinnerDataRange, 4);
        choose(first.get(), R.id.spinnerChartType, 5);
        ((CheckBox) view(first.get(), R.id.checkbox_priceLabels)).setChecked(true);
        ((EditText) view(first.get(), R.id.editInd1)).setText("10");
        // The choices are written on pause, so every assertion on the preferences comes after it.
        first.pause();

        assertTrue(prefs.getBoolean("isDirty", false));
        // spinnerOlay1 was never touched, yet its position 7 is stored, so the pause writes every
        // choice, not only the changed ones. monthsW is checked at 6 although the weekly spinner
        // was left alone.
        assertEquals(7, prefs.getInt("spinnerOlay1", -1));
        assertEquals(4, prefs.getInt("spinnerDataRange", -1));
        assertEquals("0", prefs.getString("months", null));
        assertEquals("1", prefs.getString("years", null));
        assertEquals("6", prefs.getString("monthsW", null));
        assertEquals(5, prefs.getInt("spinnerChartType", -1));
        assertTrue(prefs.getBoolean("priceLabels_cb", false));
        assertEquals("10", prefs.getString("editInd1", null));
        // The form is posted; its answer clears the flag.
        StandIn.idleUntil(() -> !prefs.getBoolean("isDirty", true));

        // A fresh activity must show what was stored: range position 4 reads "1 Year" and chart
        // type position 5 reads "Solid Line".
        ActivityController<ChartSettings> again = Robolectric.buildActivity(ChartSettings.class).setup();
        assertEquals("1 Year", ((Spinner) view(again.get(), R.id.spinnerDataRange)).getSelectedItem());
        assertEquals("Solid Line", ((Spinner) view(again.get(), R.id.spinnerChartType)).getSelectedItem());
        assertTrue(((CheckBox) view(again.get(), R.id.checkbox_priceLabels)).isChecked());
        assertEquals("10", text(again.get(), R.id.editInd1));
        // Pausing without any change must leave isDirty false.
        again.pause();
        assertFalse(prefs.getBoolean("isDirty", true));
    }

    @Test
    public void leavingChangedSettingsRedrawsTheChartWithANewPermanentId() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The mark limits the awaits below to requests made after the settings screen opens.
        int mark = StandIn.mark();

        ActivityController<ChartSettings> settings = Robolectric.buildActivity(ChartSettings.class).setup();
        // Changing a single overlay is enough for the pause to post the form.
        choose(settings.get(), R.id.spinnerOlay1, 1);
        settings.pause();

        // The expected order is: the form POST answered with 200, then a permanent id stored under
        // permParam, then a chart GET whose i= carries that id with the default range b=5&g=0.
        StandIn.await(mark, "POST /h-sc/ui?s= 200");
        StandIn.idleUntil(() -> prefs.getString("permParam", "p0").matches("p[1-9][0-9]*"));
        StandIn.await(mark, "GET /c-sc/sc?s=spy&p=D&b=5&g=0&i=" + prefs.getString("permParam", null) + " 200");
    }
}
