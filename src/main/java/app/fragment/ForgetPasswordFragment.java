/*
 * Fragment screen for resetting a password by phone number and SMS code, acting as the view for
 * ForgetPasswordActivity, which it reaches by casting getActivity(). onCreateView inflates the
 * layout, then bindViews wires the controls to one shared click listener and two text watchers.
 * Requesting a code and submitting both validate the fields, then hand off to the activity. The
 * activity drives the send-code button's countdown text back through setSendCodeState. Each
 * keystroke recomputes whether submit is enabled, and the keyboard is shown on resume and hidden
 * on pause.
 */
package app.fragment;

import android.os.Bundle;
import android.text.Editable;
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

import app.util.KeyboardUtils;
import app.util.ToastUtil;

public class ForgetPasswordFragment extends BaseFragment {
    private ImageView backButton;
    private ImageView thirdPartyButton;
    private TextView sendCodeButton;
    private TextView submitButton;
    private EditText phoneEdit;
    private EditText codeEdit;

    /**
     * Assumes the host is a ForgetPasswordActivity; any other host makes this cast throw
     * ClassCastException.
     */
    private ForgetPasswordActivity getForgetPasswordActivity() {
        return (ForgetPasswordActivity) getActivity();
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.button_back);
        thirdPartyButton = (ImageView) view.findViewById(R.id.network_login_placeholder);
        sendCodeButton = (TextView) view.findViewById(R.id.send_verification_code);
        submitButton = (TextView) view.findViewById(R.id.button_submit);
        phoneEdit = (EditText) view.findViewById(R.id.phone);
        codeEdit = (EditText) view.findViewById(R.id.code);
        // Listeners are attached only after every field above is assigned, because setListeners
        // dereferences each of them.
        setListeners();
    }

    private void resetPassword() {
        String phone = phoneEdit.getText().toString();
        // The phone is checked first, so with both fields empty only the phone prompt appears and
        // the code check is not reached.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(getActivity(), R.string.reg_phone_tips);
            return;
        }

        String verifyCode = codeEdit.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(getActivity(), R.string.reg_code_tips);
            return;
        }

        // Both values go to the activity as typed, with no trimming or format check, so a
        // whitespace-only entry counts as non-empty.
        getForgetPasswordActivity().setAccount(phone, verifyCode);
    }

    private void sendVerificationCode() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(getActivity(), R.string.reg_phone_tips);
            return;
        }

        // This method only guards against an empty phone; the activity makes the actual request.
        getForgetPasswordActivity().requestVerifyCode(phone);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_verification_code:
                    sendVerificationCode();
                    break;
                // The placeholder image and the back button both close the activity.
                case R.id.network_login_placeholder:
                    getForgetPasswordActivity().closeActivity();
                    break;
                case R.id.button_back:
                    getForgetPasswordActivity().closeActivity();
                    break;
                case R.id.button_submit:
                    resetPassword();
                    break;
            }
        }
    };

    private void setListeners() {
        backButton.setOnClickListener(buttonClickListener);
        thirdPartyButton.setOnClickListener(buttonClickListener);
        sendCodeButton.setOnClickListener(buttonClickListener);
        submitButton.setOnClickListener(buttonClickListener);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the activity's countdown runs, the watcher leaves the button alone, so
                // typing cannot re-enable it mid-countdown. Otherwise the button is enabled
                // exactly when the phone field is non-empty, and the null timing keeps the current
                // label.
                if (!getForgetPasswordActivity().isCountingDown()) {
                    setSendCodeState(!TextUtils.isEmpty(s), null);
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Changes the button only when its state must flip. Either field empty gives disabled at alpha
     * 0.2, and both filled gives enabled at full opacity. For example, a filled phone with an
     * empty code gives disabled.
     */
    private void updateSubmitButton() {
        String phone = phoneEdit.getText().toString();
        String verifyCode = codeEdit.getText().toString();

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)) {
            if (submitButton.isEnabled()) {
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.2f);
            }
        } else {
            if (!submitButton.isEnabled()) {
                submitButton.setEnabled(true);
                submitButton.setAlpha(1f);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard on every resume let the user type the phone straight away; onPause
        // hides the keyboard again.
        phoneEdit.requestFocus();
        KeyboardUtils.showKeyboard(phoneEdit);
    }

    /**
     * Called for the countdown. A non-empty timing string replaces the label, while null or empty
     * keeps the existing text and only sets the enabled state.
     */
    public void setSendCodeState(boolean enable, String timing) {
        if (!TextUtils.isEmpty(timing)) {
            sendCodeButton.setText(timing);
        }
        sendCodeButton.setEnabled(enable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.forget_password_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(phoneEdit);
    }
}
