/*
 * Finds HEFT terminals over this PC's Bluetooth and opens connections to them. discoverDevices
 * either runs a new inquiry or takes the stack's cached devices. It then runs a service search on
 * each device for the serial port UUID and keeps the devices that answer, reporting each to the
 * listener. The inner Search class turns the stack's asynchronous callbacks into blocking calls by
 * waiting on its own monitor until a completion callback sets done. openDeviceConnection returns a
 * HeftDeviceConnection whose raw link opens the descriptor's URL through Connector.
 */
package com.braberix.headstart.pc.local;

import com.braberix.headstart.api.DeviceDescriptor;
import com.braberix.headstart.api.DeviceDiscoveryListener;
import com.braberix.headstart.api.Headstart;
import com.braberix.headstart.api.HeadstartDeviceConnection;
import com.braberix.headstart.api.HeadstartDeviceDiscovery;
import com.braberix.headstart.api.HeadstartOperationException;
import com.braberix.headstart.heft.HeftDeviceConnection;
import com.braberix.headstart.spi.SyncRawConnection;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Terminals on this PC's Bluetooth (javax.bluetooth, BlueCove): discovery of the
 * devices offering a serial port service, and HEFT connections to them.
 */
public class LocalHeadstart implements Headstart, HeadstartDeviceDiscovery {

  /**
   * The short UUID searched for in each device's service records.
   */
  private static final UUID SERIAL_PORT = new UUID(0x1101);
  /**
   * Created on the first getInstance call and then shared by every later caller.
   */
  private static LocalHeadstart instance;

  public static synchronized Headstart getInstance() {
    if (instance == null) instance = new LocalHeadstart();
    return instance;
  }

  /**
   * Only the type "BT" is accepted, and the discovery returned is this same shared instance.
   */
  public HeadstartDeviceDiscovery getDeviceDiscovery(String type) throws HeadstartOperationException {
    if (!"BT".equals(type)) throw new HeadstartOperationException("Unsupported device discovery: " + type);
    return this;
  }

  public HeadstartDeviceConnection openDeviceConnection(final DeviceDescriptor device, String protocol, byte[] sharedSecret)
      throws HeadstartOperationException {
    // Only "EFT" is accepted. Each call builds a new connection object, but the Bluetooth link is
    // opened only when connect calls openConnection.
    if (!"EFT".equals(protocol)) throw new HeadstartOperationException("Unsupported protocol: " + protocol);
    return new HeftDeviceConnection(sharedSecret, HeftDeviceConnection.ACK_TIMEOUT_MILLIS, HeftDeviceConnection.READ_TIMEOUT_MILLIS) {
      protected SyncRawConnection openConnection() throws IOException {
        StreamConnection connection = (StreamConnection) Connector.open(device.getUrl());
        // The StreamConnection's close is passed as the resource, so closing the SyncRawConnection
        // also closes the Bluetooth link after its streams.
        return new SyncRawConnection(connection.openInputStream(), connection.openOutputStream(), connection::close);
      }
    };
  }

  /**
   * Synchronized, so discoveries on the shared instance run one at a time. Any failure, including
   * one thrown by the listener, is wrapped in HeadstartOperationException, and
   * onDiscoveryCompleted is then not called.
   */
  public synchronized Vector discoverDevices(DeviceDiscoveryListener listener, boolean cached) throws HeadstartOperationException {
    try {
      DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
      Search search = new Search();
      // The loop below checks for null, so a null array from either call yields an empty list that
      // is still reported as completed.
      RemoteDevice[] remotes = cached ? agent.retrieveDevices(DiscoveryAgent.CACHED) : search.inquire(agent);
      Vector devices = new Vector();
      for (int i = 0; remotes != null && i < remotes.length; i++) {
        // One Search object serves the inquiry and every service search in turn, which works
        // because each call resets done first. Devices are searched one after another, never in
        // parallel.
        String url = search.findSerialPort(agent, remotes[i]);
        if (url != null) {
          DeviceDescriptor descriptor = new DeviceDescriptor(remotes[i].getFriendlyName(false), url);
          devices.addElement(descriptor);
          listener.onDeviceFound(this, descriptor);
        }
      }
      listener.onDiscoveryCompleted(this, devices);
      return devices;
    }
    catch (Exception e) {
      throw new HeadstartOperationException("Bluetooth discovery failed: " + e, e);
    }
  }

  /** Waits for what javax.bluetooth reports of an inquiry or a service search. */
  private static class Search implements DiscoveryListener {
    /**
     * Collects devices during an inquiry; only inquire reads it.
     */
    private final Vector found = new Vector();
    private String url;
    private boolean done;

    /**
     * Clears done before starting, so an earlier completion does not end this wait. If
     * startInquiry returns false, no completion callback will come, so the method throws instead
     * of waiting for ever.
     */
    synchronized RemoteDevice[] inquire(DiscoveryAgent agent) throws Exception {
      done = false;
      if (!agent.startInquiry(DiscoveryAgent.GIAC, this)) throw new IOException("Inquiry not started");
      while (!done) wait();
      RemoteDevice[] devices = new RemoteDevice[found.size()];
      found.copyInto(devices);
      return devices;
    }

    /**
     * Resets url so that a device without the service returns null.
     */
    synchronized String findSerialPort(DiscoveryAgent agent, RemoteDevice device) throws Exception {
      done = false;
      url = null;
      agent.searchServices(null, new UUID[] { SERIAL_PORT }, device, this);
      while (!done) wait();
      return url;
    }

    public synchronized void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
      found.addElement(device);
    }

    public synchronized void inquiryCompleted(int discoveryType) {
      done = true;
      notifyAll();
    }

    public synchronized void servicesDiscovered(int transactionId, ServiceRecord[] records) {
      // Only the first record of the first batch is kept. Its URL asks for an authenticated,
      // encrypted link without requiring the local side to be master.
      if (url == null && records.length > 0) url = records[0].getConnectionURL(ServiceRecord.AUTHENTICATE_ENCRYPT, false);
    }

    /**
     * Called for any response code, so a failed or empty search still ends the wait, with url left
     * null.
     */
    public synchronized void serviceSearchCompleted(int transactionId, int responseCode) {
      done = true;
      notifyAll();
    }
  }
}
