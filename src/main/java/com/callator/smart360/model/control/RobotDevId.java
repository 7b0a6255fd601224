/*
 * Holds four string fields, a timestamp, a machine identifier, a process identifier and a counter,
 * each with a plain getter and setter and no checks or conversion.
 */
package com.callator.smart360.model.control;

public class RobotDevId {
    /**
     * All four fields are Strings, so number-like values are kept as text and no range or format
     * is checked on set.
     */
    private String timestamp;// “1435040951”，
    private String machineIdentifier;// “111”,
    private String processIdentifier;// “222”,
    private String counter;// “333”

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMachineIdentifier() {
        return machineIdentifier;
    }

    public void setMachineIdentifier(String machineIdentifier) {
        this.machineIdentifier = machineIdentifier;
    }

    public String getProcessIdentifier() {
        return processIdentifier;
    }

    public void setProcessIdentifier(String processIdentifier) {
        this.processIdentifier = processIdentifier;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }
}
