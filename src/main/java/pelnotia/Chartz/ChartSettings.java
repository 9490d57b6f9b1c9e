/*
 * Settings screen that lets the user pick chart overlays, indicators, daily and weekly data
 * ranges, chart type, volume and display options, and persists them to the application's default
 * shared preferences. onCreate binds the widgets, fills each spinner from a Constants array, then
 * restorePreferences loads saved choices or resource defaults into the widgets. When the screen
 * pauses, saveSettings compares every widget with what is stored and, only if something differs,
 * rewrites all keys, derives month and year counts from the range spinners, sets isDirty and tells
 * ChartParamUrlParser to rebuild its chart URL. Leaving through the menu key or the action item
 * just finishes the activity, which triggers that pause-time save.
 */
package pelnotia.Chartz;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The widget fields and savedSettings are inherited from SettingsScreen, whose refreshEditBoxes
 * runs before this class fills the overlay and indicator boxes.
 */
public class ChartSettings extends SettingsScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_settings);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  // keep the soft keyboard hidden

        // savedSettings must be assigned here, before restorePreferences and refreshEditBoxes read
        // it; the default preferences are a single file per application, so any other component
        // reading them sees these same keys.
        savedSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        spinnerOlay1 = (Spinner) findViewById(R.id.spinnerOlay1);
        spinnerOlay2 = (Spinner) findViewById(R.id.spinnerOlay2);
        spinnerOlay3 = (Spinner) findViewById(R.id.spinnerOlay3);

        spinnerInd1 = (Spinner) findViewById(R.id.spinnerInd1);
        spinnerInd2 = (Spinner) findViewById(R.id.spinnerInd2);
        spinnerInd3 = (Spinner) findViewById(R.id.spinnerInd3);

        spinnerDataRange = (Spinner) findViewById(R.id.spinnerDataRange);
        spinnerWeeklyDataRange = (Spinner) findViewById(R.id.spinnerWeeklyDataRange);
        spinnerChartType = (Spinner) findViewById(R.id.spinnerChartType);
        spinnerVolume = (Spinner) findViewById(R.id.spinnerVolume);

        editOlay1 = (EditText) findViewById(R.id.editOlay1);
        editOlay2 = (EditText) findViewById(R.id.editOlay2);
        editOlay3 = (EditText) findViewById(R.id.editOlay3);

        editInd1 = (EditText) findViewById(R.id.editInd1);
        editInd2 = (EditText) findViewById(R.id.editInd2);
        editInd3 = (EditText) findViewById(R.id.editInd3);

        editFromDate = (EditText) findViewById(R.id.editFromDate);
        editToDate = (EditText) findViewById(R.id.editToDate);
        editFromWeeklyDate = (EditText) findViewById(R.id.editFromWeeklyDate);
        editToWeeklyDate = (EditText) findViewById(R.id.editToWeeklyDate);

        fullQuote_cb = (CheckBox) findViewById(R.id.checkbox_fullQuote);
        priceLabels_cb = (CheckBox) findViewById(R.id.checkbox_priceLabels);
        solidCandles_cb = (CheckBox) findViewById(R.id.checkbox_solidCandles);
        axisLabels_cb = (CheckBox) findViewById(R.id.checkbox_axisLabels);
        antiAliasOn_cb = (CheckBox) findViewById(R.id.checkbox_antiAliasOn);
        dataLog_cb = (CheckBox) findViewById(R.id.checkbox_dataLog);
        zoomThumbnail_cb = (CheckBox) findViewById(R.id.checkbox_zoomThumbnail);

        // Adapters must be set before restorePreferences, because setSelection on a spinner with
        // no items cannot select the saved position. All three overlay spinners share one array,
        // so a stored position names the same entry in each.
        addItemsToSpinner(spinnerOlay1, Constants.overlayArray);
        addItemsToSpinner(spinnerOlay2, Constants.overlayArray);
        addItemsToSpinner(spinnerOlay3, Constants.overlayArray);

        addItemsToSpinner(spinnerInd1, Constants.indicatorArray);
        addItemsToSpinner(spinnerInd2, Constants.indicatorArray);
        addItemsToSpinner(spinnerInd3, Constants.indicatorArray);

        // The daily and weekly range spinners use the same array, so position 8, the user-defined
        // range, means the same in both.
        addItemsToSpinner(spinnerDataRange, Constants.dataRangeArray);
        addItemsToSpinner(spinnerWeeklyDataRange, Constants.dataRangeArray);

        addItemsToSpinner(spinnerChartType, Constants.chartTypeArray);
        addItemsToSpinner(spinnerVolume, Constants.volumeArray);

        // Restoring first means initSpinners runs against the selections already loaded from
        // preferences.
        restorePreferences();
        initSpinners();
    }

    /*
     * Restore data as entered last by user
     */
    protected void restorePreferences() {

        /* Use the application default shared preferences object */
        SharedPreferences prefs = savedSettings;

        // Stored values are item positions, not labels; a missing key falls back to a numeric
        // string resource, which Integer.parseInt turns into a position and which throws
        // NumberFormatException if the text is not an integer. The false argument selects without
        // animation.
        spinnerOlay1.setSelection(prefs.getInt("spinnerOlay1", Integer.parseInt(this.getString(R.string.default_spinnerOlay1))), false);
        spinnerOlay2.setSelection(prefs.getInt("spinnerOlay2", Integer.parseInt(this.getString(R.string.default_spinnerOlay2))), false);
        spinnerOlay3.setSelection(prefs.getInt("spinnerOlay3", Integer.parseInt(this.getString(R.string.default_spinnerOlay3))), false);

        spinnerInd1.setSelection(prefs.getInt("spinnerInd1", Integer.parseInt(this.getString(R.string.default_spinnerInd1))), false);
        spinnerInd2.setSelection(prefs.getInt("spinnerInd2", Integer.parseInt(this.getString(R.string.default_spinnerInd2))), false);
        spinnerInd3.setSelection(prefs.getInt("spinnerInd3", Integer.parseInt(this.getString(R.string.default_spinnerInd3))), false);

        spinnerDataRange.setSelection(prefs.getInt("spinnerDataRange", Integer.parseInt(this.getString(R.string.default_spinnerDataRange))), false);
        // The weekly range falls back to the same default resource as the daily range.
        spinnerWeeklyDataRange.setSelection(prefs.getInt("spinnerWeeklyDataRange", Integer.parseInt(this.getString(R.string.default_spinnerDataRange))), false);
        spinnerChartType.setSelection(prefs.getInt("spinnerChartType", Integer.parseInt(this.getString(R.string.default_spinnerChartType))), false);

        spinnerVolume.setSelection(prefs.getInt("spinnerVolume", Integer.parseInt(this.getString(R.string.default_volume))), false);

        // refreshEditBoxes reads savedSettings directly rather than the spinner selections set
        // above.
        refreshEditBoxes();

        // These checkbox defaults match the ones saveSettings compares against, so on a first run
        // an untouched box is not seen as an edit.
        fullQuote_cb.setChecked(prefs.getBoolean("fullQuote_cb", true));
        priceLabels_cb.setChecked(prefs.getBoolean("priceLabels_cb", false));
        solidCandles_cb.setChecked(prefs.getBoolean("solidCandles_cb", false));
        axisLabels_cb.setChecked(prefs.getBoolean("axisLabels_cb", true));
        antiAliasOn_cb.setChecked(prefs.getBoolean("antiAliasOn_cb", true));
        dataLog_cb.setChecked(prefs.getBoolean("dataLog_cb", true));
        zoomThumbnail_cb.setChecked(prefs.getBoolean("zoomThumbnail_cb", false));

        // set enable status of user entered date boxes
        if(prefs.getInt("spinnerDataRange", Integer.parseInt(this.getString(R.string.default_spinnerDataRange))) != 8){
            // The date boxes are editable only when the saved daily range is position 8, the
            // user-defined range; any other position, including the default, disables both.
            disableEditTextObj(editFromDate);
            disableEditTextObj(editToDate);
        } else {
            enableEditTextObj(editFromDate);
            enableEditTextObj(editToDate);
        }

        // Checked independently of the daily range, so one pair of date boxes can be enabled while
        // the other pair is disabled.
        if(prefs.getInt("spinnerWeeklyDataRange", Integer.parseInt(this.getString(R.string.default_spinnerDataRange))) != 8){
            disableEditTextObj(editFromWeeklyDate);
            disableEditTextObj(editToWeeklyDate);
        } else {
            enableEditTextObj(editFromWeeklyDate);
            enableEditTextObj(editToWeeklyDate);
        }
    }

    /**
     * Labels come from each ParamEntry's toString, and spinner position i corresponds to
     * paramArray[i]; the stored positions and getTextFromSpinner rely on that index match. One row
     * layout is used for both the closed spinner and its dropdown.
     */
    public void addItemsToSpinner(Spinner spinner, ParamEntry[] paramArray) {
        List<String> list = new ArrayList<String>();
        for (int i=0; i < paramArray.length; i++){
            list.add(paramArray[i].toString());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_chart_settings, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_chart_settings);
        spinner.setAdapter(dataAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chart_settings, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings action closes this screen rather than opening anything; the save
            // happens in onPause, not here.
            switchToChart();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The hardware menu key does the same as the action item; every other key, such as back, gets
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                switchToChart();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private boolean isLegalDate(String input){
        // Non-lenient parsing rejects out-of-range fields, so "2015-13-01" or "2015-02-30" gives
        // null and false. Parsing starts at index 0 and stops after a complete date, so text
        // following a valid date is not checked.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setLenient(false);
        return sdf.parse(input, new ParsePosition(0))!=null;
    }

    private void saveSettings() {

        // Writes only when at least one widget differs from its stored value, so pausing without
        // changes leaves isDirty and the URL parser alone. Date texts are compared only when the
        // stored range is position 8: with stored range 4, edited dates alone cause no save, but
        // changing the range does, and then the dates are written with everything else.
        if (savedSettings.getInt("spinnerOlay1", 0) != spinnerOlay1.getSelectedItemPosition()||
            savedSettings.getInt("spinnerOlay2", 0) != spinnerOlay2.getSelectedItemPosition()||
            savedSettings.getInt("spinnerOlay3", 0) != spinnerOlay3.getSelectedItemPosition()||
            savedSettings.getInt("spinnerInd1", 0) != spinnerInd1.getSelectedItemPosition()||
            savedSettings.getInt("spinnerInd2", 0) != spinnerInd2.getSelectedItemPosition()||
            savedSettings.getInt("spinnerInd3", 0) != spinnerInd3.getSelectedItemPosition()||
            savedSettings.getString("editOlay1", "").equals(editOlay1.getText().toString()) != true ||
            savedSettings.getString("editOlay2", "").equals(editOlay2.getText().toString()) != true ||
            savedSettings.getString("editOlay3", "").equals(editOlay3.getText().toString()) != true ||
            savedSettings.getString("editInd1", "").equals(editInd1.getText().toString()) != true ||
            savedSettings.getString("editInd2", "").equals(editInd2.getText().toString()) != true ||
            savedSettings.getString("editInd3", "").equals(editInd3.getText().toString()) != true ||
            savedSettings.getBoolean("fullQuote_cb", true) != fullQuote_cb.isChecked()||
            savedSettings.getBoolean("priceLabels_cb", false) != priceLabels_cb.isChecked()||
            savedSettings.getBoolean("solidCandles_cb", false) != solidCandles_cb.isChecked()||
            savedSettings.getBoolean("axisLabels_cb", true) != axisLabels_cb.isChecked()||
            savedSettings.getBoolean("antiAliasOn_cb", true) != antiAliasOn_cb.isChecked()||
            savedSettings.getBoolean("dataLog_cb", true) != dataLog_cb.isChecked()||
            savedSettings.getBoolean("zoomThumbnail_cb", false) != zoomThumbnail_cb.isChecked()||
            savedSettings.getInt("spinnerChartType", 0) != spinnerChartType.getSelectedItemPosition() ||
            savedSettings.getInt("spinnerVolume", 0) != spinnerVolume.getSelectedItemPosition() ||
            savedSettings.getInt("spinnerDataRange", 0) != spinnerDataRange.getSelectedItemPosition()  ||  // spinner type has changed or specifically user range has changed
            (savedSettings.getInt("spinnerDataRange", 0) == 8 &&
                (savedSettings.getString("editToDate", "").equals(editToDate.getText().toString()) != true ||
                        savedSettings.getString("editFromDate", "").equals(editFromDate.getText().toString()) != true)
            )  ||
            savedSettings.getInt("spinnerWeeklyDataRange", 0) != spinnerWeeklyDataRange.getSelectedItemPosition()  ||  // weekly spinner type has changed or specifically user range has changed
            (savedSettings.getInt("spinnerWeeklyDataRange", 0) == 8 &&
                    (savedSettings.getString("editToWeeklyDate", "").equals(editToWeeklyDate.getText().toString()) != true ||
                            savedSettings.getString("editFromWeeklyDate", "").equals(editFromWeeklyDate.getText().toString()) != true)
            )) {

            // Every key is rewritten, not only the changed one; isDirty true records in the
            // preferences that chart settings have changed.
            SharedPreferences.Editor editor = savedSettings.edit();
            editor.putBoolean("isDirty", true);
            editor.putInt("spinnerOlay1", spinnerOlay1.getSelectedItemPosition());
            editor.putInt("spinnerOlay2", spinnerOlay2.getSelectedItemPosition());
            editor.putInt("spinnerOlay3", spinnerOlay3.getSelectedItemPosition());
            editor.putInt("spinnerInd1", spinnerInd1.getSelectedItemPosition());
            editor.putInt("spinnerInd2", spinnerInd2.getSelectedItemPosition());
            editor.putInt("spinnerInd3", spinnerInd3.getSelectedItemPosition());
            editor.putString("editOlay1", editOlay1.getText().toString());
            editor.putString("editOlay2", editOlay2.getText().toString());
            editor.putString("editOlay3", editOlay3.getText().toString());
            editor.putString("editInd1", editInd1.getText().toString());
            editor.putString("editInd2", editInd2.getText().toString());
            editor.putString("editInd3", editInd3.getText().toString());
            editor.putBoolean("fullQuote_cb", fullQuote_cb.isChecked());
            editor.putBoolean("priceLabels_cb", priceLabels_cb.isChecked());
            editor.putBoolean("solidCandles_cb", solidCandles_cb.isChecked());
            editor.putBoolean("axisLabels_cb", axisLabels_cb.isChecked());
            editor.putBoolean("antiAliasOn_cb", antiAliasOn_cb.isChecked());
            editor.putBoolean("dataLog_cb", dataLog_cb.isChecked());
            editor.putBoolean("zoomThumbnail_cb", zoomThumbnail_cb.isChecked());
            editor.putInt("spinnerDataRange", spinnerDataRange.getSelectedItemPosition());
            editor.putInt("spinnerWeeklyDataRange", spinnerWeeklyDataRange.getSelectedItemPosition());
            editor.putInt("spinnerChartType", spinnerChartType.getSelectedItemPosition());
            editor.putInt("spinnerVolume", spinnerVolume.getSelectedItemPosition());
            editor.putString("editToDate", editToDate.getText().toString());
            editor.putString("editFromDate", editFromDate.getText().toString());
            editor.putString("editToWeeklyDate", editToWeeklyDate.getText().toString());
            editor.putString("editFromWeeklyDate", editFromWeeklyDate.getText().toString());

            // Position 1 stores 3 months; positions 4, 5, 6 and 7 store 1, 2, 3 and 5 years;
            // positions 0, 2, 3, 8 and any other store 6 months. For example position 6 writes
            // months "0" and years "3", so exactly one of the two is non-zero.
            switch(spinnerDataRange.getSelectedItemPosition()) {
                case 0:
                    editor.putString("months", "6");
                    editor.putString("years", "0");
                    break;
                case 1:
                    editor.putString("months", "3");
                    editor.putString("years", "0");
                    break;
                case 2:
                    editor.putString("months", "6");
                    editor.putString("years", "0");
                    break;
                case 3:
                    editor.putString("months", "6");
                    editor.putString("years", "0");
                    break;

                case 4:
                    editor.putString("months", "0");
                    editor.putString("years", "1");
                    break;
                case 5:
                    editor.putString("months", "0");
                    editor.putString("years", "2");
                    break;
                case 6:
                    editor.putString("months", "0");
                    editor.putString("years", "3");
                    break;
                case 7:
                    editor.putString("months", "0");
                    editor.putString("years", "5");
                    break;
                case 8:  // user defined range
                    editor.putString("months", "6");
                    editor.putString("years", "0");
                    break;
                default:
                    editor.putString("months", "6");
                    editor.putString("years", "0");
                    break;
            }

            // The same mapping applied to the weekly spinner, written under monthsW and yearsW so
            // the two ranges are resolved independently.
            switch(spinnerWeeklyDataRange.getSelectedItemPosition()) {
                case 0:
                    editor.putString("monthsW", "6");
                    editor.putString("yearsW", "0");
                    break;
                case 1:
                    editor.putString("monthsW", "3");
                    editor.putString("yearsW", "0");
                    break;
                case 2:
                    editor.putString("monthsW", "6");
                    editor.putString("yearsW", "0");
                    break;
                case 3:
                    editor.putString("monthsW", "6");
                    editor.putString("yearsW", "0");
                    break;
                case 4:
                    editor.putString("monthsW", "0");
                    editor.putString("yearsW", "1");
                    break;
                case 5:
                    editor.putString("monthsW", "0");
                    editor.putString("yearsW", "2");
                    break;
                case 6:
                    editor.putString("monthsW", "0");
                    editor.putString("yearsW", "3");
                    break;
                case 7:
                    editor.putString("monthsW", "0");
                    editor.putString("yearsW", "5");
                    break;
                case 8:  // user defined range
                    editor.putString("monthsW", "6");
                    editor.putString("yearsW", "0");
                    break;
                default:
                    editor.putString("monthsW", "6");
                    editor.putString("yearsW", "0");
                    break;
            }

            // commit writes synchronously, so the new values are stored before the parser is
            // marked dirty and before the activity finishes.
            editor.commit();   // Very important to save the preferences
            // Marking the parser only after the commit means a rebuild of the URL reads the new
            // values.
            ChartParamUrlParser.getInstance().setDirty();  // set dirty flag so reconstruction of chart url will take place
        }
    }

    @Override
    protected void onPause() {
        // super.onPause must run first; saving here covers every way of leaving the screen,
        // including back and switchToChart.
        super.onPause();

        /* Save the user preferences */
        saveSettings();
    }

    public void switchToChart() {
        // finish leads to onPause, where the settings are saved; no result is returned to the
        // caller.
        ChartSettings.this.finish();
    }

    @Override
    protected void refreshEditBoxes() {
        // The base class updates its own boxes first; then the six overlay and indicator boxes get
        // their stored text, or string-resource defaults when a key was never saved.
        super.refreshEditBoxes();
        editOlay1.setText( savedSettings.getString("editOlay1", this.getString(R.string.default_editOlay1)));
        editOlay2.setText( savedSettings.getString("editOlay2", this.getString(R.string.default_editOlay2)));
        editOlay3.setText( savedSettings.getString("editOlay3", this.getString(R.string.default_editOlay3)));
        editInd1.setText( savedSettings.getString("editInd1", this.getString(R.string.default_editInd1)));
        editInd2.setText( savedSettings.getString("editInd2", this.getString(R.string.default_editInd2)));
        editInd3.setText( savedSettings.getString("editInd3", this.getString(R.string.default_editInd3)));
    }

    /**
     * itemPosition must be a valid index into paramArray. An entry whose dValue is "null" (the None
     * entry) yields "". Otherwise the entry's dValue text is returned.
     */
    protected String getTextFromSpinner(int itemPosition, ParamEntry[] paramArray){
        if(paramArray.length < itemPosition)
            System.out.println("ERROR input array length is smaller than position index");

        // dValue is compared with the four-letter text "null", not the null reference, so dValue
        // must be non-null for any position passed in.
        if(paramArray.length < itemPosition || paramArray[itemPosition].dValue.equals("null")){
            return "";
        }

        // Returns dValue as stored, which may differ from the toString label the spinner displays.
        return paramArray[itemPosition].dValue;
    }
}
