/*
 * Sends order receipts to two Bluetooth printers, one at the cash desk and one in the kitchen.
 * Sockets, devices, the adapter, MAC addresses and print settings are shared static fields of
 * AppData, while the two output streams are static fields here. A print method first makes sure
 * its socket is connected, reconnecting once through the matching reset method if needed. It then
 * has Commands build the text, writes a font-size command, and writes the text encoded by
 * change2PC857, optionally after clearTurkishChars has folded accented letters to ASCII. The cut
 * and cash-drawer helpers write to whatever stream the last print stored, so they only reach a
 * printer after a print method has run.
 */
package com.fenmeria.util.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.MealTableHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderDataForPrint;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.PropertyService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.UUID;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class BluetoothPrinter.
 *
 * @Description Sends print data to the Bluetooth cash and kitchen printers.
 */
public final class BluetoothPrinter {

	/**
	 * Two loggers are used: log (SLF4J) for plain info and error lines, and logger (LoggerUtil)
	 * for recordException calls in change2PC857 and in the socket resets.
	 */
	public static final Logger log = LoggerFactory.getLogger(BluetoothPrinter.class);
	public static final LoggerUtil logger = new LoggerUtil(BluetoothPrinter.class);

	/**
	 * Regex pattern for validating Bluetooth MAC address.
	 * Requires six hex pairs separated by colons or dashes (e.g., AA:BB:CC:DD:EE:FF or AA-BB-CC-DD-EE-FF).
	 */
	public static final Pattern BLUETOOTH_ADDRESS_PATTERN =
	    Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");

	/** The os cash. */
	public static OutputStream osCash = null;

	/** The os kitchen. */
	public static OutputStream osKitchen = null;

	/** The user service. */
	public UserService userService;

	/**
	 * Instantiates a new bluetooth printer.
	 */
	public BluetoothPrinter() {
		// Constructing an instance closes any existing cash socket and connects a new one,
		// blocking until connect succeeds or fails; the kitchen connection is only opened lazily
		// by printOrderBluetoothPrinterKitchen.
		resetAndInitConnectionCash();
	}

