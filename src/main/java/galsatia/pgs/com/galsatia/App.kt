/*
 * Application class that inherits all its behavior from MainApplication, adding nothing.
 */
package galsatia.pgs.com.galsatia

import app.di.setters.MainApplication

class App : MainApplication()
