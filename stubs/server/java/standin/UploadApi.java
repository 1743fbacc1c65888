package standin;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the company backend: upload/photo. See {@link Backend}.
 * Reads the multipart body, keeps each file part in {@link Backend#uploadDir} under a name of its own
 * and answers those names, comma-joined, as "imageName".
 */
class UploadApi {

    static void register(Backend b) {
        b.onRaw("upload/photo", (contentType, body) -> {
            List<String> names = new ArrayList<>();
            for (byte[] photo : fileParts(contentType, body)) {
                File file = File.createTempFile("photo", ".jpg", b.uploadDir);
                Files.write(file.toPath(), photo);
                names.add(file.getName());
            }
            if (names.isEmpty()) {
                throw new Backend.Refusal("没有收到照片");
            }
            JsonObject reply = Backend.ok();
            reply.addProperty("imageName", String.join(",", names));
            return reply;
        });
    }

    /** The contents of the parts that carry a file name, in order. */
    static List<byte[]> fileParts(String contentType, byte[] body) {
        int at = contentType == null || !contentType.startsWith("multipart/") ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw new Backend.Refusal("上传格式错误");
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, start + boundary.length());
            if (headEnd < 0 || next < 0) {
                break;
            }
            if (headEnd < next && text.substring(start, headEnd).contains("filename=")) {
                byte[] content = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                parts.add(content);
            }
            start = next + 2;
        }
        return parts;
    }
}
