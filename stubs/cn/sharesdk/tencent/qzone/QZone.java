package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for ShareSDK's QZone platform (not served by any registry): only its name is used.
 */
public class QZone {
    public static final String NAME = "QZone";
}
