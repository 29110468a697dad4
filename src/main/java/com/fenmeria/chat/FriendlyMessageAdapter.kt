/*
 * Shows the support chat's messages, with FirebaseRecyclerAdapter keeping the list in step with
 * the query given in the options. This class only inflates item_friendly_message for each row and
 * binds one FriendlyMessage to its views. Image messages get a click listener that is given the
 * message and this adapter.
 */
package com.fenmeria.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bupos.R
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.fenmeria.activity.KitchenUserActivityClickListener

/**
 * The messages of the support chat, as the options' query holds them: who wrote each one and its
 * text, or its picture, which opens large (ShowImageDialog) when tapped. The sender's name is
 * left out on this user's own messages.
 */
class FriendlyMessageAdapter(
    options: FirebaseRecyclerOptions<FriendlyMessage>,
    private val currentUserName: String?,
    val fragmentManager: FragmentManager?
) : FirebaseRecyclerAdapter<FriendlyMessage, FriendlyMessageAdapter.MessageViewHolder>(options) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_friendly_message, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, model: FriendlyMessage) {
        // Compared by display name, so any sender whose name equals currentUserName gets a blank
        // name, as does a null name.
        holder.messengerTextView.text = if (model.name != null && model.name != currentUserName) model.name else ""
        // Text wins: a message with both text and an image URL shows only its text.
        if (model.text != null) {
            holder.messageTextView.text = model.text
            holder.messageTextView.visibility = View.VISIBLE
            holder.messageImageView.visibility = View.GONE
        } else if (model.imageUrl != null) {
            holder.messageTextView.visibility = View.GONE
            holder.messageImageView.visibility = View.VISIBLE
            // Glide loads the picture asynchronously into the view, scoped to the view's context.
            Glide.with(holder.messageImageView.context).load(model.imageUrl).into(holder.messageImageView)
            // The listener is set again at each bind, so a recycled view acts on the message bound
            // now and not an earlier one.
            holder.messageImageView.setOnClickListener(KitchenUserActivityClickListener(28, model, this))
        }
    }

    /**
     * The three views are looked up once per holder, not at every bind.
     */
    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val messengerTextView: TextView = view.findViewById(R.id.messengerTextView)
        val messageTextView: TextView = view.findViewById(R.id.messageTextView)
        val messageImageView: ImageView = view.findViewById(R.id.messageImageView)
    }
}
