package com.example.user.tms2.http;

/**
 * 安装包下载；升级时由浏览器打开下载地址
 */
public class DownManager {
}
