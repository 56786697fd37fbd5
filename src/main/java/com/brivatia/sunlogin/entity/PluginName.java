/*
 * Maps each plugin constant to the lowercase name the engine reports. getName returns that string,
 * which differs from name(), the constant's own upper-case name.
 */
package com.brivatia.sunlogin.entity;

/**
 * Plugins a controller can open, by the name the engine reports.
 */
public enum PluginName {
    PLUGIN_DESKTOP("desktop"),
    PLUGIN_CAMERA("camera"),
    PLUGIN_FILE("file"),
    PLUGIN_SCREENSHOT("screenshot");

    private final String name;

    PluginName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
