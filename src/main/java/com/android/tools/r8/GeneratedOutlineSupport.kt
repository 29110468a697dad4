/*
 * Holds stateless static helpers. Each one runs a short, fixed sequence of calls and hands back
 * the last result, so several call sites can share that sequence. The steps fall into a few
 * groups: arithmetic on doubles, ints and floats; parsing numbers out of view text or maps; and
 * building strings with StringBuilder, string templates or resource lookups. Others style views,
 * dialogs, preferences and notifications, fill order, payment and edit-history builders, reach
 * Firestore and storage references, or log. Most text and color lookups go through
 * LoginActivity.getStringResources(), and themed drawables use MainApplication.get()!!.getTheme(),
 * so both must be ready before such a helper runs.
 */
package com.android.tools.r8

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.NotificationCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.BackStackRecord
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.recyclerview.widget.RecyclerView

import ch.qos.logback.classic.db.names.ColumnName
import ch.qos.logback.classic.db.names.DBNameResolver

import com.amazonaws.regions.Region
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.android.play.core.internal.zzag
import com.google.android.play.core.tasks.zzi
import com.google.crypto.tink.shaded.protobuf.BinaryWriter
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.leinardi.android.speeddial.R.dimen
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.customermanagement.CustomerDetailActivity
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.activity.tableorders.TableOrdersFragment
import com.fenmeria.cloud.CreateAccountActivity
import com.fenmeria.cloud.LoginRemoteUser
import com.fenmeria.cloud.dagger.AppComponent
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.repositories.OnlineMarketRepository
import com.fenmeria.cloud.services.GetCloudDataServiceForeground
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.getir.util.GetirUtil
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.model.Meal
import com.fenmeria.model.Order
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.SaleTax
import com.fenmeria.model.User
import com.fenmeria.services.CustomerService
import com.fenmeria.services.MealCategoryService
import com.fenmeria.services.MealService
import com.fenmeria.services.OnlineSyncTableService
import com.fenmeria.services.OrderService
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone

import javax.mail.Session
import javax.mail.internet.InternetHeaders

import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref

import okhttp3.Request

import org.ksoap2.serialization.MarshalHashtable
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE
import org.slf4j.Logger
import org.xmlpull.v1.XmlPullParser

public object GeneratedOutlineSupport {
    /**
     * Appends text to builder first, then computes dividend / divisor * factor + offset from left
     * to right: 10, 4, 2, 1 give 10 / 4 = 2.5, times 2 = 5.0, plus 1 = 6.0. A zero divisor gives
     * Infinity or NaN rather than an exception, since this is floating-point division.
     */
    @JvmStatic
    public fun outline0(dividend: Double, divisor: Double, factor: Double, offset: Double, builder: StringBuilder, text: String?): Double {
        builder.append(text)
        return dividend / divisor * factor + offset
    }

    /**
     * Parses the field's current text as a double. Empty or non-numeric text such as "" or "1,5"
     * throws NumberFormatException, while surrounding spaces and forms like "1e3" parse.
     */
    @JvmStatic
    public fun outline1(editText: EditText): Double {
        return java.lang.Double.parseDouble(editText.getText().toString())
    }

    /**
     * Same parsing as outline1 but for any TextView, so the same NumberFormatException applies
     * when the shown text is not a number.
     */
    @JvmStatic
    public fun outline2(textView: TextView): Double {
        return java.lang.Double.parseDouble(textView.getText().toString())
    }

    /**
     * Division binds before subtraction: a total of 50, a paid amount of 2000 and divisor 100 give
     * 50 - 2000 / 100 = 30.0.
     */
    @JvmStatic
    public fun outline3(fragment: TableOrdersFragment, order: Order, divisor: Double, total: Double): Double {
        return total - fragment.getMainOrderPaidAmount(order) / divisor
    }

    /**
     * Scales the option's price by divisor, then adds offset: price 250, divisor 100 and offset
     * 0.5 give 3.0.
     */
    @JvmStatic
    public fun outline4(option: Order.OrderItem.OrderItemOption, divisor: Double, offset: Double): Double {
        return option.getPropPrice() / divisor + offset
    }

    /**
     * Multiplies before formatting, so only the product goes through FormatDecimalDouble: percent
     * 8 and amount 12.5 pass 100.0 to it.
     */
    @JvmStatic
    public fun outline5(tax: SaleTax, amount: Double): Double {
        return Util.FormatDecimalDouble(tax.getPercent() * amount)
    }

    /**
     * Reads the value under key and parses its string form. A missing key or null value becomes
     * the text "null", which fails with NumberFormatException, as does any other non-numeric
     * value.
     */
    @JvmStatic
    public fun outline6(map: Map<Any?, Any?>, key: String?): Double {
        return java.lang.Double.parseDouble(map.get(key).toString())
    }

    /**
     * Float shift-then-scale: 5, 2, 3, 1 give (5 - 2) * 3 + 1 = 10.0.
     */
    @JvmStatic
    public fun outline7(value: Float, subtrahend: Float, factor: Float, offset: Float): Float {
        return (value - subtrahend) * factor + offset
    }

    /**
     * Int arithmetic that wraps silently on overflow: 3, 4, 1, 2 give 3 * 4 + 1 + 2 = 15.
     */
    @JvmStatic
    public fun outline9(value: Int, multiplier: Int, addend: Int, secondAddend: Int): Int {
        return value * multiplier + addend + secondAddend
    }

    /**
     * Integer division truncates after the multiply: 7, 3, 2, 1 give 21 / 2 = 10, plus 1 = 11. A
     * divisor of 0 throws ArithmeticException.
     */
    @JvmStatic
    public fun outline10(value: Int, multiplier: Int, divisor: Int, offset: Int): Int {
        return value * multiplier / divisor + offset
    }

    /**
     * Returns Double.compare(value, parsed button text), which is negative, zero or positive as
     * value is smaller, equal or larger: 2.0 against "3.5" is negative. Non-numeric button text
     * throws NumberFormatException before the comparison.
     */
    @JvmStatic
    public fun outline11(button: Button, value: Double): Int {
        return java.lang.Double.compare(value, java.lang.Double.parseDouble(button.getText().toString()))
    }

    /**
     * Counts every character of the current text, spaces included. An empty field gives 0.
     */
    @JvmStatic
    public fun outline12(editText: EditText): Int {
        return editText.getText().toString().length
    }

    /**
     * Integer.parseInt accepts only an optional sign and digits and does not trim, so "", "1.5"
     * and " 3" all throw NumberFormatException.
     */
    @JvmStatic
    public fun outline13(textView: TextView): Int {
        return Integer.parseInt(textView.getText().toString())
    }

    /**
     * Option count plus extra: an item with 2 options and extra 1 gives 3.
     */
    @JvmStatic
    public fun outline14(item: Order.OrderItem, extra: Int): Int {
        return item.getOrderItemOptionList().size + extra
    }

    /**
     * A null text becomes the four-character string "null" before it is measured, so null with
     * extra 2 gives 6, not 2.
     */
    @JvmStatic
    public fun outline15(text: String?, extra: Int): Int {
        return text.toString().length + extra
    }

    /**
     * Folds the string's hash into a running value. "a" hashes to 97, so addend 0 and multiplier
     * 31 give 3007. Large results wrap on overflow without error.
     */
    @JvmStatic
    public fun outline16(text: String, addend: Int, multiplier: Int): Int {
        return (text.hashCode() + addend) * multiplier
    }

    /**
     * Length-based: "abc" with multiplier 2 and addend 5 gives 3 * 2 + 5 = 11.
     */
    @JvmStatic
    public fun outline17(text: String, multiplier: Int, addend: Int): Int {
        return text.length * multiplier + addend
    }

    /**
     * Like outline6 but parses an int, so "12.0", a missing key or a null value throws
     * NumberFormatException.
     */
    @JvmStatic
    public fun outline18(map: Map<Any?, Any?>, key: String?): Int {
        return Integer.parseInt(map.get(key).toString())
    }

    /**
     * Long version of the map parse. A decimal point or digits beyond the long range throw
     * NumberFormatException.
     */
    @JvmStatic
    public fun outline19(map: Map<Any?, Any?>, key: String?): Long {
        return java.lang.Long.parseLong(map.get(key).toString())
    }

    /**
     * Labels both buttons from the shared resources before create(). create() builds the dialog
     * without showing it, so the caller still has to show it.
     */
    @JvmStatic
    public fun outline20(firstTextId: Int, firstButton: Button, secondTextId: Int, secondButton: Button, builder: AlertDialog.Builder): AlertDialog {
        firstButton.setText(LoginActivity.getStringResources().getString(firstTextId))
        secondButton.setText(LoginActivity.getStringResources().getString(secondTextId))
        return builder.create()
    }

    /**
     * Same as outline20, except the second text goes to a TextView instead of a button.
     */
    @JvmStatic
    public fun outline21(buttonTextId: Int, button: Button, viewTextId: Int, textView: TextView, builder: AlertDialog.Builder): AlertDialog {
        button.setText(LoginActivity.getStringResources().getString(buttonTextId))
        textView.setText(LoginActivity.getStringResources().getString(viewTextId))
        return builder.create()
    }

    /**
     * Builds a channel from id, name and importance, with a description and a lights setting. It
     * only takes effect once passed to NotificationManager.createNotificationChannel.
     */
    @JvmStatic
    public fun outline23(id: String, name: String, importance: Int, description: String?, lightsEnabled: Boolean): NotificationChannel {
        val channel: NotificationChannel = NotificationChannel(id, name, importance)
        channel.setDescription(description)
        channel.enableLights(lightsEnabled)
        return channel
    }

    /**
     * Intent with an action and a MIME type. setType clears any data URI, but this new intent has
     * none yet.
     */
    @JvmStatic
    public fun outline24(action: String?, type: String?): Intent {
        val intent: Intent = Intent(action)
        intent.setType(type)
        return intent
    }

    /**
     * Intent with an action and one boolean extra stored under name.
     */
    @JvmStatic
    public fun outline25(action: String?, name: String, value: Boolean): Intent {
        val intent: Intent = Intent(action)
        intent.putExtra(name, value)
        return intent
    }

    /**
     * Returns the application theme. MainApplication.get() must already be non-null, or the !!
     * throws NullPointerException.
     */
    @JvmStatic
    public fun outline26(): Resources.Theme {
        return MainApplication.get()!!.getTheme()
    }

