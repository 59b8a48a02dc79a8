// Stand-in for ShareSDK's WXMediaMessage (cn.sharesdk.wechat.utils): a message from WeChat. The
// app only receives it in empty hooks.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
}
