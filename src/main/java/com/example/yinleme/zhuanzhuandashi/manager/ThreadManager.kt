/*
 * Holds one shared executor; run() hands each Runnable to it and returns at once.
 */
package com.example.yinleme.zhuanzhuandashi.manager

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs work off the main thread. */
class ThreadManager private constructor() {
    companion object {
        private val instance = ThreadManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * A cached pool: idle threads are reused, new ones are made with no cap, and it is never shut
     * down here.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun run(runnable: Runnable) {
        executor.execute(runnable)
    }
}
