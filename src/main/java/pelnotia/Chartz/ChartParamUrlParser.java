/*
 * Builds and caches a chart link id for a stock chart web service from the user's chart settings.
 * A singleton keeps an ordered list of form parameters, whose first entries are filled from
 * SharedPreferences by refreshUrlParams. setDirty, or getPermParam while dirty, then starts
 * GenParamUrlTask. The task POSTs the list as a form, pulls an id out of the returned page,
 * requests a linkable version with that id and extracts the final id from the reply. On success it
 * clears the dirty flag, saves the id and flag to preferences and hands the id to the registered
 * DrawChartEventListener; setSharedPreferences must be called before any method that reads prefs.
 */
package pelnotia.Chartz;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChartParamUrlParser {

	/**
	 * Last link id produced by the task or given to initPermParam; getPermParam returns it only
	 * while isDirty is false.
	 */
	private String permParam = null;
	/**
	 * Form parameters sent by the task, in list order; indices 0 to 25 line up with
	 * config_settings ordinals so setSinglePref can address them.
	 */
	private List<NameValuePair> allUrlParameters;
	/**
	 * Static and read without a null check, so it must be set through setSharedPreferences before
	 * getPermParam, setDirty, getDataRangeParam or a task's onPostExecute reads it.
	 */
	private static SharedPreferences prefs;
	private HashMap<String, ParamEntry> indicatorHash = new HashMap<String, ParamEntry>();
	static private ChartParamUrlParser instance;
	/**
	 * Static and starts false; setDirty sets it, and only a task that returns a non-null id clears
	 * it, also storing it under the 'isDirty' pref.
	 */
	private static boolean isDirty;
	/**
	 * Single listener notified by sendDrawEvent; a later setDrawChartEventListener call replaces
	 * it.
	 */
	private DrawChartEventListener drawChartListener;
	
	/**
	 * Each constant's ordinal is the list index of its parameter, so the constructor's add calls
	 * must follow this order; CFG_MAX's ordinal, 26, is the count of settings before it.
	 */
	private enum config_settings {
		IND_TYPE1,
		IND_TYPE2,
		IND_TYPE3,
		IND_VAL1,
		IND_VAL2,
		IND_VAL3,
		OLY_TYPE1,
		OLY_TYPE2,
		OLY_TYPE3,
		OLY_VAL1,
		OLY_VAL2,
		OLY_VAL3,
		CA_FULLQUOTE,
		CA_PRICE_LABELS,
		CA_SOLID_CANDLES,
		CA_AXIS_LABELS,
		CA_ANTI_ALIAS,
		CA_DATA_LOG,
		CA_ZOOM_THUMB,
		CA_TYPE,
		OLY_VOLUME,
		CA_DATA_RANGE,
		CA_FROM_DATE,
		CA_TO_DATE,
		CA_YEARS,
		CA_MONTHS,
		CFG_MAX
	};
	
	/**
	 * Lazily creates the one shared instance; synchronized on the class so concurrent first calls
	 * cannot build two.
	 */
	static public synchronized ChartParamUrlParser getInstance() {
		if(instance == null) {
			instance = new ChartParamUrlParser();
		}
		return instance;		
	}
	
	public static void setSharedPreferences(SharedPreferences sharedPreferences) {
		prefs = sharedPreferences;
	}
	
	/**
	 * Returns at once, and the id arrives later through onPostExecute. The task gets the live
	 * list, not a copy, so it sends whatever the list holds when doInBackground runs.
	 */
	private void genPermParam() throws Exception {
		GenParamUrlTask task = new GenParamUrlTask(allUrlParameters);
		task.execute(new String[] { "https://stockcharts.com/h-sc/ui?s=" });
	}
	
	/**
	 * Runs the two-request exchange off the UI thread and delivers the id back on it; a null
	 * result saves nothing and leaves isDirty as it was.
	 */
	class GenParamUrlTask extends AsyncTask<String, String, String> {
		private final static char PARAMETER_DELIMITER = '&';
		private final static char PARAMETER_EQUALS_CHAR = '=';
		private List<NameValuePair> postParams = null;
		
		public GenParamUrlTask(List<NameValuePair> postParams) {
			this.postParams = postParams;
		}

		/**
		 * Any exception, whether from the network, from parsing or from a missing match, is logged
		 * and turns into a null result.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				String unmarshalledString = null;
				String symUrl = params[0];
				// Built before connecting so its length can be sent as Content-Length.
				String query = createQueryStringForParameters(postParams);
				HttpURLConnection connection = null;

				URL url = new URL(symUrl);
				connection = (HttpURLConnection) url.openConnection();

				try {

					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					
					connection.setRequestProperty("User-Agent", Constants.USER_AGENT);
					connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
					connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
					connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
					// writeBytes below sends one byte per char, so the char count equals the
					// number of bytes sent.
					connection.setRequestProperty("Content-Length", String.valueOf(query.length()));
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					
					DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
					wr.writeBytes(query);
					wr.flush();
					wr.close();

					// The body must be read here, inside the try, because the finally block
					// disconnects right after, whether or not the read succeeded.
					unmarshalledString = getHtmlContentFromUrlConnection(connection);
					
				} finally {
					connection.disconnect();
				}

				// A null body from a failed read makes Pattern.matcher throw, which the outer
				// catch turns into a null result.
				String paramId = parseParamUrl(unmarshalledString);
				
				// Second stage: the extracted id is sent with the linkable-version command, and
				// the id found in that reply becomes the result.
				if(paramId != null) {
					permParam = getPermanentParam("https://stockcharts.com/h-sc/ui?s=SPY&p=D&b=5&g=0&id=" +
							paramId + "&cmd=getlinkableversionlong");
					return permParam;
				}

			} catch (Exception ex) {
				Log.e(Constants.LOG, "exception", ex);
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground. Only a non-null id persists state and fires
		 * the draw event; after a failed parse, getPermParam keeps returning null and starting new
		 * tasks.
		 */
		@Override
		protected void onPostExecute(String result) {
			if(result != null) {
				isDirty = false;
				permParam = result;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isDirty", isDirty);
				editor.putString("permParam", permParam);
				// commit writes synchronously, so both values are stored before the listener is
				// told.
				editor.commit();
				sendDrawEvent(result);
			}
		}
		
		/**
		 * The '\A' delimiter makes the whole stream a single token; an empty stream yields the
		 * empty string.
		 */
		private String convertStreamToString(final InputStream in) {
		    Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		    return s.hasNext() ? s.next() : "";
		}
		
		private String getPermanentParam(String paramUrl) throws Exception {
			String unmarshalledString = HttpAPI.httpGet(paramUrl);
			return parsePermanentParam(unmarshalledString);
		}
		
		/**
		 * Returns the response body as one string, or null if reading fails. Because the request
		 * sets Accept-Encoding itself, a gzip body is unpacked here based on the Content-Encoding
		 * header.
		 */
		private String getHtmlContentFromUrlConnection(final HttpURLConnection urlConn) {
			String htmlContent = null;
			final String type = urlConn.getHeaderField("Content-Encoding");
			final boolean gzip = type != null && type.toLowerCase().contains("gzip");
			try {
				// readLine drops line breaks, so a plain body is joined into one line, while the
				// gzip branch keeps them.
				if(gzip == false) {
					final BufferedReader readerIn = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
					final StringBuilder sBuilder = new StringBuilder();
					String receive;
					while ((receive = readerIn.readLine()) != null) {
						sBuilder.append(receive);
					}
					htmlContent = sBuilder.toString();
					readerIn.close();
				} else {
					InputStream gzipStream = new GZIPInputStream(new BufferedInputStream(urlConn.getInputStream()));
					htmlContent = convertStreamToString(gzipStream);
					gzipStream.close();
				}
			} catch(final Exception e) {
				e.printStackTrace();
				Log.e(Constants.LOG, "exception", e);
				htmlContent = null;
			}
			return htmlContent;
		}
		
		/**
		 * Joins pairs as name=value with '&' in list order, appending names and values as they
		 * are; a null list yields an empty string. For example, indType_0=RSI and
		 * indType_1=STOSLOW give 'indType_0=RSI&indType_1=STOSLOW'.
		 */
		private String createQueryStringForParameters(List<NameValuePair> parameters) {
			StringBuilder parametersAsQueryString = new StringBuilder();
			if (parameters != null) {
				boolean firstParameter = true;
				for (NameValuePair parameter : parameters) {
					if (!firstParameter) {
						parametersAsQueryString.append(PARAMETER_DELIMITER);
					}
					parametersAsQueryString.append(parameter.getName()).append(PARAMETER_EQUALS_CHAR).append(parameter.getValue());
					firstParameter = false;
				}
			}
			return parametersAsQueryString.toString();
		}

		/**
		 * Returns the text after an 'i=' that follows the chart image tag's src, up to the next
		 * quote or '>', or null when no such tag is found.
		 */
		private String parseParamUrl(String htmlContent) throws Exception {
			System.out.println("*******************");
			System.out.println(htmlContent);
			System.out.println("*******************");

			// The lookbehind anchors on the image tag and .* then skips forward. Group 1 takes the
			// run after 'i=' that stops at a quote or '>', which the lookahead requires next.
			Pattern p = Pattern.compile("(?<=<img class=\"chartimg\" id=\"chartImg\" src=\"//stockcharts.com/c-sc/sc?).*(?<=i=)[^\">]*?([^\">]*)(?=\"|>)");
			Matcher m = p.matcher(htmlContent);
			System.out.println(htmlContent);

			boolean found = m.find();
			int wantedParts = m.groupCount();
			if(!found || wantedParts==0){
				return null;
			}

			return m.group(1);
		}

		/**
		 * Returns the text after the first 'id=' up to a quote, which may be empty; with no 'id='
		 * at all, group throws IllegalStateException, which doInBackground catches.
		 */
		private String parsePermanentParam(String response) {
			Pattern p = Pattern.compile("(?<=id=)([^\"]*)");
			Matcher m = p.matcher(response);
			m.find();
			return m.group(1);
		}
	}
	
	/**
	 * The indexed adds append, since each ordinal equals the list size at that point. A call
	 * placed out of enum order would throw IndexOutOfBoundsException or put a value under the
	 * wrong setting.
	 */
	protected ChartParamUrlParser() {
		allUrlParameters = new ArrayList<NameValuePair>();
		allUrlParameters.add(config_settings.IND_TYPE1.ordinal(),new BasicNameValuePair("indType_0", "RSI"));
		allUrlParameters.add(config_settings.IND_TYPE2.ordinal(),new BasicNameValuePair("indType_1", "STOSLOW"));
		allUrlParameters.add(config_settings.IND_TYPE3.ordinal(),new BasicNameValuePair("indType_2", "MACD"));
		allUrlParameters.add(config_settings.IND_VAL1.ordinal(),new BasicNameValuePair("indArgs_0", "14"));
		allUrlParameters.add(config_settings.IND_VAL2.ordinal(),new BasicNameValuePair("indArgs_1", "7,4"));
		allUrlParameters.add(config_settings.IND_VAL3.ordinal(),new BasicNameValuePair("indArgs_2", "8,21,9"));
		
		allUrlParameters.add(config_settings.OLY_TYPE1.ordinal(),new BasicNameValuePair("overType_0", "EMA"));           
		allUrlParameters.add(config_settings.OLY_TYPE2.ordinal(),new BasicNameValuePair("overType_1", "EMA"));           
		allUrlParameters.add(config_settings.OLY_TYPE3.ordinal(),new BasicNameValuePair("overType_2", "EMA"));           
		allUrlParameters.add(config_settings.OLY_VAL1.ordinal(),new BasicNameValuePair("overArgs_0", "21"));               
		allUrlParameters.add(config_settings.OLY_VAL2.ordinal(),new BasicNameValuePair("overArgs_1", "200"));              
		allUrlParameters.add(config_settings.OLY_VAL3.ordinal(),new BasicNameValuePair("overArgs_2", "8"));               
                                                                      
		allUrlParameters.add(config_settings.CA_FULLQUOTE.ordinal(),new BasicNameValuePair("fullQuote", "true"));
		allUrlParameters.add(config_settings.CA_PRICE_LABELS.ordinal(),new BasicNameValuePair("priceLabels", "true"));
		allUrlParameters.add(config_settings.CA_SOLID_CANDLES.ordinal(),new BasicNameValuePair("solidCandles", "true"));
		allUrlParameters.add(config_settings.CA_AXIS_LABELS.ordinal(),new BasicNameValuePair("axisLabels", "true"));
		allUrlParameters.add(config_settings.CA_ANTI_ALIAS.ordinal(),new BasicNameValuePair("antiAliasOn", "true"));
		allUrlParameters.add(config_settings.CA_DATA_LOG.ordinal(),new BasicNameValuePair("dataLog", "true"));
		allUrlParameters.add(config_settings.CA_ZOOM_THUMB.ordinal(),new BasicNameValuePair("zoomThumbnail", "true"));
	                                                           
		allUrlParameters.add(config_settings.CA_TYPE.ordinal(),new BasicNameValuePair("symStyle", "type=\"candle\""));
		allUrlParameters.add(config_settings.OLY_VOLUME.ordinal(),new BasicNameValuePair("showVolume", "overlay"));
		allUrlParameters.add(config_settings.CA_DATA_RANGE.ordinal(),new BasicNameValuePair("dataRange", "fill"));
		allUrlParameters.add(config_settings.CA_FROM_DATE.ordinal(),new BasicNameValuePair("start", "2015-01-01"));
		allUrlParameters.add(config_settings.CA_TO_DATE.ordinal(),new BasicNameValuePair("end", "today"));
		allUrlParameters.add(config_settings.CA_YEARS.ordinal(),new BasicNameValuePair("years", "0"));
		allUrlParameters.add(config_settings.CA_MONTHS.ordinal(),new BasicNameValuePair("months", "6"));

		// Fixed form fields appended after the 26 indexed ones; refreshUrlParams never changes
		// them. Some names repeat, such as start and end, and each copy is sent.
		allUrlParameters.add(new BasicNameValuePair("nIndicators", "3"));
		allUrlParameters.add(new BasicNameValuePair("nOverlays", "3"));
		allUrlParameters.add(new BasicNameValuePair("nMaxOverlays", "3"));
		allUrlParameters.add(new BasicNameValuePair("nMaxIndicators", "3"));
		allUrlParameters.add(new BasicNameValuePair("predefChanged", "false"));
		allUrlParameters.add(new BasicNameValuePair("isPermanentId", "false"));
		allUrlParameters.add(new BasicNameValuePair("setPermanentId", "false"));
		allUrlParameters.add(new BasicNameValuePair("defaultChart", "false"));
		allUrlParameters.add(new BasicNameValuePair("chartId", ""));
		allUrlParameters.add(new BasicNameValuePair("style", ""));
		allUrlParameters.add(new BasicNameValuePair("dataTotalDays", "0"));
		allUrlParameters.add(new BasicNameValuePair("inputsymbol", "SPY"));
		allUrlParameters.add(new BasicNameValuePair("originalsymbol", "SPY"));
		allUrlParameters.add(new BasicNameValuePair("inputperiod", "D"));
		allUrlParameters.add(new BasicNameValuePair("originalperiod", "D"));
		allUrlParameters.add(new BasicNameValuePair("currentSetting", "0|||"));
		allUrlParameters.add(new BasicNameValuePair("curCustomSetting", "0|||"));
		allUrlParameters.add(new BasicNameValuePair("customSettingsCount", "0"));
		allUrlParameters.add(new BasicNameValuePair("curChartList", ""));
		allUrlParameters.add(new BasicNameValuePair("curChartListName", ""));
		allUrlParameters.add(new BasicNameValuePair("curChartName", ""));
		allUrlParameters.add(new BasicNameValuePair("curChartNameIndex", "0"));
		allUrlParameters.add(new BasicNameValuePair("isDeveloper", "false"));
		allUrlParameters.add(new BasicNameValuePair("ipaddress", ""));
		allUrlParameters.add(new BasicNameValuePair("chartcode", ""));
		allUrlParameters.add(new BasicNameValuePair("skinColorPageBg", "ffffff"));
		allUrlParameters.add(new BasicNameValuePair("skinColorGridBg", "ffffff"));
		allUrlParameters.add(new BasicNameValuePair("skinColorGridBgStripe", ""));
		allUrlParameters.add(new BasicNameValuePair("skinColorBorder", "C7C7C7"));
		allUrlParameters.add(new BasicNameValuePair("skinColorText", "000000"));
		allUrlParameters.add(new BasicNameValuePair("skinColorCandles", "000000"));
		allUrlParameters.add(new BasicNameValuePair("chartString", ""));
		allUrlParameters.add(new BasicNameValuePair("symbol", "SPY"));
		allUrlParameters.add(new BasicNameValuePair("period", "D"));
		allUrlParameters.add(new BasicNameValuePair("period2", "D"));
		allUrlParameters.add(new BasicNameValuePair("bar", "5"));
		allUrlParameters.add(new BasicNameValuePair("gap", "0"));
		allUrlParameters.add(new BasicNameValuePair("bars-fill", ""));
		allUrlParameters.add(new BasicNameValuePair("days", "0"));
		allUrlParameters.add(new BasicNameValuePair("bars-predef", ""));
		allUrlParameters.add(new BasicNameValuePair("start", ""));
		allUrlParameters.add(new BasicNameValuePair("end", ""));
		allUrlParameters.add(new BasicNameValuePair("bars-userdef", ""));
		allUrlParameters.add(new BasicNameValuePair("renkoUnit", "atr"));
		allUrlParameters.add(new BasicNameValuePair("renkoBoxSize", "14"));
		allUrlParameters.add(new BasicNameValuePair("renkoPriceField", "close"));
		allUrlParameters.add(new BasicNameValuePair("kagiUnit", "atr"));
		allUrlParameters.add(new BasicNameValuePair("kagiReversal", "14"));
		allUrlParameters.add(new BasicNameValuePair("kagiPriceField", "hilo"));
		allUrlParameters.add(new BasicNameValuePair("chartSize", "Landscape"));
		allUrlParameters.add(new BasicNameValuePair("customWidth", "850"));
		allUrlParameters.add(new BasicNameValuePair("customHeight", "633"));
		allUrlParameters.add(new BasicNameValuePair("chartSkin", "default"));
		allUrlParameters.add(new BasicNameValuePair("symUpColor", "auto"));
		allUrlParameters.add(new BasicNameValuePair("symDownColor", "auto"));
		allUrlParameters.add(new BasicNameValuePair("legend", "DEFAULT"));
		allUrlParameters.add(new BasicNameValuePair("dataSignalV", "sig"));

		allUrlParameters.add(new BasicNameValuePair("overType_", "B"));
		allUrlParameters.add(new BasicNameValuePair("overArgs_", ""));

		allUrlParameters.add(new BasicNameValuePair("indType", "B"));
		allUrlParameters.add(new BasicNameValuePair("indArgs_", ""));
		allUrlParameters.add(new BasicNameValuePair("indLoc_", "below"));

		allUrlParameters.add(new BasicNameValuePair("indLoc_0", "above"));
		allUrlParameters.add(new BasicNameValuePair("indLoc_1", "below"));
		allUrlParameters.add(new BasicNameValuePair("indLoc_2", "below"));

		allUrlParameters.add(new BasicNameValuePair("syncHeight", ""));		

	}
	
	/**
	 * Seeds the value getPermParam returns while isDirty is false; a null argument throws
	 * NullPointerException from the String constructor.
	 */
	public void initPermParam(String param) {
		permParam = new String(param);
	}
	
	/**
	 * Returns the cached id when clean, which is null if none was seeded or produced. When dirty
	 * it rebuilds the parameters, starts another task and returns null, so the id reaches the
	 * caller only through the draw event.
	 */
	public synchronized String getPermParam() {
		if(isDirty == false) {
			return permParam;
		}
		
		try {
			refreshUrlParams();
			genPermParam();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Constants.LOG, "exception", e);
		}
		
		return null;
	}
	
	/**
	 * Maps a stored range choice to a URL fragment. Period 'D' reads spinnerDataRange; any other
	 * period reads spinnerWeeklyDataRange and falls back to spinnerDataRange when that is 0. For
	 * example, period 'W' with weekly 0 and daily 4 gives '&yr=1&mn=0&dy=0'.
	 */
	public synchronized String getDataRangeParam(String period) {
		String dataRange = null;
		int nSpinnerDataRange = 0;
		if(period.equals("D")) {
			nSpinnerDataRange = prefs.getInt("spinnerDataRange", 0);
		} else {
			nSpinnerDataRange = prefs.getInt("spinnerWeeklyDataRange", 0);
			if(nSpinnerDataRange == 0)
				nSpinnerDataRange = prefs.getInt("spinnerDataRange", 0);
		}
		// Index 0 and any value outside 1 to 8 give '&b=5&g=0'.
		switch(nSpinnerDataRange) {
		case 0:
		default:
			dataRange = "&b=5&g=0";
			break;
		case 1:
			//1 Month
			dataRange = "&yr=0&mn=1&dy=0";
			break;
		case 2:
			//3 Months
			dataRange = "&yr=0&mn=3&dy=0";
			break;
		case 3:
			//6 Months
			dataRange = "&yr=0&mn=6&dy=0";
			break;
		case 4:
			//1 Year
			dataRange = "&yr=1&mn=0&dy=0";
			break;
		case 5:
			//2 Years
			dataRange = "&yr=2&mn=0&dy=0";
			break;
		case 6:
			//3 Years
			dataRange = "&yr=3&mn=0&dy=0";
			break;
		case 7:
			//5 Years
			dataRange = "&yr=5&mn=0&dy=0";
			break;
		// Choice 8 uses the stored from and to dates, giving '&st=2015-01-01&en=today' when
		// neither is set; weekly periods read their own date keys.
		case 8:
			//User Defined
			if(period.equals("D"))
				dataRange = "&st=" + prefs.getString("editFromDate", "2015-01-01") + "&" + 
					"en=" + prefs.getString("editToDate", "today");
			else
				dataRange = "&st=" + prefs.getString("editFromWeeklyDate", "2015-01-01") + "&" + 
					"en=" + prefs.getString("editToWeeklyDate", "today");
			break;
		}
		return dataRange;
	}
	
	/**
	 * Copies current preferences into the indexed parameters, using the pref defaults when a key
	 * is absent. Spinner indices pick entries from the Constants arrays by position, so a stored
	 * index must lie within its array.
	 */
	private void refreshUrlParams() {
		setSinglePref(config_settings.OLY_TYPE1.ordinal(), Constants.overlayArray[prefs.getInt("spinnerOlay1", 7)].sName);
		setSinglePref(config_settings.OLY_TYPE2.ordinal(), Constants.overlayArray[prefs.getInt("spinnerOlay2", 7)].sName);
		setSinglePref(config_settings.OLY_TYPE3.ordinal(), Constants.overlayArray[prefs.getInt("spinnerOlay3", 7)].sName);
		setSinglePref(config_settings.IND_TYPE1.ordinal(), Constants.indicatorArray[prefs.getInt("spinnerInd1", 34)].sName);
		setSinglePref(config_settings.IND_TYPE2.ordinal(), Constants.indicatorArray[prefs.getInt("spinnerInd2", 40)].sName);
		setSinglePref(config_settings.IND_TYPE3.ordinal(), Constants.indicatorArray[prefs.getInt("spinnerInd3", 19)].sName);
		setSinglePref(config_settings.CA_TYPE.ordinal(), Constants.chartTypeArray[prefs.getInt("spinnerChartType", 0)].sName);
		setSinglePref(config_settings.OLY_VOLUME.ordinal(),Constants.volumeArray[prefs.getInt("spinnerVolume", 0)].sName);
		setSinglePref(config_settings.CA_DATA_RANGE.ordinal(),Constants.dataRangeArray[prefs.getInt("spinnerDataRange", 0)].sName);
		setSinglePref(config_settings.OLY_VAL1.ordinal(),prefs.getString("editOlay1", "21"));
		setSinglePref(config_settings.OLY_VAL2.ordinal(),prefs.getString("editOlay2", "200"));
		setSinglePref(config_settings.OLY_VAL3.ordinal(),prefs.getString("editOlay3", "8"));
		setSinglePref(config_settings.IND_VAL1.ordinal(),prefs.getString("editInd1", "14"));
		setSinglePref(config_settings.IND_VAL2.ordinal(),prefs.getString("editInd2", "7,4"));
		setSinglePref(config_settings.IND_VAL3.ordinal(),prefs.getString("editInd3", "8,21,9"));
		setSinglePref(config_settings.CA_FROM_DATE.ordinal(),prefs.getString("editFromDate", "2015-01-01"));
		setSinglePref(config_settings.CA_TO_DATE.ordinal(),prefs.getString("editToDate", "today"));
		setSinglePref(config_settings.CA_YEARS.ordinal(),prefs.getString("years", "0"));
		setSinglePref(config_settings.CA_MONTHS.ordinal(),prefs.getString("months", "6"));
		// Checkboxes become 'true' or an empty value. With no priceLabels_cb stored, the default
		// false sends 'priceLabels=' instead of the constructor's 'true'.
		setSinglePref(config_settings.CA_FULLQUOTE.ordinal(),(prefs.getBoolean("fullQuote_cb", true) == true) ? "true" : "");
		setSinglePref(config_settings.CA_PRICE_LABELS.ordinal(),(prefs.getBoolean("priceLabels_cb", false) == true) ? "true" : "");
		setSinglePref(config_settings.CA_SOLID_CANDLES.ordinal(),(prefs.getBoolean("solidCandles_cb", false) == true) ? "true" : "");
		setSinglePref(config_settings.CA_AXIS_LABELS.ordinal(),(prefs.getBoolean("axisLabels_cb", true) == true) ? "true" : "");
		setSinglePref(config_settings.CA_ANTI_ALIAS.ordinal(),(prefs.getBoolean("antiAliasOn_cb", true) == true ) ? "true" : "");
		setSinglePref(config_settings.CA_DATA_LOG.ordinal(),(prefs.getBoolean("dataLog_cb", true) == true) ? "true" : "");
		setSinglePref(config_settings.CA_ZOOM_THUMB.ordinal(),(prefs.getBoolean("zoomThumbnail_cb", false) == true) ? "true" : "");
	}
	
	/**
	 * Keeps the parameter's name and swaps its value, building a new pair because the pair type
	 * has no value setter; key must be below the list size.
	 */
	private void setSinglePref(int key, String value) {
		allUrlParameters.set(key, new BasicNameValuePair(allUrlParameters.get(key).getName(),value));
	}
	
	/**
	 * Reads preferences into the list and starts a task at once. isDirty stays true until a task
	 * succeeds, so until then getPermParam returns null and starts further tasks.
	 */
	public synchronized void setDirty() {
		refreshUrlParams();
		isDirty = true;
		try {
			genPermParam();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Constants.LOG, "exception", e);
		}
	}

	public synchronized void setDrawChartEventListener(DrawChartEventListener drawChartListener) {
        this.drawChartListener = drawChartListener;
    }
	
	/**
	 * Called from onPostExecute on the UI thread; with no listener the id is only saved to
	 * preferences.
	 */
	private synchronized void sendDrawEvent(String permParam) {
		if (drawChartListener == null)
			return;
		
		DrawChartEvent drawChartEvent = new DrawChartEvent(this);
		drawChartEvent.setPermParam(permParam);
		drawChartListener.handleDrawChartEvent(drawChartEvent);
	}
}
