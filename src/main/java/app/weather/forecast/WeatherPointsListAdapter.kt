/*
 * List adapter that shows one row per forecast point, with the city name, the temperature of the
 * first upcoming forecast from 06:00 on, and a day or night weather icon. Rows are recycled
 * through a ViewHolder kept in each row's tag. The temperature unit is read from the view model's
 * current scale each time a row is bound, and every time is worked out in the point's own
 * timezone.
 */
package app.weather.forecast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.injection.weather.WeatherViewModel
import app.util.TemperatureFormatter
import com.galsatia.apps.redmountain.R
import org.joda.time.DateTimeZone
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.features.weather.model.forecast.Forecast
import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView
import java.util.TimeZone

class WeatherPointsListAdapter(
        _context: Context,
        resource: Int,
        forecasts: ArrayList<ForecastForView>,
        private val weatherViewModel: WeatherViewModel
) : ArrayAdapter<ForecastForView>(_context, resource, forecasts) {

    private val inflater: LayoutInflater = LayoutInflater.from(_context)
    private val adapterContext = _context

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val rowView: View
        // Only newly inflated rows look up their child views. Recycled rows reuse the holder
        // stored in the tag, so the tag has to be set here for the cast below to work.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.item_weather_locations_list_element, parent, false)
            holder = ViewHolder()

            holder.nameView = rowView.findViewById(R.id.pointName)
            holder.tempView = rowView.findViewById(R.id.tempPoints)
            holder.iconView = rowView.findViewById(R.id.iconPoints)
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as ViewHolder
        }

        val forecastPoint: Forecast? = getItem(position)

        if (forecastPoint?.forecasts != null) {

            holder.nameView!!.text = forecastPoint.cityName

            // A null timezone falls back to the device default, and an id unknown to
            // TimeZone.getTimeZone resolves to GMT.
            val forecastTimezone =
                    forecastPoint.timezone
                            ?.let { DateTimeZone.forTimeZone(TimeZone.getTimeZone(it)) }
                            ?: DateTimeZone.getDefault()

            // When no upcoming forecast is found, the temperature and icon are cleared.
            val forecast = forecastPoint.forecasts?.findFirst(forecastTimezone)

            if (forecast != null) {
                // The forecast temperature is treated as Celsius. Any scale other than CELSIUS,
                // including a null value, is first converted to Fahrenheit.
                if (weatherViewModel.temperatureScale.value?.first == TemperatureScale.CELSIUS) {
                    holder.tempView!!.text = TemperatureFormatter.formatTemperature(forecast.temp.toFloat())
                } else {
                    holder.tempView!!.text = TemperatureFormatter.formatTemperature(TemperatureFormatter.
                            celsiusToFahrenheit(forecast.temp).toFloat())
                }

                val icon = forecast.icon

                if (icon != null) {
                    // The entry's hour in the point's zone picks the variant: at 20:00, every d in
                    // the icon code becomes n.
                    holder.iconView!!.setImageResource(adapterContext.getIconId(
                            forecast.getTime(forecastTimezone).hourOfDay, icon))
                } else {
                    holder.iconView!!.setImageDrawable(null)
                }
            } else {
                holder.tempView!!.text = ""
                holder.iconView!!.setImageDrawable(null)
            }
        }

        return rowView
    }

    /**
     * Caches a row's three child views so that findViewById runs only once per inflated row.
     */
    class ViewHolder {
        var nameView: TextView? = null
        var tempView: TextView? = null
        var iconView: ImageView? = null
    }
}
