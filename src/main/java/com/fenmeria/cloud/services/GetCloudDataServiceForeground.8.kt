package com.fenmeria.cloud.services

import android.app.Service
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.PlayStoreManager
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.PrinterSelectionModel
import com.fenmeria.model.RecordOrder
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PlayStoreManagerServiceImpl
import com.fenmeria.services.PrinterSelectionService
import com.fenmeria.services.PrinterSelectionServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import java.util.Date

// Copies records received from the cloud (orders, payment types, Play Store manager data,
// pocket orders, printer selections and record orders) into the local database.
class GetCloudDataServiceForeground : Service() {
    /**
     * These must be assigned before any insert method is called, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderService: OrderService
    /**
     * Callers cast this to SettingsServiceImpl, so any other implementation fails with
     * ClassCastException.
     */
    lateinit var settingsService: SettingsService
    lateinit var playStoreManagerService: PlayStoreManagerServiceImpl
    lateinit var printerSelectionService: PrinterSelectionService

    /**
     * state is compared against the Constants.CloudDataIdGetType codes. Any other value leaves the
     * archive cursor unchanged but still inserts the order.
     */
    fun insertOrderFromCloudToLocalDb(cloudOrder: Order, state: Int)
	{
        var order=Order()
		var orderItems: MutableList<Order.OrderItem> = ArrayList()
		var payments: MutableList<Order.Payment> = ArrayList()
		var editHistorys: MutableList<Order.EditHistory> = ArrayList()

        // A null item, payment or edit-history list gives an empty list on the order, not null.
        if(cloudOrder.orderItemList!=null)
        {
            for(cioi in cloudOrder.orderItemList)
            {
                var oi=Order.OrderItem.OrderItemBuilder()
                var completed:Date?=null
                if(cioi.completed!=null)
                    completed=cioi.completed
                // Each toString().toInt() parse throws NumberFormatException on a null field,
                // which becomes the text "null", or on a non-integer such as "3.0". That aborts
                // the whole order before any row is written.
                var ikram=cioi.ikram.toString().toInt()
                var itemId=cioi.itemId.toString().toLong()
                var itemHistoryId=cioi.itemHistoryId.toString().toLong()
                var orderId=cioi.orderId.toString().toLong()
                var orderItemId=cioi.orderItemId.toString().toLong()
                var paidQuantity=cioi.paidQuantity.toString().toInt()
                var position=cioi.position.toString().toInt()
                var printable=cioi.printable.toString().toInt()
                var productOrigin:String?=null
                if(cioi.productOrigin!=null)
                    productOrigin=cioi.productOrigin.toString()
                var profit=cioi.profit.toString().toDouble()
                var quantity=cioi.quantity.toString().toInt()
                var readyQuantity=cioi.readyQuantity.toString().toInt()
                var type=cioi.type.toString().toInt()
                var zayi=cioi.zayi.toString().toInt()
                var orderItemOptions: MutableList<Order.OrderItem.OrderItemOption> = ArrayList()
                if(cioi.orderItemOptionList!=null)
                {
                    for(cop in cioi.orderItemOptionList)
                    {
                        // Options get a fixed id of -1. Their orderId and orderItemId come from
                        // the enclosing item, not from the option, so the link to the item depends
                        // only on this loop.
                        orderItemOptions.add(Order.OrderItem.OrderItemOptionBuilder()
                                .id(-1L)
                                .orderId(orderId)
                                .orderItemId(orderItemId)
                                .position(cop.position.toString().toInt())
                                .priceable(cop.priceable.toString().toInt())
                                .propItemId(cop.propItemId.toString().toLong())
                                .propItemName(cop.propItemName.toString())
                                .propName(cop.propName.toString())
                                .propPrice(cop.propPrice.toString().toDouble())
                                .propQuantity(cop.propQuantity.toString().toInt())
                                .propType(cop.propType.toString().toInt())
                                .build())
                    }
                }
                var orderItemProducts: MutableList<Order.OrderItem.OrderItemProduct> = ArrayList()
                if(cioi.orderItemProductList!=null)
                {
                    for(cop in cioi.orderItemProductList)
                    {
                        // Products follow the same rule as options: id -1 and the parent item's
                        // ids.
                        orderItemProducts.add(Order.OrderItem.OrderItemProductBuilder()
                                .id(-1L)
                                .orderId(orderId)
                                .orderItemId(orderItemId)
                                .mealId(cop.mealId.toString().toLong())
                                .position(cop.position.toString().toInt())
                                .propType(cop.propType.toString().toInt())
                                .propItemId(cop.propItemId.toString().toLong())
                                .extraPrice(cop.extraPrice.toString().toDouble())
                                .mealHistoryId(cop.mealHistoryId.toString().toLong())
                                .propItemName(cop.propItemName.toString())
                                .build())
                    }
                }
                // The item is keyed by the pair (orderId, orderItemId). Each option and product
                // uses the same pair.
                oi.id(orderId,orderItemId)
                        .itemId(itemId)
                        .completed(completed)
                        .quantity(quantity)
                        .readyQuantity(readyQuantity)
                        .paidQuantity(paidQuantity)
                        .ikram(ikram)
                        .zayi(zayi)
                        .profit(profit)
                        .position(position)
                        .printable(printable)
                        .productOrigin(productOrigin)
                        .type(type)
                        .itemHistoryId(itemHistoryId)
                        .orderItemOptionList(orderItemOptions)
                        .orderItemProductList(orderItemProducts)
                orderItems.add(oi.build())
            }
        }
        if(cloudOrder.paymentList!=null)
        {
            for(cp in cloudOrder.paymentList)
            {
                var p=Order.PaymentBuilder()
                var id=cp.id.toString().toLong()
                // Cloud amounts are in hundredths and are divided by 100 here, e.g. 1250 becomes
                // 12.5. Profit and percentages are not divided.
                var amount = cp.amount.toString().toDouble()/100
                var paymentTypeCode=cp.paymentTypeCode.toString().toLong()
                var userName=cp.userName.toString()
                var orderId=cp.orderId.toString().toLong()
                p.id(id).orderId(orderId).paymentTypeCode(paymentTypeCode).amount(amount).userName(userName)
                payments.add(p.build())
            }
        }

        if(cloudOrder.editHistoryList!=null)
        {
            for(ceh in cloudOrder.editHistoryList)
            {
                var eh=Order.EditHistoryBuilder()
                var userHistoryId=ceh.userHistoryId.toString().toLong()
                var actionId=ceh.actionId.toString().toInt()
                var detailCode=ceh.detailCode.toString().toInt()
                var id=ceh.id.toString().toLong()
                var orderId=ceh.orderId.toString().toLong()
                var completed=ceh.completed
                eh.id(id)
                        .actionId(actionId)
                        .completed(completed)
                        .detailCode(detailCode)
                        .userHistoryId(userHistoryId)
                        .orderId(orderId)
                editHistorys.add(eh.build())
            }
        }
        var id=cloudOrder.id.toString().toLong()
        var userHistoryId=cloudOrder.userHistoryId.toString().toLong()
        // created is not null-checked. It must be present, because its time is read when choosing
        // the live or archive table.
        var created=cloudOrder.created
        var completed=cloudOrder.completed
        var localIPAddress:String?=null
        if(cloudOrder.localIPAddress!=null)
        {
            localIPAddress=cloudOrder.localIPAddress.toString()
        }
        val oo= OrderBuilder()
        var orderNote:String?=null
        if(cloudOrder.orderNote!=null)
        {
           orderNote=cloudOrder.orderNote.toString()
        }
        var orderState=cloudOrder.orderState.toString().toInt()
        // The total is converted from hundredths, like payment amounts. Profit on the next lines
        // is taken as is.
        var totalAmount=cloudOrder.totalAmount.toString().toDouble()/100
        var discount:Order.Discount?=null
        if(cloudOrder.discount!=null)
        {
            var amount=cloudOrder.discount.amount
            var percentage=cloudOrder.discount.percentage
            // The discount is kept only when it has a reference. Without one, the order gets no
            // discount even if an amount or percentage is present.
            if(cloudOrder.discount.reference!=null)
            {
                var amount1=amount.toString().toDouble()/100
                var reference1=cloudOrder.discount.reference.toString()
                var percentage1=percentage.toString().toDouble()
                discount= Order.DiscountBuilder().amount(amount1).percentage(percentage1).reference(reference1).build()
            }
        }
        var tax: Order.Tax? =null
        if(cloudOrder.tax!=null)
        {
            var amount=cloudOrder.tax.amount
            var percentage=cloudOrder.tax.percentage
            // As with the discount, the tax is dropped entirely when taxName is null.
            if(cloudOrder.tax.taxName!=null)
            {
                tax= Order.TaxBuilder().amount(amount.toString().toDouble()/100).percentage(percentage.toString().toDouble()).taxName(cloudOrder.tax.taxName.toString()).build()
            }
        }
        var orderType=cloudOrder.orderType.toString().toInt()
        var personCount=cloudOrder.personCount.toString().toInt()
        var tableHistoryId=cloudOrder.tableHistoryId.toString().toLong()
        var profit=cloudOrder.profit.toString().toDouble()
        var deliveryTime:Date?=null
        if(cloudOrder.deliveryTime!=null)
            deliveryTime=cloudOrder.deliveryTime
        oo.id(id).userHistoryId(userHistoryId).created(created).completed(completed)
                .localIPAddress(localIPAddress).orderNote(orderNote).orderState(orderState)
                .totalAmount(totalAmount).orderType(orderType).personCount(personCount).tableHistoryId(tableHistoryId)
                .profit(profit).deliveryTime(deliveryTime).discount(discount).tax(tax).paymentList(payments)
                .editHistoryList(editHistorys).orderItemList(orderItems)
        order = oo.build()
        // Update the archive cursor before the order is written, so it moves even if the insert
        // fails. TIMEOUT_STATE resets the stored id to "0" and clears the get state. FIRST_ID
        // records this order's id only while the stored value is still "0", so it is recorded
        // once. LAST_ID overwrites it every time.
        if(state == Constants.CloudDataIdGetType.TIMEOUT_STATE.code )
        {
            (settingsService as SettingsServiceImpl).insertOrUpdate("LAST_CLOUD_ARCHIVE_ORDER_ID","0")
            (settingsService as SettingsServiceImpl).insertOrUpdate("LAST_CLOUD_ORDER_GET_STATE", null)
        }else if((settingsService as SettingsServiceImpl).getValue("LAST_CLOUD_ARCHIVE_ORDER_ID")=="0" && state == Constants.CloudDataIdGetType.FIRST_ID.code)
        {
            (settingsService as SettingsServiceImpl).insertOrUpdate("LAST_CLOUD_ARCHIVE_ORDER_ID",id.toString())
        }else if(state == Constants.CloudDataIdGetType.LAST_ID.code)
        {
            (settingsService as SettingsServiceImpl).insertOrUpdate("LAST_CLOUD_ARCHIVE_ORDER_ID",id.toString())
        }

        // Route by creation time against the end of day when it is set, else against the start of
        // day. Only a strictly later time goes to the live table; an equal or earlier time goes to
        // the archive.
        if(getSystemStatusService().systemStatus.endOfDay!=null)
        {
            if(created.time > getSystemStatusService().systemStatus.endOfDay.time)
            {
                (orderService as OrderServiceImpl).insert(order, Constants.DataOperationAction.CLOUD.getAction())
            }else
            {
                (orderService as OrderServiceImpl).insertArchieveOrder(order)
            }
        }else{
            if(created.time> getSystemStatusService().systemStatus.startOfDay.time)
            {
                (orderService as OrderServiceImpl).insert(order, Constants.DataOperationAction.CLOUD.getAction())
            }else
            {
                (orderService as OrderServiceImpl).insertArchieveOrder(order)
            }
        }
    }

