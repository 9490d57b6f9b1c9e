/*
 * Downloads one chart image on a worker thread and shows it on the UI thread. doInBackground sends
 * a GET with browser-like headers, follows one 301, 302 or 303 by hand, unzips a gzip body and
 * decodes it to a Bitmap, returning null on any failure. onPostExecute then either puts the bitmap
 * in the ImageView and refreshes the PhotoViewAttacher, or notifies the failure listener.
 */
package pelnotia.Chartz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DownloadDisplayImgTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage = null;
    private FailedToGenerateChartEventListener failedToGenerateChartEventListener = null;
    private PhotoViewAttacher mAttacher = null;

    public DownloadDisplayImgTask( ImageView bmImage,
                                   FailedToGenerateChartEventListener failedToGenerateChartEventListener,
                                   PhotoViewAttacher mAttacher )
    {
        this.bmImage = bmImage;
        this.failedToGenerateChartEventListener = failedToGenerateChartEventListener;
        this.mAttacher = mAttacher;
    }

    /**
     * Only urls[0] is used. Any exception is logged and leaves the result null, so failures reach
     * onPostExecute instead of being thrown.
     */
    protected Bitmap doInBackground(String... urls) {
        URL url = null;
        HttpURLConnection con = null;
        Bitmap chartBitmap = null;

        try {
            url  = new URL( urls[0] );
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", Constants.USER_AGENT);
            con.setRequestProperty( "Accept-Language", "en-US,en;q=0.5" );
            con.setRequestProperty("Accept-Encoding", "gzip, deflate");
            con.setInstanceFollowRedirects(true);
            con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            // getResponseCode sends the request. HttpURLConnection does not follow a redirect that
            // changes protocol, such as http to https, even with follow-redirects on, so such a
            // 3xx can reach the check below.
            int status = con.getResponseCode();
            boolean redirect = false;

            // normally, 3xx is redirect
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }

            // Only one hop is followed; a second redirect's body is read as it comes. Location is
            // read before disconnect so the header is still available.
            if (redirect) {
                String newUrl = con.getHeaderField("Location");
                con.disconnect();
                con = (HttpURLConnection) new URL(newUrl).openConnection();
                con.setRequestProperty( "Accept-Language", "en-US,en;q=0.5" );
                con.setRequestProperty("User-Agent", Constants.USER_AGENT);
                System.out.println("Redirect to URL : " + newUrl);
            }

            InputStream in = con.getInputStream();
            // gzip is requested on the first connection, so a gzip body is decoded here.
            if ("gzip".equalsIgnoreCase(con.getContentEncoding()))
                in = new GZIPInputStream(in);
            // decodeStream returns null when the bytes are not an image, such as an HTML page,
            // which then takes the failure path.
            chartBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(Constants.LOG, "exception", e);
            e.printStackTrace();

        } finally {
            if( con != null )
                con.disconnect();
        }
        return chartBitmap;
    }

    /**
     * Runs on the UI thread, so the views may be touched here; update() makes the attacher
     * recompute its scaling for the new drawable.
     */
    protected void onPostExecute( Bitmap result ) {
        if( result != null ) {
            bmImage.setImageBitmap(result);
            mAttacher.update();
        }
        else {
            sendFailedChartGenEvent();
            Log.e( Constants.LOG, "ERROR, failed to generate image for loading." );
        }
    }

    public synchronized void setFailedToGenerateChartEventListener(
            FailedToGenerateChartEventListener failedToGenerateChartEventListener )
    {
        this.failedToGenerateChartEventListener = failedToGenerateChartEventListener;
    }

    /**
     * Synchronized with the setter. A null listener leaves only the log line as a sign of failure.
     */
    private synchronized void sendFailedChartGenEvent() {
        if( failedToGenerateChartEventListener == null )
            return;

        failedToGenerateChartEventListener.handleFailedToGenerateChartEvent();
    }
}
