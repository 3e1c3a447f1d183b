/*
 * Static helpers that estimate loudness in decibels from raw audio bytes. getVolumeMax uses
 * squared signed byte values scaled by a maximum the caller gives, and calculateVolume uses 16-bit
 * little-endian samples.
 */
package com.jallalia.module.im.utils.sound;

public class SoundVolumeUtils {

    /**
     * 取声音大小
     *
     * @param maxTemRate  声音最大值
     * @param audiodatas  {@link byte[]}
     * @return {@link double}
     */
    public static double getVolumeMax(int maxTemRate, byte[] audiodatas) {
        int bytesRead = audiodatas.length;
        int checksum = 0;
        double ave = 0;
        double fenmu = maxTemRate;
        int value = 0;
        for (int i = 0; i < bytesRead; i++) {
            value = audiodatas[i];
            checksum += value * value;
        }
        // The sum of squares is divided by maxTemRate. For example, bytes {10, -10} with
        // maxTemRate 2 give 200 / 2 = 100, which is 20 dB. All-zero input gives log10(0), which is
        // negative infinity.
        ave = checksum / fenmu;
        double volume = 10 * Math.log10(ave);
        return volume;
    }


    /**
     * Builds items samples from little-endian byte pairs, so data must hold at least 2*items
     * bytes.
     */
    private static short[] byteArray2ShortArray(byte[] data, int items) { //byte 为short 但低8位在前，高8位在后
        short[] retVal = new short[items];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);
        }
        return retVal;
    }

    public static double calculateVolume(byte[] buffer) {


        double sum = 0;

        //分贝检测算法
        for (int i = 0; i < buffer.length; i+=2) {
            // Bytes are read in pairs, so the buffer length must be even.
            int v1 = buffer[i] & 0xFF;
            int v2 = buffer[i + 1] & 0xFF;
            int temp = v1 + (v2 << 8);// 小端 （如果是大端则反过来）
            // Values of 0x8000 and above are negative samples. 0xffff - temp turns them into their
            // magnitude minus one, for example 0xFFFF (-1) into 0.
            if (temp >= 0x8000) {
                temp = 0xffff - temp;
            }
            sum += Math.abs(temp);
        }

        // The average per byte is halved to give an average per sample, and 1 is added so that
        // silence gives 0 dB.
        double value = 10 * Math.log10(1 + (sum / buffer.length) / 2);

        return value;
    }

}
