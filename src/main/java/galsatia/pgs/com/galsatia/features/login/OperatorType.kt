/*
 * Two operator kinds; only STAY lets the passcode screen offer skipping.
 */
package galsatia.pgs.com.galsatia.features.login

enum class OperatorType {
	TOUR_ONLY,
	STAY
}
