package pelnotia.Chartz;

/**
 * One entry of AutoCompletePopup's list.
 */
public class StockInfo {
}
