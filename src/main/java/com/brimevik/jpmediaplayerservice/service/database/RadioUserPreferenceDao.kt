/*
 * Declares a Room DAO for user preferences that defines no operations.
 */
package com.brimevik.jpmediaplayerservice.service.database

import androidx.room.Dao

@Dao
interface RadioUserPreferenceDao {

}
