package galsatia.pgs.com.galsatia.features.weather

/**
 * TemperatureScale - class which describe available temperature scales
 * @property value label for the value
 */
enum  class TemperatureScale(val value: String) {
    /**
     * Fahrenheit temperature scale.
     */
    FAHRENHEIT("F"),

    /**
     * Celsius temperature scale.
     */
    CELSIUS("C")
}
