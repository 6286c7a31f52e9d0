/*
 * Single-method callback that takes a TextWatcher for form text input.
 */
package dk.velberel.bnet.area.genericform.views.interfaces;

import android.text.TextWatcher;

public interface IInputFormCallback {

    void watchText(TextWatcher textWatcher);

}