	/**
	 * Change2PC 857.
	 *
	 * @param type                  the type
	 * @param textToChangeEncodePC2 the text to change encode PC2
	 * @Description Encodes the text with the charset configured for the cash
	 *              (type 1) or kitchen printer.
	 */
	public static byte[] change2PC857(int type, String textToChangeEncodePC2) {
	    final String methodName = "change2PC857";
	    // On an unknown charset name the caller gets this single zero byte instead of the text, so
	    // the printer receives a NUL rather than the receipt.
	    byte[] errorResponse = {0}; // Default error response, e.g., a null byte

	    // Type 1 reads the cash setting; any other value, such as the 2 passed by the kitchen
	    // print, reads the kitchen setting.
	    if (type == 1) { // Cash
	        try {
	            // The setting is matched against each option's description with equals, so a null
	            // AppData.charsetOptionCash throws NullPointerException here; it is not caught
	            // below. Example: a TR setting sends "ş" as its single IBM857 byte.
	            if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.TR.getDescription())) {
	                return textToChangeEncodePC2.getBytes("IBM857");
	            } else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.RU.getDescription())) {
	                return textToChangeEncodePC2.getBytes("Cp1251");
	            } else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.AR.getDescription())) {
	                return textToChangeEncodePC2.getBytes("ISO-8859-6");
	            } else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.TH.getDescription())) {
	                return textToChangeEncodePC2.getBytes("TIS620");
	            } else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.EL.getDescription())) {
	                return textToChangeEncodePC2.getBytes("ISO-8859-7");
	            } else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.AZ.getDescription())) {
	                // Azerbaijani's Latin letters are in the Turkish code page, all but ə and Ə.
	                return textToChangeEncodePC2.getBytes("IBM857");
	            } else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.ZH.getDescription())) {
	                return textToChangeEncodePC2.getBytes("GB2312");
	            } else {
	                // String.getBytes replaces characters the charset cannot map with its
	                // replacement byte rather than throwing, so unmatched settings print
	                // non-Latin-1 letters as '?'.
	                return textToChangeEncodePC2.getBytes("ISO-8859-1"); // Default for Cash if no specific match
	            }
	        } catch (UnsupportedEncodingException e) {
	            // Only an unsupported charset name reaches this catch; unmappable characters never
	            // throw in getBytes.
	            logger.recordException(methodName, Util.getErrorMsg(e), e);
	            return errorResponse;
	        }
	    } else { // Kitchen
	        try {
	            // The kitchen branch matches the cash one except for TR, which can switch to
	            // Cp1252.
	            if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.TR.getDescription())) {
	                // Turkish text with Spanish accents is encoded as Cp1252 unless it also has letters
	                // Cp1252 lacks
	                if (containsSpanishAccents(textToChangeEncodePC2) && !containsTurkishOnlyChars(textToChangeEncodePC2)) {
	                    // Example: "Niño" has ñ and none of ı, ş or ğ, so it goes out as Cp1252;
	                    // "Niño şiş" has ş and stays IBM857. Because ü counts as a Spanish accent,
	                    // plain Turkish "Gül" also takes the Cp1252 path.
	                    return textToChangeEncodePC2.getBytes("Cp1252");
	                } else {
	                    return textToChangeEncodePC2.getBytes("IBM857");
	                }
	            } else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.RU.getDescription())) {
	                return textToChangeEncodePC2.getBytes("Cp1251");
	            } else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.AR.getDescription())) {
	                return textToChangeEncodePC2.getBytes("ISO-8859-6");
	            } else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.TH.getDescription())) {
	                return textToChangeEncodePC2.getBytes("TIS620");
	            } else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.EL.getDescription())) {
	                return textToChangeEncodePC2.getBytes("ISO-8859-7");
	            } else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.AZ.getDescription())) {
	                // Azerbaijani's Latin letters are in the Turkish code page, all but ə and Ə.
	                return textToChangeEncodePC2.getBytes("IBM857");
	            } else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.ZH.getDescription())) {
	                return textToChangeEncodePC2.getBytes("GB2312");
	            } else {
	                // Default for Kitchen if no specific match
	                return textToChangeEncodePC2.getBytes("ISO-8859-1");
	            }
	        } catch (UnsupportedEncodingException e) {
	            logger.recordException(methodName, Util.getErrorMsg(e), e);
	            return errorResponse;
	        }
	    }
	}

	/**
	 * Clear Turkish Chars.
	 *
	 * @param data the data
	 * @return the string
	 */
	public static String clearTurkishChars(String data) {
		// Replacements run one by one, each over the whole string, mapping every listed Turkish
		// and Spanish letter to its base ASCII letter; for example "Şişçi Ñoño" becomes "Sisci
		// Nono". Letters not listed, such as ə, pass through unchanged and are left to the
		// encoder. A null argument throws.
		data = data.replace("\u0131", "i");
		data = data.replace("\u0130", "I");
		data = data.replace("\u015f", "s");
		data = data.replace("\u015e", "S");
		data = data.replace("\u011f", "g");
		data = data.replace("\u011e", "G");
		data = data.replace("\u00e7", "c");
		data = data.replace("\u00c7", "C");
		data = data.replace("\u00f6", "o");
		data = data.replace("\u00d6", "O");
		data = data.replace("\u00fc", "u");
		data = data.replace("\u00dc", "U");
		// Add Spanish character replacements
		data = data.replace("\u00f1", "n");
		data = data.replace("\u00d1", "N");
		data = data.replace("\u00e1", "a");
		data = data.replace("\u00c1", "A");
		data = data.replace("\u00e9", "e");
		data = data.replace("\u00c9", "E");
		data = data.replace("\u00ed", "i");
		data = data.replace("\u00cd", "I");
		data = data.replace("\u00f3", "o");
		data = data.replace("\u00d3", "O");
		data = data.replace("\u00fa", "u");
		data = data.replace("\u00da", "U");
		return data;
	}

	/**
	 * Close socket.
	 *
	 * @param bluetoothSocket the bluetooth socket
	 * @Description Closes the socket.
	 */
	public static void closeSocket(BluetoothSocket bluetoothSocket) {
		// A null socket is skipped, but "SocketClosed" is still logged; a close IOException is
		// swallowed so the callers' cleanup carries on.
		try {
			if (bluetoothSocket != null) {
				bluetoothSocket.close();
			}
			log.info("SocketClosed");
		} catch (IOException e) {
			log.info("CouldNotCloseSocket");
		}
	}
	
	/**
	 * Returns true for ñ, acute vowels and ü in either case. A null argument throws. The kitchen
	 * print uses this both to switch the printer code page and, for TR, to pick Cp1252 encoding
	 * unless the text also has ı, ş or ğ (containsTurkishOnlyChars).
	 */
	public static boolean containsSpanishAccents(String data) {
		// Check for n with tilde, its uppercase version, and vowels with acute accents
		return data.contains("\u00f1") || data.contains("\u00d1") || data.contains("\u00e1") || data.contains("\u00c1") ||
		       data.contains("\u00e9") || data.contains("\u00c9") || data.contains("\u00ed") || data.contains("\u00cd") ||
		       data.contains("\u00f3") || data.contains("\u00d3") || data.contains("\u00fa") || data.contains("\u00da") ||
		       // Also check for u with diaeresis which might be mixed
		       data.contains("\u00fc") || data.contains("\u00dc");
	}

	/**
	 * Only ı, İ, ş, Ş, ğ and Ğ are checked, the Turkish letters Cp1252 has no byte for; ç, ö and ü
	 * are left out because Cp1252 covers them.
	 */
	private static boolean containsTurkishOnlyChars(String data) {
		return data.contains("\u0131") || data.contains("\u0130") || data.contains("\u015f") ||
		       data.contains("\u015e") || data.contains("\u011f") || data.contains("\u011e");
	}

	/**
	 * Cut.
	 *
	 * @param os the os
	 * @Description Feeds and cuts the receipt paper.
	 */
	public static void cut(OutputStream os) {
		// ESC_d feeds paper before the cut so the printed text clears the blade.
		try {
			if (os != null) {
				os.write(Commands.ESC_d);

				// Both sides of this test are the same constant, so PAPER_PART_CUT is what gets
				// written.
				if ("PART".toUpperCase().equals("PART"))
					os.write(Commands.PAPER_PART_CUT);
				else
					os.write(Commands.PAPER_FULL_CUT);
			} else {
				// A null stream only logs; no exception reaches the caller.
				log.info("BluetoothPrinter os is NULL, skipped cut!");
			}
		} catch (IOException e) {
			// Write failures are logged and swallowed, so callers are never told the cut did not
			// happen.
			log.error("BluetoothPrinter -> printTestPageKitchen(Activity activity) -> Error", e);
		}

	}

	/**
	 * Cut part cash.
	 * 
	 * @Description Cuts the cash printer receipt.
	 */
	public static void cutPartCash() {
		// osCash is the stream stored by the last printOrderBluetoothPrinterCash; before the first
		// print it is null and the cut is only logged.
		if (osCash != null) {
			log.info("BPrinter cutPartCash");
			cut(osCash);
		} else {
			log.info("osCash is NULL");
		}
	}

	/**
	 * Cut part kitchen.
	 * 
	 * @Description Cuts the kitchen printer receipt.
	 */
	public static void cutPartKitchen() {
		// osKitchen is set only by printOrderBluetoothPrinterKitchen; until then this call just
		// logs.
		if (osKitchen != null) {
			log.info("BPrinter cutPartKitchen");
			cut(osKitchen);
		} else {
			log.info("osKitchen is NULL");
		}
	}

	/**
	 * open Cash Drawer Pin2
	 * 
	 * @Description Triggers the cash drawer on pin 2.
	 */
	public static void openCashDrawerPin2() {
		try {
			if (osCash != null) {
				log.info("BPrinter openCashDrawerPin2");
				// The pin-2 kick goes straight to the current cash stream; any exception is caught
				// and only logged.
				osCash.write(Commands.CD_KICK_2);
			} else {
				log.info("osCash is NULL");
			}
		} catch (Exception e) {
			log.error("openCashDrawerPin2: " + Util.getErrorMsg(e));
		}
	}

	/**
	 * reset And Init Connection Cash
	 * 
	 * @Description Closes and reopens the cash printer connection.
	 */
	public static void resetAndInitConnectionCash() {
		// The old socket is closed before reconnecting; if close throws, the failure is logged and
		// the reference is still cleared so a fresh connect follows.
		if (AppData.mBluetoothSocketCash != null) {
			try {
				AppData.mBluetoothSocketCash.close(); 
			} catch (IOException e) {
				logger.recordException("resetAndInitConnectionCash", Util.getErrorMsg(e), e);
			}
			AppData.mBluetoothSocketCash = null;
		}
		// The default adapter is re-read on every call and stored in the AppData field the kitchen
		// reset also uses.
		AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (AppData.mBluetoothAdapter != null && AppData.mBluetoothAdapter.isEnabled()) {
			String macAddress = AppData.bluetoothprinterdiviceaddressCash;
			// An empty or malformed address, such as "AA:BB:CC:DD:EE" with five pairs, returns
			// here before getRemoteDevice, which would throw IllegalArgumentException for it. This
			// path leaves the stored address as it is.
			if (TextUtils.isEmpty(macAddress) || !BLUETOOTH_ADDRESS_PATTERN.matcher(macAddress).matches()) {
				log.error("resetAndInitConnectionCash: Invalid Bluetooth MAC address: {}", macAddress);
				return;
			}

			try {
				// getRemoteDevice only builds a device object and does not contact the printer; a
				// failure clears the stored address to "", so later resets stop at the validation
				// above until an address is set again.
				AppData.mBluetoothDeviceCash = AppData.mBluetoothAdapter.getRemoteDevice(macAddress);
			} catch (Throwable tr) {
				log.error("CouldNotConnectToSocket", tr);
				BluetoothPrinter.closeSocket(AppData.mBluetoothSocketCash);
				AppData.mBluetoothSocketCash = null;
				AppData.bluetoothprinterdiviceaddressCash = "";
				return;
			}

			try {
				if (AppData.mBluetoothDeviceCash != null) {
					AppData.mBluetoothDeviceCash.getUuids();
					// The UUID comes from Util.getUUID and is used to open an insecure RFCOMM
					// socket; connect blocks until the link is up or throws IOException.
					UUID uuid = Util.getUUID();
					AppData.mBluetoothSocketCash = AppData.mBluetoothDeviceCash.createInsecureRfcommSocketToServiceRecord(uuid);
					AppData.mBluetoothSocketCash.connect();
				} else {
					log.warn("resetAndInitConnectionCash: mBluetoothDeviceCash is null despite earlier checks for address: {}", macAddress);
				}
			} catch (IOException e1) {
				// A failed connect closes and drops the socket and clears the address, so each
				// following print logs an invalid address and returns without printing.
				log.error("resetAndInitConnectionCash->CouldNotConnectToSocket", e1);
				BluetoothPrinter.closeSocket(AppData.mBluetoothSocketCash);
				AppData.mBluetoothSocketCash = null;
				AppData.bluetoothprinterdiviceaddressCash = "";
			} catch (SecurityException se) {
				// Missing Bluetooth permission gets the same cleanup as a failed connect.
				log.error("resetAndInitConnectionCash->SecurityException: Missing Bluetooth permission (e.g., BLUETOOTH_CONNECT). Error: {}", se.getMessage());
				BluetoothPrinter.closeSocket(AppData.mBluetoothSocketCash);
				AppData.mBluetoothSocketCash = null;
				AppData.bluetoothprinterdiviceaddressCash = "";
			}
		} else {
			// Without an adapter or with Bluetooth off, the cash socket stays null, so
			// printOrderBluetoothPrinterCash sees it as not connected and returns.
			if (AppData.mBluetoothAdapter == null) log.error("resetAndInitConnectionCash: BluetoothAdapter is null.");
			else log.warn("resetAndInitConnectionCash: Bluetooth is not enabled.");
		}
	}
	
	/**
	 * reset And Init Connection Kitchen
	 * 
	 * @Description Closes and reopens the kitchen printer connection.
	 */
	public static void resetAndInitConnectionKitchen() {
		// Mirrors the cash reset with the kitchen socket, device and address; only the adapter
		// field is shared.
		if (AppData.mBluetoothSocketKitchen != null) {
			try {
				AppData.mBluetoothSocketKitchen.close();
			} catch (IOException e) {
				logger.recordException("resetAndInitConnectionKitchen", Util.getErrorMsg(e), e);
			}
			AppData.mBluetoothSocketKitchen = null;
		}
		AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (AppData.mBluetoothAdapter != null && AppData.mBluetoothAdapter.isEnabled()) {
			String macAddress = AppData.bluetoothprinterdiviceaddressKitchen;
			if (TextUtils.isEmpty(macAddress) || !BLUETOOTH_ADDRESS_PATTERN.matcher(macAddress).matches()) {
				log.error("resetAndInitConnectionKitchen: Invalid Bluetooth MAC address: {}", macAddress);
				return;
			}

			try {
				AppData.mBluetoothDeviceKitchen = AppData.mBluetoothAdapter.getRemoteDevice(macAddress);
			} catch (Throwable tr) {
				log.error("resetAndInitConnectionKitchen->CouldNotConnectToSocket", tr);
				BluetoothPrinter.closeSocket(AppData.mBluetoothSocketKitchen);
				AppData.mBluetoothSocketKitchen = null;
				AppData.bluetoothprinterdiviceaddressKitchen = "";
				return;
			}

			try {
				if (AppData.mBluetoothDeviceKitchen != null) {
					AppData.mBluetoothDeviceKitchen.getUuids();
					UUID uuid = Util.getUUID();
					AppData.mBluetoothSocketKitchen = AppData.mBluetoothDeviceKitchen.createInsecureRfcommSocketToServiceRecord(uuid);
					AppData.mBluetoothSocketKitchen.connect();
				} else {
					log.warn("resetAndInitConnectionKitchen: mBluetoothDeviceKitchen is null despite earlier checks for address: {}", macAddress);
				}
			} catch (IOException e1) {
				log.error("resetAndInitConnectionKitchen->CouldNotConnectToSocket", e1);
				BluetoothPrinter.closeSocket(AppData.mBluetoothSocketKitchen);
				AppData.mBluetoothSocketKitchen = null;
				AppData.bluetoothprinterdiviceaddressKitchen = "";
			} catch (SecurityException se) {
				log.error("resetAndInitConnectionKitchen->SecurityException: Missing Bluetooth permission (e.g., BLUETOOTH_CONNECT). Error: {}", se.getMessage());
				BluetoothPrinter.closeSocket(AppData.mBluetoothSocketKitchen);
				AppData.mBluetoothSocketKitchen = null;
				AppData.bluetoothprinterdiviceaddressKitchen = "";
			}
		} else {
			if(AppData.mBluetoothAdapter == null) log.error("resetAndInitConnectionKitchen: BluetoothAdapter is null.");
			else log.warn("resetAndInitConnectionKitchen: Bluetooth is not enabled.");
		}
	}

	/**
	 * Prints the order on the cash printer and opens the cash drawer when configured.
	 * 
	 * @param selectedOrderDetailList                           the
	 *                                                          selected_order_detail_list
	 * @param lastOrderId                                       the last_order_id
	 * @param order                                             the order
	 * @param selectedRestaurant                                the selected restaurant
	 * @param selectedPocketOrder                               the selected pocket order
	 * @param selectedMealTable                                 the selected meal table
	 * @param menuService                                       the menu service
	 * @param propertyService the property service
	 */
	public final void printOrderBluetoothPrinterCash(LinkedList selectedOrderDetailList,
			long lastOrderId, Order order,
			RestaurantData selectedRestaurant,
			PocketOrder selectedPocketOrder, MealTableHistory selectedMealTable,
			MenuService menuService,
			PropertyService propertyService) {
		userService = AppData.mainApplication.component.getUserService();

		log.info("printOrderBluetoothPrinterCash");

		try {
			// A connected socket is reused; otherwise a single reconnect is tried, and if that
			// fails the method returns before printing or opening the drawer.
			if (AppData.mBluetoothSocketCash != null && AppData.mBluetoothSocketCash.isConnected()) {
				// Storing the stream in the static osCash is what lets openCashDrawerPin2,
				// uopenCashDrawerPin5 and cutPartCash write to this printer.
				osCash = AppData.mBluetoothSocketCash.getOutputStream();
			} else {
				resetAndInitConnectionCash();
				if (AppData.mBluetoothSocketCash != null && AppData.mBluetoothSocketCash.isConnected()) {
					osCash = AppData.mBluetoothSocketCash.getOutputStream();
				} else {
					log.error("printOrderBluetoothPrinterCash -> Could not connect to cash printer for order: {}", lastOrderId);
					return;
				}
			}
		} catch (IOException e) {
			log.error("printOrderBluetoothPrinterCash -> Could not get OutputStream for cash printer. Order ID: {}.", lastOrderId, e);
			return;
		}

		StringBuilder mPrintServerPacket;

		// The receipt is laid out by Commands for a line width of AppData.printLenghtCash.
		mPrintServerPacket = new Commands().createPrintDataForCashier(AppData.printLenghtCash,
				selectedOrderDetailList, order, selectedRestaurant, selectedPocketOrder, selectedMealTable,
				menuService, propertyService);

		// The whole receipt text is written to the info log on each print.
		log.info(mPrintServerPacket.toString());

		try {
			// The configured size picks one command; for example "TXT_SMALL" sends TXT_FONT_BA. A
			// value matching none of the five cases sends nothing, so the printer keeps its
			// current mode, and a null value throws into the catch below.
			switch (AppData.printFontSizeCash) {

			case "TXT_NORMAL":
				osCash.write(Commands.TXT_NORMAL);
				break;

			case "TXT_SMALL":
				osCash.write(Commands.TXT_FONT_BA);
				break;

			case "TXT_2WIDTH":
				osCash.write(Commands.TXT_2WIDTH);
				break;

			case "TXT_2HEIGHT":
				osCash.write(Commands.TXT_2HEIGHT);
				break;

			case "TXT_4SQUARE":
				osCash.write(Commands.TXT_4SQUARE);
				break;

			}

			// With printEngCharsCash set, accented letters are folded to ASCII first, so the
			// charset only has to carry plain letters.
			if (AppData.printEngCharsCash) {
				osCash.write(change2PC857(1, clearTurkishChars(mPrintServerPacket.toString())));
			} else {
				osCash.write(change2PC857(1, mPrintServerPacket.toString()));
			}

			// Immediate double print writes the same bytes twice with no cut between them; in wait
			// mode the order's inputs are kept in AppData.secondPrintDataCash for a later print
			// instead.
			if (AppData.isDoublePrintCash && !AppData.isDoublePrintCashWait) {
				if (AppData.printEngCharsCash) {
					osCash.write(change2PC857(1, clearTurkishChars(mPrintServerPacket.toString())));
				} else {
					osCash.write(change2PC857(1, mPrintServerPacket.toString()));
				}
			} else if (AppData.isDoublePrintCash) {

				AppData.secondPrintDataCash = new OrderDataForPrint(selectedOrderDetailList, lastOrderId, order,
						selectedRestaurant, selectedPocketOrder, selectedMealTable, menuService, propertyService);

			}

		} catch (Exception e) {
			// A failed write is only logged, and the drawer logic below still runs.
			log.error("printOrderBluetoothPrinterCash: " + Util.getErrorMsg(e));
		}
		
		boolean containPaymentCashType = false;

		// The table and non-table branches run the same payment check and drawer rules and differ
		// only in their log messages.
		if (AppData.isTableOrder) {

			log.info("isTableOrder- > True");

			// Any payment whose type code equals the CASH code sets the flag; an order with no
			// payments leaves it false.
			for (Order.Payment payment : order.getPaymentList()) {
				if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
					containPaymentCashType = true;
					break;
				}
			}

			// The option is compared with literal strings; any other value opens no drawer. Both
			// pin 2 and pin 5 are kicked, so a drawer wired to either pin opens.
			if (AppData.cashDrawerOption.equals("Cash Drawer Enable For All Payment")) {
				openCashDrawerPin2();
				uopenCashDrawerPin5();

				log.info("checkAndOpenCashDriver(TableOrder): CASH_DRAWER_OPTION_ALL, open cash drawer");
			} else if (AppData.cashDrawerOption.equals("Cash Drawer Enable For Only Cash Payment")) {

				// Under the cash-only rule the drawer opens only if the check above found a cash
				// payment.
				if (containPaymentCashType) {
					openCashDrawerPin2();
					uopenCashDrawerPin5();

					log.info("checkAndOpenCashDriver(TableOrder): CASH_DRAWER_OPTION_CASH, open cash drawer");
				}
			}
		} else {
			containPaymentCashType = false;

			for (Order.Payment payment : order.getPaymentList()) {
				if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
					containPaymentCashType = true;
					break;
				}
			}
			
			log.info("isTableOrder- > False");

			if (AppData.cashDrawerOption.equals("Cash Drawer Enable For All Payment")) {
				openCashDrawerPin2();
				uopenCashDrawerPin5();

				log.info("checkAndOpenCashDriver: CASH_DRAWER_OPTION_ALL, open cash drawer");

			} else if (AppData.cashDrawerOption.equals("Cash Drawer Enable For Only Cash Payment")) {
				if (containPaymentCashType ) {
					openCashDrawerPin2();
					uopenCashDrawerPin5();

					log.info("checkAndOpenCashDriver: CASH_DRAWER_OPTION_CASH, open cash drawer");
				}

			}
		}
	}

	/**
	 * Uopen Cash Drawer Pin5
	 * 
	 * @Description Open Cash Drawer
	 */
	public static void uopenCashDrawerPin5() {
		try {
			if (osCash != null) {
				log.info("BPrinter uopenCashDrawerPin5");
				// Same as the pin-2 kick but sends CD_KICK_5; it needs osCash to have been set by
				// a cash print.
				osCash.write(Commands.CD_KICK_5);
			} else {
				log.info("osCash is NULL");
			}
		} catch (Exception e) {
			log.error("uopenCashDrawerPin5: " + Util.getErrorMsg(e));
		}
	}

	/**
	 * Prints the order on the kitchen printer.
	 *
	 * @param selectedOrderDetailList the selected order detail list
	 * @param lastOrderId             the last order id
	 * @param order                   the order
	 * @param selectedRestaurant      the selected restaurant
	 * @param selectedMealTable       the selected meal table
	 * @param menuService             the menu service
	 * @param propertyService         the property service
	 */
	public final void printOrderBluetoothPrinterKitchen(LinkedList selectedOrderDetailList, long lastOrderId,
			Order order, RestaurantData selectedRestaurant, MealTableHistory selectedMealTable,
			MenuService menuService, PropertyService propertyService) {
		// userService is needed in this method for the DOUBLE_PRINT authorization check further
		// down.
		userService = AppData.mainApplication.component.getUserService();

		log.info("printOrderBluetoothPrinterKitchen");

		try {
			// Same connect-or-reconnect-once logic as the cash print, storing the stream in
			// osKitchen for cutPartKitchen.
			if (AppData.mBluetoothSocketKitchen != null && AppData.mBluetoothSocketKitchen.isConnected()) {
				osKitchen = AppData.mBluetoothSocketKitchen.getOutputStream();
			} else {
				resetAndInitConnectionKitchen();
				if (AppData.mBluetoothSocketKitchen != null && AppData.mBluetoothSocketKitchen.isConnected()) {
					osKitchen = AppData.mBluetoothSocketKitchen.getOutputStream();
				} else {
					log.error("printOrderBluetoothPrinterKitchen -> Could not connect to kitchen printer for order: {}", lastOrderId);
					return;
				}
			}
		} catch (IOException e) {
			log.error("printOrderBluetoothPrinterKitchen -> Could not get OutputStream for kitchen printer. Order ID: {}.", lastOrderId, e);
			return;
		}

		StringBuilder mPrintServerPacket;

		// Kitchen text is laid out for AppData.printLenghtKitchen and takes no pocket order.
		mPrintServerPacket = new Commands().createPrintDataForKitchen(AppData.printLenghtKitchen,
				selectedOrderDetailList, order, selectedRestaurant, selectedMealTable, menuService, propertyService);

		log.info(mPrintServerPacket.toString());

		try {
			// Same size mapping as the cash print, driven by printFontSizeKitchen.
			switch (AppData.printFontSizeKitchen) {
			case "TXT_NORMAL":
				osKitchen.write(Commands.TXT_NORMAL);
				break;
			case "TXT_SMALL":
				osKitchen.write(Commands.TXT_FONT_BA);
				break;
			case "TXT_2WIDTH":
				osKitchen.write(Commands.TXT_2WIDTH);
				break;
			case "TXT_2HEIGHT":
				osKitchen.write(Commands.TXT_2HEIGHT);
				break;
			case "TXT_4SQUARE":
				osKitchen.write(Commands.TXT_4SQUARE);
				break;
			}
			
			// Check if text contains characters that might not be supported
			if (containsSpanishAccents(mPrintServerPacket.toString()) && !AppData.charsetOptionKitchen.equals(
					Constants.PrinterCharsetOptionCode.AZ.getDescription()) && !(AppData.charsetOptionKitchen.equals(
					Constants.PrinterCharsetOptionCode.TR.getDescription())
					&& containsTurkishOnlyChars(mPrintServerPacket.toString()))) {
				// Use Windows-1252 character set for better Spanish character support (AZ text
				// stays IBM857)
				osKitchen.write(Commands.CHARCODE_PC1252);
			}

			// Type 2 makes change2PC857 use the kitchen charset setting.
			if (AppData.printEngCharsKitchen) {
				// Use English character conversion with Spanish character handling
				osKitchen.write(change2PC857(2, clearTurkishChars(mPrintServerPacket.toString())));
			} else {
				// Use normal character conversion
				osKitchen.write(change2PC857(2, mPrintServerPacket.toString()));
			}

			// An immediate second copy needs the current user (AppData.user) to hold DOUBLE_PRINT;
			// otherwise, as in wait mode, the order is kept in AppData.secondPrintDataKitchen with
			// a null pocket order.
			if (AppData.isDoublePrintKitchen && !AppData.isDoublePrintKitchenWait) {

				if (userService.isUserAuthorized(Constants.UserAuthorizations.DOUBLE_PRINT.getCode(),
						AppData.user.getId())) {
					log.info("isDoublePrintKitchen -> True");
					if (AppData.printEngCharsKitchen) {
						log.info("printEngCharsKitchen -> True");
						osKitchen.write(change2PC857(2, clearTurkishChars(mPrintServerPacket.toString())));
					} else {
						log.info("printEngCharsKitchen -> False");
						osKitchen.write(change2PC857(2, mPrintServerPacket.toString()));
					}
				} else {
					AppData.secondPrintDataKitchen = new OrderDataForPrint(selectedOrderDetailList, lastOrderId, order,
							selectedRestaurant, null, selectedMealTable, menuService, propertyService);
				}
			} else if (AppData.isDoublePrintKitchen) {

				AppData.secondPrintDataKitchen = new OrderDataForPrint(selectedOrderDetailList, lastOrderId, order,
						selectedRestaurant, null, selectedMealTable, menuService, propertyService);

			}

			// The cut comes after every copy has been written, so two immediate copies come out on
			// one strip with no cut between them.
			if (AppData.printCutEnableCash) {
				BluetoothPrinter.cutPartKitchen();
			}
			
		} catch (IOException e) {
			// Both catches only log with the order id; nothing is rethrown, so the caller cannot
			// tell that the kitchen print failed.
			log.error("printOrderBluetoothPrinterKitchen -> IOException during printing order ID: {}.", lastOrderId, e);
		} catch (Exception e) {
			log.error("printOrderBluetoothPrinterKitchen -> Unexpected error during printing order ID: {}.", lastOrderId, e);
		}
	}

}
