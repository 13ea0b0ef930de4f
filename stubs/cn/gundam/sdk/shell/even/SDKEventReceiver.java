// Stand-in for the UC game SDK: not the real SDK.
package cn.gundam.sdk.shell.even;

/** Receives the SDK's events in its methods marked with @Subscribe. */
public abstract class SDKEventReceiver {
}
