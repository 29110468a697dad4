/*
 * Inflates the main screen layout and gathers its child views into one holder, failing at once if
 * any required child is absent. inflate is the only shown way to build one: it inflates the
 * layout, looks up nine child IDs in a fixed order, and passes seven of those views plus the root
 * to the constructor. The linear layout and toolbar lookups only check that those views exist and
 * are not kept in fields. getRoot returns the root so a caller can set it as the screen's content.
 */
package com.fenmeria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bupos.R;

import kotlin.math.MathKt;

/**
 * Each field is final and set once in the constructor, so the holder never changes after inflate
 * returns it.
 */
public final class ActivityMainBinding {

    public final RelativeLayout rootView;


    public final ImageView addMessageImageView;

    public final ImageButton imgBack;

    public final EditText messageEditText;

    public final RecyclerView messageRecyclerView;

    public final ProgressBar progressBar;

    public final ImageView sendButton;

    public final TextView txtTitle;


    public ActivityMainBinding(RelativeLayout rootView, ImageView addMessageImageView, ImageButton imgBack, EditText messageEditText, RecyclerView messageRecyclerView, ProgressBar progressBar, ImageView sendButton, TextView txtTitle) {

        this.rootView = rootView;

        this.addMessageImageView = addMessageImageView;

        this.imgBack = imgBack;

        this.messageEditText = messageEditText;

        this.messageRecyclerView = messageRecyclerView;

        this.progressBar = progressBar;

        this.sendButton = sendButton;

        this.txtTitle = txtTitle;

    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {

        // Inflating with a null parent and attachToRoot false returns the layout's own root,
        // unattached and with no layout params taken from a container.
        View rootView = inflater.inflate(R.layout.activity_main, null, false);

        // The body of this method is generated in a way you would not otherwise write.

        // This is done to optimize the compiled bytecode for size and performance.

        int id;

        // Each lookup first stores its ID in id, so breaking out of this block leaves id naming
        // the view that was missing. For example, if the toolbar lookup returns null, id holds
        // R.id.my_toolbar and the exception names that resource. Because the lookups run in order,
        // only the first missing view is reported.
        missingId:
        {

            id = R.id.addMessageImageView;

            ImageView addMessageImageView = MathKt.findChildViewById(R.id.addMessageImageView, rootView);

            if (addMessageImageView == null) {

                break missingId;

            }

            id = R.id.imgBack;
            ImageButton imgBack = MathKt.findChildViewById(R.id.imgBack, rootView);
            if (imgBack == null) {

                break missingId;

            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = MathKt.findChildViewById(R.id.linearLayout, rootView);
            if (linearLayout == null) {

                break missingId;

            }

            id = R.id.messageEditText;
            EditText messageEditText = MathKt.findChildViewById(R.id.messageEditText, rootView);
            if (messageEditText == null) {

                break missingId;

            }

            id = R.id.messageRecyclerView;
            RecyclerView messageRecyclerView = MathKt.findChildViewById(R.id.messageRecyclerView, rootView);
            if (messageRecyclerView == null) {

                break missingId;

            }

            id = R.id.my_toolbar;
            Toolbar myToolbar = MathKt.findChildViewById(R.id.my_toolbar, rootView);
            if (myToolbar == null) {

                break missingId;

            }

            id = R.id.progressBar;
            ProgressBar progressBar = MathKt.findChildViewById(R.id.progressBar, rootView);
            if (progressBar == null) {

                break missingId;

            }

            id = R.id.sendButton;
            ImageView sendButton = MathKt.findChildViewById(R.id.sendButton, rootView);
            if (sendButton == null) {

                break missingId;

            }

            id = R.id.txtTitle;
            TextView txtTitle = MathKt.findChildViewById(R.id.txtTitle, rootView);
            if (txtTitle == null) {

                break missingId;

            }

            // The cast requires the layout's root element to be a RelativeLayout; any other root
            // type fails here with a ClassCastException.
            return new ActivityMainBinding((RelativeLayout) rootView, addMessageImageView, imgBack, messageEditText, messageRecyclerView, progressBar, sendButton, txtTitle);

        }

        // Reached only through a break; getResourceName turns the recorded ID into a resource name
        // for the exception message.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: ".concat(missingId));

    }

}