    fun insertPaymentTypeFromCloudToLocalDb(cloudPayment_Type: Payment_Type)
    {
        var insertable= Payment_Type()

        var id= cloudPayment_Type.id.toString().toLong()
        var enabled= cloudPayment_Type.enabled.toString().toInt()

        insertable.id=id
        insertable.enabled=enabled

        if(cloudPayment_Type.name!=null)
        {
            var name= cloudPayment_Type.name
            insertable.name=name
        }else{
            // A missing name is stored as an empty string, not null.
            insertable.name=""
        }

        (settingsService as SettingsServiceImpl).insertPaymentType(insertable, Constants.DataOperationAction.CLOUD.getAction())
    }

    fun insertPlayStoreManagerFromCloudToLocalDb(cloudPlayStoreModel: PlayStoreManager)
    {
        var insertable= PlayStoreManager()
        insertable.id=cloudPlayStoreModel.id.toString().toLong()
        insertable.subscriptionType= cloudPlayStoreModel.subscriptionType.toString().toInt()
        // toString() on a null field gives the text "null" here, not a null value.
        insertable.purchasedEmail= cloudPlayStoreModel.purchasedEmail.toString()
        insertable.masterMail= cloudPlayStoreModel.masterMail.toString()

        // The three purchase dates stay null when absent; no default date is substituted.
        var purchasedDate: Date? =null
        if(cloudPlayStoreModel.purchasedDate !=null)
            purchasedDate= cloudPlayStoreModel.purchasedDate
        var purchaseUpdateDate: Date? =null
        if(cloudPlayStoreModel.purchaseUpdateDate !=null)
            purchaseUpdateDate= cloudPlayStoreModel.purchaseUpdateDate
        var purchaseEndDate: Date? =null
        if(cloudPlayStoreModel.purchaseEndDate !=null)
            purchaseEndDate= cloudPlayStoreModel.purchaseEndDate
        insertable.purchasedDate = purchasedDate
        insertable.purchaseUpdateDate = purchaseUpdateDate
        insertable.purchaseEndDate = purchaseEndDate
        insertable.subscriptionSku= cloudPlayStoreModel.subscriptionSku.toString()
        insertable.gbaNumber= cloudPlayStoreModel.gbaNumber.toString()
        playStoreManagerService.insert(insertable, Constants.DataOperationAction.CLOUD.getAction())
    }

