/*
 * Exposes the Android Enter key code as a shared static field.
 */
package com.rendanix.util;

import android.view.KeyEvent;

public class KeyBoardUtil {
  public static Integer KEY_ENTER_CODE = KeyEvent.KEYCODE_ENTER;
}
