// Stand-in for the Android Material Stepper library (com.stepstone.stepper, not served by any
// registry): a plain LinearLayout, and the callbacks it hands to a BlockingStep. The app only
// implements the step side (its own pager and StepperIndicator drive the sign-up), so whoever
// hosts steps in a StepperLayout supplies what moving to the next step means.
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StepperLayout extends LinearLayout {

    public StepperLayout(Context context) {
        super(context);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Handed to BlockingStep.onNextClicked: the step calls goToNextStep when it is done. */
    public abstract class OnNextClickedCallback {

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
