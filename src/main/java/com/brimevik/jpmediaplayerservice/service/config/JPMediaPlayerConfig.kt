/*
 * Maps the host app's package name to one of the RadioApplication values, then derives Firebase
 * genre and station paths and a display name from that choice. The choice is fixed at
 * construction, so every call on one instance answers for the same app.
 */
package com.brimevik.jpmediaplayerservice.service.config

/**
 * JPMediaPlayerConfig
 *
 * Contains library specific path to work with.
 */
public class JPMediaPlayerConfig(packageName: String) {
    // Unknown package names fall back to INDRadio
    private val radioApplication: RadioApplication = when (packageName) {
        // The companion constants serve as match patterns. For example, EURRadio's package string
        // selects EURRadio, giving eurradio/v1/genres and eurradio/v1/stations.
        ASIRadio -> RadioApplication.ASIRadio
        EURRadio -> RadioApplication.EURRadio
        INDRadio -> RadioApplication.INDRadio
        else -> RadioApplication.INDRadio
    }

    /**
     * Each when here has no else branch, so a new RadioApplication value stops compilation until
     * it gets a path and a name.
     */
    public fun firebaseGenresPath(): String {
        return when (radioApplication) {
            RadioApplication.ASIRadio -> "asiradio/v1/genres"
            RadioApplication.INDRadio -> "indradio/v1/genres"
            RadioApplication.EURRadio -> "eurradio/v1/genres"
        }
    }

    public fun firebaseStationPath(): String {
        return when (radioApplication) {
            RadioApplication.ASIRadio -> "asiradio/v1/stations"
            RadioApplication.INDRadio -> "indradio/v1/stations"
            RadioApplication.EURRadio -> "eurradio/v1/stations"
        }
    }

    public val applicationName: String
        get() {
            return when (radioApplication) {
                RadioApplication.ASIRadio -> "ASIRadio"
                RadioApplication.INDRadio -> "INDRadio"
                RadioApplication.EURRadio -> "EURRadio"
            }
        }

    /**
     * These share names with the RadioApplication values but are package strings, not enum values.
     */
    companion object {
        const val ASIRadio = "com.vikkrithik.radio.asiradio"
        const val INDRadio = "com.vikkrithik.radio.indradio"
        const val EURRadio = "com.vikkrithik.radio.eurradio"
    }
}
