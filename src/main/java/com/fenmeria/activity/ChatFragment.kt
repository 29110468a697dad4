package com.fenmeria.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.fenmeria.model.AppData
import com.fenmeria.util.GuiUtil

/**
 * The chat page the cashier screen's new-message dialog shows: it hands over to the support chat
 * screen (ChatActivity) and leaves the screen's frame as it was.
 */
class ChatFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onStart() {
        super.onStart()
        GuiUtil.openChatActivity(requireActivity(), AppData.mainApplication.component.settingsService)
        parentFragmentManager.popBackStack()
    }
}
