/*
 * Lets the user pick a Bluetooth device from a list of paired and newly discovered devices, and
 * returns that device's MAC address to the calling activity. onCreate wires two list views to
 * their adapters and then either loads the lists, asks for runtime permissions, or reports that
 * there is no adapter. Permission and enable-Bluetooth results both come back into
 * initializeBluetoothDeviceLists. One broadcast receiver feeds discovery results and bond changes
 * into the adapters and into devicesByAddress, which the click handler uses to turn a tapped row
 * back into a device. Tapping an unbonded device starts pairing, tracked by
 * pendingBondDeviceAddress, and the activity finishes with RESULT_OK only once a device is bonded
 * or chosen.
 */
package com.fenmeria.util.printer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bupos.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceListActivity extends Activity {

  /**
   * Matches six colon-separated hex pairs, for example "00:11:22:AA:BB:CC". The click handler uses
   * it to reject rows whose last line is not an address.
   */
  public static final Pattern MAC_ADDRESS_PATTERN = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
  /**
   * The two request codes keep apart the callbacks that onActivityResult and
   * onRequestPermissionsResult receive.
   */
  private static final int REQUEST_ENABLE_BLUETOOTH = 902;
  private static final int REQUEST_BLUETOOTH_PERMISSIONS = 901;

  public final Logger log = LoggerFactory.getLogger(DeviceListActivity.class);
  /**
   * Each device added to either list is stored here under its address, so a tapped row can be
   * mapped back to its BluetoothDevice. It is never cleared, so entries from earlier scans stay.
   */
  public final HashMap<String, BluetoothDevice> devicesByAddress = new HashMap<String, BluetoothDevice>();
  /**
   * Holds the addresses already shown in the current scan. startDiscovery clears it, so repeated
   * ACTION_FOUND broadcasts for one device add its row only once per scan.
   */
  public final HashSet<String> discoveredAddresses = new HashSet<String>();
  public BluetoothAdapter mBluetoothAdapter;
  public ArrayAdapter mPairedDevicesArrayAdapter;
  public ArrayAdapter mNewDevicesArrayAdapter;
  public TextView bluetoothStatusText;
  public ProgressBar bluetoothProgress;
  public Button scanDevicesButton;
  /**
   * Address whose pairing selectBluetoothDevice started, or null. While it is set, a
   * discovery-finished broadcast leaves the progress UI alone, and bond broadcasts for this
   * address finish the selection or fail it.
   */
  public String pendingBondDeviceAddress;
  /**
   * Prevents registering the receiver twice, and lets onDestroy skip unregistering a receiver that
   * was never registered.
   */
  public boolean receiverRegistered = false;

  /**
   * Registered by registerDiscoveryReceiver for four actions: found devices go to the new-devices
   * list, bond changes go to handleBondStateChanged, and discovery start and finish toggle the
   * progress UI.
   */
  public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String foundAddress = getDeviceAddress(device);
        // HashSet.add returns false for an address already seen, so duplicates within one scan are
        // skipped. A null address, returned when connect permission is missing, is dropped.
        if (foundAddress != null && discoveredAddresses.add(foundAddress)) {
          addDeviceToAdapter(mNewDevicesArrayAdapter, device);
        }
      } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
        handleBondStateChanged(intent);
      } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
        setScanInProgress(true);
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        // selectBluetoothDevice cancels discovery before bonding, and that also ends in this
        // broadcast. Resetting the UI at that point would hide the pairing progress and its
        // message.
        if (pendingBondDeviceAddress == null) {
          setScanInProgress(false);
          setBluetoothStatus(getString(R.string.bluetooth_scan_finished));
        }
      }
    }
  };
  /**
   * Comes from the caller and is echoed back unchanged in the result. It stays 1 when the intent
   * has no extras, but becomes 0 if extras exist without this key.
   */
  public int printerKey = 1;

  @SuppressLint("MissingPermission")
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Setup the window
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.device_list);

    // Set first so that pressing back, or any exit without a selection, reports cancellation.
    setResult(Activity.RESULT_CANCELED);

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      printerKey = bundle.getInt("printerKey");
    }

    mPairedDevicesArrayAdapter = new ArrayAdapter(this, R.layout.device_name);
    mNewDevicesArrayAdapter = new ArrayAdapter(this, R.layout.device_name);

    bluetoothStatusText = findViewById(R.id.bluetooth_status_text);
    bluetoothProgress = findViewById(R.id.bluetooth_progress);
    scanDevicesButton = findViewById(R.id.button_scan_devices);

    ListView pairedListView = findViewById(R.id.paired_devices);
    pairedListView.setAdapter(mPairedDevicesArrayAdapter);
    pairedListView.setOnItemClickListener(mDeviceClickListener);

    ListView newDevicesListView = findViewById(R.id.new_devices);
    newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
    newDevicesListView.setOnItemClickListener(mDeviceClickListener);

    scanDevicesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startDiscovery();
      }
    });

    // There are three outcomes: no adapter disables scanning, a granted connect permission loads
    // the lists and scans, and otherwise permissions are requested and the flow resumes in
    // onRequestPermissionsResult.
    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter == null) {
      setBluetoothStatus(getString(R.string.noBluetooth));
      scanDevicesButton.setEnabled(false);
    } else if (hasBluetoothConnectPermission()) {
      initializeBluetoothDeviceLists(true);
    } else {
      ActivityCompat.requestPermissions(this, getRequiredBluetoothPermissions(), REQUEST_BLUETOOTH_PERMISSIONS);
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    // Discovery runs at system level and would go on after the activity is gone, so it is
    // cancelled before the receiver is released.
    safeCancelDiscovery();
    if (!receiverRegistered) {
      return;
    }

    try {
      unregisterReceiver(discoveryReceiver);
    } catch (IllegalArgumentException e) {
      log.warn("Bluetooth discovery receiver was already unregistered.", e);
    } finally {
      // The flag is reset even when unregistering throws, so a later registration is not blocked.
      receiverRegistered = false;
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode != REQUEST_ENABLE_BLUETOOTH) {
      return;
    }

    if (resultCode == Activity.RESULT_OK) {
      // The user enabled Bluetooth in the system dialog, so the lists are rebuilt and a scan
      // starts.
      initializeBluetoothDeviceLists(true);
    } else {
      setBluetoothStatus(getString(R.string.noBluetooth));
      scanDevicesButton.setEnabled(false);
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != REQUEST_BLUETOOTH_PERMISSIONS) {
      return;
    }

    // On Android 12 and later, connect and scan are separate permissions. Connect alone still lets
    // the paired list load, without a scan. Before Android 12 only location matters, so granting
    // it starts discovery directly. The scan button stays enabled so the user can retry, and the
    // retry asks again through startDiscovery.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (!hasBluetoothConnectPermission()) {
        setBluetoothStatus(getString(R.string.bluetooth_permission_required));
        scanDevicesButton.setEnabled(true);
      } else {
        initializeBluetoothDeviceLists(hasBluetoothScanPermission());
        if (!hasBluetoothScanPermission()) {
          setBluetoothStatus(getString(R.string.bluetooth_permission_required));
          scanDevicesButton.setEnabled(true);
        }
      }
    } else if (hasBluetoothScanPermission()) {
      startDiscovery();
    } else {
      setBluetoothStatus(getString(R.string.bluetooth_permission_required));
      scanDevicesButton.setEnabled(true);
    }
  }

  @SuppressLint("MissingPermission")
  public final void initializeBluetoothDeviceLists(boolean startDiscovery) {
    if (mBluetoothAdapter == null) {
      setBluetoothStatus(getString(R.string.noBluetooth));
      return;
    }

    if (!hasBluetoothConnectPermission()) {
      ActivityCompat.requestPermissions(this, getRequiredBluetoothPermissions(), REQUEST_BLUETOOTH_PERMISSIONS);
      return;
    }

    try {
      if (!mBluetoothAdapter.isEnabled()) {
        // Returns here; the flow continues in onActivityResult once the user answers the enable
        // dialog.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        return;
      }
    } catch (SecurityException e) {
      log.error("Bluetooth enable check failed because permission is missing.", e);
      setBluetoothStatus(getString(R.string.bluetooth_permission_required));
      return;
    }

    // Registered before any discovery starts, so the started and found broadcasts are not missed.
    // A repeat call does nothing.
    registerDiscoveryReceiver();

    mPairedDevicesArrayAdapter.clear();
    if (!hasBluetoothConnectPermission()) {
      setBluetoothStatus(getString(R.string.bluetooth_permission_required));
    } else {
      try {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
          for (BluetoothDevice device : pairedDevices) {
            logPairedDevice(device);
            addDeviceToAdapter(mPairedDevicesArrayAdapter, device);
          }
        } else {
          // Placeholder row, which the click listener recognises by its text and ignores.
          mPairedDevicesArrayAdapter.add(getString(R.string.bluetooth_no_paired_devices));
        }
      } catch (SecurityException e) {
        log.error("Paired devices could not be loaded because Bluetooth permission is missing.", e);
        setBluetoothStatus(getString(R.string.bluetooth_permission_required));
      }
    }

    if (startDiscovery) {
      startDiscovery();
    }
  }

  @SuppressLint("MissingPermission")
  public final void registerDiscoveryReceiver() {
    if (receiverRegistered) {
      return;
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    filter.addAction(BluetoothDevice.ACTION_FOUND);
    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    // Register for discovery and bonding broadcasts
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // Android 13 and later require an export flag. RECEIVER_NOT_EXPORTED still receives system
      // Bluetooth broadcasts such as these.
      registerReceiver(discoveryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(discoveryReceiver, filter);
    }
    receiverRegistered = true;
  }

  // The on-click listener for all devices in the ListViews
  public final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
    // Each row reads "name\naddress". For example, "Printer\n00:11:22:33:44:55" yields the address
    // after the last line break, which is checked against MAC_ADDRESS_PATTERN and then looked up
    // in devicesByAddress. The lookup may return null.
    public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
      String info = ((TextView) v).getText().toString();
      if (info == null || getString(R.string.bluetooth_no_paired_devices).equals(info) || getString(R.string.bluetooth_no_new_devices).equals(info)) {
        return;
      }

      String address = getDeviceAddressFromListItem(info);
      if (!MAC_ADDRESS_PATTERN.matcher(address).matches()) {
        setBluetoothStatus(getString(R.string.bluetooth_invalid_device));
        return;
      }

      selectBluetoothDevice(devicesByAddress.get(address), address);
    }
  };

  @SuppressLint("MissingPermission")
  public final void selectBluetoothDevice(BluetoothDevice device, String address) {
    if (device == null) {
      finishWithSelectedDevice(address);
      return;
    }

    if (!hasBluetoothConnectPermission()) {
      requestBluetoothPermissionsIfNeeded();
      return;
    }

    try {
      if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
        finishWithSelectedDevice(address);
        return;
      }

      // Discovery is cancelled before bonding. The pending address is set before createBond, so
      // the bond broadcast that follows can be matched.
      safeCancelDiscovery();
      pendingBondDeviceAddress = address;
      // Must come before the pairing message, because setScanInProgress(true) writes the searching
      // status.
      setScanInProgress(true);
      setBluetoothStatus(getString(R.string.bluetooth_pairing_device, getDeviceName(device)));

      // createBond can also return false while bonding is already under way. Pairing counts as
      // failed only when it returns false and the state is not BOND_BONDING.
      if (!device.createBond() && device.getBondState() != BluetoothDevice.BOND_BONDING) {
        pendingBondDeviceAddress = null;
        setScanInProgress(false);
        setBluetoothStatus(getString(R.string.bluetooth_pairing_failed));
      }
    } catch (SecurityException e) {
      log.error("Bluetooth pairing could not start because permission is missing.", e);
      setScanInProgress(false);
      setBluetoothStatus(getString(R.string.bluetooth_permission_required));
    }
  }

  /**
   * Adds the device to the paired list when it is bonded and to the new list otherwise. Its row is
   * not removed from the other list. For the pending device, BOND_BONDED finishes the selection,
   * BOND_NONE reports failure, and BOND_BONDING keeps waiting.
   */
  private void handleBondStateChanged(Intent intent) {
    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    String address = getDeviceAddress(device);
    if (address == null) {
      return;
    }

    // A missing extra defaults to BOND_NONE, which counts as a failure for the pending device.
    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
    addDeviceToAdapter(bondState == BluetoothDevice.BOND_BONDED ? mPairedDevicesArrayAdapter : mNewDevicesArrayAdapter, device);

    if (address.equals(pendingBondDeviceAddress)) {
      if (bondState == BluetoothDevice.BOND_BONDED) {
        finishWithSelectedDevice(address);
      } else if (bondState == BluetoothDevice.BOND_NONE) {
        pendingBondDeviceAddress = null;
        setScanInProgress(false);
        setBluetoothStatus(getString(R.string.bluetooth_pairing_failed));
      }
    }
  }

  @SuppressLint("MissingPermission")
  public final void logPairedDevice(BluetoothDevice device) {
    if (device == null || !hasBluetoothConnectPermission()) {
      return;
    }

    try {
      BluetoothClass bluetoothClass = device.getBluetoothClass();
      String bluetoothClassName;
      if (bluetoothClass == null) {
        bluetoothClassName = "null";
      } else {
        bluetoothClassName = bluetoothClass.getDeviceClass() + " / " + bluetoothClass.getMajorDeviceClass();
      }
      log.info("PairedDevices ->" + device.getType() + " / " + bluetoothClassName);
    } catch (SecurityException e) {
      log.error("Paired Bluetooth device could not be logged because permission is missing.", e);
    }
  }

    @SuppressLint("MissingPermission")
    public final void addDeviceToAdapter(ArrayAdapter adapter, BluetoothDevice device) {
    String address = getDeviceAddress(device);
    if (address == null) {
      return;
    }

    devicesByAddress.put(address, device);
    String row = getDeviceName(device) + '\n' + address;
    if (adapter.getPosition(row) < 0) {
      adapter.add(row);
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * The result carries the address under "DeviceAddress" and the caller's printerKey. Discovery is
   * stopped before the activity finishes.
   */
  public final void finishWithSelectedDevice(String address) {
    // Stop any running discovery before returning the result
    safeCancelDiscovery();
    // Get the device MAC address
    String info = address;
    // Create the result Intent and include the MAC address
    Bundle bundle = new Bundle();
    bundle.putString("DeviceAddress", info);
    bundle.putInt("printerKey", printerKey);
    Intent intent = new Intent();
    intent.putExtras(bundle);
    // Set result and finish this Activity
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  /**
   * Clears only the new-devices list and the per-scan address set; the paired list is left as it
   * is. A discovery already running is cancelled and then started again.
   */
  public final void startDiscovery() {
    if (mBluetoothAdapter == null) {
      setBluetoothStatus(getString(R.string.noBluetooth));
      return;
    }

    if (!requestBluetoothPermissionsIfNeeded()) {
      return;
    }

    registerDiscoveryReceiver();
    discoveredAddresses.clear();
    mNewDevicesArrayAdapter.clear();
    setScanInProgress(true);

    try {
      if (mBluetoothAdapter.isDiscovering()) {
        mBluetoothAdapter.cancelDiscovery();
      }

      // When startDiscovery returns false, the UI is reset and an error is shown. On success,
      // progress stays visible until the ACTION_DISCOVERY_FINISHED broadcast arrives.
      if (!mBluetoothAdapter.startDiscovery()) {
        setScanInProgress(false);
        setBluetoothStatus(getString(R.string.bluetooth_search_start_failed));
      }
    } catch (SecurityException e) {
      log.error("Bluetooth discovery could not start because permission is missing.", e);
      setScanInProgress(false);
      setBluetoothStatus(getString(R.string.bluetooth_permission_required));
    }
  }

  /**
   * Returns true only if every required permission is granted. Otherwise it requests all of them
   * together and returns false, and the answer arrives in onRequestPermissionsResult.
   */
  public final boolean requestBluetoothPermissionsIfNeeded() {
    String[] permissions = getRequiredBluetoothPermissions();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, getRequiredBluetoothPermissions(), REQUEST_BLUETOOTH_PERMISSIONS);
        return false;
      }
    }
    return true;
  }

  /**
   * On Android 12 and later, scan and connect are needed. Earlier versions need fine location for
   * discovery.
   */
  public static String[] getRequiredBluetoothPermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    }
    return new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
  }

  public final boolean hasBluetoothScanPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  public final boolean hasBluetoothConnectPermission() {
    // Before Android 12 there is no runtime connect permission, so this is always true there.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
  }

  @SuppressLint("MissingPermission")
  public final void safeCancelDiscovery() {
    // On Android 12 and later, cancelling needs scan permission. The check skips the call rather
    // than hitting the SecurityException path.
    if (mBluetoothAdapter == null || !hasBluetoothScanPermission()) {
      return;
    }

    try {
      if (mBluetoothAdapter.isDiscovering()) {
        mBluetoothAdapter.cancelDiscovery();
      }
    } catch (SecurityException e) {
      log.error("Bluetooth discovery could not be cancelled because permission is missing.", e);
    }
  }

  /**
   * Shows or hides both the window progress indicator and the in-layout bar, and disables the
   * button while work runs. The status is written only when starting, so callers set their own
   * message after stopping.
   */
  public final void setScanInProgress(boolean inProgress) {
    setProgressBarIndeterminateVisibility(inProgress);
    bluetoothProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    scanDevicesButton.setEnabled(!inProgress);
    scanDevicesButton.setText(R.string.bluetooth_search_devices);
    if (inProgress) {
      setBluetoothStatus(getString(R.string.bluetooth_searching_devices));
    }
  }

  public final void setBluetoothStatus(String status) {
    bluetoothStatusText.setText(status);
  }

  @SuppressLint("MissingPermission")
  public final String getDeviceName(BluetoothDevice device) {
    if (device == null || !hasBluetoothConnectPermission()) {
      return getString(R.string.bluetooth_unknown_device);
    }

    try {
      String name = device.getName();
      return name == null || name.trim().length() == 0 ? getString(R.string.bluetooth_unknown_device) : name;
    } catch (SecurityException e) {
      log.error("Bluetooth device name could not be read because permission is missing.", e);
      return getString(R.string.bluetooth_unknown_device);
    }
  }

  @SuppressLint("MissingPermission")
  public final String getDeviceAddress(BluetoothDevice device) {
    if (device == null || !hasBluetoothConnectPermission()) {
      return null;
    }

    try {
      return device.getAddress();
    } catch (SecurityException e) {
      log.error("Bluetooth device address could not be read because permission is missing.", e);
      return null;
    }
  }

  // List items are "name\naddress"; the address is the last line
  private static String getDeviceAddressFromListItem(String info) {
    // lastIndexOf keeps this working for names that contain line breaks. Text with no line break
    // is returned whole.
    int lineBreak = info.lastIndexOf('\n');
    return lineBreak < 0 ? info : info.substring(lineBreak + 1).trim();
  }
}
