/*
 * Exposes a native MP3 encoder as static calls. init sets channels, sample rates and quality, then
 * encode turns PCM sample arrays into MP3 bytes and flush drains what remains.
 */
package com.galvolin.mp3recorde;

public class Mp3Recorde {
    // Loads the native 'mp3recorde-lib' library when this class is first used.
    static {
        System.loadLibrary("mp3recorde-lib");
    }

    public static native void init(int inChannel, int inSampleRate, int outChannel, int outSampleRate, int quality);
    public static void initDefault(int inChannel, int inSampleRate, int outChannel, int outSampleRate) {
        // Passes a fixed quality of 7.
        init(inChannel, inSampleRate, outChannel, outSampleRate, 7);
    }
    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);
    public static native int flush(byte[] mp3buf);

}
