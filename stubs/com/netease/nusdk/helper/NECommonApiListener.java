/*
 * Stand-in for the channel framework (com.netease.nusdk), which loads the channel plug-in and is not
 * served here. Only the methods the plug-in implements.
 */
package com.netease.nusdk.helper;

public interface NECommonApiListener {
}
