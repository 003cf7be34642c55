/*
 * Maps integer codes: priorityType 1 gives 3 and anything else 2; playMode 3 gives channel 2,
 * playMode 2 gives module 1.
 */
package com.mm.util;

public class ModeConverter {

    public static int toStreamType(int priorityType) {
        return  (priorityType == 1 ? 3 : 2);
    }
    
    public static int toChannelType(int playMode) {
        return  (playMode == 3 ? 2 : 1);
    }

    public static int toModuleMode(int playMode) {
        return  (playMode == 2 ? 1 : 2);
    }
}
