package com.sqsdk.sdk.inter;

/**
 * For each exit, only one of these is called, and only once the user chose to exit.
 */
public interface SqExitCallBackListener {
	/** The channel showed no exit dialog: the game asks itself. */
	void onGameExit();

	/** The user chose exit in the channel's own exit dialog. */
	void onChannelExit();
}
