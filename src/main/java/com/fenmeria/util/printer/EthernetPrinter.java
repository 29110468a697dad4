/*
 * Sends raw bytes over plain TCP sockets to two network printers, one for the cash desk and one
 * for the kitchen. Each printer has its own socket and output stream. Connect closes any earlier
 * connection, opens a socket to the host and port held in AppData with a 2000 ms timeout, and
 * keeps the socket's output stream. Write sends and flushes bytes on that stream, and close
 * releases both objects. Connect has to succeed before write, since write returns false when no
 * stream is open. Only the kitchen side retries once after a connect timeout.
 */
package com.fenmeria.util.printer;

import com.fenmeria.model.AppData;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class EthernetPrinter implements Printer {
  public static final LoggerUtil logger = new LoggerUtil(EthernetPrinter.class);

  public Socket mMyWifiSocketCash = null;
  public OutputStream PriOutCash = null;

  public Socket mMyWifiSocketKitchen = null;
  public OutputStream PriOutKitchen = null;

  public EthernetPrinter() {
    new ConcurrentLinkedQueue<>();
  }

  @Override
  public void closeKitchen() {
    Util.log.info("closeKitchen");
    // Both references are set to null so that writeKitchen returns false until the next
    // connectKitchen.
    if (mMyWifiSocketKitchen != null) {
      try {
        mMyWifiSocketKitchen.close();
        mMyWifiSocketKitchen = null;
      } catch (IOException e) {
        final String errorMsg = Util.getErrorMsg(e);
        logger.recordException("closeKitchen", errorMsg, e);
      }
    }
    if (PriOutKitchen != null) {
      try {
        PriOutKitchen.close();
      } catch (IOException e) {
        final String errorMsg = Util.getErrorMsg(e);
        logger.recordException("closeKitchen", errorMsg, e);
      }
      PriOutKitchen = null;
    }
  }

  @Override
  public void closeCash() {
    Util.log.info("closeCash");
    if (mMyWifiSocketCash != null) {
      try {
        mMyWifiSocketCash.close();
        mMyWifiSocketCash = null;
      } catch (IOException e) {
        final String errorMsg = Util.getErrorMsg(e);
        logger.recordException("closeCash", errorMsg, e);
      }
    }
    if (PriOutCash != null) {
      try {
        PriOutCash.close();
      } catch (IOException e) {
        final String errorMsg = Util.getErrorMsg(e);
        logger.recordException("closeCash", errorMsg, e);
      }
      PriOutCash = null;
    }
  }

  @Override
  public boolean connectKitchen() {
    Util.log.info("connectKitchen");
    // Any earlier kitchen connection is closed first, so reconnecting replaces the socket instead
    // of leaving the old one open.
    closeKitchen();

    SocketAddress socketAddressKitchen;
    if (AppData.EthPrinterIpAddressKitchen == null) {
      Util.log.error("Ethernet printer IP address is NULL");
      return false;
    }
    // An empty address is only logged. The connection is still attempted, and any failure is
    // handled by the catch blocks below.
    if (AppData.EthPrinterIpAddressKitchen.length() == 0) {
      Util.log.error("Ethernet printer IP address is EMPTY");
    }
    try {
      mMyWifiSocketKitchen = new Socket();
      // The port is stored as a string. A non-numeric value throws NumberFormatException, which
      // the Throwable handler turns into false.
      socketAddressKitchen = new InetSocketAddress(AppData.EthPrinterIpAddressKitchen, Integer.parseInt(AppData.EthPrinterIpPortKitchen));
      mMyWifiSocketKitchen.connect(socketAddressKitchen, 2000);

      PriOutKitchen = mMyWifiSocketKitchen.getOutputStream();

      return true;
    } catch (SocketTimeoutException e) {
      if (mMyWifiSocketKitchen.isConnected()) {
        closeKitchen();
      }
      try {
        mMyWifiSocketKitchen = new Socket();
        mMyWifiSocketKitchen.connect(
            new InetSocketAddress(AppData.EthPrinterIpAddressKitchen, Integer.parseInt(AppData.EthPrinterIpPortKitchen)),
            2000);
        PriOutKitchen = mMyWifiSocketKitchen.getOutputStream();
        return true;
      } catch (IOException e1) {
        final String errorMsg = Util.getErrorMsg(e1);
        logger.recordException("connectKitchen", errorMsg, e1);
        closeKitchen();
      }
    } catch (Throwable e) {
      Util.log.error("connectKitchen(" + AppData.EthPrinterIpAddressKitchen + ":" + AppData.EthPrinterIpPortKitchen + ")",
          "Error creating Socket " + AppData.EthPrinterIpAddressKitchen + ":" + AppData.EthPrinterIpPortKitchen + " (" + e.toString() + ")");
      return false;
    }

    return false;
  }

  @Override
  public boolean connectCash() {
    Util.log.info("connectCash");
    // Closes the previous cash connection first. Unlike the kitchen side, a timeout here gets no
    // retry and returns false.
    closeCash();

    if (AppData.EthPrinterIpAddressCash == null) {
      Util.log.error("Ethernet printer IP address is NULL");
      return false;
    }

    if (AppData.EthPrinterIpAddressCash.length() == 0) {
      Util.log.error("Ethernet printer IP address is EMPTY");
    }

    try {
      mMyWifiSocketCash = new Socket();
      mMyWifiSocketCash.connect(
          new InetSocketAddress(AppData.EthPrinterIpAddressCash, Integer.parseInt(AppData.EthPrinterIpPortCash)),2000);
      PriOutCash = mMyWifiSocketCash.getOutputStream();
      return true;
    } catch (Throwable e) {
      Util.log.error("connectCash(" + AppData.EthPrinterIpAddressCash + ":" + AppData.EthPrinterIpPortCash + ")",
          "Error creating Socket " + AppData.EthPrinterIpAddressCash + ":" + AppData.EthPrinterIpPortCash + " (" + e.toString() + ")");
    }
    return false;
  }

  @Override
  public boolean writeKitchen(byte[] bytesToWrite) {

    if (this.PriOutKitchen != null) {
      try {
        PriOutKitchen.write(bytesToWrite);
        PriOutKitchen.flush();

        return true;
      } catch (IOException e) {
        final String errorMsg = Util.getErrorMsg(e);
        logger.recordException("writeKitchen", errorMsg, e);
      }
    }
    return false;
  }

  @Override
  public boolean writeCash(byte[] bytesToWrite) {
    Util.log.info("writeCash");
    if (this.PriOutCash != null) {
      try {
        PriOutCash.write(bytesToWrite);
        PriOutCash.flush();

        return true;
      } catch (IOException e) {
        final String errorMsg = Util.getErrorMsg(e);
        logger.recordException("writeCash", errorMsg, e);
      }
    }
    return false;
  }
}
