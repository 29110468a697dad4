package com.fenmeria.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bupos.R

/**
 * Shows one chat picture large: the title comes from the "dialogTitle" argument, the picture from
 * imageUrl, which the caller sets before showing the dialog.
 */
class ShowImageDialog : DialogFragment() {

    var imageUrl: String = ""

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imageUrl", imageUrl)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        savedInstanceState?.getString("imageUrl")?.let { imageUrl = it }
        val view = inflater.inflate(R.layout.dialog_show_image, container, false)
        view.findViewById<TextView>(R.id.txtShowImageTitle).text = arguments?.getString("dialogTitle") ?: ""
        Glide.with(this).load(imageUrl).into(view.findViewById<ImageView>(R.id.imgShowImage))
        return view
    }
}
