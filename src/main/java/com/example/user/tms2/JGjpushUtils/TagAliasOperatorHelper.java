/*
 * A single static int that starts at 1 and can be read and changed by any class.
 */
package com.example.user.tms2.JGjpushUtils;

/**
 * 极光推送设置别名用的序号
 */
public class TagAliasOperatorHelper {
    public static int sequence = 1;
}
