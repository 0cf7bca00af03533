/*
 * Maps a file name's extension to a display label and to a file-type icon drawable for file
 * messages. Both methods take the extension from FileUtils.getFileExtension, so a name with no
 * extension gets an empty label and the generic icon.
 */
package com.melvavel.im.chat.utils;

import com.blankj.utilcode.util.FileUtils;
import com.melvavel.im.chat.R;

import java.util.Locale;

public class MessageFileIcons {

    /**
     * Upper-cases with Locale.ROOT so the label does not change with the device language, e.g.
     * "report.pdf" gives "PDF".
     */
    public static String getExtensionText(String fileName) {
        return FileUtils.getFileExtension(fileName).toUpperCase(Locale.ROOT);
    }

    public static int getIconRes(String fileName) {
        // The extension is lower-cased first, so matching ignores case: "Clip.MP4" and "clip.mp4"
        // both get the video icon.
        switch (FileUtils.getFileExtension(fileName).toLowerCase(Locale.ROOT)) {
            case "pdf":
                return R.drawable.ic_file_pdf;
            case "doc": case "docx": case "wps":
                return R.drawable.ic_file_word;
            case "xls": case "xlsx": case "csv":
                return R.drawable.ic_file_excel;
            case "ppt": case "pptx":
                return R.drawable.ic_file_ppt;
            case "zip": case "rar": case "7z": case "tar": case "gz":
                return R.drawable.ic_file_zip;
            case "txt": case "log": case "md":
                return R.drawable.ic_file_txt;
            case "mp3": case "wav": case "aac": case "m4a": case "amr":
                return R.drawable.ic_file_audio;
            case "mp4": case "mov": case "avi": case "mkv":
                return R.drawable.ic_file_video;
            case "jpg": case "jpeg": case "png": case "gif": case "webp": case "bmp":
                return R.drawable.ic_file_image;
            // Any extension not listed, including none at all, falls back to the generic icon.
            default:
                return R.drawable.ic_file_other;
        }
    }
}
