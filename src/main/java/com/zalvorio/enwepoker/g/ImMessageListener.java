/*
 * Callback that receives one ImProtoCommon.IMMessage per onMessage call.
 */
package com.zalvorio.enwepoker.g;

import com.zalvorio.enwepoker.protobuf.ImProtoCommon;

public interface ImMessageListener {

    public void onMessage(ImProtoCommon.IMMessage message);

}
