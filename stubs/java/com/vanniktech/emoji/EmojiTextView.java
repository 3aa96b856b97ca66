// Stand-in for vanniktech emoji (built on the old support library, not in the build): a text view
// that draws the emoji of its text (with the system emoji font) at the emoji size it is given.
package com.vanniktech.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiTextView extends AppCompatTextView {
    private int emojiSize;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiSizeRes(int res, boolean shouldInvalidate) {
        emojiSize = getResources().getDimensionPixelSize(res);
        if (shouldInvalidate) setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (emojiSize <= 0 || text == null || !EmojiManager.isInstalled()) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder b = new SpannableStringBuilder(text);
        for (int i = 0; i < b.length(); ) {
            int cp = Character.codePointAt(b, i);
            int n = Character.charCount(cp);
            if (isEmoji(cp)) b.setSpan(new AbsoluteSizeSpan(emojiSize), i, i + n, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            i += n;
        }
        super.setText(b, type);
    }

    private static boolean isEmoji(int cp) {
        return cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || Character.getType(cp) == Character.OTHER_SYMBOL;
    }
}
