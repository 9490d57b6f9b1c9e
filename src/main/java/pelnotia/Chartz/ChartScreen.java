/*
 * Base activity for screens that show a stock symbol and offer a row of image buttons, each
 * opening an external quote or filings web page for that symbol. Subclasses supply the current
 * symbol through getSymbolStr and must call initImageButtonListeners after the layout is set, so
 * the buttons exist when they are looked up. Each click reads the symbol afresh, so the page
 * opened matches the symbol at click time rather than when the listeners were registered.
 */
package pelnotia.Chartz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public abstract class ChartScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass shares this layout, so the button IDs looked up in
        // initImageButtonListeners must be present in it; otherwise findViewById returns null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_main);
    }

    /**
     * Wires eight buttons the same way: on click, a view intent is built from a fixed site address
     * with the symbol appended, and starting it lets the system pick a handler such as a browser.
     * Calling this again only replaces each button's listener.
     */
    protected void initImageButtonListeners(){
        ImageButton finviz = (ImageButton) findViewById(R.id.finvizImgB);
        finviz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = getSymbolStr();
                // A null or empty symbol turns the click into a no-op, so no page is opened with a
                // blank query.
                if(s != null && !s.equals("")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://finviz.com/quote.ashx?t=" + s));
                    startActivity(i);
                }
            }
        });

        ImageButton openInsider = (ImageButton) findViewById(R.id.openInsiderImgB);
        openInsider.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = getSymbolStr();
                if(s != null && !s.equals("")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://openinsider.com/search?q=" + s));
                    startActivity(i);
                }
            }
        });

        ImageButton bamsec = (ImageButton) findViewById(R.id.bamsecImgB);
        bamsec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = getSymbolStr();
                if(s != null && !s.equals("")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bamsec.com/entity-search/search?q=" + s));
                    startActivity(i);
                }
            }
        });

        ImageButton yahoo = (ImageButton) findViewById(R.id.yahooImgB);
        yahoo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = getSymbolStr();
                if(s != null && !s.equals("")){
                    // Unlike the others, this address puts text after the symbol, so symbol "XYZ"
                    // yields a query of s=XYZ+Key+Statistics.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://finance.yahoo.com/q/ks?s=" + s + "+Key+Statistics"));
                    startActivity(i);
                }
            }
        });

        ImageButton cnn = (ImageButton) findViewById(R.id.cnnImgB);
        cnn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = getSymbolStr();
                if(s != null && !s.equals("")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://money.cnn.com/quote/forecast/forecast.html?symb=" + s));
                    startActivity(i);
                }
            }
        });

        ImageButton thestreet = (ImageButton) findViewById(R.id.thestreetImgB);
        thestreet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = getSymbolStr();
                if(s != null && !s.equals("")){
                    // Here the symbol forms the last path segment, so "XYZ" ends the path with
                    // XYZ.html.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.thestreet.com/quote/" + s + ".html"));
                    startActivity(i);
                }
            }
        });

        ImageButton google = (ImageButton) findViewById(R.id.googleImgB);
        google.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = getSymbolStr();
                if(s != null && !s.equals("")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/finance?q=" + s));
                    startActivity(i);
                }
            }
        });

        ImageButton morningstar = (ImageButton) findViewById(R.id.morningstarImgB);
        morningstar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = getSymbolStr();
                if(s != null && !s.equals("")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://quotes.morningstar.com/stock/s?t=" + s));
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Called on every button click; returning null or "" means there is no symbol and suppresses
     * opening any page.
     */
    protected abstract String getSymbolStr();
}
