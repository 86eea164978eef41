/*
 * Collects an account name and password, checks that neither is empty, and hands them to the
 * hosting LoginActivity, which the code reaches by casting getActivity. onCreateView inflates the
 * layout, and initViews looks up the views and then binds one shared click listener plus a text
 * watcher on each input. After every edit, updateLoginButtonState enables the login button when
 * both fields have text and disables it otherwise. onResume focuses the account field and shows
 * the keyboard, and onPause hides it again.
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
import com.obrinex.axentclub.axentapp.activity.LoginActivity;
import com.obrinex.axentclub.axentapp.util.KeyboardUtil;
import com.obrinex.axentclub.axentapp.util.ToastUtil;

/**
 * 账号登录功能。
 */
public class AccountLoginFragment extends BaseFragment {

  private ImageView backButton;
  private ImageView helpButton;
  private TextView loginButton;
  private TextView forgotPasswordView;
  private EditText accountInput;
  private EditText passwordInput;

  /**
   * The cast fails with a ClassCastException if this fragment is hosted by any activity other than
   * LoginActivity.
   */
  private LoginActivity getLoginActivity() {
    return (LoginActivity) getActivity();
  }

  /**
   * Assigns every field before calling bindListeners, because the listeners are attached to these
   * same views.
   */
  private void initViews(View view) {
    backButton = (ImageView) view.findViewById(R.id.back);
    helpButton = (ImageView) view.findViewById(R.id.help);
    loginButton = (TextView) view.findViewById(R.id.login);
    forgotPasswordView = (TextView) view.findViewById(R.id.forget_password);
    accountInput = (EditText) view.findViewById(R.id.account_input);
    passwordInput = (EditText) view.findViewById(R.id.password_input);
    bindListeners();
  }

  /**
   * One listener serves all four clickable views and dispatches on the view id. The help view
   * calls close on the activity, and forgot-password starts ForgetPasswordActivity with the login
   * activity as its context.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch(view.getId()) {
        case R.id.back:
          getLoginActivity().goBack();
          break;
        case R.id.help:
          getLoginActivity().close();
          break;
        case R.id.login:
          attemptLogin();
          break;
        case R.id.forget_password:
          ForgetPasswordActivity.start(getLoginActivity());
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
    // The account is checked before the password, so when both are empty only the account toast
    // appears. Whitespace-only text passes, because TextUtils.isEmpty checks only length.
    String account = accountInput.getText().toString();
    if (TextUtils.isEmpty(account)) {
      ToastUtil.show(getActivity(), R.string.account_occurs_null);
      return;
    }
    String password = passwordInput.getText().toString();
    if (TextUtils.isEmpty(password)) {
      ToastUtil.show(getActivity(), R.string.password_occurs_null);
      return;
    }

    // Both values reach the activity exactly as typed, without trimming.
    getLoginActivity().loginWithAccount(account, password);
  }

  private void bindListeners() {
    backButton.setOnClickListener(clickListener);
    helpButton.setOnClickListener(clickListener);
    loginButton.setOnClickListener(clickListener);
    forgotPasswordView.setOnClickListener(clickListener);
    // Only onTextChanged does any work; the before and after hooks are empty because the check
    // needs only the current text.
    accountInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        updateLoginButtonState();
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
        updateLoginButtonState();
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
  }

  /**
   * Reads both fields rather than just the one that changed, so an edit in either field is judged
   * against the current pair. Example: account "a" with an empty password disables the button and
   * dims it to 0.2 alpha; typing "x" as the password enables it at full alpha. The early returns
   * skip redundant calls when the state already matches.
   */
  private void updateLoginButtonState() {
    String account = accountInput.getText().toString();
    String password = passwordInput.getText().toString();
    if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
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
    View view = inflater.inflate(R.layout.fragment_account_login, container, false);
    initViews(view);
    return view;
  }

  /**
   * Hiding the keyboard here means it does not stay up after the fragment leaves the screen;
   * onResume shows it again on the account field.
   */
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
   * Setting the fields to empty fires both text watchers, so as a side effect the login button
   * ends up disabled and dimmed.
   */
  public void clearInputs() {
    accountInput.setText("");
    passwordInput.setText("");
  }
}
