/*
 * Stand-in for the JPush SDK, which no registry serves: the result of a command, as handed to
 * JPushMessageReceiver.onCommandResult (the app only logs it).
 */
package cn.jpush.android.api;

public class CmdMessage {
}
