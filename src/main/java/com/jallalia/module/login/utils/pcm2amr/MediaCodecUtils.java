/*
 * Converts audio with Android MediaCodec: it encodes raw PCM into an AMR-NB file (audio/3gpp, 8000
 * Hz, one channel), and it decodes the first audio track of a media file into raw PCM. Both
 * directions write through one buffered stream opened on mPath, so setmPath must be called before
 * initEncoder or initDecoder. Encoding runs as initEncoder, then encodeData once or more, then
 * releaseEncoder. Decoding runs as initDecoder(path) and then one decodeData call, which drains
 * the codec and releases the codec, the extractor and the stream itself. getBytes loads a whole
 * file into memory, for example as input for encodeData.
 */
package com.jallalia.module.login.utils.pcm2amr;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecUtils {
    private static final String TAG = "MediaCodecUtils";

    private MediaCodec mMediaCodec;
    private MediaExtractor mediaExtractor;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Indexed by the indices that dequeueInputBuffer and dequeueOutputBuffer return; outputBuffers
     * is fetched again when the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private BufferedOutputStream bufferedOutputStream;
    private FileOutputStream fileOutputStream;
    /**
     * Destination file for both the AMR output and the decoded PCM; it is opened and truncated by
     * whichever init method runs.
     */
    private String mPath;
    private byte[] chunkPcm;
    private MediaCodec mediaDecode;
    private ByteBuffer[] decodeInputBuffers;
    private ByteBuffer[] decodeOutputBuffers;
    /**
     * Set once the extractor has no more samples, so decodeData stops feeding input and only
     * drains output.
     */
    private boolean codeOver;
    private MediaCodec.BufferInfo decodeBufferInfo;

    /**
     * 初始化编码器
     */
    public void initEncoder() {
        mMediaCodec = null;
        try {
            mMediaCodec = MediaCodec.createEncoderByType("audio/3gpp");
            // The PCM passed to encodeData is treated as 8000 Hz mono, the only rate AMR-NB
            // accepts.
            MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 7950 * 10);

            // 数据源大小
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 100);
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
            inputBuffers = mMediaCodec.getInputBuffers();
            outputBuffers = mMediaCodec.getOutputBuffers();
            mBufferInfo = new MediaCodec.BufferInfo();
            // mPath must already be set: new File(null) throws NullPointerException, which this
            // catch does not handle.
            fileOutputStream = new FileOutputStream(new File(mPath));
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 10 * 1024);
            // AMR 文件头
            byte[] header = new byte[]{'#', '!', 'A', 'M', 'R', '\n'};
            bufferedOutputStream.write(header);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化解码器
     */
    public void initDecoder(String path) {
        long startTime = System.currentTimeMillis();
        mediaExtractor = new MediaExtractor();

        try {
            mediaExtractor.setDataSource(path);
            // Only the first track whose MIME type starts with "audio/" is selected and
            // configured; later tracks are ignored.
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String trackMime = mediaFormat.getString(MediaFormat.KEY_MIME);

                if (trackMime.startsWith("audio/")) {
                    Log.d(TAG, mediaFormat.toString());
                    mediaExtractor.selectTrack(i);
                    mediaDecode = MediaCodec.createDecoderByType(trackMime);
                    mediaDecode.configure(mediaFormat, null, null, 0);
                    break;
                }
            }
            // The output file is created even when no audio track was found, leaving it empty.
            fileOutputStream = new FileOutputStream(new File(mPath));
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 10 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without a decoder nothing is started, and decodeData must not be called on this
        // instance.
        if (mediaDecode == null) {
            Log.e(TAG, "create mediaDecode failed");
            return;
        }
        mediaDecode.start();
        decodeInputBuffers = mediaDecode.getInputBuffers();
        decodeOutputBuffers = mediaDecode.getOutputBuffers();
        decodeBufferInfo = new MediaCodec.BufferInfo();
        long usedTime = System.currentTimeMillis() - startTime;
        Log.d(TAG, " initial time:" + usedTime + " ms");
    }


    /**
     * encode pcm to amr
     *
     * @param data pcm data
     */
    public void encodeData(byte[] data) {
        // Each pass queues at most one input chunk and writes at most one encoded frame; the loop
        // ends once all input is queued, so frames still inside the codec come out only on later
        // calls. Example: 2560 bytes with a buffer limit of 1024 are queued as 1024, 1024 and 512
        // bytes at offsets 0, 1024 and 2048.
        int offset = 0;
        byte[] datas_bytes = data;
        int encode_data_size = datas_bytes.length;

        Log.w(TAG, "[AudioDecoder]output buffers have changed.1");
        // A do-while runs at least once, so an empty array still makes one pass.
        do {
            Log.w(TAG, "[AudioDecoder]output buffers have changed.2");
            // Waits up to 1000 microseconds; a negative index means no free buffer, and the pass
            // only tries to drain output before retrying.
            int inputIndex = mMediaCodec.dequeueInputBuffer(1000);// 获取用来盛放数据的容器
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputIndex];

                // 每次最多写入一个输入缓冲区的大小
                if (datas_bytes.length - offset > inputBuffer.limit()) {
                    encode_data_size = inputBuffer.limit();
                } else {
                    encode_data_size = datas_bytes.length - offset;
                }
                // clear() sets the position to 0 so put starts at the buffer's start; the limit is
                // then cut to the bytes actually written.
                inputBuffer.clear();// 清空之前缓存，必要步骤
                inputBuffer.put(data, offset, encode_data_size);
                inputBuffer.limit(encode_data_size);
                offset += encode_data_size;

                // Presentation time and flags are both 0; no end-of-stream flag is ever sent to
                // the encoder.
                mMediaCodec.queueInputBuffer(inputIndex, 0, encode_data_size, 0, 0);
            }
            // Waits up to 1000 microseconds for an output buffer or a status code, so each pass
            // drains at most one result.
            int outputIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 1000);
            Log.w(TAG, "[AudioDecoder]output buffers have changed.-----" + outputIndex);
            if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = mMediaCodec.getOutputBuffers();
                Log.w(TAG, "[AudioDecoder]output buffers have changed.");
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat oformat = mMediaCodec.getOutputFormat();
                Log.w(TAG, "[AudioDecoder]output format has changed to " + oformat);
            } else if (outputIndex >= 0) {
                int outSize = mBufferInfo.size;
                int outPacketSize = outSize;
                // Position and limit confine the read to the valid region that the codec reported
                // in mBufferInfo.
                ByteBuffer outBuf = outputBuffers[outputIndex];
                outBuf.position(mBufferInfo.offset);
                outBuf.limit(mBufferInfo.offset + mBufferInfo.size);

                byte[] byteBuf = new byte[outPacketSize];
                outBuf.get(byteBuf, 0, outSize);
                try {
                    bufferedOutputStream.write(byteBuf, 0, byteBuf.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Returning the buffer lets the codec reuse it; unreleased buffers would
                // eventually leave it no room for output.
                mMediaCodec.releaseOutputBuffer(outputIndex, false);

            } else {
                Log.w(TAG, "[AudioDecoder] dequeueOutputBuffer returned " + outputIndex);
            }
            Log.w(TAG, offset + "_[AudioDecoder] dequeueOutputBuffer returned---_ " + data.length);
        } while (offset < data.length);
        try {
            // Flushing each call puts every frame written so far into the file, even before
            // releaseEncoder.
            bufferedOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends encoding: closes the output file and stops and releases the encoder.
     */
    public void releaseEncoder() {
        try {
            // Closing the buffered stream flushes it and also closes the underlying
            // FileOutputStream.
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaCodec.stop();
        mMediaCodec.release();
    }

    /**
     * decode audio to pcm
     */
    public void decodeData() {
        // Alternates between filling every free input slot with extractor samples and draining all
        // ready output without blocking, until a decoded buffer carries the end-of-stream flag.
        long startTime = System.currentTimeMillis();
        codeOver = false;

        do {
            // Tries each input slot once per pass; a slot that isn't free within 1000 microseconds
            // is skipped until the next pass.
            for (int i = 0; i < decodeInputBuffers.length && !codeOver; i++) {
                int inputIndex = mediaDecode.dequeueInputBuffer(1000);
                if (inputIndex >= 0) {
                    ByteBuffer buffer = decodeInputBuffers[inputIndex];
                    buffer.clear();

                    // readSampleData returns a negative size at the end of the track, and the
                    // decoder is then sent an empty buffer flagged end of stream.
                    int sampleSize = mediaExtractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        codeOver = true;
                        mediaDecode.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        mediaDecode.queueInputBuffer(inputIndex, 0, sampleSize, 0, 0);
                        mediaExtractor.advance();
                    }
                }
            }

            // A zero timeout returns at once; a negative status skips the drain loop for this
            // pass.
            int outputIndex = mediaDecode.dequeueOutputBuffer(decodeBufferInfo, 0);
            Log.d(TAG, "firstOutputIndex: " + outputIndex);
            // 输出缓冲区更改，重新获取
            if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                decodeOutputBuffers = mediaDecode.getOutputBuffers();
            }

            while (outputIndex >= 0) {
                ByteBuffer firstOutputBuffer = decodeOutputBuffers[outputIndex];
                // Copies decodeBufferInfo.size bytes, taken from the buffer's current position.
                byte[] outDataArray = new byte[decodeBufferInfo.size];
                firstOutputBuffer.get(outDataArray);

                // Resets position and limit before the buffer goes back to the codec.
                firstOutputBuffer.clear();
                // 输出解码PCM数据，目前直接写入文件，可以在手机播放
                try {
                    bufferedOutputStream.write(outDataArray);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mediaDecode.releaseOutputBuffer(outputIndex, false);

                outputIndex = mediaDecode.dequeueOutputBuffer(decodeBufferInfo, 0);
            }
        } while ((decodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);

        // 释放各种资源
        try {
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaDecode.stop();
        mediaDecode.release();
        mediaExtractor.release();
        long timeConsuming = System.currentTimeMillis() - startTime;
        Log.d(TAG, " decode time:" + timeConsuming + " ms");
    }

    public String getmPath() {
        return mPath;
    }

    /**
     * Must be called before initEncoder or initDecoder, which open this path for writing.
     */
    public void setmPath(String mPath) {
        this.mPath = mPath;
    }

    /**
     * Reads the whole file in 1000-byte chunks into memory and returns null if the file cannot be
     * opened or read.
     */
    public byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            try {
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
            } finally {
                // The finally block closes the input stream even when a read fails partway.
                fis.close();
            }
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
