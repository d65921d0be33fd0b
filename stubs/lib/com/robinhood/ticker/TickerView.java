// Stand-in for the ticker text view (com.robinhood.ticker.TickerView, 1.x API): a plain TextView
// that shows each new text at once instead of scrolling the characters through the character list.
package com.robinhood.ticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TickerView extends TextView {
    private char[] characterList;
    private long animationDuration;

    public TickerView(Context context) {
        super(context);
    }

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCharacterList(char[] characterList) {
        this.characterList = characterList;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }
}
