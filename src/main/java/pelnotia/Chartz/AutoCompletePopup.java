/*
 * A PopupWindow that holds a StockInfo list and an untyped match list.
 */
package pelnotia.Chartz;

import android.widget.PopupWindow;

import java.util.ArrayList;

public class AutoCompletePopup extends PopupWindow {
	ArrayList<StockInfo> list = new ArrayList<StockInfo>();
	ArrayList stockMatchList;

	AutoCompletePopup() {	}
}
