/*
 * Builds the 64-byte zero-filled packets exchanged with the touch device, renders bytes as hex
 * text for logs, decodes big-endian integers from received buffers, and writes error reports as
 * timestamped files. Builders leave the buffer position after the last byte written, so senders
 * and readers work on the whole backing array or on absolute offsets, not on the position.
 */
package com.renvivex.touchservice.helper;

import android.util.Log;

import com.renvivex.touchservice.filechoose.util.StorageRoots;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ByteUtils {

    /**
     * Resolved once, when the class loads, from StorageRoots.getSdcardPath().
     */
    private static final String reportDir =
            StorageRoots.getSdcardPath() + "/touch_error_reports";

    /**
     * Request header 0xFC, then command and subcommand; the other 61 bytes stay zero.
     */
    public static ByteBuffer buildCommand(byte command, byte subCommand) {
        return ByteBuffer.allocate(64)
                .put((byte) 0xfc)
                .put(command)
                .put(subCommand);
    }

    /**
     * Layout is 0xFC, command, subcommand, payload length, a zero byte, then the payload; payload
     * {1, 2} gives FC cmd sub 02 00 01 02 followed by zeros. Only 59 payload bytes fit, and more
     * throws BufferOverflowException.
     */
    public static ByteBuffer buildCommandWithPayload(byte command, byte subCommand, byte... payload) {
        byte payloadSize = (byte) payload.length;
        ByteBuffer byteBuffer = ByteBuffer.allocate(64);
        byteBuffer.put((byte) 0xfc)
                .put(command)
                .put(subCommand)
                .put(payloadSize)
                .put((byte) 0x00)
                .put(payload);
        return byteBuffer;
    }

    public static ByteBuffer buildRawCommand(byte command, byte subCommand, byte... payload) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(64);
        byteBuffer.put((byte) 0xfc)
                .put(command)
                .put(subCommand)
                .put(payload);
        return byteBuffer;
    }

    /**
     * Same layout as buildCommand, but with the response header 0xFE.
     */
    public static ByteBuffer buildResponse(byte command, byte subCommand) {
        return ByteBuffer.allocate(64)
                .put((byte) 0xfe)
                .put(command)
                .put(subCommand);
    }

    /**
     * Prints the full backing array, which is all 64 bytes for the builders here, whatever the
     * position.
     */
    public static String bufferToHex(ByteBuffer buffer) {
        byte[] bytes = buffer.array();
        return bytesToHex(bytes);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops negative bytes from sign-extending, so -1 becomes ff, which
            // is padded and later uppercased to 0XFF.
            String temp = Integer.toHexString(b & 0XFF);
            stringBuilder.append("0x");
            if (temp.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(temp).append(" ");
        }
        return stringBuilder.toString().toUpperCase();
    }

    public static void saveErrorReport(String report) {
        Log.v("Utils", reportDir);
        File directory = new File(reportDir);
        if (!directory.exists() && !directory.mkdirs()) {
            return;
        }
        // Names have one-second resolution and the stream below truncates, so two reports in the
        // same second leave only the later one.
        File reportFile = new File(directory, "report_" + dateFormat.format(new Date()));
        PrintWriter printWriter = null;
        try {
            if (reportFile.exists() || reportFile.createNewFile()) {
                printWriter = new PrintWriter(new FileOutputStream(reportFile));
                printWriter.write(report);
            }
        } catch (FileNotFoundException e) {
            Log.d("Utils", "file not found", e);
        } catch (IOException e) {
            Log.d("Utils", "IO exception", e);
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    public static String intToHex(int value) {
        return "0X" + Integer.toHexString(value).toUpperCase();
    }

    public static String longToHex(long value) {
        return "0X" + Long.toHexString(value).toUpperCase();
    }

    public static int bytesToInt(byte... bytes) {
        int intValue = 0;
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            // Big-endian: {0x01, 0x02} gives 0x0102 = 258, and four bytes with the top bit set
            // give a negative int.
            intValue |= (bytes[i] & 0Xff) << (((length - i - 1) * 8));
        }
        return intValue;
    }

    public static long bytesToLong(byte... bytes) {
        long value = 0;
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            // Casting to long before masking keeps bytes of 0x80 and above from sign-extending
            // across the result.
            value |= ((long) bytes[i] & 0XFF) << (((length - i - 1) * 8));
        }
        return value;
    }

    public static byte[] readBytes(ByteBuffer byteBuffer, int offset, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < bytes.length; i++) {
            // Absolute gets leave the buffer position unchanged; an offset plus length past the
            // limit throws IndexOutOfBoundsException.
            bytes[i] = byteBuffer.get(offset + i);
        }
        return bytes;
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

}
