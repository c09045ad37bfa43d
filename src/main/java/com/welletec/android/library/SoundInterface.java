package com.welletec.android.library;

/**
 * The sound-effects counterpart of MusicInterface, handed to the engine as a class. The engine
 * uses none of its members here.
 */
public class SoundInterface {
}
