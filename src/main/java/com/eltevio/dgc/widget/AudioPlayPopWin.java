package com.eltevio.dgc.widget;

/**
 * 语音播放窗口
 */
public class AudioPlayPopWin {
}
