/*
 * Byte ring buffer that copies data in with write and out with read, each moving its own index
 * forward and wrapping to zero at capacity. One slot is always left unused, so equal indices mean
 * empty and a full buffer holds capacity minus one bytes.
 */
package com.galvolin.mp3recorde;

import android.util.Log;

public class RingBuffer {

    private byte[] buffer;
    private int capacity;
    private int readPos;
    private int writePos;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.buffer = new byte[capacity];
        readPos = 0;
        writePos = 0;
    }

    // available用于计算可以读出或写入的字节数
    private int available(boolean forWriting) {
        // Example with capacity 8, readPos 2 and writePos 5: three bytes can be read (5-2) and
        // four written (8-5+2-1), leaving one slot free.
        if (forWriting) {
            if (writePos > readPos)
                return capacity - writePos + readPos - 1;
            else if (writePos < readPos)
                return (readPos - writePos) - 1;
            else
                // 缓冲区为空
                return capacity - 1;
        } else {
            if (writePos > readPos)
                return writePos - readPos;
            else if (writePos < readPos)
                return capacity - readPos + writePos;
            else
                // 下溢
                return 0;
        }
    }

    // 吐出字节
    public int read(byte[] out, int outLength) {
        int avail;
        int read, toRead;

        // 计算可以读的数字
        avail = available(false);
        if (avail == 0) {
            Log.d(RingBuffer.class.getSimpleName(), "No data");
            return 0;
        }

        // Copies only as many bytes as are stored, so the return value can be smaller than
        // outLength.
        if (outLength > avail)
            toRead = avail;
        else
            toRead = outLength;

        for (read = 0; read < toRead; read++) {
            out[read] = buffer[readPos++];
            if (readPos == capacity)
                readPos = 0;
        }

        return read;
    }

    // 吞入字节
    public int write(byte[] in, int inLength) {
        int avail;
        int written, toWrite;
        avail = available(true);
        if (avail == 0) {
            Log.e(RingBuffer.class.getSimpleName(), "Buffer overrun. Data will not be written");
            return 0;
        }

        // Excess input is dropped rather than overwriting unread bytes, and the return value
        // reports how many bytes were taken.
        if (inLength > avail)
            toWrite = avail;
        else
            toWrite = inLength;

        for (written = 0; written < toWrite; written++) {
            buffer[writePos++] = in[written];
            if (writePos == capacity)
                writePos = 0;
        }
        return written;
    }
}
