/*
 * Provides the shared behaviour of a settings activity: date boxes filled from stored preferences,
 * overlay and indicator spinners that copy parameter text into their paired edit boxes, and range
 * spinners that lock or unlock the custom date boxes. Subclasses assign the view fields and
 * savedSettings, then call initSpinners to attach listeners and refreshEditBoxes to load stored
 * dates. Both methods dereference those fields, so the fields must be set first. The one abstract
 * method, getTextFromSpinner, turns a spinner position plus a ParamEntry array into the text
 * placed in an edit box.
 */
package pelnotia.Chartz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;

/**
 * Abstract so that each concrete screen binds its own layout and supplies its own mapping from
 * spinner position to parameter text.
 */
public abstract class SettingsScreen extends Activity {
	
    /*
     *  UI objects
     */
    protected EditText editFromDate;
	protected EditText editToDate;
	/**
	 * Position 8 unlocks editFromDate and editToDate, and any other position locks them; the
	 * weekly spinner below does the same for the weekly boxes.
	 */
	protected Spinner spinnerDataRange;
	protected EditText editFromWeeklyDate;
	protected EditText editToWeeklyDate;
	protected Spinner spinnerWeeklyDataRange;
	protected Spinner spinnerChartType;
	protected Spinner spinnerVolume;
	/**
	 * Each overlay and indicator edit box is paired with the spinner declared after it, and
	 * choosing an item in that spinner overwrites the box's text.
	 */
	protected EditText editOlay1;
	protected Spinner spinnerOlay1;
	protected EditText editOlay2;
	protected Spinner spinnerOlay2;
	protected EditText editOlay3;
	protected Spinner spinnerOlay3;
	protected EditText editInd1;
	protected Spinner spinnerInd1;
	protected EditText editInd2;
	protected Spinner spinnerInd2;
	protected EditText editInd3;
	protected Spinner spinnerInd3;
	protected CheckBox axisLabels_cb;
	protected CheckBox priceLabels_cb;
	protected CheckBox fullQuote_cb;
	protected CheckBox zoomThumbnail_cb;
	protected CheckBox dataLog_cb;
	protected CheckBox solidCandles_cb;
	protected CheckBox antiAliasOn_cb;
	
	// persistent data
	protected static SharedPreferences savedSettings;
	
	
	/**
	 * Reloads the four date boxes using preference keys that match the field names. A missing To
	 * key falls back to the literal "today", and a missing From key falls back to January 1 of the
	 * current year, built as the year number followed by "-01-01".
	 */
	protected void refreshEditBoxes(){
		editToDate.setText(savedSettings.getString("editToDate", "today") );
		// Calendar.getInstance() uses the device's default time zone, so the default year is the
		// local year.
		final Calendar c = Calendar.getInstance();
		editFromDate.setText(savedSettings.getString("editFromDate", c.get(Calendar.YEAR)+"-01-01") );        
		editToWeeklyDate.setText(savedSettings.getString("editToWeeklyDate", "today") );
		editFromWeeklyDate.setText(savedSettings.getString("editFromWeeklyDate", c.get(Calendar.YEAR)+"-01-01") );
	}
	
	/******************* UI Methods *************** 
	 * 
	 *  Used for interaction with spinners and text boxes
	 * 
	 ********************************************************/       
	
	protected abstract String getTextFromSpinner(int itemPosition, ParamEntry[] paramArray); 
	
	/**
	 * Blocks key focus, touch focus and clicks, then multiplies the background by gray so the box
	 * looks dimmed; enableEditTextObj reverses each of these steps.
	 */
	protected void disableEditTextObj(EditText obj){
		
		obj.setFocusable(false);
		obj.setFocusableInTouchMode(false);
		obj.setClickable(false);
		obj.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
	    
	}
	 
	protected void enableEditTextObj(EditText obj){
		
		obj.setFocusable(true);
		obj.setFocusableInTouchMode(true);
		obj.setClickable(true);
		// Multiplying by white leaves every colour channel unchanged, which removes the gray tint
		// set by disableEditTextObj.
		obj.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
	    
	}
	
