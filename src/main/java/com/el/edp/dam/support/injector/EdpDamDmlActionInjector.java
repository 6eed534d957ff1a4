/*
 * Limits injection to action pins: `supports` accepts only an `EdpDamDmlActionPin`, ignores `mid`,
 * and leaves the check on the pin's action type to subclasses.
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.support.parser.pin.EdpDamDmlActionPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

public abstract class EdpDamDmlActionInjector implements EdpDamDmlPinInjector {

    @Override
    public final boolean supports(EdpDamDmlPin pin, String mid) {
        return pin instanceof EdpDamDmlActionPin
                && supports(((EdpDamDmlActionPin) pin).getType());
    }

    protected abstract boolean supports(EdpDamDmlActionPin.AtType type);

}
