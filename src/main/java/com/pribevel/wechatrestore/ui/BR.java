/*
 * Declares one public integer constant, _all, fixed at zero.
 */
package com.pribevel.wechatrestore.ui;

public class BR {
  public static final int _all = 0;
}
