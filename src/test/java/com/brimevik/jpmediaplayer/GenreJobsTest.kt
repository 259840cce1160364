/*
 * Tests the genre selection dialog, shown by the fragment tagged genre_selection, and the genre
 * list it fills. dialog() finds the dialog, or null once it is gone. choices() joins each dialog
 * row's texts, so a row reads as "[x] Jazz". The cases cover the first run, a two-genre pick with
 * station counts, reopening from the menu, catalogues missing genres or a genre's stations, and
 * refusal of an empty pick.
 */
package com.brimevik.jpmediaplayer

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brimevik.jpmediaplayer.scenes.main.MainSceneActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.radio.RadioStreamServer
import java.io.File
import org.json.JSONObject

@RunWith(RobolectricTestRunner::class)
class GenreJobsTest {
    private val streams = RadioStreamServer().start(0)
    /**
     * The genres are written in the order Jazz, Rock, Pop, so the dialog's alphabetical order
     * shows that it sorts them; the station counts are 2, 1 and 1.
     */
    private val genres = mapOf("Jazz" to listOf("Alpha", "Beta"), "Rock" to listOf("Gamma"), "Pop" to listOf("Delta"))

    @After
    fun tearDown() {
        AppHost.tearDown()
        streams.stop()
    }

    /**
     * The nullable casts give null instead of throwing when the fragment is absent or dismissed.
     */
    private fun dialog(activity: MainSceneActivity) =
        (activity.supportFragmentManager.findFragmentByTag("genre_selection") as DialogFragment?)?.dialog as AlertDialog?

    private fun choices(activity: MainSceneActivity) =
        AppHost.rows(AppHost.find<RecyclerView>(dialog(activity)!!.window!!.decorView)!!).map { it.joinToString("") }

    @Test
    fun firstRunOpensGenreSelectionWithTheCataloguesGenres() {
        val activity = AppHost.launch(AppHost.catalogue(streams.port, genres)).get()
        assertTrue(AppHost.idle(5000) { dialog(activity)?.isShowing == true })
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        // Choices can arrive after the dialog shows, so they are waited for separately.
        assertTrue(AppHost.idle(3000) { choices(activity).size == 3 })
        assertEquals(listOf("[ ] Jazz", "[ ] Pop", "[ ] Rock"), choices(activity))
    }

    @Test
    fun doneWithTwoGenresListsThemWithCountsAndTheMenuReopensTheSelection() {
        val activity = AppHost.launch(AppHost.catalogue(streams.port, genres)).get()
        AppHost.idle(5000) { dialog(activity)?.isShowing == true }
        AppHost.selectGenres(activity, "Jazz", "Rock")
        val list = activity.findViewById<RecyclerView>(R.id.genreListView)
        assertTrue(AppHost.idle(5000) { AppHost.rows(list).size == 2 })
        // Each row shows the genre and its number of stations in the catalogue.
        assertEquals(listOf(listOf("Jazz", "2"), listOf("Rock", "1")), AppHost.rows(list))
        assertNull(dialog(activity))

        shadowOf(activity).clickMenuItem(R.id.genre_selection)
        assertTrue(AppHost.idle(5000) { dialog(activity)?.isShowing == true && choices(activity).size == 3 })
        // Reopening keeps the earlier ticks.
        assertEquals(listOf("[x] Jazz", "[ ] Pop", "[x] Rock"), choices(activity))
        // Cancel closes the dialog when genres are already chosen.
        dialog(activity)!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(AppHost.idle { dialog(activity) == null })
    }

    @Test
    fun aCatalogueWithoutGenresOpensAnEmptySelection() {
        // The v1 node has neither a genres key nor a stations key.
        val catalogue = File.createTempFile("catalogue", ".json").apply { writeText("""{"indradio":{"v1":{}}}""") }
        val activity = AppHost.launch(catalogue).get()
        assertTrue(AppHost.idle(5000) { dialog(activity)?.isShowing == true })
        assertEquals(emptyList<String>(), choices(activity))
    }

    @Test
    fun aGenreWithoutStationsInTheCatalogueIsListedWithNone() {
        val catalogue = AppHost.catalogue(streams.port, genres)
        // Pop stays in the genres array but loses its stations node.
        catalogue.writeText(JSONObject(catalogue.readText()).apply {
            getJSONObject("indradio").getJSONObject("v1").getJSONObject("stations").remove("Pop")
        }.toString())
        val activity = AppHost.launch(catalogue).get()
        AppHost.idle(5000) { dialog(activity)?.isShowing == true && choices(activity).size == 3 }
        AppHost.selectGenres(activity, "Jazz", "Pop")
        val list = activity.findViewById<RecyclerView>(R.id.genreListView)
        assertTrue(AppHost.idle(5000) { AppHost.rows(list).size == 2 })
        assertEquals(listOf(listOf("Jazz", "2"), listOf("Pop", "0")), AppHost.rows(list))
    }

    @Test
    fun doneOrCancelWithNothingSelectedIsRefusedAndTheDialogStays() {
        val activity = AppHost.launch(AppHost.catalogue(streams.port, genres)).get()
        AppHost.idle(5000) { dialog(activity)?.isShowing == true && choices(activity).size == 3 }
        for (button in listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE)) {
            // The toasts are cleared on each pass, so the latest toast can only come from this
            // click.
            ShadowToast.reset()
            dialog(activity)!!.getButton(button).performClick()
            AppHost.idle(500)
            assertEquals(activity.getString(R.string.genre_selection_error), ShadowToast.getTextOfLatestToast())
            assertTrue(dialog(activity)!!.isShowing)
        }
        // A refused pick leaves the genre list empty.
        assertEquals(emptyList<List<String>>(), AppHost.rows(activity.findViewById(R.id.genreListView)))
    }
}
