// A small stand-in for the toggle library's listener, written for this app with only what it calls.
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

/**
 * Told when the user flips a ToggleableView.
 */
public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
