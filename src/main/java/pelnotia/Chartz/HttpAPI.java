package pelnotia.Chartz;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Blocking HTTP helper; call it off the UI thread.
 */
public class HttpAPI {
    /**
     * GETs the URL and returns the whole body, or "" when it is empty. A failed connection or a
     * status of 400 or above throws.
     */
    public static String httpGet( String url ) throws Exception {
        final HttpURLConnection con = (HttpURLConnection) new URL( url ).openConnection();

        try {
            con.setRequestProperty( "User-Agent", Constants.USER_AGENT );
            final InputStream in = con.getInputStream();
            final Scanner s = new Scanner( in, "UTF-8" ).useDelimiter( "\\A" );
            return s.hasNext() ? s.next() : "";
        } finally {
            con.disconnect();
        }
    }
}
