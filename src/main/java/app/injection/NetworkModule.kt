/*
 * Assembles the HTTP stack in layers. An interceptor list feeds an OkHttpClient, the client feeds
 * a Retrofit.Builder that has Moshi or Gson converters and RxJava 1 and 2 call adapters, and each
 * API provider sets a base URL, builds, and creates its interface. Only the Moshi builder sets its
 * own base URL, so the APIs built from it inherit that address. Every base URL goes through
 * baseUrl, which one system property can redirect.
 */
package app.injection

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit
import galsatia.pgs.com.galsatia.components.network.model.mapoffline.OfflineMapRequest
import galsatia.pgs.com.galsatia.components.network.retrofit.DeviceRegistrationApi
import galsatia.pgs.com.galsatia.components.network.retrofit.LoginApi
import galsatia.pgs.com.galsatia.components.network.retrofit.MessagingApi
import galsatia.pgs.com.galsatia.components.network.retrofit.Networking
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.components.network.retrofit.WeatherRequest

@Module
class NetworkModule {

    @Provides
    fun createDeviceRegistrationApi(
            moshiBuilder: Retrofit.Builder
    ): DeviceRegistrationApi {
        // No baseUrl call is made here, so the API uses the v3/ root preset in
        // createMoshiRetrofitBuilder.
        return moshiBuilder.build().create(DeviceRegistrationApi::class.java)
    }

    @Provides
    fun provideGson(): Gson {
        // Custom adapters cover the primitive long type and, through a hierarchy adapter,
        // ByteArray.
        return GsonBuilder()
                .registerTypeAdapter(java.lang.Long.TYPE, Networking.LongTypeAdapter())
                .registerTypeHierarchyAdapter(ByteArray::class.java, Networking.ByteArrayToBase64Serializer())
                .create()
    }

    /**
     * This is not a provider. It returns a new Gson that copies the given one's configuration and
     * also writes null fields, leaving the original instance unchanged.
     */
    fun withNullSerialization(gson: Gson): Gson {
        return gson.newBuilder()
                .serializeNulls()
                .create()
    }

    @Provides
    fun createInterceptors(applicationContext: Context): ArrayList<Interceptor> {
        val interceptors = ArrayList<Interceptor>()
        // OkHttp runs application interceptors in the order they were added. Logging goes first,
        // so the logged request does not yet carry the User-Agent and Accept-Language headers that
        // HeaderInterceptor adds after it.
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
        interceptors.add(loggingInterceptor)
        interceptors.add(HeaderInterceptor(applicationContext))
        return interceptors
    }

    @Provides
    fun createLoginApi(retrofitBuilder: Retrofit.Builder): LoginApi {
        return retrofitBuilder
                .baseUrl(baseUrl("https://live.tripguide.example/v3/api/", "v3/api/"))
                .build()
                .create(LoginApi::class.java)
    }

    @Provides
    fun createMessagingApi(moshiBuilder: Retrofit.Builder): MessagingApi {
        return moshiBuilder.build().create(MessagingApi::class.java)
    }

    @Provides
    fun createMoshiRetrofitBuilder(okHttpClient: OkHttpClient): Retrofit.Builder {
        // Retrofit tries call adapters and converters in registration order, so RxJava 1 return
        // types are matched before RxJava 2 ones.
        return Retrofit.Builder()
                .baseUrl(baseUrl("https://live.tripguide.example/v3/", "v3/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
    }

    @Provides
    fun createOfflineMapRequest(retrofitBuilder: Retrofit.Builder): OfflineMapRequest {
        return retrofitBuilder
                .baseUrl(baseUrl("http://mapcache.tripguide.example/", "mapcache/"))
                .build()
                .create(OfflineMapRequest::class.java)
    }

    @Provides
    fun createLongTimeoutClient(interceptors: ArrayList<Interceptor>): OkHttpClient {
        val okHttpClientBuilder = OkHttpClient.Builder()
        // All three timeouts are 60 seconds, four times the 15 seconds used by
        // createShortTimeoutClient.
        okHttpClientBuilder.writeTimeout(60, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS)
        okHttpClientBuilder.connectTimeout(60, TimeUnit.SECONDS)

        if (!okHttpClientBuilder.interceptors().isEmpty()) {
            okHttpClientBuilder.interceptors().clear()
        }

        // Interceptors are added in list order, which keeps the logging-then-header sequence from
        // createInterceptors.
        for (interceptor in interceptors)
            okHttpClientBuilder.addInterceptor(interceptor)
        return okHttpClientBuilder.build()
    }

    @Provides
    fun createShortTimeoutClient(interceptors: ArrayList<Interceptor>): OkHttpClient {
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.writeTimeout(15, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(15, TimeUnit.SECONDS)
        okHttpClientBuilder.connectTimeout(15, TimeUnit.SECONDS)

        if (!okHttpClientBuilder.interceptors().isEmpty()) {
            okHttpClientBuilder.interceptors().clear()
        }

        for (interceptor in interceptors)
            okHttpClientBuilder.addInterceptor(interceptor)
        return okHttpClientBuilder.build()
    }

    @Provides
    fun createGsonRetrofitBuilder(okHttpClient: OkHttpClient, gson: Gson): Retrofit.Builder {
        // This builder has no base URL. Each consumer must call baseUrl before build(), because
        // Retrofit refuses to build without one.
        return Retrofit.Builder()
                .client(okHttpClient).addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
    }

    @Provides
    fun createDefaultGsonRetrofitBuilder(okHttpClient: OkHttpClient, gson: Gson): Retrofit.Builder {
        return Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
    }

    @Provides
    fun createGalsatiaApiRequest(retrofitBuilder: Retrofit.Builder): GalsatiaApiRequest {
        // This API shares the v3/api/ root with LoginApi but goes through the Gson-converting
        // builder.
        return retrofitBuilder
                .baseUrl(baseUrl("https://live.tripguide.example/v3/api/", "v3/api/"))
                .build()
                .create(GalsatiaApiRequest::class.java)
    }

    @Provides
    fun createWeatherRequest(retrofitBuilder: Retrofit.Builder): WeatherRequest {
        return retrofitBuilder
                .baseUrl(baseUrl("http://api.openweathermap.org/data/2.5/", "weather/"))
                .build()
                .create(WeatherRequest::class.java)
    }

    /**
     * If the property is set to X/, then baseUrl(real, "v3/api/") yields X/v3/api/, and otherwise
     * realUrl unchanged. Concatenation adds no separator, so X must end in "/", which Retrofit
     * also requires of any base URL.
     */
    companion object {
        /** The system property tripguide.baseUrl (e.g. http://127.0.0.1:8089/) points every API at the stand-in server in stubs/. */
        fun baseUrl(realUrl: String, stubPath: String): String =
                System.getProperty("tripguide.baseUrl")?.let { it + stubPath } ?: realUrl
    }
}
