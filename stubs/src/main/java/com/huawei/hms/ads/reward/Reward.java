// Stand-in for Huawei's ads kit Reward (com.huawei.hms.ads.reward): what a watched ad gives. The
// stand-in never gives one.
package com.huawei.hms.ads.reward;

public class Reward {
}
