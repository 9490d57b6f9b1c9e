/*
 * Carries a parameter string set through setPermParam; toString returns it, and
 * MainActivity.handleDrawChartEvent passes that text to loadUrl.
 */
package pelnotia.Chartz;

import java.util.EventObject;

public class DrawChartEvent extends EventObject {
    String permParam = null;

    public DrawChartEvent(Object source) {
        super(source);
    }

    public void setPermParam( String permParam ) {
        this.permParam = permParam;
    }

    public String toString() {
        return permParam;
    }
}
