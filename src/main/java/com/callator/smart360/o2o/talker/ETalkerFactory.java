package com.callator.smart360.o2o.talker;

/**
 * Gives the talker the chat uses. Packages go over HTTP; its answer comes back as a local message.
 */
public class ETalkerFactory {

    private ETalkerFactory() {
    }

    public static BaseTalker getTalker() {
        return new HttpTalker();
    }
}
