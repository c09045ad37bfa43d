package com.welletec.android.library.opensl;

import com.welletec.android.library.MusicQueuePlayer;

/**
 * The queue player FatApp picks when AudioStubManager.bufferingSupported. The engine has no
 * buffered output, so it plays as MusicQueuePlayer does.
 */
public class BufferingMusicQueuePlayer extends MusicQueuePlayer {
}