    /**
     * Appends the resource string, separator, customer name and suffix to the caller's builder,
     * then returns the shared Resources for further lookups. The built text stays in builder.
     */
    @JvmStatic
    public fun outline27(prefixId: Int, builder: StringBuilder, separator: Char, customer: Customer, suffix: String?): Resources {
        builder.append(LoginActivity.getStringResources().getString(prefixId))
        builder.append(separator)
        builder.append(customer.getName())
        builder.append(suffix)
        return LoginActivity.getStringResources()
    }

    /**
     * Appends two resource strings with separator between them, then suffix. With separator ": "
     * the builder gains both strings joined by ": ", followed by suffix; the shared Resources are
     * returned.
     */
    @JvmStatic
    public fun outline28(firstId: Int, builder: StringBuilder, separator: String?, secondId: Int, suffix: String?): Resources {
        builder.append(LoginActivity.getStringResources().getString(firstId))
        builder.append(separator)
        builder.append(LoginActivity.getStringResources().getString(secondId))
        builder.append(suffix)
        return LoginActivity.getStringResources()
    }

    /**
     * Like outline27, but the appended name is the user's username.
     */
    @JvmStatic
    public fun outline29(prefixId: Int, builder: StringBuilder, separator: String?, user: User, suffix: String?): Resources {
        builder.append(LoginActivity.getStringResources().getString(prefixId))
        builder.append(separator)
        builder.append(user.getUsername())
        builder.append(suffix)
        return LoginActivity.getStringResources()
    }

    /**
     * The drawable comes from the Resources passed in, resolved against the application theme. The
     * returned value is always the shared LoginActivity Resources, which need not be the same
     * object as resources.
     */
    @JvmStatic
    public fun outline30(resources: Resources, drawableId: Int, layout: LinearLayout): Resources {
        layout.setBackground(resources.getDrawable(drawableId, MainApplication.get()!!.getTheme()))
        return LoginActivity.getStringResources()
    }

    /**
     * The background drawable comes from the resources passed in, while the text view's background
     * color comes from the shared Resources. getColor(int) resolves the color without a theme.
     */
    @JvmStatic
    public fun outline31(resources: Resources, drawableId: Int, layout: LinearLayout, colorId: Int, textView: TextView): Resources {
        layout.setBackground(resources.getDrawable(drawableId, MainApplication.get()!!.getTheme()))
        textView.setBackgroundColor(LoginActivity.getStringResources().getColor(colorId))
        return LoginActivity.getStringResources()
    }

    /**
     * Sets background colors on both views: the first color comes from resources, the second from
     * LoginActivity.getStringResources().
     */
    @JvmStatic
    public fun outline32(resources: Resources, firstColorId: Int, firstView: TextView, secondColorId: Int, secondView: TextView): Resources {
        firstView.setBackgroundColor(resources.getColor(firstColorId))
        secondView.setBackgroundColor(LoginActivity.getStringResources().getColor(secondColorId))
        return LoginActivity.getStringResources()
    }

    /**
     * Sets a background color on the first view and a text color on the second, taken from the two
     * Resources objects in turn.
     */
    @JvmStatic
    public fun outline33(resources: Resources, firstColorId: Int, firstView: TextView, secondColorId: Int, secondView: TextView): Resources {
        firstView.setBackgroundColor(resources.getColor(firstColorId))
        secondView.setTextColor(LoginActivity.getStringResources().getColor(secondColorId))
        return LoginActivity.getStringResources()
    }

    /**
     * Sets text colors on both views. The first comes from resources, the second from the shared
     * Resources.
     */
    @JvmStatic
    public fun outline34(resources: Resources, firstColorId: Int, firstView: TextView, secondColorId: Int, secondView: TextView): Resources {
        firstView.setTextColor(resources.getColor(firstColorId))
        secondView.setTextColor(LoginActivity.getStringResources().getColor(secondColorId))
        return LoginActivity.getStringResources()
    }

    /**
     * Appends resources.getString(stringId), then first, then second to builder. Null parts appear
     * as "null".
     */
    @JvmStatic
    public fun outline35(resources: Resources, stringId: Int, builder: StringBuilder, first: String?, second: String?): Resources {
        builder.append(resources.getString(stringId))
        builder.append(first)
        builder.append(second)
        return LoginActivity.getStringResources()
    }

    /**
     * Colors the paint passed in, then returns a separate, newly made Paint with default settings.
     * The color does not carry over to the returned object.
     */
    @JvmStatic
    public fun outline36(paint: Paint, color: Int): Paint {
        paint.setColor(color)
        return Paint()
    }

    /**
     * New Bundle holding a single boolean under key.
     */
    @JvmStatic
    public fun outline37(key: String?, value: Boolean): Bundle {
        val bundle: Bundle = Bundle()
        bundle.putBoolean(key, value)
        return bundle
    }

    /**
     * Opens the drawer at the given gravity, then returns a new Handler bound to the calling
     * thread's Looper. On a thread without a Looper, the no-argument Handler constructor throws.
     */
    @JvmStatic
    public fun outline38(drawer: DrawerLayout, gravity: Int): Handler {
        drawer.openDrawer(gravity)
        return Handler()
    }

    /**
     * When root is non-null, inflate attaches the layout to root and returns root itself, so both
     * setView and the return value get root. With a null root, both get the freshly inflated view.
     */
    @JvmStatic
    public fun outline39(activity: Activity, layoutId: Int, root: ViewGroup?, builder: AlertDialog.Builder): View {
        val view: View = activity.getLayoutInflater().inflate(layoutId, root)
        builder.setView(view)
        return view
    }

    /**
     * Same inflation and root rules as outline39, for a FragmentActivity.
     */
    @JvmStatic
    public fun outline40(activity: FragmentActivity, layoutId: Int, root: ViewGroup?, builder: AlertDialog.Builder): View {
        val view: View = activity.getLayoutInflater().inflate(layoutId, root)
        builder.setView(view)
        return view
    }

    /**
     * Takes the inflater from the fragment's activity, which getActivity() returns as null once
     * the fragment is detached. Root handling matches outline39.
     */
    @JvmStatic
    public fun outline41(fragment: CashUserSettingsFragment, layoutId: Int, root: ViewGroup?, builder: AlertDialog.Builder): View {
        val view: View = LayoutInflater.from(fragment.getActivity()).inflate(layoutId, root)
        builder.setView(view)
        return view
    }

    /**
     * Applies params to the button, then returns fresh weighted LinearLayout params of the given
     * size. The new params are not applied to anything here.
     */
    @JvmStatic
    public fun outline42(button: Button, params: ViewGroup.MarginLayoutParams, width: Int, height: Int, weight: Float): LinearLayout.LayoutParams {
        button.setLayoutParams(params)
        return LinearLayout.LayoutParams(width, height, weight)
    }

    /**
     * Sets visibility (for example View.GONE) on layout before returning new weighted params.
     */
    @JvmStatic
    public fun outline43(layout: LinearLayout, visibility: Int, width: Int, height: Int, weight: Float): LinearLayout.LayoutParams {
        layout.setVisibility(visibility)
        return LinearLayout.LayoutParams(width, height, weight)
    }

    /**
     * Applies params to layout. The returned params are a new object, not params.
     */
    @JvmStatic
    public fun outline44(layout: LinearLayout, params: LinearLayout.LayoutParams, width: Int, height: Int, weight: Float): LinearLayout.LayoutParams {
        layout.setLayoutParams(params)
        return LinearLayout.LayoutParams(width, height, weight)
    }

    /**
     * Sets the custom tab's toolbar color from the shared resources and returns the same builder
     * for chaining.
     */
    @JvmStatic
    public fun outline45(colorId: Int, builder: CustomTabsIntent.Builder): CustomTabsIntent.Builder {
        return builder.setToolbarColor(LoginActivity.getStringResources().getColor(colorId))
    }

    /**
     * Sets the secondary toolbar color and whether the page title is shown, then builds the final
     * CustomTabsIntent.
     */
    @JvmStatic
    public fun outline46(colorId: Int, builder: CustomTabsIntent.Builder, showTitle: Boolean): CustomTabsIntent {
        return builder.setSecondaryToolbarColor(LoginActivity.getStringResources().getColor(colorId)).setShowTitle(showTitle).build()
    }

    /**
     * The small icon id comes from dimen.getSmallIconForNotification(). color is a color value,
     * not a resource id.
     */
    @JvmStatic
    public fun outline47(builder: NotificationCompat.Builder, color: Int): NotificationCompat.Builder {
        return builder.setSmallIcon(dimen.getSmallIconForNotification()).setColor(color)
    }

    /**
     * Creates a back-stack record named name. Nothing happens until the caller adds operations and
     * commits it.
     */
    @JvmStatic
    public fun outline48(manager: FragmentManager, name: String?): BackStackRecord {
        val record: BackStackRecord = BackStackRecord(manager)
        record.addToBackStack(name)
        return record
    }

    /**
     * Updates the action bar through the fragment with the resource title and mode, then returns
     * the activity's FragmentManager. requireActivity throws IllegalStateException if the fragment
     * is not attached.
     */
    @JvmStatic
    public fun outline49(titleId: Int, fragment: QuickOrderFragment, mode: Int): FragmentManager {
        fragment.manageActionBar(LoginActivity.getStringResources().getString(titleId), mode)
        return fragment.requireActivity().getSupportFragmentManager()
    }

    /**
     * Creates a Region from name and domain, appends it to regions and returns that same instance.
     */
    @JvmStatic
    public fun outline50(name: String, domain: String, regions: ArrayList<Any?>): Region {
        val region: Region = Region(name, domain)
        regions.add(region)
        return region
    }

    /**
     * Starts an asynchronous get of the subcollection named by table.getDescription() under
     * document. Results arrive only through the returned Task.
     */
    @JvmStatic
    public fun outline51(table: Constants.TableName, document: DocumentReference): Task<QuerySnapshot> {
        return document.collection(table.getDescription()).get()
    }

    /**
     * The document id comes from data.getId(), but the written content is newData. set without
     * merge options replaces the whole document.
     */
    @JvmStatic
    public fun outline52(data: RestaurantData, collection: CollectionReference, valueName: String?, newData: RestaurantData): Task<Void> {
        val document: DocumentReference = collection.document(data.getId().toString())
        return document.set(newData)
    }

