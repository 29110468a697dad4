package com.fenmeria.chat

import androidx.recyclerview.widget.LinearLayoutManager

import com.fenmeria.cloud.dagger.MainApplication

/** The chat's message list: one vertical column. */
class ChatLayoutManager : LinearLayoutManager(MainApplication.appContext)
