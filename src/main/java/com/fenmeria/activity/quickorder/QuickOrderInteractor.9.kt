package com.fenmeria.activity.quickorder

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.zzcv
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.Menu
import com.fenmeria.model.Order
import com.fenmeria.model.PocketOrder
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import java.util.concurrent.Executors
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class QuickOrderInteractor {
    companion object {
        @JvmField
        val logger = LoggerUtil(QuickOrderInteractor::class.java)
    }

    val log: Logger = LoggerFactory.getLogger(QuickOrderInteractor::class.java)

    lateinit var mealService: MealService

    lateinit var settingsService: SettingsService

    // Adds the quantities and prices of the new item to an equal cart item, or puts the new item
    // at the top of the cart and renumbers the positions when no equal item exists.
    fun mergeSameItems(cartItem: OrderCartItem) {
        // Stays false unless some cart entry absorbed the incoming item, and only then is the
        // incoming item left out of the list.
        var exist = false
        cartLoop@ for (item in AppData.ORDER_CART_ITEM_LIST) {
            // The incoming item's product type picks the branch. Each branch only compares against
            // cart entries of the same kind, type 1 for Meal and type 0 for Menu.
            if (Constants.productType.isMEAL(cartItem.orderProduct.type)) {
                val meal = cartItem.orderProduct.`object` as Meal
                // mealService is lateinit and this method never calls inject(), so the service
                // must already be set, or this throws UninitializedPropertyAccessException.
                val meal1 = (mealService as MealServiceImpl).getMeal(meal.id)

                if (item.orderProduct.type == 1) {
                    val oldMeal = item.orderProduct.`object` as Meal
                    if (meal1.id == oldMeal.id) {
                        val oldContentItems = cartItem.orderContentDetail.contentItems
                        val newContentItems = item.orderContentDetail.contentItems
                        if (oldContentItems != null && newContentItems != null) {
                            // When both content lists are empty, the count check is skipped and
                            // the options check below decides the match.
                            if (oldContentItems.size != 0 || newContentItems.size != 0) {
                                // Counts each itemId as a multiset, so order does not matter.
                                // Incoming [A, A, B] against existing [A, B, A] leaves every count
                                // at 0 and matches. Against [A, B] it leaves A at 1 and does not
                                // match.
                                val checkMap = HashMap<Long, Int?>()

                                for (contentItem in oldContentItems) {
                                    val value = checkMap[contentItem.itemId]

                                    if (value == null) {
                                        checkMap[contentItem.itemId] = 1
                                    } else {
                                        checkMap[contentItem.itemId] = value + 1
                                    }
                                }

                                for (contentItem in newContentItems) {
                                    val value = checkMap[contentItem.itemId]
                                    if (value == null) {
                                        // This itemId is absent from the incoming item, so the
                                        // whole cart entry is skipped.
                                        continue@cartLoop
                                    } else {
                                        checkMap[contentItem.itemId] = value - 1
                                    }
                                }

                                var hasZero = false
                                for (value in checkMap.values) {
                                    if (value != 0) {
                                        hasZero = true
                                        break
                                    }
                                }

                                // Any count left non-zero means the two item lists differ, so this
                                // jumps to the next cart entry.
                                if (hasZero) {
                                    continue
                                }
                            }

                            var isNotMatch = false
                            // Each incoming content item is compared with the first existing item
                            // that has the same itemId. The scan stops at the first options
                            // mismatch. An item with no counterpart leaves the previous result
                            // unchanged.
                            for (contentItem in cartItem.orderContentDetail.contentItems) {

                                for (contentItem1 in item.orderContentDetail.contentItems) {
                                    if (contentItem.itemId == contentItem1.itemId) {
                                        isNotMatch =
                                            !isOptionsSame(
                                                contentItem.contentOptions,
                                                contentItem1.contentOptions
                                            )
                                        break
                                    }
                                }

                                if (isNotMatch) {
                                    break
                                }
                            }

                            // Merges into the first matching entry only and stops scanning. Every
                            // quantity and both prices are added together.
                            if (!isNotMatch) {
                                exist = true
                                item.quantity = item.quantity + cartItem.quantity
                                item.ikramquantity = item.ikramquantity + cartItem.ikramquantity
                                item.zayiquantity = item.zayiquantity + cartItem.zayiquantity
                                item.readyquantity = item.readyquantity + cartItem.readyquantity
                                item.mainquantity = item.mainquantity + cartItem.mainquantity
                                item.totalPrice = item.totalPrice + cartItem.totalPrice
                                // Throws NullPointerException if either discount total is null.
                                item.totaldiscountPrice = item.totaldiscountPrice!! + cartItem.totaldiscountPrice!!
                                break
                            }
                        }
                    }
                }
            } else {
                val menu = cartItem.orderProduct.`object` as Menu
                if (item.orderProduct.type == 0) {
                    val oldMenu = item.orderProduct.`object` as Menu
                    if (menu.id == oldMenu.id) {
                        val oldContentItems = cartItem.orderContentDetail.contentItems
                        val newContentItems = item.orderContentDetail.contentItems
                        var isContentItemsMatch: Boolean

                        if (oldContentItems != null && newContentItems != null) {
                            // For menus, an empty content list on either side never matches, so
                            // such items always get their own cart entry.
                            if (oldContentItems.size != 0 && newContentItems.size != 0) {
                                val checkMap = HashMap<Long, Int?>()
                                for (oldItem in oldContentItems) {
                                    val value = checkMap[oldItem.itemId]
                                    if (value == null) {
                                        checkMap[oldItem.itemId] = 1
                                    } else {
                                        checkMap[oldItem.itemId] = value + 1
                                    }
                                }

                                isContentItemsMatch = true
                                for (newItem in newContentItems) {
                                    val value = checkMap[newItem.itemId]
                                    if (value == null) {
                                        isContentItemsMatch = false
                                        break
                                    } else {
                                        checkMap[newItem.itemId] = value - 1
                                    }
                                }

                                if (isContentItemsMatch) {
                                    for (value in checkMap.values) {
                                        if (value != 0) {
                                            isContentItemsMatch = false
                                            break
                                        }
                                    }
                                }
                            } else {
                                isContentItemsMatch = false
                            }
                        } else {
                            isContentItemsMatch = false
                        }

                        if (isContentItemsMatch) {

                            var isContentProductsMatch = false

                            // Content products are compared by meal id, again as a multiset. An
                            // incoming item with no content products counts as matching.
                            for (oldItem in cartItem.orderContentDetail.contentItems) {
                                for (newItem in item.orderContentDetail.contentItems) {
                                    if (oldItem.itemId == newItem.itemId) {
                                        if (oldItem.contentProducts.size != 0) {
                                            val oldContentProducts = oldItem.contentProducts
                                            val newContentProducts = newItem.contentProducts
                                            var isContentItemsMatch2: Boolean

                                            if (oldContentProducts != null && newContentProducts != null) {
                                                if (oldContentProducts.size == 0 || newContentProducts.size == 0) {
                                                    isContentItemsMatch2 = false
                                                } else {
                                                    val checkMap = HashMap<Long?, Int?>()

                                                    for (oldProduct in oldContentProducts) {
                                                        val value = checkMap[oldProduct.meal.id]
                                                        if (value == null) {
                                                            checkMap[oldProduct.meal.id] = 1
                                                        } else {
                                                            checkMap[oldProduct.meal.id] = value + 1
                                                        }
                                                    }

                                                    isContentItemsMatch2 = true
                                                    for (newProduct in newContentProducts) {
                                                        val value = checkMap[newProduct.meal.id]
                                                        if (value == null) {
                                                            isContentItemsMatch2 = false
                                                            break
                                                        } else {
                                                            checkMap[newProduct.meal.id] = value - 1
                                                        }
                                                    }

                                                    if (isContentItemsMatch2) {
                                                        for (value in checkMap.values) {
                                                            if (value != 0) {
                                                                isContentItemsMatch2 = false
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                isContentItemsMatch2 = false
                                            }

                                            isContentProductsMatch = isContentItemsMatch2
                                        } else if (oldItem.itemId == newItem.itemId && oldItem.contentProducts.size == 0) {
                                            isContentProductsMatch = true
                                        }

                                        break
                                    }
                                }

                                // The first content item whose products differ ends the check with
                                // isContentProductsMatch false.
                                if (!isContentProductsMatch) {
                                    break
                                }
                            }

                            // Same rule as for products, applied to options through isOptionsSame.
                            // An item with no options counts as matching.
                            var isContentOptionsMatch = false
                            for (oldItem in cartItem.orderContentDetail.contentItems) {
                                for (newItem in item.orderContentDetail.contentItems) {
                                    if (oldItem.itemId == newItem.itemId) {
                                        if (oldItem.contentOptions.size != 0) {
                                            isContentOptionsMatch = isOptionsSame(
                                                oldItem.contentOptions,
                                                newItem.contentOptions
                                            )
                                        } else if (oldItem.itemId == newItem.itemId && oldItem.contentOptions.size == 0) {
                                            isContentOptionsMatch = true
                                        }

                                        break
                                    }
                                }
                                if (!isContentOptionsMatch) {
                                    break
                                }
                            }

                            // Both products and options must match before the quantities and
                            // prices are added into this entry.
                            if (isContentProductsMatch && isContentOptionsMatch) {
                                exist = true
                                item.quantity = item.quantity + cartItem.quantity
                                item.ikramquantity = item.ikramquantity + cartItem.ikramquantity
                                item.zayiquantity = item.zayiquantity + cartItem.zayiquantity
                                item.readyquantity = item.readyquantity + cartItem.readyquantity
                                item.mainquantity = item.mainquantity + cartItem.mainquantity
                                item.totalPrice = item.totalPrice + cartItem.totalPrice
                                item.totaldiscountPrice = item.totaldiscountPrice!! + cartItem.totaldiscountPrice!!
                                break
                            }
                        }
                    }
                }
            }
        }

        if (!exist) {
            // The new item goes on top, and every position is rewritten to equal its list index. A
            // cart at positions 0 and 1 becomes 1 and 2, and the new item takes 0.
            AppData.ORDER_CART_ITEM_LIST.add(0, cartItem)
            var index = 0
            while (index < AppData.ORDER_CART_ITEM_LIST.size) {
                AppData.ORDER_CART_ITEM_LIST[index].position = index
                index++
            }
        }
    }

    fun print(
        activity: Activity,
        saleOrderData: OrderData,
        item: MealTableHistory,
        parentOrder: Order,
        pocketOrderItem: PocketOrder,
        qrValue: String
    ) {
        inject()
        // Printing runs on its own single thread, so this method returns before printOrder
        // finishes.
        val executor = Executors.newSingleThreadExecutor()
        executor.submit(
            Runnable {
                printOrder(
                    saleOrderData,
                    qrValue,
                    parentOrder,
                    item,
                    activity,
                    pocketOrderItem
                )
            }
        )
        // shutdown() still lets the submitted print task run to the end, but the executor takes no
        // further tasks.
        executor.shutdown()
    }

    fun selectSaleTax(activity: FragmentActivity, presenter: zzcv) {
        inject()
        val mAlertDialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_sale_tax, null, false)
        mAlertDialogBuilder.setView(view)

        val list = view.findViewById<ListView>(R.id.lvSaleTaxList)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        val alertDialogDeviceSets = mAlertDialogBuilder.create()

        val taxList = (settingsService as SettingsServiceImpl).saleTaxList
        // values holds one label per tax, in taxList order, so a clicked row's position indexes
        // straight back into taxList.
        val values = arrayOfNulls<String>(taxList.size)

        mAlertDialogBuilder.setTitle(LoginActivity.getStringResources().getString(R.string.selectsaletax))

        var i = 0
        for (saleTax in taxList) {
            // Label is the name, then " %", then the percent. A tax named "VAT" with percent 18
            // shows as "VAT %18".
            values[i] = StringBuilder().append(saleTax.name).append(" %").append(saleTax.percent).toString()
            i++
        }
        val adapter = ArrayAdapter(activity, R.layout.my_textview_list_item, values)
        list.adapter = adapter
        list.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view1, position, id ->
                presenter.setSaleTax(taxList[position])
                alertDialogDeviceSets.dismiss()
            }
        // Cancel only closes the dialog, and the presenter gets no tax.
        btnCancel.setOnClickListener { alertDialogDeviceSets.dismiss() }
        alertDialogDeviceSets.show()
    }

    /**
     * The same exception is sent to both LoggerUtil and the slf4j logger, with the message built
     * by Util.getErrorMsg.
     */
    fun sendCommonException(e: Exception) {
        logger.recordException("sendCommonException", Util.getErrorMsg(e), e)
        log.error(Util.getErrorMsg(e), e)
    }

}