    @JvmStatic
    public fun outline53(logger: zzag, format: String, args: Array<Any?>): zzi {
        logger.zzd(format, *args)
        return zzi()
    }

    /**
     * Reaches collection/{collections description}/{name}: one document and one subcollection
     * deeper than collection. Building the reference does no network work.
     */
    @JvmStatic
    public fun outline54(collections: Constants.FireStoreCollections, collection: CollectionReference, name: String): CollectionReference {
        return collection.document(collections.getDescription()).collection(name)
    }

    /**
     * Document reference keyed by the operation's item id as a string. Creating it neither reads
     * nor writes.
     */
    @JvmStatic
    public fun outline55(operation: CloudOperation, collection: CollectionReference, valueName: String?): DocumentReference {
        val document: DocumentReference = collection.document(operation.getItemId().toString())
        return document
    }

    /**
     * Document reference named by the description of collections.
     */
    @JvmStatic
    public fun outline56(collections: Constants.FireStoreCollections, collection: CollectionReference, valueName: String?): DocumentReference {
        val document: DocumentReference = collection.document(collections.getDescription())
        return document
    }

    /**
     * Builds the child path in builder from the table description, separator and data id:
     * separator "/" and id 42 give the description followed by "/42". builder keeps that text
     * afterwards.
     */
    @JvmStatic
    public fun outline57(table: Constants.TableName, builder: StringBuilder, separator: String?, data: RestaurantData, reference: StorageReference): StorageReference {
        builder.append(table.getDescription())
        builder.append(separator)
        builder.append(data.getId())
        return reference.child(builder.toString())
    }

    /**
     * Root reference of the default storage bucket from FirebaseStorage.getInstance().
     */
    @JvmStatic
    public fun outline58(valueName: String?): StorageReference {
        val reference: StorageReference = FirebaseStorage.getInstance().getReference()
        return reference
    }

    /**
     * Starts an edit-history builder with id and orderId set; the caller fills in the rest.
     */
    @JvmStatic
    public fun outline59(id: Long, orderId: Long): Order.EditHistoryBuilder {
        return Order.EditHistoryBuilder().id(id).orderId(orderId)
    }

    /**
     * Adds the enum's detail code and the completion date, which may be null.
     */
    @JvmStatic
    public fun outline60(code: Constants.OrderDetailCode, builder: Order.EditHistoryBuilder, completed: Date?): Order.EditHistoryBuilder {
        return builder.detailCode(code.getCode()).completed(completed)
    }

    /**
     * userHistoryId is whatever getMaxUserHistroyId reports for this user's id, looked up on each
     * call.
     */
    @JvmStatic
    public fun outline61(user: User, userService: UserService, builder: Order.EditHistoryBuilder): Order.EditHistoryBuilder {
        return builder.userHistoryId(userService.getMaxUserHistroyId(user.getId()))
    }

    /**
     * Starts an option builder with its own id and its parent orderItemId.
     */
    @JvmStatic
    public fun outline62(id: Long, orderItemId: Long): Order.OrderItem.OrderItemOptionBuilder {
        return Order.OrderItem.OrderItemOptionBuilder().id(id).orderItemId(orderItemId)
    }

    /**
     * zayi is count times unitValue in Int arithmetic: 3 and 250 give 750, and very large products
     * wrap.
     */
    @JvmStatic
    public fun outline63(count: Int, unitValue: Int, builder: Order.OrderItemBuilder, profit: Double): Order.OrderItemBuilder {
        return builder.zayi(count * unitValue).profit(profit)
    }

    /**
     * Starts an item builder with orderId and orderItemId.
     */
    @JvmStatic
    public fun outline64(orderId: Long, orderItemId: Long): Order.OrderItemBuilder {
        return Order.OrderItemBuilder().orderId(orderId).orderItemId(orderItemId)
    }

    /**
     * Sets position, printable, productOrigin and type in one chain on the same builder.
     */
    @JvmStatic
    public fun outline65(builder: Order.OrderItemBuilder, position: Int, printable: Int, productOrigin: String?, type: Int): Order.OrderItemBuilder {
        return builder.position(position).printable(printable).productOrigin(productOrigin).type(type)
    }

    /**
     * Sets orderId and id and builds at once, so every other payment field must already be on
     * builder.
     */
    @JvmStatic
    public fun outline66(builder: Order.PaymentBuilder, orderId: Long, id: Long): Order.Payment {
        return builder.orderId(orderId).id(id).build()
    }

    /**
     * Sets the payment type from the enum's code, plus the order id.
     */
    @JvmStatic
    public fun outline67(code: Constants.PaymentTypeCode, builder: Order.PaymentBuilder, orderId: Long): Order.PaymentBuilder {
        return builder.paymentTypeCode(code.getCode()).orderId(orderId)
    }

    /**
     * Sets the username of the user taking the payment, and the amount.
     */
    @JvmStatic
    public fun outline68(user: User, builder: Order.PaymentBuilder, amount: Double): Order.PaymentBuilder {
        return builder.userName(user.getUsername()).amount(amount)
    }

    /**
     * This and the next eight methods each only ask the component for one service and return it.
     * None opens a transaction or session itself.
     */
    @JvmStatic
    public fun outline69(component: AppComponent, valueName: String?): CustomerService {
        val customerService: CustomerService = component.getCustomerService()
        return customerService
    }

    @JvmStatic
    public fun outline70(component: AppComponent, valueName: String?): MealCategoryService {
        val mealCategoryService: MealCategoryService = component.getMealCategoryService()
        return mealCategoryService
    }

    @JvmStatic
    public fun outline71(component: AppComponent, valueName: String?): MealService {
        val mealService: MealService = component.getMealService()
        return mealService
    }

    @JvmStatic
    public fun outline72(component: AppComponent, valueName: String?): OnlineSyncTableService {
        val onlineSyncTableService: OnlineSyncTableService = component.getOnlineSyncTableService()
        return onlineSyncTableService
    }

    @JvmStatic
    public fun outline73(component: AppComponent, valueName: String?): OrderService {
        val orderService: OrderService = component.getOrderService()
        return orderService
    }

    @JvmStatic
    public fun outline74(component: AppComponent, valueName: String?): RestaurantDataService {
        val restaurantDataService: RestaurantDataService = component.getRestaurantDataService()
        return restaurantDataService
    }

    @JvmStatic
    public fun outline75(component: AppComponent, valueName: String?): SettingsService {
        val settingsService: SettingsService = component.getSettingsService()
        return settingsService
    }

    @JvmStatic
    public fun outline76(component: AppComponent, valueName: String?): TableService {
        val tableService: TableService = component.getTableService()
        return tableService
    }

    @JvmStatic
    public fun outline77(component: AppComponent, valueName: String?): UserService {
        val userService: UserService = component.getUserService()
        return userService
    }

    /**
     * Stores the resource string under key, replacing any earlier value, and returns result boxed
     * as Int?.
     */
    @JvmStatic
    public fun outline78(textId: Int, map: HashMap<Any?, Any?>, key: Int?, result: Int): Int? {
        map.put(key, LoginActivity.getStringResources().getString(textId))
        return result
    }

    /**
     * Adds offset to a calendar field. With Calendar.MONTH and offset 1, a March date gives 2 + 1
     * = 3, since months count from zero.
     */
    @JvmStatic
    public fun outline79(calendar: Calendar, field: Int, offset: Int): Int? {
        return calendar.get(field) + offset
    }

    /**
     * Puts the two entries in order, so if both keys are equal the second value wins. Returns
     * secondKey.
     */
    @JvmStatic
    public fun outline80(map: HashMap<Any?, Any?>, firstKey: Int?, firstValue: String?, secondKey: Int, secondValue: String?): Int? {
        map.put(firstKey, firstValue)
        map.put(secondKey, secondValue)
        return secondKey
    }

    /**
     * Computes value * factor + offset before formatting: 2.5, 4 and 0.5 give 10.5, which
     * Util.FormatDecimal then renders.
     */
    @JvmStatic
    public fun outline81(value: Double, factor: Double, offset: Double): String {
        return Util.FormatDecimal(value * factor + offset)
    }

    /**
     * Sets both button texts and returns a third resource string, all from
     * LoginActivity.getStringResources().
     */
    @JvmStatic
    public fun outline82(firstTextId: Int, firstButton: Button, secondTextId: Int, secondButton: Button, resultId: Int): String {
        firstButton.setText(LoginActivity.getStringResources().getString(firstTextId))
        secondButton.setText(LoginActivity.getStringResources().getString(secondTextId))
        return LoginActivity.getStringResources().getString(resultId)
    }

    /**
     * Looks up textId in the shared resources and returns the text.
     */
    @JvmStatic
    public fun outline83(textId: Int, valueName: String?): String {
        val text: String = LoginActivity.getStringResources().getString(textId)
        return text
    }

    /**
     * capacity only presizes the builder: longer output grows it, and a negative capacity throws
     * NegativeArraySizeException. A null prefix appends as "null", so null and 7 give "null7".
     */
    @JvmStatic
    public fun outline84(capacity: Int, prefix: String?, value: Int): String {
        return StringBuilder(capacity).append(prefix).append(value).toString()
    }

    /**
     * Prefix, number, suffix: "x", 3, "y" give "x3y".
     */
    @JvmStatic
    public fun outline85(capacity: Int, prefix: String?, value: Int, suffix: String?): String {
        return StringBuilder(capacity).append(prefix).append(value).append(suffix).toString()
    }

    /**
     * "a", 2, "-", 5 give "a2-5".
     */
    @JvmStatic
    public fun outline86(capacity: Int, prefix: String?, firstValue: Int, separator: String?, secondValue: Int): String {
        return StringBuilder(capacity).append(prefix).append(firstValue).append(separator).append(secondValue).toString()
    }

    /**
     * Two strings joined through a presized builder; nulls print as "null".
     */
    @JvmStatic
    public fun outline87(capacity: Int, first: String?, second: String?): String {
        return StringBuilder(capacity).append(first).append(second).toString()
    }

    @JvmStatic
    public fun outline88(capacity: Int, first: String?, second: String?, third: String?): String {
        return StringBuilder(capacity).append(first).append(second).append(third).toString()
    }

