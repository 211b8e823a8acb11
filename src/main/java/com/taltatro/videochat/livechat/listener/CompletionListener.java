/*
 * Single no-argument callback whose implementers supply onComplete.
 */
package com.taltatro.videochat.livechat.listener;

public interface CompletionListener {
    void onComplete();
}
