/*
 * Fragment screen for signing in or registering with a phone number and SMS code inside
 * LoginActivity, also offering WeChat login and a switch to account login. onCreateView inflates
 * the layout, then bindViews finds the controls, hides the placeholder image and attaches one
 * shared click listener, a checkbox listener and two text watchers. Requesting a code and
 * submitting validate the phone and code, then call the activity's sendVerificationCode or
 * loginBySms. Submit and WeChat login are both blocked until the agreement box is ticked. The
 * activity drives the send-code countdown through setSendCodeState and resets the form with
 * clearInputs.
 */
package app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.activity.CommonWebActivity;
import com.obrinex.axentclub.axentapp.activity.LoginActivity;
import com.obrinex.axentclub.axentapp.wxapi.WXEntryActivity;

import app.config.ApiConfig;
import app.util.KeyboardUtils;
import app.util.ToastUtil;

public class RegisterFragment extends BaseFragment {
    private ImageView backButton;
    private ImageView placeholderView;
    private TextView thirdPartyButton;
    private TextView wechatLoginButton;
    private TextView sendCodeButton;
    private TextView submitButton;
    private TextView userAgreementLink;
    private TextView privacyPolicyLink;
    private EditText phoneEdit;
    private EditText codeEdit;
    private CheckBox agreementCheckBox;
    /**
     * Mirrors the agreement checkbox and gates both submit and WeChat login.
     */
    private boolean agreedToTerms = false;

    private LoginActivity getLoginActivity() {
        return (LoginActivity) getActivity();
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.button_back);
        placeholderView = (ImageView) view.findViewById(R.id.network_login_placeholder);
        sendCodeButton = (TextView) view.findViewById(R.id.send_verification_code);
        submitButton = (TextView) view.findViewById(R.id.submit_button);
        userAgreementLink = (TextView) view.findViewById(R.id.user_agreement);
        privacyPolicyLink = (TextView) view.findViewById(R.id.privacy_policy);
        wechatLoginButton = (TextView) view.findViewById(R.id.login_wechat);
        thirdPartyButton = (TextView) view.findViewById(R.id.login_third_party);
        phoneEdit = (EditText) view.findViewById(R.id.phone);
        codeEdit = (EditText) view.findViewById(R.id.code);
        agreementCheckBox = (CheckBox) view.findViewById(R.id.agreement_checkbox);

        // INVISIBLE keeps the image's layout space while hiding it, and setListeners attaches no
        // listener to it.
        placeholderView.setVisibility(View.INVISIBLE);

        setListeners();
    }

    private void register() {
        String phone = phoneEdit.getText().toString();
        // The phone is validated before the code, so with both empty only the phone prompt shows.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(getActivity(), R.string.reg_phone_tips);
            return;
        }

        String verifyCode = codeEdit.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(getActivity(), R.string.reg_code_tips);
            return;
        }

        // Submitting calls the activity's loginBySms with the phone and code exactly as typed.
        getLoginActivity().loginBySms(phone, verifyCode);
    }

    private void sendRegisterCode() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(getActivity(), R.string.reg_phone_tips);
            return;
        }

        // Only an empty phone is rejected here; the activity sends the code request.
        getLoginActivity().sendVerificationCode(phone);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_back:
                    // Back here closes the whole login flow, whereas in LoginFragment back shows
                    // the phone login screen.
                    getLoginActivity().closeLogin();
                    break;
                case R.id.send_verification_code:
                    sendRegisterCode();
                    break;
                case R.id.user_agreement:
                    CommonWebActivity.start(getLoginActivity(), ApiConfig.userAgreementUrl, getString(R.string.user_agreement));
                    break;
                case R.id.privacy_policy:
                    CommonWebActivity.start(getLoginActivity(), ApiConfig.privacyPolicyUrl, getString(R.string.privacy_policy));
                    break;
                case R.id.submit_button:
                    if (!agreedToTerms) {
                        ToastUtil.show(getLoginActivity(), R.string.agree_policy);
                        return;
                    }
                    register();
                    break;
                case R.id.login_third_party:
                    // Switches the activity to account (password) login.
                    getLoginActivity().showAccountLogin();
                    break;
                case R.id.login_wechat:
                    // WeChat login gets the same agreement gate as submit, but it needs no typed
                    // fields.
                    if (!agreedToTerms) {
                        ToastUtil.show(getLoginActivity(), R.string.agree_policy);
                        return;
                    }
                    // Starts WeChat login with the LoginActivity as the context.
                    WXEntryActivity.launchForLogin(getLoginActivity());
                    break;
            }
        }
    };

    /**
     * Clearing the phone fires its watcher, which disables send-code unless a countdown is
     * running. The label reset restores the get-code text that countdown updates may have
     * replaced, while the enabled state is left to the watcher and the activity.
     */
    public void clearInputs() {
        phoneEdit.setText("");
        codeEdit.setText("");
        sendCodeButton.setText(R.string.get_code);
    }

    private void setListeners() {
        backButton.setOnClickListener(buttonClickListener);
        sendCodeButton.setOnClickListener(buttonClickListener);
        submitButton.setOnClickListener(buttonClickListener);
        userAgreementLink.setOnClickListener(buttonClickListener);
        privacyPolicyLink.setOnClickListener(buttonClickListener);
        wechatLoginButton.setOnClickListener(buttonClickListener);
        thirdPartyButton.setOnClickListener(buttonClickListener);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreedToTerms = isChecked;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // During the activity's countdown the watcher leaves send-code untouched, so
                // typing cannot cut the countdown short. Otherwise the button is enabled exactly
                // when the phone is non-empty.
                if (!getLoginActivity().isCountingDown()) {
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
     * Flips only when the state changes. For example, a filled phone with an empty code gives
     * disabled at alpha 0.2, and both filled gives enabled at alpha 1.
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

    /**
     * A non-empty timing string replaces the label; null or empty only changes the enabled state,
     * which is how the phone watcher calls it.
     */
    public void setSendCodeState(boolean enable, String timing) {
        if (!TextUtils.isEmpty(timing)) {
            sendCodeButton.setText(timing);
        }
        sendCodeButton.setEnabled(enable);
    }

    @Override
    public void onResume() {
        super.onResume();
        phoneEdit.requestFocus();
        // Focus and keyboard on each resume; onPause hides the keyboard again.
        KeyboardUtils.showKeyboard(phoneEdit);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.register_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(phoneEdit);
    }
}
