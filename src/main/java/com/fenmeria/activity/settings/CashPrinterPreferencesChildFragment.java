/*
 * Runs the cash printer settings screen. It loads a preference XML, fills each option from the
 * static AppData state, the SETTINGS table and a SharedPreferences file, and wires listeners that
 * write every change back to AppData and to storage. Choosing a printer type starts the matching
 * connect flow: a Bluetooth device pick with a background socket connect, a USB receiver and
 * permission round trip, the Activity_Ethernet screen, or a list of direct printers that other
 * users reported. The dependent options stay disabled until a connection callback enables them.
 * The fragment adds itself to static AppData observer lists in onCreate and removes itself from
 * the connection and printer lists in onDestroy; store build flavors gate printer choice on an
 * admin subscription or an order count limit.
 */
package com.fenmeria.activity.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.bupos.BuildConfig;
import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.waiter.WaiterSettingsFragment;
import com.fenmeria.cashObserver.PrinterConObservable;
import com.fenmeria.cashObserver.PrinterConObserver;
import com.fenmeria.cashObserver.PrinterObserver;
import com.fenmeria.cashObserver.PrinterPlugObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.cloud.repositories.CloudDataOperationRepository;
import com.fenmeria.cloud.services.SubscriptionManagementService;
import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.Constants;
import com.fenmeria.model.PrinterSelectionModel;
import com.fenmeria.model.User;
import com.fenmeria.services.CloudOperationService;
import com.fenmeria.services.PlayStoreHistoryService;
import com.fenmeria.services.PrinterSelectionService;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.services.UserService;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;
import com.fenmeria.util.printer.Activity_Ethernet;
import com.fenmeria.util.printer.BluetoothPrinter;
import com.fenmeria.util.printer.DeviceListActivity;
import com.fenmeria.util.printer.PrinterSelectionCloudHelper;
import com.fenmeria.util.printer.PrinterServiceCash;
import com.fenmeria.util.printer.SerialPrinterUtil;
import com.fenmeria.util.printer.USBPrinter;
import com.fenmeria.util.printer.UsbReceiverCash;
import com.fenmeria.util.printer.UsbRecieverKitchen;
import com.fenmeria.util.scale.ScaleHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The three observer interfaces provide onUserDataChanged, onDataChangedForPrinterPermission and
 * onDataChangedForUsbPlug. Printer code elsewhere reports back into this screen through them, via
 * the AppData lists that onCreate fills.
 */
