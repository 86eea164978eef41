/*
 * Collects a new password and hands it to the hosting ForgetPasswordActivity, which every button,
 * and submit itself, reaches by casting getActivity(). Each edit runs updateSubmitState, so the
 * submit button is enabled only while the field holds text. submit then checks the length before
 * calling submitPasswordReset. The visibility toggle keeps its state in its own view tag, where 1
 * goes with the masked input type and 2 with the visible one, and resetInput returns both the tag
 * and the input type to masked and clears the text.
 */
package app.fragment;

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

import app.util.KeyboardUtils;
import app.util.ToastUtil;

/**
 * 密码输入界面
 */
public class PasswordInputFragment extends BaseFragment {
    /**
     * Recolored by the focus listener in bindListeners.
     */
    private View inputUnderline;
    private EditText passwordInput;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView submitButton;
    private ImageView passwordToggle;

    /**
     * Empty input and lengths outside 6 to 14 characters each show a toast and stop. For example,
     * 5 characters fails the second check, while 6 and 14 both pass. Only input that passes both
     * checks reaches the activity.
     */
    private void submit() {
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getActivity(), 2131493079);
            return;
        }
        if (password.length() < 6 || password.length() > 14) {
            ToastUtil.show(getActivity(), 2131493078);
            return;
        }
        getPasswordActivity().submitPasswordReset(password);
    }

    /**
     * Unchecked cast, so the host must be a ForgetPasswordActivity. When the fragment is detached,
     * getActivity() returns null and the caller's method call on the result fails.
     */
    private ForgetPasswordActivity getPasswordActivity() {
        return (ForgetPasswordActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View fragmentView = inflater.inflate(2131296359, container, false);
        initViews(fragmentView);
        return fragmentView;
    }

    private void initViews(View fragmentView) {

        backButton = (ImageView) fragmentView.findViewById(R.id.iv_back);
        closeButton = (ImageView) fragmentView.findViewById(R.id.iv_close);
        submitButton = (TextView) fragmentView.findViewById(R.id.tv_submit);
        passwordToggle = (ImageView) fragmentView.findViewById(R.id.iv_switch_password);
        passwordInput = (EditText) fragmentView.findViewById(R.id.et_password);
        inputUnderline = fragmentView.findViewById(R.id.v_input_underline);
        // Tag 1 marks the field as masked. togglePasswordVisibility unboxes this tag, so it must
        // be set before the toggle can be clicked.
        passwordToggle.setTag(1);
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);

        // Keeps the submit button's enabled state in step with the field, including after
        // resetInput clears it.
        passwordInput.addTextChangedListener(new TypeWatcher());
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputUnderline.setBackgroundResource(2131099761);
                } else {
                    inputUnderline.setBackgroundResource(2131099760);
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener instance serves all four views, so it tells them apart by view id; any
            // other id falls through and does nothing.
            switch (v.getId()) {
                case R.id.iv_back:
                    getPasswordActivity().backToRequestStep();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
                case R.id.iv_close:
                    getPasswordActivity().closeActivity();
                    break;
                case R.id.iv_switch_password:
                    togglePasswordVisibility();
                    break;

                default:
                    break;
            }

        }
    };

    private void togglePasswordVisibility() {
        // The tag holds an Integer, so the cast unboxes. Tag 1 switches to visible-password input
        // and tag 2 switches back to masked, flipping the icon each time.
        if ((Integer) passwordToggle.getTag() == 1) {
            passwordToggle.setTag(2);
            passwordToggle.setImageResource(2131427370);
            // setInputType replaces the whole type, so the text class flag has to be combined with
            // the variation.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordToggle.setTag(1);
            passwordToggle.setImageResource(2131427369);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard shown here is hidden again in onPause.
        passwordInput.requestFocus();
        KeyboardUtils.showKeyboard(passwordInput);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(passwordInput);
    }

    /**
     * Changes the button only when its enabled state has to flip, so repeated edits that leave
     * text present do nothing. A disabled button is faded to 0.2 alpha and an enabled one is
     * restored to full opacity.
     */
    private void updateSubmitState() {
        String userName = passwordInput.getText().toString();
        if (TextUtils.isEmpty(userName)) {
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

    //输入监控类
    private class TypeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs on every edit, so the button state follows the current content.
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The setText call fires the TypeWatcher, which disables the submit button because the field
     * is now empty.
     */
    public void resetInput() {
        passwordToggle.setTag(1);
        passwordToggle.setImageResource(2131427369);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setText("");
    }
}
