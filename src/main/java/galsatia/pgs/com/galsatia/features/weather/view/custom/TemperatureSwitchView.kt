package galsatia.pgs.com.galsatia.features.weather.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.galsatia.apps.redmountain.R
import kotlinx.android.synthetic.main.view_weather_temperature_unit_switch.view.*
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import app.injection.weather.WeatherViewModel

/**
 * View component which consist of two buttons which provide the possibility to switch the
 * temperature scale. Celsius or Fahrenheit. And save the scale
 * @see WeatherViewModel.saveTemperatureScale
 */
class TemperatureSwitchView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * Null until setViewModel is called; clicks before that do nothing.
     */
    private var viewModel: WeatherViewModel? = null

    init {
        // Must run before the listeners are set, because the button references come from the
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_weather_temperature_unit_switch, this)

        celsiusButton.setOnClickListener(this)
        fahrenheitButton.setOnClickListener(this)
    }

    /**
     * Update the selected button in the view. Disable the selected and enable the not selected one.
     * @isCelsius [Boolean] if the temperature scale is C.
     */
    fun updateSelection(isCelsius: Boolean) {
        celsiusButton.isEnabled = !isCelsius
        fahrenheitButton.isEnabled = isCelsius
    }

    /**
     * Save the new scale via the viewModel.
     */
    override fun onClick(v: View) =
        viewModel?.saveTemperatureScale(if (v.id == R.id.fahrenheitButton) TemperatureScale.FAHRENHEIT else TemperatureScale.CELSIUS)
        ?: Unit

    fun setViewModel(weatherViewModel: WeatherViewModel) {
        viewModel = weatherViewModel
    }

}
