package com.calvitec.prestadores.iboltt.fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. They are always hosted by an AppCompatActivity.
 */
public class FragmentCustonIboltt extends Fragment {

    public FragmentCustonIboltt() {
        super();
    }

    /**
     * The host activity. Throws IllegalStateException when the fragment is not attached.
     */
    public AppCompatActivity getActivityNotNull() {
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        return (AppCompatActivity) requireActivity();
    }
}
