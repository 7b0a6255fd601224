package com.callator.smart360.o2o.talker;

/**
 * A channel that carries a package (JSON) to the talk server; id is the package's pkgSeqId.
 */
public interface BaseTalker {
    void sendMessage(String content, String id);
}
