/*
 * Copies text to and reads text from the clipboard of the current Unity activity. Each method
 * looks the clipboard service up again and keeps it in the shared static field.
 */
package com.jalroto.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class ClipboardTools {

    public static ClipboardManager clipboard;

    /**
     * Puts the text on the clipboard as a single plain-text clip labelled "data", replacing the
     * previous primary clip.
     */
    public static void copyTextToClipboard(String texts) throws Exception {
        clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        ClipData clipData = ClipData.newPlainText("data", texts);
        // 把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clipData);
    }

    public static String getTextFromClipboard() {
        clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Gives the first item's text only if the clip says it holds plain text. Otherwise it
        // returns the literal string "null", not a Java null.
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData clipData = clipboard.getPrimaryClip();
                ClipData.Item item = clipData.getItemAt(0);
                return item.getText().toString();
            }
        }
        return "null";
    }
}
