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

/** handlerCard3. */
class ReportFragment14 : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        cardLog.info("report card 3 ready ({})", msg.what)
    }
}

/** handlerCard1. */
class ReportFragment15 : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        cardLog.info("report card 1 ready ({})", msg.what)
    }
}

/** handlerCard2. */
class ReportFragment16 : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        cardLog.info("report card 2 ready ({})", msg.what)
    }
}

/** handlerCard4. */
class ReportFragment17 : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        cardLog.info("report card 4 ready ({})", msg.what)
    }
}

/** handlerCard5. */
class ReportFragment18 : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        cardLog.info("report card 5 ready ({})", msg.what)
    }
}

/** handlerCard6. */
class ReportFragment19 : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        cardLog.info("report card 6 ready ({})", msg.what)
    }
}
