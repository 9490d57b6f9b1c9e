/*
 * Callback that DownloadDisplayImgTask invokes when no chart bitmap results.
 */
package pelnotia.Chartz;

public interface FailedToGenerateChartEventListener {
    public void handleFailedToGenerateChartEvent();
}
