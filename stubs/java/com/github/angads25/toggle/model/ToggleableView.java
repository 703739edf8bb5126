// A small stand-in for the toggle library's base view, written for this app with only what it calls.
package com.github.angads25.toggle.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.angads25.toggle.interfaces.OnToggledListener;

/**
 * A view with an on/off state and a listener that subclasses notify when the user flips it.
 */
public abstract class ToggleableView extends View {

    private boolean on;
    private OnToggledListener onToggledListener;

    public ToggleableView(Context context) {
        super(context);
    }

    public ToggleableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return on;
    }

    /**
     * Sets the state and redraws; does not call the listener.
     */
    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setOnToggledListener(OnToggledListener onToggledListener) {
        this.onToggledListener = onToggledListener;
    }

    /**
     * Tells the listener, if any, the current state.
     */
    protected void notifyToggled() {
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, on);
        }
    }
}
