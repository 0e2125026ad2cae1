// Stand-in for the Android Material Stepper library (com.stepstone.stepper, not served by any
// registry): the callbacks it hands to a BlockingStep. The app only implements the step side (its
// own pager and StepperIndicator drive the sign-up) and nothing creates a StepperLayout, so this is
// a plain class holding the three callback types; whoever hosts steps supplies what moving to the
// next step means.
package com.stepstone.stepper;

public class StepperLayout {

    /** Handed to BlockingStep.onNextClicked: the step calls goToNextStep when it is done. */
    public abstract class OnNextClickedCallback {

        /**
         * Abstract here; the library's own moves its StepperLayout on.
         */
        public abstract void goToNextStep();

        public StepperLayout getStepperLayout() {
            return StepperLayout.this;
        }
    }

    /** Handed to BlockingStep.onCompleteClicked. */
    public abstract class OnCompleteClickedCallback {
    }

    /** Handed to BlockingStep.onBackClicked. */
    public abstract class OnBackClickedCallback {
    }
}
