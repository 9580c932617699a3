/*
 * Receives each terminal a discovery finds, then the Vector of devices when it completes.
 */
package com.braberix.headstart.api;

import java.util.Vector;

public interface DeviceDiscoveryListener {
    void onDeviceFound(HeadstartDeviceDiscovery deviceDiscovery, DeviceDescriptor descriptor);

    void onDiscoveryCompleted(HeadstartDeviceDiscovery deviceDiscovery, Vector devices);
}
