/*
 * Shared constants; SP_DEFAULT_NAME reads ContextHolder.application, so ContextHolder.init must
 * run before its first access.
 */
package com.jallanex.libcore.base

const val DEFAULT_PAGE_SIZE = "10"
val SP_DEFAULT_NAME = "sp_" + ContextHolder.application.packageName
