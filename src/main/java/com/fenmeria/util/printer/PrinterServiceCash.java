package com.fenmeria.util.printer;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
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
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.NotificationUtil;
import com.fenmeria.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Prints orders and test pages on the cash printer and drives its cash drawer.
 *
 */
public final class PrinterServiceCash {

	public final Printer printer;
	public static final LoggerUtil logger = new LoggerUtil(PrinterServiceCash.class);
	/**
	 * Copied from AppData when the class loads and refreshed at the start of every printOrder
	 * call, so all instances share the latest value.
	 */
	public static int printLenght = AppData.printLenghtCash;

	// Taken from the Dagger component in printOrder
	public UserService userService;

	/**
	 * Creates the service and connects the cash printer.
	 *
	 * @param printer  This field is Printer instance
	 * 
	 */
	public PrinterServiceCash(Printer printer) {
		super();
		this.printer = printer;
		// Connects while the object is built; the result of connectCash is discarded, so
		// construction succeeds whether or not the printer answers.
		printer.connectCash();
	}

	/**
	 * Encodes the string with the charset chosen for the cash printer
	 *
	 * @param text text to encode
	 * @return the result byte[]
	 */
	public static byte[] change2PC857(String text) {

		Util.log.info("change2PC857");
		// Returned as is when the charset name is not supported, so callers then write a single
		// zero byte instead of the text.
		byte[] encoded = new byte[] { 0 };
		try {

			// The option is read on every call, so a settings change applies to the next string
			// without re-creating the service. Any option not matched below falls back to
			// ISO-8859-1.
			if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.TR.getDescription())) {
				encoded = text.getBytes("IBM857");
				Util.log.info("IBM857");
			} else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.RU.getDescription())) {
				encoded = text.getBytes("Cp1251");
				Util.log.info("Cp1251");
			} else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.AR.getDescription())) {
				encoded = text.getBytes("ISO-8859-6");
			} else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.TH.getDescription())) {
				encoded = text.getBytes("TIS620");
				Util.log.info("TIS620");
			} else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.EL.getDescription())) {
				encoded = text.getBytes("ISO-8859-7");
				Util.log.info("ISO-8859-7");
			} else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.AZ.getDescription())) {
				// Azerbaijani's Latin letters are in the Turkish code page, all but ə and Ə.
				encoded = text.getBytes("IBM857");
				Util.log.info("IBM857");
			} else if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.ZH.getDescription())) {
				// Pairs with the ESC t 30 code page command that printOrder sends before the text
				// when the option is ZH.
				encoded = text.getBytes("GB18030");
				Util.log.info("GB18030");

			} else {
				encoded = text.getBytes("ISO-8859-1");
				Util.log.info("ISO-8859-1");
			}
		} catch (UnsupportedEncodingException e) {
			String errorMsg = Util.getErrorMsg(e);
			logger.recordException("change2PC857", errorMsg, e);
		}
		return encoded;
	}

	/**
	 * This method replaces turkish characters with english ones in sent message
	 *
	 * @param text text to clean
	 * @return the modified string
	 */
	public static String clearTurkishChars(String text) {

		// Index i of turkishChars maps to index i of plainChars, so both arrays must keep the
		// same length and order; the loop bound 12 is that length.
		char[] turkishChars = new char[] { 'ı', 'İ', 'ü', 'Ü', 'ö', 'Ö', 'ş', 'Ş', 'ç', 'Ç', 'ğ', 'Ğ' };
		char[] plainChars = new char[] { 'i', 'I', 'u', 'U', 'o', 'O', 's', 'S', 'c', 'C', 'g', 'G' };
		for (int i = 0; i < 12; i++) {
			String turkishChar = new String(new char[] { turkishChars[i] });
			String plainChar = new String(new char[] { plainChars[i] });
			// replaceAll takes a regex; each of these letters matches itself because none is a
			// regex metacharacter.
			text = text.replaceAll(turkishChar, plainChar);
		}
		return text;
	}

	/**
	 * This method cuts paper
	 *
	 * 
	 */
	public final void cutPart() {
		Util.log.info("EPrinter cutPart");
		write(Commands.ESC_d);
		if ("PART".toUpperCase().equals("PART")) {
			write(Commands.PAPER_PART_CUT);
		} else
			write(Commands.PAPER_FULL_CUT);
	}

	/**
	 * Opens the cash drawer, or shows a message when the cash printer is missing
	 * or cannot be connected
	 *
	 * 
	 */
	public final void openCashDrawer(final FragmentActivity activity) {
		Util.log.info("openCashDrawer");
		// USB printers get the drawer pulses with no null or connection check; other printer types
		// must be set in AppData.printerCash and connect first.
		if (AppData.printerTypeCash.equals("USB Printer_Cash")) {

			// Pulses pin 2 and then pin 5, so a drawer wired to either pin opens.
			openCashDrawerPin2();
			uopenCashDrawerPin5();

			Util.log.info("Cash Drawer Opened for USB");
		} else {

			// The connection is checked on AppData.printerCash, but the pulses below go through
			// this instance's printer field.
			Printer cashPrinter = AppData.printerCash;
			if (cashPrinter != null) {

				if (cashPrinter.connectCash()) {
					openCashDrawerPin2();
					uopenCashDrawerPin5();
					Util.log.info("Cash Drawer Opened");
				} else
					activity.runOnUiThread(new Runnable() {
						// Posted to the UI thread because toasts have to be shown there.
						@Override
						public void run() {
							NotificationUtil.showToast(activity, R.string.printerConnectionError);
						}
					});
			} else
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NotificationUtil.showToast(activity, R.string.printerNotSet);
					}
				});
		}
	}

	/**
	 * This method opens cash drawer
	 *
	 * 
	 */
	public final void openCashDrawerPin2() {
		// Writes straight to the printer, unlike uopenCashDrawerPin5, which goes through the null
		// check in write.
		printer.writeCash(Commands.CD_KICK_2);
	}

	/**
	 * This method prints barcode
	 *
	 * 
	 */
	public final void printBarcode(String content) {
		// getBytes() uses the platform default charset, not the cash charset option.
		byte[] sendBuff = content.getBytes();
		int len = sendBuff.length;
		// GS k 73 is the ESC/POS CODE128 command and the last byte is the data length, so content
		// must be at most 255 bytes. Example: "ABC" gives 1D 6B 49 03 41 42 43.
		byte[] bcd = new byte[] { 0x1D, 0x6B, 0x49, (byte) len };
		int m = bcd.length;
		byte[] barcode = new byte[m + len];
		System.arraycopy(bcd, 0, barcode, 0, m);
		System.arraycopy(sendBuff, 0, barcode, m, len);
		printer.writeCash(barcode);
		write(Commands.feed50);
	}

	/**
	 * This method prints the order on the cash printer and opens the cash drawer
	 * according to the cash drawer option
	 *
	 */
	public final void printOrder(LinkedList orderItemDataList, long printDateTime, Order createdOrder,
			RestaurantData restaurantData, PocketOrder pocketOrder, MealTableHistory mealTableHistory,
			MenuService menuService, PropertyService restaurantProperties) {

		AppComponent component = AppData.mainApplication.component;
		// Throws NullPointerException before anything is printed when the component is not built;
		// the cast requires the Dagger-generated component.
		Objects.requireNonNull(component);
		userService = ((DaggerAppComponent) component).getUserService();

		Util.log.info("printOrderCash");

		// Refreshed on every call so a changed line width applies to this receipt.
		printLenght = AppData.printLenghtCash;

		StringBuilder newString = new Commands().createPrintDataForCashier(printLenght, orderItemDataList,
				createdOrder, restaurantData, pocketOrder, mealTableHistory, menuService, restaurantProperties);

		Util.log.info("printOrderCash" + "\n" + newString.toString());

		// Set font size
		switch (AppData.printFontSizeCash) {
		// A value not listed here sends nothing, leaving the printer at the size it already had.
		case "TXT_2HEIGHT":
			printer.writeCash(Commands.TXT_2HEIGHT);
			break;
		case "TXT_2WIDTH":
			printer.writeCash(Commands.TXT_2WIDTH);
			break;
		case "TXT_4SQUARE":
			printer.writeCash(Commands.TXT_4SQUARE);
			break;
		case "TXT_SMALL":
			printer.writeCash(Commands.TXT_SMALL);
			break;
		case "TXT_NORMAL":
			printer.writeCash(Commands.TXT_NORMAL);
			break;
		}

		// Set codepage for Chinese language
		if (AppData.charsetOptionCash.equals(Constants.PrinterCharsetOptionCode.ZH.getDescription())) {
			// ESC t 30 has to reach the printer before the GB18030 text written below.
			final byte[] CHARCODE_GB18030 = { 27, 't', 30 };
			write(CHARCODE_GB18030);
			Util.log.info("PrinterServiceCash -> Chinese code page set (GB18030)");
		}

		if (AppData.printEngCharsCash) {
			Util.log.info("printEngCharsCash -> True");
			// The same StringBuilder feeds both copies, so the second copy matches the first.
			printer.writeCash(change2PC857(clearTurkishChars(newString.toString())));
		} else {
			Util.log.info("printEngCharsCash -> False");
			printer.writeCash(change2PC857(newString.toString()));
		}

		write(Commands.feed50);

		// isUserAuthorized runs only when double printing is on and not set to wait; the cast
		// requires the UserServiceImpl implementation.
		if (AppData.isDoublePrintCash && !AppData.isDoublePrintCashWait
				&& ((UserServiceImpl) userService).isUserAuthorized(
						Constants.UserAuthorizations.DOUBLE_PRINT.getCode(), AppData.user.getId())) {

			Util.log.info("isDoublePrintCash -> True");
			// The cut is sent only between the two copies; none follows the last copy here.
			if (AppData.printCutEnableCash)
				cutPart();

			if (AppData.printEngCharsCash) {
				Util.log.info("printEngCharsCash -> True");
				printer.writeCash(change2PC857(clearTurkishChars(newString.toString())));
			} else {
				Util.log.info("printEngCharsCash -> False");
				printer.writeCash(change2PC857(newString.toString()));
			}
		} else if (AppData.isDoublePrintCash) {
			// Keep the data so the second copy can be printed later
			OrderDataForPrint orderDataForPrint = new OrderDataForPrint(orderItemDataList, printDateTime, createdOrder,
					restaurantData, pocketOrder, mealTableHistory, menuService, restaurantProperties);
			// Overwrites any earlier pending copy, so only the latest order is kept for a later
			// second print.
			AppData.secondPrintDataCash = orderDataForPrint;
		}

		/*
		 * The cash drawer opens for every payment, or only when at least one payment
		 * is CASH, depending on the cash drawer option.
		 */
		// For Table Order
		if (AppData.isTableOrder) {
			Util.log.info("isTableOrder- > True");
			// An empty payment list leaves this false, so the cash-only option does not open the
			// drawer.
			boolean isCashFound = false;

			for (Order.Payment createdPayment : createdOrder.getPaymentList()) {
				if (createdPayment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
					isCashFound = true;
					break;
				}
			}

			// Option text other than these two leaves the drawer closed. The drawer is kicked only
			// after the receipt has been sent.
			if (AppData.cashDrawerOption.equals("Cash Drawer Enable For All Payment")) {
				openCashDrawerPin2();
				uopenCashDrawerPin5();
				Util.log.info("checkAndOpenCashDriver(TableOrder): CASH_DRAWER_OPTION_ALL, open cash drawer");
			} else if (AppData.cashDrawerOption.equals("Cash Drawer Enable For Only Cash Payment") && isCashFound) {
				openCashDrawerPin2();
				uopenCashDrawerPin5();
				Util.log.info("checkAndOpenCashDriver(TableOrder): CASH_DRAWER_OPTION_CASH, open cash drawer");
			}
		} else {

			boolean isCashFound = false;

			for (Order.Payment cashPayment : createdOrder.getPaymentList()) {
				if (cashPayment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
					isCashFound = true;
					break;
				}
			}
			Util.log.info("isTableOrder- > False");

			if (AppData.cashDrawerOption.equals("Cash Drawer Enable For All Payment")) {
				openCashDrawerPin2();
				uopenCashDrawerPin5();
				Util.log.info("checkAndOpenCashDriver: CASH_DRAWER_OPTION_ALL, open cash drawer");
			} else if (AppData.cashDrawerOption.equals("Cash Drawer Enable For Only Cash Payment") && isCashFound) {
				openCashDrawerPin2();
				uopenCashDrawerPin5();
				Util.log.info("checkAndOpenCashDriver: CASH_DRAWER_OPTION_CASH, open cash drawer");
			}
		}
	}

	/**
	 * This method prints the test page from the given activity's resources on the
	 * cash printer.
	 *
	 * @param context activity used for resources and messages
	 */
	public final void printTestPage(final FragmentActivity context) {
		Util.log.info("printTestPage");

		if (AppData.printerTypeCash.equals("USB Printer_Cash")) {
			// Only a width of exactly 33 uses the narrow test page; every other width prints the
			// wide one.
			if (AppData.printLenghtCash == 33) {
				// The USB path writes default-charset bytes without connecting, while the other
				// path encodes with change2PC857 after connectCash succeeds.
				String[] testPage = context.getResources().getStringArray(R.array.testPage);
				for (String str : testPage)
					write(str.getBytes());

				cutPart();
			} else {
				String[] testPage_Wide = context.getResources().getStringArray(R.array.testPage_Wide);
				for (String str : testPage_Wide)
					write(str.getBytes());

				cutPart();
			}
			Util.log.info("test page printed");
		} else {
			if (AppData.printerCash != null) {
				// Connection is tested on AppData.printerCash, while the page goes through this
				// instance's printer field.
				if (AppData.printerCash.connectCash()) {

					if (AppData.printLenghtCash == 33) {
						String[] testPage = context.getResources().getStringArray(R.array.testPage);
						for (String str : testPage)
							printer.writeCash(change2PC857(str));

						cutPart();
					} else {
						String[] testPage_Wide = context.getResources().getStringArray(R.array.testPage_Wide);
						for (String str : testPage_Wide)
							printer.writeCash(change2PC857(str));

						cutPart();
					}
					Util.log.info("test page printed");
				} else
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							NotificationUtil.showToast(context, R.string.printerConnectionError);
						}
					});
			} else
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NotificationUtil.showToast(context, R.string.printerNotSet);
					}
				});
		}
	}

	/**
	 * Selects the printer code page with ESC t; falls back to code page 39 when
	 * the code cannot be used.
	 *
	 * @param charCode
	 *            The char code is the decimal index of the code page to be used
	 */
	public final void setCodePage(String charCode) {

		String charCodeHex = "";

		try {
			// The number goes to hex and is parsed back as base 16, so the byte equals the decimal
			// value: "39" gives "27" and byte 39. Values above 127, negative values and
			// non-numbers throw and fall back to 39.
			charCodeHex = Integer.toHexString(Integer.parseInt(charCode));
			byte temp = Byte.parseByte(charCodeHex, 16);

			final byte[] CHARCODE_FONT = new byte[] { 27, 't', temp };
			write(CHARCODE_FONT);
			Util.log.info("PrintServiceCash setCodePage ->" + Arrays.toString(CHARCODE_FONT));

		} catch (Exception e) {
			// Same conversion applied to "39", so ESC t 39 is sent.
			final byte[] CHARCODE_FONT = new byte[] { 27, 't', Byte.parseByte(Integer.toHexString(Integer.parseInt("39")), 16) };
			write(CHARCODE_FONT);
			Util.log.info("PrintServiceCash setCodePage code -> " + charCode);
		}
	}

	/**
	 * pin 5
	 *
	 * 
	 */
	public final void uopenCashDrawerPin5() {
		write(Commands.CD_KICK_5);
	}

	/**
	 * This method write to printer for cash
	 *
	 * @param arg0 bytes to send
	 * 
	 */
	public final void write(byte[] arg0) {

		// A null command is logged and dropped; nothing is written.
		if (arg0 != null) {
			printer.writeCash(arg0);
		} else
			Util.log.error("PrinterServiceCash -> write() command null");

	}

}
