/*
 * Maps an operator type response to OperatorData for a given operator code.
 */
package app.login.di

import galsatia.pgs.com.galsatia.components.network.model.OperatorTypeResponse
import galsatia.pgs.com.galsatia.features.login.OperatorData
import galsatia.pgs.com.galsatia.features.login.OperatorType

/**
 * A null defaultReferenceCode gives TOUR_ONLY, and any non-null value gives STAY. The code and
 * autoLogin are passed through unchanged.
 */
fun OperatorTypeResponse.toOperatorData(operatorCode: String) = OperatorData(
    operatorCode,
    if (defaultReferenceCode == null) OperatorType.TOUR_ONLY else OperatorType.STAY,
    defaultReferenceCode,
    autoLogin
)
