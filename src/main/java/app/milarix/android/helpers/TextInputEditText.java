/*
 * Shows validation errors inside a TextInputLayout by swapping its floating hint for the message.
 * It tints the hint, fades in a sibling ImageView tagged "error" and reserves end padding for that
 * icon. While the field is unfocused, text longer than its line limit is cut to fit and ended with
 * "...", and the full text is kept in the text field so that gaining focus puts it back. Typing
 * clears a shown error, but the swaps made by the shortening do not. Focus changes, touches,
 * errors and new lines call scrollFocused, which after a delay scrolls the enclosing ScrollView to
 * keep the field's row in view.
 */
package app.milarix.android.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import app.milarix.android.R;
import app.milarix.android.base.BaseApplication;
import app.milarix.android.base.group.BaseGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextInputEditText extends com.google.android.material.textfield.TextInputEditText {

    /**
     * Saved state from the last restore; while set, the next setError shows the restored error
     * instead of its argument, then clears this.
     */
    private Parcelable state;
    /**
     * Error currently shown in the hint, empty or null when none; saved with the instance state.
     */
    private CharSequence error;
    /**
     * Full text as last typed or set; it differs from the displayed text while that is shortened
     * with "...", and it is what getTextAsString reads.
     */
    private CharSequence text;
    /**
     * Highest line count seen so far; it only grows, so each new line scrolls once.
     */
    private int lineCount = 1;
    /**
     * True while the displayed text is the shortened copy, which also keeps onTextChanged from
     * clearing the error during the swap.
     */
    private boolean ellipsis = false;
    /**
     * Normal hint put back on the layout when an error is cleared.
     */
    private CharSequence hint;

    public TextInputEditText(Context context) {
        super(context);
    }

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor captures the hint from the attributes; the others leave it null
        // until setHint is called.
        hint = getHint();
    }

    public TextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("state", super.onSaveInstanceState());
        bundle.putCharSequence("text", this.text);
        bundle.putCharSequence("error", this.error);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.state = bundle.getParcelable("state");
            this.text = bundle.getCharSequence("text");
            this.error = bundle.getCharSequence("error");
            // Puts the saved full text back through the overridden setText, which shortens it
            // again when the field is unfocused.
            setText(text);
        }
        super.onRestoreInstanceState(this.state);
    }

    /**
     * Returns the ancestor that is a child of the ScrollView's direct child, the row inside the
     * scrolled content. For this → a → b → c → ScrollView the list holds [this, a, b, c], and
     * get(size - 2) returns b. A ScrollView that is the direct parent is passed over, since the
     * list then holds one view. Returns null when no ScrollView is found.
     */
    private View getMainView() {
        View v = this;
        ViewParent p = this.getParent();
        List<View> parents = new ArrayList<>(Collections.singletonList(v));
        while (p instanceof View) {
            if (p instanceof ScrollView && parents.size() > 1) {
                return parents.get(parents.size() - 2);
            }
            parents.add((View) p);
            p = p.getParent();
        }
        return null;
    }

    /**
     * Nearest ScrollView ancestor, or null.
     */
    private ScrollView getScrollView() {
        ViewParent p = this.getParent();
        while (p instanceof View) {
            if (p instanceof ScrollView) {
                return (ScrollView) p;
            }
            p = p.getParent();
        }
        return null;
    }

    /**
     * Nearest TextInputLayout ancestor; the walk goes through any ViewParent, not only views.
     */
    private TextInputLayout getTextInputLayout() {
        ViewParent p = this.getParent();
        while (p != null) {
            if (p instanceof TextInputLayout) {
                return (TextInputLayout) p;
            }
            p = p.getParent();
        }
        return null;
    }

    /**
     * Searches the layout's siblings, not its children, for an ImageView whose tag equals tag; a
     * null tag takes the first ImageView.
     */
    private ImageView getImageView(Object tag) {
        TextInputLayout layout = getTextInputLayout();
        if (layout == null) {
            return null;
        }
        ViewGroup layoutParent = (ViewGroup) layout.getParent();
        for (int i = 0; i < layoutParent.getChildCount(); i++) {
            View childView = layoutParent.getChildAt(i);
            if (childView instanceof ImageView) {
                if (tag == null || tag.equals(childView.getTag())) {
                    return (ImageView) childView;
                }
            }
        }
        return null;
    }

    /**
     * A disabled field cannot take focus, so it is marked selected instead.
     */
    public void setFocus() {
        if (isEnabled()) {
            requestFocus();
        } else {
            clearFocus();
            setSelected(true);
        }
    }

    @Override
    public void clearFocus() {
        // Drops the selected mark that setFocus puts on a disabled field.
        setSelected(false);
        super.clearFocus();
    }

    /**
     * A non-empty value turns the hint into the error; an empty one puts the stored hint back.
     */
    public void setError(CharSequence value, boolean showKeyboard) {
        TextInputLayout layout = getTextInputLayout();
        if (layout == null) {
            return;
        }
        // First call after a restore: shows the restored error, whatever value was passed.
        if (state != null) {
            value = error;
            state = null;
        }
        boolean clear = TextUtils.isEmpty(value);
        // Clearing when no hint was captured, or when the stored hint is already the one shown,
        // returns without touching the layout or the padding.
        if (clear && (hint == null || hint.equals(getHint()))) {
            return;
        }
        error = value;
        int color = ContextCompat.getColor(getContext(), clear ? R.color.textColorGray : R.color.errorTextColor);
        layout.setDefaultHintTextColor(ColorStateList.valueOf(color));
        layout.setActivated(!clear);
        layout.setHintTextAppearance(clear ? R.style.TextInputLayout_HintTextAppearance : R.style.TextInputLayout_ErrorTextAppearance);
        layout.setHint(clear ? hint : value);

        // Without the keyboard the field only scrolls, which scrollFocused skips when the field is
        // unfocused and the error was cleared.
        if (showKeyboard) {
            Helper.showKeyboard(BaseApplication.getActivity(), this);
        } else {
            scrollFocused(1000);
        }

        ImageView image = getImageView("error");
        if (image != null) {
            image.animate()
                    .alpha(clear ? 0f : 1f)
                    .setDuration(100)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }

        // End padding keeps typed text clear of the error icon; it is 0 once the error is gone.
        int padding = clear ? 0 : (int) getResources().getDimension(R.dimen.TextInputEditText_Icon_MarginEnd);
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    public void setError(int resId, boolean showKeyboard) {
        setError(getContext().getString(resId), showKeyboard);
    }

    /**
     * Routes the platform error call into the hint-based display and opens the keyboard.
     */
    @Override
    public void setError(CharSequence value) {
        setError(value, true);
    }

    public void setError(int resId) {
        setError(getContext().getString(resId), true);
    }

    /**
     * Clears the error without opening the keyboard; onTextChanged calls this on typed changes.
     */
    public void setError() {
        setError(null, false);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unclickable fields take no touch at all, so they neither focus nor scroll.
        if (!isClickable()) {
            return false;
        }
        // One click per tap: super clicks on the release itself, unless that tap gives the field
        // focus instead.
        if (event.getAction() == MotionEvent.ACTION_UP && isFocusable() && isFocusableInTouchMode() && !isFocused()) {
            performClick();
        }
        // Text taller than maxLines scrolls inside the field: the scroll bar is shown and the
        // parent is told not to take the drag for its own scrolling.
        if (isScrollContainer() && !TextUtils.isEmpty(getText()) && getLineCount() > getMaxLines()) {
            setVerticalScrollBarEnabled(true);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scrollFocused(1000);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Unfocusing shortens the text and focusing restores it, before the hint padding is
        // recomputed for the new state.
        setEllipsis(!focused);
        updateHintPosition();
        scrollFocused(1000);
    }

    public void scrollFocused(int delay) {
        View mainView = getMainView();
        ScrollView scrollView = getScrollView();
        // Runs only when the field has focus or shows an error, and only with both a ScrollView
        // ancestor and a row found by getMainView.
        if ((!hasFocus() && TextUtils.isEmpty(error)) || scrollView == null || mainView == null) {
            return;
        }
        postDelayed(() -> {
            Rect bounds = new Rect();
            // The drawing rect is the visible part of the content at the moment the post runs.
            scrollView.getDrawingRect(bounds);
            float viewTop = mainView.getY();
            float viewBottom = viewTop + mainView.getHeight();
            final int padding = 30;
            Integer scrollTo = null;
            // Row above the top edge: scroll so its top sits padding px below it. With bounds
            // 500..1300 and viewTop 480, 530 > 480, so scrollTo is 480 - 30 = 450.
            if (bounds.top + padding > viewTop) {
                scrollTo = bounds.top + ((int) viewTop) - bounds.top - padding;
            } else if (bounds.bottom - padding < viewBottom) {
                scrollTo = bounds.top + ((int) viewBottom) - bounds.bottom + padding;
            }
            if (scrollTo != null) {
                scrollView.smoothScrollTo(0, scrollTo);
            }
        }, delay);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also runs for the shortening swaps, where setEllipsis then writes the full text back.
        this.text = text;
        // Typing clears the error; the swaps made by setEllipsis keep ellipsis true and are
        // skipped.
        if (!ellipsis) {
            setError();
        }
        int currentLineCount = getLineCount();
        // A new line makes the row taller, so scroll again shortly to keep it visible.
        if (currentLineCount > lineCount) {
            lineCount = currentLineCount;
            scrollFocused(100);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The scroll bar is turned on only when a touch finds text taller than maxLines.
        setVerticalScrollBarEnabled(false);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returns true, letting drawing go on, until the layout has been laid out with a
                // height.
                if (getTextInputLayout() == null || getTextInputLayout().getHeight() <= 0) {
                    return true;
                }
                // Runs once per attach: the listener removes itself.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // Shortening is posted to the main thread, so it runs after this pre-draw callback
                // returns.
                new Handler(Looper.getMainLooper()).post(() -> setEllipsis(!hasFocus()));
                updateHintPosition();
                Object tag = getTag();
                // A String tag holds a line limit; Helper.parseInteger falls back to 1, and only
                // values above 1 turn on wrapping over that many lines.
                if (tag instanceof String) {
                    int maxLines = Helper.parseInteger(tag.toString(), 1);
                    if (maxLines > 1) {
                        setMaxLines(maxLines);
                        setHorizontallyScrolling(false);
                    }
                }
                // false cancels this drawing pass, so nothing is drawn before the changes above.
                return false;
            }
        });
    }

    /**
     * shorten false restores the full text; true cuts the shown text to the room of maxLines and
     * keeps the full copy in text.
     */
    private void setEllipsis(boolean shorten) {
        int maxLines = getMaxLines();
        if (!shorten) {
            // Compared by reference: the text is only rewritten when the buffer is not already the
            // stored object.
            if (text != null && text != getText()) {
                super.setText(text, BufferType.NORMAL);
            }
            // Also when the text was replaced while shortened, so typing clears the error again.
            ellipsis = false;
            return;
        }
        CharSequence input = getText();
        if (input == null) {
            return;
        }
        int index = 0;
        // Multi-line: keep text up to the end of the last allowed line.
        if (maxLines > 1 && getLineCount() > maxLines) {
            index = getLayout().getLineEnd(maxLines - 1);
        } else if (maxLines == 1) {
            // Single line: horizontal scrolling is switched off around breakText, which counts how
            // many chars fit in the view width; if all of them fit, index goes back to 0 and
            // nothing is cut.
            setHorizontallyScrolling(false);
            index = getPaint().breakText(input, 0, input.length(), true, getWidth(), null);
            setHorizontallyScrolling(true);
            if (input.length() <= index) {
                index = 0;
            }
        }
        // Only cuts that keep more than 10 chars are applied. Three chars make room for "...": if
        // 40 chars fit, 37 are kept plus "...", 40 in all.
        if (index > 10) {
            index -= 3;
            String value = input.subSequence(0, index) + "...";
            // Set before the swap, so onTextChanged leaves the error alone.
            ellipsis = true;
            super.setText(value, BufferType.NORMAL);
            // onTextChanged stored the shortened text during the swap, so the full input is put
            // back here.
            this.text = input;
        }
    }

    private void updateHintPosition() {
        TextInputLayout layout = getTextInputLayout();
        if (layout == null) {
            return;
        }
        // The floating hint is up when the field is focused or holds text.
        boolean isShow = hasFocus() || !TextUtils.isEmpty(getText());
        // Half the left padding goes above and below when the hint floats, or all of it below when
        // it does not. With a left padding of 16 that is 8/8 or 0/16, so the total stays 16.
        int padding = layout.getPaddingLeft() / 2;
        layout.setPadding(
                layout.getPaddingLeft(),
                isShow ? padding : 0,
                layout.getPaddingRight(),
                isShow ? padding : padding * 2
        );
    }

    /**
     * Sets the layout hint and keeps it as the one restored after an error is cleared; does
     * nothing outside a TextInputLayout.
     */
    public void setHint(String value) {
        TextInputLayout layout = getTextInputLayout();
        if (layout == null) {
            return;
        }
        layout.setHint(value);
        hint = value;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Clearing the text also drops a BaseGroup tag; non-null text puts the caret at its end.
        if (text == null && getTag() instanceof BaseGroup) {
            setTag(null);
        } else if (text != null) {
            setSelection(text.length());
        }
        // Text set while the field is unfocused is shortened at once.
        setEllipsis(!hasFocus());
        updateHintPosition();
    }

    public String getTextAsString() {
        // Reads the full text, not the shortened one, and trims it; returns null when empty, but
        // whitespace-only text such as "   " gives "".
        return !TextUtils.isEmpty(text) ? text.toString().trim() : null;
    }

    @Override
    public void setSelection(int index) {
        // An out-of-range index is logged instead of thrown.
        try {
            super.setSelection(index);
        } catch (IndexOutOfBoundsException e) {
            Helper.logException(e);
            Log.e("IndexOutOfBounds", "TextInputEditText -> setSelection: " + e.getMessage());
        }
    }
}
