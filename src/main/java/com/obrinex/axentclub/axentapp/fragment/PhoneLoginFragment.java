/*
 * Runs the login screen that uses a phone number and a verification code. The same screen also
 * links to the user agreement, WeChat login and the account-password mode. Clicks go through one
 * listener, which either validates the input and forwards it to the hosting LoginActivity or
 * starts another activity. Phone edits toggle the send-code button until the activity reports that
 * a code was sent, and edits in either field toggle the login button. resetInputs and
 * setSendCodeState are the public entry points for clearing the form and for setting the send-code
 * label and enabled state.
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
import com.obrinex.axentclub.axentapp.activity.CommonWebActivity;
import com.obrinex.axentclub.axentapp.activity.LoginActivity;
import com.obrinex.axentclub.axentapp.config.UrlConstants;
import com.obrinex.axentclub.axentapp.util.KeyboardUtil;
import com.obrinex.axentclub.axentapp.util.ToastUtil;
import com.obrinex.axentclub.axentapp.wxapi.WXEntryActivity;

/**
 * 手机登录功能。
 */
public class PhoneLoginFragment extends BaseFragment {

  private ImageView backButton;
  private ImageView closeButton;
  private TextView sendCodeButton;
  private TextView loginButton;
  private TextView agreementButton;
  private TextView wechatButton;
  private TextView switchModeButton;
  private EditText phoneInput;
  private EditText codeInput;

  private LoginActivity getLoginActivity() {
    return (LoginActivity) getActivity();
  }

  private void initViews(View view) {
    backButton = (ImageView) view.findViewById(R.id.back);
    closeButton = (ImageView) view.findViewById(R.id.help);
    sendCodeButton = (TextView) view.findViewById(R.id.send_code);
    loginButton = (TextView) view.findViewById(R.id.login);
    agreementButton = (TextView) view.findViewById(R.id.user_agreement);
    wechatButton = (TextView) view.findViewById(R.id.wechat_login);
    switchModeButton = (TextView) view.findViewById(R.id.account_login);
    phoneInput = (EditText) view.findViewById(R.id.phone_input);
    codeInput = (EditText) view.findViewById(R.id.code_input);

    // The close view is hidden and is never given the click listener, so on this screen only back
    // leaves the activity.
    closeButton.setVisibility(View.INVISIBLE);
    bindListeners();
  }

  /**
   * Back calls close on the whole login activity. account_login switches to the account mode
   * through switchMode.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch(view.getId()) {
        case R.id.back:
          getLoginActivity().close();
          break;
        case R.id.send_code:
          sendVerificationCode();
          break;
        case R.id.login:
          attemptLogin();
          break;
        case R.id.user_agreement:
          CommonWebActivity.start(getLoginActivity(), UrlConstants.agreementUrl,
              getString(R.string.user_agreement_title));
          break;
        case R.id.wechat_login:
          WXEntryActivity.start(getLoginActivity());
          break;
        case R.id.account_login:
          getLoginActivity().switchMode();
          break;
        default:
          break;
      }
    }
  };

  /**
   * 处理登录事件。
   */
  private void attemptLogin() {
    // The phone is checked before the code, so when both are empty only the phone toast appears;
    // whitespace-only text passes the check.
    String phone = phoneInput.getText().toString();
    if (TextUtils.isEmpty(phone)) {
      ToastUtil.show(getActivity(), R.string.phone_number_occurs_null);
      return;
    }
    String code = codeInput.getText().toString();
    if (TextUtils.isEmpty(code)) {
      ToastUtil.show(getActivity(), R.string.code_occurs_null);
      return;
    }

    // The activity receives both values exactly as typed.
    getLoginActivity().loginWithCode(phone, code);
  }

  /**
   * Requesting a code needs only the phone; the code field is not read.
   */
  private void sendVerificationCode() {
    String phone = phoneInput.getText().toString();
    if (TextUtils.isEmpty(phone)) {
      ToastUtil.show(getActivity(), R.string.phone_number_occurs_null);
      return;
    }

    getLoginActivity().sendCode(phone);
  }

  private void bindListeners() {
    backButton.setOnClickListener(clickListener);
    sendCodeButton.setOnClickListener(clickListener);
    loginButton.setOnClickListener(clickListener);
    agreementButton.setOnClickListener(clickListener);
    wechatButton.setOnClickListener(clickListener);
    switchModeButton.setOnClickListener(clickListener);
    phoneInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Once a code has been sent, typing does not change the send-code button. Before that, an
        // empty phone disables it and any text enables it, and the null argument keeps the current
        // label.
        if (!getLoginActivity().isCodeSent()) {
          setSendCodeState(!TextUtils.isEmpty(charSequence), null);
        }
        updateButtonState();
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
    codeInput.addTextChangedListener(new TextWatcher() {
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
   * Reads both fields on every edit. Example: phone "1" with an empty code disables the login
   * button at 0.2 alpha; typing a code enables it at full alpha. The early returns skip redundant
   * calls when the state already matches.
   */
  private void updateButtonState() {
    String phone = phoneInput.getText().toString();
    String code = codeInput.getText().toString();
    if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
      if (!loginButton.isEnabled()) {
        return;
      }
      loginButton.setEnabled(false);
      loginButton.setAlpha(0.2f);
    } else {
      if (loginButton.isEnabled()) {
        return;
      }
      loginButton.setEnabled(true);
      loginButton.setAlpha(1f);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_phone_login, container, false);
    initViews(view);
    return view;
  }

  /**
   * Hiding the keyboard here means it does not stay up after the fragment leaves the screen;
   * onResume shows it again on the phone field.
   */
  @Override
  public void onPause() {
    super.onPause();
    KeyboardUtil.hideKeyboard(phoneInput);
  }

  @Override
  public void onResume() {
    super.onResume();
    phoneInput.requestFocus();
    KeyboardUtil.showKeyboard(phoneInput);
  }

  /**
   * Clearing the fields fires the text watchers, which disables the login button and, if no code
   * has been sent, the send-code button too. The label is restored to its default afterwards,
   * because the watcher passes null and leaves the text unchanged.
   */
  public void resetInputs() {
    phoneInput.setText("");
    codeInput.setText("");
    sendCodeButton.setText(R.string.send_verification_code);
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
