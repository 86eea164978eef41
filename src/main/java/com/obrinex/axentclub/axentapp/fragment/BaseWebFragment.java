package com.obrinex.axentclub.axentapp.fragment;

import com.obrinex.axentclub.axentapp.util.MessageUtils;
import com.obrinex.axentclub.axentapp.widget.CustomWebView.WebMessageListener;

/**
 * 所有提供H5功能的 Fragment 的基类.
 */
public class BaseWebFragment extends BaseTopBarFragment implements WebMessageListener {
  /**
   * 页面加载完成的回调函数.
   */
  @Override
  public void onPageLoaded() {

  }

  /**
   * 客户端接收到H5请求的事件。
   *
   * @param event 事件名。
   * @param message 需传递到客户端的数据。
   * @param callback 要执行的回调。
   */
  @Override
  public void onEvent(String event, String message, String callback) {

  }

  /**
   * 客户端收到H5页面发送的消息。
   *
   * @param type 发送的消息类型。
   */
  @Override
  public void onMessage(String type) {
    // Every message type is handed to MessageUtils with the host activity. onPageLoaded and
    // onEvent do nothing unless a subclass overrides them.
    MessageUtils.handleMessage(getActivity(), type);
  }
}
