/*
 * Declares generic write operations on items of T. saveAll returns a list of Long values through a
 * Single, while the other methods return nothing.
 */
package app.data.dao

import io.reactivex.Single

interface WriteDao<T> {

    fun save(item: T)

    fun saveAll(items: List<T>): Single<List<Long>>

    fun deleteAll(items: List<T>)

    fun delete(item: T)

    fun update(item: T)

}
