package com.cytebex.protocol.event;

/**
 * 显示分享分弹窗
 */
public class ShowShareDialog {
}
