/*
 * A compound LinearLayout that inflates one option layout into itself and keeps that layout's name
 * label and image. When it is built from XML, it also reads a name and a drawable from the
 * CardView styleable attributes and shows them. The code-only constructor leaves both empty.
 * getText exposes the label so callers can change it later.
 */
package com.example.pdfmaster.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.pdfmaster.R;

public class CardView extends LinearLayout {

    private ImageView icon;
    private TextView text;

    public TextView getText() {
        return text;
    }

    public CardView(Context context) {
        super(context);
        init();
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init() {
        inflate(getContext(), R.layout.item_view_enhancement_option, this);
        text = findViewById(R.id.option_name);
        icon = findViewById(R.id.option_image);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.item_view_enhancement_option, this);
        // The TypedArray must be recycled after it is read, which is the last step here. A missing
        // attribute gives a null string or a null drawable, and these clear the label or the
        // image.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CardView);
        text = findViewById(R.id.option_name);
        icon = findViewById(R.id.option_image);
        text.setText(typedArray.getString(R.styleable.CardView_option_name));
        Drawable drawable = typedArray.getDrawable(R.styleable.CardView_option_image);
        icon.setImageDrawable(drawable);
        typedArray.recycle(); // 注意回收
    }
}
