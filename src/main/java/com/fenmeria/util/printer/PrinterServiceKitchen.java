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
 * Prints orders and test pages on the kitchen printer.
 *
 */
public final class PrinterServiceKitchen {

	public final Printer printer;

	public static final LoggerUtil logger = new LoggerUtil(PrinterServiceKitchen.class);

	static {
		boolean hasShownSubscriptionWarning = AppData.hasShownSubscriptionWarning;
		System.getProperty("line.separator");
	}

	public UserService userService;

	/**
	 * Creates the service and connects the kitchen printer.
	 *
	 * @param printer  This field is Printer instance
	 * 
	 */
	public PrinterServiceKitchen(Printer printer) {
		super();
		this.printer = printer;
		// Connects while the object is built; the result of connectKitchen is discarded.
		printer.connectKitchen();
	}

	/**
	 * Encodes the string with the charset chosen for the kitchen printer
	 * 
	 * @param text text to encode
	 * @return the encoded bytes
	 */
	public static byte[] change2PC857(String text) {
		// Returned as is when the charset name is not supported, so callers write one zero byte
		// instead of the text.
		byte[] encoded = new byte[] { 0 };
		try {

			if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.TR.getDescription())) {

				// Text with Spanish accents is encoded as Cp1252 under the TR option unless it also
				// has letters Cp1252 lacks; printOrder sends CHARCODE_PC1252 only for text encoded
				// here as Cp1252 so the printer reads these bytes in that code page.
				if (containsSpanishAccents(text) && !containsTurkishOnlyChars(text)) {
					encoded = text.getBytes("Cp1252");
				} else {
					encoded = text.getBytes("IBM857");
				}

			} else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.RU.getDescription())) {
				encoded = text.getBytes("Cp1251");
			} else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.AR.getDescription())) {
				encoded = text.getBytes("ISO-8859-6");
			} else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.TH.getDescription())) {
				encoded = text.getBytes("TIS620");
			} else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.EL.getDescription())) {
				encoded = text.getBytes("ISO-8859-7");
			} else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.AZ.getDescription())) {
				// Azerbaijani's Latin letters are in the Turkish code page, all but ə and Ə.
				encoded = text.getBytes("IBM857");
			} else if (AppData.charsetOptionKitchen.equals(Constants.PrinterCharsetOptionCode.ZH.getDescription())) {
				// ZH uses GB2312 on this printer, while the cash service uses GB18030 with ESC t
				// 30; no code page command is sent for ZH here.
				encoded = text.getBytes("GB2312");
			} else {
				encoded = text.getBytes("ISO-8859-1");
			}
		} catch (UnsupportedEncodingException e) {
			String errorMsg = Util.getErrorMsg(e);
			logger.recordException("change2PC857", errorMsg, e);
		}
		return encoded;
	}

	/**
	 * This method replaces turkish and spanish chars with english chars for print
	 * 
	 * @param text text to clean
	 * @return the modified string
	 */
	public static String clearTurkishChars(String text) {

		// Index i of turkishChars maps to index i of plainChars, so both arrays must keep the
		// same length and order; 12 is that length. replaceAll treats each of these letters as a
		// literal regex.
		char[] turkishChars = new char[] { 'ı', 'İ', 'ü', 'Ü', 'ö', 'Ö', 'ş', 'Ş', 'ç', 'Ç', 'ğ', 'Ğ' };
		char[] plainChars = new char[] { 'i', 'I', 'u', 'U', 'o', 'O', 's', 'S', 'c', 'C', 'g', 'G' };
		for (int i = 0; i < 12; i++) {
			String turkishChar = new String(new char[] { turkishChars[i] });
			String plainChar = new String(new char[] { plainChars[i] });
			text = text.replaceAll(turkishChar, plainChar);
		}

		// Replace Spanish accented characters with English characters
		text = text.replace("ñ", "n").replace("Ñ", "N").replace("á", "a").replace("Á", "A")
				.replace("é", "e").replace("É", "E").replace("í", "i").replace("Í", "I").replace("ó", "o")
				.replace("Ó", "O").replace("ú", "u").replace("Ú", "U").replace("ü", "u").replace("Ü", "U");

		return text;
	}

	/**
	 * This method checks if the given String(text) includes Spanish accented
	 * characters or not
	 * 
	 * @param text text to check
	 * @return true if the string contains Spanish accented chars.
	 */
	public static boolean containsSpanishAccents(String text) {
		// ü and Ü count here as well, so Turkish text containing them also returns true.
		return text.contains("ñ") || text.contains("Ñ") || text.contains("á")
				|| text.contains("Á") || text.contains("é") || text.contains("É")
				|| text.contains("í") || text.contains("Í") || text.contains("ó")
				|| text.contains("Ó") || text.contains("ú") || text.contains("Ú")
				|| text.contains("ü") || text.contains("Ü");
	}

	private static boolean containsTurkishOnlyChars(String text) {
		return text.contains("ı") || text.contains("İ") || text.contains("ş")
				|| text.contains("Ş") || text.contains("ğ") || text.contains("Ğ");
	}

	/**
	 * This method cut the bill
	 *
	 * 
	 */
	public final void cutPart() {
		Util.log.info("cutPart");
		// Unlike the cash printer, which sends ESC_d, the kitchen cut is preceded by five CTL_LF
		// writes.
		for (int i = 0; i < 5; i++) {
			write(Commands.CTL_LF);
		}

		if ("PART".toUpperCase().equals("PART")) {
			write(Commands.PAPER_PART_CUT);
		} else
			write(Commands.PAPER_FULL_CUT);
	}

	/**
	 * This method prints the order on the kitchen printer
	 *
	 */
	public final void printOrder(LinkedList orderItemDataList, long printDateTime, Order createdOrder,
			RestaurantData restaurantData, MealTableHistory mealTableHistory, MenuService menuService,
			PropertyService restaurantProperties) {

		AppComponent component = AppData.mainApplication.component;
		// Throws NullPointerException before anything is printed when the component is not built;
		// the cast requires the Dagger-generated component.
		Objects.requireNonNull(component);
		userService = ((DaggerAppComponent) component).getUserService();

		// The width is read from AppData on every call, so a changed setting applies to this
		// ticket.
		StringBuilder newString = new Commands().createPrintDataForKitchen(AppData.printLenghtKitchen, orderItemDataList,
				createdOrder, restaurantData, mealTableHistory, menuService, restaurantProperties);

		// Set font size
		switch (AppData.printFontSizeKitchen) {
		// A value not listed here sends nothing, leaving the printer at its current size.
		case "TXT_2HEIGHT":
			printer.writeKitchen(Commands.TXT_2HEIGHT);
			break;
		case "TXT_2WIDTH":
			printer.writeKitchen(Commands.TXT_2WIDTH);
			break;
		case "TXT_4SQUARE":
			printer.writeKitchen(Commands.TXT_4SQUARE);
			break;
		case "TXT_SMALL":
			// TXT_SMALL sends TXT_FONT_BA on this printer, not Commands.TXT_SMALL as on the cash
			// printer.
			printer.writeKitchen(Commands.TXT_FONT_BA);
			break;
		case "TXT_NORMAL":
			printer.writeKitchen(Commands.TXT_NORMAL);
			break;
		}

		Util.log.info("printOrderKitchen" + "\n" + newString.toString());

		// Set codepage for Spanish characters
		if (containsSpanishAccents(newString.toString()) && !AppData.charsetOptionKitchen.equals(
				Constants.PrinterCharsetOptionCode.AZ.getDescription()) && !(AppData.charsetOptionKitchen.equals(
				Constants.PrinterCharsetOptionCode.TR.getDescription())
				&& containsTurkishOnlyChars(newString.toString()))) {
			// Checked on the text before clearTurkishChars, so this command is sent even when
			// printEngCharsKitchen later replaces the accents. AZ text stays IBM857 and gets none.
			printer.writeKitchen(Commands.CHARCODE_PC1252);
		}

		if (AppData.printEngCharsKitchen) {
			Util.log.info("printEngCharsKitchen -> True");
			printer.writeKitchen(change2PC857(clearTurkishChars(newString.toString())));
		} else {
			Util.log.info("printEngCharsKitchen -> False");
			printer.writeKitchen(change2PC857(newString.toString()));
		}

		write(Commands.feed50);

		// isUserAuthorized runs only when double printing is on and not set to wait; the cast
		// requires the UserServiceImpl implementation.
		if (AppData.isDoublePrintKitchen && !AppData.isDoublePrintKitchenWait
				&& ((UserServiceImpl) userService).isUserAuthorized(
						Constants.UserAuthorizations.DOUBLE_PRINT.getCode(), AppData.user.getId())) {
			Util.log.info("isDoublePrintKitchen -> True");
			// The cut is sent only between the two copies; none follows the last copy here.
			if (AppData.printCutEnableKitchen)
				cutPart();

			if (AppData.printEngCharsKitchen) {
				Util.log.info("printEngCharsKitchen -> True");
				printer.writeKitchen(change2PC857(clearTurkishChars(newString.toString())));
			} else {
				Util.log.info("printEngCharsKitchen -> False");
				printer.writeKitchen(change2PC857(newString.toString()));
			}

		} else if (AppData.isDoublePrintKitchen) {
			// Keep the data so the second copy can be printed later
			OrderDataForPrint orderDataForPrint = new OrderDataForPrint(orderItemDataList, printDateTime, createdOrder,
					restaurantData, null, mealTableHistory, menuService, restaurantProperties);
			// Overwrites any earlier pending copy; the pocket order is stored as null because this
			// method receives none.
			AppData.secondPrintDataKitchen = orderDataForPrint;
		}

	}

	/**
	 * This method prints the test page from the given activity's resources on the
	 * kitchen printer
	 * 
	 * @param context activity used for resources and messages
	 * 
	 */
	public final void printTestPage(final FragmentActivity context) {

		if (AppData.printerTypeKitchen.equals("USB Printer_Kitchen")) {
			// Only a width of exactly 33 uses the narrow test page; every other width prints the
			// wide one.
			if (AppData.printLenghtKitchen == 33) {
				String[] testPage = context.getResources().getStringArray(R.array.testPageKitchen);
				// Both paths write default-charset bytes from getBytes(); unlike the cash test
				// page, change2PC857 is not applied.
				for (String str : testPage)
					write(str.getBytes());

				cutPart();
			} else {
				String[] testPage_Wide = context.getResources().getStringArray(R.array.testPageKitchen_Wide);
				for (String str : testPage_Wide)
					write(str.getBytes());

				cutPart();
			}
			Util.log.info("test page printed");
		} else {
			if (AppData.printerKitchen != null) {
				// Connection is tested on AppData.printerKitchen, while the page goes through this
				// instance's printer field.
				if (AppData.printerKitchen.connectKitchen()) {

					if (AppData.printLenghtKitchen == 33) {
						String[] testPage = context.getResources().getStringArray(R.array.testPageKitchen);
						for (String str : testPage)
							write(str.getBytes());

						cutPart();
					} else {
						String[] testPage_Wide = context.getResources().getStringArray(R.array.testPageKitchen_Wide);
						for (String str : testPage_Wide)
							write(str.getBytes());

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
	 * This method write command to the printer for set char code page; falls back
	 * to code page 39 when the code cannot be used
	 * 
	 * @param charCode The char code is the decimal index of the code page to be
	 *                 used, sent as ESC t n
	 */
	public final void setCodePage(String charCode) {

		String charCodeHex = "";

		try {
			// The number goes to hex and back as base 16, so the byte equals the decimal value:
			// "39" gives byte 39. Values above 127, negatives and non-numbers fall back to 39.
			charCodeHex = Integer.toHexString(Integer.parseInt(charCode));
			byte temp = Byte.parseByte(charCodeHex, 16);

			final byte[] CHARCODE_FONT = new byte[] { 27, 't', temp };
			write(CHARCODE_FONT);
			Util.log.info("setCodePage ->" + Arrays.toString(CHARCODE_FONT));

		} catch (Exception e) {
			final byte[] CHARCODE_FONT = new byte[] { 27, 't',
					Byte.parseByte(Integer.toHexString(Integer.parseInt("39")), 16) };
			write(CHARCODE_FONT);
			Util.log.info("PrintServiceKitchen setCodePage code -> " + charCode);
		}
	}

	/**
	 * This method write to printer for kitchen
	 *
	 * @param arg0 bytes to send
	 * 
	 */
	public final void write(byte[] arg0) {

		// A null command is logged and dropped; nothing is written.
		if (arg0 != null) {
			printer.writeKitchen(arg0);
		} else
			Util.log.error("PrinterServiceKitchen -> write() command null");

	}

}
