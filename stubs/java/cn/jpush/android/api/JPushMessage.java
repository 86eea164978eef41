/*
 * Stand-in for the JPush SDK, which no registry serves: the result of a tag, alias or mobile
 * number operation, as handed to the JPushMessageReceiver operator callbacks (the app passes it on
 * to the base class only).
 */
package cn.jpush.android.api;

public class JPushMessage {
}
