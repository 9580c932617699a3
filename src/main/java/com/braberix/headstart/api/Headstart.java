/*
 * Opens a connection to a discovered terminal, or gives the device discovery for a type.
 */
package com.braberix.headstart.api;

public interface Headstart {
    HeadstartDeviceConnection openDeviceConnection(DeviceDescriptor device, String protocol, byte[] sharedSecret)
            throws HeadstartOperationException;

    HeadstartDeviceDiscovery getDeviceDiscovery(String type) throws HeadstartOperationException;
}
