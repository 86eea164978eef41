/*
 * Fragment screen for signing in with a phone number and password inside LoginActivity.
 * onCreateView inflates the layout, then bindViews finds the controls and setListeners routes
 * every click through one shared listener. It also mirrors the agreement checkbox into
 * agreedToTerms and watches both text fields. A submit first requires the checkbox, then non-empty
 * fields, before calling the activity's loginByPassword. Other controls switch to phone login,
 * close the login flow, open the agreement or privacy page in CommonWebActivity, or launch the
 * forgot-password screen. The activity can wipe both fields through clearInputs.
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
import com.obrinex.axentclub.axentapp.activity.ForgetPasswordActivity;
import com.obrinex.axentclub.axentapp.activity.LoginActivity;

import app.config.ApiConfig;
import app.util.KeyboardUtils;
import app.util.ToastUtil;

public class LoginFragment extends BaseFragment {
    private ImageView backButton;
    private ImageView thirdPartyButton;
    private TextView submitButton;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView forgetPasswordLink;
    private TextView userAgreementLink;
    private TextView privacyPolicyLink;
    private CheckBox agreementCheckBox;
    /**
     * Set only by the checkbox listener; it stays false until the user checks the box, and submit
     * is refused while it is false.
     */
    private boolean agreedToTerms = false;

    /**
     * Assumes a LoginActivity host; any other host makes the cast throw.
     */
    private LoginActivity getLoginActivity() {
        return (LoginActivity) getActivity();
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.button_back);
        thirdPartyButton = (ImageView) view.findViewById(R.id.network_login_placeholder);
        submitButton = (TextView) view.findViewById(R.id.submit_button);
        forgetPasswordLink = (TextView) view.findViewById(R.id.forget_password);
        phoneEdit = (EditText) view.findViewById(R.id.phone_input);
        passwordEdit = (EditText) view.findViewById(R.id.password_input);
        userAgreementLink = (TextView) view.findViewById(R.id.user_agreement);
        privacyPolicyLink = (TextView) view.findViewById(R.id.privacy_policy);
        agreementCheckBox = (CheckBox) view.findViewById(R.id.agreement_checkbox);
        // Must run after all lookups above, since setListeners uses every bound view.
        setListeners();
    }

    private void attemptLogin() {
        String phone = phoneEdit.getText().toString();
        // An empty phone wins over an empty password: only the phone prompt is shown and the
        // password is not checked.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(getActivity(), R.string.input_phone_number);
            return;
        }
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getActivity(), R.string.input_secret);
            return;
        }
        // Credentials are passed exactly as typed; whitespace counts as non-empty.
        getLoginActivity().loginByPassword(phone, password);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_back:
                    // Back returns to the activity's phone login screen rather than leaving the
                    // activity.
                    getLoginActivity().showPhoneLogin();
                    break;
                case R.id.network_login_placeholder:
                    // The placeholder image ends the whole login flow.
                    getLoginActivity().closeLogin();
                    break;
                case R.id.user_agreement:
                    // The page title reuses the string resource that labels the link.
                    CommonWebActivity.start(getLoginActivity(), ApiConfig.userAgreementUrl, getString(R.string.user_agreement));
                    break;
                case R.id.privacy_policy:
                    CommonWebActivity.start(getLoginActivity(), ApiConfig.privacyPolicyUrl, getString(R.string.privacy_policy));
                    break;
                case R.id.submit_button:
                    // The agreement gate comes before the field checks. With nothing typed and the
                    // box unchecked, the user sees only the agree-policy toast. Here return and
                    // break both simply end onClick.
                    if (!agreedToTerms) {
                        ToastUtil.show(getLoginActivity(), R.string.agree_policy);
                        return;
                    }
                    attemptLogin();
                    break;
                case R.id.forget_password:
                    ForgetPasswordActivity.launch(getLoginActivity());
                    break;
            }
        }
    };

    private void setListeners() {
        backButton.setOnClickListener(buttonClickListener);
        thirdPartyButton.setOnClickListener(buttonClickListener);
        submitButton.setOnClickListener(buttonClickListener);
        forgetPasswordLink.setOnClickListener(buttonClickListener);
        userAgreementLink.setOnClickListener(buttonClickListener);
        privacyPolicyLink.setOnClickListener(buttonClickListener);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking clears the flag again, so the gate always follows the current box
                // state.
                agreedToTerms = isChecked;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers call the same check, so a change to either field re-evaluates the
                // pair.
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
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
     * Flips the button only on a state change. For example, phone "13800000000" with an empty
     * password gives disabled at alpha 0.2, and typing one password character enables it at alpha
     * 1.
     */
    private void updateSubmitButton() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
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
        phoneEdit.requestFocus();
        KeyboardUtils.showKeyboard(phoneEdit);
    }

    public void clearInputs() {
        // setText fires the text watchers, so clearing also disables the submit button through
        // updateSubmitButton.
        phoneEdit.setText("");
        passwordEdit.setText("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_check_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the keyboard shown in onResume, so the keyboard does not linger after the
        // fragment is paused.
        KeyboardUtils.hideKeyboard(phoneEdit);
    }
}
