/*
 * Base class for fragments that adds a keyboard-hiding helper, so subclasses can dismiss the soft
 * keyboard without repeating the system-service lookup.
 */
package com.sydedex.agent.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * With an EditText, the keyboard is closed for that view's window; with null, the activity
     * window's soft-input mode is set to always hidden instead. Any exception, such as
     * getActivity() returning null while detached, is ignored.
     */
    public void hideKeyboard(EditText editText) {
        try {
            if (editText != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } catch (Exception e) {
        }
    }
}
