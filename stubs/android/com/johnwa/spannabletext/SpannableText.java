// Stand-in for com.johnwa.spannabletext, which no registry serves: shows a text in a TextView with two target
// words (first occurrence each) clickable, drawn in a colour, and a click passes that word's link to the listener.
package com.johnwa.spannabletext;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class SpannableText {
    private final Context context;
    private final ITextListener listener;
    private String text;
    private String target1;
    private String target2;
    private String link1;
    private String link2;
    private int colorRes = 0;
    private boolean underline = true;

    public SpannableText(Context context, ITextListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setParam(String text, String target1, String target2, String link1, String link2) {
        this.text = text;
        this.target1 = target1;
        this.target2 = target2;
        this.link1 = link1;
        this.link2 = link2;
    }

    public void setTargetStyle(int colorRes, boolean underline) {
        this.colorRes = colorRes;
        this.underline = underline;
    }

    public void setTextView(TextView textView) {
        SpannableString span = new SpannableString(text);
        addLink(span, target1, link1);
        addLink(span, target2, link2);
        textView.setText(span);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void addLink(SpannableString span, String target, final String link) {
        int start = target == null || target.isEmpty() ? -1 : text.indexOf(target);
        if (start < 0) {
            return;
        }
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClickText(link);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (colorRes != 0) {
                    ds.setColor(ContextCompat.getColor(context, colorRes));
                }
                ds.setUnderlineText(underline);
            }
        }, start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
