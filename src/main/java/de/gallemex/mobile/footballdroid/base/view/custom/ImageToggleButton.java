/*
 * An image button that switches between two drawables, one for checked and one for unchecked, each
 * time it is clicked. The constructor reads the starting state and both drawables from XML
 * attributes, shows the matching drawable and registers the button as its own click listener.
 * onClick flips the state, redraws through updateView and then notifies the optional
 * OnCheckedStateChangedListener. setChecked changes state and image without notifying that
 * listener.
 */
package de.gallemex.mobile.footballdroid.base.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import de.gallemex.mobile.footballdroid.base.R;

public class ImageToggleButton extends ImageButton implements View.OnClickListener {
    private boolean checked;
    private Drawable srcChecked;
    private Drawable srcUnchecked;
    private OnCheckedStateChangedListener listener;

    public ImageToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageToggleButton);
        checked = typedArray.getBoolean(R.styleable.ImageToggleButton_checked, false);
        srcChecked = typedArray.getDrawable(R.styleable.ImageToggleButton_srcChecked);
        srcUnchecked = typedArray.getDrawable(R.styleable.ImageToggleButton_srcUnchecked);
        // The attribute values are already copied into fields, so the TypedArray can be handed
        // back here.
        typedArray.recycle();

        // In the layout editor preview, the drawable checks and first draw are skipped, so missing
        // attributes do not throw there.
        if (!isInEditMode()){
            if (srcChecked == null) throw new IllegalArgumentException("'srcChecked' need to be set.");
            if (srcUnchecked == null) throw new IllegalArgumentException("'srcUnchecked' need to be set.");
            updateView();
        }
        // Calls the superclass method because this class's own setOnClickListener throws. Clicks
        // therefore always reach onClick.
        super.setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        // Setting the same value does nothing; the listener is never called from here.
        if (checked != this.checked) {
            this.checked = checked;
            updateView();
        }
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        updateView();
        if (listener != null) listener.onCheckedStateChanged(this, checked);
    }

    private void updateView() {
        if (checked){
            setImageDrawable(srcChecked);
        }else{
            setImageDrawable(srcUnchecked);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The single click-listener slot holds the toggle logic. Callers who want to hear about
        // clicks use setOnCheckedStateChangedListener instead.
        throw new UnsupportedOperationException("You can not set an OnClick listener to this kind of view.");
    }

    public void setOnCheckedStateChangedListener(OnCheckedStateChangedListener l) {
        listener = l;
    }

    public interface OnCheckedStateChangedListener {
        void onCheckedStateChanged(ImageToggleButton toggleButton, boolean isChecked);
    }
}
