package com.fenmeria.cloud.services

import android.app.Service
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Expense
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.ExpenseService
import com.fenmeria.services.ExpenseServiceImpl
import java.util.Date

/**
 * Copies customers, customer histories and expenses that arrived from the cloud into local
 * copies and stores them in the local database.
 */
class GetCloudDataServiceForeground : Service() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var expenseService: ExpenseService

    /**
     * Builds a new local Customer field by field rather than storing the cloud object, and inserts
     * it tagged with the CLOUD action.
     */
    fun insertCustomerFromCloudToLocalDb(customer: Customer) {

        val customerLocal = Customer()
        // Ids pass through toString(), so a null id becomes the text "null". toLong() then throws
        // NumberFormatException instead of falling back to a default.
        customerLocal.id = customer.id.toString().toLong()

        if (customer.name != null) {
            customerLocal.name = customer.name!!
        } else {
            customerLocal.name = ""
        }

        // Unlike name and phone, a null country code is not defaulted: the !! throws
        // NullPointerException and nothing is inserted.
        customerLocal.countryCode = customer.countryCode!!

        if (customer.phone != null) {
            customerLocal.phone = customer.phone!!
        } else {
            customerLocal.phone = ""
        }

        if (customer.email != null) {
            customerLocal.email = customer.email!!
        } else {
            // Email, index and note stay null when absent, while name, phone and uid fall back to
            // "".
            customerLocal.email = null
        }

        if (customer.index != null) {
            customerLocal.index = customer.index!!
        } else {
            customerLocal.index = null
        }

        if (customer.note != null) {
            customerLocal.note = customer.note!!
        } else {
            customerLocal.note = null
        }

        if (customer.uid != null) {
            customerLocal.uid = customer.uid!!
        } else {
            customerLocal.uid = ""
        }

        // With a null address list, the new local customer keeps whatever list Customer() starts
        // with.
        if (customer.customerAddressList != null) {
            val customerAddressLocalList = ArrayList<Customer.CustomerAddress>()
            for (customerAddress in customer.customerAddressList) {
                val customerAddressLocal = Customer.CustomerAddress()
                customerAddressLocal.id = customerAddress.id.toString().toLong()
                customerAddressLocal.customerId = customerAddress.customerId.toString().toLong()
                customerAddressLocal.addressType = customerAddress.addressType.toString().toInt()
                // The address fields other than the description are not null-checked, so a null
                // value is stored as the text "null".
                customerAddressLocal.addressTitle = customerAddress.addressTitle.toString()
                customerAddressLocal.address = customerAddress.address.toString()
                if (customerAddress.addressDescription != null) {
                    customerAddressLocal.addressDescription = customerAddress.addressDescription.toString()
                } else {
                    customerAddressLocal.addressDescription = ""
                }
                customerAddressLocal.phone = customerAddress.phone.toString()
                customerAddressLocal.countryCode = customerAddress.countryCode.toString()

                customerAddressLocalList.add(customerAddressLocal)
            }
            customerLocal.customerAddressList = customerAddressLocalList
        }

        (customerService as CustomerServiceImpl).insert(
            customerLocal, Constants.DataOperationAction.CLOUD.action
        )
    }

    /**
     * Same copy-then-insert as for customers, but the insert takes no action tag.
     */
    fun insertCustomerHistoryFromCloudToLocalDb(customerHistory: CustomerHistory) {

        val customerHistoryLocal = CustomerHistory()

        customerHistoryLocal.historyId = customerHistory.historyId.toString().toLong()
        customerHistoryLocal.customerId = customerHistory.customerId.toString().toLong()

        if (customerHistory.name != null) {
            customerHistoryLocal.name = customerHistory.name.toString()
        } else {
            customerHistoryLocal.name = ""
        }

        if (customerHistory.phone != null) {
            customerHistoryLocal.phone = customerHistory.phone.toString()
        } else {
            customerHistoryLocal.phone = ""
        }

        customerHistoryLocal.countryCode = customerHistory.countryCode.toString()

        if (customerHistory.email != null) {
            customerHistoryLocal.email = customerHistory.email!!
        } else {
            customerHistoryLocal.email = null
        }

        if (customerHistory.note != null) {
            customerHistoryLocal.note = customerHistory.note!!
        } else {
            customerHistoryLocal.note = null
        }

        if (customerHistory.uid != null) {
            customerHistoryLocal.uid = customerHistory.uid!!
        } else {
            // Here a missing uid stays null, whereas a customer's missing uid becomes "".
            customerHistoryLocal.uid = null
        }

        if (customerHistory.customerAddressHistoryList != null) {
            val customerAddressHistoryLocalList =
                ArrayList<CustomerHistory.CustomerAddressHistory>()
            for (customerAddressHistory in customerHistory.customerAddressHistoryList) {
                val customerAddressHistoryLocal = CustomerHistory.CustomerAddressHistory()

                customerAddressHistoryLocal.hid = customerAddressHistory.hid.toString().toLong()
                customerAddressHistoryLocal.customerAddressId =
                    customerAddressHistory.customerAddressId.toString().toLong()
                customerAddressHistoryLocal.customerHistoryId =
                    customerAddressHistory.customerHistoryId.toString().toLong()
                customerAddressHistoryLocal.customerId = customerAddressHistory.customerId.toString().toLong()
                customerAddressHistoryLocal.addressType = customerAddressHistory.addressType.toString().toInt()
                customerAddressHistoryLocal.addressTitle = customerAddressHistory.addressTitle.toString()
                customerAddressHistoryLocal.address = customerAddressHistory.address.toString()
                if (customerAddressHistory.addressDescription != null) {
                    customerAddressHistoryLocal.addressDescription =
                        customerAddressHistory.addressDescription.toString()
                } else {
                    customerAddressHistoryLocal.addressDescription = ""
                }
                customerAddressHistoryLocal.phone = customerAddressHistory.phone.toString()
                customerAddressHistoryLocal.countryCode = customerAddressHistory.countryCode.toString()

                customerAddressHistoryLocalList.add(customerAddressHistoryLocal)
            }
            customerHistoryLocal.customerAddressHistoryList = customerAddressHistoryLocalList
        }

        (customerService as CustomerServiceImpl).insertCustomerHistory(customerHistoryLocal)
    }

    /**
     * Copies the expense, then stores it live or in the archive depending on its date.
     */
    fun insertExpenseFromCloudToLocalDb(expense: Expense) {

        val expenseLocal = Expense()
        expenseLocal.id = expense.id.toString().toLong()

        if (expense.name != null) {
            expenseLocal.name = expense.name!!
        } else {
            expenseLocal.name = ""
        }

        // A null date skips both boundary checks and always goes to the live table.
        val date: Date? = if (expense.date != null) expense.date else null
        expenseLocal.date = date

        // The amount goes through its text form, so a null or non-numeric value throws
        // NumberFormatException.
        expenseLocal.amount = expense.amount.toString().toDouble()

        if (expense.note != null) {
            expenseLocal.note = expense.note!!
        } else {
            // A missing expense note becomes "", while customer and history notes stay null.
            expenseLocal.note = ""
        }

        // A null type throws NullPointerException before any insert happens.
        expenseLocal.type = expense.type!!

        expenseLocal.typecode = expense.typecode.toString().toInt()

        expenseLocal.paymentStatus = expense.paymentStatus.toString().toInt()

        expenseLocal.notificationStatus = expense.notificationStatus.toString().toInt()

        // Expenses dated after the current day boundary go to the live table, older ones to the archive
        if (date != null) {
            if (systemStatusService.systemStatus.endOfDay != null) {
                // The comparison is strict, so an expense dated exactly at the boundary goes to
                // the archive, not the live table.
                if (date.time > systemStatusService.systemStatus.endOfDay.time) {//tarih kontrolleri yapılıyor
                    (expenseService as ExpenseServiceImpl).insert(
                        expenseLocal, Constants.DataOperationAction.CLOUD.action
                    )
                } else {
                    (expenseService as ExpenseServiceImpl).insertArchive(expenseLocal)
                }
            } else {
                // When no end of day is set, the start of day is the boundary instead. For
                // example, with a start of day at 08:00, an expense at 07:59 is archived and one
                // at 08:01 goes live.
                if (date.time > systemStatusService.systemStatus.startOfDay.time) {
                    (expenseService as ExpenseServiceImpl).insert(
                        expenseLocal, Constants.DataOperationAction.CLOUD.action
                    )
                } else {
                    (expenseService as ExpenseServiceImpl).insertArchive(expenseLocal)
                }
            }
        } else {
            (expenseService as ExpenseServiceImpl).insert(
                expenseLocal, Constants.DataOperationAction.CLOUD.action
            )
        }
    }
}
