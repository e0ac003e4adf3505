/*
 * Declares one shared string constant, REQUEST_HELP_MONEY, for app-wide use.
 */
package com.jallanex.pedometer.app

const val REQUEST_HELP_MONEY = "request_help_money"
