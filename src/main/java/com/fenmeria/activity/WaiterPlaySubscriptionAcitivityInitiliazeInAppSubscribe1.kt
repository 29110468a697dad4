/*
 * Connects the billing client, loads the waiter subscription products, keeps only ids found in the
 * monthly or yearly order lists, and picks a starting plan before binding the option cards on the
 * main thread. The products are sorted by their position in monthlyPlanOrder followed by
 * yearlyPlanOrder and stored in billingProductsById, which the selection logic then reads. Any
 * failed connection, error response, empty list or thrown exception ends in showGenericError.
 */
package com.fenmeria.activity

import com.fenmeria.googlePlayBilling.service.BillingOperator
import com.fenmeria.model.Constants

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WaiterPlaySubscriptionAcitivity.initiliazeInAppSubscribe() {
    try {
        billingOperator = BillingOperator.getBillingOperatorInstance(applicationContext, this)!!
        val connectionFuture = billingOperator!!.startBillingClientConnection(
            applicationContext,
            this,
        )
        // The result is read twice; a null result makes the !! throw, and the catch below turns
        // that into the generic error.
        if (connectionFuture.get()!!.errorOccured == true ||
            connectionFuture.get()!!.result != true
        ) {
            showGenericError()
            return
        }

        val productListResponse = billingOperator!!.billingWaiterProductList.get()
        if (productListResponse?.errorOccured == true || productListResponse?.result == null) {
            showGenericError()
            return
        }

        val sortedProducts = productListResponse.result
            .filterNotNull()
            .filter {
                // The sort key is the index in the concatenated list, so with monthly [A, B] and
                // yearly [C], C gets index 2 and sorts after B.
                it.productDetails?.productId in monthlyPlanOrder ||
                    it.productDetails?.productId in yearlyPlanOrder
            }.sortedWith(compareBy { (monthlyPlanOrder + yearlyPlanOrder).indexOf(it.productDetails?.productId) })

        if (sortedProducts.isEmpty()) {
            showGenericError()
            return
        }

        billingProductsById = sortedProducts.associateBy { it.productDetails!!.productId }

        // Preselect the active plan, otherwise fall back to the first available plan in order of preference
        val activePlanId = findActivePlanId()
        if (activePlanId != null) {
            // isYearlySelected comes from whether any yearly product was loaded, not from
            // activePlanId itself.
            isYearlySelected = yearlyPlanOrder.any { billingProductsById.containsKey(it) }
            selectedPlanSlot = getPlanSlotForProduct(activePlanId)
        } else if (billingProductsById.containsKey(Constants.ReposSubScriptions.WAITER_5_YEARLY.description)) {
            isYearlySelected = true
            // When WAITER_5_YEARLY is loaded, it is preselected through the WAITER_5 slot with the
            // yearly toggle on.
            selectedPlanSlot = Constants.ReposSubScriptions.WAITER_5.description
        } else {
            val firstYearlyPlanId = yearlyPlanOrder.firstOrNull { it in billingProductsById }
            if (firstYearlyPlanId != null) {
                isYearlySelected = true
                selectedPlanSlot = getPlanSlotForProduct(firstYearlyPlanId)
            } else if (billingProductsById.containsKey(Constants.ReposSubScriptions.WAITER_5.description)) {
                isYearlySelected = false
                selectedPlanSlot = Constants.ReposSubScriptions.WAITER_5.description
            } else {
                val firstMonthlyPlanId = monthlyPlanOrder.firstOrNull { it in billingProductsById }
                if (firstMonthlyPlanId != null) {
                    isYearlySelected = false
                    selectedPlanSlot = firstMonthlyPlanId
                } else {
                    // isYearlySelected keeps its previous value here.
                    selectedPlanSlot = getPlanSlotForProduct(sortedProducts.first().productDetails!!.productId)
                }
            }
        }

        // UI work runs on the main dispatcher, and the selection state is fully set before
        // binding.
        withContext(Dispatchers.Main) {
            bindOptionCards()
            bindComparisonRows()
            updateSelectionUi()
            showLoading(false)
        }
    } catch (e: Exception) {
        log.error("initiliazeInAppSubscribe Error ${e.message}", e)
        showGenericError()
    }
}
