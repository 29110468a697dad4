package com.fenmeria.activity.quickorder

import androidx.fragment.app.FragmentActivity

import com.fenmeria.activity.tableorders.TableOrdersInteractor
import com.fenmeria.activity.tableorders.TableOrdersPresenter
import com.fenmeria.model.AppData
import com.fenmeria.model.Customer
import com.fenmeria.util.customerutil.CustomerPicker

import java.util.concurrent.atomic.AtomicReference

/**
 * The customer chosen for a lending (veresiye) payment of a table order (classId 1): kept in the
 * two references and in AppData.customer; the picker closes and the lending is offered for
 * confirmation.
 */
class TableLendingCustomerPickedListener(
    private val interactor: TableOrdersInteractor,
    private val customerReference: AtomicReference<Any?>,
    private val addressReference: AtomicReference<Any?>,
    private val activity: FragmentActivity,
    private val presenter: TableOrdersPresenter,
    private val picker: CustomerPicker,
    private val classId: Int
) : CustomerPicker.Listener {

    override fun onCustomerPicked(customer: Customer?, customerAddress: Customer.CustomerAddress?, index: Int) {
        customerReference.set(customer)
        addressReference.set(customerAddress)
        picker.dismiss()
        if (customer != null) {
            interactor.log.info("lending customer picked: " + customer.id)
            AppData.customer = customer
            presenter.confirmLendOrder(activity, customer, presenter.tableOrdersView.orderData)
        }
    }
}
