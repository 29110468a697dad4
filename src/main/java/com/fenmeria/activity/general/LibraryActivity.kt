package com.fenmeria.activity.general

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bupos.R

/**
 * The about box's library page (opened from the help screen's about dialog): the open-source
 * libraries the app is built with. Back closes it.
 */
class LibraryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library)
        findViewById<TextView>(R.id.txtLibraryTitle).text = getString(R.string.library_title)
        findViewById<ListView>(R.id.lvLibraries).adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            resources.getStringArray(R.array.library_names)
        )
        findViewById<ImageButton>(R.id.imgLibraryBack).setOnClickListener { finish() }
    }
}
