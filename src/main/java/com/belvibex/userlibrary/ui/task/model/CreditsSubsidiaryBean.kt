/*
 * Serializable record pairing a credit total with its list of UserCredit entries.
 */
package com.belvibex.userlibrary.ui.task.model

import java.io.Serializable

/**
 * sumCredits falls back to 0 when omitted, but userCreditList has no default and must be given.
 */
data class CreditsSubsidiaryBean(
    val sumCredits: Int = 0,
    val userCreditList: List<UserCredit>
):Serializable
