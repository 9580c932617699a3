package com.braberix.headstart.api;

/**
 * A payment terminal found by a device discovery: its name and the URL to connect to it.
 */
public class DeviceDescriptor {
    private final String name;
    private final String url;

    public DeviceDescriptor(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String toString() {
        return name + " (" + url + ")";
    }
}