    fun insertPocketOrderFromCloudToLocalDb(cloudPocketOrder:PocketOrder)
    {
        var insertablePocketOrder= PocketOrder()

        // The 0 is always replaced by the parsed id on the next line.
        var id = 0L
        id=cloudPocketOrder.id.toString().toLong()

        insertablePocketOrder.id=id

        var customerHistoryId= cloudPocketOrder.customerHistoryId.toString().toLong()
        insertablePocketOrder.customerHistoryId=customerHistoryId

        var orderId = cloudPocketOrder.orderId.toString().toLong()
        insertablePocketOrder.orderId=orderId

        // messenger and status are copied by reference without parsing, so null passes through
        // unchanged.
        var messenger= cloudPocketOrder.messenger
        insertablePocketOrder.messenger=messenger

        var status= cloudPocketOrder.status
        insertablePocketOrder.status=status

        var selectedAddress = cloudPocketOrder.selectedAddress.toString().toLong()
        insertablePocketOrder.selectedAddress=selectedAddress

        var selectedPhone = cloudPocketOrder.selectedPhone.toString().toInt()
        insertablePocketOrder.selectedPhone=selectedPhone

        // A pocket order takes the table of its parent order, judged by that order's created time.
        // The live orders are searched first, then the archive. If the order is in neither,
        // nothing is inserted.
        if(getSystemStatusService().systemStatus.endOfDay!=null)
        {
            if((orderService as OrderServiceImpl).getOrder(insertablePocketOrder.orderId)!=null)
            {
                if((orderService as OrderServiceImpl).getOrder(insertablePocketOrder.orderId).created.time>getSystemStatusService().systemStatus.endOfDay.time)
                {
                    getPocketOrderService().insertOnlyPocketOrder(insertablePocketOrder)
                }else{

                    getPocketOrderService().insertOnlyArchivePocketOrder(insertablePocketOrder)
                }
            }else{
                if((orderService as OrderServiceImpl).getArchiveOrder(insertablePocketOrder.orderId)!=null)
                {
                    if((orderService as OrderServiceImpl).getArchiveOrder(insertablePocketOrder.orderId).created.time>getSystemStatusService().systemStatus.endOfDay.time)
                    {
                        getPocketOrderService().insertOnlyPocketOrder(insertablePocketOrder)
                    }else{

                        getPocketOrderService().insertOnlyArchivePocketOrder(insertablePocketOrder)
                    }
                }
            }
        }else{
            if((orderService as OrderServiceImpl).getOrder(insertablePocketOrder.orderId)!=null)
            {
                if((orderService as OrderServiceImpl).getOrder(insertablePocketOrder.orderId).created.time>getSystemStatusService().systemStatus.startOfDay.time)
                {
                    getPocketOrderService().insertOnlyPocketOrder(insertablePocketOrder)
                }else{

                    getPocketOrderService().insertOnlyArchivePocketOrder(insertablePocketOrder)
                }
            }else{
                if((orderService as OrderServiceImpl).getArchiveOrder(insertablePocketOrder.orderId)!=null)
                {
                    if((orderService as OrderServiceImpl).getArchiveOrder(insertablePocketOrder.orderId).created.time>getSystemStatusService().systemStatus.startOfDay.time)
                    {
                        getPocketOrderService().insertOnlyPocketOrder(insertablePocketOrder)
                    }else{

                        getPocketOrderService().insertOnlyArchivePocketOrder(insertablePocketOrder)
                    }
                }
            }
        }
    }