public class CashPrinterPreferencesChildFragment extends PreferenceFragmentCompat
		implements PrinterConObserver, PrinterObserver, PrinterPlugObserver {

	/**
	 * Opened in onCreate as the "settings" SharedPreferences file. It holds checkbox states such
	 * as switch_language, switch_PrinterSingleLine, switch_PrintBusinessInfoCash and the double
	 * print flags, while most other options are written to the SETTINGS table.
	 */
	private SharedPreferences settings;
	private static final int PERMISSION_READ_PHONE_REQUEST_CODE = 201;
	/**
	 * Marked for injection but filled by hand in inject(). onCreate calls that before any handler
	 * or initSettings reads these services.
	 */
	@Inject
	SettingsService settingsService;
	@Inject
	PlayStoreHistoryService playStoreHistoryService;
	@Inject
	RestaurantDataService restaurantDataService;
	@Inject
	UserService userService;
	@Inject
	PrinterSelectionService printerSelectionService;
	@Inject
	CloudOperationService cloudOperationService;
	/**
	 * Requested with request code 100 when the Ethernet option is chosen and ACCESS_WIFI_STATE has
	 * not been granted yet.
	 */
	private static final String[] wifi_PERMISSIONS = { Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_WIFI_STATE };
	/**
	 * Bound in initSettings. The index passed to setValueIndex stands for the cash printer type as
	 * initSettings applies it: 0 none, 1 USB, 2 Ethernet, 3 Bluetooth, 4 direct.
	 */
	ListPreference printerSelectionCash;
	/**
	 * Assigned in initSettings; onCharCodeConfirmed refreshes its summary with the code page text
	 * just saved.
	 */
	Preference changeCashPrinterCharCode;
	/**
	 * Assigned only at the very end of initSettings. onCreate and onTableOrderPrintsConfirmed
	 * write its summary, so nothing may read it before initSettings has run.
	 */
	Preference printTableSettingsCash;
	String subscriber = "";
	/**
	 * Shown while a Bluetooth socket connects on a worker thread; mHandler dismisses it when
	 * either outcome message arrives.
	 */
	public ProgressDialog mBluetoothConnectProgressDialog;
	/**
	 * Request code for DeviceListActivity. Its result carries the DeviceAddress and printerKey
	 * extras that onActivityResult reads.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Request code for the system prompt that turns Bluetooth on; on success onActivityResult goes
	 * on to open the device list.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Plug receiver created and registered by showPlugUSBDeviceCash. Any earlier instance is
	 * unregistered first there, and again when a device is picked and in onDestroy, so this field
	 * never points at a second live registration.
	 */
	private UsbReceiverCash mUsbCashReceiver;
	private UsbRecieverKitchen mUsbKitchenReceiver;
	/**
	 * Set to "WiFi" just before Activity_Ethernet is launched, from both the dialog button path
	 * and the direct path.
	 */
	public String ConnectType = "";
	private UsbManager mUsbManager;
	private final String PrinterName = "";
	/**
	 * log is used for plain trace lines, while logger.recordException is used for caught failures
	 * in handlers and persistence steps.
	 */
	public static final Logger log = LoggerFactory.getLogger(CashPrinterPreferencesChildFragment.class);
	public static final LoggerUtil logger = new LoggerUtil(CashPrinterPreferencesChildFragment.class);
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_MESSAGE = 125;
	/**
	 * Request code for the Android 12 Bluetooth permission prompt raised when Bluetooth is chosen.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_BT = 126;
	/**
	 * Kept as fields so onDoublePrintChanged can show or hide the wait option after initSettings
	 * has bound both.
	 */
	Preference switch_double_print;
	Preference switch_double_print_wait;
	/**
	 * Holds the Activity_Ethernet singleton once onCreate has made sure it exists.
	 */
	private PrinterConObservable mUserDataRepository;
	/**
	 * Built in inject(). setCash publishes the current cash printer choice, and setCashDirect
	 * publishes a picked direct printer with its device and user ids.
	 */
	private PrinterSelectionCloudHelper printerSelectionCloudHelper;
	/**
	 * Receives each changed global setting together with the id of the cloud operation queued for
	 * it, in the single line, message and centering handlers.
	 */
	private CloudDataOperationRepository cloudDataOperationRepository = new CloudDataOperationRepository();

	/**
	 * Left empty because onCreate loads cash_printer_preferences itself, after inject() has filled
	 * the services that initSettings and the listeners use.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.info("CashRegisterSettingsFragment-> onCreate Started");
		super.onCreate(savedInstanceState);

		// Must run before initSettings, because initSettings reaches settingsService, userService
		// and printerSelectionService through isConnectedPrinterExist and the authorization
		// checks.
		inject();
		// Loaded here, after super.onCreate, so that every findPreference call below and in
		// initSettings finds the XML entries.
		addPreferencesFromResource(R.xml.cash_printer_preferences);

		new UsbReceiverCash(0);
		// The shared plug observer list is emptied and then given this fragment alone, so after
		// this call only the newest settings screen is registered for USB plug events.
		ArrayList<PrinterPlugObserver> usbPermObservers = AppData.mPrinterPlugObserver;
		usbPermObservers.clear();
		usbPermObservers.add(this);
		UsbRecieverKitchen usbRecieverKitchen = new UsbRecieverKitchen(0);
		// The kitchen receiver instance gets this fragment as an observer; the instance itself is
		// not kept in a field.
		usbRecieverKitchen.registerObserver(this);
		settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

		// The subscription result is only logged here. If the service throws, the
		// SUBSCRIBERS_PLAYSTORE setting is logged instead, and a failure there is recorded too, so
		// onCreate always carries on.
		try {
			SubscriptionManagementService subscriptionManagementService = new SubscriptionManagementService();
			boolean isSubscribed = subscriptionManagementService
					.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());
			log.info("SUB-DEBUG -> Subscriber state from SERVICE = " + (isSubscribed ? "true" : "false"));
		} catch (Throwable e) {
			try {
				log.error("SUB-DEBUG -> Service check error, fallback to settings", e);
				if (settingsService.getValue("SUBSCRIBERS_PLAYSTORE") != null) {
					log.info("SUB-DEBUG -> Subscriber state from SETTINGS = "
							+ settingsService.getValue("SUBSCRIBERS_PLAYSTORE"));
				}
			} catch (Throwable ex) {
				logger.recordException("onCreate", Util.getErrorMsg(ex), ex);
			}
		}

		PreferenceCategory preferenceCategoryBasic = (PreferenceCategory) findPreference("PrinterOptionsCash_Basic");
		PreferenceCategory preferenceCategoryReceipt = (PreferenceCategory) findPreference("PrinterOptionsCash_Receipt");

		// A missing category is skipped. A found one gets the direct printer label appended in
		// parentheses, so a title T becomes "T (label)" where label is the Cashier_Direct_Printer
		// string.
		if (preferenceCategoryBasic != null) {
			String item = preferenceCategoryBasic.getTitle() + " ("
					+ LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer) + ")";
			preferenceCategoryBasic.setTitle(item);
		}
		if (preferenceCategoryReceipt != null) {
			String item = preferenceCategoryReceipt.getTitle() + " ("
					+ LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer) + ")";
			preferenceCategoryReceipt.setTitle(item);
		}

		// Creates the Activity_Ethernet singleton on first use and drops any stale connection
		// observers at that point.
		if (Activity_Ethernet.INSTANCE == null) {
			Activity_Ethernet.INSTANCE = new Activity_Ethernet();
			AppData.M_PRINTER_CON_OBSERVERS.clear();
		}
		mUserDataRepository = Activity_Ethernet.INSTANCE;
		// Register this fragment as the only printer connection observer
		AppData.M_PRINTER_CON_OBSERVERS.clear();
		AppData.M_PRINTER_CON_OBSERVERS.add(this);
		new ScaleHelper();

		// This list is appended to without clearing, unlike the other two; onDestroy removes the
		// entry again.
		AppData.mPrinterObserver.add(this);

		// initSettings binds every preference and has to finish before the next statement, which
		// reads printTableSettingsCash that initSettings assigns last.
		initSettings();

		// The summary comes from the shared WaiterSettingsFragment.currentEntriesprint list, which
		// onTableOrderPrintsConfirmed rebuilds, joined with ", ".
		printTableSettingsCash.setSummary(
				TextUtils.join(", ", getSummaryListFromValueListPrint(WaiterSettingsFragment.currentEntriesprint)));
	}

	/**
	 * Only logs the name and address of each bonded device. It needs AppData.mBluetoothAdapter to
	 * be set, and both callers reach it only after finding a non-null adapter.
	 */
	private void ListPairedDevices() {

		Set<BluetoothDevice> mPairedDevices = AppData.mBluetoothAdapter.getBondedDevices();

		if (mPairedDevices.size() > 0) {

			for (BluetoothDevice mDevice : mPairedDevices) {
				log.info("PairedDevices: " + mDevice.getName() + "  " + mDevice.getAddress());
			}
		}
	}

	/**
	 * Tells whether a printer selection is recent enough to offer. A null time gives false;
	 * otherwise the age is compared with a limit in minutes for dev users and in days for everyone
	 * else.
	 */
	private Boolean checkTimeDiff(Date selectedTime) {
			if (selectedTime != null) {
				long timeDiff = new Date(System.currentTimeMillis()).getTime() - selectedTime.getTime();
				// Both conversions truncate. For a normal user, an age of 3 days 20 hours gives 3,
				// which passes the limit of 3, while 4 days fails. For a dev user, 6 minutes fails
				// the limit of 5. A time in the future gives a negative age and passes.
				long diffAmount = AppData.isDevUser ? TimeUnit.MILLISECONDS.toMinutes(timeDiff)
						: TimeUnit.MILLISECONDS.toDays(timeDiff);

				long diffLimit = AppData.isDevUser ? 5 : 3;

				return diffAmount <= diffLimit;
			}
			return false;
	}

	/**
	 * Null-safe. A failed close is only logged, so the reset steps after it in the connect failure
	 * paths still run.
	 */
	private void closeSocket(BluetoothSocket nOpenSocket) {
		if (nOpenSocket != null) {
			try {
				nOpenSocket.close();

				log.info("SocketClosed");
			} catch (IOException ex) {
				log.info("CouldNotCloseSocket");
			}
		}
	}

	/**
	 * With printerValue 1 it closes the cash socket and with any other value the kitchen socket.
	 * Close errors are recorded, not thrown.
	 */
	private void disconnectBlutoothPrinter(int printerValue) {

		// The adapter is switched off only when neither the kitchen type nor the cash type is one
		// of the Bluetooth type strings, so callers that set printerTypeCash before calling this
		// decide whether the adapter survives.
		if (!AppData.printerTypeKitchen.equals("Bluetooth_Printer_Kitchen")
				&& !AppData.printerTypeCash.equals("Bluetooth Printer_Cash")) {
			if (AppData.mBluetoothAdapter != null)
				AppData.mBluetoothAdapter.disable();
		}

		try {
			if (printerValue == 1) {
				if (AppData.mBluetoothSocketCash != null)
					AppData.mBluetoothSocketCash.close();
			} else {
				if (AppData.mBluetoothSocketKitchen != null)
					AppData.mBluetoothSocketKitchen.close();
			}
		} catch (Exception e) {
			logger.recordException("disconnectBlutoothPrinter", Util.getErrorMsg(e), e);
		}
	}

	/**
	 * Sums the row counts of ORDERS and ARCHIVE_ORDERS; the selection handlers compare the total
	 * with ORDERSIZELIMITPLAYSTORE. A database error is logged and rethrown, so it propagates out
	 * of the calling listener.
	 */
	private long getOrderCount() {

		long count = 0;
		AppData.dbHelper.getWritableDatabase();
		try {
			long countOrder = DatabaseUtils.queryNumEntries(AppData.dbHelper.getWritableDatabase(), "ORDERS");
			long countArchure = DatabaseUtils.queryNumEntries(AppData.dbHelper.getWritableDatabase(), "ARCHIVE_ORDERS");

			count = countOrder + countArchure;

		} catch (Throwable ex) {
			log.error("db error. getOrderCount: ", ex);

			throw ex;
		}

		return count;
	}

	/**
	 * Copies the list into an array in the same order. An empty list gives a zero-length array,
	 * which AlertDialog.setItems shows as an empty list.
	 */
	public static String[] getStringArray(ArrayList<String> arr) {

		// declaration and initialise String Array
		String str[] = new String[arr.size()];

		// ArrayList to Array Conversion
		for (int j = 0; j < arr.size(); j++) {

			// Assign each value to String array
			str[j] = arr.get(j);
		}

		return str;
	}

	/**
	 * The result follows the order of print_types_selection, not of selectedList, and values
	 * missing from that array are dropped. For example, an array [A, B, C] with selectedList [C,
	 * A] gives [A, C], and a value listed twice in selectedList appears twice.
	 */
	private List<String> getSummaryListFromValueListPrint(List<String> selectedList) {

		String[] selectionSummaries = getResources().getStringArray(R.array.print_types_selection);
		String[] selectionList = getResources().getStringArray(R.array.print_types_selection);
		List<String> resultList = new ArrayList<String>();

		for (int i = 0; i < selectionList.length; i++) {
			for (String selected : selectedList) {
				if (selectionList[i].equals(selected)) {
					resultList.add(selectionSummaries[i]);
				}
			}
		}
		return resultList;
	}

	/**
	 * Fills the injected fields from the application's AppComponent, so AppData.mainApplication
	 * must already be set when onCreate runs.
	 */
	private void inject() {
		AppComponent appComponent = AppData.mainApplication.component;
		this.settingsService = appComponent.getSettingsService();
		this.playStoreHistoryService = appComponent.getPlayStoreHistoryService();
		this.restaurantDataService = appComponent.getRestaurantDataService();
		this.userService = appComponent.getUserService();
		this.printerSelectionService = appComponent.getPrinterSelectionService();
		this.cloudOperationService = appComponent.getCloudOperationService();
		printerSelectionCloudHelper = new PrinterSelectionCloudHelper();
	}

	/**
	 * True only with a cash socket present and connected; initSettings uses it to decide whether
	 * the Bluetooth case enables the dependent options.
	 */
	private boolean isBluetoothCashPrinterConnected() {
		return (AppData.mBluetoothSocketCash != null && AppData.mBluetoothSocketCash.isConnected());
	}

	/**
	 * True when any cash register, admin or service user has a cash selection other than "NO
	 * Printer_Cash" whose time passes checkTimeDiff. The three loops do not stop at the first
	 * match. initSettings uses the result in the WAITER flavor to drop a stale direct choice.
	 */
	private boolean isConnectedPrinterExist() {
		Boolean exists = false;
		ArrayList<User> waiters = userService.getUserList(Constants.RoleCode.CASH_REGISTER.getDescription());
		ArrayList<User> admins = userService.getUserList(Constants.RoleCode.ADMIN.getDescription());
		ArrayList<User> services = userService.getUserList(Constants.RoleCode.SERVICE.getDescription());
		for (User user : waiters) {
			PrinterSelectionModel printerSelectionModel = printerSelectionService
					.getSelectionByUserIdAndType(Constants.PrinterType.CASH.getCode(), user.getId());
			if (printerSelectionModel != null
					&& !Objects.equals(printerSelectionModel.getSelectedPrinterType(), "NO Printer_Cash")
					&& checkTimeDiff(printerSelectionModel.getSelectedTime())) {
				exists = true;
			}
		}
		for (User user : admins) {
			PrinterSelectionModel printerSelectionModel = printerSelectionService.getSelectionByUserIdAndType(Constants.PrinterType.CASH.getCode(), user.getId());
			if (printerSelectionModel != null
					&& !Objects.equals(printerSelectionModel.getSelectedPrinterType(), "NO Printer_Cash")
					&& checkTimeDiff(printerSelectionModel.getSelectedTime())) {
				exists = true;
			}
		}
		for (User user : services) {
			PrinterSelectionModel printerSelectionModel = printerSelectionService
					.getSelectionByUserIdAndType(Constants.PrinterType.CASH.getCode(), user.getId());
			if (printerSelectionModel != null
					&& !Objects.equals(printerSelectionModel.getSelectedPrinterType(), "NO Printer_Cash")
					&& checkTimeDiff(printerSelectionModel.getSelectedTime())) {
				exists = true;
			}
		}
		return exists;
	}

	/**
	 * Uses the application context, so the check does not depend on the fragment being attached.
	 */
	private Boolean isNetworkActive() {
		Context context = MainApplication.appContext;
		return Util.isNetworkActive(context.getApplicationContext());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles two request codes in sequence: the enable prompt leads to the device list, and
		// the device list result leads to the socket connect. Other codes, such as the 4 used for
		// Activity_Ethernet, pass through untouched.
		switch (requestCode) {

			case REQUEST_CONNECT_DEVICE:

				if (resultCode == Activity.RESULT_OK) {

					Bundle mExtra = data.getExtras();

					String mDeviceAddress = mExtra.getString("DeviceAddress");

					// printerKey 1 means the cash printer and any other value means the kitchen
					// printer. It echoes the key this fragment put into the DeviceListActivity
					// intent.
					int printerKey = mExtra.getInt("printerKey");

					if (printerKey == 1) {
						log.info("Coming incoming address " + mDeviceAddress);

						// getRemoteDevice rejects a malformed address by throwing. The catch then
						// resets the cash printer to none, persists that, and posts message 1 so
						// the user sees the failure.
						try {
							BluetoothDevice mBluetoothDevice = AppData.mBluetoothAdapter
									.getRemoteDevice(mDeviceAddress);

							AppData.mBluetoothDeviceCash = mBluetoothDevice;
							AppData.bluetoothprinterdiviceaddressCash = mDeviceAddress;

							insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_CASH", mDeviceAddress);
						} catch (Throwable ec) {
							log.info("CouldNotConnectToSocket", ec);

							closeSocket(AppData.mBluetoothSocketCash);

							AppData.bluetoothprinterdiviceaddressCash = "";
							AppData.bluetoothprinterdiviceNameCash = "";
							AppData.printerTypeCash = "NO Printer_Cash";

							try {
								insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
							} catch (Throwable throwable) {
								logger.recordException("onActivityResult", Util.getErrorMsg(throwable), throwable);
							}

							// Show message
							mHandler.sendEmptyMessage(1);
						}

						// The connect runs on a new thread because BluetoothSocket.connect blocks.
						// The dialog cannot be cancelled, and connectCashBluetooth reports back
						// through mHandler.
						if (AppData.mBluetoothDeviceCash != null) {
							mBluetoothConnectProgressDialog = ProgressDialog.show(getActivity(),
									LoginActivity.getStringResources().getString(R.string.connecting),
									AppData.mBluetoothDeviceCash.getName() + " : "
											+ AppData.mBluetoothDeviceCash.getAddress(),
									true, false);
							Thread mBlutoothConnectThread = new Thread(
									() -> connectCashBluetooth());
							mBlutoothConnectThread.start();
						}
					} else {
						// Kitchen counterpart of the cash path above, using the kitchen device,
						// socket, address key and "NO Printer_Kitchen" reset value.
						log.info("Coming incoming address " + mDeviceAddress);

						try {
							BluetoothDevice mBluetoothDevice = AppData.mBluetoothAdapter
									.getRemoteDevice(mDeviceAddress);

							AppData.mBluetoothDeviceKitchen = mBluetoothDevice;
							AppData.bluetoothprinterdiviceaddressKitchen = mDeviceAddress;

							insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_KITCHEN", mDeviceAddress);
						} catch (Throwable ec) {
							log.info("CouldNotConnectToSocket", ec);

							closeSocket(AppData.mBluetoothSocketKitchen);

							AppData.bluetoothprinterdiviceaddressKitchen = "";
							AppData.bluetoothprinterdiviceNameKitchen = "";
							AppData.printerTypeKitchen = "NO Printer_Kitchen";

							try {
								insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
							} catch (Throwable throwable) {
								logger.recordException("onActivityResult", Util.getErrorMsg(throwable), throwable);
							}

							// Show message
							mHandler.sendEmptyMessage(1);
						}

						if (AppData.mBluetoothDeviceKitchen != null) {
							mBluetoothConnectProgressDialog = ProgressDialog.show(getActivity(),
									LoginActivity.getStringResources().getString(R.string.connecting),
									AppData.mBluetoothDeviceKitchen.getName() + " : "
											+ AppData.mBluetoothDeviceKitchen.getAddress(),
									true, false);
							Thread mBlutoothConnectThread = new Thread(
									() -> connectKitchenBluetooth());
							mBlutoothConnectThread.start();
						}
					}
				}

				break;

			case REQUEST_ENABLE_BT:

				if (resultCode == Activity.RESULT_OK) {
					// The user accepted the enable prompt. AppData.selectedPrinter was set to 1 by
					// the cash flow before the prompt, so the device list opens with the matching
					// printerKey.
					ListPairedDevices();

					Intent connectIntent = new Intent(getActivity(), DeviceListActivity.class);

					Bundle mBundle = new Bundle();
					mBundle.putInt("printerKey", AppData.selectedPrinter);
					connectIntent.putExtras(mBundle);

					startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
				} else {
					// Turning Bluetooth on was declined, so only a toast appears; the cash type
					// already saved as Bluetooth is left in place.
					Toast.makeText(getActivity(),
							LoginActivity.getStringResources().getString(R.string.needblueper), Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}

	/**
	 * Created with Handler(Callback), which binds it to the looper of the thread that builds the
	 * fragment, so the connect threads can post UI work through it. Message 0 means connected:
	 * dismiss the dialog and toast. Message 1 means failure: dismiss and toast only when a dialog
	 * exists. Returning false lets nothing else consume the message.
	 */
	private final Handler mHandler = new Handler(msg -> {
		switch (msg.what) {
			case 0:
				if (mBluetoothConnectProgressDialog != null)
					mBluetoothConnectProgressDialog.dismiss();

				Toast.makeText(getActivity(), getString(R.string.deviceconnected), Toast.LENGTH_SHORT).show();

				log.info("Printer bluetooth se\u00e7ildi");
				break;

			case 1:
				if (mBluetoothConnectProgressDialog != null) {
					mBluetoothConnectProgressDialog.dismiss();
					Toast.makeText(getActivity(), getString(R.string.cannotconnect), Toast.LENGTH_SHORT).show();
				}

				break;
		}

		return false;
	});

	/**
	 * Runs on the worker thread started in onActivityResult. It needs AppData.mBluetoothDeviceCash
	 * and AppData.mBluetoothAdapter to be set, and it opens an RFCOMM socket to the service record
	 * UUID from Util.getUUID.
	 */
	private void connectCashBluetooth() {
		try {
			BluetoothDevice bluetoothDevice = AppData.mBluetoothDeviceCash;
			bluetoothDevice.getUuids();
			UUID uuidToTry = Util.getUUID();
			AppData.mBluetoothSocketCash = bluetoothDevice
					.createInsecureRfcommSocketToServiceRecord(uuidToTry);
			// Discovery is cancelled before connecting, as Android advises, because an active scan
			// slows or breaks RFCOMM connects.
			AppData.mBluetoothAdapter.cancelDiscovery();
			AppData.mBluetoothSocketCash.connect();
			// The success message is posted before the device name is stored, so the toast shows
			// even if saving the name fails.
			mHandler.sendEmptyMessage(0);

			// One expression copies the device name into AppData and persists the same value under
			// CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_CASH.
			insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_CASH",
					AppData.bluetoothprinterdiviceNameCash = AppData.mBluetoothDeviceCash.getName());
		} catch (IOException ec) {
			log.info("CouldNotConnectToSocket", ec);

			// On a failed connect the socket is closed and the address, name and type are cleared
			// to the none state, which is persisted before message 1 is posted.
			closeSocket(AppData.mBluetoothSocketCash);

			AppData.bluetoothprinterdiviceaddressCash = "";
			AppData.bluetoothprinterdiviceNameCash = "";
			AppData.printerTypeCash = "NO Printer_Cash";

			try {
				insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
			} catch (Throwable throwable) {
				logger.recordException("onActivityResult", Util.getErrorMsg(throwable), throwable);
			}

			// Show message
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Kitchen counterpart of connectCashBluetooth, run on its own worker thread; it uses the
	 * kitchen device and socket and resets to "NO Printer_Kitchen" on failure.
	 */
	private void connectKitchenBluetooth() {
		try {
			BluetoothDevice bluetoothDevice = AppData.mBluetoothDeviceKitchen;
			bluetoothDevice.getUuids();
			UUID uuidToTry = Util.getUUID();
			AppData.mBluetoothSocketKitchen = bluetoothDevice
					.createInsecureRfcommSocketToServiceRecord(uuidToTry);
			AppData.mBluetoothAdapter.cancelDiscovery();
			AppData.mBluetoothSocketKitchen.connect();
			mHandler.sendEmptyMessage(0);

			insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_KITCHEN",
					AppData.bluetoothprinterdiviceNameKitchen = AppData.mBluetoothDeviceKitchen.getName());
		} catch (IOException ec) {
			log.info("CouldNotConnectToSocket", ec);

			closeSocket(AppData.mBluetoothSocketKitchen);

			AppData.bluetoothprinterdiviceaddressKitchen = "";
			AppData.bluetoothprinterdiviceNameKitchen = "";
			AppData.printerTypeKitchen = "NO Printer_Kitchen";

			try {
				insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
			} catch (Throwable throwable) {
				logger.recordException("onActivityResult", Util.getErrorMsg(throwable), throwable);
			}

			// Show message
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Dispatches on the chosen entry's text compared with the printer label strings, so a value
	 * matching none of them changes nothing. Each branch first disables the dependent options,
	 * which stay off until a connection callback enables them. It returns true whenever it
	 * completes.
	 */
	private boolean onPrinterSelectionChanged(Preference preference, Object newValue) {
		if (getResources().getString(R.string.None_Printer).equals(newValue.toString())) {
			AppData.printerTypeCash = "NO Printer_Cash";
			updatePreferenceStates(false);
			if (AppData.printerCash != null) {
				AppData.printerCash.closeCash();
			}
			// printerTypeCash is already "NO Printer_Cash" at this point, so the Bluetooth adapter
			// is turned off unless the kitchen printer still uses Bluetooth.
			disconnectBlutoothPrinter(1);
			printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));

			try {
				insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}

			log.info("Printer yok se\u00e7ildi");
			// Publishes the none choice so other devices stop listing this one as a cash printer
			// source.
			printerSelectionCloudHelper.setCash(getContext());

		} else if (getResources().getString(R.string.Usb_Printer).equals(newValue.toString())) {
			// The USB branch does not set printerTypeCash itself.
			// onDataChangedForPrinterPermission commits "USB Printer_Cash" only after the chosen
			// device connects.
			updatePreferenceStates(false);
			// Store flavors allow USB when an admin subscription is active or the order total is
			// at most ORDERSIZELIMITPLAYSTORE. For example, with no subscription and a total one
			// above the limit, the user gets a notification and the list goes back to index 0.
			if (Constants.FlavorType.REPOS_PLAY_STORE.getDescription().equals(BuildConfig.FLAVOR)
					|| Constants.FlavorType.BUPOS_PLAY_STORE.getDescription().equals(BuildConfig.FLAVOR)) {

				boolean isActiveSubscriberExist = false;
				// Any failure of the subscription service counts as no subscription, so the order
				// limit decides.
				try {
					SubscriptionManagementService subscriptionManagementService = new SubscriptionManagementService();
					isActiveSubscriberExist = subscriptionManagementService
							.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());
				} catch (Throwable ex) {
					log.error("checkSub UI -> Subscription service error", ex);
				}

				if (isActiveSubscriberExist) {
					if (AppData.printerCash != null) {
						AppData.printerCash.closeCash();
					}
					// With no matching attached device, a plug receiver is registered to wait for
					// one; otherwise the user picks from the list of attached printers.
					if (checkAndGetUSBDevicesList().size() == 0) {
						showPlugUSBDeviceCash();
					} else {
						showUSBDialogCash();
					}

				} else {
					long orderSize = getOrderCount();
					if (orderSize > Constants.ORDERSIZELIMITPLAYSTORE) {
						SettingsServiceImpl settingsServiceImpl = (SettingsServiceImpl) settingsService;
						// OLD_SUB set to "true" selects the ended-subscription wording; any other
						// value, including none, selects the plain order limit text.
						if ("true".equals(settingsServiceImpl.getValue("OLD_SUB"))) {
							Util.generateNotification(getActivity(),
									LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub));
						} else {
							Util.generateNotification(getActivity(), LoginActivity.getStringResources().getString(R.string.ordersizealert));
						}
						printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));
						printerSelectionCash.setValueIndex(0);
					} else {
						if (AppData.printerCash != null) {
							AppData.printerCash.closeCash();
						}
						if (checkAndGetUSBDevicesList().size() == 0) {
							showPlugUSBDeviceCash();
						} else {
							showUSBDialogCash();
						}
					}
				}
			} else {
				if (AppData.printerCash != null) {
					AppData.printerCash.closeCash();
				}
				if (checkAndGetUSBDevicesList().size() == 0) {
					showPlugUSBDeviceCash();
				} else {
					showUSBDialogCash();
				}
			}

		} else if (getResources().getString(R.string.Bluetooth_Printer).equals(newValue.toString())) {
			updatePreferenceStates(false);
			boolean permissionRequested = false;
			// Bluetooth permissions on Android 12+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				ArrayList<String> permissionsToRequest = new ArrayList<String>();
				for (String permission : PERMISSIONS_BLUETOOTH_12) {
					if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED)
						permissionsToRequest.add(permission);
				}
				if (!permissionsToRequest.isEmpty()) {
					ActivityCompat.requestPermissions(getActivity(), permissionsToRequest.toArray(new String[0]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_BT);
						permissionRequested = true;
				}
			}

			if (!permissionRequested) {
				// The REPOS_PLAY_STORE and BUPOS_PLAY_STORE branches apply the same gate: an
				// active admin subscription or an order total at most ORDERSIZELIMITPLAYSTORE
				// allows Bluetooth. The order count is read before the subscription check, so a
				// database error propagates even for subscribers.
				if (Constants.FlavorType.REPOS_PLAY_STORE.getDescription().equals(BuildConfig.FLAVOR)) {
					long orderSize = getOrderCount();
					boolean isActiveSubscriberExist = false;
					try {
						SubscriptionManagementService subscriptionManagementService = new SubscriptionManagementService();
						isActiveSubscriberExist = subscriptionManagementService
								.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());
					} catch (Throwable ex) {
						log.error("checkSub UI -> Subscription service error", ex);
					}

					// The type is saved as Bluetooth before any device is picked; onActivityResult
					// and connectCashBluetooth later fill in the address and name or reset to
					// none.
					if (isActiveSubscriberExist) {
						AppData.printerTypeCash = "Bluetooth Printer_Cash";
						if (AppData.printerCash != null) {
							AppData.printerCash.closeCash();
						}
						printerSelectionCash
								.setSummary(getResources().getString(R.string.Bluetooth_Printer));

						try {
							insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
						} catch (Throwable throwable) {
							logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
						}

						log.info("Printer bluetooth se\u00e7ildi");

						// The default adapter is fetched again each time. A null adapter means the
						// device has no Bluetooth, and only a toast follows.
						AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

						if (AppData.mBluetoothAdapter == null) {
							Toast.makeText(getActivity(),
									LoginActivity.getStringResources().getString(R.string.noBluetooth), Toast.LENGTH_SHORT).show();
						} else {
							// A disabled adapter triggers the enable prompt with
							// AppData.selectedPrinter set to 1 for onActivityResult to forward. An
							// enabled one goes straight to the device list with printerKey 1.
							if (!AppData.mBluetoothAdapter.isEnabled()) {
								Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								AppData.selectedPrinter = 1;
								startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
							} else {
								ListPairedDevices();
								Intent connectIntent = new Intent(getActivity(), DeviceListActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putInt("printerKey", 1);
								connectIntent.putExtras(mBundle);
								startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
							}
						}

					} else if (orderSize > Constants.ORDERSIZELIMITPLAYSTORE) {
						SettingsServiceImpl settingsServiceImpl = (SettingsServiceImpl) settingsService;
						if ("true".equals(settingsServiceImpl.getValue("OLD_SUB"))) {
							Util.generateNotification(getActivity(),
									LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub));
						} else {
							Util.generateNotification(getActivity(), LoginActivity.getStringResources().getString(R.string.ordersizealert));
						}
						printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));
						printerSelectionCash.setValueIndex(0);
					} else {
						AppData.printerTypeCash = "Bluetooth Printer_Cash";
						if (AppData.printerCash != null) {
							AppData.printerCash.closeCash();
						}
						printerSelectionCash
								.setSummary(getResources().getString(R.string.Bluetooth_Printer));

						try {
							insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
						} catch (Throwable throwable) {
							logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
						}

						log.info("Printer bluetooth se\u00e7ildi");

						AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

						if (AppData.mBluetoothAdapter == null) {
							Toast.makeText(getActivity(),
									LoginActivity.getStringResources().getString(R.string.noBluetooth), Toast.LENGTH_SHORT).show();
						} else {
							if (!AppData.mBluetoothAdapter.isEnabled()) {
								Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								AppData.selectedPrinter = 1;
								startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
							} else {
								ListPairedDevices();
								Intent connectIntent = new Intent(getActivity(), DeviceListActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putInt("printerKey", 1);
								connectIntent.putExtras(mBundle);
								startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
							}
						}
					}
				} else if (Constants.FlavorType.BUPOS_PLAY_STORE.getDescription().equals(BuildConfig.FLAVOR)) {
					long orderSize = getOrderCount();
					boolean isActiveSubscriberExist = false;
					try {
						SubscriptionManagementService subscriptionManagementService = new SubscriptionManagementService();
						isActiveSubscriberExist = subscriptionManagementService
								.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());
					} catch (Throwable ex) {
						log.error("checkSub UI -> Subscription service error", ex);
					}

					if (isActiveSubscriberExist) {
						AppData.printerTypeCash = "Bluetooth Printer_Cash";
						if (AppData.printerCash != null) {
							AppData.printerCash.closeCash();
						}
						printerSelectionCash
								.setSummary(getResources().getString(R.string.Bluetooth_Printer));

						try {
							insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
						} catch (Throwable throwable) {
							logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
						}

						log.info("Printer bluetooth se\u00e7ildi");

						AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

						if (AppData.mBluetoothAdapter == null) {
							Toast.makeText(getActivity(),
									LoginActivity.getStringResources().getString(R.string.noBluetooth), Toast.LENGTH_SHORT).show();
						} else {
							if (!AppData.mBluetoothAdapter.isEnabled()) {
								Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								AppData.selectedPrinter = 1;
								startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
							} else {
								ListPairedDevices();
								Intent connectIntent = new Intent(getActivity(), DeviceListActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putInt("printerKey", 1);
								connectIntent.putExtras(mBundle);
								startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
							}
						}

					} else if (orderSize > Constants.ORDERSIZELIMITPLAYSTORE) {
						SettingsServiceImpl settingsServiceImpl = (SettingsServiceImpl) settingsService;
						if ("true".equals(settingsServiceImpl.getValue("OLD_SUB"))) {
							Util.generateNotification(getActivity(),
									LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub));
						} else {
							Util.generateNotification(getActivity(), LoginActivity.getStringResources().getString(R.string.ordersizealert));
						}
						printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));
						printerSelectionCash.setValueIndex(0);
					} else {
						AppData.printerTypeCash = "Bluetooth Printer_Cash";
						if (AppData.printerCash != null) {
							AppData.printerCash.closeCash();
						}
						printerSelectionCash
								.setSummary(getResources().getString(R.string.Bluetooth_Printer));

						try {
							insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
						} catch (Throwable throwable) {
							logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
						}

						log.info("Printer bluetooth se\u00e7ildi");

						AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

						if (AppData.mBluetoothAdapter == null) {
							Toast.makeText(getActivity(),
									LoginActivity.getStringResources().getString(R.string.noBluetooth), Toast.LENGTH_SHORT).show();
						} else {
							if (!AppData.mBluetoothAdapter.isEnabled()) {
								Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								AppData.selectedPrinter = 1;
								startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
							} else {
								ListPairedDevices();
								Intent connectIntent = new Intent(getActivity(), DeviceListActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putInt("printerKey", 1);
								connectIntent.putExtras(mBundle);
								startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
							}
						}
					}
				} else {
					// Flavors other than the two store flavors skip the gate entirely.
					AppData.printerTypeCash = "Bluetooth Printer_Cash";
					if (AppData.printerCash != null) {
						AppData.printerCash.closeCash();
					}
					printerSelectionCash.setSummary(getResources().getString(R.string.Bluetooth_Printer));

					try {
						insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
					} catch (Throwable throwable) {
						logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
					}

					log.info("Printer bluetooth se\u00e7ildi");

					AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

					if (AppData.mBluetoothAdapter == null) {
						Toast.makeText(getActivity(),
								LoginActivity.getStringResources().getString(R.string.noBluetooth), Toast.LENGTH_SHORT).show();
					} else {
						if (!AppData.mBluetoothAdapter.isEnabled()) {
							Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							AppData.selectedPrinter = 1;
							startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
						} else {
							ListPairedDevices();
							Intent connectIntent = new Intent(getActivity(), DeviceListActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putInt("printerKey", 1);
							connectIntent.putExtras(mBundle);
							startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
						}
					}
				}

				// Publishes the Bluetooth choice as soon as the flow starts, before any device has
				// connected.
				printerSelectionCloudHelper.setCash(getContext());
			} else {
				// no_permission_for_bt
				AppData.printerTypeCash = "NO Printer_Cash";
				disconnectBlutoothPrinter(1);
				printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));

				printerSelectionCloudHelper.setCash(getContext());
			}
		} else if (getResources().getString(R.string.Ethernet_Printer).equals(newValue.toString())) {
			// Here disconnectBlutoothPrinter runs while printerTypeCash still holds the previous
			// type, so the adapter is kept on if that type was Bluetooth.
			updatePreferenceStates(false);
			disconnectBlutoothPrinter(1);
			// A null or empty local IP address stops the flow with an alert, and the printer type
			// is left as it was.
			if (AppData.localIPAddress == null || AppData.localIPAddress.equals("")) {
				GuiUtil.showAlert(getActivity(), getString(R.string.EthernetPrinter_Alert9));
			} else {
				if (AppData.printerCash != null) {
					AppData.printerCash.closeCash();
				}
				printerSelectionCash.setSummary(getResources().getString(R.string.Ethernet_Printer));
				log.info("Printer Ethernet se\u00e7ildi");

				FragmentActivity activity = getActivity();
				// If ACCESS_WIFI_STATE is missing, the permission request is sent with code 100
				// and nothing more happens in this call.
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(activity, wifi_PERMISSIONS, 100);
				} else if (Constants.FlavorType.REPOS_PLAY_STORE.getDescription().equals(BuildConfig.FLAVOR)) {
					long orderSize = getOrderCount();
					boolean isActiveSubscriberExist = false;
					try {
						SubscriptionManagementService subscriptionManagementService = new SubscriptionManagementService();
						isActiveSubscriberExist = subscriptionManagementService
								.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());
					} catch (Throwable ex) {
						log.error("checkSub UI -> Subscription service error", ex);
					}

					if (isActiveSubscriberExist) {
						showEthernetDialog();
					} else if (orderSize > Constants.ORDERSIZELIMITPLAYSTORE) {
						SettingsServiceImpl settingsServiceImpl = (SettingsServiceImpl) settingsService;
						if ("true".equals(settingsServiceImpl.getValue("OLD_SUB"))) {
							Util.generateNotification(getActivity(),
									LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub));
						} else {
							Util.generateNotification(getActivity(), LoginActivity.getStringResources().getString(R.string.ordersizealert));
						}
						printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));
						printerSelectionCash.setValueIndex(0);
					} else {
						showEthernetDialog();
					}
				} else if (Constants.FlavorType.BUPOS_PLAY_STORE.getDescription().equals(BuildConfig.FLAVOR)) {
					long orderSize = getOrderCount();
					boolean isActiveSubscriberExist = false;
					try {
						SubscriptionManagementService subscriptionManagementService = new SubscriptionManagementService();
						isActiveSubscriberExist = subscriptionManagementService
								.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());
					} catch (Throwable ex) {
						log.error("checkSub UI -> Subscription service error", ex);
					}

					if (isActiveSubscriberExist) {
						showEthernetDialog();
					} else if (orderSize > Constants.ORDERSIZELIMITPLAYSTORE) {
						SettingsServiceImpl settingsServiceImpl = (SettingsServiceImpl) settingsService;
						if ("true".equals(settingsServiceImpl.getValue("OLD_SUB"))) {
							Util.generateNotification(getActivity(),
									LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub));
						} else {
							Util.generateNotification(getActivity(), LoginActivity.getStringResources().getString(R.string.ordersizealert));
						}
						printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));
						printerSelectionCash.setValueIndex(0);
					} else {
						showEthernetDialog();
					}
				} else {
					showEthernetDialog();
				}
			}

		} else if (getResources().getString(R.string.Cashier_Direct_Printer).equals(newValue.toString())) {
			updatePreferenceStates(false);

			// Direct printing needs the DIRECT_PRINT authorization for the logged-in AppData.user.
			boolean hasPermission = userService.isUserAuthorized(
					Constants.UserAuthorizations.DIRECT_PRINT.getCode(),
					AppData.user.getId()
			);

			// Unauthorized users are reset to none and shown a dialog. Its OK button only closes
			// the dialog, and its styled second button opens the authorization help page.
			if (!hasPermission) {
				AppData.printerTypeCash = "NO Printer_Cash";
				printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));
				printerSelectionCash.setValueIndex(0);

				// Show authorization warning dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
				builder.setTitle(LoginActivity.getStringResources().getString(R.string.direct_print_auth_error));
				builder.setMessage(LoginActivity.getStringResources().getString(R.string.no_permission_contact_admin));
				builder.setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok), (dialog, which) -> {
					dialog.dismiss();
				});
				// The help label is underlined, colored and bolded across its whole length, so the
				// button reads like a link.
				final SpannableString s = new SpannableString(LoginActivity.getStringResources().getString(R.string.help_page));
				s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
				s.setSpan(new ForegroundColorSpan(Color.parseColor("#007BFF")), 0, s.length(), 0);
				s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
				builder.setNegativeButton(s, (dialog, which) -> {
					openAuthorizationHelp(dialog, which);
				});

				Dialog dialog = builder.create();
				dialog.show();
				// The message view exists only after show(). It is looked up null-safely, and
				// LinkMovementMethod makes any link spans in the message clickable.
				TextView textView = dialog.findViewById(android.R.id.message);
				if (textView != null) {
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				}

			} else {
				AppData.printerTypeCash = "Direct Printer_Cash";
				if (AppData.printerCash != null) {
					AppData.printerCash.closeCash();
				}
				disconnectBlutoothPrinter(1);
				// Unlike most persistence calls here, this one is not wrapped, so a database error
				// propagates out of the listener.
				insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);

				printerSelectionCash.setSummary(getResources().getString(R.string.Cashier_Direct_Printer));
				printerSelectionCash.setValueIndex(4);

				// The dialog lists direct printers other users have reported recently;
				// onDirectPrinterSelected saves the pick.
				showCashPrinterListDialog();
			}

		}

		return true;
	}


	/**
	 * Flips the state based on the checkbox's current checked value rather than newValue. It
	 * updates SharedPreferences and AppData.printEngCharsCash, then returns false so the framework
	 * does not apply newValue over the state set by hand.
	 */
	private boolean onEngCharsChanged(Preference preference, Object newValue) {

		SharedPreferences.Editor editor = settings.edit();

		if (((CheckBoxPreference) preference).isChecked()) {
			editor.putBoolean("switch_language", false);
			((CheckBoxPreference) preference).setChecked(false);
			AppData.printEngCharsCash = false;
		} else {
			editor.putBoolean("switch_language", true);
			((CheckBoxPreference) preference).setChecked(true);
			AppData.printEngCharsCash = true;
		}
		editor.apply();
		return false;
	}

	/**
	 * Stores 48 or 33 in AppData.printLenghtCash and the same digits as text under
	 * CASH_PRINTER_LENGTH. initSettings reads that back: "48" gives 48 and any other stored text
	 * gives 33. A value matching neither label changes nothing.
	 */
	private boolean onPrinterLengthChanged(ListPreference preference, Preference preferencePrinterLenght,
			Object newValue) {
		if (getResources().getString(R.string.bigPrinterLength).equals(newValue.toString())) {
			preference.setSummary(getResources().getString(R.string.bigPrinterLength));
			AppData.printLenghtCash = 48;

			try {
				((SettingsServiceImpl) settingsService).insertOrUpdate("CASH_PRINTER_LENGTH", "48");
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}
			log.info("Printer Length Cash b\u00fcy\u00fck (80mm) se\u00e7ildi");

		} else if (getResources().getString(R.string.smallPrinterLength).equals(newValue.toString())) {
			preference.setSummary(getResources().getString(R.string.smallPrinterLength));
			AppData.printLenghtCash = 33;

			try {
				((SettingsServiceImpl) settingsService).insertOrUpdate("CASH_PRINTER_LENGTH", "33");
			} catch (Throwable throwable) {
				log.error("initSettings-setOnPreferenceChangeListener{}", Util.getErrorMsg(throwable));
			}
			log.info("Printer Length Cash k\u00fc\u00e7\u00fck (58mm) se\u00e7ildi");
		}
		return true;
	}

	private boolean onCharCodeClicked(Preference preference) {
		updateCashPrinterCharCode();
		// Returns false because the dialog opened by updateCashPrinterCharCode does the saving.
		return false;
	}

	/**
	 * Maps each font size label to a token (TXT_SMALL, TXT_NORMAL, TXT_2HEIGHT, TXT_2WIDTH,
	 * TXT_4SQUARE) kept in AppData and under PRINT_FONT_SIZE_CASH. An unmatched label changes
	 * nothing but still returns true.
	 */
	private boolean onFontSizeChanged(ListPreference preference, Preference preferencePrintFontSize, Object newValue) {
		if (getResources().getString(R.string.printfontsize5).equals(newValue.toString())) {
			AppData.printFontSizeCash = "TXT_SMALL";
			preference.setSummary(getResources().getString(R.string.printfontsize5));

			try {
				insertOrUpdate("PRINT_FONT_SIZE_CASH", AppData.printFontSizeCash);
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}
		} else if (getResources().getString(R.string.printfontsize1).equals(newValue.toString())) {
			AppData.printFontSizeCash = "TXT_NORMAL";
			preference.setSummary(getResources().getString(R.string.printfontsize1));

			try {
				insertOrUpdate("PRINT_FONT_SIZE_CASH", AppData.printFontSizeCash);
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}
		} else if (getResources().getString(R.string.printfontsize2).equals(newValue.toString())) {
			AppData.printFontSizeCash = "TXT_2HEIGHT";
			preference.setSummary(getResources().getString(R.string.printfontsize2));

			try {
				insertOrUpdate("PRINT_FONT_SIZE_CASH", AppData.printFontSizeCash);
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}
		} else if (getResources().getString(R.string.printfontsize3).equals(newValue.toString())) {
			AppData.printFontSizeCash = "TXT_2WIDTH";
			preference.setSummary(getResources().getString(R.string.printfontsize3));

			try {
				insertOrUpdate("PRINT_FONT_SIZE_CASH", AppData.printFontSizeCash);
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}
		} else if (getResources().getString(R.string.printfontsize4).equals(newValue.toString())) {
			AppData.printFontSizeCash = "TXT_4SQUARE";
			preference.setSummary(getResources().getString(R.string.printfontsize4));

			try {
				insertOrUpdate("PRINT_FONT_SIZE_CASH", AppData.printFontSizeCash);
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}
		}
		return true;
	}

	/**
	 * Toggles from the current checked state and writes the result as "true" or "false" text to
	 * the SETTINGS table, to SharedPreferences and to AppData. It then queues a cloud sync for the
	 * printerUseSingleLine global setting.
	 */
	private boolean onSingleLineChanged(Preference switchpreferenceSingleLine, Object newValue) {
		SharedPreferences.Editor editor = settings.edit();

		SettingsService settingsService1 = settingsService;

		if (((CheckBoxPreference) switchpreferenceSingleLine).isChecked()) {
			((CheckBoxPreference) switchpreferenceSingleLine).setChecked(false);
			AppData.printerUseSingleLine = "false";
			((SettingsServiceImpl) settingsService1).insertOrUpdate("PRINTER_USE_SINGLE_LINE", "false");
			editor.putBoolean("switch_PrinterSingleLine", false);
		} else {
			((CheckBoxPreference) switchpreferenceSingleLine).setChecked(true);
			AppData.printerUseSingleLine = "true";
			((SettingsServiceImpl) settingsService1).insertOrUpdate("PRINTER_USE_SINGLE_LINE", "true");
			editor.putBoolean("switch_PrinterSingleLine", true);
		}
		editor.apply();

		// create a CloudOperation
		CloudOperation cloudOperation = new CloudOperation(
				-1L,
				Constants.TableName.SETTINGS.getDescription(),
				Constants.GlobalSettings.printerUseSingleLine.getCode(),
				Constants.CloudOperationType.UPDATE.getCode(),
				Constants.CloudOperationState.WAITING.getCode(),
				new Date(System.currentTimeMillis()),
				System.currentTimeMillis());

		// save the CloudOperation to database
		long cloudId = cloudOperationService.insert(cloudOperation);

		// add the CloudOperation cloudId to each entity isSynced = false
		cloudDataOperationRepository.insertUpdateGlobalSettings(
				Constants.GlobalSettingsName.printerUseSingleLine.getName(),
				AppData.printerUseSingleLine,
				cloudId);

		// Returns false because the checkbox was already set by hand above.
		return false;
	}

	/**
	 * Maps the three drawer labels to the option texts stored in AppData and under
	 * CASH_DRAWER_OPTION. Choosing none also calls openCashDrawer for the current printer type. An
	 * unmatched label changes nothing.
	 */
	private boolean onCashDrawerChanged(ListPreference preference, Preference preferencePrinterLenght,
			Object newValue) {
		if (getResources().getString(R.string.cashDrawerNone).equals(newValue.toString())) {
			AppData.cashDrawerOption = "Cash Drawer Disable";
			preference.setSummary(getResources().getString(R.string.cashDrawerNone));
			openCashDrawer();

			try {
				insertOrUpdate("CASH_DRAWER_OPTION", AppData.cashDrawerOption);
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}

			log.info("Para \u00c7ekmecesi yok se\u00e7ildi");
		} else if (getResources().getString(R.string.cashDrawerAll).equals(newValue.toString())) {
			preference.setSummary(getResources().getString(R.string.cashDrawerAll));
			AppData.cashDrawerOption = "Cash Drawer Enable For All Payment";

			try {
				insertOrUpdate("CASH_DRAWER_OPTION", AppData.cashDrawerOption);
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}
			log.info("Para \u00c7ekmecesi T\u00fcm \u00d6demeler i\u00e7in se\u00e7ildi");
		} else if (getResources().getString(R.string.cashDrawerCash).equals(newValue.toString())) {
			preference.setSummary(getResources().getString(R.string.cashDrawerCash));
			AppData.cashDrawerOption = "Cash Drawer Enable For Only Cash Payment";

			try {
				insertOrUpdate("CASH_DRAWER_OPTION", AppData.cashDrawerOption);
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}
			log.info("Para \u00c7ekmecesi Sadece Nakit i\u00e7in se\u00e7ildi");
		}
		return true;
	}

	private boolean onTestPrintClicked(Preference customPref) {
		printTestPage();
		// Returning true marks the click as handled once the test page has been sent.
		return true;
	}

	/**
	 * Toggles from the current checked state, swaps the on/off summary text, and persists "true"
	 * or "false" under switch_PrintNoteCash through settingsService. It returns false since the
	 * checkbox was set by hand.
	 */
	private boolean onPrintNoteChanged(Preference printNotePreference, Object newValue) {

		if (((CheckBoxPreference) printNotePreference).isChecked()) {
			((CheckBoxPreference) printNotePreference).setChecked(false);
			((CheckBoxPreference) printNotePreference)
					.setSummary(LoginActivity.getStringResources().getString(R.string.Printer_Note_SummaryOff));
			settingsService.insertOrUpdate("switch_PrintNoteCash", "false");
			AppData.allowOrderNoteCash = false;
		} else {
			((CheckBoxPreference) printNotePreference).setChecked(true);
			((CheckBoxPreference) printNotePreference)
					.setSummary(LoginActivity.getStringResources().getString(R.string.Printer_Note_SummaryOn));
			settingsService.insertOrUpdate("switch_PrintNoteCash", "true");
			AppData.allowOrderNoteCash = true;
		}
		return false;
	}

	/**
	 * Static, so it touches only SharedPreferences, through the editor that initSettings shared,
	 * and AppData. Nothing goes to the SETTINGS table. Each call applies the editor, which also
	 * commits anything initSettings put into it earlier.
	 */
	private static boolean onPrintBusinessInfoChanged(SharedPreferences.Editor editor,
			Preference control_PreferencePowerAdvanced, Object newValue) {
		if (((CheckBoxPreference) control_PreferencePowerAdvanced).isChecked()) {
			editor.putBoolean("switch_PrintBusinessInfoCash", false);
			((CheckBoxPreference) control_PreferencePowerAdvanced).setChecked(false);
			AppData.isPrintBusinessInfoCash = false;
		} else {
			editor.putBoolean("switch_PrintBusinessInfoCash", true);
			((CheckBoxPreference) control_PreferencePowerAdvanced).setChecked(true);
			AppData.isPrintBusinessInfoCash = true;
		}
		editor.apply();

		return false;
	}

	/**
	 * Toggles the wait mode in SharedPreferences and AppData and swaps the summary between the
	 * Wait and Direct texts.
	 */
	private static boolean onDoublePrintWaitChanged(SharedPreferences.Editor editor,
			Preference preferencePrintDoublePrintWait, Object newValue) {
		if (((CheckBoxPreference) preferencePrintDoublePrintWait).isChecked()) {
			editor.putBoolean("switch_double_print_wait", false);
			AppData.isDoublePrintCashWait = false;
			((CheckBoxPreference) preferencePrintDoublePrintWait).setChecked(false);
			((CheckBoxPreference) preferencePrintDoublePrintWait)
					.setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Direct));
		} else {
			editor.putBoolean("switch_double_print_wait", true);
			AppData.isDoublePrintCashWait = true;
			((CheckBoxPreference) preferencePrintDoublePrintWait).setChecked(true);
			((CheckBoxPreference) preferencePrintDoublePrintWait)
					.setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Wait));
		}
		editor.apply();
		return false;
	}

	/**
	 * Toggles double printing and shows the wait option only while double printing is on, matching
	 * what initSettings does at startup. A null wait preference is skipped.
	 */
	private boolean onDoublePrintChanged(SharedPreferences.Editor editor, Preference preferencePrintDoublePrint,
			Object newValue) {
		if (((CheckBoxPreference) preferencePrintDoublePrint).isChecked()) {
			editor.putBoolean("switch_double_print", false);
			((CheckBoxPreference) preferencePrintDoublePrint).setChecked(false);
			AppData.isDoublePrintCash = false;
			((CheckBoxPreference) preferencePrintDoublePrint)
					.setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_SummaryOff));
			if (switch_double_print_wait != null)
				switch_double_print_wait.setVisible(false);
		} else {
			editor.putBoolean("switch_double_print", true);
			((CheckBoxPreference) preferencePrintDoublePrint).setChecked(true);
			AppData.isDoublePrintCash = true;
			((CheckBoxPreference) preferencePrintDoublePrint)
					.setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_SummaryOn));
			if (switch_double_print_wait != null)
				switch_double_print_wait.setVisible(true);
		}
		editor.apply();
		return false;
	}

	/**
	 * Persists "true" or "false" under PRINTER_CUT_OPTION, which initSettings reads back to
	 * restore the checkbox.
	 */
	private boolean onPrintCutChanged(Preference preferencePrintCut, Object newValue) {
		if (((CheckBoxPreference) preferencePrintCut).isChecked()) {

			settingsService.insertOrUpdate("PRINTER_CUT_OPTION", "false");
			((CheckBoxPreference) preferencePrintCut).setChecked(false);
			AppData.printCutEnableCash = false;
		} else {
			settingsService.insertOrUpdate("PRINTER_CUT_OPTION", "true");
			((CheckBoxPreference) preferencePrintCut).setChecked(true);
			AppData.printCutEnableCash = true;
		}
		return false;
	}

	private boolean onTableOrderPrintsClicked(Preference printTableSettingsCash) {
		// Passes the field, not the parameter, and printerType 1 selects the cash flags in the
		// dialog.
		showTableOrderPrintsDialog(1, this.printTableSettingsCash);
		return false;
	}

	private boolean onPrintMessageClicked(Preference customPref) {
		updatePrintMessage();
		return false;
	}

	/**
	 * OK handler of the "no direct printers" warning. It resets the choice to none, puts the list
	 * back to index 0 and publishes the reset before closing the dialog.
	 */
	private void onCancelPrinterSelection(DialogInterface dialog, int which) {
		AppData.printerTypeCash = "NO Printer_Cash";
		printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));
		printerSelectionCash.setValueIndex(0);
		printerSelectionCloudHelper.setCash(getContext());
		log.info("CashPrinterPreferencesChildFragment -> showCashPrinterListDialog -> AlertDialog dismissed");
		dialog.dismiss();
	}

	private void onHelpCenterClicked(View view) {
		openHelpCenter();
	}

	/** The printer list's help icon as the shared click handler calls it (ClickHandler 11). */
	public static void onPrinterButtonClick(CashPrinterPreferencesChildFragment fragment, View view) {
		// The shared click handler reaches the private help handler through this static entry
		// point.
		fragment.onHelpCenterClicked(view);
	}

	/** The Wi-Fi printer dialog's button as the shared click listener calls it (KitchenUserActivityClickListener 20). */
	public static void setupListener(CashPrinterPreferencesChildFragment fragment, AlertDialog dialog, View view) {
		// The shared click listener reaches the private Wi-Fi dialog handler through this static
		// entry point.
		fragment.onEthernetWifiClicked(dialog, view);
	}

	/**
	 * Runs from the OnShowListener because the dialog's icon view exists only once the dialog is
	 * shown. A missing icon view is skipped, and a tap on the icon opens the help center.
	 */
	private void onPrinterListDialogShown(AlertDialog dialog, DialogInterface dialogInterface) {
		ImageView iconView = dialog.findViewById(android.R.id.icon);
		if (iconView != null) {
			iconView.setOnClickListener(v -> onHelpCenterClicked(v));
		}
	}

	/**
	 * which indexes the same list that labeled the dialog items, so the position maps to the right
	 * model. It saves the device name under Cashier_Direct_Printer, which initSettings reads back
	 * for the summary, and publishes the device and user ids. Errors are only logged, after
	 * printerTypeCash has already been set.
	 */
	private void onDirectPrinterSelected(List printerSelectionModels, DialogInterface dialog, int which) {
		try {
			AppData.printerTypeCash = "Direct Printer_Cash";
			printerSelectionCash.setSummary(
					LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer) + " - "
							+ ((PrinterSelectionModel) printerSelectionModels.get(which)).getDeviceName()
			);
			log.info("CashPrinterPreferencesChildFragment -> showCashPrinterListDialog selectedDevice > "
					+ ((PrinterSelectionModel) printerSelectionModels.get(which)).getDeviceName());
			settingsService.insertOrUpdate(
					"Cashier_Direct_Printer",
					((PrinterSelectionModel) printerSelectionModels.get(which)).getDeviceName()
			);
			printerSelectionCloudHelper.setCashDirect(
					getContext(),
					((PrinterSelectionModel) printerSelectionModels.get(which)).getDeviceId(),
					((PrinterSelectionModel) printerSelectionModels.get(which)).getUserId()
			);
		} catch (Throwable th) {
			log.error("CashPrinterPreferencesChildFragment -> showCashPrinterListDialog -> ", th);
		}
	}

	/**
	 * Cancelling the selection dialog with back or an outside tap leaves no direct printer, so the
	 * choice falls back to none and is published.
	 */
	private void onPrinterListDismissed(DialogInterface dialog) {
		AppData.printerTypeCash = "NO Printer_Cash";
		printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));
		printerSelectionCash.setValueIndex(0);
		printerSelectionCloudHelper.setCash(getContext());
		log.info("CashPrinterPreferencesChildFragment -> showCashPrinterListDialog -> Dialog dismissed");
	}

	/**
	 * Closes the dialog and opens Activity_Ethernet with printerKey 1. Its result code 4 has no
	 * case in onActivityResult; this fragment follows the connection state through
	 * onUserDataChanged as a registered connection observer.
	 */
	private void onEthernetWifiClicked(AlertDialog dialog, View view) {
		dialog.dismiss();
		this.ConnectType = "WiFi";
		Intent connectIntent = new Intent(getActivity(), Activity_Ethernet.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("printerKey", 1);
		mBundle.putString("PN", PrinterName);
		connectIntent.putExtras(mBundle);
		startActivityForResult(connectIntent, 4);
	}

	/**
	 * Each flag is an AtomicBoolean because the click lambdas can capture only effectively final
	 * locals and need a holder they can change. A flag follows its checkbox on every click, so
	 * cancelling leaves AppData untouched.
	 */
	private static void updateOrderFlag(AtomicBoolean printWhenOrderCashFlag, CheckBox orderCheckBox, View view) {
		printWhenOrderCashFlag.set(orderCheckBox.isChecked());
	}
	private static void updateRequestFlag(AtomicBoolean finalCurrentPrintOptionsRequesetedCash, CheckBox requestCheckBox, View view) {
		finalCurrentPrintOptionsRequesetedCash.set(requestCheckBox.isChecked());
	}
	private static void updatePaymentFlag(AtomicBoolean finalCurrentPrintOptionsPaymentCash, CheckBox paymentCheckBox, View view) {
		finalCurrentPrintOptionsPaymentCash.set(paymentCheckBox.isChecked());
	}

	/**
	 * Only the cash type (1) applies the flags: it copies them to AppData and stores each as
	 * "true" or "false" under its PRINT_WHEN_* key. Any other type just closes the dialog.
	 */
	private void onTableOrderPrintsConfirmed(int printerType, AtomicBoolean printWhenOrderCashFlag, AtomicBoolean finalCurrentPrintOptionsRequesetedCash, AtomicBoolean finalCurrentPrintOptionsPaymentCash, AlertDialog dialog, View view) {
		if (printerType == 1) {
			AppData.isPrintEnableWhenOrderCash = printWhenOrderCashFlag.get();
			AppData.isPrintEnableWhenRequestedCash = finalCurrentPrintOptionsRequesetedCash.get();
			AppData.isPrintEnableWhenPaymentCash = finalCurrentPrintOptionsPaymentCash.get();
			storeConfigParameterPaymenTypesToDB("PRINT_WHEN_ORDER_CASH", AppData.isPrintEnableWhenOrderCash);
			storeConfigParameterPaymenTypesToDB("PRINT_WHEN_REQUESETED_CASH", AppData.isPrintEnableWhenRequestedCash);
			storeConfigParameterPaymenTypesToDB("PRINT_WHEN_PAYMENT_CASH", AppData.isPrintEnableWhenPaymentCash);
			log.info("isPrintEnableWhenOrderCash -> " + AppData.isPrintEnableWhenOrderCash);
			log.info("isPrintEnableWhenRequestedCash -> " + AppData.isPrintEnableWhenRequestedCash);
			log.info("isPrintEnableWhenPaymentCash -> " + AppData.isPrintEnableWhenPaymentCash);

			// The shared list is cleared and refilled with the label of each option that is both
			// enabled and authorized for AppData.user. An authorization failure partway leaves a
			// partial list, which is still used for the summary.
			ArrayList<String> currentEntriesprint = WaiterSettingsFragment.currentEntriesprint;
			currentEntriesprint.clear();
			try {
				if (AppData.isPrintEnableWhenOrderCash && userService.isUserAuthorized(
						Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.getCode(),
						AppData.user.getId()
				))
					currentEntriesprint.add(LoginActivity.getStringResources().getString(R.string.print_types_selection1));
				if (AppData.isPrintEnableWhenRequestedCash && userService.isUserAuthorized(
						Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.getCode(),
						AppData.user.getId()
				))
					currentEntriesprint.add(LoginActivity.getStringResources().getString(R.string.print_types_selection2));
				if (AppData.isPrintEnableWhenPaymentCash && userService.isUserAuthorized(
						Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.getCode(),
						AppData.user.getId()
				))
					currentEntriesprint.add(LoginActivity.getStringResources().getString(R.string.print_types_selection3));
			} catch (Throwable ex) {
				logger.recordException("showPrintTableDialog", Util.getErrorMsg(ex), ex);
			}

			printTableSettingsCash.setSummary(
					TextUtils.join(", ", getSummaryListFromValueListPrint(WaiterSettingsFragment.currentEntriesprint))
			);
		}

		dialog.dismiss();
	}
	private static void dismissTableOrderDialog(AlertDialog dialog, View view) {
		dialog.dismiss();
	}

	private void onUsbPrinterSelected(HashMap availableDevices, DialogInterface dialog, int which) {
		// which is an int, boxed to an Integer for the lookup, which matches the Integer position
		// keys that showUSBDialogCash put in the map.
		UsbDevice selectedUsbDevice = (UsbDevice) availableDevices.get(which);
		mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
		AppData.usbPrinterCash = selectedUsbDevice;

		// The vendor and product ids are kept in AppData and in the SETTINGS table, so
		// openCashDrawer and printTestPage can search for the device again when the stored one is
		// not found.
		AppData.usbCashProductId = selectedUsbDevice.getProductId();
		AppData.usbCashVendorId = selectedUsbDevice.getVendorId();
		settingsService.insertOrUpdate("usbCashProductId", String.valueOf(AppData.usbCashProductId));
		settingsService.insertOrUpdate("usbCashVendorId", String.valueOf(AppData.usbCashVendorId));
		//save to shared
		UsbReceiverCash usbReceiver = new UsbReceiverCash(0);
		// Saves the device to SharedPreferences, which getUsbDevicesFromSharedPref, openCashDrawer
		// and printTestPage read back later.
		usbReceiver.saveToSharedPreferences(selectedUsbDevice, getActivity());

		try {
			// The plug receiver is no longer needed once a device has been chosen, and an
			// unregister failure is only logged.
			if (mUsbCashReceiver != null) {
				AppData.mainApplication.unregisterReceiver(mUsbCashReceiver);
				mUsbCashReceiver = null;
			}
		} catch (Exception e) {
			log.error("CashUserSettingsFragment -> showUSBDialogCash -> ", e);
		}

		USBPrinter usbPrinter = USBPrinter.getInstance(mUsbManager, getActivity());
		// initPrinter starts the USB connection for the cash role; the USB type is committed later
		// in onDataChangedForPrinterPermission.
		usbPrinter.initPrinter(getActivity(), "Cash");
	}

	private void onCharCodeConfirmed(EditText charCodeEditText, AlertDialog dialog, View view) {
		// The text is stored as typed, with no validation, so an empty field saves an empty code
		// page that printTestPage later passes to setCodePage.
		AppData.EthPrinterCodePageCash = charCodeEditText.getText().toString();
		settingsService.insertOrUpdate("ETH_PRINTER_CODE_PAGE_CASH", AppData.EthPrinterCodePageCash);
		changeCashPrinterCharCode.setSummary(AppData.EthPrinterCodePageCash);
		dialog.dismiss();
	}
	private static void dismissCharCodeDialog(AlertDialog dialog, View view) {
		dialog.dismiss();
	}

	/**
	 * Takes effect as soon as the box is toggled, not when OK is pressed. Cancel does not undo it,
	 * and each toggle queues its own cloud operation for isPrinterMessageCentered.
	 */
	private void onCenterCheckedChanged(EditText message, CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			message.setGravity(Gravity.CENTER);
			AppData.isPrinterMessageCentered = true;
			settingsService.insertOrUpdate("IS_PRINTER_MSG_CENTERED", "true");
		} else {
			message.setGravity(Gravity.START);
			AppData.isPrinterMessageCentered = false;
			settingsService.insertOrUpdate("IS_PRINTER_MSG_CENTERED", "false");
		}

		// create a CloudOperation
		CloudOperation cloudOperation = new CloudOperation(
				-1L,
				Constants.TableName.SETTINGS.getDescription(),
				Constants.GlobalSettings.isPrinterMessageCentered.getCode(),
				Constants.CloudOperationType.UPDATE.getCode(),
				Constants.CloudOperationState.WAITING.getCode(),
				new Date(System.currentTimeMillis()),
				System.currentTimeMillis());

		// save the CloudOperation to database
		long cloudId = cloudOperationService.insert(cloudOperation);

		// add the CloudOperation cloudId to each entity isSynced = false
		cloudDataOperationRepository.insertUpdateGlobalSettings(
				Constants.GlobalSettingsName.isPrinterMessageCentered.getName(),
				Boolean.toString(AppData.isPrinterMessageCentered),
				cloudId);
	}
	/**
	 * Saves the message text to AppData and SETTINGS, then queues a cloud operation so the
	 * printerMsg global setting syncs with the new value.
	 */
	private void onPrintMessageConfirmed(EditText message, AlertDialog dialog, View view) {
		AppData.printerMsg = message.getText().toString();
		settingsService.insertOrUpdate("PRINTER_MESSAGE", AppData.printerMsg);

		// create a CloudOperation
		CloudOperation cloudOperation = new CloudOperation(
				-1L,
				Constants.TableName.SETTINGS.getDescription(),
				Constants.GlobalSettings.printerMsg.getCode(),
				Constants.CloudOperationType.UPDATE.getCode(),
				Constants.CloudOperationState.WAITING.getCode(),
				new Date(System.currentTimeMillis()),
				System.currentTimeMillis());

		// save the CloudOperation to database
		long cloudId = cloudOperationService.insert(cloudOperation);

		// add the CloudOperation cloudId to each entity isSynced = false
		cloudDataOperationRepository.insertUpdateGlobalSettings(
				Constants.GlobalSettingsName.printerMsg.getName(),
				AppData.printerMsg,
				cloudId);
		dialog.dismiss();
	}
	private static void dismissPrintMessageDialog(AlertDialog dialog, View view) {
		dialog.dismiss();
	}

	/**
	 * Swaps both the enabled flag and the layout of every option that depends on a working
	 * printer. The layouts come in pairs: preference_normal or preference_disabled for plain
	 * options, and preference_switch or preference_switch_disable for checkboxes. Keys missing
	 * from the screen are skipped by setPreferenceLayout.
	 */
	public final void updatePreferenceStates(boolean isPrinterConnected) {

		int preferenceLayout = isPrinterConnected ? R.layout.preference_normal : R.layout.preference_disabled;
		int preferenceSwitch = isPrinterConnected ? R.layout.preference_switch : R.layout.preference_switch_disable;

		ListPreference printLength = findPreference("printLength");
		setPreferenceLayout(printLength, preferenceLayout, isPrinterConnected);

		Preference changeCashPrinterCharCode = findPreference("changeCashPrinterCharCode");
		setPreferenceLayout(changeCashPrinterCharCode, preferenceLayout, isPrinterConnected);

		CheckBoxPreference chkbxLanguage = findPreference("switch_language");
		setPreferenceLayout(chkbxLanguage, preferenceSwitch, isPrinterConnected);

		ListPreference printFontSize = findPreference("printfontsize");
		setPreferenceLayout(printFontSize, preferenceLayout, isPrinterConnected);

		CheckBoxPreference singleLine = findPreference("switch_PrinterSingleLine");
		setPreferenceLayout(singleLine, preferenceSwitch, isPrinterConnected);

		ListPreference cashDrawer = findPreference("cashDrawer");
		setPreferenceLayout(cashDrawer, preferenceLayout, isPrinterConnected);

		Preference testPrint = findPreference("testPrint");
		setPreferenceLayout(testPrint, preferenceLayout, isPrinterConnected);

		CheckBoxPreference printBusinessInfo = findPreference("switch_PrintBusinessInfoCash");
		setPreferenceLayout(printBusinessInfo, preferenceSwitch, isPrinterConnected);

		CheckBoxPreference doublePrint = findPreference("switch_double_print");
		setPreferenceLayout(doublePrint, preferenceSwitch, isPrinterConnected);

		CheckBoxPreference doublePrintWait = findPreference("switch_double_print_wait");
		setPreferenceLayout(doublePrintWait, preferenceSwitch, isPrinterConnected);

		CheckBoxPreference printCutOption = findPreference("switch_printer_cut_option");
		setPreferenceLayout(printCutOption, preferenceSwitch, isPrinterConnected);

		CheckBoxPreference allowOrderNoteCash = findPreference("switch_PrintNoteCash");
		setPreferenceLayout(allowOrderNoteCash, preferenceSwitch, isPrinterConnected);

		Preference printMessage = findPreference("printmsgcash");
		setPreferenceLayout(printMessage, preferenceLayout, isPrinterConnected);

		Preference printTableSettings = findPreference("printTableSettingsCash");
		setPreferenceLayout(printTableSettings, preferenceLayout, isPrinterConnected);
	}

	/**
	 * Must run after the XML is loaded and the services are injected. It restores each option from
	 * AppData, SETTINGS or SharedPreferences and attaches its listener. printTableSettingsCash is
	 * assigned last, so callers can rely on it only after this returns.
	 */
	public void initSettings() {
		printerSelectionCash = (ListPreference) findPreference("printerSelectionCash");

		// The WAITER flavor swaps in the printerSelectionWaiter entries. A saved direct choice
		// with no recently reported source printer is downgraded to none and published.
		if (Constants.FlavorType.WAITER.getDescription().equals(BuildConfig.FLAVOR)) {
			PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("category_app_name");
			if (preferenceCategory != null) {
				preferenceCategory.setTitle(getString(R.string.Waiter));
			}
			printerSelectionCash.setEntries(LoginActivity.getStringResources().getStringArray(R.array.printerSelectionWaiter));
			printerSelectionCash.setEntryValues(LoginActivity.getStringResources().getStringArray(R.array.printerSelectionWaiter));
			boolean exists = isConnectedPrinterExist();

			if (!exists && Objects.equals(AppData.printerTypeCash, "Direct Printer_Cash")) {
				AppData.printerTypeCash = "NO Printer_Cash";
				printerSelectionCloudHelper.setCash(getContext());
			}
		}

		// The summary shown first is the stored entry; the switch below overwrites it for each
		// known type.
		printerSelectionCash.setSummary(printerSelectionCash.getEntry());

		// printerTypeCash must be non-null, because a String switch throws on null. Any value not
		// listed, including "USB Printer_Cash", falls to the default case and shows USB at index
		// 1.
		switch (AppData.printerTypeCash) {
			case "NO Printer_Cash":
				printerSelectionCash.setSummary(getResources().getString(R.string.None_Printer));
				printerSelectionCash.setValueIndex(0);
				updatePreferenceStates(false);
				break;

			case "Bluetooth Printer_Cash":
				printerSelectionCash.setSummary(getString(R.string.Bluetooth_Printer) + " "
						+ AppData.bluetoothprinterdiviceNameCash);
				printerSelectionCash.setValueIndex(3);
				updatePreferenceStates(isBluetoothCashPrinterConnected());

				break;

			case "Ethernet Printer_Cash":
				// The Ethernet options are enabled only when a printer object exists and
				// connectCash returns true.
				updatePreferenceStates(AppData.printerCash != null && AppData.printerCash.connectCash());
				if (AppData.printerCash != null) {
					if (AppData.printerCash.connectCash())
						printerSelectionCash.setSummary(getResources().getString(R.string.Ethernet_Printer_Connected));
					else
						printerSelectionCash.setSummary(getResources().getString(R.string.Ethernet_Printer_NotConnected));
				} else {
					printerSelectionCash.setSummary(getResources().getString(R.string.Ethernet_Printer_NotConnected));
				}
				printerSelectionCash.setValueIndex(2);

				break;

			case "Direct Printer_Cash":
				updatePreferenceStates(false);

				// The direct summary appends the saved device name when one is stored under
				// Cashier_Direct_Printer.
				if (settingsService
						.getValue("Cashier_Direct_Printer") != null)
					printerSelectionCash.setSummary(getResources().getString(R.string.Cashier_Direct_Printer) + " - "
							+ settingsService
							.getValue("Cashier_Direct_Printer"));
				else
					printerSelectionCash.setSummary(getResources().getString(R.string.Cashier_Direct_Printer));
				printerSelectionCash.setValueIndex(4);

				break;

			default:
				printerSelectionCash.setSummary(getResources().getString(R.string.Usb_Printer));
				printerSelectionCash.setValueIndex(1);

				break;
		}

		String logText = getString(R.string.Printer_Selection) + " " + AppData.printerTypeCash + " idi";
		log.info(logText);

		printerSelectionCash.setOnPreferenceChangeListener((preference, newValue)  -> {
					return onPrinterSelectionChanged(preference, newValue);
				});

		AppData.printerOptionsMap.clear();

		final ListPreference printerLength = (ListPreference) findPreference("printLength");

		// A stored "48" gives 48 and index 1, and any other stored value gives 33 and index 0.
		// With nothing stored the default 48 is used and also written, so later reads find it.
		if (settingsService.getValue("CASH_PRINTER_LENGTH") != null) {
			if (settingsService.getValue("CASH_PRINTER_LENGTH").equals("48")) {
				AppData.printLenghtCash = 48;
				if (printerLength != null) {
					printerLength.setSummary(getResources().getString(R.string.bigPrinterLength));
					printerLength.setValueIndex(1);
				}
			} else if (printerLength != null) {
				printerLength.setSummary(getResources().getString(R.string.smallPrinterLength));
				AppData.printLenghtCash = 33;
				printerLength.setValueIndex(0);
			}
		} else {
			if (printerLength != null) {
				printerLength.setSummary(getResources().getString(R.string.bigPrinterLength));
				AppData.printLenghtCash = 48;
				printerLength.setValueIndex(1);
			}
			try {
				settingsService.insertOrUpdate("CASH_PRINTER_LENGTH", "48");
			} catch (Throwable throwable) {
				logger.recordException("initSettings", Util.getErrorMsg(throwable), throwable);
			}
		}

		printerLength.setOnPreferenceChangeListener((preference, newValue) -> {
					return onPrinterLengthChanged(printerLength, preference, newValue);
				});

		changeCashPrinterCharCode = findPreference("changeCashPrinterCharCode");
		changeCashPrinterCharCode.setOnPreferenceClickListener((preference) -> {
					return onCharCodeClicked(preference);
				});
		// The code page comes from ETH_PRINTER_CODE_PAGE_CASH and is shown as the summary; it is
		// also the value printTestPage sends to Ethernet printers.
		AppData.EthPrinterCodePageCash = settingsService.getValue("ETH_PRINTER_CODE_PAGE_CASH");
		changeCashPrinterCharCode.setSummary(AppData.EthPrinterCodePageCash);



		CheckBoxPreference switchData1 = (CheckBoxPreference) findPreference(
				"switch_language");
		switchData1.setChecked(AppData.printEngCharsCash);

		switchData1.setOnPreferenceChangeListener((preference, newValue) -> {
					return onEngCharsChanged(preference, newValue);
				});

		final ListPreference printFontSize = (ListPreference) findPreference("printfontsize");
		printFontSize.setSummary(printFontSize.getEntry());
		// TXT_NORMAL is the fallback when the stored value matches none of the five labels.
		AppData.printFontSizeCash = "TXT_NORMAL";

		if (getResources().getString(R.string.printfontsize5).equals(printFontSize.getValue())) {
			AppData.printFontSizeCash = "TXT_SMALL";
			printFontSize.setSummary(getResources().getString(R.string.printfontsize5));
		} else if (getResources().getString(R.string.printfontsize1).equals(printFontSize.getValue())) {
			AppData.printFontSizeCash = "TXT_NORMAL";
			printFontSize.setSummary(getResources().getString(R.string.printfontsize1));
		} else if (getResources().getString(R.string.printfontsize2).equals(printFontSize.getValue())) {
			AppData.printFontSizeCash = "TXT_2HEIGHT";
			printFontSize.setSummary(getResources().getString(R.string.printfontsize2));
		} else if (getResources().getString(R.string.printfontsize3).equals(printFontSize.getValue())) {
			AppData.printFontSizeCash = "TXT_2WIDTH";
			printFontSize.setSummary(getResources().getString(R.string.printfontsize3));
		} else if (getResources().getString(R.string.printfontsize4).equals(printFontSize.getValue())) {
			AppData.printFontSizeCash = "TXT_4SQUARE";
			printFontSize.setSummary(getResources().getString(R.string.printfontsize4));
		}

		printFontSize.setOnPreferenceChangeListener((preference, newValue) -> {
					return onFontSizeChanged(printFontSize, preference, newValue);
				});

		CheckBoxPreference switchpreferenceSingleLine = (CheckBoxPreference) findPreference(
				"switch_PrinterSingleLine");
		// Only the exact text "true" turns the checkbox on.
		switchpreferenceSingleLine.setChecked(AppData.printerUseSingleLine.equals("true"));

		switchpreferenceSingleLine.setOnPreferenceChangeListener((preference, newValue) -> {
					return onSingleLineChanged(preference, newValue);
				});

		// Any stored drawer value other than the None and All labels, including no value at all,
		// is treated as the cash-only option.
		final ListPreference cashDrawer = (ListPreference) findPreference("cashDrawer");
		cashDrawer.setSummary(cashDrawer.getEntry());
		AppData.cashDrawerOption = "Cash Drawer Disable";

		if (getResources().getString(R.string.cashDrawerNone).equals(cashDrawer.getValue())) {
			AppData.cashDrawerOption = "Cash Drawer Disable";
			cashDrawer.setSummary(getResources().getString(R.string.cashDrawerNone));
		} else if (getResources().getString(R.string.cashDrawerAll).equals(cashDrawer.getValue())) {
			AppData.cashDrawerOption = "Cash Drawer Enable For All Payment";
			cashDrawer.setSummary(getResources().getString(R.string.cashDrawerAll));
		} else {
			AppData.cashDrawerOption = "Cash Drawer Enable For Only Cash Payment";
			cashDrawer.setSummary(getResources().getString(R.string.cashDrawerCash));
		}

		cashDrawer.setOnPreferenceChangeListener((preference, newValue) -> {
					return onCashDrawerChanged(cashDrawer, preference, newValue);
				});

		Preference customPref = findPreference("testPrint");

		if (customPref != null)
			customPref.setOnPreferenceClickListener((preference) -> {
						return onTestPrintClicked(preference);
					});

		// One editor is shared by the business info, double print and wait listeners, and each
		// applies it on change.
		SharedPreferences.Editor editor = settings.edit();

		// When the business info preference is absent, false is put into the editor; it is
		// committed only when a listener later applies the editor.
		if (findPreference("switch_PrintBusinessInfoCash") == null)
			editor.putBoolean("switch_PrintBusinessInfoCash", false);

		Preference control_PreferencePowerAdvanced = findPreference("switch_PrintBusinessInfoCash");

		if (settings.getBoolean("switch_PrintBusinessInfoCash", false)) {
			if (control_PreferencePowerAdvanced != null)
				((CheckBoxPreference) control_PreferencePowerAdvanced).setChecked(true);
			AppData.isPrintBusinessInfoCash = true;
		} else {
			if (control_PreferencePowerAdvanced != null)
				((CheckBoxPreference) control_PreferencePowerAdvanced).setChecked(false);
			AppData.isPrintBusinessInfoCash =false;

		}

		if (control_PreferencePowerAdvanced != null)
			control_PreferencePowerAdvanced
					.setOnPreferenceChangeListener((preference, newValue) -> {
								return onPrintBusinessInfoChanged(editor, preference, newValue);
							});

		//Printer note

		Preference preferencePrintNote = findPreference("switch_PrintNoteCash");
		if(AppData.allowOrderNoteCash){
			((CheckBoxPreference) preferencePrintNote).setChecked(true);
			((CheckBoxPreference) preferencePrintNote).setSummary(LoginActivity.getStringResources().getString(R.string.Printer_Note_SummaryOn));
		}else {
			((CheckBoxPreference) preferencePrintNote).setChecked(false);
			((CheckBoxPreference) preferencePrintNote).setSummary(LoginActivity.getStringResources().getString(R.string.Printer_Note_SummaryOff));
		}

		preferencePrintNote.setOnPreferenceChangeListener((preference, newValue)->{
					return onPrintNoteChanged(preference, newValue);
				});

		//Double print

		switch_double_print = findPreference("switch_double_print");
		((CheckBoxPreference) switch_double_print).setChecked(AppData.isDoublePrintCash);
		// With double printing on, the summary shows the wait mode rather than a plain "on" text.
		if (AppData.isDoublePrintCash) {
			if(AppData.isDoublePrintCashWait)
				((CheckBoxPreference) switch_double_print).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Wait));
			else
				((CheckBoxPreference) switch_double_print).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Direct));
		} else {
			((CheckBoxPreference) switch_double_print).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_SummaryOff));
		}

		// Users without the DOUBLE_PRINT authorization get the switch unchecked, disabled,
		// restyled and labeled no_auth, and no listener is attached.
		if (!userService.isUserAuthorized(Constants.UserAuthorizations.DOUBLE_PRINT.getCode(), AppData.user.getId())){
			((CheckBoxPreference) switch_double_print).setChecked(false);
			switch_double_print.setEnabled(false);
			switch_double_print.setSelectable(false);
			switch_double_print.setLayoutResource(R.layout.preference_switch_disable);
			((CheckBoxPreference) switch_double_print).setSummary(LoginActivity.getStringResources().getString(R.string.no_auth));
		}else {
			switch_double_print.setOnPreferenceChangeListener((preference, newValue)->{
				return onDoublePrintChanged(editor, preference, newValue);
			});
		}

		switch_double_print_wait = findPreference("switch_double_print_wait");
		((CheckBoxPreference) switch_double_print_wait).setChecked(AppData.isDoublePrintCashWait);
		if (AppData.isDoublePrintCashWait) {
			((CheckBoxPreference) switch_double_print_wait).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Wait));
		} else {
			((CheckBoxPreference) switch_double_print_wait).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Direct));
		}

		// The wait switch follows the same authorization rule. For authorized users it is hidden
		// while double printing is off.
		if (!userService.isUserAuthorized(Constants.UserAuthorizations.DOUBLE_PRINT.getCode(), AppData.user.getId())){
			((CheckBoxPreference) switch_double_print_wait).setChecked(false);
			switch_double_print_wait.setEnabled(false);
			switch_double_print_wait.setSelectable(false);
			switch_double_print_wait.setLayoutResource(R.layout.preference_switch_disable);
			((CheckBoxPreference) switch_double_print_wait).setSummary(LoginActivity.getStringResources().getString(R.string.no_auth));
			((CheckBoxPreference) switch_double_print_wait).setSummary(LoginActivity.getStringResources().getString(R.string.no_auth));
		}else {
			switch_double_print_wait.setOnPreferenceChangeListener((preference, newValue)->{
				return onDoublePrintWaitChanged(editor, preference, newValue);
			});
			if (!AppData.isDoublePrintCash) {
				switch_double_print_wait.setVisible(false);
			}
		}

		//Cut-Enable
		Preference preferencePrintCut = findPreference("switch_printer_cut_option");
		// PRINTER_CUT_OPTION is expected to hold text; only "true" checks the box.
		if (settingsService.getValue("PRINTER_CUT_OPTION").equals("true")) {
			((CheckBoxPreference) preferencePrintCut).setChecked(true);
			AppData.printCutEnableCash = true;
		} else {
			((CheckBoxPreference) preferencePrintCut).setChecked(false);
			AppData.printCutEnableCash = false;
		}

		preferencePrintCut.setOnPreferenceChangeListener((preference, newValue) -> {
					return onPrintCutChanged(preference, newValue);
				});

		Preference printMessageCash = findPreference("printmsgcash");
		printMessageCash.setOnPreferenceClickListener((preference) -> {
			return onPrintMessageClicked(preference);
		});

		printTableSettingsCash = findPreference("printTableSettingsCash");
		printTableSettingsCash.setOnPreferenceClickListener((preference) -> {
			return onTableOrderPrintsClicked(preference);
		});
	}

	/**
	 * Replaces any row with this name by deleting and then inserting inside one transaction, so
	 * the table keeps a single row per name. For example, "CASH_PRINTER_LENGTH" stored as "33"
	 * ends as one row "48". endTransaction commits only after setTransactionSuccessful and
	 * otherwise rolls back; errors are logged and rethrown.
	 */
	public void insertOrUpdate(String name, String value) {
		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM SETTINGS WHERE NAME = ?", new String[] { name });

			db.execSQL("INSERT INTO SETTINGS (NAME, VALUE) VALUES (?, ?)", new String[] { name, value });

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			log.error("db error. insertOrUpdate: ", e);

			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Unregisters any USB receivers and removes this fragment from the static connection and
	 * printer observer lists, so their callbacks stop reaching a destroyed fragment. Unregister
	 * failures are only logged.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (mUsbCashReceiver != null) {
				AppData.mainApplication.unregisterReceiver(mUsbCashReceiver);
				mUsbCashReceiver = null;
			}

			if (mUsbKitchenReceiver != null) {
				AppData.mainApplication.unregisterReceiver(mUsbKitchenReceiver);
				mUsbKitchenReceiver = null;
			}
		} catch (Exception e) {
			log.error("CashPrinterPrefrencesChildFragment -> onDestroy -> unregisterReceiver -> ", e);
		}

		AppData.M_PRINTER_CON_OBSERVERS.remove(this);
		AppData.mPrinterObserver.remove(this);
	}

	/**
	 * Reacts only to printerKey 1, the cash printer. It enables or disables the dependent options
	 * and sets the Ethernet connected or not-connected summary; kitchen events are ignored.
	 */
	@Override
	public void onUserDataChanged(boolean connected, int printerKey){
		if (printerKey == 1) {
			ListPreference preference = (ListPreference) findPreference("printerSelectionCash");

			if (connected) {
				updatePreferenceStates(true);
				preference.setSummary(getResources().getString(R.string.Ethernet_Printer_Connected));
			} else {
				updatePreferenceStates(false);
				preference.setSummary(getResources().getString(R.string.Ethernet_Printer_NotConnected));
			}
		}
	}

	@Override
	public void onDataChangedForPrinterPermission(String permissionGrantedIn) {
		// Only "CashPermGranted" is handled. A successful connectCash commits the USB type, closes
		// the previous printer and persists the choice. Because the type changes before
		// disconnectBlutoothPrinter runs, the adapter is turned off unless the kitchen printer
		// uses Bluetooth.
		if (permissionGrantedIn.equals("CashPermGranted")) {
			mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
			USBPrinter usbPrinter = USBPrinter.getInstance(mUsbManager, getActivity());
			if (usbPrinter.connectCash()) {
				updatePreferenceStates(true);
				AppData.printerTypeCash = "USB Printer_Cash";
				if (AppData.printerCash != null) {
					AppData.printerCash.closeCash();
				}
				disconnectBlutoothPrinter(1);
				printerSelectionCash.setSummary(getResources().getString(R.string.Usb_Printer));

				try {
					insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
				} catch (Throwable throwable) {
					logger.recordException("onDataChangedForPrinterPermission", Util.getErrorMsg(throwable), throwable);
				}

				log.info("Printer usb se\u00e7ildi");

			} else {
				// A failed connect clears the stored USB device and posts a notification, while
				// the saved type stays as it was.
				updatePreferenceStates(false);
				AppData.usbPrinterCash = null;
				Util.generateNotification(getActivity(), LoginActivity.getStringResources().getString(R.string.usbconnecterror));
			}

		}
	}

	@Override
	public void onDataChangedForUsbPlug(String flag) {
		// A cash plug event drops the kitchen receiver and then re-checks the devices. If still
		// none is found it re-registers the cash receiver, otherwise it shows the list. A kitchen
		// event only drops the cash receiver.
		if (flag.equals("cash")) {
			if (mUsbKitchenReceiver != null) {
				AppData.mainApplication.unregisterReceiver(mUsbKitchenReceiver);
				mUsbKitchenReceiver = null;
			}
			if (checkAndGetUSBDevicesList().size() == 0) {
				showPlugUSBDeviceCash();
			} else {
				showUSBDialogCash();
			}
		} else if (flag.equals("kitchen")) {
			if (mUsbCashReceiver != null) {
				AppData.mainApplication.unregisterReceiver(mUsbCashReceiver);
				mUsbCashReceiver = null;
			}
		}
	}

	/**
	 * Returns attached USB devices that expose an interface of class 7, each once, however many
	 * such interfaces it has. With no devices attached the list is empty.
	 */
	public ArrayList<UsbDevice> checkAndGetUSBDevicesList() {
		ArrayList<UsbDevice> list = new ArrayList<>();

		// With zero attached devices neither branch runs and the empty list is returned.
		// Exceptions are recorded and whatever was collected so far is returned.
		mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);

		try {
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

			// The single and multiple device paths apply the same interface test. Only the
			// multiple device path has the fallback to stored printers.
			if (deviceList.size() == 1) {
				while (deviceIterator.hasNext()) {
					UsbDevice usbDevice = deviceIterator.next();

					for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
						if (usbDevice.getInterface(i).getInterfaceClass() == 7) {
							list.add(usbDevice);
							break;
						}
					}
				}
			} else if (deviceList.size() > 1) {
				while (deviceIterator.hasNext()) {
					UsbDevice usbDevice = deviceIterator.next();
					// Interfaces are not readable, fall back to the stored printers
					if (usbDevice.getInterfaceCount() == 0) {
						return getUsbDevicesFromSharedPref();
					}
					for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
						if (usbDevice.getInterface(i).getInterfaceClass() == 7) {
							list.add(usbDevice);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.recordException("checkAndGetUSBDevicesList", Util.getErrorMsg(e), e);
		}
		return list;
	}

	/**
	 * Looks up the cash and kitchen devices saved in SharedPreferences and checks each against the
	 * attached devices by device name and product id. It returns the saved objects, not the live
	 * ones.
	 */
	public ArrayList<UsbDevice> getUsbDevicesFromSharedPref() {
		UsbRecieverKitchen usbRecieverKitchen = new UsbRecieverKitchen(0);
		UsbReceiverCash usbReceiverCash = new UsbReceiverCash(0);
		ArrayList<UsbDevice> list = new ArrayList<>();
		mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
		try {
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

			UsbDevice cashPrinterDev = usbReceiverCash.getFromSharedPreferences(getActivity());
			UsbDevice kitchenPrinterDevice = usbRecieverKitchen.getFromSharedPreferences(getActivity());
			boolean hasCash = false;
			boolean hasKitchen = false;

			for (UsbDevice device : deviceList.values()) {
				if (cashPrinterDev != null && Objects.equals(cashPrinterDev.getDeviceName(), device.getDeviceName()) &&
						cashPrinterDev.getProductId() == device.getProductId()) {
					hasCash = true;
				}

				if (kitchenPrinterDevice != null && Objects.equals(kitchenPrinterDevice.getDeviceName(), device.getDeviceName()) &&
						kitchenPrinterDevice.getProductId() == device.getProductId()) {
					hasKitchen = true;
				}
			}

			// For example, if both saved printers are attached but share the same name and product
			// id, the result is empty. If they differ, the cash device comes first, then the
			// kitchen device.
			if (hasCash && hasKitchen) {
				if (Objects.equals(cashPrinterDev.getDeviceName(), kitchenPrinterDevice.getDeviceName()) &&
						cashPrinterDev.getProductId() == kitchenPrinterDevice.getProductId()) {
					// Cash and kitchen printers are the same device
					return list;
				} else {
					// Cash and kitchen printers are different devices
					list.add(cashPrinterDev);
					list.add(kitchenPrinterDevice);
					return list;
				}
			} else if (hasCash) {
				// Only the cash printer is attached
				list.add(cashPrinterDev);
			} else if (hasKitchen) {
				// Only the kitchen printer is attached
				list.add(kitchenPrinterDevice);
			}
		} catch (Exception e) {
			logger.recordException("getUsbDevicesFromSharedPref", Util.getErrorMsg(e), e);
		}
		return list;
	}

	/**
	 * Sends the drawer pulse through whichever printer type is saved. Serial is skipped, and types
	 * with no handler, including none, show the Settings_Alert2 alert.
	 */
	private void openCashDrawer() {
		log.info("cash drawer opening...");
		if ("Ethernet Printer_Cash".equals(AppData.printerTypeCash)) {
			if (AppData.printerCash != null) {
				PrinterServiceCash printerService = new PrinterServiceCash(AppData.printerCash);
				printerService.openCashDrawer(getActivity());
				log.info("cash drawer opened over ethernet");
			} else {
				GuiUtil.showAlert(getActivity(), getString(R.string.Settings_Alert2));
			}

		} else if ("Bluetooth Printer_Cash".equals(AppData.printerTypeCash)) {
			new BluetoothPrinter();
			Logger bluetoothLog = BluetoothPrinter.log;
			bluetoothLog.info("openCashDrawer");
			try {
				// The cash socket's output stream is copied into BluetoothPrinter's static stream
				// before the pin 2 and pin 5 pulses. When there is no socket, the previous static
				// stream is used as is.
				if (AppData.mBluetoothSocketCash != null) {
					BluetoothPrinter.osCash = AppData.mBluetoothSocketCash.getOutputStream();
				}
			} catch (IOException e) {
				bluetoothLog.error("BluetoothPrinter -> printTestPageCash(Activity activity) -> Error", e);
			}
			if (BluetoothPrinter.osCash != null) {
				BluetoothPrinter.openCashDrawerPin2();
				BluetoothPrinter.uopenCashDrawerPin5();
				bluetoothLog.info("Cash Drawer Opened");
			}
			log.info("cash drawer opened over bluetooth");
		} else if ("Serial_Printer_Cash".equals(AppData.printerTypeCash)) {
			log.info("cash drawer opened over serial SKIPPED");

		} else if ("USB Printer_Cash".equals(AppData.printerTypeCash)) {
			UsbManager usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
			USBPrinter usbPrinter = USBPrinter.getInstance(usbManager, getActivity());
			// The saved device is tried first, then a search by the stored vendor and product ids.
			// Nothing happens when neither finds a device.
			AppData.usbPrinterCash = new UsbReceiverCash(0).getFromSharedPreferences(getActivity());

			if (AppData.usbPrinterCash == null) {
				AppData.usbPrinterCash = usbPrinter.search_device(AppData.usbCashVendorId, AppData.usbCashProductId);
			}
			if (AppData.usbPrinterCash != null) {
				USBPrinter usbPrinterCash = USBPrinter.getInstance(usbManager, getActivity());
				usbPrinterCash.connectCash();
				PrinterServiceCash printerService = new PrinterServiceCash(usbPrinterCash);
				printerService.openCashDrawer(getActivity());
				log.info("cash drawer opened over USB");
			}

		} else {
			GuiUtil.showAlert(getActivity(), getString(R.string.Settings_Alert2));
		}
	}

	/**
	 * Opens the authorization help page with an ACTION_VIEW intent, through the fragment's
	 * context.
	 */
	private void openAuthorizationHelp(DialogInterface dialog, int which) {
		Intent i = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://restaurant-help.example/en-help-center/how-to-manage-waiter-authorizations/"));
		requireContext().startActivity(i);
	}
	/**
	 * Picks the help site by build flavor. A device language of "tr" gets the Turkish search page,
	 * and any other language is sent as a lang parameter, so a German device passes "de". A
	 * missing browser is only logged.
	 */
	private void openHelpCenter() {
		String language = Locale.getDefault().getLanguage();
		String lang;
		try {
			if (BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS.getDescription()) || BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
				lang = language.equals("tr") ? "https://market-help.example/tr/?s=yaz\u0131c\u0131" : "https://market-help.example/?s=printer&lang=" + String.valueOf(language);
			} else {
				lang = language.equals("tr") ? "https://restaurant-help.example/tr/?s=yaz\u0131c\u0131" : "https://restaurant-help.example/?s=printer&lang=" + String.valueOf(language);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lang));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException a) {
				log.error(a.getMessage());
			}
		} catch (ActivityNotFoundException a) {
			log.error(a.getMessage());
		}
	}

	/**
	 * Sends the test page through the saved printer type. Ethernet first applies the saved code
	 * page, and USB resolves its device the same way openCashDrawer does.
	 */
	private void printTestPage() {
		if ("Ethernet Printer_Cash".equals(AppData.printerTypeCash)) {
			if (AppData.printerCash != null) {
				PrinterServiceCash printerService = new PrinterServiceCash(AppData.printerCash);
				printerService.setCodePage(AppData.EthPrinterCodePageCash);
				printerService.printTestPage(getActivity());
			} else {
				GuiUtil.showAlert(getActivity(), getString(R.string.Settings_Alert2));
			}

		} else if ("Bluetooth Printer_Cash".equals(AppData.printerTypeCash)) {
			new BluetoothPrinter();
			Context activity = getActivity();
			Logger bluetoothLog = BluetoothPrinter.log;
			bluetoothLog.info("printTestPageCash");
			try {
				if (AppData.mBluetoothSocketCash != null) {
					BluetoothPrinter.osCash = AppData.mBluetoothSocketCash.getOutputStream();
				}
			} catch (IOException e) {
				bluetoothLog.error("BluetoothPrinter -> printTestPageCash(Activity activity) -> Error", e);
			}
			// Each line of the testPage array is cleaned with clearTurkishChars and converted with
			// change2PC857 before writing. A failed line is logged and the loop moves on, and the
			// cut command is sent even when there is no stream.
			if (BluetoothPrinter.osCash != null) {
				for (String line : activity.getResources().getStringArray(R.array.testPage)) {
					try {
						BluetoothPrinter.osCash.write(BluetoothPrinter.change2PC857(1,
								BluetoothPrinter.clearTurkishChars(line)));
					} catch (IOException e) {
						bluetoothLog.error("BluetoothPrinter -> printTestPageCash(Activity activity) -> Error", e);
					}
				}
			}
			BluetoothPrinter.cutPartCash();
		} else if ("Serial_Printer_Cash".equals(AppData.printerTypeCash)) {
			SerialPrinterUtil.printTestPage(getActivity());
		} else if ("USB Printer_Cash".equals(AppData.printerTypeCash)) {
			UsbManager usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
			USBPrinter usbPrinter = USBPrinter.getInstance(usbManager, getActivity());
			AppData.usbPrinterCash = new UsbReceiverCash(0).getFromSharedPreferences(getActivity());
			if (AppData.usbPrinterCash == null)
				AppData.usbPrinterCash = usbPrinter.search_device(AppData.usbCashVendorId, AppData.usbCashProductId);

			if (AppData.usbPrinterCash != null) {
				USBPrinter usbPrinterCash = USBPrinter.getInstance(usbManager, getActivity());
				usbPrinterCash.connectCash();
				PrinterServiceCash printerCash = new PrinterServiceCash(usbPrinterCash);
				printerCash.printTestPage(getActivity());
			}
		} else {
			GuiUtil.showAlert(getActivity(), getString(R.string.Settings_Alert2));
		}
	}

	/**
	 * Null-safe helper, so a preference key missing from the XML is skipped quietly.
	 */
	private void setPreferenceLayout(Preference preference, int layoutResId, boolean enabled) {
		if (preference != null) {
			preference.setEnabled(enabled);
			preference.setLayoutResource(layoutResId);
		}
	}

	/**
	 * Collects recent cash selections from cash register, admin and service users, in that order,
	 * keeps one per device id, and shows either a warning or a pick list.
	 */
	private void showCashPrinterListDialog() {
		log.info("CashPrinterPreferencesChildFragment -> showCashPrinterListDialog");
		ArrayList<User> waiters = userService.getUserList(Constants.RoleCode.CASH_REGISTER.getDescription());
		ArrayList<User> admins = userService.getUserList(Constants.RoleCode.ADMIN.getDescription());
		ArrayList<User> services = userService.getUserList(Constants.RoleCode.SERVICE.getDescription());
		List<PrinterSelectionModel> printerSelectionModels = new ArrayList<>();

		for (User user : waiters) {
			PrinterSelectionModel printerSelectionModel = printerSelectionService.getSelectionByUserIdAndType(Constants.PrinterType.CASH.getCode(), user.getId());
			if (printerSelectionModel != null
					&& !Objects.equals(printerSelectionModel.getSelectedPrinterType(), "NO Printer_Cash")
					&& checkTimeDiff(printerSelectionModel.getSelectedTime())) {
				printerSelectionModels.add(printerSelectionModel);
			}
		}
		for (User user : admins) {
			PrinterSelectionModel printerSelectionModel = printerSelectionService.getSelectionByUserIdAndType(Constants.PrinterType.CASH.getCode(), user.getId());
			if (printerSelectionModel != null
					&& !Objects.equals(printerSelectionModel.getSelectedPrinterType(), "NO Printer_Cash")
					&& checkTimeDiff(printerSelectionModel.getSelectedTime())) {
				printerSelectionModels.add(printerSelectionModel);
			}
		}
		for (User user : services) {
			PrinterSelectionModel printerSelectionModel = printerSelectionService.getSelectionByUserIdAndType(Constants.PrinterType.CASH.getCode(), user.getId());
			if (printerSelectionModel != null
					&& !Objects.equals(printerSelectionModel.getSelectedPrinterType(), "NO Printer_Cash")
					&& checkTimeDiff(printerSelectionModel.getSelectedTime())) {
				printerSelectionModels.add(printerSelectionModel);
			}
		}

		// The first model seen for each device id wins. For example, if two users report the same
		// id, the cash register user's entry is kept over an admin's. A null device id is allowed
		// as one key.
		HashMap<String, PrinterSelectionModel> uniqueDevicesMap = new HashMap<>();
		for (PrinterSelectionModel model : printerSelectionModels) {
			String deviceId = model.getDeviceId();
			if (!uniqueDevicesMap.containsKey(deviceId)) {
				uniqueDevicesMap.put(deviceId, model);
			}
		}

		// The list order follows HashMap iteration, not the order of users. The labels and
		// onDirectPrinterSelected both use this same list, so item positions still match.
		List<PrinterSelectionModel> uniquePrinterSelectionModels = new ArrayList<>(uniqueDevicesMap.values());

		// With no source printers a warning that cannot be cancelled appears, and its OK button
		// resets the choice to none.
		if (uniquePrinterSelectionModels.isEmpty()) {
			log.info("CashPrinterPreferencesChildFragment -> showCashPrinterListDialog printerSelectionModels.isEmpty");
			AlertDialog.Builder warnDialog = new AlertDialog.Builder(getActivity());
			warnDialog.setTitle(LoginActivity.getStringResources().getString(R.string.multipleOperationTextInfo))
					.setMessage(LoginActivity.getStringResources().getString(R.string.direct_print_warn))
					.setIcon(R.drawable.warning)
					.setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok), (dialogInterface, which) -> onCancelPrinterSelection(dialogInterface, which))
					.setCancelable(false);

			AlertDialog dialog = warnDialog.create();

			dialog.setOnShowListener(dialogInterface -> onPrinterListDialogShown(dialog, dialogInterface));

			dialog.show();
		} else {
			log.info("CashPrinterPreferencesChildFragment -> showCashPrinterListDialog printerSelectionModels.size " + uniquePrinterSelectionModels.size());

			AlertDialog.Builder selectDialog = new AlertDialog.Builder(getActivity());
			selectDialog.setTitle(LoginActivity.getStringResources().getString(R.string.selectdevicecashier));
			ArrayList<String> selectionList = new ArrayList<>();

			for (PrinterSelectionModel model : uniquePrinterSelectionModels) {
				selectionList.add(model.getDeviceName());
			}

			selectDialog.setItems(getStringArray(selectionList), (dialog, which) -> onDirectPrinterSelected(uniquePrinterSelectionModels, dialog, which));

			// Dismissing the pick list without a choice resets to none through
			// onPrinterListDismissed.
			selectDialog.setOnCancelListener(dialog -> onPrinterListDismissed(dialog));

			selectDialog.create().show();
		}
	}

	/**
	 * With an active network Activity_Ethernet opens directly. Otherwise a dialog that cannot be
	 * cancelled shows EthernetPrinter_Alert10, and its OK button still opens Activity_Ethernet.
	 */
	private void showEthernetDialog() {
		if (isNetworkActive()) {
			this.ConnectType = "WiFi";
			Intent connectIntent = new Intent(getActivity(), Activity_Ethernet.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("printerKey", 1);
			mBundle.putString("PN", PrinterName);
			connectIntent.putExtras(mBundle);
			startActivityForResult(connectIntent, 4);
		} else {
			LayoutInflater factory = LayoutInflater.from(requireContext());
			AlertDialog.Builder alertadd = new AlertDialog.Builder(requireContext(),R.style.AlertDialogTheme);
			View dialogLayout = factory.inflate(R.layout.dialog_1button, null);
			alertadd.setView(dialogLayout);
			TextView message = dialogLayout.findViewById(R.id.txtMessage);
			Button ok = (Button) dialogLayout.findViewById(R.id.confirm_button);
			ok.setText(LoginActivity.getStringResources().getString(R.string.ok));

			message.setText(getString(R.string.EthernetPrinter_Alert10));
			AlertDialog alertdialog = alertadd.create();
			alertdialog.setCancelable(false);
			ok.setOnClickListener(v -> onEthernetWifiClicked(alertdialog, v));

			alertdialog.show();
		}
	}

	private void showNoUSBDevice() {
		Util.generateNotification(getActivity(), LoginActivity.getStringResources().getString(R.string.nousbdevice));

	}

	/**
	 * Replaces any registered USB receivers with a new cash receiver that listens for the
	 * permission action and for attach and detach broadcasts, then tells the user to plug a device
	 * in. Unregister failures are only logged.
	 */
	private void showPlugUSBDeviceCash() {
		try {
			if (mUsbKitchenReceiver != null) {
				AppData.mainApplication.unregisterReceiver(mUsbKitchenReceiver);
				mUsbKitchenReceiver = null;
			}
			if (mUsbCashReceiver != null) {
				AppData.mainApplication.unregisterReceiver(mUsbCashReceiver);
				mUsbCashReceiver = null;
			}
		} catch (Exception e) {
			log.error("CashUserSettingsFrament -> showPlugUSBDeviceKitchen -> ", e);
		}
		IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
		mUsbCashReceiver = new UsbReceiverCash(0);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

		// The saved cash device is removed before waiting, so getUsbDevicesFromSharedPref no
		// longer returns it.
		mUsbCashReceiver.removeFromSharedPreferences(getActivity());
		// API levels above TIRAMISU get RECEIVER_NOT_EXPORTED, which the platform requires there
		// for runtime receivers of non-system broadcasts.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
			AppData.mainApplication.registerReceiver(mUsbCashReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			AppData.mainApplication.registerReceiver(mUsbCashReceiver, filter);
		}
		Util.generateNotification(getActivity(), LoginActivity.getStringResources().getString(R.string.nousbdevice));

	}

	/**
	 * Runtime Bluetooth permissions from Android 12 on; checked only when SDK_INT is at least S.
	 */
	static final String[] PERMISSIONS_BLUETOOTH_12 = {
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT,
	};

	/**
	 * printerType 1 loads the cash flags and any other value the kitchen flags. The flags start
	 * from AppData, and the checkboxes mirror them.
	 */
	private void showTableOrderPrintsDialog(int printerType, Preference printTableSettings) {

		AlertDialog.Builder dialogPrintTableSettings = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
		View printTableSettingsLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_tableprintsettings, null);
		dialogPrintTableSettings.setView(printTableSettingsLayout);

		Button ok = printTableSettingsLayout.findViewById(R.id.confirm_button);
		Button cancel = printTableSettingsLayout.findViewById(R.id.cancel_button);
		CheckBox cbxPrintWhenOrder = printTableSettingsLayout.findViewById(R.id.cbxPrintWhenOrder);
		CheckBox cbxPrintWhenRequested = printTableSettingsLayout.findViewById(R.id.cbxPrintWhenRequest);
		CheckBox cbxPrintWhenPayment = printTableSettingsLayout.findViewById(R.id.cbxPrintWhenPayment);
		ok.setText(LoginActivity.getStringResources().getString(R.string.ok));
		cancel.setText(LoginActivity.getStringResources().getString(R.string.cancel));

		AtomicBoolean printWhenOrderFlag = new AtomicBoolean();
		AtomicBoolean printWhenRequestedFlag = new AtomicBoolean();
		AtomicBoolean printWhenPaymentFlag = new AtomicBoolean();

		if (printerType == 1) {
			printWhenOrderFlag.set(AppData.isPrintEnableWhenOrderCash);
			printWhenRequestedFlag.set(AppData.isPrintEnableWhenRequestedCash);
			printWhenPaymentFlag.set(AppData.isPrintEnableWhenPaymentCash);

			cbxPrintWhenOrder.setChecked(AppData.isPrintEnableWhenOrderCash);
			cbxPrintWhenRequested.setChecked(AppData.isPrintEnableWhenRequestedCash);
			cbxPrintWhenPayment.setChecked(AppData.isPrintEnableWhenPaymentCash);
		}else{
			printWhenOrderFlag.set(AppData.isPrintEnableWhenOrderKitchen);
			printWhenRequestedFlag.set(AppData.isPrintEnableWhenRequestedKitchen);
			printWhenPaymentFlag.set(AppData.isPrintEnableWhenPaymentKitchen);

			cbxPrintWhenOrder.setChecked(AppData.isPrintEnableWhenOrderKitchen);
			cbxPrintWhenRequested.setChecked(AppData.isPrintEnableWhenRequestedKitchen);
			cbxPrintWhenPayment.setChecked(AppData.isPrintEnableWhenPaymentKitchen);
		}

		// An unauthorized option is disabled, greyed, labeled no_auth and unchecked. Its flag is
		// not cleared, so confirming keeps the stored value, and onTableOrderPrintsConfirmed
		// leaves it out of the summary.
		if (!userService.isUserAuthorized(
				Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.getCode(),
				AppData.user.getId()
		)){
			cbxPrintWhenOrder.setEnabled(false);
			cbxPrintWhenOrder.setButtonTintList(ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.reposGray)));
			cbxPrintWhenOrder.setTextColor(LoginActivity.getStringResources().getColor(R.color.reposGray));
			cbxPrintWhenOrder.setText(cbxPrintWhenOrder.getText().toString() + "\n(" + LoginActivity.getStringResources().getString(R.string.no_auth) + ")");
			cbxPrintWhenOrder.setChecked(false);
		}

		if (!userService.isUserAuthorized(
				Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.getCode(),
				AppData.user.getId()
		)){
			cbxPrintWhenRequested.setEnabled(false);
			cbxPrintWhenRequested.setButtonTintList(ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.reposGray)));
			cbxPrintWhenRequested.setTextColor(LoginActivity.getStringResources().getColor(R.color.reposGray));
			cbxPrintWhenRequested.setText(cbxPrintWhenRequested.getText().toString() + "\n(" + LoginActivity.getStringResources().getString(R.string.no_auth) + ")");
			cbxPrintWhenRequested.setChecked(false);
		}

		if (!userService.isUserAuthorized(
				Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.getCode(),
				AppData.user.getId()
		)){
			cbxPrintWhenPayment.setEnabled(false);
			cbxPrintWhenPayment.setButtonTintList(ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.reposGray)));
			cbxPrintWhenPayment.setTextColor(LoginActivity.getStringResources().getColor(R.color.reposGray));
			cbxPrintWhenPayment.setText(cbxPrintWhenPayment.getText().toString() + "\n(" + LoginActivity.getStringResources().getString(R.string.no_auth) + ")");
			cbxPrintWhenPayment.setChecked(false);
		}

		cbxPrintWhenOrder.setOnClickListener((view) -> {
			updateOrderFlag(printWhenOrderFlag, cbxPrintWhenOrder, view);
		});
		cbxPrintWhenRequested.setOnClickListener((view) -> {
			updateRequestFlag(printWhenRequestedFlag, cbxPrintWhenRequested, view);
		});
		cbxPrintWhenPayment.setOnClickListener((view) -> {
			updatePaymentFlag(printWhenPaymentFlag, cbxPrintWhenPayment, view);
		});
		// The dialog is created before the button listeners so their lambdas can capture it and
		// close it.
		AlertDialog info = dialogPrintTableSettings.create();

		ok.setOnClickListener((view)-> {
			onTableOrderPrintsConfirmed(printerType, printWhenOrderFlag, printWhenRequestedFlag, printWhenPaymentFlag, info, view);
		});
		cancel.setOnClickListener((view) -> {
			dismissTableOrderDialog(info, view);
		});

		info.show();
	}


	/**
	 * Items are keyed by their position, 0 to n-1, in the order checkAndGetUSBDevicesList
	 * returned. With two printers, tapping the second gives which = 1 and picks that device.
	 */
	private void showUSBDialogCash() {
		AlertDialog.Builder printerDevList = new AlertDialog.Builder(getActivity());
		printerDevList.setTitle(LoginActivity.getStringResources().getString(R.string.selectusbprinter));

		HashMap<Integer, UsbDevice> availableDevices = new HashMap<>();
		ArrayList<String> deviceList = new ArrayList<>();
		ArrayList<UsbDevice> devices = checkAndGetUSBDevicesList();
		int count = 0;

		for (UsbDevice device : devices) {
			deviceList.add(device.getProductName());
			availableDevices.put(count, device);
			count++;
		}

		printerDevList.setItems(getStringArray(deviceList), (dialog, which) -> onUsbPrinterSelected(availableDevices, dialog, which));
		AlertDialog info = printerDevList.create();
		info.show();
	}

	private void updateCashPrinterCharCode() {
		// Pre-fills the field with the current code page; only OK saves it, and Cancel just closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme);
		View dialogLayout = LayoutInflater.from(MainApplication.appContext).inflate(R.layout.dialog_printer_char_code, null);
		builder.setView(dialogLayout);

		TextView tvChangeCharCode = dialogLayout.findViewById(R.id.tvChangeCharCode);
		EditText charCodeEditText = dialogLayout.findViewById(R.id.etPrinterCharCode);
		Button ok = (Button) dialogLayout.findViewById(R.id.btnConfirm);
		Button cancel = (Button) dialogLayout.findViewById(R.id.btnCancel);

		tvChangeCharCode.setText(LoginActivity.getStringResources().getString(R.string.char_code_for_cash_printer));
		charCodeEditText.setText(AppData.EthPrinterCodePageCash);
		ok.setText(LoginActivity.getStringResources().getString(R.string.ok));
		cancel.setText(LoginActivity.getStringResources().getString(R.string.cancel));

		AlertDialog info = builder.create();

		ok.setOnClickListener((view) -> {
			onCharCodeConfirmed(charCodeEditText, info, view);
		});
		cancel.setOnClickListener(v -> {
			dismissCharCodeDialog(info, v);
		});

		info.show();
	}

	/**
	 * Stores the boolean as "true" or "false". Unlike insertOrUpdate it swallows errors after
	 * logging, so one failed key does not stop the others.
	 */
	private void storeConfigParameterPaymenTypesToDB(String config,boolean value) {
		try {
			insertOrUpdate(config, value ? "true" : "false");
			log.info("Param set to DB (" +value+ ")");
		} catch (Throwable throwable) {
			log.error("storeConfigParameterToDB error. ", throwable);
		}
	}

	/**
	 * Pre-fills the text and its alignment from AppData. The centering checkbox saves on toggle,
	 * while the text is saved only on OK.
	 */
	private void updatePrintMessage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme);
		View dialogLayout = LayoutInflater.from(MainApplication.appContext).inflate(R.layout.dialog_printermsg, null);
		builder.setView(dialogLayout);

		EditText message = dialogLayout.findViewById(R.id.multiline_et_cash_register);
		message.setText(AppData.printerMsg);
		Button ok = dialogLayout.findViewById(R.id.cash_register_btn_confirm);
		Button cancel = dialogLayout.findViewById(R.id.cash_register_btn_cancel);
		CheckBox cbCenter = dialogLayout.findViewById(R.id.cbCenter);
		ok.setText(LoginActivity.getStringResources().getString(R.string.ok));
		cancel.setText(LoginActivity.getStringResources().getString(R.string.cancel));
		cbCenter.setText(LoginActivity.getStringResources().getString(R.string.center));
		cbCenter.setChecked(AppData.isPrinterMessageCentered);
		if(AppData.isPrinterMessageCentered)
			message.setGravity(Gravity.CENTER);
		else
			message.setGravity(Gravity.START);
		AlertDialog info = builder.create();

		cbCenter.setOnCheckedChangeListener((buttonView, isChecked) -> {
			onCenterCheckedChanged(message, buttonView, isChecked);
		});

		ok.setOnClickListener((view) -> {
			onPrintMessageConfirmed(message, info, view);
		});
		cancel.setOnClickListener(v -> {
			dismissPrintMessageDialog(info, v);
		});

		info.show();
	}
}
