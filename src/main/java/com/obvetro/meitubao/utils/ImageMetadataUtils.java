/*
 * Embeds an XMP packet carrying a caller-supplied AIGC string into a JPEG file.
 * saveBitmapWithMetadata compresses a Bitmap to JPEG and then calls saveAigcMetadataSafely, which
 * wraps writeAigcMetadata and only logs failures. writeAigcMetadata reads the whole file into
 * memory and writes SOI followed by a fresh APP1 XMP segment built by buildXmpPacket. It then
 * copies the remaining header segments, drops any existing XMP segment, and copies everything from
 * the start of scan unchanged. The output goes to a ".tmp" sibling that is renamed over the
 * original, so the original is replaced only at that last step.
 */
package com.obvetro.meitubao.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ImageMetadataUtils {

    /**
     * 写入AIGC元数据，出错时只记录日志
     */
    public static void saveAigcMetadataSafely(String imagePath,String aigc) {
        // Every Exception is caught, including runtime errors from malformed segment data, so
        // callers cannot tell whether metadata was written.
        try {
            writeAigcMetadata(imagePath,aigc);
        } catch (Exception e) {
            DebugLog.info("保存AIGC报错" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 构建XMP数据包
     */
    public static String buildXmpPacket(String aigc) {
        // 转义XML特殊字符，避免破坏数据包结构
        String escapedAigc = aigc == null ? null
                : aigc.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // "&" is escaped first so the "&" inside "&lt;" and "&gt;" is not escaped a second time.
        // Example: "a<b&c" becomes "a&lt;b&amp;c". A null aigc is concatenated as the text "null".
        final String XMP_TEMPLATE = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n" +
                "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n" +
                "  <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n" +
                "    <rdf:Description rdf:about=\"\"\n" +
                "        xmlns:AIGC=\"http://producer.example/AIGC/1.0/\"\n" +
                "        xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n" +
                "      <AIGC:Label>1</AIGC:Label>\n" +
                "      <AIGC:contentProducer>exampleproducer</AIGC:contentProducer>\n" +
                "      <AIGC:produceID>YOUR_PRODUCE_ID</AIGC:produceID>\n" +
                "      <AIGC:Reservedcode1></AIGC:Reservedcode1>\n" +
                "      <AIGC:AIGC>" + escapedAigc + "</AIGC:AIGC>\n" +
                "    </rdf:Description>\n" +
                "  </rdf:RDF>\n" +
                "</x:xmpmeta>\n" +
                "<?xpacket end=\"w\"?>";
        return XMP_TEMPLATE;
    }


    /**
     * 将XMP元数据写入图片
     */
    public static void writeAigcMetadata(String imagePath, String aigc) throws IOException {
        // The entire image is buffered in memory before any output is written.
        File imageFile = new File(imagePath);
        FileInputStream fis = new FileInputStream(imageFile);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = fis.read(buffer)) != -1) {
            bos.write(buffer, 0, bytesRead);
        }
        fis.close();

        byte[] originalData = bos.toByteArray();
        ByteArrayOutputStream finalData = new ByteArrayOutputStream();

        // 1. 验证JPEG文件头
        if (originalData.length < 2 || originalData[0] != (byte) 0xFF || originalData[1] != (byte) 0xD8) {
            // A file that does not start with FF D8 is left untouched and no error is raised.
            return; // 不是有效的JPEG文件
        }

        // 2. 写入SOI标记
        finalData.write(0xFF);
        finalData.write(0xD8);

        // 3. 准备XMP数据
        String xmpContent = buildXmpPacket(aigc);
        byte[] xmpBytes = xmpContent.getBytes(StandardCharsets.UTF_8);

        // 4. 生成APP1段（XMP特定格式）
        final String XMP_NAMESPACE = "http://ns.adobe.com/xap/1.0/\0";
        // The identifier includes its terminating NUL byte, so nsBytes is one byte longer than the
        // visible text.
        byte[] nsBytes = XMP_NAMESPACE.getBytes(StandardCharsets.UTF_8);
        // The length field counts its own two bytes, the identifier and the packet, but not the FF
        // E1 marker. Example: a 29-byte identifier plus a 1000-byte packet gives 1031. The field
        // is only two bytes wide, so the total must stay below 65536.
        int segmentContentLength = nsBytes.length + xmpBytes.length + 2;

        finalData.write(0xFF); // APP1标记
        finalData.write(0xE1);
        // The length is written big-endian; 1031 becomes 0x04 then 0x07.
        finalData.write((segmentContentLength >> 8) & 0xFF); // 长度高字节
        finalData.write(segmentContentLength & 0xFF);        // 长度低字节
        finalData.write(nsBytes);  // XMP命名空间
        finalData.write(xmpBytes); // XMP数据包

        // 5. 处理原始数据（跳过原有XMP段）
        int offset = 2; // 跳过SOI
        // The loop starts after SOI and walks marker segments. It stops when it finds a byte that
        // is not FF, or when it reaches start of scan; in both cases the rest of the file is
        // copied verbatim.
        while (offset < originalData.length - 1) {
            // 查找标记
            if (originalData[offset] != (byte) 0xFF) {
                finalData.write(originalData, offset, originalData.length - offset);
                break;
            }

            byte marker = originalData[offset + 1];

            // 检测XMP段
            if (marker == (byte) 0xE1) {
                // The segment length is big-endian and includes its own two bytes, so the segment
                // ends at offset + 2 + length.
                int segmentLength = ((originalData[offset + 2] & 0xFF) << 8) | (originalData[offset + 3] & 0xFF);
                int segmentEnd = offset + 2 + segmentLength;

                // 确保段长度有效
                if (segmentEnd <= originalData.length && segmentLength > nsBytes.length) {
                    // 检查XMP命名空间
                    int contentOffset = offset + 4;
                    // Only the first identifier-length bytes of the payload are copied, capped at
                    // the payload size, so a short segment leaves trailing zeros in nsCheck. The
                    // prefix test ignores the NUL, so other APP1 payloads such as Exif do not
                    // match and are kept.
                    byte[] nsCheck = new byte[nsBytes.length];
                    System.arraycopy(originalData, contentOffset, nsCheck,
                            0, Math.min(nsBytes.length, segmentLength - 2));

                    String segmentIdentifier = new String(nsCheck, StandardCharsets.UTF_8);

                    // 如果是原有的XMP段，跳过
                    if (segmentIdentifier.startsWith("http://ns.adobe.com/xap/1.0/")) {
                        // Skipping the old XMP segment leaves the packet inserted right after SOI
                        // as the only XMP segment.
                        offset = segmentEnd;
                        continue;
                    }
                }
            }

            // 复制其余标记段
            if (marker == (byte) 0xDA) { // 到达图像数据
                finalData.write(originalData, offset, originalData.length - offset);
                break;
            } else if ((marker & 0xF0) == 0xE0 || marker == (byte) 0xE1 || marker == (byte) 0xFE) {
                int segmentLength = ((originalData[offset + 2] & 0xFF) << 8) | (originalData[offset + 3] & 0xFF);
                finalData.write(originalData, offset, segmentLength + 2);
                offset += segmentLength + 2;
            } else {
                // Other markers copy only their two marker bytes. Example: for FF DB 00 43 …, the
                // next byte examined is 00, which is not FF, so the top of the loop copies the
                // rest of the file unchanged.
                finalData.write(originalData, offset, 2);
                offset += 2;
            }
        }

        // 写入最终文件
        File tmpFile = new File(imagePath + ".tmp");
        // If writing throws, the temporary file is deleted and the original image is not touched.
        // If the rename fails, the temporary file is removed and an IOException reports the path.
        FileOutputStream fos = new FileOutputStream(tmpFile);
        boolean written = false;
        try {
            fos.write(finalData.toByteArray());
            written = true;
        } finally {
            if (!written) {
                tmpFile.delete();
            }
            fos.close();
        }
        if (!tmpFile.renameTo(imageFile)) {
            tmpFile.delete();
            throw new IOException("rename failed: " + imagePath);
        }
        // The log line includes the full AIGC text and the image path.
        DebugLog.info("保存AIGC" + aigc + "------" + imagePath);


    }

    /**
     * 保存Bitmap并写入元数据
     */
    public static boolean saveBitmapWithMetadata(Bitmap bitmap, String outputPath,
                                                 String aigc) {
        try {
            // 1. 保存基础图片
            File outputFile = new File(outputPath);
            // An existing file at outputPath is overwritten.
            FileOutputStream fos = new FileOutputStream(outputFile);
            // Saved as JPEG at quality 100. Metadata failures are swallowed, so the result is
            // false only when saving the bitmap fails.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.close();
                return false;
            }
            fos.flush();
            fos.close();

            // 2. 写入XMP元数据
            if (aigc != null && !TextUtils.isEmpty(aigc)) {
                saveAigcMetadataSafely(outputPath,aigc);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
