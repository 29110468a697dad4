/*
 * Dialog item click listener that looks up the picked row in a map keyed by the item index and
 * pushes the choice into the QuickOrderFragment taken from the presenter. For classId 0 the map
 * holds stacked orders. The picked order is removed from AppData.orderStack, and the fragment's
 * order-type buttons and AppData.orderType are set from its orderType. The cart in
 * AppData.ORDER_CART_ITEM_LIST is then rebuilt from that order. Any other classId treats the map
 * value as a courier User and passes it to applySelectedCourier. The global AppData state is read
 * and written here alongside the fragment.
 */
package com.fenmeria.activity.quickorder

import android.content.DialogInterface

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.android.billingclient.api.QuickOrderPresenter
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityMessages
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.User
import com.fenmeria.util.Util
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.util.HashMap

class QuickOrderInteractorOnDialogItemClick(private val map: HashMap<Any?, Any?>, private val presenter: QuickOrderPresenter, private val classId: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (classId) {
            0 -> {
                dialogInterface.dismiss()
                // This needs an Order stored under the boxed index i. A missing key or a value of
                // another type makes the cast throw, after the dismissal but before the stack is
                // changed.
                var order: Order = map[i] as Order
                AppData.orderStack.remove(order)
                // The presenter's zza must hold a QuickOrderFragment, or this cast throws
                // ClassCastException.
                val fragment = presenter.zza as QuickOrderFragment
                fragment.setstackMenu()
                LoginActivityMessages.showToast(R.string.ordergetfromStack, fragment.context, 0)

                // All order-type styling sits in one try block. Any failure is logged under
                // showStackAlertResult, and the panel expansion and cart rebuild below still run.
                try {
                    // orderType selects the button state. Type 1 becomes POCKET_ORDER with
                    // delivery highlighted, and 0 becomes REST_POCKET_ORDER with takeaway. Types 4
                    // and 10 become ONLINE_ORDER with delivery, and every other value becomes
                    // REST_ORDER with the third button highlighted.
                    if (order.orderType == 1) {
                        // Only the type 1 path calls cleanOrderType and sets isPocketOrderEnable
                        // before restyling.
                        fragment.cleanOrderType()
                        AppData.isPocketOrderEnable = true
                        fragment.paket1.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_takeaway)
                        fragment.paket2.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_delivery_selected)
                        // The llpaket borders are set only in landscape. In each case the plain
                        // border_blue_checkbox_big goes to the slot whose paket drawable is the
                        // _selected one, and the _flu_ variant goes to the other two.
                        if (QuickOrderFragment.isOrientationLandscape()) {
                            fragment.llpaket1.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_flu_big)
                            fragment.llpaket2.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_big)
                            fragment.llpaket3.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_flu_big)
                        }

                        // This test reads only the three enum descriptions, compared against the
                        // literal shown here. When any of them matches, the third button uses the
                        // table drawable. Otherwise it uses the takeaway drawable, loaded through
                        // LoginActivity's resources and the application theme.
                        if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay"
                                || Constants.FlavorType.REPOS.description == "buposPlay"
                                || Constants.FlavorType.WAITER.description == "buposPlay") {
                            fragment.paket3.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_table)
                        } else {
                            fragment.paket3.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.order_type_takeaway, MainApplication.appContext.theme)
                        }
                        // Only type 1 opens the pocket order screen and refreshes the customer. It
                        // also sets the customer info panel's tag to "Closed" before
                        // HideOrInitiateCustomerInfo runs.
                        AppData.orderType = Constants.OrderType.POCKET_ORDER.code
                        fragment.openPocketOrderScreen()
                        fragment.setUpdatedCustomer()
                        fragment.llCustomerInfoGone.tag = "Closed"
                        fragment.HideOrInitiateCustomerInfo()
                    } else {
                        if (order.orderType == 0) {
                            fragment.paket1.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_takeaway_selected)
                            if (QuickOrderFragment.isOrientationLandscape()) {
                                fragment.llpaket1.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_big)
                                fragment.llpaket2.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_flu_big)
                                fragment.llpaket3.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_flu_big)
                            }
                            fragment.paket2.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_delivery)
                            if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay"
                                    || Constants.FlavorType.REPOS.description == "buposPlay"
                                    || Constants.FlavorType.WAITER.description == "buposPlay") {
                                fragment.paket3.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_table)
                            } else {
                                fragment.paket3.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.order_type_takeaway, MainApplication.appContext.theme)
                            }
                            AppData.orderType = Constants.OrderType.REST_POCKET_ORDER.code
                        } else if (order.orderType != 4 && order.orderType != 10) {
                            fragment.paket1.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_takeaway)
                            fragment.paket2.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_delivery)
                            if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay"
                                    || Constants.FlavorType.REPOS.description == "buposPlay"
                                    || Constants.FlavorType.WAITER.description == "buposPlay") {
                                // Both flavor branches highlight the third button; they differ
                                // only in which drawable is used, and the landscape borders are
                                // identical.
                                fragment.paket3.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_table_selected)
                                if (QuickOrderFragment.isOrientationLandscape()) {
                                    fragment.llpaket1.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_flu_big)
                                    fragment.llpaket2.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_flu_big)
                                    fragment.llpaket3.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_big)
                                }
                            } else {
                                fragment.paket3.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.order_type_takeaway_selected, MainApplication.appContext.theme)
                                if (QuickOrderFragment.isOrientationLandscape()) {
                                    fragment.llpaket1.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_flu_big)
                                    fragment.llpaket2.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_flu_big)
                                    fragment.llpaket3.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_big)
                                }
                            }
                            AppData.orderType = Constants.OrderType.REST_ORDER.code
                        } else {
                            // The values left here are exactly 4 and 10, both mapped to
                            // ONLINE_ORDER.
                            fragment.paket1.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_takeaway)
                            fragment.paket2.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_delivery_selected)
                            if (QuickOrderFragment.isOrientationLandscape()) {
                                fragment.llpaket1.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_flu_big)
                                fragment.llpaket2.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_big)
                                fragment.llpaket3.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_blue_checkbox_flu_big)
                            }
                            if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay"
                                    || Constants.FlavorType.REPOS.description == "buposPlay"
                                    || Constants.FlavorType.WAITER.description == "buposPlay") {
                                fragment.paket3.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.order_type_table)
                            } else {
                                fragment.paket3.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.order_type_takeaway, MainApplication.appContext.theme)
                            }
                            AppData.orderType = Constants.OrderType.ONLINE_ORDER.code
                        }
                    }
                } catch (err: Throwable) {
                    QuickOrderFragment.logger.recordException("showStackAlertResult", Util.getErrorMsg(err), err)
                }
                // In portrait the sliding panel is forced to EXPANDED; landscape leaves its state
                // untouched.
                if (!QuickOrderFragment.isOrientationLandscape()) {
                    fragment.mLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                }
                // The shared cart list is emptied first, so whatever was in the cart is discarded
                // before createOrderCartItemListFromOrder runs.
                AppData.ORDER_CART_ITEM_LIST.clear()
                fragment.quickOrderPresenter.createOrderCartItemListFromOrder(order)
            }
            else ->{
                dialogInterface.dismiss()

                // The nullable cast lets a missing key or a null value through as null. The log
                // line is written only for a non-null user, but applySelectedCourier is called
                // either way, so it must accept null.
                var selectedUser = map[i] as User?
                if (selectedUser != null) {
                    QuickOrderInteractor.logger.userAction("Kurye secildi: " + selectedUser.username)
                }
                // This is the same presenter cast as above; a non-fragment value throws here.
                val fragment = presenter.zza as QuickOrderFragment
                fragment.applySelectedCourier(selectedUser)

            }
        }

    }
}
