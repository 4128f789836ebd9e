/*
 * Builds the update dialog's HTML: a size line when an update exists with a positive size, then
 * the escaped release notes.
 */
package com.draroren.carassist.bt.dialog.update;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.draroren.carassist.bt.common.update.UpdateEntity;

/**
 * Builds the HTML text of the update dialog from an update check result.
 */
public class UpdateInfoFormatter {

    public static String format(Context context, UpdateEntity info) {
        StringBuilder content = new StringBuilder();
        if (info.isHasUpdate() && info.getSize() > 0) {
            content.append("新版本大小：")
                    .append(Formatter.formatShortFileSize(context, info.getSize()))
                    .append("<br>");
        }
        if (!TextUtils.isEmpty(info.getUpdateContent())) {
            // Escaping comes before the newline swap, so the inserted <br> tags stay as markup
            // while any markup in the notes shows as text.
            content.append(TextUtils.htmlEncode(info.getUpdateContent()).replace("\n", "<br>"));
        }
        return content.toString();
    }
}
