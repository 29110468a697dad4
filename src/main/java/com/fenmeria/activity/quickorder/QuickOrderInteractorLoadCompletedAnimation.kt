/*
 * Runnable that loads the R.raw.completed resource into the given ImageView with Glide, tied to
 * the application context rather than the activity. For classId 0 and every unlisted classId, the
 * load is skipped once the activity is finishing; classId 1 loads without that check.
 */
package com.fenmeria.activity.quickorder

import android.app.Activity
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bupos.R

class QuickOrderInteractorLoadCompletedAnimation(private val activity: Activity, private val imageView: ImageView, private val classId: Int) : Runnable {
    override fun run() {
        when(classId){
            0 ->{
                if (!activity.isFinishing) {
                    Glide.with(activity.applicationContext).load(R.raw.completed).into(imageView)
                }
            }
            1 ->{
                Glide.with(activity.applicationContext).load(R.raw.completed).into(imageView)
            }
            else ->{
                if (!activity.isFinishing) {
                    Glide.with(activity.applicationContext).load(R.raw.completed).into(imageView)
                }
            }
        }

    }
}
