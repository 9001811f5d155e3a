package app.files;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.File;

/** Tells a file's type from its first bytes. */
public final class FileExtensionResolver {
    public final Context context;

    public FileExtensionResolver(Context context) {
        this.context = context;
    }

    public static String detectExtension(File file) throws IOException {
        byte[] head = new byte[12];
        int read;
        try (FileInputStream in = new FileInputStream(file)) {
            read = in.read(head);
        }
        String text = new String(head, 0, Math.max(read, 0), "ISO-8859-1");
        if (text.startsWith("\u0089PNG")) {
            return "png";
        } else if (text.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        } else if (text.startsWith("GIF8")) {
            return "gif";
        } else if (text.startsWith("%PDF")) {
            return "pdf";
        } else if (text.startsWith("PK\u0003\u0004")) {
            return "zip";
        } else if (text.startsWith("RIFF") && text.endsWith("WEBP")) {
            return "webp";
        } else if (text.startsWith("ftyp", 4)) {
            return "mp4";
        }
        return "bin";
    }
}