    /**
     * This goes through insertOrUpdateSelection, so receiving the same id again updates the
     * existing row instead of adding a second one.
     */
    fun insertPrinterSelectionFromCloudToLocalDb(cloudPrinterSelection : PrinterSelectionModel)
    {
        val insertablePrinterSelection=PrinterSelectionModel()
        val id= cloudPrinterSelection.id.toString().toLong()
        insertablePrinterSelection.id=id
        val userId= cloudPrinterSelection.userId.toString().toLong()
        insertablePrinterSelection.userId=userId
        val deviceId= cloudPrinterSelection.deviceId.toString()
        insertablePrinterSelection.deviceId=deviceId

        // Defaults when absent: an empty connectedDeviceId and a connectedUserId of -1.
        var connectedDeviceId: String? = ""
        if(cloudPrinterSelection.connectedDeviceId!=null)
            connectedDeviceId= cloudPrinterSelection.connectedDeviceId.toString()
        insertablePrinterSelection.connectedDeviceId=connectedDeviceId

        var connectedUserId: Long? = -1L
        if(cloudPrinterSelection.connectedUserId!=null)
            connectedUserId= cloudPrinterSelection.connectedUserId.toString().toLong()
        insertablePrinterSelection.connectedUserId=connectedUserId

        var selectedTime: Date? = null
        if(cloudPrinterSelection.selectedTime!=null)
            selectedTime= cloudPrinterSelection.selectedTime
        insertablePrinterSelection.selectedTime=selectedTime
        val deviceName= cloudPrinterSelection.deviceName.toString()
        insertablePrinterSelection.deviceName=deviceName
        val type= cloudPrinterSelection.type.toString().toInt()
        insertablePrinterSelection.type=type
        val selectedPrinterType = cloudPrinterSelection.selectedPrinterType.toString()
        insertablePrinterSelection.selectedPrinterType=selectedPrinterType

        (printerSelectionService as PrinterSelectionServiceImpl).insertOrUpdateSelection(insertablePrinterSelection, Constants.DataOperationAction.CLOUD.getAction())

    }

    /**
     * Only id, orderId and state are carried over. A non-numeric value in any of them throws
     * before the insert.
     */
    fun insertRecordOrderFromCloudToLocalDb(cloudRecordOrder: RecordOrder)
    {
        var insertable= RecordOrder()
        var id=cloudRecordOrder.id.toString().toLong()
        insertable.id=id
        var orderId=cloudRecordOrder.orderId.toString().toLong()
        insertable.orderId=orderId
        var state=cloudRecordOrder.state.toString().toInt()
        insertable.state=state
        (orderService as OrderServiceImpl).insertRecordOrder(insertable, Constants.DataOperationAction.CLOUD.getAction())
    }

}
