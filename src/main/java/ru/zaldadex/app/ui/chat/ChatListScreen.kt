/*
 * Shows the user's chats as a list of cards and opens one on tap, passing its chat id and a
 * display name for the peer. ChatListScreen collects state from ChatListViewModel and reloads it
 * each time the screen resumes. It then renders an error banner and either an empty placeholder or
 * the list. ChatCard draws one entry with the peer, car, departure, booking status, last message
 * and an unread badge.
 */
package ru.zaldadex.app.ui.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.EmptyState
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.util.asDayTime
import ru.zaldadex.app.core.util.statusLabel
import ru.zaldadex.app.data.remote.ChatSummaryDto
import ru.zaldadex.app.di.appViewModel

/** «Чаты» — one chat per booking: peer, car, last message and time, unread count. */
@Composable
fun ChatListScreen(
    onOpenChat: (chatId: String, peerName: String) -> Unit,
    vm: ChatListViewModel = appViewModel { _, app -> ChatListViewModel(app.chats, app.chatSocket) },
) {
    // Collection pauses while the screen is below STARTED. The view model keeps applying socket
    // updates to its state meanwhile, and they are drawn on return.
    val state by vm.state.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Reloaded on every return to the tab, so the unread counts read in a chat are fresh.
    DisposableEffect(lifecycleOwner) {
        // The observer calls vm.load on every ON_RESUME, including the first one after the screen
        // appears. The view model's init does not call load, so this observer also starts the
        // initial load.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vm.load()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when lifecycleOwner changes, stops a screen that
        // has left composition from calling load.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Scaffold { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The banner sits above the content, and its retry calls load again.
            state.error?.let { ErrorBanner(it, Modifier.padding(Dimens.gutter), onRetry = vm::load) }
            // The placeholder shows whenever there are no chats and no load is running, including
            // after a failed load, where it appears below the banner. During a load an empty list
            // is drawn instead.
            if (state.chats.isEmpty() && !state.loading) {
                EmptyState(title = "Чатов пока нет", message = "Чат с водителем или попутчиком появится после бронирования.")
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(Dimens.gutter),
                    verticalArrangement = Arrangement.spacedBy(Dimens.gap),
                ) {
                    // Keying by chatId lets each row keep its identity when a socket message
                    // changes one chat's fields.
                    items(state.chats, key = { it.chatId }) { chat ->
                        val peer = chat.peer.firstName ?: "Собеседник"
                        // The same fallback name is shown on the card and passed on to the chat
                        // screen, so a peer without a first name appears as «Собеседник» in both
                        // places.
                        ChatCard(chat, peer) { onOpenChat(chat.chatId, peer) }
                    }
                }
            }
        }
    }
}

/**
 * One chat entry as a bordered surface that is clickable as a whole; the peer is the display name
 * already resolved by the caller.
 */
@Composable
private fun ChatCard(chat: ChatSummaryDto, peer: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusCard),
        color = MaterialTheme.colorScheme.surfaceContainerLowest,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.padding(Dimens.gutter), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text(peer, style = MaterialTheme.typography.titleMedium)
                // The time appears only when the chat has a last message time.
                chat.lastMessageAt?.let {
                    Text(asDayTime(it), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
            // A null vehicle is dropped from the line: with a car it reads vehicle · departure ·
            // status, and without one only departure · status.
            Text(
                listOfNotNull(chat.vehicle, "${asDayTime(chat.departureAt)} · ${statusLabel(chat.bookingStatus)}").joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                // A missing last message shows a fixed placeholder, and any preview is cut to one
                // line so the badge keeps its place.
                Text(
                    chat.lastMessage ?: "Сообщений пока нет",
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The badge shows only for a positive unread count.
                if (chat.unread > 0) Badge { Text("${chat.unread}") }
            }
        }
    }
}
