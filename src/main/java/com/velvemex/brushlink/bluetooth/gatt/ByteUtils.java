package com.velvemex.brushlink.bluetooth.gatt;

public class ByteUtils {

    private final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Convert a byte array to it's corresponding HEX representation
     *
     * @param bytes Array of bytes to convert
     * @return The hex representation
     */
    public static String toHex(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking drops sign extension, so byte -1 becomes 255 and prints "FF". {0x0A, 0xF3}
            // gives "0AF3".
            int b = bytes[i] & 0xff;
            result[i * 2] = hexDigits[b >>> 4];
            result[i * 2 + 1] = hexDigits[b & 0x0f];
        }
        return new String(result);
    }

    /**
     * Read the next 12 bits as a signed int
     *
     * @param bytes  Array of bytes to read
     * @param offset Offset to start reading
     * @return The 12 bit int
     */
    public static int readSigned12Bit(byte[] bytes, int offset) {

        // The first byte supplies the top 4 bits, with its upper nibble dropped, and the second
        // byte the low 8. Requires offset + 1 inside the array.
        int high = readUnsignedByte(bytes, offset);
        int low = readUnsignedByte(bytes, offset + 1);

        // Read 12 bits
        int result = (high & 0xF) << 8 | low;

        // Determine the sign of the value
        if (result >= 2048) {
            // 12-bit two's complement, so 2048..4095 map to -2048..-1. Bytes 0x0F,0xFF give 4095,
            // which becomes -1; 0x07,0xFF stay 2047.
            result -= 4096;
        }

        return result;
    }

    /**
     * Read an unsigned byte at the given offset
     *
     * @param bytes  Array of bytes to read
     * @param offset Offset to start reading
     * @return the unsigned value, from 0 to 255
     */
    public static int readUnsignedByte(byte[] bytes, int offset) {
        return bytes[offset] & 0xFF;
    }

    /**
     * Read the next two bytes as a little endian integer
     *
     * @param bytes  Array of bytes to read
     * @param offset Offset to start reading
     * @return an integer from 0 to 65535
     */
    public static int readUnsignedShortLE(byte[] bytes, int offset) {
        // Bytes 0x34,0x12 give 0x1234 = 4660.
        return (bytes[offset] & 0xff) + ((bytes[offset + 1] & 0xff) << 8);
    }

    /**
     * Read the next two bytes as a big endian integer
     *
     * @param bytes  Array of bytes to read
     * @param offset Offset to start reading
     * @return an integer from 0 to 65535
     */
    public static int readUnsignedShortBE(byte[] bytes, int offset) {
        // Bytes 0x34,0x12 give 0x3412 = 13330.
        return ((bytes[offset] & 0xff) << 8) + (bytes[offset + 1] & 0xff);
    }

    /**
     * Read the next four bytes as a little endian integer.
     *
     * @param bytes Array of bytes to read
     * @param offset Offset to start reading
     * @return the 32 bit value
     */
    public static int readIntLE(byte[] bytes, int offset) {
        // The last byte lands in the sign bit, so FF FF FF FF returns -1, not 4294967295.
        return (bytes[offset] & 0xff) + ((bytes[offset + 1] & 0xff) << 8) + ((bytes[offset + 2] & 0xff) << 16) + ((bytes[offset + 3] & 0xff) << 24);
    }

    /**
     * Count the set bits of the byte at the given offset and turn
     * the count into a score.
     *
     * @param bytes  A byte array to read from
     * @param offset offset of the byte whose bits are counted
     * @return count * 10 + 20, or -1 if no bit is set
     */
    public static int bitCountScore(byte[] bytes, int offset) {

        int scores = readUnsignedByte(bytes, offset);
        // The count is 0..8, so scores run from 30 to 100. 0x0F has 4 bits and scores 60.
        int count = Integer.bitCount(scores);

        if(count != 0){
            return count * 10 + 20;
        }

        // Zero set bits map to -1, which levelFromScore turns into null.
        return -1;
    }

    /**
     * Determine the battery level from a given score
     *
     * @param score The score
     * @return 1 to 5 where 5 is a full battery, or null for a negative score
     */
    public static Integer levelFromScore(int score) {

        Integer level;

        // Scores from bitCountScore map as 30 to 1, 40 to 2, 50 and 60 to 3, 70 and 80 to 4, 90
        // and 100 to 5.
        if(score >= 90){
            level = 5;
        }
        else if(score >= 70) {
            level = 4;
        }
        else if(score >= 50) {
            level = 3;
        }
        else if(score >= 40) {
            level = 2;
        }
        else if(score >= 0) {
            level = 1;
        }
        else{
            level = null;
        }

        return level;
    }

    /**
     * Write the low byte of a value to the byte array
     *
     * @param bytes  Array of bytes to write to
     * @param offset The offset to write to
     * @param value  The value to write
     */
    public static void writeByte(byte[] bytes, int offset, int value) {
        // Only the low 8 bits are kept, so 0x1FF is stored as (byte) 0xFF.
        bytes[offset] = (byte) (value & 0xFF);
    }
}
