/*
 * Bridges a BroadcastChannel into LiveData. While observers are active, a subscription is drained
 * on a background coroutine and each value is posted to the main thread. The subscription is
 * cancelled when the last observer leaves. setValue and postValue are made public so other code
 * can also push values.
 */
package com.velvemex.brushlink.livedata

import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

class ChannelLiveData<T>(private val channel: BroadcastChannel<T>) : LiveData<T>() {
    private var subscription: ReceiveChannel<T>? = null

    override fun onActive() {
        super.onActive()

        val subscription = channel.openSubscription()
        GlobalScope.launch(Dispatchers.Default) {
            subscription.iterator().apply {
                while (hasNext()) {
                    postValue(next())
                }
            }
        }

        this.subscription = subscription
    }

    override fun onInactive() {
        super.onInactive()
        // Cancelling the subscription makes hasNext stop, which ends the draining coroutine.
        subscription?.cancel()
    }

    public override fun setValue(value: T) {
        super.setValue(value)
    }

    public override fun postValue(value: T) {
        super.postValue(value)
    }
}
