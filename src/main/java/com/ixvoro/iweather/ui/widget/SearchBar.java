/*
 * A horizontal search bar built from an inflated layout with an edit text, a clear icon and an
 * optional voice icon. Text edits reach afterTextChanged, which shows either the clear icon or the
 * voice icon and forwards the text to a SearchActionListener. A click on the clear icon empties
 * the text, and a click on the voice icon asks the listener for voice search. Symbol mode disables
 * the children and intercepts touches so the bar behaves as one clickable view. The constructor
 * reads displayVoice before init runs, because init sets the voice icon's first visibility from
 * it.
 */
package com.ixvoro.iweather.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixvoro.iweather.R;

public class SearchBar extends LinearLayout implements TextWatcher, View.OnClickListener {

    private ExtendedEditText mSearchEt;

    private ImageView mSearchVoiceIv;

    private ImageView mSearchClearIv;

    private SearchActionListener mListener;

    /**
     * Read from the displayVoice attribute with a default of true; when it is false, the voice
     * icon is set to GONE in init and afterTextChanged never shows it.
     */
    private boolean displayVoice;
    private boolean isSymbolMode = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here sends every touch to the bar itself, so the children never receive
        // touches while symbol mode is on.
        if (isSymbolMode) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing defStyleAttr lets a theme style supply displayVoice.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SearchBar,
                defStyleAttr, 0);
        displayVoice = array.getBoolean(R.styleable.SearchBar_displayVoice, true);
        array.recycle();

        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's views directly as children of this
        // LinearLayout.
        inflate(context, R.layout.search_bar_layout, this);

        // The cast truncates fractional pixel dimensions.
        int ver = (int) getResources().getDimension(R.dimen.search_bar_padding_ver);
        int hor = (int) getResources().getDimension(R.dimen.search_bar_padding_hor);
        setPadding(hor, ver, hor, ver);
        setBackgroundResource(R.drawable.round_rect_search);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mSearchEt = findViewById(R.id.search_bar_edit_text);
        mSearchVoiceIv = findViewById(R.id.search_bar_voice);
        mSearchClearIv = findViewById(R.id.search_bar_clear);

        mSearchVoiceIv.setVisibility(displayVoice ? VISIBLE : GONE);

        mSearchEt.addTextChangedListener(this);
        mSearchClearIv.setOnClickListener(this);
        mSearchVoiceIv.setOnClickListener(this);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        if (mSearchEt != null) {
            mSearchEt.setOnEditorActionListener(listener);
        }
    }

    public void showKeyBoard() {
        mSearchEt.showKeyboard();
    }

    public void hideKeyBoard() {
        mSearchEt.hideKeyboard();
    }

    public void setSearchActionListener(SearchActionListener listener) {
        this.mListener = listener;
    }

    public void setSearchText(String text) {
        if (mSearchEt != null) {
            mSearchEt.setText(text);
        }
    }

    /**
     * Disables every direct child and stores the flag that onInterceptTouchEvent and onClick read.
     */
    public void setSymbolMode(boolean isSymbolMode) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setEnabled(!isSymbolMode);
        }
        this.isSymbolMode = isSymbolMode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // An empty text hides the clear icon and shows the voice icon; a non-empty text reverses
        // both.
        boolean show = TextUtils.isEmpty(text);
        mSearchClearIv.setVisibility(show ? GONE : VISIBLE);
        if (displayVoice) {
            mSearchVoiceIv.setVisibility(show ? VISIBLE : GONE);
        }

        // The listener runs on every change, including the empty text set by the clear icon and by
        // reset.
        if (mListener != null) {
            mListener.onTextChanged(text);
        }
    }

    @Override
    public void onClick(View v) {
        // In symbol mode the click is passed to the bar's own click handling and not to the icon
        // actions.
        if (isSymbolMode) {
            performClick();
            return;
        }
        int id = v.getId();
        if (id == R.id.search_bar_clear) {
            mSearchEt.setText("");
        } else if (id == R.id.search_bar_voice) {
            if (mListener != null) {
                mListener.onVoiceSearch();
            }
        }
    }

    /**
     * Setting empty text fires afterTextChanged and the listener; after that the edit text loses
     * focus and the soft keyboard for this window is hidden.
     */
    public void reset() {
        mSearchEt.setText("");
        mSearchEt.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

    }

    /**
     * Callbacks for a voice search request and for each text change after an edit.
     */
    public interface SearchActionListener {
        void onVoiceSearch();

        void onTextChanged(String text);
    }

}
