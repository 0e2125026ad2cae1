// Stand-in for the Android Material Stepper library (com.stepstone.stepper, not served by any
// registry): the error a step returns from verifyStep to stay where it is. The app's steps only
// ever return null, so it carries nothing.
package com.stepstone.stepper;

public class VerificationError {
}
