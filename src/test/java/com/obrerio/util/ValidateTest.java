/*
 * Checks that each of Validate's five form checks refuses a whitespace-only value when it is
 * required, while padded digits and an optional blank value pass.
 */
package com.obrerio.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Form values checked by Validate. */
public class ValidateTest {

    @Test
    public void blankRequiredValueIsRefused() {
        assertFalse(Validate.isNumeric("   ", true));
        assertFalse(Validate.isFloat("   ", true));
        assertFalse(Validate.isAlphaNumeric("   ", true));
        assertFalse(Validate.isAlpha("   ", true));
        assertFalse(Validate.isZipPlusFour("   ", true));
        // Spaces around the digits don't fail a required numeric value.
        assertTrue(Validate.isNumeric(" 42 ", true));
        // With the second argument false, a blank value is accepted.
        assertTrue(Validate.isNumeric("   ", false));
    }
}
