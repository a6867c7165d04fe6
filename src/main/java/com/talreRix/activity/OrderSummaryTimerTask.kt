package com.talreRix.activity

import java.util.TimerTask

/**
 * Slideshow task of an OrderSummary screen: it carries the screen, so that the runnable it hands
 * to the main thread (OrderSummaryTimerRunnable) can move that screen's image pager.
 */
abstract class OrderSummaryTimerTask(val orderSummary: OrderSummary) : TimerTask()
