/*
 * Callback through which PyqDelegate's onStopRecordVoice and requestPyqReObtainIP report
 * completion with a state, text and time.
 */
package com.zalvorio.texas.util;

public interface InterfaceStopRecord {
	public void onComplete(int state, String ext, int time);
}
