package net.norlario.colmapp.view.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Search box with suggestions. Besides the usual auto-complete behaviour it reports every text
 * change as a string, and tells its listener when the text has been cleared.
 */
public class SearchEditText extends AppCompatAutoCompleteTextView {

    private Listener listener;
    private TextChangedListener textChangedListener;

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (textChangedListener != null) {
                    textChangedListener.textChanged(text);
                }
                // Emptying the box, by deleting or by setText(""), counts as clearing it.
                if (text.isEmpty() && listener != null) {
                    listener.didClearText();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTextChangedListener(TextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    public interface Listener {
        void didClearText();
    }

    public interface TextChangedListener {
        void textChanged(String text);
    }
}
