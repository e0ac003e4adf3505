/*
 * Holds the withdrawal reply from getOrderId, including the order id and QR code.
 */
package com.jallanex.pedometer.app.model.entity

data class CashOrderResult(var id: Int, var jkb: Double, var type: Int, var money: Double, var price: Double, var description: String, var qrcode: String, var orderId: String,var code:String)
