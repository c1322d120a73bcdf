/*
 * A MutableLiveData whose setValue raises a flag that the wrapped observer clears on delivery, so
 * a value is handled once rather than redelivered on resubscribe.
 */
package ench.ments.mod.presenter

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveData<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    // Delivers each set value only once, to the first observer that sees it
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer {
            if (pending.compareAndSet(true, false)) observer.onChanged(it)
        })
    }

    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    fun call() {
        // Sets null, which also triggers one delivery with null.
        value = null
    }
}
