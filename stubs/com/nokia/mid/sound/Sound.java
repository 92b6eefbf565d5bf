package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia sound API's Sound, the phone's tone player, a device that is not
 * rebuilt here. It takes the tone bytes and plays nothing; it only keeps the play state.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    /** 0 while playing, 1 (stopped) otherwise. */
    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    /**
     * Here play sounds nothing, unlike Nokia's Sound, and the state stays 0 until stop is called.
     */
    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
