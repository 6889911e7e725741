/*
 * Carries an optional default reference code and an auto-login flag that defaults to false.
 */
package galsatia.pgs.com.galsatia.components.network.model

data class OperatorTypeResponse @JvmOverloads constructor(
        val defaultReferenceCode:       String? = null,
        val autoLogin:                  Boolean = false
)
