package ru.zaldadex.app.data.remote

/** Один кандидат на API сервер — куда стучаться и под каким названием показывать в UI. */
data class ServerCandidate(val label: String, val origin: String)
