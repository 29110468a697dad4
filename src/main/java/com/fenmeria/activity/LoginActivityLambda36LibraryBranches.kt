/*
 * Runs one fixed action picked by classId, casting the two constructor arguments to the types that
 * branch needs. Branches 1 to 4 pass the arguments straight on to static methods of Firestore's
 * ActivityScope and FirestoreClient. Branch 22 shows a connection error dialog on a
 * QuickOrderFragment when a TextView's text contains the tableOrderInfo string. Branch 23 turns a
 * scanned Barcode into a meal in the quick-order cart, gated by AppData.isWaiting and
 * AppData.barcodeTimer. A classId with no branch does nothing.
 */
package com.fenmeria.activity

import android.app.Activity
import android.app.AlertDialog
import android.widget.TextView
import android.widget.Toast
import com.bupos.R
import com.fenmeria.model.AppData
import com.fenmeria.util.Util
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.ActivityScope
import com.google.firebase.firestore.core.FirestoreClient
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.vision.barcode.Barcode
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.quickorder.QuickOrderFragmentLambda6
import com.fenmeria.activity.quickorder.QuickOrderFragment6Lambda0
import com.fenmeria.services.MealServiceImpl
import android.media.MediaPlayer
import android.os.Handler
import android.util.Log
import java.util.Locale

/**
 * The branches of LoginActivityLambda36 that stay out of the build (this file is in
 * build/excluded.txt): 1-4 call private synthetics of Firestore's client and activity scope
 * (firestore is not served; its local stand-in has no such internals); 22-24 are the quick
 * order's connection-lost dialog and barcode scanner of another version (QuickOrderFragment in
 * the tree has no mListener, scanner views or barcode cart entry). Nothing in the app builds the
 * runnable with these classIds.
 */
