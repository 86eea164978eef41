/*
 * Runs the password-reset form: a phone field, a verification-code field, a send-code button and a
 * reset button, all of which hand the real work to the hosting ForgetPasswordActivity. The empty
 * checks happen here and show a toast naming the missing value. Edits to the phone field toggle
 * the send-code button only while the activity reports that no code has been sent. After that, the
 * button state is left to whatever calls setSendCodeState. Every edit in either field also
 * refreshes the reset button through updateButtonState.
 */
package com.obrinex.axentclub.axentapp.fragment;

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
import com.obrinex.axentclub.axentapp.util.KeyboardUtil;
import com.obrinex.axentclub.axentapp.util.ToastUtil;

/**
 * 忘记密码界面。
 */
public class ForgetPasswordFragment extends BaseFragment {

  private ImageView backButton;
  private ImageView closeButton;
  private TextView sendCodeButton;
  private TextView resetButton;
  /**
   * Bound to the phone_input view; passwordInput below is bound to code_input and holds the
   * verification code.
   */
  private EditText accountInput;
  private EditText passwordInput;

  private ForgetPasswordActivity getForgetPasswordActivity() {
    return (ForgetPasswordActivity) getActivity();
  }

  private void initViews(View view) {
    backButton = (ImageView) view.findViewById(R.id.back);
    closeButton = (ImageView) view.findViewById(R.id.help);
    sendCodeButton = (TextView) view.findViewById(R.id.send_code);
    resetButton = (TextView) view.findViewById(R.id.reset);
    accountInput = (EditText) view.findViewById(R.id.phone_input);
    passwordInput = (EditText) view.findViewById(R.id.code_input);
    bindListeners();
  }

  /**
   * Back and the view with id help both return through goBack.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch(view.getId()) {
        case R.id.back:
        case R.id.help:
          getForgetPasswordActivity().goBack();
          break;
        case R.id.send_code:
          sendVerificationCode();
          break;
        case R.id.reset:
          attemptReset();
          break;
        default:
          break;
      }
    }
  };

  /**
   * 处理重置密码事件。
   */
  private void attemptReset() {
    // The phone is checked before the code, so when the phone is empty only the phone toast
    // appears.
    String account = accountInput.getText().toString();
    if (TextUtils.isEmpty(account)) {
      ToastUtil.show(getActivity(), R.string.phone_number_occurs_null);
      return;
    }
    String password = passwordInput.getText().toString();
    if (TextUtils.isEmpty(password)) {
      ToastUtil.show(getActivity(), R.string.code_occurs_null);
      return;
    }

    // The activity receives the phone number and code exactly as typed.
    getForgetPasswordActivity().resetPassword(account, password);
  }

  /**
   * Requesting a code needs only the phone; the code field is not read.
   */
  private void sendVerificationCode() {
    String phone = accountInput.getText().toString();
    if (TextUtils.isEmpty(phone)) {
      ToastUtil.show(getActivity(), R.string.phone_number_occurs_null);
      return;
    }

    getForgetPasswordActivity().sendCode(phone);
  }

  private void bindListeners() {
    backButton.setOnClickListener(clickListener);
    closeButton.setOnClickListener(clickListener);
    sendCodeButton.setOnClickListener(clickListener);
    resetButton.setOnClickListener(clickListener);
    accountInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Once a code has been sent, typing does not change the send-code button. Before that,
        // clearing the phone disables it and any text enables it, and the null argument keeps the
        // current label.
        if (!getForgetPasswordActivity().isCodeSent()) {
          setSendCodeState(!TextUtils.isEmpty(charSequence), null);
        }
        updateButtonState();
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
    passwordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        updateButtonState();
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
  }

  /**
   * Example: with the phone filled and the code empty, the reset button is disabled and dimmed to
   * 0.2 alpha. The early returns skip redundant calls when the state already matches.
   */
  private void updateButtonState() {
    String account = accountInput.getText().toString();
    String password = passwordInput.getText().toString();
    if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
      if (!resetButton.isEnabled()) {
        return;
      }
      resetButton.setEnabled(false);
      resetButton.setAlpha(0.2f);
    } else {
      if (resetButton.isEnabled()) {
        return;
      }
      resetButton.setEnabled(true);
      resetButton.setAlpha(1f);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
    initViews(view);
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    KeyboardUtil.hideKeyboard(accountInput);
  }

  @Override
  public void onResume() {
    super.onResume();
    accountInput.requestFocus();
    KeyboardUtil.showKeyboard(accountInput);
  }

  /**
   * 设置 发送验证码 按钮状态。
   */
  public void setSendCodeState(boolean resend, String seconds) {
    if (!TextUtils.isEmpty(seconds)) {
      sendCodeButton.setText(seconds);
    }
    sendCodeButton.setEnabled(resend);
  }
}
