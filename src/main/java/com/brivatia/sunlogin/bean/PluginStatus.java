/*
 * Mutable plugin event with getters, setters and a toString that prints all three fields for
 * logging. status and index start at 0, so an event never filled reads as not connected.
 */
package com.brivatia.sunlogin.bean;

/**
 * One plugin event of the engine: status 1 is connected.
 */
public class PluginStatus {
    private int status;
    private int index;
    private String pluginName;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    @Override
    public String toString() {
        return "PluginStatus{status=" + status + ", index=" + index + ", pluginName=" + pluginName + "}";
    }
}
