package com.zaltaro.sdk;

/**
 * YouaiSDK 只把它用作一个字段的类型
 */
public class FileCheck {
}
