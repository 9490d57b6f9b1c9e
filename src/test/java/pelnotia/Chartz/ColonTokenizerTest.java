/*
 * Pins down how ColonTokenizer splits text at colons. It checks where a token starts and ends
 * around a given position, and when terminateToken appends ": " to a completed token and when it
 * returns its input untouched.
 */
package pelnotia.Chartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColonTokenizerTest {
    private final ColonTokenizer tokenizer = new ColonTokenizer();

    @Test
    public void tokenStartSkipsSpacesAfterTheColonOrIsZeroWithoutOne() {
        // In "AAPL: ms", the colon is at 4 and a space at 5, so the token begins at 6. Without any
        // colon, the token begins at 0.
        assertEquals(6, tokenizer.findTokenStart("AAPL: ms", 8));
        assertEquals(0, tokenizer.findTokenStart("msft", 4));
    }

    @Test
    public void tokenEndsAtTheNextColonOrTheEnd() {
        // Starting from 1, the token ends at the colon at index 4. Starting from 6, no colon
        // follows, so it ends at the length, 8.
        assertEquals(4, tokenizer.findTokenEnd("AAPL: ms", 1));
        assertEquals(8, tokenizer.findTokenEnd("AAPL: ms", 6));
    }

    @Test
    public void terminationAppendsOnlyToSpannedTextNotEndingInAColon() {
        String colon = "ms:  ";
        // Text already ending in a colon plus spaces, and plain text that is not Spanned, both
        // come back as the very same object.
        assertSame(colon, tokenizer.terminateToken(colon));
        String plain = "ms";
        assertSame(plain, tokenizer.terminateToken(plain));

        SpannableString styled = new SpannableString("ms");
        StyleSpan bold = new StyleSpan(0);
        // Spanned input gets ": " appended and must stay Spanned, with the bold span still
        // starting at 0.
        styled.setSpan(bold, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence terminated = tokenizer.terminateToken(styled);
        assertEquals("ms: ", terminated.toString());
        // The next typed token starts after the completed one.
        assertEquals(4, tokenizer.findTokenStart(terminated + "sp", 6));
        assertTrue(terminated instanceof Spanned);
        assertEquals(0, ((Spanned) terminated).getSpanStart(((Spanned) terminated).getSpans(0, 4, StyleSpan.class)[0]));
    }
}
