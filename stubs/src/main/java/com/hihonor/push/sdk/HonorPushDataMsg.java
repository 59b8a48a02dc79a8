// Stand-in for Honor push's HonorPushDataMsg (com.hihonor.push.sdk): a pushed data message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
}
