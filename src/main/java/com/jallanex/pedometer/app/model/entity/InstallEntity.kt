/*
 * Wraps a single invite code string in a mutable data class.
 */
package com.jallanex.pedometer.app.model.entity

data class InstallEntity(var inviteCode: String)
