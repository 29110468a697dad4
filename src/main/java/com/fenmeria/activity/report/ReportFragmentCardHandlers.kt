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
class ReportFragment14 : ReportCardHandler(3)

/** handlerCard1. */
class ReportFragment15 : ReportCardHandler(1)

/** handlerCard2. */
class ReportFragment16 : ReportCardHandler(2)

/** handlerCard4. */
class ReportFragment17 : ReportCardHandler(4)

/** handlerCard5. */
class ReportFragment18 : ReportCardHandler(5)

/** handlerCard6. */
class ReportFragment19 : ReportCardHandler(6)
