/*
 * A TextWatcher that keeps a counter TextView showing the current text length over a fixed
 * maximum; it only displays the count and never limits the text.
 */
package com.ixdemex.shangtaojin.mine.publish;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class WordCountWatcher implements TextWatcher {

    private TextView textView;
    private int maxLength;

    public WordCountWatcher(TextView textView, int maxLength) {
        this.textView = textView;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null or empty text shows zero, so a maximum of 50 gives 0/50; otherwise the length
        // counts chars, so abc gives 3/50.
        if (s == null || s.length() <= 0) {
            textView.setText("0/" + maxLength);
        } else {
            textView.setText(s.length() + "/" + maxLength);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
