package com.fenmeria.activity.report

import android.os.Handler
import android.os.Looper
import android.os.Message
import org.slf4j.LoggerFactory

/*
 * The report screen's card handlers (handlerCard1..6 of ReportFragment): each card's task signals
 * its handler on the main thread when the card's data is ready (Constants.ProgressType, e.g.
 * REPORTCARD2 from SalesChartTask, REPORTCARD5 from ProfitChartTask). They are made without the
 * fragment, so they only take the signal and note it; the tasks have already drawn the card.
 */

private val cardLog = LoggerFactory.getLogger("ReportFragment")

/** Notes that the given card's data is ready. */
open class ReportCardHandler(private val card: Int) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        cardLog.info("report card {} ready ({})", card, msg.what)
    }
}

/** handlerCard3. */
class MostSoldCardHandler : ReportCardHandler(3)

/** handlerCard1. */
class PaymentTypesCardHandler : ReportCardHandler(1)

/** handlerCard2. */
class SalesChartCardHandler : ReportCardHandler(2)

/** handlerCard4. */
class UserSalesCardHandler : ReportCardHandler(4)

/** handlerCard5. */
class ProfitChartCardHandler : ReportCardHandler(5)

/** handlerCard6. */
class CriticalStockCardHandler : ReportCardHandler(6)
