/*
 * Kinds of media object returned by overrides of MediaObject.getType.
 */
package com.lanvilio.videophone.common.wrapper;

public enum  Type {
    EXCEL,
    WORD,
    PDF,
    SNAILITEM,
    TEXT,
    URIIMAGE,
    ALBUM,
    VIDEO,
    AUDIO,
    COMPRESSED,
    APK,
    OTHER,
}
