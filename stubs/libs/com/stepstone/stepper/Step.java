// Stand-in for the Android Material Stepper library (com.stepstone.stepper, not served by any
// registry): a page of a stepper, as the app's step fragments implement it.
package com.stepstone.stepper;

public interface Step {

    /** Returns null when the user may leave this step, or the error that keeps him on it. */
    VerificationError verifyStep();

    /** Called when this step becomes the visible one. */
    void onSelected();

    /** Called with the error verifyStep returned. */
    void onError(VerificationError error);
}
