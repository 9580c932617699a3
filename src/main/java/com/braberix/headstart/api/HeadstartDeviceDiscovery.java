package com.braberix.headstart.api;

import java.util.Vector;

public interface HeadstartDeviceDiscovery {
    /**
     * Finds the terminals in reach, telling the listener as it goes.
     *
     * @param cached true to list the devices already known without a new inquiry
     * @return the DeviceDescriptors found
     */
    Vector discoverDevices(DeviceDiscoveryListener listener, boolean cached) throws HeadstartOperationException;
}
