/*
 * Runs the main screen: a symbol field with online suggestions, a day/week toggle and a zoomable
 * chart image. Every reload goes through loadUrl, which checks connectivity, builds the chart URL
 * from the symbol, period, date range and a parameter string, starts a DownloadDisplayImgTask and
 * saves settings. The parameter string comes from ChartParamUrlParser through
 * handleDrawChartEvent, or from the saved "permParam" preference. Download failures come back
 * through handleFailedToGenerateChartEvent and are shown as a toast.
 */
package pelnotia.Chartz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.net.URLEncoder;
import java.util.EventObject;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MainActivity extends ChartScreen implements DrawChartEventListener,
                                                         FailedToGenerateChartEventListener
{
    private PhotoViewAttacher mAttacher = null;
    private ChartParamUrlParser paramParser = null;
    private ImageView chartImg;
    private MultiAutoCompleteTextView editSymbol = null;
    /**
     * Static, so it is shared by all instances. It is assigned in onCreate and read by
     * getSymbolStr, reloadUrl and saveSettings, so those need onCreate to have run first.
     */
    private static SharedPreferences savedSettings = null;
    /**
     * Holds "D" or "W": it is loaded from settings in onCreate, changed by the toggle and sent as
     * the p parameter.
     */
    private String period = "D";
    private Toast toastNoInternet = null;
    private Toast toastNoChart = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toastNoInternet = Toast.makeText( this, "No Internet Connection Detected!", 1000 );
        toastNoChart = Toast.makeText( this, "Server problem detected, can't generate chart. Please try again later!", 1000 );

        // Preferences must be loaded before they are handed to the parser and before the symbol
        // and period are read below.
        savedSettings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );

        paramParser = ChartParamUrlParser.getInstance();
        ChartParamUrlParser.setSharedPreferences( savedSettings );

        editSymbol = (MultiAutoCompleteTextView) findViewById(R.id.symbolField);

        final String[] from = new String[] { "symbol", "name", "exchange" };

        // Fields on the UI to which we map
        final int[] to = new int[] { R.id.symbol_col, R.id.name_col, R.id.exchange_col  };

        SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(
                this,
                R.layout.suggest_list_layout,
                null,
                from,
                to,
                0 ); // Flags

        // Column 1 of the cursor rows is "symbol" (column 0 is _id), so picking a suggestion puts
        // the symbol, not the company name, into the field.
        mAdapter.setStringConversionColumn(1);

        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            // CursorAdapter runs this on a worker thread during filtering, so the blocking HTTP
            // call is allowed here. A null constraint yields null, and an empty response yields an
            // empty cursor.
            public Cursor runQuery(CharSequence constraint) {
                if( constraint == null )
                    return null;

                final String JSON_URI = "https://c.stockcharts.com/j-ci/ci?&suggest=";

                Log.d(Constants.LOG, "constraint = " + constraint.toString() );

                final MatrixCursor mNewCursor = new MatrixCursor(
                        new String[] { "_id", "symbol", "name", "exchange" } );

                try {
                    final String response = HttpAPI.httpGet( JSON_URI + URLEncoder.encode( constraint.toString(), "utf-8" ) + "&limit=8&exchanges=any" );

                    if( response.length() == 0 )
                        return mNewCursor;

                    final JSONObject rootObj = new JSONObject(response);
                    final JSONArray jsonArr = rootObj.getJSONArray("companies");

                    // Each company becomes a row whose _id is its index. If parsing fails on, say,
                    // the fourth entry, the three rows already added are still returned after the
                    // catch.
                    for( int i=0; i < jsonArr.length(); i++ ) {
                        final String symbol = jsonArr.getJSONObject(i).getString("symbol");
                        final String name = jsonArr.getJSONObject(i).getString("name");
                        final String exchange = jsonArr.getJSONObject(i).getString("exchange");
                        mNewCursor.newRow().add(i).add(symbol).add( name).add(exchange);
                    }

                } catch( Exception exc ) {
                    exc.printStackTrace();
                }

                return mNewCursor;
            }
        });

        editSymbol.setAdapter(mAdapter);
        // Suggestions are requested after a single typed character.
        editSymbol.setThreshold(1);
        editSymbol.setTokenizer(new ColonTokenizer());
        editSymbol.setSelectAllOnFocus( true );
        editSymbol.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // On Done, the text is replaced by its whitespace-free form (or by the saved
                // symbol if it was blank) before the chart reloads.
                if (actionId == EditorInfo.IME_ACTION_DONE ) {
                    final String newSymbol = getSymbolStr();
                    editSymbol.setText( newSymbol, TextView.BufferType.EDITABLE );
                    editSymbol.selectAll();
                    reloadUrl();
                    return true;
                }

                return false;
            }
        });

        editSymbol.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus normalizes the text the same way and selects it, so typing
                // replaces the old symbol.
                if( hasFocus ) {
                    final String newSymbol = getSymbolStr();
                    editSymbol.setText( newSymbol, TextView.BufferType.EDITABLE );
                    editSymbol.selectAll();
                }
            }
        });

        editSymbol.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reloadUrl();
            }
        });

        editSymbol.setImeOptions( EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI );

        editSymbol.setText(savedSettings.getString("symbol", "spy"));
        period = savedSettings.getString("period", "D");

        chartImg = (ImageView) findViewById(R.id.imageView1);
        mAttacher = new PhotoViewAttacher(chartImg);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_START);

        initImageButtonListeners();

        final ToggleButton dayWeekToggle = (ToggleButton)findViewById(R.id.dayWeekToggle);

        // Unchecked means daily and checked means weekly. The state is set before the listener is
        // attached, so it does not trigger a reload.
        if( period.equals( "D" ))
            dayWeekToggle.setChecked( false );
        else
            dayWeekToggle.setChecked( true );

        dayWeekToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked )
                    period = "W";
                else
                    period = "D";

                reloadUrl();
            }
        });

        // After this, each parser draw event reloads the chart with the event's parameter string.
        paramParser.setDrawChartEventListener( this );

        // Falls back to the default_url_param resource when nothing was saved. The first chart
        // loads with this string before the parser is initialized with the same string.
        String permParam = savedSettings.getString( "permParam", getString( R.string.default_url_param ) );
        loadUrl( permParam );

        paramParser.initPermParam( permParam );

        // simulate a down and up tap, then clear the focus - eliminate default focusing
        final Handler h = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                MotionEvent motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0);
                editSymbol.dispatchTouchEvent(motionEvent);

                motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0 );
                editSymbol.dispatchTouchEvent(motionEvent);

                editSymbol.clearFocus();
                editSymbol.selectAll();
            }
        };

        // Runs once, 200 ms after being posted, on the thread that created the Handler.
        h.postDelayed(r, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher created in onCreate.
        mAttacher.cleanup();
    }

    // in case there are embedded newlines in the field, eliminate them
    protected String getSymbolStr() {
        // Removes whitespace anywhere in the text, e.g. " spy\n" becomes "spy".
        final String symbolText = editSymbol.getText().toString().replaceAll("\\s+","");

        if( symbolText.isEmpty() )
            return savedSettings.getString("symbol", "spy");

        return symbolText;
    }

    private void reloadUrl() {
        // Prefers the parser's current string, then the saved preference, then the default
        // resource.
        String permParam = paramParser.getPermParam();

        if( permParam == null )
            permParam = savedSettings.getString( "permParam", getString( R.string.default_url_param ) );

        loadUrl( permParam );
    }

    // called by button in UI
    public void open( View v ) {
        reloadUrl();
    }

    public static boolean isInternetAvailable( Context context )  {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService( Context.CONNECTIVITY_SERVICE );

        // A null NetworkInfo means no active network and counts as offline, and so does one that
        // exists but is not connected.
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

        if( networkInfo == null ) {
            Log.d( Constants.LOG, "Failed to get network info!" );
            return false;
        }
        else if( networkInfo.isConnected() )
            return true;

        return false;
    }

    void showToast( Toast toast ) {
        // A toast that is already visible is not shown again, so repeated failures don't stack
        // copies. A toast without a view (targets of SDK 30 and up) is always shown.
        if( toast.getView() == null || toast.getView().getWindowVisibility() != View.VISIBLE ) {
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void loadUrl( final String permParam ) {
        // Without a connection, only the toast appears: nothing is requested and settings are not
        // saved.
        if( !isInternetAvailable( this ) ) {
            showToast( toastNoInternet );
            return;
        }

        final String prog = "c-sc/sc";
        final StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append("http://c.stockcharts.com/").append(prog).append("?s=").append(getSymbolStr());
        urlBuilder.append("&p=").append(period);
        urlBuilder.append(paramParser.getDataRangeParam(period));
        urlBuilder.append( "&i=" ).append(permParam);

        // A new task is created per load because an AsyncTask can be executed only once. Settings
        // are saved as soon as the task starts, not when it finishes.
        new DownloadDisplayImgTask( chartImg, this, mAttacher ).execute(urlBuilder.toString() );
        saveSettings();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        View focusedView = this.getCurrentFocus();

        if (focusedView != null) {
            int focusedViewId = focusedView.getId();
            int selectionStart = 0;

            if (focusedView instanceof EditText)
                selectionStart = ((EditText) focusedView).getSelectionStart();

            // Nothing is stored when no view has focus, and the restore step then reads the
            // default.
            outState.putInt("focusID", focusedViewId);
            outState.putInt("cursorLoc", selectionStart);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The default of -1 is View.NO_ID, for which findViewById returns null, so nothing is
        // refocused.
        int focusedViewId = savedInstanceState.getInt("focusID", -1);
        View focusedView = this.findViewById(focusedViewId);

        if (focusedView != null) {
            focusedView.requestFocus();

            if (focusedView instanceof EditText) {
                int cursorLoc = savedInstanceState.getInt("cursorLoc", 0);
                ((EditText) focusedView).setSelection(cursorLoc);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            switchToSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The hardware Menu key opens settings directly; every other key gets the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_MENU:
                switchToSettings();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on stop as well keeps a symbol that was typed but never loaded.
        saveSettings();
    }

    private void saveSettings() {
        // The symbol is never written empty, so clearing the field keeps the last saved symbol.
        // commit() writes synchronously.
        final SharedPreferences.Editor ed = savedSettings.edit();

        // The raw field text is stored, so unlike getSymbolStr it may still contain whitespace.
        if( !editSymbol.getText().toString().isEmpty() )
            ed.putString( "symbol", editSymbol.getText().toString() );
        ed.putString( "period", period );

        ed.commit();
    }

    public void switchToSettings( View view ) {
        switchToSettings();
    }

    public void switchToSettings() {
        Intent intent = new Intent(this, ChartSettings.class);
        startActivity(intent);
    }

    /**
     * The event's toString supplies its parameter string, which becomes the i value of the next
     * request.
     */
    public void handleDrawChartEvent( EventObject drawChartEvent ) {
        loadUrl( drawChartEvent.toString() );
    }

    public void handleFailedToGenerateChartEvent() {
        // Called from DownloadDisplayImgTask.onPostExecute on the UI thread when no bitmap was
        // produced.
        showToast( toastNoChart );
    }
}
