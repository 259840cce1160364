/*
 * Declares an empty interface with no members to implement.
 */
package com.brimevik.jpmediaplayer.scenes.genre.list

interface GenreListSceneContract {
}
