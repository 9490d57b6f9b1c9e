package pelnotia.Chartz;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Tokenizer for auto complete text box
 */

public class ColonTokenizer implements MultiAutoCompleteTextView.Tokenizer
  {

    /**
     * Get token starting point
     */
    public int findTokenStart(CharSequence text, int cursor)
      {
        // Tokens are separated by ':'. Scan back to just after the previous colon, then skip
        // leading spaces. For "AAPL: ms" with cursor 8, the start is 6.
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != ':')
          {
            i--;
          }
        while (i < cursor && text.charAt(i) == ' ')
          {
            i++;
          }

        return i;
      }

    /**
     * Get token end point
     */
    public int findTokenEnd(CharSequence text, int cursor){
        // Ends at the next colon or at the end of the text.
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == ':') {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    /**
     * Get appended token
     */
    public CharSequence terminateToken(CharSequence text) {
        // Text already ending in ':' (ignoring trailing spaces) is returned unchanged. Otherwise
        // ": " is appended only to Spanned text, with its spans kept. Plain text is returned
        // unchanged.
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ')
        {
            i--;
        }

        if (i > 0 && text.charAt(i - 1) == ':') {
            return text;
        } else {
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + ": ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                                        Object.class, sp, 0);
                return sp;
            } else {
                return text;
            }
        }
    }

}