    /**
     * Four strings joined through a presized local builder.
     */
    @JvmStatic
    public fun outline89(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): String {
        val builder: StringBuilder = StringBuilder(capacity).append(first).append(second).append(third)
        return builder.append(fourth).toString()
    }

    /**
     * Appends the resource string to the caller's builder and returns the whole builder content,
     * including anything appended earlier.
     */
    @JvmStatic
    public fun outline90(textId: Int, builder: StringBuilder): String {
        builder.append(LoginActivity.getStringResources().getString(textId))
        return builder.toString()
    }

    /**
     * Same as outline90, with suffix after the resource string.
     */
    @JvmStatic
    public fun outline91(textId: Int, builder: StringBuilder, suffix: String?): String {
        builder.append(LoginActivity.getStringResources().getString(textId))
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * Two resource strings with separator between and suffix after, returned as the full builder
     * text.
     */
    @JvmStatic
    public fun outline92(firstId: Int, builder: StringBuilder, separator: String?, secondId: Int, suffix: String?): String {
        builder.append(LoginActivity.getStringResources().getString(firstId))
        builder.append(separator)
        builder.append(LoginActivity.getStringResources().getString(secondId))
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * Sets the image background from resources using the given theme, then returns a string from
     * the shared resources.
     */
    @JvmStatic
    public fun outline93(resources: Resources, drawableId: Int, theme: Resources.Theme, imageView: ImageView, textId: Int): String {
        imageView.setBackground(resources.getDrawable(drawableId, theme))
        return LoginActivity.getStringResources().getString(textId)
    }

    /**
     * Appends the field's current text and returns the whole builder content.
     */
    @JvmStatic
    public fun outline94(editText: EditText, builder: StringBuilder): String {
        builder.append(editText.getText().toString())
        return builder.toString()
    }

    /**
     * Appends RecyclerView.exceptionLabel(), the descriptive text RecyclerView adds to its own
     * error messages.
     */
    @JvmStatic
    public fun outline95(recyclerView: RecyclerView, builder: StringBuilder): String {
        builder.append(recyclerView.exceptionLabel())
        return builder.toString()
    }

    /**
     * Returns the signed-in user's email as text. With no user, !! throws NullPointerException; a
     * user without an email gives the text "null".
     */
    @JvmStatic
    public fun outline96(auth: FirebaseAuth): String {
        val currentUser: FirebaseUser = auth.getCurrentUser()!!
        return currentUser.getEmail().toString()
    }

    /**
     * getIdToken only starts the token request, and this method does not wait for it. The result
     * is the settings value for key, which may be null.
     */
    @JvmStatic
    public fun outline97(auth: FirebaseAuth, forceRefresh: Boolean, repository: CloudDataOperationRepository, key: String?): String? {
        val currentUser: FirebaseUser = auth.getCurrentUser()!!
        currentUser.getIdToken(forceRefresh)
        val value: String? = repository.getSettingsService().getValue(key)
        return value
    }

    /**
     * Appends the user's id and returns the whole builder text.
     */
    @JvmStatic
    public fun outline98(user: User, builder: StringBuilder): String {
        builder.append(user.getId())
        return builder.toString()
    }

    /**
     * getName gives the binary name, such as "java.lang.String", or Outer$Inner for a nested
     * class.
     */
    @JvmStatic
    public fun outline99(type: Class<*>, builder: StringBuilder): String {
        builder.append(type.getName())
        return builder.toString()
    }

    /**
     * Class name, then suffix, returned as the full builder text.
     */
    @JvmStatic
    public fun outline100(type: Class<*>, builder: StringBuilder, suffix: String?): String {
        builder.append(type.getName())
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * A null message is appended as "null".
     */
    @JvmStatic
    public fun outline101(exception: Exception, builder: StringBuilder): String {
        builder.append(exception.message)
        return builder.toString()
    }

    /**
     * Appends the runtime class name of value, not the declared type at the call site.
     */
    @JvmStatic
    public fun outline102(value: Any, builder: StringBuilder, suffix: String?): String {
        builder.append(value.javaClass.getName())
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * Null prefix or suffix prints as "null": "a", '/', "b" give "a/b".
     */
    @JvmStatic
    public fun outline103(prefix: String?, separator: Char, suffix: String?): String {
        return prefix + separator + suffix
    }

    /**
     * In the template, a null prefix prints as "null" followed by the number.
     */
    @JvmStatic
    public fun outline104(prefix: String?, value: Int): String {
        return "$prefix$value"
    }

    /**
     * Drops start characters from the front and endTrim characters from the end: "abcdef", 2, 1
     * give "bcd". Throws StringIndexOutOfBoundsException when start is negative or larger than
     * length - endTrim.
     */
    @JvmStatic
    public fun outline105(text: String, endTrim: Int, start: Int): String {
        val result: String = text.substring(start, text.length - endTrim)
        return result
    }

    /**
     * Template of prefix, number and suffix; null parts print as "null".
     */
    @JvmStatic
    public fun outline106(prefix: String?, value: Int, suffix: String?): String {
        return "$prefix$value$suffix"
    }

    /**
     * "r", 1, "/", 3 give "r1/3".
     */
    @JvmStatic
    public fun outline107(prefix: String?, firstValue: Int, separator: String?, secondValue: Int): String {
        return "$prefix$firstValue$separator$secondValue"
    }

    /**
     * Same as outline107, with a trailing suffix.
     */
    @JvmStatic
    public fun outline108(prefix: String?, firstValue: Int, separator: String?, secondValue: Int, suffix: String?): String {
        return "$prefix$firstValue$separator$secondValue$suffix"
    }

    /**
     * The Long is written in decimal after prefix.
     */
    @JvmStatic
    public fun outline109(prefix: String?, value: Long): String {
        return "$prefix$value"
    }

    /**
     * The Uri's string form follows prefix; a null uri prints "null".
     */
    @JvmStatic
    public fun outline110(prefix: String?, uri: Uri?): String {
        return "$prefix$uri"
    }

    /**
     * Uses Fragment.toString(), which includes the class name and an identity hash.
     */
    @JvmStatic
    public fun outline111(prefix: String?, fragment: Fragment?, suffix: String?): String {
        return "$prefix$fragment$suffix"
    }

    /**
     * Class.toString() adds a "class " or "interface " prefix, unlike getName in outline99:
     * String::class.java gives "class java.lang.String".
     */
    @JvmStatic
    public fun outline112(prefix: String?, type: Class<*>?): String {
        return "$prefix$type"
    }

    /**
     * first must be non-null because it seeds the builder; a null second prints as "null".
     */
    @JvmStatic
    public fun outline113(first: String, second: String?): String {
        return StringBuilder(first).append(second).toString()
    }

    /**
     * Two-part join; null parts print as "null".
     */
    @JvmStatic
    public fun outline114(first: String?, second: String?): String {
        return "$first$second"
    }

    /**
     * Three-part join with the same null rule.
     */
    @JvmStatic
    public fun outline115(first: String?, second: String?, third: String?): String {
        return "$first$second$third"
    }

    /**
     * Four-part join with the same null rule.
     */
    @JvmStatic
    public fun outline116(first: String?, second: String?, third: String?, fourth: String?): String {
        return "$first$second$third$fourth"
    }

    /**
     * Five-part join with the same null rule.
     */
    @JvmStatic
    public fun outline117(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): String {
        return "$first$second$third$fourth$fifth"
    }

    /**
     * Both replacements are literal, not regular expressions. The second runs on the result of the
     * first, so text produced by the first can be replaced again: "a" to "b", then "b" to "c",
     * turns "ab" into "cc".
     */
    @JvmStatic
    public fun outline118(
        value: String,
        valueName: String?,
        text: String,
        oldValue: String,
        newValue: String,
        ignoreCase: Boolean,
        defaultsMask: Int,
        secondOldValue: String,
        secondNewValue: String,
        secondIgnoreCase: Boolean,
        secondDefaultsMask: Int
    ): String {
        // Bit 4 of a mask means ignoreCase keeps its default value (false).
        val replaced: String = text.replace(oldValue, newValue, if ((defaultsMask and 4) != 0) false else ignoreCase)
        // With secondDefaultsMask 0 and secondIgnoreCase true, secondOldValue "x" also matches
        // "X".
        return replaced.replace(secondOldValue, secondNewValue, if ((secondDefaultsMask and 4) != 0) false else secondIgnoreCase)
    }

    /**
     * Joins the three parts into a property name and reads it from the mail session. An unset name
     * gives null, and a null middle puts "null" into the name.
     */
    @JvmStatic
    public fun outline119(prefix: String, middle: String?, suffix: String?, session: Session): String? {
        val builder: StringBuilder = StringBuilder(prefix)
        builder.append(middle)
        builder.append(suffix)
        return session.getProperty(builder.toString())
    }

    /**
     * Appends text, then suffix, and returns the full builder text.
     */
    @JvmStatic
    public fun outline120(text: String, builder: StringBuilder, suffix: String?): String {
        builder.append(text.toString())
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * Appends the default locale's language code, such as "en".
     */
    @JvmStatic
    public fun outline121(builder: StringBuilder): String {
        builder.append(Locale.getDefault().getLanguage())
        return builder.toString()
    }

    /**
     * 5 and '%' append "5%".
     */
    @JvmStatic
    public fun outline122(builder: StringBuilder, value: Int, suffix: Char): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * Number, then suffix, returned as the whole builder text.
     */
    @JvmStatic
    public fun outline123(builder: StringBuilder, value: Int, suffix: String?): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * Long, then suffix, returned as the whole builder text.
     */
    @JvmStatic
    public fun outline124(builder: StringBuilder, value: Long, suffix: String?): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * Text followed by one character.
     */
    @JvmStatic
    public fun outline125(builder: StringBuilder, text: String?, suffix: Char): String {
        builder.append(text)
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * Text followed by two characters, for example ':' and ' '.
     */
    @JvmStatic
    public fun outline126(builder: StringBuilder, text: String?, first: Char, second: Char): String {
        builder.append(text)
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    /**
     * Appends two strings and returns the full builder text, including earlier content.
     */
    @JvmStatic
    public fun outline127(builder: StringBuilder, first: String?, second: String?): String {
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    /**
     * Same as outline127 with three strings.
     */
    @JvmStatic
    public fun outline128(builder: StringBuilder, first: String?, second: String?, third: String?): String {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        return builder.toString()
    }

    /**
     * Same as outline127 with four strings.
     */
    @JvmStatic
    public fun outline129(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?): String {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        builder.append(fourth)
        return builder.toString()
    }

    /**
     * Throwable message; a null message appends "null".
     */
    @JvmStatic
    public fun outline130(throwable: Throwable, builder: StringBuilder): String {
        builder.append(throwable.message)
        return builder.toString()
    }

    /**
     * Appends the parser's position description, which reports where in the input it stands, then
     * suffix.
     */
    @JvmStatic
    public fun outline131(parser: XmlPullParser, builder: StringBuilder, suffix: String?): String {
        builder.append(parser.getPositionDescription())
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * StringBuffer, whose methods are synchronized, seeded with text.
     */
    @JvmStatic
    public fun outline132(text: String?): StringBuffer {
        return StringBuffer().append(text)
    }

    /**
     * Builder seeded with one character.
     */
    @JvmStatic
    public fun outline133(first: Char): StringBuilder {
        return StringBuilder().append(first)
    }

    /**
     * Sets both button texts from shared resources and returns an empty builder.
     */
    @JvmStatic
    public fun outline134(firstTextId: Int, firstButton: Button, secondTextId: Int, secondButton: Button): StringBuilder {
        firstButton.setText(LoginActivity.getStringResources().getString(firstTextId))
        secondButton.setText(LoginActivity.getStringResources().getString(secondTextId))
        return StringBuilder()
    }

    /**
     * Presized builder seeded with text.
     */
    @JvmStatic
    public fun outline135(capacity: Int, text: String?): StringBuilder {
        return StringBuilder(capacity).append(text)
    }

    /**
     * Returns the builder rather than a string, so the caller can keep appending.
     */
    @JvmStatic
    public fun outline136(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): StringBuilder {
        val builder: StringBuilder = StringBuilder(capacity).append(first).append(second).append(third)
        return builder.append(fourth)
    }

    /**
     * The caller's builder gets the resource string, and its full text is added to list. The
     * returned builder is new and starts with prefix, while the old builder keeps its content.
     */
    @JvmStatic
    public fun outline137(textId: Int, builder: StringBuilder, list: ArrayList<Any?>, prefix: String?): StringBuilder {
        builder.append(LoginActivity.getStringResources().getString(textId))
        list.add(builder.toString())
        return StringBuilder().append(prefix)
    }

    /**
     * Writes the compressed bitmap into stream, where quality runs from 0 to 100 and PNG ignores
     * it. Then returns a new builder started with prefix.
     */
    @JvmStatic
    public fun outline138(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, stream: ByteArrayOutputStream, prefix: String?): StringBuilder {
        bitmap.compress(format, quality, stream)
        return StringBuilder().append(prefix)
    }

    /**
     * Builder seeded with text; null appends "null".
     */
    @JvmStatic
    public fun outline139(text: String?): StringBuilder {
        return StringBuilder().append(text)
    }

    /**
     * Prefix, number and suffix in an open builder.
     */
    @JvmStatic
    public fun outline140(prefix: String?, value: Int, suffix: String?): StringBuilder {
        return StringBuilder().append(prefix).append(value).append(suffix)
    }

    /**
     * Prefix, two numbers with separator between, and suffix, in an open builder.
     */
    @JvmStatic
    public fun outline141(prefix: String?, firstValue: Int, separator: String?, secondValue: Int, suffix: String?): StringBuilder {
        val builder: StringBuilder = StringBuilder().append(prefix).append(firstValue).append(separator)
        return builder.append(secondValue).append(suffix)
    }

    /**
     * Two strings in an open builder.
     */
    @JvmStatic
    public fun outline142(first: String?, second: String?): StringBuilder {
        return StringBuilder().append(first).append(second)
    }

    /**
     * Three strings in an open builder.
     */
    @JvmStatic
    public fun outline143(first: String?, second: String?, third: String?): StringBuilder {
        return StringBuilder().append(first).append(second).append(third)
    }

    /**
     * Five strings in an open builder.
     */
    @JvmStatic
    public fun outline144(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): StringBuilder {
        val builder: StringBuilder = StringBuilder().append(first).append(second).append(third)
        return builder.append(fourth).append(fifth)
    }

    /**
     * Logs builder's text with value appended at info level. The returned builder is new and
     * starts with prefix.
     */
    @JvmStatic
    public fun outline145(builder: StringBuilder, value: Boolean, logger: Logger, prefix: String?): StringBuilder {
        builder.append(value)
        logger.info(builder.toString())
        return StringBuilder().append(prefix)
    }

    /**
     * Sets the dialog title from shared resources and returns a new empty list.
     */
    @JvmStatic
    public fun outline146(titleId: Int, builder: AlertDialog.Builder): ArrayList<Any?> {
        builder.setTitle(LoginActivity.getStringResources().getString(titleId))
        return ArrayList()
    }

    /**
     * Stores list under key, replacing any earlier list, then starts a new list presized to
     * capacity holding first.
     */
    @JvmStatic
    public fun outline147(key: Int, map: HashMap<Any?, Any?>, list: ArrayList<Any?>, capacity: Int, first: String?): ArrayList<Any?> {
        map.put(key, list)
        val newList = ArrayList<Any?>(capacity)
        newList.add(first)
        return newList
    }

    /**
     * Changes the time zone of the format passed in, which affects every later use of that object.
     * Returns a new empty list.
     */
    @JvmStatic
    public fun outline148(format: SimpleDateFormat): ArrayList<Any?> {
        format.setTimeZone(TimeZone.getDefault())
        return ArrayList()
    }

    /**
     * Adds item to list, stores value under key, and returns a new empty list. capacity only
     * reserves space.
     */
    @JvmStatic
    public fun outline149(list: ArrayList<Any?>, item: String?, key: Int, map: HashMap<Any?, Any?>, value: ArrayList<Any?>, capacity: Int): ArrayList<Any?> {
        list.add(item)
        map.put(key, value)
        return ArrayList(capacity)
    }

    /**
     * Sets the dialog title and returns a new empty map.
     */
    @JvmStatic
    public fun outline150(titleId: Int, builder: AlertDialog.Builder): HashMap<Any?, Any?> {
        builder.setTitle(LoginActivity.getStringResources().getString(titleId))
        return HashMap()
    }

    /**
     * Returns an iterator over the documents in snapshot.
     */
    @JvmStatic
    public fun outline151(
        repository: CloudDataSyncRepository,
        repositoryName: String?,
        firstRef: Ref.ObjectRef<*>,
        firstRefName: String?,
        secondRef: Ref.ObjectRef<*>,
        secondRefName: String?,
        counter: Ref.IntRef,
        counterName: String?,
        snapshot: QuerySnapshot
    ): MutableIterator<*> {
        return snapshot.iterator()
    }

    /**
     * Appends a calendar field and suffix, then returns the default locale.
     */
    @JvmStatic
    public fun outline152(calendar: Calendar, field: Int, builder: StringBuilder, suffix: String?): Locale {
        builder.append(calendar.get(field))
        builder.append(suffix)
        return Locale.getDefault()
    }

    @JvmStatic
    public fun outline153(value: String, valueName: String?): Ref.IntRef {
        return Ref.IntRef()
    }

    /**
     * The URL is GetirUtil.getBaseURL() followed by path, built in the caller's builder. OkHttp's
     * url(String) throws IllegalArgumentException when the result is not a valid http or https
     * URL.
     */
    @JvmStatic
    public fun outline154(builder: StringBuilder, path: String?, requestBuilder: okhttp3.Request.Builder): Request {
        builder.append(GetirUtil.getBaseURL())
        builder.append(path)
        return requestBuilder.url(builder.toString()).build()
    }

    /**
     * Registers hashtable marshalling on the envelope, then returns a transport for url. The
     * transport is separate and is not tied to the envelope here.
     */
    @JvmStatic
    public fun outline155(envelope: SoapSerializationEnvelope, url: String?): HttpTransportSE {
        val marshal: MarshalHashtable = MarshalHashtable()
        marshal.register(envelope)
        return HttpTransportSE(url)
    }

    /**
     * Adds before formatting: 1.25 and 2.5 pass 3.75 to Util.FormatDecimal.
     */
    @JvmStatic
    public fun outline156(first: Double, second: Double, builder: StringBuilder, suffix: String?) {
        builder.append(Util.FormatDecimal(first + second))
        builder.append(suffix)
    }

    /**
     * Formats value with Util.FormatDecimal, then appends suffix.
     */
    @JvmStatic
    public fun outline157(value: Double, builder: StringBuilder, suffix: String?) {
        builder.append(Util.FormatDecimal(value))
        builder.append(suffix)
    }

    /**
     * Shows the int sum: 3 and 4 show "7". Overflow wraps.
     */
    @JvmStatic
    public fun outline158(first: Int, second: Int, textView: TextView) {
        textView.setText((first + second).toString())
    }

    /**
     * New stock is stock + change, with no lower bound: 2 and -5 store -3.
     */
    @JvmStatic
    public fun outline159(stock: Int, change: Int, meal: Meal) {
        meal.setStockNumber(stock + change)
    }

    /**
     * Shows a toast with the resource text. duration is a Toast length constant such as
     * Toast.LENGTH_SHORT.
     */
    @JvmStatic
    public fun outline160(textId: Int, activity: Activity, duration: Int) {
        Toast.makeText(activity, LoginActivity.getStringResources().getString(textId), duration).show()
    }

    /**
     * Passes the resource text and flag to GuiUtil.showAlert.
     */
    @JvmStatic
    public fun outline161(textId: Int, activity: Activity, flag: Boolean) {
        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(textId), flag)
    }

    /**
     * Sets the progress dialog's message from shared resources.
     */
    @JvmStatic
    public fun outline162(textId: Int, dialog: ProgressDialog) {
        dialog.setMessage(LoginActivity.getStringResources().getString(textId))
    }

    /**
     * Same toast as outline160, for any Context.
     */
    @JvmStatic
    public fun outline163(textId: Int, context: Context, duration: Int) {
        Toast.makeText(context, LoginActivity.getStringResources().getString(textId), duration).show()
    }

    @JvmStatic
    public fun outline164(textId: Int, context: Context, flag: Boolean) {
        GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(textId), flag)
    }

    /**
     * Puts the resource text as a string extra under name, replacing any extra with that name.
     */
    @JvmStatic
    public fun outline165(textId: Int, intent: Intent, name: String?) {
        val text: String = LoginActivity.getStringResources().getString(textId)
        intent.putExtra(name, text)
    }

    @JvmStatic
    public fun outline166(colorId: Int, button: Button) {
        button.setTextColor(LoginActivity.getStringResources().getColor(colorId))
    }

    @JvmStatic
    public fun outline167(textId: Int, button: Button) {
        button.setText(LoginActivity.getStringResources().getString(textId))
    }

    /**
     * Both texts come from the same Resources, and both are looked up before either button
     * changes.
     */
    @JvmStatic
    public fun outline168(firstTextId: Int, firstButton: Button, secondTextId: Int, secondButton: Button) {
        val firstText: String = LoginActivity.getStringResources().getString(firstTextId)
        val resources = LoginActivity.getStringResources()
        firstButton.setText(firstText)
        secondButton.setText(resources.getString(secondTextId))
    }

    /**
     * Sets the text, the enabled state and alpha, which runs from 0 (transparent) to 1 (opaque).
     * 0.5 with enabled false gives a faded, disabled button.
     */
    @JvmStatic
    public fun outline169(textId: Int, button: Button, enabled: Boolean, alpha: Float) {
        val text: String = LoginActivity.getStringResources().getString(textId)
        button.setText(text)
        button.setEnabled(enabled)
        button.setAlpha(alpha)
    }

    /**
     * Tints the check box's button with one color for all states.
     */
    @JvmStatic
    public fun outline170(colorId: Int, checkBox: CheckBox) {
        checkBox.setButtonTintList(ColorStateList.valueOf(LoginActivity.getStringResources().getColor(colorId)))
    }

    /**
     * Hint color from shared resources.
     */
    @JvmStatic
    public fun outline171(colorId: Int, editText: EditText) {
        editText.setHintTextColor(LoginActivity.getStringResources().getColor(colorId))
    }

    @JvmStatic
    public fun outline172(colorId: Int, editText: EditText) {
        editText.setTextColor(LoginActivity.getStringResources().getColor(colorId))
    }

    /**
     * setError shows the error icon and message on the field, here from a resource string.
     */
    @JvmStatic
    public fun outline173(textId: Int, editText: EditText) {
        editText.setError(LoginActivity.getStringResources().getString(textId))
    }

    /**
     * Background color from shared resources.
     */
    @JvmStatic
    public fun outline174(colorId: Int, layout: LinearLayout) {
        layout.setBackgroundColor(LoginActivity.getStringResources().getColor(colorId))
    }

    @JvmStatic
    public fun outline175(colorId: Int, textView: TextView) {
        textView.setTextColor(LoginActivity.getStringResources().getColor(colorId))
    }

    @JvmStatic
    public fun outline176(textId: Int, textView: TextView) {
        textView.setText(LoginActivity.getStringResources().getString(textId))
    }

    /**
     * Toast for a FragmentActivity, with the same text lookup as outline160.
     */
    @JvmStatic
    public fun outline177(textId: Int, activity: FragmentActivity, duration: Int) {
        Toast.makeText(activity, LoginActivity.getStringResources().getString(textId), duration).show()
    }

    @JvmStatic
    public fun outline178(textId: Int, activity: FragmentActivity, flag: Boolean) {
        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(textId), flag)
    }

    /**
     * Preference summary from shared resources.
     */
    @JvmStatic
    public fun outline179(textId: Int, preference: CheckBoxPreference) {
        preference.setSummary(LoginActivity.getStringResources().getString(textId))
    }

    @JvmStatic
    public fun outline180(textId: Int, preference: ListPreference) {
        preference.setSummary(LoginActivity.getStringResources().getString(textId))
    }

    /**
     * Sets the summary, then selects the entry at index, which must lie within the preference's
     * entry values or setValueIndex throws.
     */
    @JvmStatic
    public fun outline181(textId: Int, preference: ListPreference, index: Int) {
        preference.setSummary(LoginActivity.getStringResources().getString(textId))
        preference.setValueIndex(index)
    }

    /**
     * Toast for the customer detail screen.
     */
    @JvmStatic
    public fun outline182(textId: Int, activity: CustomerDetailActivity, duration: Int) {
        Toast.makeText(activity, LoginActivity.getStringResources().getString(textId), duration).show()
    }

    @JvmStatic
    public fun outline183(textId: Int, activity: CreateAccountActivity, flag: Boolean) {
        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(textId), flag)
    }

    @JvmStatic
    public fun outline184(textId: Int, activity: LoginRemoteUser, flag: Boolean) {
        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(textId), flag)
    }

    /**
     * Hex without prefix or padding: 255 gives "ff", and -1 gives "ffffffff".
     */
    @JvmStatic
    public fun outline185(value: Int, builder: StringBuilder, suffix: String?) {
        builder.append(Integer.toHexString(value))
        builder.append(suffix)
    }

    /**
     * Resource text, then suffix, left in builder.
     */
    @JvmStatic
    public fun outline186(textId: Int, builder: StringBuilder, suffix: String?) {
        builder.append(LoginActivity.getStringResources().getString(textId))
        builder.append(suffix)
    }

    /**
     * Uses the whole builder text as the hint, including anything already in builder.
     */
    @JvmStatic
    public fun outline187(textId: Int, builder: StringBuilder, suffix: String?, editText: EditText) {
        builder.append(LoginActivity.getStringResources().getString(textId))
        builder.append(suffix)
        editText.setHint(builder.toString())
    }

    /**
     * Appends a resource label, separator, the field's current text and suffix, leaving the result
     * in builder.
     */
    @JvmStatic
    public fun outline188(textId: Int, builder: StringBuilder, separator: String?, editText: EditText, suffix: String?) {
        builder.append(LoginActivity.getStringResources().getString(textId))
        builder.append(separator)
        builder.append(editText.getText().toString())
        builder.append(suffix)
    }

    /**
     * Vibration settings go to channel, while manager registers channelToCreate, so they reach the
     * registered channel only when both are the same object. They must be set before registration,
     * since the app can no longer change a created channel's vibration.
     */
    @JvmStatic
    public fun outline189(channel: NotificationChannel, pattern: LongArray?, vibrate: Boolean, manager: NotificationManager, channelToCreate: NotificationChannel) {
        channel.setVibrationPattern(pattern)
        channel.enableVibration(vibrate)
        manager.createNotificationChannel(channelToCreate)
    }

    /**
     * Button background from resources, themed with the application theme.
     */
    @JvmStatic
    public fun outline190(resources: Resources, drawableId: Int, button: Button) {
        button.setBackground(resources.getDrawable(drawableId, MainApplication.get()!!.getTheme()))
    }

    /**
     * Image background, drawn the same way as outline190.
     */
    @JvmStatic
    public fun outline191(resources: Resources, drawableId: Int, imageView: ImageView) {
        imageView.setBackground(resources.getDrawable(drawableId, MainApplication.get()!!.getTheme()))
    }

    @JvmStatic
    public fun outline192(resources: Resources, drawableId: Int, layout: LinearLayout) {
        layout.setBackground(resources.getDrawable(drawableId, MainApplication.get()!!.getTheme()))
    }

    @JvmStatic
    public fun outline193(resources: Resources, drawableId: Int, layout: LinearLayout) {
        layout.setBackground(resources.getDrawable(drawableId, MainApplication.get()!!.getTheme()))
    }

    /**
     * Appends the resource string and two strings, returning nothing.
     */
    @JvmStatic
    public fun outline194(resources: Resources, stringId: Int, builder: StringBuilder, first: String?, second: String?) {
        builder.append(resources.getString(stringId))
        builder.append(first)
        builder.append(second)
    }

    /**
     * Runs four statements in order, each of which must be a single SQL statement. A failure
     * throws SQLException after the earlier statements have already run, unless the caller wraps
     * the calls in a transaction.
     */
    @JvmStatic
    public fun outline195(database: SQLiteDatabase, first: String, second: String, third: String, fourth: String) {
        database.execSQL(first)
        database.execSQL(second)
        database.execSQL(third)
        database.execSQL(fourth)
    }

    /**
     * Later puts replace earlier ones with the same key. The singletonList values cannot be
     * modified.
     */
    @JvmStatic
    public fun outline196(array: SparseArray<Any?>, key: Int, list: MutableList<Any?>?, first: String?, firstKey: Int, second: String?, secondKey: Int) {
        array.put(key, list)
        array.put(firstKey, Collections.singletonList(first))
        array.put(secondKey, Collections.singletonList(second))
    }

    /**
     * Same as outline169, but with literal text instead of a resource id.
     */
    @JvmStatic
    public fun outline197(button: Button, text: String?, enabled: Boolean, alpha: Float) {
        button.setText(text)
        button.setEnabled(enabled)
        button.setAlpha(alpha)
    }

    /**
     * Scales the image over duration milliseconds, using a hardware layer while it runs.
     * ViewPropertyAnimator starts on its own, so no start call is needed.
     */
    @JvmStatic
    public fun outline198(imageView: ImageView, scaleX: Float, scaleY: Float, duration: Long) {
        imageView.animate().scaleX(scaleX).scaleY(scaleY).setDuration(duration).withLayer()
    }

    /**
     * Same as outline175, with the arguments in the other order.
     */
    @JvmStatic
    public fun outline199(textView: TextView, colorId: Int) {
        textView.setTextColor(LoginActivity.getStringResources().getColor(colorId))
    }

    /**
     * Sets the literal text on the first view and a resource string on the second.
     */
    @JvmStatic
    public fun outline200(textView: TextView, text: String?, textId: Int, otherView: TextView) {
        textView.setText(text)
        otherView.setText(LoginActivity.getStringResources().getString(textId))
    }

    /**
     * Appends the name resolver gives for column, then suffix.
     */
    @JvmStatic
    public fun outline201(resolver: DBNameResolver, column: ColumnName, builder: StringBuilder, suffix: String?) {
        builder.append(resolver.getColumnName(column))
        builder.append(suffix)
    }

    /**
     * The length is the bytes written since startPosition: 25 total and start 10 give 15.
     * BinaryWriter fills its buffer from the end, so writing the length and then the tag yields
     * tag, length, payload in the output.
     */
    @JvmStatic
    public fun outline202(writer: BinaryWriter, startPosition: Int, fieldNumber: Int, wireType: Int) {
        writer.writeVarint32(writer.getTotalBytesWritten() - startPosition)
        writer.writeTag(fieldNumber, wireType)
    }

    /**
     * Same length-then-tag step for com.google.protobuf.BinaryWriter.
     */
    @JvmStatic
    public fun outline203(writer: com.google.protobuf.BinaryWriter, startPosition: Int, fieldNumber: Int, wireType: Int) {
        writer.writeVarint32(writer.getTotalBytesWritten() - startPosition)
        writer.writeTag(fieldNumber, wireType)
    }

    /**
     * Logs the event through the fragment's context. requireContext throws IllegalStateException
     * if the fragment is not attached.
     */
    @JvmStatic
    public fun outline204(fragment: QuickOrderFragment, eventName: String, params: Bundle?) {
        FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent(eventName, params)
    }

    /**
     * Uses getActivity(), which is null when the fragment is detached, and logs the returned
     * message at error level.
     */
    @JvmStatic
    public fun outline205(fragment: QuickOrderFragment, throwable: Throwable, builder: StringBuilder, logger: Logger) {
        builder.append(Util.getErrorAndShowMsg(throwable, fragment.getActivity()))
        logger.error(builder.toString())
    }

    /**
     * Uses requireActivity(), which throws IllegalStateException when the fragment is detached,
     * then logs at error level.
     */
    @JvmStatic
    public fun outline206(fragment: TableOrdersFragment, throwable: Throwable, builder: StringBuilder, logger: Logger) {
        builder.append(Util.getErrorAndShowMsg(throwable, fragment.requireActivity()))
        logger.error(builder.toString())
    }

    @JvmStatic
    public fun outline207(activity: CreateAccountActivity, activityName: String?, task: Task<*>, taskName: String?) {
        // Puts the activity's items back to their initial state.
        activity.setItemsToInitState()
    }

    // Only checks its arguments: the non-null parameter types reject nulls.
    @JvmStatic
    public fun outline208(
        repository: CloudDataSyncRepository,
        repositoryName: String?,
        firstRef: Ref.ObjectRef<*>,
        firstRefName: String?,
        secondRef: Ref.ObjectRef<*>,
        secondRefName: String?,
        counter: Ref.IntRef,
        counterName: String?
    ) {
    }

    // Only checks its arguments: the non-null parameter types reject nulls.
    @JvmStatic
    public fun outline209(
        repository: OnlineMarketRepository,
        repositoryName: String?,
        dialog: ProgressDialog,
        dialogName: String?,
        exception: Exception,
        exceptionName: String?
    ) {
    }

    /**
     * The order matters: the message is shown while the service still runs, then the service
     * leaves the foreground and stops itself.
     */
    @JvmStatic
    public fun outline210(
        foreground: GetCloudDataServiceForeground,
        messageId: Int,
        valueName: String?,
        removeNotification: Boolean
    ) {
        val context: Context = foreground.getApplicationContext()
        val message: String = context.getString(messageId)
        foreground.showMessage(message)
        // true also removes the service's notification; false keeps it shown.
        foreground.stopForeground(removeNotification)
        foreground.stopSelf()
    }

    // Only checks its arguments: the non-null parameter types reject nulls.
    @JvmStatic
    public fun outline211(
        foreground: GetCloudDataServiceForeground,
        foregroundName: String?,
        value: String,
        valueName: String?,
        counter: Ref.IntRef,
        counterName: String?,
        flag: Ref.BooleanRef,
        flagName: String?
    ) {
    }

    // Only checks its arguments: the non-null parameter types reject nulls.
    @JvmStatic
    public fun outline212(
        foreground: GetCloudDataServiceForeground,
        foregroundName: String?,
        flag: Ref.BooleanRef,
        flagName: String?,
        exception: Exception,
        exceptionName: String?
    ) {
    }

    /**
     * Starts the get at once and only collects the task; nothing here waits for it.
     */
    @JvmStatic
    public fun outline213(table: Constants.TableName, document: DocumentReference, tasks: ArrayList<Any?>) {
        val task: Task<QuerySnapshot> = document.collection(table.getDescription()).get()
        tasks.add(task)
    }

    /**
     * The price divided by divisor is appended as a double: 1250 and 100 give "12.5".
     */
    @JvmStatic
    public fun outline214(
        option: Order.OrderItem.OrderItemOption,
        builder: StringBuilder,
        separator: String?,
        divisor: Double,
        suffix: String?
    ) {
        builder.append(option.getPropName())
        builder.append(separator)
        builder.append(option.getPropPrice() / divisor)
        builder.append(suffix)
    }

    /**
     * Sets propType, builds the option and appends it to options.
     */
    @JvmStatic
    public fun outline215(builder: Order.OrderItem.OrderItemOptionBuilder, propType: Int, options: ArrayList<Any?>) {
        val option: Order.OrderItem.OrderItemOption = builder.propType(propType).build()
        options.add(option)
    }

    /**
     * Sets id, builds the payment and appends it to payments.
     */
    @JvmStatic
    public fun outline216(builder: Order.PaymentBuilder, id: Long, payments: ArrayList<Any?>) {
        val payment: Order.Payment = builder.id(id).build()
        payments.add(payment)
    }

    /**
     * Like outline216, but the order id is taken from order.
     */
    @JvmStatic
    public fun outline217(order: Order, builder: Order.PaymentBuilder, id: Long, payments: ArrayList<Any?>) {
        val payment: Order.Payment = builder.orderId(order.getId()).id(id).build()
        payments.add(payment)
    }

    /**
     * Tax name, then suffix.
     */
    @JvmStatic
    public fun outline218(tax: SaleTax, builder: StringBuilder, suffix: String?) {
        builder.append(tax.getName())
        builder.append(suffix)
    }

    /**
     * Username, separator, resource string.
     */
    @JvmStatic
    public fun outline219(user: User, builder: StringBuilder, separator: String?, textId: Int) {
        builder.append(user.getUsername())
        builder.append(separator)
        builder.append(LoginActivity.getStringResources().getString(textId))
    }

    /**
     * BigTextStyle shows the full text when the notification is expanded. priority applies where
     * notification channels are not used.
     */
    @JvmStatic
    public fun outline22(text: String?, builder: NotificationCompat.Builder, priority: Int, valueName: String?): Notification {
        val style: NotificationCompat.BigTextStyle = NotificationCompat.BigTextStyle()
        style.bigText(text)
        val notification: Notification = builder.setStyle(style).setPriority(priority).build()
        return notification
    }

    /**
     * Message from Util.getErrorMsg, logged at error level.
     */
    @JvmStatic
    public fun outline220(exception: IOException, builder: StringBuilder, logger: Logger) {
        builder.append(Util.getErrorMsg(exception))
        logger.error(builder.toString())
    }

    /**
     * Logs prefix plus the exception's cause, which prints as "null" when there is none.
     */
    @JvmStatic
    public fun outline221(exception: Exception, prefix: String?, logger: Logger) {
        val builder: StringBuilder = StringBuilder()
        builder.append(prefix)
        builder.append(exception.cause)
        logger.error(builder.toString())
    }

    /**
     * Logs prefix plus the message at info level.
     */
    @JvmStatic
    public fun outline222(exception: Exception, prefix: String?, logger: Logger) {
        val builder: StringBuilder = StringBuilder()
        builder.append(prefix)
        builder.append(exception.message)
        logger.info(builder.toString())
    }

    /**
     * Appends the cause to the caller's builder and logs the whole text at error level.
     */
    @JvmStatic
    public fun outline223(exception: Exception, builder: StringBuilder, logger: Logger) {
        builder.append(exception.cause)
        logger.error(builder.toString())
    }

    /**
     * Appends the message to the caller's builder and logs at error level.
     */
    @JvmStatic
    public fun outline224(exception: Exception, builder: StringBuilder, logger: Logger) {
        builder.append(exception.message)
        logger.error(builder.toString())
    }

    /**
     * current must be non-null, or !! throws NullPointerException; 3 and 2 store 5. The key is a
     * boxed Long, so a lookup with an Int of the same value misses.
     */
    @JvmStatic
    public fun outline225(current: Int?, amount: Int, map: HashMap<Any?, Any?>, key: Long?) {
        map.put(key, current!! + amount)
    }

    /**
     * Same rules as outline225, subtracting: 3 and 2 store 1.
     */
    @JvmStatic
    public fun outline226(current: Int?, amount: Int, map: HashMap<Any?, Any?>, key: Long?) {
        map.put(key, current!! - amount)
    }

    /**
     * stringPlus turns a null prefix into "null": "total=" and 12.5 give "total=12.5".
     */
    @JvmStatic
    public fun outline227(prefix: String?, value: Double, logger: Logger) {
        logger.info(Intrinsics.stringPlus(prefix, value))
    }

    /**
     * putExtras copies the bundle's entries into the intent, replacing any extra with the same
     * key.
     */
    @JvmStatic
    public fun outline228(key: String?, value: Int, intent: Intent) {
        val bundle: Bundle = Bundle()
        bundle.putInt(key, value)
        intent.putExtras(bundle)
    }

    /**
     * Debug log under tag, with the same null rule as outline227.
     */
    @JvmStatic
    public fun outline229(prefix: String?, value: Int, tag: String?) {
        Log.d(tag, Intrinsics.stringPlus(prefix, value))
    }

    /**
     * Both extras go in through one bundle, with the same replacement rule as outline228.
     */
    @JvmStatic
    public fun outline230(intKey: String?, intValue: Int, stringKey: String?, stringValue: String?, intent: Intent) {
        val bundle: Bundle = Bundle()
        bundle.putInt(intKey, intValue)
        bundle.putString(stringKey, stringValue)
        intent.putExtras(bundle)
    }

    /**
     * Each value becomes an unmodifiable single-element list. With equal keys, the later put wins.
     */
    @JvmStatic
    public fun outline231(
        first: String?,
        array: SparseArray<Any?>,
        firstKey: Int,
        second: String?,
        secondKey: Int,
        third: String?,
        thirdKey: Int,
        fourth: String?,
        fourthKey: Int
    ) {
        array.put(firstKey, Collections.singletonList(first))
        array.put(secondKey, Collections.singletonList(second))
        array.put(thirdKey, Collections.singletonList(third))
        array.put(fourthKey, Collections.singletonList(fourth))
    }

    /**
     * Logs first, then dismisses the dialog.
     */
    @JvmStatic
    public fun outline232(prefix: String?, exception: Exception?, logger: Logger, dialog: ProgressDialog) {
        logger.info(Intrinsics.stringPlus(prefix, exception))
        dialog.dismiss()
    }

    /**
     * Replaces every literal occurrence: "a.b.c" with "." to "/" gives "a/b/c".
     */
    @JvmStatic
    public fun outline233(text: String, oldValue: String, newValue: String, builder: StringBuilder, suffix: String?) {
        builder.append(text.replace(oldValue, newValue))
        builder.append(suffix)
    }

    /**
     * Appends a header with the given name and value to headers.
     */
    @JvmStatic
    public fun outline234(name: String?, value: String?, headers: MutableList<Any?>) {
        val header: InternetHeaders.InternetHeader = InternetHeaders.InternetHeader(name, value)
        headers.add(header)
    }

    /**
     * Info log; a null prefix or text prints as "null".
     */
    @JvmStatic
    public fun outline235(prefix: String?, text: String?, logger: Logger) {
        logger.info(Intrinsics.stringPlus(prefix, text))
    }

    /**
     * Error log of the throwable's string form.
     */
    @JvmStatic
    public fun outline236(prefix: String?, throwable: Throwable?, logger: Logger) {
        logger.error(Intrinsics.stringPlus(prefix, throwable))
    }

    /**
     * String.format uses the default locale, so "%.2f" with 3.14159 gives "3.14" or "3,14"
     * depending on it. The whole builder text is shown.
     */
    @JvmStatic
    public fun outline237(format: String, args: Array<Any?>, builder: StringBuilder, textView: TextView) {
        builder.append(String.format(format, *args))
        textView.setText(builder.toString())
    }

    /**
     * Same locale-dependent formatting as outline237, left in builder with suffix.
     */
    @JvmStatic
    public fun outline238(format: String, args: Array<Any?>, builder: StringBuilder, suffix: String?) {
        builder.append(String.format(format, *args))
        builder.append(suffix)
    }

    /**
     * Appends the double in Double.toString form, so ten million appears as "1.0E7".
     */
    @JvmStatic
    public fun outline239(builder: StringBuilder, value: Double, logger: Logger) {
        builder.append(value)
        logger.info(builder.toString())
    }

    @JvmStatic
    public fun outline240(builder: StringBuilder, first: String?, separator: Char, second: String?) {
        builder.append(first)
        builder.append(separator)
        builder.append(second)
    }

    /**
     * Shows the whole builder content, not just text.
     */
    @JvmStatic
    public fun outline241(builder: StringBuilder, text: String?, textView: TextView) {
        builder.append(text)
        textView.setText(builder.toString())
    }

    /**
     * Prefix, option name, suffix.
     */
    @JvmStatic
    public fun outline242(builder: StringBuilder, prefix: String?, option: Order.OrderItem.OrderItemOption, suffix: String?) {
        builder.append(prefix)
        builder.append(option.getPropName())
        builder.append(suffix)
    }

    /**
     * Two strings, then the double.
     */
    @JvmStatic
    public fun outline243(builder: StringBuilder, first: String?, second: String?, value: Double) {
        builder.append(first)
        builder.append(second)
        builder.append(value)
    }

    /**
     * Two strings, then a resource string.
     */
    @JvmStatic
    public fun outline244(builder: StringBuilder, first: String?, second: String?, textId: Int) {
        builder.append(first)
        builder.append(second)
        builder.append(LoginActivity.getStringResources().getString(textId))
    }

    @JvmStatic
    public fun outline245(builder: StringBuilder, first: String?, second: String?, textId: Int, suffix: String?) {
        builder.append(first)
        builder.append(second)
        builder.append(LoginActivity.getStringResources().getString(textId))
        builder.append(suffix)
    }

    /**
     * Shows the whole builder content after appending two strings.
     */
    @JvmStatic
    public fun outline246(builder: StringBuilder, first: String?, second: String?, textView: TextView) {
        builder.append(first)
        builder.append(second)
        textView.setText(builder.toString())
    }

    @JvmStatic
    public fun outline247(builder: StringBuilder, first: String?, second: String?, third: String?) {
        builder.append(first)
        builder.append(second)
        builder.append(third)
    }

    /**
     * Three strings, then the item's quantity divided by divisor.
     */
    @JvmStatic
    public fun outline248(
        builder: StringBuilder,
        first: String?,
        second: String?,
        third: String?,
        item: Order.OrderItem,
        divisor: Int
    ) {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        builder.append(item.getQuantity() / divisor)
    }

    @JvmStatic
    public fun outline249(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        builder.append(fourth)
    }

    /**
     * Logs the whole builder at info level.
     */
    @JvmStatic
    public fun outline250(builder: StringBuilder, first: String?, second: String?, logger: Logger) {
        builder.append(first)
        builder.append(second)
        logger.info(builder.toString())
    }

    @JvmStatic
    public fun outline251(builder: StringBuilder, text: String?, logger: Logger) {
        builder.append(text)
        logger.info(builder.toString())
    }

    /**
     * Thread name, separator and the current Date in its default string form.
     */
    @JvmStatic
    public fun outline252(builder: StringBuilder, separator: String?, logger: Logger) {
        builder.append(Thread.currentThread().getName())
        builder.append(separator)
        builder.append(Date())
        logger.info(builder.toString())
    }

    /**
     * Appends other's current content; a null other appends "null".
     */
    @JvmStatic
    public fun outline253(builder: StringBuilder, other: StringBuilder?, separator: String?, textId: Int, suffix: String?) {
        builder.append(other)
        builder.append(separator)
        builder.append(LoginActivity.getStringResources().getString(textId))
        builder.append(suffix)
    }

    @JvmStatic
    public fun outline254(builder: StringBuilder, value: Boolean, logger: Logger) {
        builder.append(value)
        logger.info(builder.toString())
    }

    /**
     * Util.getErrorAndShowMsg gets activity; its result is logged at error level.
     */
    @JvmStatic
    public fun outline255(throwable: Throwable, activity: Activity, builder: StringBuilder, logger: Logger) {
        builder.append(Util.getErrorAndShowMsg(throwable, activity))
        logger.error(builder.toString())
    }

    @JvmStatic
    public fun outline256(throwable: Throwable, builder: StringBuilder, logger: Logger) {
        builder.append(Util.getErrorMsg(throwable))
        logger.error(builder.toString())
    }

    /**
     * The notification text is prefix followed by the formatted date.
     */
    @JvmStatic
    public fun outline257(format: SimpleDateFormat, date: Date, prefix: String?, repository: CloudDataSyncRepository, type: Int, title: String?) {
        repository.createnNotificationFromWaiterKitchen(type, title, prefix + format.format(date))
    }

    @JvmStatic
    public fun outline258(list: ArrayList<Any?>, item: String?, builder: StringBuilder, first: String?, second: String?) {
        list.add(item)
        builder.append(first)
        builder.append(second)
    }

    /**
     * Duplicates collapse in the set, so its size grows by 0 to 4.
     */
    @JvmStatic
    public fun outline259(set: HashSet<Any?>, first: String?, second: String?, third: String?, fourth: String?) {
        set.add(first)
        set.add(second)
        set.add(third)
        set.add(fourth)
    }

    /**
     * Formats with the locale passed in, unlike outline238.
     */
    @JvmStatic
    public fun outline260(
        locale: Locale,
        format: String,
        args: Array<Any?>,
        builder: StringBuilder,
        suffix: String?
    ) {
        builder.append(String.format(locale, format, *args))
        builder.append(suffix)
    }

    /**
     * Exact, case-sensitive comparison with the resource string.
     */
    @JvmStatic
    public fun outline261(textId: Int, text: String): Boolean {
        return Intrinsics.areEqual(text, LoginActivity.getStringResources().getString(textId))
    }

    /**
     * contains compares with equals, so case and spacing must match.
     */
    @JvmStatic
    public fun outline262(textId: Int, list: MutableList<Any?>): Boolean {
        return list.contains(LoginActivity.getStringResources().getString(textId))
    }

    /**
     * The displayed text is never null, so a null text always gives false.
     */
    @JvmStatic
    public fun outline263(editText: EditText, text: String?): Boolean {
        return Intrinsics.areEqual(editText.getText().toString(), text)
    }

    @JvmStatic
    public fun outline264(textView: TextView, text: String?): Boolean {
        return Intrinsics.areEqual(textView.getText().toString(), text)
    }

    /**
     * getText()!! throws NullPointerException when the field has no editable text.
     */
    @JvmStatic
    public fun outline265(editText: TextInputEditText, text: String?): Boolean {
        return Intrinsics.areEqual(editText.getText()!!.toString(), text)
    }

    /**
     * areEqual is null-safe: a missing setting and a null expected value compare equal.
     */
    @JvmStatic
    public fun outline266(repository: CloudDataSyncRepository, key: String?, expected: String?): Boolean {
        return Intrinsics.areEqual(repository.getSettingsService().getValue(key), expected)
    }

    /**
     * Same null-safe settings check as outline266, through the service's settings.
     */
    @JvmStatic
    public fun outline267(foreground: OnlineSystemServiceForeground, key: String?, expected: String?): Boolean {
        return Intrinsics.areEqual(foreground.getSettingsService().getValue(key), expected)
    }

    /**
     * Delegates the existence check to isDataExists(tableName, id).
     */
    @JvmStatic
    public fun outline268(value: String, valueName: String?, id: Long, repository: CloudDataSyncRepository, tableName: String): Boolean {
        return repository.isDataExists(tableName, id)
    }

    /**
     * list keeps the added items even when the result is false.
     */
    @JvmStatic
    public fun outline269(list: MutableList<Any?>, items: ArrayList<Any?>, textId: Int): Boolean {
        list.addAll(items)
        return list.contains(LoginActivity.getStringResources().getString(textId))
    }
}