	/**
	 * Attaches one item listener per spinner and one focus listener per date box. It must run
	 * after every view field is assigned. Calling it again replaces the earlier listeners, because
	 * each setter keeps only one listener.
	 */
	protected void initSpinners(){
		    
        // The three overlay spinners look up text in Constants.overlayArray, and the three
        // indicator spinners look it up in Constants.indicatorArray.
        spinnerOlay1.setOnItemSelectedListener(new OnItemSelectedListener() {
             
        	public void onItemSelected(AdapterView<?> parent, View view,
                int pos, long id) {
        		
        		// The selected position is passed instead of pos; both refer to the same item
        		// here. The returned text replaces anything typed in the box.
        		editOlay1.setText( getTextFromSpinner(spinnerOlay1.getSelectedItemPosition(), Constants.overlayArray) );
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }
            
           
        });
        spinnerOlay2.setOnItemSelectedListener(new OnItemSelectedListener() {
             
        	public void onItemSelected(AdapterView<?> parent, View view,
                int pos, long id) {
                editOlay2.setText( getTextFromSpinner(spinnerOlay2.getSelectedItemPosition(), Constants.overlayArray) );
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }
           
        }); 
        spinnerOlay3.setOnItemSelectedListener(new OnItemSelectedListener() {
             
        	public void onItemSelected(AdapterView<?> parent, View view,
                int pos, long id) {
                editOlay3.setText( getTextFromSpinner(spinnerOlay3.getSelectedItemPosition(), Constants.overlayArray) );
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }
           
        });
        // Uses the same pattern as the overlays, but the position indexes
        // Constants.indicatorArray.
        spinnerInd1.setOnItemSelectedListener(new OnItemSelectedListener() {
             
        	public void onItemSelected(AdapterView<?> parent, View view,
                int pos, long id) {
                editInd1.setText( getTextFromSpinner(spinnerInd1.getSelectedItemPosition(), Constants.indicatorArray) );
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }
           
        });
        spinnerInd2.setOnItemSelectedListener(new OnItemSelectedListener() {
             
        	public void onItemSelected(AdapterView<?> parent, View view,
                int pos, long id) {
                editInd2.setText( getTextFromSpinner(spinnerInd2.getSelectedItemPosition(), Constants.indicatorArray) );
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }
           
        });
        spinnerInd3.setOnItemSelectedListener(new OnItemSelectedListener() {
             
        	public void onItemSelected(AdapterView<?> parent, View view,
                int pos, long id) {
                editInd3.setText( getTextFromSpinner(spinnerInd3.getSelectedItemPosition(), Constants.indicatorArray) );
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }
           
        });
        
        // Android also reports the initial selection to this listener after layout, so the date
        // boxes start locked or unlocked to match the spinner's first position.
        spinnerDataRange.setOnItemSelectedListener(new OnItemSelectedListener() {

        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view,
                int pos, long id) {
        		
        		// Only position 8 unlocks both date boxes. Any other position, for example 0,
        		// greys both boxes out, and their existing text is kept.
        		if(pos != 8){
        	    	
        			disableEditTextObj(editFromDate);
        			disableEditTextObj(editToDate);
        	    	
        	    }else{
        	    	
        	    	enableEditTextObj(editFromDate);
        	    	enableEditTextObj(editToDate);
        	    	
        	    }
        		
        	}
        	
        	public void onNothingSelected(AdapterView<?> parent) {
        	  // Do nothing.
        	}
           
        });
        
        // Applies the same position 8 switch as the daily range, but to the weekly date boxes.
        spinnerWeeklyDataRange.setOnItemSelectedListener(new OnItemSelectedListener() {

        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		
        		if(pos != 8){
        	    	
        			disableEditTextObj(editFromWeeklyDate);
        			disableEditTextObj(editToWeeklyDate);
        	    	
        		}else{
        	    	
        	    	enableEditTextObj(editFromWeeklyDate);
        	    	enableEditTextObj(editToWeeklyDate);
        	    	
        		}
        	}
        	
        	public void onNothingSelected(AdapterView<?> parent) {
        	  // Do nothing.
        	}
           
        });
        
        // Chart type and volume choices cause no immediate change on this screen.
        spinnerChartType.setOnItemSelectedListener(new OnItemSelectedListener() {

        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	}
        	
        	public void onNothingSelected(AdapterView<?> parent) {
        	  // Do nothing.
        	}
           
        });
        
        spinnerVolume.setOnItemSelectedListener(new OnItemSelectedListener() {

        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	}
        	
        	public void onNothingSelected(AdapterView<?> parent) {
        	  // Do nothing.
        	}
           
        });
        
        // While a date box has focus, setError shows the accepted formats as a hint; when focus is
        // lost, passing null clears the icon and message. The same pattern repeats for all four
        // date boxes.
        editToDate.setOnFocusChangeListener(new OnFocusChangeListener() {
    		
    		public void onFocusChange(View v, boolean hasFocus) {
                 if (hasFocus) {
                	 // The embedded newline puts the two accepted formats on their own line in the
                	 // error popup.
                	 editToDate.setError("Date format: \n\"yyyy-mm-dd\" or \"today\"");
                 }else{
                	 editToDate.setError(null);
                 }
            }
         });
        
        editToWeeklyDate.setOnFocusChangeListener(new OnFocusChangeListener() {
    		
    		public void onFocusChange(View v, boolean hasFocus) {
                 if (hasFocus) {
                	 editToWeeklyDate.setError("Date format: \n\"yyyy-mm-dd\" or \"today\"");
                 }else{
                	 editToWeeklyDate.setError(null);
                 }
            }
         });
        
        editFromDate.setOnFocusChangeListener(new OnFocusChangeListener() {
    		
    		public void onFocusChange(View v, boolean hasFocus) {
                 if (hasFocus) {
                	 editFromDate.setError("Date format: \n\"yyyy-mm-dd\" or \"today\"");
                 }else{
                	 editFromDate.setError(null);
                 }
            }
         });
        
        editFromWeeklyDate.setOnFocusChangeListener(new OnFocusChangeListener() {
    		
    		public void onFocusChange(View v, boolean hasFocus) {
                 if (hasFocus) {
                	 editFromWeeklyDate.setError("Date format: \n\"yyyy-mm-dd\" or \"today\"");
                 }else{
                	 editFromWeeklyDate.setError(null);
                 }
            }
         });
        
	}
	
}
