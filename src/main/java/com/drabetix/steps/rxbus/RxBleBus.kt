package com.drabetix.steps.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Process-wide event bus: listen(type) receives every later published event of that type.
 */
object RxBleBus {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun publish(event: Any) {
        bus.onNext(event)
    }

    fun <T> listen(eventType: Class<T>): Observable<T> = bus.ofType(eventType)
}
