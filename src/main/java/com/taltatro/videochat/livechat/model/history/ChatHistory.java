/*
 * Serializable holder for a list of ChatHistoryItem entries with no Gson annotations. items is
 * null until setItems runs.
 */
package com.taltatro.videochat.livechat.model.history;

import java.io.Serializable;
import java.util.List;

public class ChatHistory implements Serializable {
    List<ChatHistoryItem> items;

    public List<ChatHistoryItem> getItems() {
        return this.items;
    }

    public void setItems(List<ChatHistoryItem> list) {
        this.items = list;
    }
}
