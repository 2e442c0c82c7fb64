/*
 * Its only routine sets no globals and returns an empty string.
 */
package com.obtafen.sketch.avatar.creator;

/** Code module whose process globals main initialises; it holds nothing that the app calls. */
public class detecter {
public static String _process_globals() throws Exception{
return "";
}
}