internal class LoginActivityLambda36LibraryBranches(
    val classId: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    override fun run() {
        // Each branch returns right after its work, so one call runs at most one branch.
        when (classId) {
            1 -> {
                // A cast throws ClassCastException if first or second is not the expected type,
                // and every branch below casts the same way.
                ActivityScope.`$r8$lambda$wLnZBECuKZS90BbpvDm3zkqlOmQ`(first as Activity, second as Runnable)
                return
            }
            2 -> {
                FirestoreClient.`$r8$lambda$blDjHytEgj5zVAVLNe0gNnMwXqg`(
                    first as FirestoreClient,
                    second as TaskCompletionSource<Void?>
                )
                return
            }
            3 -> {
                FirestoreClient.`$r8$lambda$j1JE82KmLrHLf1BhGrmWDz95I0g`(first as FirestoreClient, second as User)
                return
            }
            4 -> {
                val firestoreClient = first as FirestoreClient
                FirestoreClient.`$r8$lambda$YcyIzI3IVcnGLoXMAyQbqAb9Mgk`(second as List<Nothing>, firestoreClient)
                return
            }
            22 -> {
                val quickOrderFragment = first as QuickOrderFragment
                val textView6 = second as TextView
                // A null text becomes the literal "null", so the contains check below fails
                // instead of throwing.
                val charSequence = if (textView6.getText() != null) textView6.getText()
                    .toString() else "null"
                val string = LoginActivity.getStringResources().getString(R.string.tableOrderInfo)
                // Both sides are lowercased with the default locale, so a text holding the
                // resource's words in upper case still matches.
                if (charSequence.lowercase(Locale.getDefault())
                        .contains(string.lowercase(Locale.getDefault()))
                ) {
                    val builder6 = AlertDialog.Builder(quickOrderFragment.requireContext())
                    builder6.setTitle(quickOrderFragment.getString(R.string.activity_main_connecterr))
                    builder6.setMessage(quickOrderFragment.getString(R.string.connection_error_message))
                    // The dialog is not cancelable, so the user must pick OK
                    // (QuickOrderFragmentLambda6 id 5) or try again (id 6).
                    builder6.setCancelable(false)
                    builder6.setPositiveButton(
                        quickOrderFragment.getString(R.string.ok),
                        QuickOrderFragmentLambda6(quickOrderFragment, 5)
                    )
                    builder6.setNegativeButton(
                        quickOrderFragment.getString(R.string.tryagain),
                        QuickOrderFragmentLambda6(quickOrderFragment, 6)
                    )
                    val create6 = builder6.create()
                    // Showing a dialog on a finishing or destroyed activity fails with a window
                    // error, so it is shown only while the activity is alive.
                    if (!quickOrderFragment.requireActivity()
                            .isFinishing() && !quickOrderFragment.requireActivity().isDestroyed()
                    ) {
                        create6.show()
                    }
                } else {
                    // When the text does not match, only a debug log line is written and nothing
                    // is shown.
                    Log.d(
                        "onConnectionStateChanged2",
                        "Başlık eşleşmedi. Hiçbir işlem yapılmadı."
                    )
                }
                return
            }
            23 -> {
                val quickOrderFragment2 = first as QuickOrderFragment
                val barcode = second as Barcode
                val logger = QuickOrderFragment.logger
                // The meal service, cart and scanner views come from the listener's outer
                // fragment, not from quickOrderFragment2 itself.
                val quickOrderFragment6 = quickOrderFragment2.mListener!!.outer
                // The first scan is handled here and sets isWaiting to true; while it stays true,
                // scans take the delayed path at the end instead.
                if (!AppData.isWaiting) {
                    try {
                        val mealFromBarcode = (quickOrderFragment6.mealService as MealServiceImpl).getMealFromBarcode(
                            barcode.rawValue
                        )
                        // A null result means no meal has this barcode. The user then sees the raw
                        // value with the barcodenoMeal text, and the cart is unchanged.
                        if (mealFromBarcode != null) {
                            logger!!.userAction("BARKOD OKUTULDU: " + mealFromBarcode.getMealName() + " (" + barcode.rawValue + ")")
                            Toast.makeText(
                                quickOrderFragment6.context,
                                barcode.rawValue,
                                Toast.LENGTH_SHORT
                            ).show()
                            quickOrderFragment6.quickOrderCartPresenter!!.addItemFromBarcode(
                                mealFromBarcode
                            )
                            // In single-scan mode the scanner is closed after one hit by clicking
                            // its back view.
                            if (AppData.isSingleScan) {
                                quickOrderFragment6.llScannerBack.performClick()
                            }
                        } else {
                            logger!!.userAction("BARKOD BULUNAMADI: (" + barcode.rawValue + ")")
                            Toast.makeText(
                                quickOrderFragment6.context,
                                barcode.rawValue + " " + quickOrderFragment6.getString(R.string.barcodenoMeal),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        val mediaPlayer = MediaPlayer()
                        // Beep failures are caught and logged here, so they do not skip setting
                        // isWaiting below.
                        try {
                            if (mediaPlayer.isPlaying) {
                                mediaPlayer.stop()
                                mediaPlayer.release()
                            } else {
                                mediaPlayer.release()
                            }
                            val create7 = MediaPlayer.create(quickOrderFragment6.context, R.raw.beep)
                            create7.setVolume(1.0f, 1.0f)
                            // The completion listener releases the player once the beep has
                            // played.
                            create7.setOnCompletionListener { it.release() }
                            create7.start()
                        } catch (e7: Exception) {
                            logger!!.recordException("playBeep", Util.getErrorMsg(e7), e7)
                        }
                        AppData.isWaiting = true
                        return
                    } catch (th: Throwable) {
                        // Any other failure is logged, and isWaiting keeps its value, so the next
                        // scan is handled again.
                        logger!!.recordException("onCreateView", Util.getErrorMsg(th) as String, th)
                        return
                    }
                }
                // barcodeTimer is in seconds; for example, 2 posts QuickOrderFragment6Lambda0(0)
                // after 2000 ms. The no-argument Handler binds to the calling thread's looper.
                Handler().postDelayed(
                    QuickOrderFragment6Lambda0(0),
                    AppData.barcodeTimer * 1000L
                )
                return
            }
            24 -> {
                (first as QuickOrderFragment).mListener!!.javaClass
                return
            }
        }
    }
}
