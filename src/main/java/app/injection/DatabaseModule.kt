/*
 * Dagger module that provides the Room database and a DatabaseManager obtained from its
 * getOrCreate factory.
 */
package app.injection

import android.content.Context
import androidx.room.Room
import app.database.DatabaseManager
import app.database.Migrations
import dagger.Module
import dagger.Provides
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase

@Module
class DatabaseModule {

    @Provides
    fun provideDatabase(applicationContext: Context):GalsatiaDatabase {
        // The provider has no scope annotation, so each injection builds a new database object on
        // the "Galsatia.db" file, registering the 1→2 and 2→3 migrations.
        val builder = Room.databaseBuilder(applicationContext, GalsatiaDatabase::class.java, "Galsatia.db")
        builder.addMigrations(Migrations.MIGRATION_1_2, Migrations.MIGRATION_2_3)
        return builder.build() as GalsatiaDatabase
    }

    @Provides
    fun provideRepository(applicationContext: Context): DatabaseManager {
        return DatabaseManager.getOrCreate(applicationContext)
    }

}
