// Stand-in for com.johnwa.spannabletext, which no registry serves: called when a clickable word is tapped.
package com.johnwa.spannabletext;

public interface ITextListener {
    void onClickText(String content);
}
