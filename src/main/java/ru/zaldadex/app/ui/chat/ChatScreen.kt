/*
 * Displays one chat conversation with a top bar, a scrolling list of message bubbles and a bottom
 * input row. ChatScreen collects ChatState from ChatViewModel and asks it to open the chat
 * whenever chatId changes. It forwards draft edits and send taps to the view model and scrolls to
 * the last message as the list grows. MessageBubble draws one message, placed according to whether
 * the user sent it.
 */
package ru.zaldadex.app.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.util.asTime
import ru.zaldadex.app.data.remote.MessageDto
import ru.zaldadex.app.di.appViewModel

/** One chat: messages (own on the right), polled and pushed live; a draft field and «Отправить». */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    chatId: String,
    peerName: String,
    onClose: () -> Unit,
    vm: ChatViewModel = appViewModel { _, app -> ChatViewModel(app.chats, app.chatSocket) },
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // Keyed on chatId, so open runs once per chat id rather than on every recomposition, and runs
    // again if the same screen is shown for another chat.
    LaunchedEffect(chatId) { vm.open(chatId) }
    // Keeps the newest message in view as messages arrive.
    LaunchedEffect(state.messages.size) {
        // Keyed on the count, so it reruns only when the number of messages changes; with 12
        // messages it jumps to index 11 without animation. The guard avoids asking for index -1 on
        // an empty list.
        if (state.messages.isNotEmpty()) listState.scrollToItem(state.messages.size - 1)
    }

    // The input row is in the Scaffold bottom bar with imePadding, so it rises above the on-screen
    // keyboard. The Scaffold padding keeps the list clear of both bars.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(peerName) },
                navigationIcon = {
                    IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
            )
        },
        bottomBar = {
            Row(
                Modifier.fillMaxWidth().imePadding().padding(Dimens.gapSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field is controlled by state.draft: each keystroke goes to vm.onDraft, and
                // the text changes only once state.draft does.
                OutlinedTextField(
                    value = state.draft,
                    onValueChange = vm::onDraft,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Сообщение") },
                    maxLines = 4,
                    shape = RoundedCornerShape(Dimens.radiusControl),
                )
                // Sending is allowed only with non-blank text and no send in progress, so a
                // whitespace-only draft or a second tap does not call vm.send.
                TextButton(onClick = vm::send, enabled = state.draft.isNotBlank() && !state.sending) { Text("Отправить") }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // This banner has no retry or close button; it shows for as long as state.error is
            // set.
            state.error?.let { ErrorBanner(it, Modifier.padding(Dimens.gutter)) }
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(Dimens.gutter),
                verticalArrangement = Arrangement.spacedBy(Dimens.gapSmall),
            ) {
                // Message ids are the keys, so each id must appear only once in state.messages;
                // LazyColumn throws on a duplicate key.
                items(state.messages, key = { it.id }) { MessageBubble(it) }
            }
        }
    }
}

@Composable
private fun MessageBubble(m: MessageDto) {
    // A full-width Box places the bubble: the user's own messages at the end edge, all others at
    // the start.
    Box(Modifier.fillMaxWidth(), contentAlignment = if (m.isMine) Alignment.CenterEnd else Alignment.CenterStart) {
        // Bubbles are at most 280dp wide, so long text wraps instead of spanning the screen. Own
        // messages use primaryContainer and others surfaceContainerHigh.
        Surface(
            modifier = Modifier.widthIn(max = 280.dp),
            shape = RoundedCornerShape(Dimens.radiusCard),
            color = if (m.isMine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            Column(Modifier.padding(horizontal = Dimens.gap, vertical = Dimens.gapSmall)) {
                Text(m.body, style = MaterialTheme.typography.bodyMedium)
                // The time, formatted by asTime, sits under the body at the bubble's end edge.
                Text(
                    m.createdAt.asTime(),
                    modifier = Modifier.align(Alignment.End),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
