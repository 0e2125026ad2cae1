// Stand-in for the Android Material Stepper library (com.stepstone.stepper, not served by any
// registry): a step that decides itself when the stepper moves on, through the callbacks it gets.
package com.stepstone.stepper;

public interface BlockingStep extends Step {

    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
