/*
 * Callback for a draw request; MainActivity implements it and reloads the chart.
 */
package pelnotia.Chartz;

import java.util.EventObject;

public interface DrawChartEventListener {
    public void handleDrawChartEvent( EventObject drawChartEvent );
}
