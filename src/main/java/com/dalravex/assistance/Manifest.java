/*
 * Declares a single permission-name string constant, nested in a permission class, for custom push
 * broadcasts.
 */
package com.dalravex.assistance;

public final class Manifest {
  public static final class permission {
    /**
     * 极光推送用于过滤自定义推送广播消息的权限
     */
    public static final String JPUSH_MESSAGE = "com.dalravex.assistance.sgai.permission.JPUSH_MESSAGE";
  }
}
