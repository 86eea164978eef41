/*
 * Provides the new-password step of a password-reset flow, reaching its host
 * ForgetPasswordActivity by casting getActivity. The previous and next buttons pass navigation to
 * the activity, and submit validates the input before handing it to savePassword. The submit
 * button tracks whether the field is empty, and the eye icon toggles masking through a view tag.
 * The keyboard opens on resume and closes on pause, and resetPassword returns the field to its
 * masked, empty state.
 */
package com.obrinex.axentclub.axentapp.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.ForgetPasswordActivity;
import com.obrinex.axentclub.axentapp.util.KeyboardUtil;
import com.obrinex.axentclub.axentapp.util.ToastUtil;

public class SetPasswordFragment extends BaseFragment {
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView submitButton;
    private ImageView visibilityToggle;
    private EditText passwordInput;
    private View inputUnderline;

    /**
     * One listener handles all four buttons, dispatching by view id.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prev: {
                    getForgetActivity().goToPrevious();
                    break;
                }
                case R.id.next: {
                    getForgetActivity().goToNext();
                    break;
                }
                case R.id.submit: {
                    submitPassword();
                    break;
                }
                case R.id.visible: {
                    toggleVisibility();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void submitPassword() {
        String password = passwordInput.getText().toString();
        // Checked first so an empty field gets its own message instead of the length hint.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getActivity(), R.string.hint_password_empty);
            return;
        }

        // Length must be 6 to 14 characters inclusive: 5 or 15 characters show the invalid hint,
        // while 6 and 14 are accepted.
        if (password.length() < 6 || password.length() > 14) {
            ToastUtil.show(getActivity(), R.string.hint_password_invalid);
            return;
        }
        getForgetActivity().savePassword(password);
    }

    private ForgetPasswordActivity getForgetActivity() {
        // The cast requires the host to be ForgetPasswordActivity; any other host throws
        // ClassCastException on the first navigation or submit.
        return (ForgetPasswordActivity) getActivity();
    }

    private void initViews(View rootView) {
        prevButton = rootView.findViewById(R.id.prev);
        nextButton = rootView.findViewById(R.id.next);
        submitButton = rootView.findViewById(R.id.submit);
        visibilityToggle = rootView.findViewById(R.id.visible);
        passwordInput = rootView.findViewById(R.id.input);
        inputUnderline = rootView.findViewById(R.id.underline);
        // Tag 1 means masked and 2 means shown. toggleVisibility casts this tag to int, so it must
        // be set before the first click.
        visibilityToggle.setTag(1);

        bindListeners();
    }

    private void bindListeners() {
        prevButton.setOnClickListener(onButtonClickListener);
        nextButton.setOnClickListener(onButtonClickListener);
        submitButton.setOnClickListener(onButtonClickListener);
        visibilityToggle.setOnClickListener(onButtonClickListener);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText calls such as the one in resetPassword.
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inputUnderline.setBackgroundResource(hasFocus ? R.color.line_selected : R.color.line_normal);
            }
        });
    }

    private void toggleVisibility() {
        // Flips between the two tag states: 1 to 2 shows the text using the visible-password
        // variation, and 2 to 1 masks it again.
        int visible = (int) visibilityToggle.getTag();
        if (visible == 1) {
            visibilityToggle.setTag(2);
            visibilityToggle.setImageResource(R.mipmap.eye_visible);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            visibilityToggle.setTag(1);
            visibilityToggle.setImageResource(R.mipmap.eye_invisible);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    private void updateSubmitState() {
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            // Enabled state and alpha change together, and only on a transition, so typing more
            // characters into a non-empty field changes nothing here.
            if (submitButton.isEnabled()) {
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.2f);
            }
        } else if (!submitButton.isEnabled()) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forget_password_set, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the page pauses, pairing with the show in onResume.
        KeyboardUtil.hide(passwordInput);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested first so the keyboard opens on this field.
        passwordInput.requestFocus();
        KeyboardUtil.show(passwordInput);
    }

    public void resetPassword() {
        // Restores the masked tag, icon and input type before clearing, so the field starts
        // hidden. Clearing the text then disables submit through the text watcher.
        visibilityToggle.setTag(1);
        visibilityToggle.setImageResource(R.mipmap.eye_invisible);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setText("");
    }
}
